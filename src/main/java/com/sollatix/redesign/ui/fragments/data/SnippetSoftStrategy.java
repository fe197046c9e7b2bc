/*
 * Inherits LuckySoftStrategy with the given point count and fixes six seconds per row.
 */
package com.sollatix.redesign.ui.fragments.data;

import com.albetra.soft.LuckySoftStrategy;

public class SnippetSoftStrategy extends LuckySoftStrategy {
    public SnippetSoftStrategy(int pointCount) {
        super(pointCount);
    }

    @Override
    public int secondsPerRow() {
        return 6;
    }

}
