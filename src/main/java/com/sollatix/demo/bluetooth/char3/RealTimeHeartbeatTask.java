/*
 * Parse task whose callbacks turn noise and beat results into a heart-rate extra and broadcast it
 * under a fixed action, while other events are ignored.
 */
package com.sollatix.demo.bluetooth.char3;

import android.content.Context;
import android.content.Intent;

import com.albetra.luckychart.model.ECGPointValue;

/**
 * 实时心率解析任务
 */
@Deprecated
public class RealTimeHeartbeatTask extends DataParseBusiness {

	public static final String REALTIME_HEARTBEAT_ACTION = "com.zenihealth.sollatix.REALTIME_HEARTBEAT";

	RealTimeHeartbeatTask(Context context, byte[] datas) {
		super(context, datas);
	}

	@Override
	public String getAction() {
		return REALTIME_HEARTBEAT_ACTION;
	}

	@Override
	public void onPrepare() {
		// run calls onPrepare before its loop, so the helper is set before any sample is parsed,
		// and the cloned intent keeps the extras on a copy.
		this.intent = (Intent) intent.clone();
		this.mHelper = RealTimeHelper.getInstance();
	}

	@Override
	public void onNoise(ECGPointValue toShowPoint, int ret) {
		setHeartBeat(-1);
		sendBrocast();
	}

	@Override
	public void onBPM(ECGPointValue toShowPoint, int ret) {
		// For example, an rrRecord of 200 gives 60 / (200 / 250) = 60 / 0.8 = 75.
		setHeartBeat((int) (60 / (mHelper.record.rrRecord / 250f)));
		sendBrocast();
	}

	@Override
	public void onInsertBPM(ECGPointValue toShowPoint, int ret) {
		// nothing to do
	}

	@Override
	public void onEnd() {
		// nothing to do
	}

	private void setHeartBeat(int beat) {
		intent.putExtra("realTime_heartRate", beat);
	}
}
