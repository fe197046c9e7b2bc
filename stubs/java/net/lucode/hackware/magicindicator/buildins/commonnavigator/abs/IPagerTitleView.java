// Stand-in for MagicIndicator 1.6 (net.lucode.hackware.magicindicator): IPagerTitleView.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A title of a CommonNavigator. The navigator tells it when it becomes selected or deselected,
 * and, while the pager scrolls, how far it is entering (becoming selected) or leaving. A title
 * that shows no change can leave these as they are.
 */
public interface IPagerTitleView {

    default void onSelected(int index, int totalCount) {
    }

    default void onDeselected(int index, int totalCount) {
    }

    /** {@code leavePercent} goes from 0 (still selected) to 1 (left). */
    default void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    /** {@code enterPercent} goes from 0 (not selected) to 1 (selected). */
    default void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }
}
