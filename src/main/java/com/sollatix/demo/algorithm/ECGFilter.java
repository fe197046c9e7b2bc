package com.sollatix.demo.algorithm;

/**
 * Filter for the raw ECG samples of the patch (250 Hz, one channel per instance).
 * <p>
 * Chain: 50 Hz IIR notch (power line) -> first-order high-pass at 0.5 Hz (baseline wander) ->
 * second-order Butterworth low-pass at 40 Hz (muscle noise). The high-pass and low-pass stages can
 * be switched off through the constructor; their state keeps advancing either way, so switching
 * does not cause a jump.
 * <p>
 * The first outputs after a reset are replaced with {@link #KECG_FILTERDELAY_MARK} (NaN) while
 * the filter settles; callers test with Double.isNaN. The whole state can be saved as a string
 * with {@link #getUnfinishedValue()} and restored with {@link #reset(String)}, so a recording
 * split over several files is filtered as one continuous signal.
 */
public class ECGFilter {

    public static final double SAMPLE_RATE = 250.0;

    /**
     * Outputs of historyFilter/realTimeFilter replaced by the mark after a reset (0.2 s).
     */
    private static final int FILTER_DELAY = 50;

    /**
     * NaN, so it must be tested with Double.isNaN.
     */
    public static final double KECG_FILTERDELAY_MARK = Double.NaN;

    /** realTimeFilter mode: all stages. */
    public static final int MODE_ALL = 0;
    /** realTimeFilter mode: only the 50 Hz notch. */
    public static final int MODE_NOTCH_ONLY = 1;
    /** realTimeFilter mode: no filtering, the raw value is returned. */
    public static final int MODE_NONE = 2;

    // ---- 50 Hz notch, direct form II: w[n] = x - a1 w1 - a2 w2, y = b0 w + b1 w1 + b2 w2 ----
    private static final double NOTCH_R = 0.96;
    private static final double NOTCH_A1;
    private static final double NOTCH_A2;
    private static final double NOTCH_B0;
    private static final double NOTCH_B1;
    private static final double NOTCH_B2;

    // ---- high-pass 0.5 Hz: y = alpha (y1 + x - x1) ----
    private static final double HIGH_PASS_ALPHA;

    // ---- low-pass 40 Hz, Butterworth biquad (bilinear transform) ----
    private static final double LP_B0;
    private static final double LP_B1;
    private static final double LP_B2;
    private static final double LP_A1;
    private static final double LP_A2;

    static {
        double w0 = 2 * Math.PI * 50.0 / SAMPLE_RATE;
        double cos = Math.cos(w0);
        NOTCH_A1 = -2 * NOTCH_R * cos;
        NOTCH_A2 = NOTCH_R * NOTCH_R;
        // Scaled for a DC gain of exactly 1.
        double gain = (1 + NOTCH_A1 + NOTCH_A2) / (2 - 2 * cos);
        NOTCH_B0 = gain;
        NOTCH_B1 = -2 * cos * gain;
        NOTCH_B2 = gain;

        double rc = 1.0 / (2 * Math.PI * 0.5);
        double dt = 1.0 / SAMPLE_RATE;
        HIGH_PASS_ALPHA = rc / (rc + dt);

        double k = Math.tan(Math.PI * 40.0 / SAMPLE_RATE);
        double sqrt2 = Math.sqrt(2);
        double norm = 1.0 / (1 + sqrt2 * k + k * k);
        LP_B0 = k * k * norm;
        LP_B1 = 2 * LP_B0;
        LP_B2 = LP_B0;
        LP_A1 = 2 * (k * k - 1) * norm;
        LP_A2 = (1 - sqrt2 * k + k * k) * norm;
    }

    private final boolean enableLowPass;
    private final boolean enableHighPass;

    /** Notch state {w, w1, w2}. */
    private double[] iir = new double[3];
    /** High-pass {x1}, {y1}. */
    private double[] highPassX = new double[1];
    private double[] highPassY = new double[1];
    /** Low-pass {x1, x2}, {y1, y2}. */
    private double[] lowPassX = new double[2];
    private double[] lowPassY = new double[2];
    /** Samples seen since the reset, saturating; 0 means the stages are not yet primed. */
    private short highPassIndexX;
    private short lowPassIndexX;

    private int filterDelayCount = 0;

    private final Object lock = new Object();

    public ECGFilter(boolean enableLowPass, boolean enableHighPass) {
        this.enableLowPass = enableLowPass;
        this.enableHighPass = enableHighPass;
        reset();
    }

    /**
     * One filter per channel.
     */
    public static ECGFilter[] createArray(int count) {
        ECGFilter[] filters = new ECGFilter[Math.max(count, 0)];
        for (int i = 0; i < filters.length; i++) {
            filters[i] = new ECGFilter(true, true);
        }
        return filters;
    }

    /**
     * Clears all state; the next samples start a new signal.
     */
    public void reset() {
        synchronized (lock) {
            iir = new double[3];
            highPassX = new double[1];
            highPassY = new double[1];
            lowPassX = new double[2];
            lowPassY = new double[2];
            highPassIndexX = 0;
            lowPassIndexX = 0;
            filterDelayCount = 0;
        }
    }

