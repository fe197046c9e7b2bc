/*
 * Holds the WeChat application id that PayFactory uses to create and register the WeChat API.
 */
package com.sollatix.redesign.pay;

public class Constants {


    /* 微信appId */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";


}
