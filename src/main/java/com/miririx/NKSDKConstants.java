/*
 * Collects the string keys, values, result codes and event names that the SDK's request builders
 * and login and pay flows share, so a key written once here is sent the same way everywhere. All
 * members are package-private static final fields initialized from literals. That makes them
 * compile-time constants, which are inlined into the classes that use them.
 */
package com.miririx;

class NKSDKConstants {
    final static String KEY_UUID = "uuid";
    //登录
    final static String TYPE = "type";
    final static String KEY_AUTO_CODE = "auto_code";
    final static String TYPE_LOGIN = "login";
    /**
     * bind_id, bind_type, user_name and password are the body keys that
     * NKLoginRemoteAPI.bindAccount sends.
     */
    final static String KEY_BIND_ID = "bind_id";
    final static String KEY_BIND_TYPE = "bind_type";
    /**
     * Result codes are kept as strings, so compare them with equals against string values, not as
     * numbers. 11001 through 11004 form one family together with the codes further down.
     */
    final static String CODE_HAD_REGISTER = "11001";
    final static String KEY_USER_NAME = "user_name";
    final static String KEY_PASSWORD = "password";
    //支付
    final static String KEY_ORDER_INFO = "order_info";
    //google支付key
    final static String KEY_GOOGLE_ORDER_ID = "order_id";
    /**
     * Same key as the "amount" field that NKPayRemoteAPI.createOrder writes.
     */
    final static String KEY_GOOGLE_ORDER_AMOUNT = "amount";
    //支付渠道
    final static String TYPE_PAY_GOOGLE = "google";
    //账号类型
    final static String KEY_ACCOUNT_TYPE = "account_type";
    /**
     * Account types are strings too, not ints, so "0" and 0 do not match.
     */
    final static String ACCOUNT_TYPE_TOURIST = "0";
    final static String ACCOUNT_TYPE_ACCOUNT = "1";
    final static String ACCOUNT_TYPE_FACEBOOK = "3";
    final static String ACCOUNT_TYPE_GOOGLE = "4";
    //统计
    final static String TYPE_INTO_SDK = "SDK_IntoSDK";
    final static String TYPE_EXIT_SDK = "SDK_ExitSDK";
    final static String TYPE_LOGIN_ACCOUNT = "SDK_AccountLogin";
    final static String TYPE_LOGIN_ACCOUNT_SUCCESS = "SDK_AccountLogin_Success";
    final static String TYPE_LOGIN_ACCOUNT_START = "SDK_StartAccountLogin";
    final static String TYPE_LOGIN_FACEBOOK = "SDK_FacebookLogin";
    final static String TYPE_FACEBOOK_LOGIN_CANCEL = "SDK_FacebookLogin_Canceled";
    final static String TYPE_FACEBOOK_LOGIN_ERROR = "SDK_FacebookLogin_ErrorOccurred";
    final static String TYPE_LOGIN_FACEBOOK_SUCCESS = "SDK_FacebookLogin_Success";
    final static String TYPE_LOGIN_GOOGLE = "SDK_GoogleLogin";
    final static String TYPE_GOOGLE_LOGIN_ERROR = "SDK_GoogleLogin_ErrorOccurred";
    final static String TYPE_GOOGLE_LOGIN_CANCEL = "SDK_GoogleLogin_Canceled";
    final static String TYPE_LOGIN_GOOGLE_SUCCESS = "SDK_GoogleLogin_Success";
    final static String TYPE_ACCOUNT_REGISTER = "SDK_AccountRegister";
    final static String TYPE_ACCOUNT_REGISTER_START = "SDK_StartAccountRegister";
    final static String TYPE_ACCOUNT_REGISTER_SUCCESS = "SDK_AccountRegister_Success";
    final static String TYPE_RESET_PASSWORD = "SDK_ResetPassword";
    final static String TYPE_RESET_PASSWORD_START = "SDK_StartResetPassword";
    final static String TYPE_RESET_PASSWORD_SUCCESS = "SDK_ResetPassword_Success";
    final static String TYPE_LOGIN_TOURIST = "SDK_TouristLogin";
    final static String TYPE_LOGIN_TOURIST_SUCCESS = "SDK_TouristLogin_Success";
    final static String TYPE_AUTO_LOGIN_TOURIST = "SDK_TouristAutoLogin";
    final static String TYPE_AUTO_LOGIN_TOURIST_SUCCESS = "SDK_TouristAutoLogin_Success";
    final static String TYPE_AUTO_LOGIN_ACCOUNT = "SDK_AccountAutoLogin";
    final static String TYPE_AUTO_LOGIN_ACCOUNT_SUCCESS = "SDK_AccountAutoLogin_Success";
    final static String TYPE_AUTO_LOGIN_FACEBOOK = "SDK_FacebookAutoLogin";
    final static String TYPE_AUTO_LOGIN_FACEBOOK_CANCEL = "SDK_FacebookAutoLogin_Canceled";
    final static String TYPE_AUTO_LOGIN_FACEBOOK_ERROR = "SDK_FacebookAutoLogin_ErrorOccurred";
    final static String TYPE_AUTO_LOGIN_FACEBOOK_SUCCESS = "SDK_FacebookAutoLogin_Success";
    final static String TYPE_AUTO_LOGIN_GOOGLE = "SDK_GoogleAutoLogin";
    final static String TYPE_AUTO_LOGIN_GOOGLE_CANCEL = "SDK_GoogleAutoLogin_Canceled";
    final static String TYPE_AUTO_LOGIN_GOOGLE_ERROR = "SDK_GoogleAutoLogin_ErrorOccurred";
    final static String TYPE_AUTO_LOGIN_GOOGLE_SUCCESS = "SDK_GoogleAutoLogin_Success";
    final static String TYPE_BIND_FACEBOOK = "SDK_BindFacebook";
    final static String TYPE_BIND_FACEBOOK_CANCEL = "SDK_BindFacebook_Canceled";
    final static String TYPE_BIND_FACEBOOK_ERROR = "SDK_BindFacebook_ErrorOccurred";
    final static String TYPE_BIND_FACEBOOK_SUCCESS = "SDK_BindFacebook_Success";
    final static String TYPE_BIND_GOOGLE = "SDK_BindGoogle";
    final static String TYPE_BIND_GOOGLE_SUCCESS = "SDK_BindGoogle_Success";
    final static String TYPE_BIND_GOOGLE_ERROR = "SDK_BindGoogle_ErrorOccurred";
    final static String TYPE_BIND_GOOGLE_CANCEL = "SDK_BindGoogle_Canceled";
    final static String TYPE_CANCEL_BIND = "SDK_CancelBind";

    final static String CODE_ACCOUNT_HAD_REGISTER = "11002";
    final static String CODE_FACEBOOK_HAD_REGISTER = "11003";
    final static String CODE_GOOGLE_HAD_REGISTER = "11004";

    /**
     * The only int constant in this class; the class itself does not fix its unit.
     */
    final static int DURATION_DOUBLE_CLICK = 1000;

    /**
     * Holds the exact text the Android runtime puts in a NullPointerException when getIntentSender
     * is called on a null PendingIntent. A string comparison against an exception message matches
     * only if every character is identical.
     */
    final static String ERROR_MESSAGE = "Attempt to invoke virtual method 'android.content.IntentSender android.app.PendingIntent.getIntentSender()' on a null object reference";
}
