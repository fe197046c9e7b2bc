/*
 * Uses channel "1" for every request BaseLoadFragment makes.
 */
package com.sollatix.deprecated.fragments.heart.child;

@Deprecated
public class LatestNewsFragment extends BaseLoadFragment {

    @Override
    protected String getChannel() {
        return "1";
    }

}
