/*
 * Drives scanning a code to confirm a PC login or a PC payment for the logged-in user. scan stores
 * the listener and opens the capture activity, and the host activity must forward its result to
 * onActivityResult. That method parses the scanned JSON into a ScanInfo, checks its host against
 * configuration and dispatches on type. Login and payment tickets go to the remote API with the
 * stored uuid, token and autoCode, and outcomes reach the listener as a result code plus a JSON
 * code and message. An accepted order is instead handed to NKBaseSDK.pay.
 */
package com.miririx.scan;

import android.app.Activity;
import android.content.Intent;

import com.miririx.NKBaseSDK;
import com.miririx.NKConfig;
import com.miririx.NKConsts;
import com.miririx.NKDataCenter;
import com.miririx.NKDeviceUtil;
import com.miririx.NKHttpCallBack;
import com.miririx.NKLog;
import com.miririx.NKPayInfo;
import com.miririx.NKPlatformRemoteAPI;
import com.miririx.NKResult;
import com.miririx.NKScannerListener;
import com.miririx.NKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NKScanSDK {
    private static NKScanSDK instance;
    private NKScannerListener scannerListener;

    public static NKScanSDK getInstance() {
        if (instance == null) {
            instance = new NKScanSDK();
        }

        return instance;
    }

    public void scan(Activity activity, NKScannerListener scannerListener) {
        NKLog.MiriRix.d("scan");
        this.scannerListener = scannerListener;

        // Without a logged-in user only a toast is shown; the listener is not called and no
        // activity starts.
        if (!NKBaseSDK.getInstance().isUserLogged()) {
            String msg = NKUtil.getStringFromResource(activity, "nkb_tip_login_needed_before_scan");
            NKUtil.showLongToastMessage(activity, msg);
            return;
        }
        NKLog.MiriRix.e("start camera");
        try {
            // Loaded by name; if the class is absent the failure is only logged and the listener
            // gets nothing.
            String className = "com.miririx.scanner.CaptureActivity";
            Class cls = Class.forName(className);
            // The same constant serves as the request code here and as the expected result code in
            // onActivityResult.
            activity.startActivityForResult(new Intent(activity, cls), NKConsts.CAPTURE_RESULT_CODE);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            NKLog.MiriRix.e("lack scanner module");
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NKLog.MiriRix.d("onActivityResult");

        // Both codes must equal CAPTURE_RESULT_CODE; any other pair is ignored without a callback.
        if (requestCode == NKConsts.CAPTURE_RESULT_CODE && resultCode == NKConsts.CAPTURE_RESULT_CODE) {
            if (data == null || data.getExtras() == null) return;

            String ticket = data.getExtras().getString(NKScanConstants.SCAN_KEY_RESULT);
            NKLog.MiriRix.d("onActivityResult: " + data.getExtras().getString(NKScanConstants.SCAN_KEY_RESULT));

            ScanInfo scanInfo = getTicket(ticket);
            resolveTicket(scanInfo);
        }
    }

    /**
     * Returns null when the text is not JSON or when the resolved host differs from the configured
     * host for its type; missing fields become empty strings through optString.
     */
    private ScanInfo getTicket(String json) {
        NKLog.MiriRix.d("getTicket");
        try {
            ScanInfo info = new ScanInfo();

            JSONObject object = new JSONObject(json);
            info.setTicket(object.optString(NKScanConstants.SCAN_KEY_TICKET));
            info.setLogin_host(object.optString(NKScanConstants.SCAN_KEY_LOGIN_HOST));
            info.setLogin_port(object.optString(NKScanConstants.SCAN_KEY_LOGIN_PORT));
            info.setType(object.optString(NKScanConstants.SCAN_KEY_TYPE));

            // fall back to the configured host and port when the code carries none
            if (info.getLogin_host().isEmpty()) {
                // Example: type login_pc with no login_host takes ScanHost and ScanPort from
                // config, while any other type, including an empty one, takes OrderScanHost and
                // OrderScanPort.
                if (info.getType().equals(NKScanConstants.SCAN_KEY_TYPE_LOGIN_PC)) {
                    info.setLogin_host(NKConfig.getInstatnce().getConfigValue(NKScanConstants.SCAN_KEY_SCAN_HOST));
                    info.setLogin_port(NKConfig.getInstatnce().getConfigValue(NKScanConstants.SCAN_KEY_SCAN_PORT));
                } else {
                    info.setLogin_host(NKConfig.getInstatnce().getConfigValue(NKScanConstants.SCAN_KEY_ORDER_SCAN_HOST));
                    info.setLogin_port(NKConfig.getInstatnce().getConfigValue(NKScanConstants.SCAN_KEY_ORDER_SCAN_PORT));
                }
            }
            // the account goes only to a configured scan host: a code naming another is not ours
            String host = NKConfig.getInstatnce().getConfigValue(info.getType().equals(NKScanConstants.SCAN_KEY_TYPE_LOGIN_PC)
                    ? NKScanConstants.SCAN_KEY_SCAN_HOST : NKScanConstants.SCAN_KEY_ORDER_SCAN_HOST);
            // A host filled in by the fallback above comes from the same key and so matches; a
            // host carried in the code must equal the configured value exactly, with case and
            // spelling counting.
            if (!info.getLogin_host().equals(host)) return null;
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Checks run in order: unparsable or foreign code, then empty ticket, then type. Each failure
     * reports -1 and stops, and an unknown type gets the same code as a null ScanInfo.
     */
    private void resolveTicket(ScanInfo scanInfo) {
        NKLog.MiriRix.d("resolveTicket");

        if (scanInfo == null) {
            //当前二维码信息无效
            callbackScanResult(-1, "0x000034", "当前二维码信息无效");
            return;
        }

        if (scanInfo.getTicket().isEmpty()) {
            //错误的请求参数...
            callbackScanResult(-1, "0x000010", "错误的请求参数...");
            return;
        }

        if (scanInfo.getType().equals(NKScanConstants.SCAN_KEY_TYPE_LOGIN_PC)) {
            verifyLoginTicket(scanInfo);
            return;
        }

        if (scanInfo.getType().equals(NKScanConstants.SCAN_KEY_TYPE_PAY_PC)) {
            verifyOrderTicket(scanInfo);
            return;
        }
        //当前二维码信息无效
        callbackScanResult(-1, "0x000034", "当前二维码信息无效");
    }

    private void verifyLoginTicket(ScanInfo scanInfo) {
        NKLog.MiriRix.d("verifyLoginTicket");
        // Credentials come from NKDataCenter under these keys, and the port string from the scan
        // is passed through unchanged.
        String uuid = NKDataCenter.getInstance().getStringData("uuid");
        String token = NKDataCenter.getInstance().getStringData("token");
        String autoCode = NKDataCenter.getInstance().getStringData("autoCode");
        JSONObject baseObj = NKDeviceUtil.getInstance().getNKLoginBaseJson();
        NKPlatformRemoteAPI.getInstance().scanLogin(scanInfo.getLogin_host(), scanInfo.getLogin_port(), uuid, token,
                autoCode, scanInfo.getType(), scanInfo.getTicket(), baseObj, new NKHttpCallBack() {
                    @Override
                    public void onSuccess(NKResult result) {
                        // Only state "0" counts as success; otherwise the server's own code and
                        // message are passed to the listener.
                        if (result.getState().equals("0")) {
                            //扫码登录成功
                            callbackScanResult(0, "0x000000", "扫码登录成功");
                        } else {
                            callbackScanResult(-1, result.getCode(), result.getMessage());
                        }
                    }

                    // errorMsg is dropped, and the listener always receives the fixed
                    // network-error code.
                    @Override
                    public void onError(String errorMsg) {
                        //扫码登录网络请求错误
                        callbackScanResult(-1, "0x000035", "扫码登录网络请求错误");
                    }
                });
    }

    private void verifyOrderTicket(ScanInfo scanInfo) {
        NKLog.MiriRix.d("verifyOrderTicket");
        String uuid = NKDataCenter.getInstance().getStringData("uuid");
        String token = NKDataCenter.getInstance().getStringData("token");
        String autoCode = NKDataCenter.getInstance().getStringData("autoCode");
        JSONObject baseObj = NKDeviceUtil.getInstance().getNKLoginBaseJson();
        NKPlatformRemoteAPI.getInstance().scanOrder(scanInfo.getLogin_host(), scanInfo.getLogin_port(), uuid, token,
                autoCode, scanInfo.getType(), scanInfo.getTicket(), baseObj, new NKHttpCallBack() {
                    @Override
                    public void onSuccess(NKResult result) {
                        if (result.getState().equals("0")) {
                            // pay parses result.getResult() as JSON, and on this path the listener
                            // receives no scan result.
                            pay(result.getResult());
                        } else {
                            callbackScanResult(-1, result.getCode(), result.getMessage());
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        //扫码登录网络请求错误
                        callbackScanResult(-1, "0x000035", "扫码登录网络请求错误");
                    }
                });
    }

    /**
     * Stores the role id and name, selects the server line, then builds an NKPayInfo from the
     * response and starts payment. Absent fields become empty strings, and amount becomes 0
     * through optInt. Unparsable JSON or any other exception is only printed.
     */
    private void pay(String result) {
        try {
            JSONObject object = new JSONObject(result);
            NKDataCenter.getInstance().putData("roleID", object.optString(NKScanConstants.SCAN_KEY_ROLE_ID));
            NKDataCenter.getInstance().putData("roleName", object.optString(NKScanConstants.SCAN_KEY_ROLE_NAME));
            NKBaseSDK.getInstance().selectLine(object.optString(NKScanConstants.SCAN_KEY_SERVER_ID), "");

            NKPayInfo payInfo = new NKPayInfo();
            payInfo.setAmount(object.optInt(NKScanConstants.SCAN_KEY_AMOUNT));
            payInfo.setProductId(object.optString(NKScanConstants.SCAN_KEY_PRODUCT_ID));
            payInfo.setProductName(object.optString(NKScanConstants.SCAN_KEY_PRODUCT_NAME));
            payInfo.setExtra(object.optString(NKScanConstants.SCAN_KEY_EXTRA));
            NKBaseSDK.getInstance().pay(payInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * In the calls shown, resultCode is 0 for success and -1 otherwise. The listener stored by the
     * latest scan call receives it with a JSON string such as {"code":"0x000000","message":...}.
     * Exceptions, including any thrown by the listener, are printed and swallowed.
     */
    private void callbackScanResult(int resultCode, String code, String message) {
        NKLog.MiriRix.d("callbackScanResult");

        try {
            JSONObject obj = new JSONObject();
            obj.put(NKScanConstants.SCAN_KEY_CODE, code);
            obj.put(NKScanConstants.SCAN_KEY_MESSAGE, message);
            scannerListener.onResult(resultCode, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