    /**
     * Restores a state saved by getUnfinishedValue. An empty or unreadable string resets.
     */
    public void reset(String unfinishedValue) {
        FilterValue value = null;
        if (unfinishedValue != null && !unfinishedValue.trim().isEmpty()) {
            try {
                value = FilterValue.toObject(FilterValue.class, unfinishedValue.trim());
            } catch (Exception e) {
                value = null;
            }
        }
        if (value == null) {
            reset();
            return;
        }
        synchronized (lock) {
            iir = sized(value.getIir(), 3);
            highPassX = sized(value.getHighPassX(), 1);
            highPassY = sized(value.getHighPassY(), 1);
            lowPassX = sized(value.getLowPassX(), 2);
            lowPassY = sized(value.getLowPassY(), 2);
            highPassIndexX = value.getHighPassIndexX();
            lowPassIndexX = value.getLowPassIndexX();
            filterDelayCount = value.getFilterDelayCount();
        }
    }

    private static double[] sized(double[] src, int length) {
        double[] dst = new double[length];
        if (src != null) {
            System.arraycopy(src, 0, dst, 0, Math.min(src.length, length));
        }
        return dst;
    }

    /**
     * The current state as a string for reset(String). The enable flags are not part of it.
     */
    public String getUnfinishedValue() {
        FilterValue value = new FilterValue();
        synchronized (lock) {
            value.setIir(iir.clone());
            value.setHighPassX(highPassX.clone());
            value.setHighPassY(highPassY.clone());
            value.setLowPassX(lowPassX.clone());
            value.setLowPassY(lowPassY.clone());
            value.setHighPassIndexX(highPassIndexX);
            value.setHighPassIndexY(highPassIndexX);
            value.setLowPassIndexX(lowPassIndexX);
            value.setLowPassIndexY(lowPassIndexX);
            value.setFilterDelayCount(filterDelayCount);
        }
        return value.toString();
    }

    /**
     * Filters one sample of stored (history) data with all enabled stages; NaN while settling.
     */
    public double historyFilter(int x) {
        return filter(x, FILTER_DELAY);
    }

    /**
     * Filters one sample with all enabled stages; the first delayCount outputs after a reset are
     * NaN.
     */
    public double filter(int x, int delayCount) {
        synchronized (lock) {
            return markDelay(highLow(notch(x), enableHighPass, enableLowPass), delayCount);
        }
    }

    /**
     * Filters one live sample. mode: {@link #MODE_ALL}, {@link #MODE_NOTCH_ONLY} or
     * {@link #MODE_NONE}. With a pacemaker the 40 Hz low-pass is skipped so the pacing spikes stay
     * visible. All stages advance in every mode, so changing the mode does not cause a jump.
     */
    public double realTimeFilter(int x, int mode, boolean isPacemaker) {
        synchronized (lock) {
            double notched = notch(x);
            double full = highLow(notched, enableHighPass, enableLowPass && !isPacemaker);
            double ret;
            if (mode == MODE_NONE) {
                ret = x;
            } else if (mode == MODE_NOTCH_ONLY) {
                ret = notched;
            } else {
                ret = full;
            }
            return markDelay(ret, FILTER_DELAY);
        }
    }

    private double markDelay(double value, int delayCount) {
        if (filterDelayCount < delayCount) {
            filterDelayCount++;
            return KECG_FILTERDELAY_MARK;
        }
        if (filterDelayCount < Integer.MAX_VALUE) {
            filterDelayCount++;
        }
        return value;
    }

    private double notch(double x) {
        if (highPassIndexX == 0) {
            // Primed with the steady state of a constant input, so the DC offset of the raw
            // samples does not make the notch ring.
            double w = x / (1 + NOTCH_A1 + NOTCH_A2);
            iir[1] = w;
            iir[2] = w;
        }
        iir[0] = x - NOTCH_A1 * iir[1] - NOTCH_A2 * iir[2];
        double y = NOTCH_B0 * iir[0] + NOTCH_B1 * iir[1] + NOTCH_B2 * iir[2];
        iir[2] = iir[1];
        iir[1] = iir[0];
        return y;
    }

    private double highLow(double x, boolean highPass, boolean lowPass) {
        // High-pass; primed with the first sample so the offset does not start as a step.
        if (highPassIndexX == 0) {
            highPassX[0] = x;
            highPassY[0] = 0;
        }
        double hp = HIGH_PASS_ALPHA * (highPassY[0] + x - highPassX[0]);
        highPassX[0] = x;
        highPassY[0] = hp;
        if (highPassIndexX < Short.MAX_VALUE) {
            highPassIndexX++;
        }

        double in = highPass ? hp : x;
        if (lowPassIndexX == 0) {
            lowPassX[0] = in;
            lowPassX[1] = in;
            lowPassY[0] = in;
            lowPassY[1] = in;
        }
        double lp = LP_B0 * in + LP_B1 * lowPassX[0] + LP_B2 * lowPassX[1]
                - LP_A1 * lowPassY[0] - LP_A2 * lowPassY[1];
        lowPassX[1] = lowPassX[0];
        lowPassX[0] = in;
        lowPassY[1] = lowPassY[0];
        lowPassY[0] = lp;
        if (lowPassIndexX < Short.MAX_VALUE) {
            lowPassIndexX++;
        }
        return lowPass ? lp : in;
    }
}
