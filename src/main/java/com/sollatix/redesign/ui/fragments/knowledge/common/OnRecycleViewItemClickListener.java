/*
 * Callback that receives a clicked view plus the int taken from its tag.
 */
package com.sollatix.redesign.ui.fragments.knowledge.common;

import android.view.View;

public interface OnRecycleViewItemClickListener {
    void onRecycleViewItemClick(View v, int msg);
}
