/*
 * Gathers the string keys, fixed values and int codes that the SDK's requests, server replies,
 * saved preferences and callbacks share. NKHttpUtil reads reply fields and names its error reports
 * with these names, NKFakeSDK builds callback JSON with them, and KEY_UUID doubles as a preference
 * key in NKDataCenter. Each field is a static final literal, which Java inlines into callers at
 * compile time, so changing a value means rebuilding every class that uses it.
 */
package com.miririx;

/**
 * Defines common keys and values to be used in network communications with the server.
 */
public class NKConsts {
    public static final  String KEY_REFERER                 = "Referer";
    public static final  String KEY_GAME_ID                 = "gameid";
    /**
     * The *Host keys here and the *IP keys further down form one pair per endpoint (login, pay,
     * pay callback), matching the host URL and fallback IP URL that NKHttpUtil's post methods
     * take.
     */
    public static final  String KEY_SDK_LOGIN_HOST          = "SDKLoginHost";
    public static final  String KEY_SDK_PAY_HOST            = "SDKPayHost";
    public static final  String KEY_SDK_PAY_CALLBACK_HOST   = "SDKPayCallbackHost";

    public static final String KEY_DEVICE_TYPE    = "device_type";
    public static final String KEY_UUID           = "uuid";
    public static final String KEY_ACCOUNT_ID     = "account_id";
    public static final String KEY_LINE_ID        = "line_id";
    public static final String KEY_IMEI           = "imei";
    /**
     * KEY_CODE, KEY_STATE, KEY_MESSAGE and KEY_RESULT name the four reply fields NKHttpUtil copies
     * into an NKResult; an absent field becomes "" through optString, or 0 through optInt for
     * state.
     */
    public static final String KEY_CODE           = "code";
    public static final String KEY_NEW_PASSWORD   = "new_password";
    public static final String KEY_AMOUNT         = "amount";
    public static final String KEY_CERT_STATE     = "cert_state";
    public static final String KEY_CHANNEL        = "channel";
    /**
     * These role fields are camelCase while the KEY_REQ_* twins below are snake_case; JSON keys
     * must match exactly, so "roleName" and "role_name" are different fields and one set can't
     * stand in for the other.
     */
    public static final String KEY_ROLE_NAME      = "roleName";
    public static final String KEY_GUILD_NAME     = "guildName";
    public static final String KEY_ROLE_LEVEL     = "roleLevel";
    public static final String KEY_ROLE_CREATE_TIME = "roleCreateTime";
    public static final String KEY_LANGUAGE       = "language";
    public static final String KEY_MODE           = "mode";
    public static final String KEY_PRODUCT_ID     = "product_id";
    public static final String KEY_PRODUCT_NAME   = "product_name";
    public static final String KEY_EXTRA          = "extra";
    public static final String KEY_RESULT         = "result";
    public static final String KEY_MESSAGE        = "message";
    public static final String KEY_RESULT_SIGN    = "sign";
    public static final String KEY_RESULT_TIMESTAMP    = "timestamp";
    /**
     * Note the case: this is "orderid", while JSON_ORDER_ID below is "orderID"; a lookup with the
     * wrong one finds nothing.
     */
    public static final String KEY_RESULT_ORDER_ID      = "orderid";
    public static final String KEY_RESULT_PRE_ORDER_ID  = "pre_orderid";
    public static final String KEY_RESULT_RANDOM        = "random";

    public static final String KEY_CERT                 = "cert";
    public static final String KEY_ID                   = "id";
    public static final String KEY_TYPE                 = "type";
    public static final String KEY_TYPE_ACCOUNT         = "1";
    public static final String KEY_TOKEN                = "token";
    public static final String KEY_TICKET               = "ticket";
    /**
     * KEY_LOGIN_TYPE and LOGIN_TYPE hold the same string, so code using either reads the same
     * field; if one is ever changed, change both.
     */
    public static final String KEY_LOGIN_TYPE           = "loginType";
    public static final String LOGIN_TYPE               = "loginType";
    public static final String KEY_DEVICE_INFO          = "device_info";
    public static final String KEY_IPV4                 = "ipv4";
    public static final String KEY_IPV6                 = "ipv6";
    public static final String KEY_MAC                  = "mac";
    public static final String KEY_OS                   = "os";
    public static final String KEY_LONGITUDE            = "longitude";
    public static final String KEY_LATITUDE             = "latitude";
    public static final String KEY_CHECK_EMULATOR       = "checkEmulator";
    public static final String KEY_DEVICE_ID            = "deviceID";
    /**
     * NKHttpUtil reads this field with optInt, turns it into a string and compares it with "0",
     * the value of RESULT_STATE_SUCCESS, so a reply without it counts as success.
     */
    public static final String KEY_STATE                = "state";

