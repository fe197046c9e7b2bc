// Stand-in for MagicIndicator 1.6 (net.lucode.hackware.magicindicator): IMeasurablePagerTitleView.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A title that can tell where its content (text) is, relative to its parent. */
public interface IMeasurablePagerTitleView extends IPagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
