/*
 * Wraps one server-supplied string, reachable both as a public field and through its getter and
 * setter; toString prints it quoted, as payParams='null' when unset.
 */
package com.sollatix.redesign.pay.model;

/**
 * 阿里支付params
 *
 */
public class AliPayParams {

    //由客户端去使用，客户端拿到后台的该字段然后调用支付宝支付
    public String payParams;

    public String getPayParams() {
        return payParams;
    }

    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }

    @Override
    public String toString() {
        return "AliPayParams{" +
                "payParams='" + payParams + '\'' +
                '}';
    }
}
