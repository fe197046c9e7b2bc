/*
 * Moves the interior points of an array, in place, onto the straight line between its first and
 * last points, and returns the same array. Arrays with fewer than three points return null and are
 * left untouched.
 */
package com.obdero.custom.chart.util;

import android.graphics.PointF;

public class VirtualUtil {
    public static PointF[] caculate(PointF[] locations, boolean vertical) {
        int locationCount = locations.length;
        if (locationCount < 3) //首先判断点是不是大于最少点个数
            return null;

        PointF start = locations[0];
        PointF end = locations[locationCount - 1];
        if (vertical) {
            for (int i = 1; i < locationCount - 1; i++) {
                // Vertical mode keeps each y and interpolates x. For example, start (0,0) and end
                // (10,20) with y=5 give x=2.5.
                locations[i].x = start.x + (end.x - start.x) * (locations[i].y - start.y)
                        / (end.y - start.y);
            }
        } else {
            for (int i = 1; i < locationCount - 1; i++) {
                locations[i].y = start.y + (locations[i].x - start.x) * (end.y - start.y)
                        / (end.x - start.x);
            }
        }
        return locations;
    }
}
