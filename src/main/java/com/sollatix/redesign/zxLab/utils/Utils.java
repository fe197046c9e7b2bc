/*
 * Static helpers for PPG records. They convert between comma-separated symptom codes and lists,
 * map numeric symptom and scene ids to localized strings, average a record's heart rates and
 * estimate an age from a birthday string. The methods keep no state and do not depend on one
 * another.
 */
package com.sollatix.redesign.zxLab.utils;

import android.text.TextUtils;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.zxLab.model.PPGRecordEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Utils {


    /**
     * Milliseconds in one minute: 60 * 1000 = 60000.
     */
    public static long ONE_MINUTE = 60 * 1000;

    public static List<Integer> symptomString2List(String str){
        List<Integer> list = new ArrayList<>();
        // "1,3,5" gives [1, 3, 5]. Values are not trimmed, so " 3" or an empty string makes
        // parseInt throw NumberFormatException.
        String[] sArray = str.split(",");
        for (String value:sArray){
            list.add(Integer.parseInt(value));
        }
        return list;
    }

    public static String symptomList2String(Set<Integer> set,List<TypeEntity> symptom){
        StringBuilder builder = new StringBuilder();
        // Indices outside the symptom list are skipped, and codes follow the set's iteration
        // order: {0, 2} over codes A, B, C gives "A,C".
        for (Integer index:set){
            if(index >= symptom.size() || index < 0){
                continue;
            }
            builder.append(symptom.get(index).getCodeId());
            builder.append(",");
        }
        // Cuts off the trailing comma. If no index was in range, lastIndexOf returns -1 and
        // substring throws.
        return builder.substring(0,builder.lastIndexOf(","));
    }

    public static String getSymptomNameById(int id){
        String sym = StringUtils.getString(R.string.other);
        // Ids 1 to 7 have their own strings, and any other id gets the "other" string.
        switch (id){
            case 1:
                sym = StringUtils.getString(R.string.chest_pain);
                break;
            case 2:
                sym = StringUtils.getString(R.string.chest_choking);
                break;
            case 3:
                sym = StringUtils.getString(R.string.dyspnea);
                break;
            case 4:
                sym = StringUtils.getString(R.string.palpitation);
                break;
            case 5:
                sym = StringUtils.getString(R.string.limb_weakness);
                break;
            case 6:
                sym = StringUtils.getString(R.string.dizzy);
                break;
            case 7:
                sym = StringUtils.getString(R.string.headache);
                break;
        }
        return sym;
    }

    public static String getSceneNameById(int id){
        String scene = StringUtils.getString(R.string.other);
        // Id 8 and any id outside 1 to 8 both give the "other" string.
        switch (id){
            case 1:
                scene = StringUtils.getString(R.string.meal);
                break;
            case 2:
                scene = StringUtils.getString(R.string.sleep);
                break;
            case 3:
                scene = StringUtils.getString(R.string.sport);
                break;
            case 4:
                scene = StringUtils.getString(R.string.active);
                break;
            case 5:
                scene = StringUtils.getString(R.string.rest);
                break;
            case 6:
                scene = StringUtils.getString(R.string.tire);
                break;
            case 7:
                scene = StringUtils.getString(R.string.wc);
                break;
            case 8:
                scene = StringUtils.getString(R.string.other);
                break;
        }
        return scene;
    }

    public static int computeAvgHeartRate(PPGRecordEntity entity){
        List<Integer> hr = entity.getHeartRate();
        int lenHr = hr.size();
        if(lenHr == 0){
            return 0;
        }

        int sumHr = 0;
        for (Integer integer : hr) {
            sumHr += integer.intValue();
        }
        // Integer division truncates: [70, 71, 73] sums to 214, and 214 / 3 = 71.
        return sumHr / lenHr;
    }

    public static int getAgeFromBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return 0;
        }
        if (birthday.length() < 4) {
            return 0;
        }
        int age = 0;
        // Only the first four characters are read as the year, so month and day are ignored; a
        // birthday starting with 1990 gives the current year minus 1990.
        String year = birthday.substring(0, 4);
        try {
            age = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR) - Integer.parseInt(year);
        } catch (Exception e) {
            // A non-numeric year prefix is logged and the method returns 0.
            Logger.e("Utils", "getAgeFromBirthday error,birthday=" + birthday);
        }
        return age;
    }
}
