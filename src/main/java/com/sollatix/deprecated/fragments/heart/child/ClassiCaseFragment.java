/*
 * Uses channel "4" for every request BaseLoadFragment makes.
 */
package com.sollatix.deprecated.fragments.heart.child;

@Deprecated
public class ClassiCaseFragment extends BaseLoadFragment {

    @Override
    protected String getChannel() {
        return "4";
    }

}
