/*
 * Serves channel "4" to every refresh and load-more request of BaseLoadFragment.
 */
package com.sollatix.redesign.ui.fragments.knowledge.child;

public class ClassiCaseFragment extends BaseLoadFragment {
    @Override
    protected String getChannel() {
        return "4";
    }

}
