package com.sollatix.redesign.pay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Outcome of a payment. resultCode 1 is paid, anything else not paid. returnCode is the raw code
 * of the payment channel (Alipay resultStatus, WeChat errCode), message its text. The same type
 * carries the server's confirmation (payCallback).
 */
public class PayResult implements Parcelable {

    public int resultCode;
    public int returnCode;
    public String message;

    public PayResult() {
    }

    protected PayResult(Parcel in) {
        resultCode = in.readInt();
        returnCode = in.readInt();
        message = in.readString();
    }

    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
            return new PayResult(in);
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Merges the client's result into this (the server's) result: the server's resultCode stays,
     * the channel's returnCode is taken from the client, and the client's message is used when the
     * server gave none. Returns this.
     */
    public PayResult copy(PayResult client) {
        if (client != null) {
            returnCode = client.returnCode;
            if (TextUtils.isEmpty(message)) {
                message = client.message;
            }
        }
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeInt(returnCode);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PayResult{resultCode=" + resultCode + ", returnCode=" + returnCode + ", message='" + message + "'}";
    }
}
