/*
 * Holds analysis output arrays, a level and an update time, plus two nested helpers. Abr ties a
 * type code string to a pair of occurrence times and builds a key from them. SnippetData pairs a
 * float sample array with an Abr, derives two PNG paths from that key, and lazily builds a
 * FloatList whose leading samples are masked with NaN. Both image paths are fixed when a
 * SnippetData is constructed.
 */
package com.sollatix.redesign.entity;

import android.text.TextUtils;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.sollatix.demo.utils.file.FileUtils;
import com.obdero.custom.basiclist.FloatList;

public class AnalyseResult extends FFBaseBean {

    private              int[]         bpm;
    private              long[][]      hr;
    private              Object[][]    result;
    private              int           level;
    private              int[]         beat;
    private              int[]         svbeat;
    private              int[][]       lorenz;
    private              String        updateTime;
    private static final String        TAG       = "AnalyseResult";

    public long[][] getHr() {
        return hr;
    }

    public void setHr(long[][] hr) {
        this.hr = hr;
    }

    public Object[][] getResult() {
        return result;
    }

    public void setResult(Object[][] result) {
        this.result = result;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int[] getBeat() {
        return beat;
    }

    public void setBeat(int[] beat) {
        this.beat = beat;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int[] getBpm() {
        return bpm;
    }

    public void setBpm(int[] bpm) {
        this.bpm = bpm;
    }

    public int[][] getLorenz() {
        return lorenz;
    }

    public void setLorenz(int[][] lorenz) {
        this.lorenz = lorenz;
    }

    public int[] getSvbeat() {
        return svbeat;
    }

    public void setSvbeat(int[] svbeat) {
        this.svbeat = svbeat;
    }


    public static class SnippetData extends FFBaseBean {


        private float[]        dataArray;
        private String         imgPath;
        private String         sharedImgPath;
        private Abr            abr;
        private boolean        isFrag;
        private FloatList      dataFloatList;

        /**
         * abr must be non-null, with at least two occurTime entries, because both paths are
         * computed here. A later setAbr, or a change of selected user, does not update imgPath or
         * sharedImgPath.
         */
        public SnippetData(float[] datas, AnalyseResult.Abr abr, boolean isFrag) {
            this.dataArray = datas;
            this.abr = abr;
            imgPath = imgAbsPath("");
            sharedImgPath = imgAbsPath("s");
            this.isFrag = isFrag;
        }

        public float[] getDataArray() {
            return dataArray;
        }

        public void setDataArray(float[] dataArray) {
            this.dataArray = dataArray;
        }

        /**
         * The list is built once and cached, so a later setDataArray does not change what this
         * returns. Masking stops at the list size: with 100 samples all 100 become NaN, and with
         * 400 samples indices 0 to 149 become NaN.
         */
        public FloatList getDatas() {
            if (dataFloatList == null) {
                dataFloatList = new FloatList();
                dataFloatList.addAll(dataArray);

                // blank out the first 150 samples
                for (int i = 0, len = Math.min(150, dataFloatList.size()); i < len; i++) {
                    dataFloatList.set(i, Float.NaN);
                }
            }
            return dataFloatList;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public String getSharedImgPath() {
            return sharedImgPath;
        }

        public void setSharedImgPath(String sharedImgPath) {
            this.sharedImgPath = sharedImgPath;
        }

        public Abr getAbr() {
            return abr;
        }

        public void setAbr(Abr abr) {
            this.abr = abr;
        }

        public boolean isFrag() {
            return isFrag;
        }

        public void setFrag(boolean frag) {
            isFrag = frag;
        }

        /**
         * A null or empty flag gives key.png, otherwise key_flag.png, both under the selected
         * user's snippetImg directory. For example, type 5B with times 1000 and 2000 gives
         * 5B_1000_2000.png and 5B_1000_2000_s.png.
         */
        private String imgAbsPath(String flag) {
            String defaultName = abr.key() + ".png";
            String fileName = TextUtils.isEmpty(flag) ? defaultName : (abr.key() + "_" + flag + ".png");
            String snippetDir = FileUtils.getCurrentSelectedKinUserDir() + "snippetImg/";
            return snippetDir + fileName;
        }

        /**
         * Checks only imgPath, not sharedImgPath.
         */
        public boolean isImgExist() {
            return FileUtils.isExists(imgPath);
        }
    }

    public static class Abr extends FFBaseBean {
        private long[] occurTime;
        private String type;

        /**
         * String.valueOf yields a digits-only string such as "5", so isHR and isAF return false
         * for instances built this way.
         */
        public Abr(long[] occurTime, int type) {
            this(occurTime, String.valueOf(type));
        }

        /**
         * type must be non-null because isHR calls equals on it. For HR types the caller's array
         * is changed in place: {10000, 20000} with "1A" becomes {10000, 50000}.
         */
        public Abr(long[] occurTime, String type) {
            this.occurTime = occurTime;
            this.type = type;
            if (isHR()) {
                // heart-rate events: move the end time 30 s later
                occurTime[1] += 30000L;
            }
        }

        public long[] getOccurTime() {
            return occurTime;
        }

        public void setOccurTime(long[] occurTime) {
            this.occurTime = occurTime;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isAF() {
            return type.equals("5B");
        }

        public boolean isHR() {
            return type.equals("1A") || type.equals("1B") || type.equals("2A") || type.equals("2B");
        }

        /**
         * Needs at least two occurTime entries. For HR types the end value already includes the
         * shift added in the constructor, so the key differs from the raw input times.
         */
        public String key() {
            return type + "_" + occurTime[0] + "_" + occurTime[1];
        }
    }
}
