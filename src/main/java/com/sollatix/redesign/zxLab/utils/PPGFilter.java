/*
 * Cleans a stream of PPG samples in three stages: integer input goes through a biquad IIR section,
 * then a five-sample median stage that subtracts the running median from the centre sample, then a
 * 51-tap FIR low-pass. The first 50 integer outputs are replaced by NaN while the FIR history
 * fills. Every stage keeps its history in instance fields, so one instance must be fed one signal
 * in order, and reset() clears that history between signals. getUnfinishedValue() saves the same
 * fields to a string, and reset(String) restores them to resume filtering later. filter(double)
 * and filter(int) hold a lock that reset() also takes.
 */
package com.sollatix.redesign.zxLab.utils;

import com.sollatix.demo.algorithm.FilterValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter class to process origin PPG by those agorithms :
 * iir. low pass , high pass filter
 */
public class PPGFilter {


    private final int High_Pass_Length_A = 2;
    private final int High_Pass_Length_B = 2;
    private final int Low_Pass_Length_A = 1;
    /**
     * Low_Pass_Length_A of 1 keeps lowPassIndexY at 0, so the feedback loop in lowPassFilter never
     * runs and that stage is a pure FIR.
     */
    private final int Low_Pass_Length_B = 51;
    /**
     * Calls 1 to 50 of filter(int) see filterDelayCount 0..49 and return the mark. Call 51 is the
     * first to use all 51 low-pass taps, because lowPassIndexX reaches its cap of 50 only after 50
     * calls.
     */
    private static final int FILTER_REALTIME_DELAY = 50;
    /**
     * NaN never equals itself, so callers must test for this mark with Double.isNaN, not ==.
     */
    public static final double KECG_FILTERDELAY_MARK = Double.NaN;

    /**
     * First-order section: y[n] = b0*x[n] + b1*x[n-1] - a1*y[n-1]; a0 is 1 and is never read.
     */
    private final double highPassConstantA[] = {
            1.0,
            -0.9941350777184872};

    private final double highPassConstantB[] = {
            0.9970675388592436,
            -0.9970675388592436};


    private final double lowPassConstantA[] = {
            0.0};

    /**
     * The taps mirror each other about the centre tap 0.3196, and each is multiplied by the input
     * that many samples old, newest first.
     */
    private final double lowPassConstantB[] = {
            -7.808824856799846e-05,
            -0.0009788811184042686,
            -0.0011421116464786316,
            -9.465252800580397e-05,
            0.001683022972414497,
            0.00248891175967078,
            0.0006588619552481289,
            -0.003163209093070808,
            -0.005345815380629285,
            -0.0022085520853904334,
            0.005279862960732924,
            0.010277047510354477,
            0.005596402852309048,
            -0.007764527648837548,
            -0.01814371542353947,
            -0.012239205071604637,
            0.010262967372706652,
            0.030927942875126405,
            0.025382638005544137,
            -0.012396636896556385,
            -0.05559588689701631,
            -0.05733906163309274,
            0.013830812245214322,
            0.14259329264063195,
            0.267748751540614,
            0.3196066229904606,
            0.2677487515406139,
            0.1425932926406319,
            0.013830812245214276,
            -0.05733906163309272,
            -0.055595886897016354,
            -0.012396636896556398,
            0.025382638005544148,
            0.030927942875126395,
            0.010262967372706655,
            -0.012239205071604633,
            -0.018143715423539482,
            -0.0077645276488375456,
            0.005596402852309044,
            0.01027704751035447,
            0.005279862960732917,
            -0.002208552085390435,
            -0.00534581538062927,
            -0.0031632090930708043,
            0.0006588619552481269,
            0.0024889117596707793,
            0.0016830229724145033,
            -9.465252800580364e-05,
            -0.0011421116464786318,
            -0.0009788811184042697,
            -7.808824856800133e-05
    };


