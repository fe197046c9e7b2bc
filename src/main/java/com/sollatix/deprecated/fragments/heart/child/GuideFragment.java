/*
 * Uses channel "2" for every request BaseLoadFragment makes.
 */
package com.sollatix.deprecated.fragments.heart.child;

@Deprecated
public class GuideFragment extends BaseLoadFragment {

    @Override
    protected String getChannel() {
        return "2";
    }

}
