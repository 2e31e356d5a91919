// Stand-in for the ad-attribution tracker: configure and sendEvent log what they get (tag "Tracker").
package com.kochava.base;

import android.content.Context;
import android.util.Log;

public class Tracker {
    private static final String TAG = "Tracker";

    public static void configure(Configuration configuration) {
        Log.i(TAG, "configure appGuid=" + configuration.appGuid);
    }

    public static void sendEvent(Event event) {
        // Only logged; the real tracker sends the event to its attribution servers.
        Log.i(TAG, "sendEvent type=" + event.type + " name=" + event.name + " price=" + event.price
                + " receipt=" + event.receiptData + " signature=" + event.receiptSignature);
    }

    public static class Configuration {
        String appGuid;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }
    }

    public static class Event {
        final int type;
        String name;
        double price;
        String receiptData;
        String receiptSignature;

        public Event(int type) {
            this.type = type;
        }

        public Event setPrice(double price) {
            this.price = price;
            return this;
        }

        public Event setName(String name) {
            this.name = name;
            return this;
        }

        public Event setGooglePlayReceipt(String data, String signature) {
            this.receiptData = data;
            this.receiptSignature = signature;
            return this;
        }
    }
}