    /**
     * In each history buffer, index 0 holds the newest value. The matching index field counts the
     * older values that are valid and is capped at length - 1.
     */
    private double[] lowPassX = new double[Low_Pass_Length_B];
    private double[] lowPassY = new double[Low_Pass_Length_A];
    private double[] highPassX = new double[High_Pass_Length_B];
    private double[] highPassY = new double[High_Pass_Length_A];
    private short lowPassIndexX;
    private short lowPassIndexY;
    private short highPassIndexX;
    private short highPassIndexY;

    private boolean enableLowPass = true;
    private boolean enableHighPass = true;

    /**
     * tlist holds the last five median-stage inputs in arrival order, and tlistSorted holds the
     * same values in ascending order.
     */
    private List<Double> tlist = new ArrayList<>();
    private List<Double> tlistSorted = new ArrayList<>();


    //50Hz iir notch filter
    private final double IIR_50Notch_B[] = {0.9023977442, -0.5577124773, 0.9023977442};
    private final double IIR_50Notch_A[] = {1, -0.5577124773, 0.8047954884};
    /**
     * iir holds w[n], w[n-1] and w[n-2] of the notch section.
     */
    private double iir[] = {0, 0, 0};

    private FilterValue mFilterValue = new FilterValue();

    private int filterDelayCount = 0;

    public PPGFilter(boolean enableLowPass,boolean enableHighPass){
        reset();
        this.enableLowPass = enableLowPass;
        this.enableHighPass = enableHighPass;
    }

    /**
     * Instance initialisers run before the constructor body wherever they are written, so lock is
     * already set when the constructor calls reset().
     */
    private final Object lock = new Object();

    /**
     * reset all params in default value
     */
    public void reset() {
        synchronized (lock) {
            lowPassX = new double[Low_Pass_Length_B];
            lowPassY = new double[Low_Pass_Length_A];
            highPassX = new double[High_Pass_Length_B];
            highPassY = new double[High_Pass_Length_A];
            lowPassIndexX = 0;
            lowPassIndexY = 0;
            highPassIndexX = 0;
            highPassIndexY = 0;
            tlist = new ArrayList<>();
            tlistSorted = new ArrayList<>();
            iir = new double[]{0, 0, 0};
            filterDelayCount = 0;
        }
    }

    /**
     * Restores the state written by getUnfinishedValue(). If parsing yields null, it falls back to
     * reset(). Any null array or list falls back to a zeroed default, while the enable flags are
     * left as they are.
     */
    public void reset(String unfinishedValue) {
        mFilterValue = FilterValue.toObject(FilterValue.class, unfinishedValue);
        if (mFilterValue == null) {
            reset();
        } else {
            lowPassX = (mFilterValue.getLowPassX() == null) ? new double[Low_Pass_Length_B] : mFilterValue.getLowPassX();
            lowPassY = (mFilterValue.getLowPassY() == null) ? new double[Low_Pass_Length_A] : mFilterValue.getLowPassY();
            highPassX = (mFilterValue.getHighPassX() == null) ? new double[High_Pass_Length_B] : mFilterValue.getHighPassX();
            highPassY = (mFilterValue.getHighPassY() == null) ? new double[High_Pass_Length_A] : mFilterValue.getHighPassY();
            lowPassIndexX = mFilterValue.getLowPassIndexX();
            lowPassIndexY = mFilterValue.getLowPassIndexY();
            highPassIndexX = mFilterValue.getHighPassIndexX();
            highPassIndexY = mFilterValue.getHighPassIndexY();
            tlist = (mFilterValue.getTlist() == null) ? new ArrayList<>() : mFilterValue.getTlist();
            tlistSorted = (mFilterValue.getTlistSorted() == null) ? new ArrayList<>() : mFilterValue.getTlistSorted();
            iir = (mFilterValue.getIir() == null) ? new double[]{0, 0, 0} : mFilterValue.getIir();
            filterDelayCount = mFilterValue.getFilterDelayCount();
        }
    }

