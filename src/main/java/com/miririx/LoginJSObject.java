/*
 * Connects an HTML login page in a WebView to the native login and account flows. The page calls
 * the @JavascriptInterface methods, which check the input, report analytics events and call the
 * remote login API. On success they store the returned session fields in NKDataCenter and either
 * enter the game through the activity or update the page by loading javascript: URLs. init() is
 * the entry point and uses the tip given at construction to show the login panel, show the bind
 * panel, or start an automatic login by the stored account type. Every page update goes through
 * callJavascript, which moves loadUrl onto the UI thread because bridge calls arrive on a WebView
 * background thread.
 */
package com.miririx;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginJSObject {


    /**
     * Set to "3" by the Facebook paths, "4" by the Google paths, or to whatever showJsProgress
     * receives. It is public, so code outside this class can read or overwrite it.
     */
    public String loginType = "";
    /**
     * Hosting activity, used for resources, toasts, progress dialogs and permissions, and for the
     * loginConvert, bindAccount, loginByGoogle and intoGame hand-offs.
     */
    private SDKActivity activity;
    /**
     * Only touched inside the UI-thread runnable of callJavascript.
     */
    private WebView mWebView;
    /**
     * Mode chosen at construction: init compares it with "login" and "bind", and any other value
     * starts an auto-login. It must be non-null because init calls tip.equals on it.
     */
    private String tip;

    /**
     * Stores references only; no page work happens until the page itself calls init().
     */
    LoginJSObject(SDKActivity context, WebView webView, String tip) {
        activity = context;
        mWebView = webView;
        this.tip = tip;
    }

    // 初始化
    @JavascriptInterface
    public void init() {


        NKLog.MiriRix.e("login json object init" + tip);

        // Sends the SDK language to the page before any panel is shown, so the panel that follows
        // already uses the right language.
        String jsScript = "javascript:setLanguage('" + NKBaseSDK.getInstance().getLanguage() + "')";
        // String.format with no arguments returns the script unchanged, provided the text holds no
        // % sign, which would be read as a format specifier.
        callJavascript(String.format(jsScript));

        if (tip.equals("login")) {
            jsScript = "javascript:$('.login').show();";
            callJavascript(String.format(jsScript));
        } else if (tip.equals("bind")) {
            jsScript = "javascript:$('#bind').show();";
            callJavascript(String.format(jsScript));
        } else {
            // The stored account type picks the resume path: "3" repeats the Facebook login and
            // "4" the Google login. Everything else, including the tourist type "0", goes to the
            // server auto-login with the stored uuid and autoCode.
            String accountType = NKDataCenter.getInstance().getStringData("account_type");
            if (accountType.equals("3")) {
                facebookAutoLogin();
            } else if (accountType.equals("4")) {
                googleAutoLogin();
            } else {
                autoLogin();
            }
        }


    }

    /**
     * The argument must be a full javascript: URL. runOnUiThread runs the code at once when
     * already on the UI thread and otherwise queues it, so scripts from one thread run in call
     * order.
     */
    public void callJavascript(final String js) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(js);
            }
        });
    }

    // 自动登录
    private void autoLogin() {
        // Resumes a stored session on the server. A state of "0" leads to autoLoginSuccess. Any
        // other state, or a transport error, leads to autoLoginFailed. The progress dialog is
        // closed only after that handling has finished.
        NKLog.MiriRix.d("start auto login");
        // Only picks which analytics event is sent; the request below is the same for tourist and
        // account sessions.
        String type = NKDataCenter.getInstance().getStringData("account_type");
        if (type.equals("0")) {
            ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_TouristAutoLogin", "");
        } else {
            ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_AccountAutoLogin", "");
        }

        // Despite its name, this variable holds display text for the dialog, not script.
        String jsScript = NKUtil.getStringFromResource(activity, "nko_login_now");

        activity.showProgressDialog(jsScript);


        // Both values come from the last successful login, which stores them under these keys.
        String uuid = NKDataCenter.getInstance().getStringData("uuid");
        String autoCode = NKDataCenter.getInstance().getStringData("autoCode");
        NKLoginRemoteAPI.getInstance().autoLogin(uuid, autoCode, new NKHttpCallBack() {
            @Override
            public void onSuccess(NKResult responseMessage) {
                // The state is compared as a string, and only the exact value "0" counts as
                // success.
                String state = responseMessage.getState();
                if (state.equals("0")) {
                    autoLoginSuccess(responseMessage.getResult());
                } else {
                    autoLoginFailed();
                }
                // Runs after the success handler, which may already have called intoGame.
                activity.hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                autoLoginFailed();
                activity.hideProgressDialog();
            }
        });

    }

    /**
     * Saves the new token, uuid, autoCode, account_type and cert from the response. optString
     * returns "" for a missing key, so an incomplete response stores empty strings; only JSON that
     * cannot be parsed throws. A tourist session ("0") stays on the page and is shown the bind
     * panel; any other type gets a toast and enters the game.
     */
    private void autoLoginSuccess(String result) {
        try {
            JSONObject object = new JSONObject(result);
            NKDataCenter.getInstance().putData("token", object.optString("token"));
            NKDataCenter.getInstance().putData("uuid", object.optString("uuid"));
            NKDataCenter.getInstance().putData("autoCode", object.optString("auto_code"));
            String type = object.optString("account_type");
            NKDataCenter.getInstance().putData("account_type", type);
            // Set before the branch, so the SDK counts as logged in even while a tourist is still
            // on the bind panel.
            NKBaseSDK.getInstance().isLogged = true;
            NKDataCenter.getInstance().putData("cert", object.optBoolean("cert"));
            // For example, {"account_type":"0","uuid":"u1"} stores uuid u1, reports
            // SDK_TouristAutoLogin_Success with u1, shows the tourist toast and reveals #bind
            // without calling intoGame.
            if (type.equals("0")) {
                ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_TouristAutoLogin_Success", NKDataCenter.getInstance().getStringData("uuid"));
                String jsScript = NKUtil.getStringFromResource(activity, "nko_tourist_login_success");
                NKUtil.showLongToastMessage(activity, jsScript);
                jsScript = "javascript:$('#bind').show();";
                callJavascript(String.format(jsScript));
            } else {
                ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_AccountAutoLogin_Success", NKDataCenter.getInstance().getStringData("uuid"));
                // This branch takes its text and toast from the SDK's mGameActivity rather than
                // the hosting activity.
                String jsScript = NKUtil.getStringFromResource(NKBaseSDK.getInstance().mGameActivity, "nko_hint_login_success");
                NKUtil.showLongToastMessage(NKBaseSDK.getInstance().mGameActivity, jsScript);
                activity.intoGame();
            }

        } catch (Exception e) {
            // The catch covers the whole body, so a failure after the fields were saved also ends
            // in autoLoginFailed and its logout.
            e.printStackTrace();
            autoLoginFailed();
        }
    }

    /**
     * Shared ending for a bad state, a network error and a parse failure. It calls the SDK logout,
     * shows the invalid-auto-code toast and reveals the login panel so the user can sign in by
     * hand.
     */
    private void autoLoginFailed() {
        NKBaseSDK.getInstance().logout();
        NKUtil.showLongToastMessage(activity, NKUtil.getStringFromResource(activity, "nko_error_auto_code_invalid"));
        String jsScript = "javascript:$('.login').show();";
        callJavascript(String.format(jsScript));
    }

    // facebook 登录
    @JavascriptInterface
    public void facebookLogin() {
        // Differs from facebookAutoLogin only in the analytics event it reports.
        NKLog.MiriRix.d("facebookLogin");
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_FacebookLogin", "");
        loginByFacebook();
    }

    private void facebookAutoLogin() {
        NKLog.MiriRix.d("facebookAutoLogin");
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_FacebookAutoLogin", "");
        loginByFacebook();
    }

    /**
     * Gated by loginClickEnable. If the SDK already holds an unexpired Facebook token, it skips
     * the Facebook dialog and passes the user id and token straight to loginConvert. Otherwise it
     * opens a progress dialog and starts a Facebook login that asks for public_profile and email.
     * Because the activity is passed to LoginManager, the result goes back to the activity, and
     * this class never closes that dialog.
     */
    private void loginByFacebook() {
        NKLog.MiriRix.d("loginByFacebook");
        // A false result drops the call silently, before loginType changes.
        if (!NKSDKUtil.loginClickEnable()) {
            NKLog.MiriRix.d("facebookLogin login click unable");
            return;
        }

        loginType = "3";

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            NKLog.MiriRix.e("Facebook 已经登录过");

            // Argument order here is userId, token, type, "". bindAccount below takes userId,
            // type, token.
            activity.loginConvert(accessToken.getUserId(), accessToken.getToken(), "3", "");
        } else {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_jump_now");
            activity.showProgressDialog(jsScript);
            NKLog.MiriRix.e("Facebook 登录已经失效");
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        }
    }

    // 绑定FaceBook
    @JavascriptInterface
    public void bindFacebook() {
        // The analytics event is sent before the click gate, so dropped clicks are still counted.
        NKLog.MiriRix.e("bindFacebook");
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_BindFacebook", NKDataCenter.getInstance().getStringData("uuid"));
        if (!NKSDKUtil.bindClickEnable()) {
            NKLog.MiriRix.d("bindFacebook click unable");
            return;
        }

        loginType = "3";

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Same token reuse as loginByFacebook, but the valid token goes to bindAccount instead of
        // loginConvert.
        if (accessToken != null && !accessToken.isExpired()) {
            NKLog.MiriRix.e("Facebook 已经登录过" + accessToken.getUserId());
            activity.bindAccount(accessToken.getUserId(), "3", accessToken.getToken());
        } else {
            NKLog.MiriRix.e("Facebook 登录已经失效");
            String jsScript = NKUtil.getStringFromResource(activity, "nko_jump_now");
            activity.showProgressDialog(jsScript);
            // No valid token, so a fresh Facebook login starts here, just as in the login path.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        }
    }

    // google 登录
    @JavascriptInterface
    public void googleLogin() {
        // Differs from googleAutoLogin only in the analytics event it reports.
        NKLog.MiriRix.d("googleLogin");
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_GoogleLogin", "");
        loginByGoogle();
    }

    private void googleAutoLogin() {
        NKLog.MiriRix.d("googleAutoLogin");
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_GoogleAutoLogin", "");
        loginByGoogle();
    }

    /**
     * Unlike the Facebook path, there is no cached-credential check here; the whole Google flow is
     * left to the activity.
     */
    private void loginByGoogle() {
        NKLog.MiriRix.d("loginByGoogle");
        if (!NKSDKUtil.loginClickEnable()) {
            NKLog.MiriRix.d("googleLogin click unable");
            return;
        }
        loginType = "4";
        activity.loginByGoogle();
    }

    // google 绑定
    @JavascriptInterface
    public void bindGoogle() {
        // Calls the same activity.loginByGoogle as the login path with the same loginType. This
        // method passes nothing that marks the call as a bind.
        NKLog.MiriRix.e("bindGoogle");
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_BindGoogle", NKDataCenter.getInstance().getStringData("uuid"));
        if (!NKSDKUtil.bindClickEnable()) {
            NKLog.MiriRix.d("bindGoogle click unable");
            return;
        }
        loginType = "4";

        activity.loginByGoogle();
    }

    //取消绑定
    @JavascriptInterface
    public void cancelBind() {
        // Leaves the bind panel and enters the game on the current session without binding. It
        // uses the bind click gate, not the login gate.
        NKLog.MiriRix.e("cancelBind");
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_CancelBind", NKDataCenter.getInstance().getStringData("uuid"));

        if (!NKSDKUtil.bindClickEnable()) {
            NKLog.MiriRix.d("cancelBind click unable");
            return;
        }
        activity.intoGame();
    }

    // 以设备登录
    @JavascriptInterface
    public void touristLogin() {
        // Guest login on this device. It needs WRITE_EXTERNAL_STORAGE on API 23 and up before it
        // goes on to loginByDevice.
        NKLog.MiriRix.e("touristLogin");
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_TouristLogin", "");
        if (!NKSDKUtil.loginClickEnable()) {
            NKLog.MiriRix.d("touristLogin click unable");
            return;
        }
        // checkSelfPermission and requestPermissions exist only from API 23, so older devices skip
        // the check and go straight to the device login.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Returns right after asking. Nothing in this class resumes the login when the
                // permission result arrives; loginByDevice is public so callers outside this class
                // can start it.
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        NKConsts.REQUEST_CODE_WRITE_STORAGE);
                return;

            }
        }
        loginByDevice();
    }

    /**
     * Hides the page first, so the progress dialog is the only thing visible while the request
     * runs. On state "0" it shows a success toast and completes through loginSuccess. On a failure
     * state or a transport error it brings the page back and shows the message as an in-page tip,
     * not a toast.
     */
    public void loginByDevice() {
        NKLog.MiriRix.e("loginByDevice");

        hideLoginPage();

        String jsScript = NKUtil.getStringFromResource(activity, "nko_login_now");
        activity.showProgressDialog(jsScript);

        NKLoginRemoteAPI.getInstance().loginByDevice(new NKHttpCallBack() {
            @Override
            public void onSuccess(NKResult responseMessage) {
                NKLog.MiriRix.e("login by device success");
                // The dialog is closed before the state is checked, so it closes on both branches.
                activity.hideProgressDialog();
                String state = responseMessage.getState();
                if (state.equals("0")) {
                    NKLog.MiriRix.d("游客登录成功");
                    // 提示登录成功
                    String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_login_success");
                    NKUtil.showLongToastMessage(activity, jsScript);
                    loginSuccess("SDK_TouristLogin_Success",responseMessage.getResult());
                } else {
                    showLoginPage();
                    // 提示登录失败
                    String jsScript = NKUtil.getStringFromResource(activity, "nko_error_login_failed");
                    showH5Tips(jsScript);
                }
            }

            @Override
            public void onError(String message) {
                NKLog.MiriRix.e("login by device error ");
                showLoginPage();
                activity.hideProgressDialog();
                // The error message is used as a resource name and resolved to localized text.
                String jsScript = NKUtil.getStringFromResource(activity, message);
                showH5Tips(jsScript);
            }
        });
    }

    /**
     * Shared ending for the device, register and account logins. It stores the same session fields
     * as autoLoginSuccess, reports the event it is given with the new uuid, and always enters the
     * game, with no tourist branch.
     */
    private void loginSuccess(String event, String result) {
        try {
            JSONObject object = new JSONObject(result);
            NKDataCenter.getInstance().putData("token", object.optString("token"));
            NKDataCenter.getInstance().putData("uuid", object.optString("uuid"));
            NKDataCenter.getInstance().putData("autoCode", object.optString("auto_code"));
            String type = object.optString("account_type");
            NKDataCenter.getInstance().putData("account_type", type);
            NKDataCenter.getInstance().putData("cert", object.optBoolean("cert"));
            // Set only after every field is stored. If the JSON does not parse, the flag keeps its
            // earlier value.
            NKBaseSDK.getInstance().isLogged = true;

            ((NKSDK) NKBaseSDK.getInstance()).reportData(event, NKDataCenter.getInstance().getStringData("uuid"));

            activity.intoGame();
        } catch (Exception e) {
            NKLog.MiriRix.d("登录校验失败，请重新登录" + e.getMessage());
            // Brings the page back, which loginByDevice had hidden, before showing the
            // convert-failure toast.
            showLoginPage();
            loginFailed("nko_error_login_convert");
        }
    }

    /**
     * Takes a resource name, not display text, and shows its localized string as a long toast.
     */
    private void loginFailed(String message) {
        NKUtil.showLongToastMessage(activity, NKUtil.getStringFromResource(activity, message));
    }


    // 账号登录页面
    @JavascriptInterface
    public void accountLogin() {
        // Analytics only; the page switches panels on its own.
        NKLog.MiriRix.d("account Login");
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_StartAccountLogin", "");

    }

    // 账号注册
    @JavascriptInterface
    public void register(String strUserName, String strUserPw, String confirmPwd) {
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_AccountRegister", "");
        // Checks run in a fixed order, and the first failure shows its toast and returns, so the
        // user sees one message at a time. For example, an empty user name shows only
        // account_not_empty, and the passwords are never checked.
        if (TextUtils.isEmpty(strUserName)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_account_not_empty");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        // Length is checked before the allowed-characters rule, so a name that fails both rules
        // gets the length message.
        if (!NKSDKUtil.isLegalOfStrLength(strUserName)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_user_name_length_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfAccount(strUserName)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_account_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (TextUtils.isEmpty(strUserPw)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_password_not_empty");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfStrLength(strUserPw)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_password_length_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfPassword(strUserPw)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_password_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        // The confirmation needs no length or character checks of its own: it must equal a
        // password that has already passed them.
        if (TextUtils.isEmpty(confirmPwd)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_confirm_password_not_empty");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!strUserPw.equals(confirmPwd)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_password_differ");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }


        // Every check has passed by this point, so the dialog opens only for a real request.
        String jsScript = NKUtil.getStringFromResource(activity, "nkb_loading");
        activity.showProgressDialog(jsScript);

        String imei = NKDeviceUtil.getInstance().getImei();
        // Only the MD5 digest of the password is passed to the API, along with the device IMEI. A
        // state of "0" signs the user straight in through loginSuccess.
        NKLoginRemoteAPI.getInstance().register(strUserName, imei, "", "", NKSDKUtil.MD5(strUserPw), "1", new NKHttpCallBack() {
            @Override
            public void onSuccess(NKResult responseMessage) {

                activity.hideProgressDialog();

                String state = responseMessage.getState();
                if (state.equals("0")) {
                    //成功
                    NKLog.MiriRix.d("register success " + responseMessage.getResult());

                    // 提示注册成功
                    String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_register_success");
                    NKUtil.showLongToastMessage(activity, jsScript);

                    loginSuccess("SDK_AccountRegister_Success",responseMessage.getResult());
                } else {
                    NKLog.MiriRix.d("register error " + responseMessage.getState());
                    // A non-"0" state is turned into a message using the server error code, not
                    // the state.
                    showErrorMessage(responseMessage.getCode());
                }
            }

            @Override
            public void onError(String message) {


                activity.hideProgressDialog();

                // Transport errors are shown as a toast here, while loginByDevice shows them as an
                // in-page tip.
                String jsScript = NKUtil.getStringFromResource(activity, message);
                NKUtil.showLongToastMessage(activity, jsScript);
            }
        });
    }

    // 以账号密码登录
    @JavascriptInterface
    public void loginByAccount(String account, String password) {

        // Uses the same checks and order as register, without the confirmation field.
        NKLog.MiriRix.d("loginByAccount");
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_AccountLogin", "");

        if (TextUtils.isEmpty(account)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_account_not_empty");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfStrLength(account)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_user_name_length_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfAccount(account)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_account_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_password_not_empty");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfStrLength(password)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_password_length_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfPassword(password)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_password_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }


        String jsScript = NKUtil.getStringFromResource(activity, "nko_login_now");
        activity.showProgressDialog(jsScript);
        // The password is sent only as its MD5 digest, the same form register uses, so the two
        // must match on the server.
        NKLoginRemoteAPI.getInstance().loginByAccount(account, NKSDKUtil.MD5(password), new NKHttpCallBack() {
            @Override
            public void onSuccess(NKResult responseMessage) {
                activity.hideProgressDialog();
                String state = responseMessage.getState();
                if (state.equals("0")) {
                    //成功
                    NKLog.MiriRix.d("loginByAccount success " + responseMessage.getResult());
                    // 提示登录成功
                    String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_login_success");
                    NKUtil.showLongToastMessage(activity, jsScript);
                    // The success toast is shown before loginSuccess, so it still appears even if
                    // parsing then fails and the convert-error toast follows.
                    loginSuccess("SDK_AccountLogin_Success",responseMessage.getResult());
                } else {
                    //失败
                    NKLog.MiriRix.d("loginByAccount error " + responseMessage.getState());
                    showErrorMessage(responseMessage.getCode());
                }
            }

            @Override
            public void onError(String message) {
                activity.hideProgressDialog();
                String jsScript = NKUtil.getStringFromResource(activity, message);
                NKUtil.showLongToastMessage(activity, jsScript);
            }
        });
    }

    // 修改密码
    @JavascriptInterface
    public void resetPassword(String strUserName, String strOldPwd, String strNewPwd, String confirmPwd) {
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_ResetPassword", "");
        // Check order: the user name, then the old password, then the new password, then the
        // confirmation. Each failure shows its own field-specific toast.
        if (TextUtils.isEmpty(strUserName)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_account_not_empty");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfStrLength(strUserName)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_user_name_length_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfAccount(strUserName)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_account_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (TextUtils.isEmpty(strOldPwd)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_old_password_not_empty");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfStrLength(strOldPwd)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_old_password_length_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfPassword(strOldPwd)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_old_password_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (TextUtils.isEmpty(strNewPwd)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_new_password_not_empty");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfStrLength(strNewPwd)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_new_password_length_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!NKSDKUtil.isLegalOfPassword(strNewPwd)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_new_password_invalid");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (TextUtils.isEmpty(confirmPwd)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_confirm_password_not_empty");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        if (!strNewPwd.equals(confirmPwd)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_new_password_differ");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        // Runs after the confirmation check. For example, old, new and confirm all "abc123" pass
        // every earlier check and stop here with password_can_not_same.
        if (strNewPwd.equals(strOldPwd)) {
            String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_password_can_not_same");
            NKUtil.showLongToastMessage(activity, jsScript);
            return;
        }

        String jsScript = NKUtil.getStringFromResource(activity, "nkb_loading");
        activity.showProgressDialog(jsScript);
        // Both the old and the new password are sent as MD5 digests.
        NKLoginRemoteAPI.getInstance().resetPassword(strUserName, NKSDKUtil.MD5(strOldPwd)
                , NKSDKUtil.MD5(strNewPwd), new NKHttpCallBack() {
                    @Override
                    public void onSuccess(NKResult responseMessage) {
                        activity.hideProgressDialog();
                        String state = responseMessage.getState();
                        if (state.equals("0")) {
                            // 成功
                            NKLog.MiriRix.d("resetPassword success " + responseMessage.getResult());
                            resetPasswordSuccess();
                        } else {

                            //失败

                            NKLog.MiriRix.d("resetPassword error " + responseMessage.getState());
                            showErrorMessage(responseMessage.getCode());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        activity.hideProgressDialog();
                        String jsScript = NKUtil.getStringFromResource(activity, message);
                        NKUtil.showLongToastMessage(activity, jsScript);
                    }
                });
    }

    /**
     * Reports success, shows a toast and switches the page to the user-login panel. It stores no
     * session, so the user must then sign in with the new password.
     */
    private void resetPasswordSuccess() {
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_ResetPassword_Success", "");
        // 提示成功
        String jsScript = NKUtil.getStringFromResource(activity, "nko_hint_reset_password_success");
        NKUtil.showLongToastMessage(activity, jsScript);

        jsScript = "javascript:switchToUserLoginPanel()";
        callJavascript(jsScript);

    }

    /**
     * Turns a server error code into a resource name and shows its localized text as a toast. Any
     * code not listed, such as "10004", falls through to nko_error_unknown. A null code would
     * throw NullPointerException from the String switch.
     */
    private void showErrorMessage(String code) {
        NKLog.MiriRix.d("showErrorMessage code = " + code);
        String message = "nko_error_unknown";
        switch (code) {
            case "10001":
                message = "nko_error_login_username_used";
                break;
            case "10002":
                message = "nko_error_login_account_not_exists";
                break;
            case "10003":
                message = "nko_error_login_autocode_invalid";
                break;
            case "10005":
                message = "nko_error_login_account_password_incorrect";
                break;
            case "10006":
                message = "nko_hint_email_invalid";
                break;
            case "10008":
                message = "nko_error_email_had_used";
                break;
            case "11001":
                message = "nko_error_bind_account_bound";
                break;
            case "11002":
                message = "nko_error_bind_account_used";
                break;
            case "12001":
                message = "nko_error_retrieve_password_failed";
                break;

            default:
                message = "nko_error_unknown";



        }
        // The resource name is logged after the toast, so the log shows which message was picked.
        String text = NKUtil.getStringFromResource(activity, message);
        NKUtil.showLongToastMessage(activity, text);

        NKLog.MiriRix.d(" showErrorMessage = " + message);


    }


    // 进入修改密码界面
    @JavascriptInterface
    public void intoResetPasswordPage() {
        // Analytics only; the page switches panels on its own.
        NKLog.MiriRix.d("intoResetPasswordPage");
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_StartResetPassword", "");
    }

    // 进入注册页面
    @JavascriptInterface
    public void intoRegisterPage() {
        // Analytics only; the page switches panels on its own.
        NKLog.MiriRix.d("intoRegisterPage");
        ((NKSDK) NKBaseSDK.getInstance()).reportData("SDK_StartAccountRegister", "");
    }

    /**
     * Records the flow that started the progress and tells the page to show its own progress
     * indicator.
     */
    public void showJsProgress(String loginType) {
        this.loginType = loginType;
        NKLog.MiriRix.d("showJsProgress");
        String jsScript = "javascript:showJsProgress();";
        callJavascript(String.format(jsScript));
    }

    /**
     * Hides the page's own progress indicator and leaves loginType as it is.
     */
    public void hideJsProgress() {
        NKLog.MiriRix.d("hideJsProgress");
        String jsScript = "javascript:hideJsProgress();";
        callJavascript(String.format(jsScript));
    }

    /**
     * Used to bring the page back after a failed device login or a failed session save.
     */
    public void showLoginPage() {
        String jsScript = "javascript:showLoginPage();";
        callJavascript(String.format(jsScript));
    }

    /**
     * Called at the start of loginByDevice, so only the native dialog shows during the request.
     */
    public void hideLoginPage() {
        String jsScript = "javascript:hideLoginPage();";
        callJavascript(String.format(jsScript));
    }

    /**
     * String.valueOf turns a null message into the text "null".
     */
    public void showH5Tips(String message) {
        NKLog.MiriRix.d("showH5Tips");

        // 转义后放入 JS 单引号字符串
        String escaped = String.valueOf(message).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled. For example, It's becomes It\'s and the page runs showTips('It\'s'). A %
        // inside the message is harmless because only the pattern is parsed for format specifiers.
        String jsScript = "javascript:showTips('%s');";
        callJavascript(String.format(jsScript, escaped));
    }


}
