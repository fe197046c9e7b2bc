/*
 * Fixed ring of 200 preallocated ECGPointValue objects, handed out in round-robin order by
 * obtainIdel. A shared cursor wraps back to the first slot after the last one, and channelCount
 * sets how many channels every handed-out value must have. init() calls init() on each pooled
 * value.
 */
package com.obdero.custom.chart.recycle;

import com.albetra.luckychart.model.ECGPointValue;

public final class ECGPointValuePools {
    private ECGPointValue[] pools;
    private static final int COUNT_DEFAULT = 200;
    private int idelIndex;
    private int channelCount;//通道个数

    /**
     * Takes effect lazily: existing slots are rebuilt only when obtainIdel reaches them.
     */
    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    private ECGPointValuePools() {
        this.pools = new ECGPointValue[COUNT_DEFAULT];
        this.idelIndex = 0;
        this.channelCount = 1;
        for (int i = 0; i < COUNT_DEFAULT; i++) {
            pools[i] = new ECGPointValue();
        }
    }

    public static ECGPointValuePools newInstance() {
        return new ECGPointValuePools();
    }

    /**
     * A slot whose value is null or sized for another channel count is replaced in place. If the
     * slot's value is not idle, a fresh unpooled instance is returned and the slot is left as it
     * is, although the cursor still advances.
     */
    public ECGPointValue obtainIdel() {
        if (idelIndex >= pools.length) {
            idelIndex = 0;
        }

        ECGPointValue value = pools[idelIndex];
        if (value == null || value.getCount() != channelCount) {
            value = new ECGPointValue(channelCount);
            pools[idelIndex] = value;
        }

        idelIndex++;

        if (value.isIdle) {
            value.isIdle = false;
            return value;
        }
        return new ECGPointValue(channelCount);
    }

    public void init() {
        for (ECGPointValue value : pools) {
            if (value != null) {
                value.init();
            }
        }
    }


}
