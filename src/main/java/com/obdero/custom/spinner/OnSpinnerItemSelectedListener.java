package com.obdero.custom.spinner;

import android.view.View;

/**
 * Called when the user picks an entry from a {@link NiceSpinner}'s drop-down.
 */
public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
