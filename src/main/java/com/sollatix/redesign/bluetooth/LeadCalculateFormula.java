/*
 * Derives one ECG lead from two measured ones with truncating integer arithmetic.
 */
package com.sollatix.redesign.bluetooth;

public class LeadCalculateFormula {

    /**
     * Each half is truncated before summing, so lead1=3, lead2=3 gives aVR = -(1+1) = -2. A null
     * lead throws NullPointerException, and any other name yields lead2 - lead1. The short cast
     * wraps on overflow: 30000 - (-10000) gives -25536.
     */
    public static short transform(String lead, short lead1, short lead2) {
        short signal;
        switch (lead) {
            case "aVR":
                signal = (short) -((lead1 / 2) + (lead2 / 2));
                break;
            case "aVL":
                signal = (short) (lead1 - lead2 / 2);
                break;
            case "aVF":
                signal = (short) (lead2 - lead1 / 2);
                break;
            default:
                signal = (short) (lead2 - lead1);
                break;
        }
         return signal;
    }
}
