/*
 * Builds and posts payment requests to the pay servers. createOrder gathers product, amount, game,
 * channel, line, device, role and user details into one JSON order and posts it to the pay host
 * and IP. checkOrder forwards an already-formed payload to the googlePlay path of the pay-callback
 * host. Both report outcomes only through the supplied NKHttpCallBack.
 */
package com.miririx;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class NKPayRemoteAPI {

    public static void createOrder(String userId, String userName, String mode, NKPayInfo payInfo, NKHttpCallBack callback) {
        String url = NKUtil.getPayHost() + "/nik/order/";
        String ip = NKUtil.getPayIP() + "/nik/order/";

        JSONObject json = new JSONObject();
        try {
            // '.' as decimal separator so that Double.valueOf can parse the result
            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            // getAmount() is divided by 100, formatted to two places, then parsed back to a
            // number. For example, 199 becomes 1.99f, then "1.99", then 1.99. 50 becomes ".50",
            // because the pattern has no mandatory integer digit, and Double.valueOf still reads
            // that as 0.5.
            json.put("amount", Double.valueOf(df.format(payInfo.getAmount() / 100.00f)));
            json.put("channel", String.valueOf(NKBaseSDK.getInstance().getPlatformID()));
            json.put("device_id", NKDeviceUtil.getInstance().getImei());
            json.put("extra", payInfo.getExtra());
            json.put("game_id", NKBaseSDK.getInstance().getGameID());
            json.put("ipv4", NKDeviceUtil.getInstance().getOuterWebIp4());
            json.put("line_id", NKBaseSDK.getInstance().getLineID());
            json.put("mode", mode);
            json.put("product_id", payInfo.getProductId());
            json.put("product_name", payInfo.getProductName());
            // Role id and name are read from NKDataCenter under "roleID" and "roleName", so the
            // order carries whatever values were stored there last.
            json.put("role_id", NKDataCenter.getInstance().getStringData("roleID"));
            json.put("role_name", NKDataCenter.getInstance().getStringData("roleName"));
            json.put("user_id", userId);
            json.put("user_name", userName);
            NKHttpUtil.getInstance().postJson(url, ip, json.toString(), callback);
        } catch (Exception e) {
            NKLog.MiriRix.e("NKPayRemoteAPI Exception " + e.getMessage());
            callback.onError("nkb_server_error");
        }
    }

    public static void checkOrder(String playload, NKHttpCallBack callback) {
        NKLog.MiriRix.d("check order");
        String url = NKUtil.getPayCallbackHost() + "/callback/googlePlay";
        String ip = NKUtil.getPayCallbackIP() + "/callback/googlePlay";
        // The payload is passed through unchanged and goes through postCheckOrderJson rather than
        // postJson; nothing here catches exceptions.
        NKHttpUtil.getInstance().postCheckOrderJson(url, ip, playload, callback);
    }
}
