/*
 * Parses the store's purchase JSON once in the constructor and keeps only its token; itemType and
 * signature are accepted but not stored.
 */
package com.miririx.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the store reports: its INAPP_PURCHASE_DATA json and signature.
 */
public class Purchase {
    private final String token;

    public Purchase(String itemType, String purchaseJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(purchaseJson);
        // A missing key gives an empty token rather than an exception, while malformed JSON throws
        // from the JSONObject constructor.
        token = o.optString("purchaseToken");
    }

    /**
     * The purchase token that consumes this purchase.
     */
    public String getToken() {
        return token;
    }
}
