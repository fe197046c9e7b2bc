package com.sollatix.redesign.pay.model;

/**
 * WeChat pay order as the server signs it; copied one to one into the SDK's PayReq (apppackage
 * goes to packageValue). The JSON keys are the field names.
 */
public class WXPayParams {

    public String appid;
    public String partnerid;
    public String prepayid;
    public String apppackage;
    public String noncestr;
    public String timestamp;
    public String sign;

    @Override
    public String toString() {
        return "WXPayParams{appid='" + appid + "', partnerid='" + partnerid + "', prepayid='" + prepayid
                + "', noncestr='" + noncestr + "', timestamp='" + timestamp + "'}";
    }
}