    /**
     * Copies every piece of filter state into mFilterValue and returns its string form, which
     * reset(String) accepts.
     */
    public String getUnfinishedValue() {
        if (mFilterValue == null) {
            mFilterValue = new FilterValue();
        }
        mFilterValue.setLowPassX(lowPassX);
        mFilterValue.setLowPassY(lowPassY);
        mFilterValue.setHighPassX(highPassX);
        mFilterValue.setHighPassY(highPassY);
        mFilterValue.setLowPassIndexX(lowPassIndexX);
        mFilterValue.setLowPassIndexY(lowPassIndexY);
        mFilterValue.setHighPassIndexX(highPassIndexX);
        mFilterValue.setHighPassIndexY(highPassIndexY);
        mFilterValue.setTlist(tlist);
        mFilterValue.setTlistSorted(tlistSorted);
        mFilterValue.setIir(iir);
        mFilterValue.setFilterDelayCount(filterDelayCount);
        return mFilterValue.toString();
    }

    public void setEnableLowPass(boolean enableLowPass) {
        if (this.enableLowPass != enableLowPass) {
            this.enableLowPass = enableLowPass;
        }
    }

    public boolean getEnableLowPass(){
        return this.enableLowPass;
    }

    public void setEnableHighPass(boolean enableHighPass) {
        if (this.enableHighPass != enableHighPass) {
            this.enableHighPass = enableHighPass;
        }
    }

    public boolean getEnableHighPass(){
        return this.enableHighPass;
    }

    /* -------------------------------------------Filter Method ----------------------------------*/
    public double filter(double x){
        synchronized (lock) {
            // This path skips the notch stage and the NaN warm-up mark, and it does not advance
            // filterDelayCount.
            return lowPassFilter(medianFilter(x));
        }
    }

    public double filter(int x) {
        synchronized (lock) {
            double ret = lowPassFilter(medianFilter(iirFilter(x)));
            if(filterDelayCount < FILTER_REALTIME_DELAY){
                ret = KECG_FILTERDELAY_MARK;
            }
            // The counter keeps counting after 50, so only the first 50 calls since a reset are
            // marked.
            filterDelayCount++;
            return ret;
        }
    }

    public float[] filter(byte[] temp) {
        // Each output filters the sum of two unsigned bytes (0..510), not a 16-bit value: bytes
        // 0x01 and 0xFF give 1 + 255 = 256. The array has length/2 + 1 slots, so a 4-byte input
        // yields three values and the third stays 0. A trailing odd byte is skipped.
        float[] res = new float[(temp.length / 2) + 1];
        for (int index = 0; index < temp.length; index += 2) {
            if ((index + 1) < temp.length) {
                int xIndex = (temp[index] & 0xFF) + (temp[(index + 1)] & 0xFF);
                res[(index / 2)] = (float) lowPassFilter(medianFilter(iirFilter(xIndex)));
            }
        }
        return res;
    }

    /* ------------------------------------------support Method ------------------------------------*/
    private double highPassFilter(double x) {
        // Shifts the valid history one place right, then stores the new input at 0. Once the index
        // is capped, the shift drops the oldest value.
        System.arraycopy(highPassX, 0, highPassX, 1, highPassIndexX);
        highPassX[0] = x;

        //计算用X计算的
        double mAX = 0.0d, mBY = 0.0d;
        for (int i = 0; i <= highPassIndexX; i++) {
            mAX += highPassConstantB[i] * highPassX[i];
        }

        highPassIndexX++;
        if (highPassIndexX > (High_Pass_Length_B - 1)) {
            highPassIndexX = High_Pass_Length_B - 1;
        }

        //计算用Y计算的
        for (int i = 1; i <= highPassIndexY; i++) {
            mBY -= highPassConstantA[i] * highPassY[i];
        }

        highPassY[0] = mAX + mBY;
        highPassIndexY++;
        if (highPassIndexY > (High_Pass_Length_A - 1)) {
            highPassIndexY = (High_Pass_Length_A - 1);
        }
        System.arraycopy(highPassY, 0, highPassY, 1, highPassIndexY);
        return enableHighPass?(mAX + mBY):x;
    }

