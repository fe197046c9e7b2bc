/*
 * Callback that receives the clicked item view and its data position.
 */
package com.sollatix.deprecated.fragments.common;

import android.view.View;

@Deprecated
public interface OnRecycleViewItemClickListener {

    void onRecycleViewItemClick(View view, int position);
}
