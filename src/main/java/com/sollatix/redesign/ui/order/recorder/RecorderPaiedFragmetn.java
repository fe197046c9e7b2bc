/*
 * Supplies status 40, the code OrderAdapter labels with finished.
 */
package com.sollatix.redesign.ui.order.recorder;

public class RecorderPaiedFragmetn extends BaseRecorderFragment {
    @Override
    public int loadStatus() {
        return 40;
    }
}
