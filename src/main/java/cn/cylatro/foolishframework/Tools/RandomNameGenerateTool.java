package cn.cylatro.foolishframework.Tools;

/**
 * 随机名称生成工具类
 */
@SuppressWarnings("WeakerAccess")
public class RandomNameGenerateTool {

    //字母集合
    public static final String STR = "loabcdefghijkmnpqrstuvwxyzIOABCDEFGHJKLMNPQRSTUVWXYZ";
    public static final String STR_LOWER = "loabcdefghijkmnpqrstuvwxyz";
    public static final String STR_UPPER = "IOABCDEFGHJKLMNPQRSTUVWXYZ";


    public static final String STR_LOWER_CONFUSE = "lo";
    public static final String STR_UPPER_CONFUSE = "IO";

    public static final String STR_LOWER_CLEAR = "abcdefghijkmnpqrstuvwxyz";
    public static final String STR_UPPER_CLEAR = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    public static final String PUN = "~!@#$%^&*()_+{}|:<>?'\"\\|/,.;[]-=`";//符号集合
    public static final String NUM = "1234567890";//数字集合


    /**
     * 未实现，返回空字符串
     *
     * @return 空字符串
     */
    public String generate() {
        return "";
    }


    /**
     * 创建定长的随机码
     *
     * @param length         字符串长度
     * @param originalString 随机码出现的字符的集合字符串
     * @return 生成的字符串
     */
    public String createFixLengthRandom(final int length, final String originalString) {
        final String strPool = originalString;//对比字符串
        final int strSize = strPool.length();
        String ret = "";
        for (int i = 0; i < length; i++) {
            // Math.random is in [0, 1), so pos ranges from 0 to strSize-1; with a 10-character
            // pool, 0.999 gives 9.99, which floors to 9. An empty pool throws once length is
            // positive.
            final int pos = (int) Math.floor(Math.random() * strSize);
            ret += strPool.charAt(pos);
        }
        return ret;
    }


    /**
     * 创建不定长的随机码
     *
     * @param maxLength      最大长度
     * @param originalString 随机码出现的字符的集合字符串
     * @param minLength      最小长度
     * @return 生成的字符串
     */
    public String createFlexibleLengthRandom(final int maxLength, final String originalString, final int minLength) {
        final String strPool = originalString;//对比字符串
        final int strSize = strPool.length();
        String ret = "";
        // Rounding makes the end lengths half as likely: for min 4 and max 8, lengths 4 and 8 each
        // occur about 1/8 of the time, and 5, 6 and 7 about 1/4 each.
        int length = minLength + Math.round((float) (Math.random() * (maxLength - minLength)));
        // A computed length of zero is raised to one, while a negative one, such as from a
        // negative minLength, returns an empty string.
        if (length == 0) length = 1;
        if (length <= 0) return "";
        for (int i = 0; i < length; i++) {
            final int pos = (int) Math.floor(Math.random() * strSize);
            ret += strPool.charAt(pos);
        }
        return ret;
    }

}
