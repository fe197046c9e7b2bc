/*
 * Serves channel "2" to every refresh and load-more request of BaseLoadFragment.
 */
package com.sollatix.redesign.ui.fragments.knowledge.child;

public class GuideFragment extends BaseLoadFragment {


    @Override
    protected String getChannel() {
        return "2";
    }

}