    public static final String KEY_ROLE_ID              = "roleID";
    public static final String KEY_AUTO_CODE            = "autoCode";
    public static final String KEY_ACCOUNT              = "account";
    public static final String KEY_PASSWORD             = "password";
    public static final String KEY_PHONE                = "phone";

    public static final String KEY_TIP_LOGIN            = "login";
    public static final String KEY_TIP_BIND             = "bind";
    public static final String KEY_TIP_AUTO_LOGIN       = "auto_login";

    public static final String KEY_REQ_GAME_ID          = "game_id";
    public static final String KEY_REQ_DEVICE_ID        = "device_id";
    public static final String KEY_REQ_ROLE_ID          = "role_id";
    public static final String KEY_REQ_ROLE_NAME        = "role_name";

    public static final String KEY_USER_ID              = "user_id";
    public static final String KEY_USER_NAME            = "user_name";

    public static final String KEY_TOURIST_IMEI         = "tourist_imei";
    public static final String KEY_PAY_CALLBACK         = "PayCallback";
    public static final String KEY_EMAIL                = "email";

    public static final String JSON_UUID      = "uuid";
    public static final String JSON_TOKEN     = "token";
    public static final String JSON_RESULT    = "result";
    public static final String JSON_AUTO_CODE    = "autoCode";
    public static final String JSON_ORDER_ID     = "orderID";


    /**
     * The three codes differ (1000, 1001, 1002), so one result handler comparing request codes can
     * tell them apart; a new code must not reuse any of them.
     */
    public static final int CAPTURE_RESULT_CODE = 1000;
    public static final int REQUEST_CODE_PHONE_STATE     = 1001;    // Phone state permission
    public static final int REQUEST_CODE_WRITE_STORAGE   = 1002;    // Storage write permission


    /************ Returned data for the SDK callback function ************/
    public static final  String TYPE_ERROR          = "error";
    public static final  String VALUE_TRUE          = "true";
    public static final  String VALUE_FALSE         = "false";

    // Call the code class of the callback function
    public static final int RESULT_OK = 0;                     // succeed
    /**
     * These int results go to SDK callbacks, as in NKFakeSDK's listener.onInit(RESULT_OK, ...);
     * they are separate from the string state codes below, where success is "0" as text.
     */
    public static final int RESULT_USER_CANCEL = 1;            // The user cancels the login and payment.
    public static final int RESULT_UNKNOWN_ERROR = -1;

    /************ SDK interface status class code ************/
    public static final String RESULT_STATE_SUCCESS = "0";          // succeed
    public static final String RESULT_CODE_SERVER_ERROR = "11232";  // Server error
    public static final String RESULT_CERT = "cert";                 // cert
    public static final String RESULT_AUTO_CODE = "auto_code";

    /************ Default value of some special cases ************/
    public static final  String UNKNOWN             = "unknown";

    /************ Payment channel classification mark ************/
    public static final  String PAY_MODE_OTHER          = "Other";
    /**
     * Channel marks are compared as strings, so case counts: PAY_MODE_OTHER is "Other" while the
     * rest are all upper-case.
     */
    public static final  String PAY_MODE_IAPPPAY        = "IAPPPAY";

    public static final  String WXPAY_MODE_OTHER        = "WXPAY";
    public static final  String ALIPAY_MODE_OTHER       = "ALIPAY";
    public static final  String UPPAY_MODE_OTHER        = "UPPAY";

    /**
     * Package-private: NKHttpUtil.reportData uses this type when a reply arrives but its state
     * isn't "0" or its body can't be parsed, and TYPE_REQUEST_ERROR below when the connection
     * itself fails.
     */
    static final String TYPE_REQUEST_VALIDATION = "SDK_Request_Validation_ErrorOccurred";

    static final String TYPE_REQUEST_ERROR = "SDK_Request_ErrorOccurred";


    public static final String  KEY_SDK_LOGIN_IP          = "SDKLoginIP";

    public static final  String KEY_SDK_PAY_IP            = "SDKPayIP";
    public static final  String KEY_SDK_PAY_CALLBACK_IP   = "SDKPayCallbackIP";

    /**
     * Switch to enable identity authentication.
     */
    public static final  String CERTIFY_ID_ENABLED              = "CertifyIdEnabled";
    public static final  String PAY_CALLBAK_PREFIX       = "http://";
    public static final  String PAY_CALLBAK_SUFFIX       = "/callback/";


    public static final String QQ = "qq";
    public static final String WECHAT = "wechat";

    private NKConsts() {
    }
}
