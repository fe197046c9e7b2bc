/*
 * Serves channel "3" to every refresh and load-more request of BaseLoadFragment.
 */
package com.sollatix.redesign.ui.fragments.knowledge.child;

public class ClinicalFragment extends BaseLoadFragment {
    @Override
    protected String getChannel() {
        return "3";
    }
}
