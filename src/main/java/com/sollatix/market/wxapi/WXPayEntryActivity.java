/*
 * Receives WeChat pay callbacks, converts each response into a PayResult and broadcasts it, then
 * closes itself. onCreate and onNewIntent both pass the incoming intent to IWXAPI.handleIntent,
 * which calls back onResp; onReq does nothing.
 */
package com.sollatix.market.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.sollatix.redesign.pay.PayFactory;
import com.sollatix.redesign.pay.model.PayResult;

/**
 * 微信支付结果回调页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI iwxapi;

	@Override
    public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
        iwxapi = PayFactory.getWXPay(this);
		iwxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so a later getIntent returns this new one rather than the one
		// that first launched the activity.
		setIntent(intent);
        iwxapi.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq resp) {
	}

	@Override
	public void onResp(BaseResp resp) {
        Intent intent = new Intent("com.obdero.sollatix.wxpay.result.action");
        PayResult result = new PayResult();
        // 5 为支付结果
        if (resp.getType() == 5){
            // The raw code is always kept as returnCode. 0 maps to resultCode 1; -1 and -2 map to
            // 0. Any other code, for example -3, sets no resultCode or message here.
            int errCode = resp.errCode;
            result.setReturnCode(errCode);
            if (errCode == 0){
                // 支付成功
                result.setResultCode(1);
                result.setMessage("支付成功");
            }else if (errCode == -1){
                // 错误
                result.setResultCode(0);
                result.setMessage("系统错误");
            }else if (errCode == -2){
                // 用户取消
                result.setResultCode(0);
                result.setMessage("取消支付");
            }
        }else {
            result.setResultCode(0);
            result.setMessage("支付错误");
        }

        // The extra key is the same string as the action, so receivers must read the PayResult
        // under that key.
        intent.putExtra("com.obdero.sollatix.wxpay.result.action",result);
        sendBroadcast(intent);
        finish();
	}
}
