package com.sollatix.demo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.utils.log.Logger;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {


    /**
     * Writes each byte as "0x", two uppercase hex digits and a space, so {1, -1} gives "0x01 0xFF
     * "; a null array yields the literal message instead of throwing.
     */
    public static String byteToString(byte... bytes)throws NullPointerException{
        if(bytes == null){
            return "bytes == null";
        }
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for(byte data : bytes){
            stringBuilder.append(String.format("0x%02X ", data));
        }
        return stringBuilder.toString();
    }

    /**
     * Starts at startPosition and skips every 0xFF byte: start 1 on {0x10, 0xFF, 0x20} gives "0x20
     * ". A start at or past the length gives an empty string.
     */
    public static String bytesToString(int startPosition,byte... bytes)throws NullPointerException{
        if(bytes == null){
            return "bytes == null";
        }
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        for(int i = startPosition;i < bytes.length;i++){
            if(bytes[i] != (byte)0xFF){
                stringBuilder.append(String.format("0x%02X ", bytes[i]));
            }
        }
        return stringBuilder.toString();
    }



    /**
     * Masking with 0xFF maps negative bytes to 0 to 255, and single digits get a leading zero, so
     * {10, -1} gives "0aff" in lowercase with no separators.
     */
    public static StringBuilder byteToHex(byte... bytes){
        StringBuilder sb = new StringBuilder();
        for(byte b : bytes){
            //获取跟同时与16进制的ff 等同于取出八位 结果是16进制 ;
            String shex = Integer.toHexString(b & 0xFF);
            if(shex.length()==1){
                shex ="0"+shex;
            }
            sb.append(shex);
        }
        return sb;
    }


    private static final String TAG = "StringUtils";

    /**
     * Matches one CJK character in the range U+4E00 to U+9FA5; realLength applies it to
     * single-character substrings.
     */
    private static final String CHINESE = "[\u4E00-\u9FA5]";

    /**
     * The bin version is the text between the first '_' and the last '.', and the device version
     * is the text after the last '-': "cg_2.5.bin" with "CG06-2.3" compares "2.5" to "2.3" and
     * returns true. An empty bin name gives false and an empty device version gives true.
     */
    public static boolean deviceMustUpgrade(String assertBinName,String deviceVersion){
        Logger.d(TAG,"deviceMustUpgrade() called with: assertBinName = [" + assertBinName + "], deviceVersion = [" + deviceVersion + "]");
        if(TextUtils.isEmpty(assertBinName)){
            return false;
        }
        if(TextUtils.isEmpty(deviceVersion)){
            return true;
        }
        char[] binChars = assertBinName.toCharArray();
        char[] deviceChars = deviceVersion.toCharArray();
        String binVersion = new String(Arrays.copyOfRange(binChars,assertBinName.indexOf("_") + 1, assertBinName.lastIndexOf(".")));
        String deviceVer = new String(Arrays.copyOfRange(deviceChars,deviceVersion.lastIndexOf("-") + 1, deviceChars.length));
        return isUpgrade(binVersion,deviceVer);
    }

    /**
     * Uses whichever entry the "bins" asset listing returns first and cuts its version the same
     * way as deviceMustUpgrade; an empty folder or a listing failure returns an empty string.
     */
    public static String getAssertBinVersion(Context context){
        //查看bins配置的文件夹下是否有文件
        try {
            String[] binlists = context.getAssets().list("bins");
            if(binlists != null && binlists.length > 0){
                String binPath = binlists[0];
                char[] binChars = binPath.toCharArray();
                String binVersion = new String(Arrays.copyOfRange(binChars,binPath.indexOf("_") + 1, binPath.lastIndexOf(".")));
                return binVersion;
            }
        } catch ( IOException e) {
            Logger.e(TAG,e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Compares only the first two fields, the minor one only when the majors are equal: "3.0"
     * against "2.9" is true, while "2.3.1" against "2.3.0" is false because the third field is
     * ignored. Unparsable or missing fields are logged and give false.
     */
    public static boolean isUpgrade(String upgradeCode, String curCode){
        String[] updateV = upgradeCode.split("\\.");
        String[] curV = curCode.split("\\.");
        try {
            int upgradeMajor = Integer.parseInt(updateV[0]);
            int curMajor = Integer.parseInt(curV[0]);
            if(upgradeMajor > curMajor){
                return true;
            }else if(upgradeMajor == curMajor){
                int upgradeMinor = Integer.parseInt(updateV[1]);
                int curMinor = Integer.parseInt(curV[1]);
                return upgradeMinor > curMinor;
            }
        }catch (Exception ex){
            Logger.e(TAG,ex);
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * An empty string also matches "[0-9]*" and returns true; only ASCII digits pass.
     */
    public static boolean isDigit(String strNum){
        String reg = "[0-9]*";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(strNum);
        if (!m.matches()) {
            return false;
        }
        return true;
    }

    //比较两个版本号大小
    public static int checkDeviceVersion(String curVersion,String updateVersion){
        //设备版本形如 CG06A-2.1.0.0，也有部分的 CG06-2.1.0.0
        //版本号相同：不允许升级

        if(TextUtils.isEmpty(updateVersion)){
            // Returns 1 when the update is newer, -1 when its main field is older, and 0
            // otherwise; an empty update gives 0 and an empty current version gives 1.
            return 0;
        }

        if(TextUtils.isEmpty(curVersion)){
            return 1;
        }

        curVersion = curVersion.substring(curVersion.lastIndexOf("-") + 1, curVersion.length());
        updateVersion = updateVersion.substring(updateVersion.lastIndexOf("_") + 1, updateVersion.length() - 4);

        String[] curArr = curVersion.split("\\.");// 当前设备的版本号
        String[] updateArr = updateVersion.split("\\.");//需要升级的版本号

        // A two-field current version against a four-field update counts as newer without
        // comparing any numbers.
        if (curArr.length == 2 && updateArr.length == 4) {//当前设备版本是2段，而更新版本是四段，则只是版本的规则不一样，但属于升级的类型
            return 1;
        }

        Integer curArrMain = 0;
        Integer curArrSub  = 0;
        Integer curArrOpt  = 0;


        Integer updateArrMain = 0;
        Integer updateArrSub  = 0;
        Integer updateArrOpt  = 0;

        if(curArr.length == 2){
            curArrMain   = Integer.parseInt(curArr[0]) ;
            curArrSub   = Integer.parseInt(curArr[1]);
        }else if(curArr.length == 4){
            curArrMain   = Integer.parseInt(curArr[1]) ;
            curArrSub   = Integer.parseInt(curArr[2]);
            curArrOpt   = Integer.parseInt(curArr[3]);
        }

        if(updateArr.length == 2){
            updateArrMain   = Integer.parseInt(updateArr[0]) ;
            updateArrSub   = Integer.parseInt(updateArr[1]);
        }else if(updateArr.length == 4){
            updateArrMain   = Integer.parseInt(updateArr[1]) ;
            updateArrSub   = Integer.parseInt(updateArr[2]);
            updateArrOpt   = Integer.parseInt(updateArr[3]);
        }

        if(updateArrMain > curArrMain){
            return 1;
        }else if(updateArrMain < curArrMain){
            return -1;
        }else{
            //主版本号一样才比较子版本号
            if(updateArrSub.equals(curArrSub)){

                if(updateArrOpt.equals(curArrOpt)){
                    return 0;//版本号相同
                }else if(updateArrOpt > curArrOpt){
                    return 1;//可升级
                }
            }else if(updateArrSub > curArrSub){
                return 1;//可升级
            }
        }
        return 0;
    }

    public static boolean isUpper1_3_5(String version){
        if(TextUtils.isEmpty(version)){
            Logger.e(TAG, "isUpper1_3_5() called: version == null.");
            return false;
        }
        String versionCode = version.substring(version.lastIndexOf("-") + 1, version.length());
        Logger.d(TAG, "isUpper1_3_5()called:versionCode = " + versionCode);
        String[] vers = versionCode.split("\\.");
        return vers.length == 4;
    }

    public static boolean isDeviceVersionLower137(String deviceInfo) {
        if(TextUtils.isEmpty(deviceInfo)){
            return false;
        }
        String versionCode = deviceInfo.substring(deviceInfo.lastIndexOf("-") + 1, deviceInfo.length());
        String[] vers = versionCode.split("\\.");

        if(vers.length < 4){
            return true;
        }

        //2.3.1.7
        int v1 = Integer.parseInt(vers[1]);
        int v2 = Integer.parseInt(vers[2]);

        if (v1 < 3) {
            return true;
        } else if(v1 == 3 && v2 < 7){
            return true;
        }

        return false;
    }


    public static boolean isDeviceVersionLower138(String deviceInfo) {
        if(TextUtils.isEmpty(deviceInfo)){
            return false;
        }
        String versionCode = deviceInfo.substring(deviceInfo.lastIndexOf("-") + 1, deviceInfo.length());
        String[] vers = versionCode.split("\\.");

        if(vers.length < 4){
            return true;
        }

        //2.3.1.7
        int v1 = Integer.parseInt(vers[1]);
        int v2 = Integer.parseInt(vers[2]);

        if (v1 < 3) {
            return true;
        } else if(v1 == 3 && v2 < 8){
            return true;
        }

        return false;
    }

    /**
     * Whole values drop the ".0", so 3.0 gives "3" and 3.5 gives "3.5". The int cast saturates, so
     * 1e10 fails the equality and gives "1.0E10".
     */
    public static String doubleToString(double d) {
        int myint;
        myint = (int) d;
        if (myint == d) {
            return String.valueOf(myint);
        } else {
            return String.valueOf(d);
        }
    }

    /**
     * Resolved through the application context held in AppContext.
     */
    public static String getString(int id){
        return AppContext.mAppContext.getString(id);
    }


    public static String getString(int id,Object... args){
        return AppContext.mAppContext.getString(id,args);
    }

    /**
     * Counts each CJK character in the range as 2 and any other char as 1, so "ab中" gives 4;
     * characters outside the BMP count per UTF-16 unit.
     */
    public static int realLength(String value){
        if(TextUtils.isEmpty(value)){
            return 0;
        }
        //中文是两个字节，其余一个字节
        int length = 0;
        for(int i = 0,len = value.length();i < len;++i){
            if(value.substring(i,i + 1).matches(CHINESE)){
                length += 2;
            }else{
                length += 1;
            }
        }
        return length;
    }

    /**
     * Each pass replaces the first start..end span, markers included, and trims the text on both
     * sides of it; passes repeat until no complete span remains, then one trailing replace is
     * dropped. With replace ",", start "[" and end "]", "a [x] b [y]" becomes "a,b [y]", then
     * "a,b,", then "a,b".
     */
    public static String replaceRangerString(String content,String replace,String start,String end){
        String result = content;
        while (true){
            int start_index = result.indexOf(start);
            if(start_index != -1){
                int end_index = result.indexOf(end,start_index);
                if(end_index != -1){
                    result = result.substring(0,start_index).trim() + replace + result.substring(end_index + end.length(),result.length()).trim();
                    continue;
                }
            }
            break;
        }
        if(result.endsWith(replace)){
            result = result.substring(0,result.length() - replace.length());
        }
        return result;
    }

    /**
     * Appends each comma-separated label that is not already a substring of the result, joined by
     * "、", and strips a leading separator when str1 is empty: merge("a", "b,a,c") gives "a、b、c".
     */
    public static String merge(String str1, String str2){
        StringBuilder desBuilder = new StringBuilder(str1);
        String labell[] = str2.split(",");
        for(String label : labell){
            if(!desBuilder.toString().contains(label)){
                desBuilder.append("、");
                desBuilder.append(label);
            }
        }
        String des = desBuilder.toString();
        if(des.startsWith("、")){
            des = des.substring(1,des.length());
        }

        return des;
    }

    /**比较版本号是否低于2.7
     *
     * @param version   要比较的版本号
     */
    public static boolean isAppVersionLower2_7(String version){
        return isLower(version,"2.7");
    }

    /**当前apk版本号是否低于指定版本号
     *
     * @param version   用于比较的版本号
     */
    public static boolean isAppVersionLower(String version){
        // The installed app's version name from AppUtils is the side tested for being lower.
        String curVersion = AppUtils.getVersionName(AppContext.mAppContext);
        return isLower(curVersion,version);
    }

    /**比较两个版本号大小
     *
     * @param curVersion   当前apk版本号
     * @param version      用于比较的版本号
     */
    public static boolean isLower(String curVersion, String version){
        int old_cur = -1;
        if(TextUtils.isEmpty(curVersion)
                || curVersion.toUpperCase().startsWith("V")
                || curVersion.toLowerCase().startsWith("build")
                || !curVersion.toLowerCase().contains(".")){
            //版本号格式无法比较
            old_cur = -1;
        }else{
            // This compares the dot fields as numbers where both are digits, so "2.10" against
            // "2.7" does not count as lower. The formats above that cannot be compared also count as
            // lower.
            old_cur = compareVersionFields(curVersion, version);
        }
        Logger.v(TAG,"isLower()called:lowerV = " + version + ",version = " + curVersion + ",isOld = " + old_cur + ",result = " + (old_cur < 0));
        return old_cur < 0;
    }

    /**
     * Missing fields count as "0", so "2.7" equals "2.7.0". Digit-only fields are compared as
     * BigInteger, avoiding overflow, and other or empty fields are compared as strings. Only the
     * sign of the result is meaningful, and the first differing field decides it.
     */
    private static int compareVersionFields(String a, String b){
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for(int i = 0; i < Math.max(x.length, y.length); i++){
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            if(!p.isEmpty() && !q.isEmpty() && isDigit(p) && isDigit(q)){
                c = new BigInteger(p).compareTo(new BigInteger(q));
            }else{
                c = p.compareTo(q);
            }
            if(c != 0){
                return c;
            }
        }
        return 0;
    }


    /**
     * Writes one "key:value" line per entry, each ending in a newline, in the map's iteration
     * order; a null map gives a message instead.
     */
    public static <V> String map2String(Map<String,V> map){
        if(map == null){
            return "map is null.";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for(String key : map.keySet()){
            stringBuilder.append(key).append(":").append(map.get(key)).append("\n");
        }
        return stringBuilder.toString();
    }

}
