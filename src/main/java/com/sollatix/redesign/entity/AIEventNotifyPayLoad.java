package com.sollatix.redesign.entity;

import com.google.gson.Gson;

/**
 * Payload of the notification for an abnormal ECG event ("payload" extra of the intent that opens
 * MainActivity): extra.date (yyyy-MM-dd) is the day whose data page is opened. toString gives the
 * JSON that MainActivity reads back with Gson.
 */
public class AIEventNotifyPayLoad {

    private Extra extra;

    public static AIEventNotifyPayLoad create(String date) {
        AIEventNotifyPayLoad payLoad = new AIEventNotifyPayLoad();
        payLoad.extra = new Extra();
        payLoad.extra.date = date;
        return payLoad;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class Extra {

        private String date;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
