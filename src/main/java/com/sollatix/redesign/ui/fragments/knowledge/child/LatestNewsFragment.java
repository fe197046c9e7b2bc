/*
 * A BaseLoadFragment whose only change is a channel value of "1".
 */
package com.sollatix.redesign.ui.fragments.knowledge.child;

/**
 * 最新内容
 */
public class LatestNewsFragment extends BaseLoadFragment {

    @Override
    protected String getChannel() {
        return "1";
    }
}
