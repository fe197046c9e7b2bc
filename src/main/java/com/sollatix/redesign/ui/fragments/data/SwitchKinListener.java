/*
 * Callback contract for being told that a kin switch happened.
 */
package com.sollatix.redesign.ui.fragments.data;

public interface SwitchKinListener {
    void onKinSwitched();
}
