/*
 * Supplies status -1, a value outside every case OrderAdapter handles.
 */
package com.sollatix.redesign.ui.order.recorder;

public class RecorderAllFragment extends BaseRecorderFragment {
    @Override
    public int loadStatus() {
        return -1;
    }
}
