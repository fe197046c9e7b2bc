/*
 * Mutable holder for one ECG sample value and its per-point flags. A new point starts with data
 * set to NaN and averageBPM set to -2. After reset, averageBPM is -1 instead, so a reset point and
 * a newly built one are not identical.
 */
package com.sollatix.demo.entity;

/**心电数据点的实体类*/
public class ECGPointEntity {

	/**延迟时间，200毫秒为单位，比如2就是0.4秒的延迟，也就是说，这个点是0.4秒之前的数据。
	 * 0表示是实时数据*/
	private int delay = 0;
	/**平均值。如果值为大于等于0的数字，就代表平均值，如果是-1，表示计算中，-2表示暂无数据*/
	private int averageBPM = -2;
	/**是否为干扰（无效数据）*/
	private boolean isNoise = false;
	/**是否需要绘制干扰数据*/
	private boolean drawNoise = false;
	/**数据，单位mV*/
	private double data = Double.NaN;
	/**是否是心跳，干扰不算心跳。*/
	private boolean RPeak = false;

	/**表示这个点是新的一段数据的起点*/
	private boolean bpmNewStart = false;

	public int getDelay () {
		return delay;
	}

	public void setDelay (int delay) {
		this.delay = delay;
	}

	public int getAverageBPM () {
		return averageBPM;
	}

	public void setAverageBPM (int averageBPM) {
		this.averageBPM = averageBPM;
	}

	public boolean isNoise () {
		return isNoise;
	}

	public void setNoise (boolean noise) {
		isNoise = noise;
	}

	/**
	 * Returns NaN until setData is called, and again after reset.
	 */
	public double getData() {
		return data;
	}

	public void setData (double data) {
		this.data = data;
	}

	public boolean isDrawNoise () {
		return drawNoise;
	}

	public void setDrawNoise (boolean drawNoise) {
		this.drawNoise = drawNoise;
	}

	public boolean isRPeak () {
		return RPeak;
	}

	public void setRPeak (boolean RPeak) {
		this.RPeak = RPeak;
	}

	/**重置（averageBPM置为-1，即计算中；bpmNewStart保持不变）*/
	public void reset(){
		delay = 0;
		averageBPM = -1;
		isNoise = false;
		drawNoise = false;
		// Because NaN never equals itself, code that checks for an empty point must use
		// Double.isNaN, not ==.
		data = Double.NaN;
		RPeak = false;
	}

	public boolean isBpmNewStart () {
		return bpmNewStart;
	}

	public void setBpmNewStart (boolean bpmNewStart) {
		this.bpmNewStart = bpmNewStart;
	}

	@Override
	public String toString () {
		return "ECGPointEntity{" +
				"delay=" + delay +
				", averageBPM=" + averageBPM +
				", isNoise=" + isNoise +
				", data=" + data +
				", drawNoise=" + drawNoise +
				", RPeak=" + RPeak +
				", bpmNewStart=" + bpmNewStart +
				'}';
	}
}