    private double lowPassFilter(double x) {

        System.arraycopy(lowPassX, 0, lowPassX, 1, lowPassIndexX);
        lowPassX[0] = x;

        //计算用X计算的
        double mAX = 0.0d, mBY = 0.0d;
        // Sums only the valid taps, so the third call uses b0..b2 against the three inputs seen so
        // far.
        for (int i = 0; i <= lowPassIndexX; i++) {
            mAX += lowPassConstantB[i] * lowPassX[i];
        }
        lowPassIndexX++;
        if (lowPassIndexX > (Low_Pass_Length_B - 1)) {
            lowPassIndexX = (Low_Pass_Length_B - 1);
        }

        //计算用Y计算的
        for (int i = 1; i <= lowPassIndexY; i++) {
            // This loop never runs here, so mBY stays 0.
            mBY -= lowPassConstantA[i] * lowPassY[i];
        }
        lowPassY[0] = mAX + mBY;
        lowPassIndexY++;
        if (lowPassIndexY > (Low_Pass_Length_A - 1)) {
            lowPassIndexY = (Low_Pass_Length_A - 1);
        }
        System.arraycopy(lowPassY, 0, lowPassY, 1, lowPassIndexY);
        // The history is updated before this choice, so a disabled stage keeps tracking the signal
        // and needs no warm-up when it is enabled again.
        return enableLowPass?(mAX + mBY):x;
    }


    private double medianFilter(double value) {
        //初始化归零
        if (tlist.isEmpty() == true) {
            // Seeding five zeros fills the window at once, so early outputs are measured against a
            // median that still includes zeros.
            for (int i = 0; i < 5; i++) {
                tlist.add(0d);
                tlistSorted.add(0d);
            }
        }

        // After seeding this always holds, which keeps both lists at five: the oldest arrival is
        // dropped from each before the new value is added.
        if (tlist.size() > 4) {
            double deleteValue = tlist.get(0);
            tlist.remove(0);

            int left = 0;
            int right = tlistSorted.size() - 1;
            int middle = (left + right) / 2;
            int deleteIndex = tlistSorted.size() - 1;
            // Binary search for the dropped value in the sorted list. The value is always present
            // because both lists hold the same values. With duplicates, any equal entry may be
            // removed, which leaves the same set of values.
            while (left <= right) {//二分查找
                middle = (left + right) / 2;
                if (deleteValue < tlistSorted.get(middle)) {
                    right = middle - 1;
                } else if (deleteValue > tlistSorted.get(middle)) {
                    left = middle + 1;
                }else {
                    deleteIndex = middle;
                    break;
                }
            }
            if(deleteIndex >=0) {
                tlistSorted.remove(deleteIndex);
            }
        }
        tlist.add ( value);

        //二分查找插入位置
        int left = 0;
        int right = tlistSorted.size() - 1;
        int middle = (left + right) / 2;
        int insertIndex = tlistSorted.size() - 1;
        // insertIndex follows left, so the loop ends at the first larger element. An equal value
        // is inserted at its match, which keeps the list ascending.
        while (left <= right) {
            middle = (left + right) / 2;
            if (value < tlistSorted.get(middle)) {
                right = middle - 1;
                insertIndex = left;
            } else if (value > tlistSorted.get(middle)) {
                left = middle + 1;
                insertIndex = left;
            } else {
                insertIndex = middle;
                break;
            }
        }
        tlistSorted.add(insertIndex,value);
        // Returns the centre arrival minus the median. For arrivals [1, 2, 9, 3, 4] this gives 9 -
        // 3 = 6, so the output lags two samples and any level shared by the window cancels out.
        return tlist.get(2) - tlistSorted.get(2);
    }


    private double iirFilter(int xi) {
        // Direct-form II: w[n] = x - a1*w[n-1] - a2*w[n-2], then y = b0*w[n] + b1*w[n-1] +
        // b2*w[n-2]. iir[1] must be copied into iir[2] before iir[0] goes into iir[1], or the
        // older state is lost.
        iir[0] = IIR_50Notch_A[0] * xi -
                IIR_50Notch_A[1] * iir[1] -
                IIR_50Notch_A[2] * iir[2];
        double frame = IIR_50Notch_B[0] * iir[0] +
                IIR_50Notch_B[1] * iir[1] +
                IIR_50Notch_B[2] * iir[2];
        iir[2] = iir[1];
        iir[1] = iir[0];
        return frame;
    }
}
