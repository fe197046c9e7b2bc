/*
 * Builds the SDK entry points for the two payment channels: a WeChat API instance registered under
 * Constants.WX_APP_ID, and an Alipay PayTask bound to a given activity.
 */
package com.sollatix.redesign.pay;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayFactory {

    public static IWXAPI getWXPay(Context context) {
        // A new instance is created and registered on every call.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID, true);
        iwxapi.registerApp(Constants.WX_APP_ID);
        return iwxapi;
    }

    public static PayTask getAliPayTask(Activity activity) {
        return new PayTask(activity);
    }
}
