// Stand-in for MagicIndicator 1.6 (net.lucode.hackware.magicindicator): IPagerNavigator.
package net.lucode.hackware.magicindicator.abs;

/**
 * What a MagicIndicator shows: it receives the pager's scroll, selection and scroll-state events.
 */
public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Called when the navigator is put into a MagicIndicator. */
    void onAttachToMagicIndicator();

    /** Called when the navigator is taken out of its MagicIndicator. */
    void onDetachFromMagicIndicator();

    /** Rebuilds the navigator after its data changed. */
    void notifyDataSetChanged();
}
