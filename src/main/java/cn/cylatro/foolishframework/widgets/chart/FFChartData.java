/*
 * Holds one point for FFChartView: yCoordinate is the plotted value in the units set by setYRange,
 * and xDescribe is the label drawn under the X axis and inside the selection box.
 */
package cn.cylatro.foolishframework.widgets.chart;

public class FFChartData {

    private int ID;
    private float yCoordinate;
    private String pointDescribe;
    private String xDescribe;
    private String yDescribe;

    /**
     * The view maps this value linearly between the start and stop of setYRange, so values outside
     * that range are drawn past the axes rather than clamped.
     */
    public float getyCoordinate() {
        return yCoordinate;
    }

    public void setyCoordinate(float yCoordinate) {
        this.yCoordinate = yCoordinate;
    }

    public String getPointDescribe() {
        return pointDescribe;
    }

    public void setPointDescribe(String pointDescribe) {
        this.pointDescribe = pointDescribe;
    }

    public String getxDescribe() {
        return xDescribe;
    }

    public void setxDescribe(String xDescribe) {
        this.xDescribe = xDescribe;
    }

    public String getyDescribe() {
        return yDescribe;
    }

    public void setyDescribe(String yDescribe) {
        this.yDescribe = yDescribe;
    }

}
