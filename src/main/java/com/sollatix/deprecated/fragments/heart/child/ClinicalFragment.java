/*
 * Uses channel "3" for every request BaseLoadFragment makes.
 */
package com.sollatix.deprecated.fragments.heart.child;

@Deprecated
public class ClinicalFragment extends BaseLoadFragment {

    @Override
    protected String getChannel() {
        return "3";
    }

}
