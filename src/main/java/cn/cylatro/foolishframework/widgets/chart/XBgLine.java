/*
 * Groups the style, colour, X position and two coloured text labels of one vertical background
 * line.
 */
package cn.cylatro.foolishframework.widgets.chart;

public class XBgLine {
    private int style;
    private int lineColor;
    private float xCoordinate;
    private String startText;
    private int startTextColor;
    private String stopText;
    private int stopTextColor;
}
