/*
 * Supplies status 10, the code OrderAdapter binds with pay buttons.
 */
package com.sollatix.redesign.ui.order.recorder;

public class RecorderUnPaiedFragment extends BaseRecorderFragment {
    @Override
    public int loadStatus() {
        return 10;
    }
}
