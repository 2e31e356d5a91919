/*
 * Gathers the SDK-side helpers: it starts SDKActivity for H5-style dialogs, measures the screen,
 * shows a permission prompt that opens system settings, checks account and password text, computes
 * MD5 hex digests, and reports stored orders to the server. NKUtil's reflective showDialogWithH5
 * builds an instance of this subclass so that its override, and from it showDialog, takes over
 * dialog display. Three static timestamps, shared by all callers, hold separate debounce windows
 * for the login, create-order and bind buttons. The static dialog field lets the permission view's
 * click listener dismiss the dialog that showCustomPermissionDialog created.
 */
package com.miririx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The implicit no-argument constructor is the one NKUtil.showDialogWithH5 looks up by reflection.
 */
public class NKSDKUtil extends NKUtil {

    /**
     * Inclusive length limits used by isLegalOfStrLength; they match the {6,15} quantifiers in the
     * account and password patterns.
     */
    private static final int MIN_LENGTH = 6;

    private static final int MAX_LENGTH = 15;

    /**
     * Starts at zero, so the first login click always passes the check in loginClickEnable,
     * because the current time is far larger than any debounce window.
     */
    private static long lastLoginTime = 0;

    private static long lastCreateOrderTime = 0;

    private static long lastBindTime = 0;

    /**
     * Holds the latest permission dialog so its view's click listener can dismiss it; each
     * showCustomPermissionDialog call replaces it.
     */
    private static AlertDialog dialog = null;

    /*
     * 根据页面类型使用H5页面显示对应内容.
     */
    @Override
    public void showDialogWithH5(Activity activity, String type, String tip, String info) {
        // Overrides NKUtil's reflective version, so the chain from showTipDialog ends here and no
        // further lookup happens.
        showDialog(activity, type, tip, info);
    }

    /*
     * 根据type显示询问或提示框.
     */
    static void showDialog(Activity activity, String type, String tip, String info) {
        // 使用自己的dialog显示
        Intent intent = new Intent(activity, SDKActivity.class);
        // SDKActivity reads the type, tip and info extras to choose what it shows.
        intent.putExtra("type", type);
        intent.putExtra("tip", tip);
        intent.putExtra("info", info);
        activity.startActivity(intent);
    }

    static Point getRealScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // From API 17 getRealMetrics includes the areas covered by system decorations; older
        // devices only report the usable area through getMetrics.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }

        Point point = new Point();
        // Below API 13 the metrics are not used for the result, and the deprecated Display getters
        // supply width and height instead.
        if (Build.VERSION.SDK_INT >= 13) {
            point.x = metrics.widthPixels;
            point.y = metrics.heightPixels;
        } else {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    static ProgressDialog showProgressDialog(Activity activity) {
        ProgressDialog progressDialog = null;
        // A dialog cannot be attached to a finishing or destroyed window, so in those cases this
        // returns null and callers must allow for it.
        if (activity != null && !activity.isFinishing()) {
            if (Build.VERSION.SDK_INT >= 17 ) {
                if (activity.isDestroyed()) {
                    return null;
                }
            }
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        return progressDialog;
    }

    /**
     * The activity argument is not read; the check runs on the SDK's single-thread pool so that
     * checks happen one after another.
     */
    static void checkOrderNotify(Activity activity, final String orderInfo) {
        NKLog.MiriRix.e("checkOrderNotify");
        NKBaseSDK.getInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                NKPayRemoteAPI.checkOrder(orderInfo, new NKHttpCallBack() {
                    @Override
                    public void onSuccess(NKResult result) {
                        NKLog.MiriRix.d("checkOrderNotify success");
                        // The stored order is removed only after the server accepts it; on error
                        // it stays in NKDataCenter.
                        NKDataCenter.getInstance().delData("order_info");
                    }

                    @Override
                    public void onError(String errorMessage) {
                        NKLog.MiriRix.e("checkOrderNotify error");
                    }
                });
            }
        });
    }


    /**
     * 判断是否为已绑定过
     * @param code
     * @return
     */
    static boolean isHadBindAccount(String code) {
        // The code must be non-null, because equals is called on it; any of the four
        // already-registered codes counts as bound.
        if (code.equals(NKSDKConstants.CODE_HAD_REGISTER)) {
            return true;
        } else if (code.equals(NKSDKConstants.CODE_ACCOUNT_HAD_REGISTER)) {
            return true;
        } else if (code.equals(NKSDKConstants.CODE_FACEBOOK_HAD_REGISTER)) {
            return true;
        } else if (code.equals(NKSDKConstants.CODE_GOOGLE_HAD_REGISTER)) {
            return true;
        }
        return false;
    }

    /**
     * A click passes only if more than DURATION_DOUBLE_CLICK ms have gone by since the last click
     * that passed, and only passing clicks move the timestamp. Rejected clicks therefore never
     * lengthen the window.
     */
    static boolean loginClickEnable() {
        long currentTime = System.currentTimeMillis();
        NKLog.MiriRix.d("last login time = " + lastLoginTime);
        NKLog.MiriRix.d("now time = " + currentTime);
        if (currentTime - lastLoginTime > NKSDKConstants.DURATION_DOUBLE_CLICK) {
            lastLoginTime = currentTime;
            return true;
        }
        return false;
    }

    static boolean createOrderClickEnable() {
        long currentTime = System.currentTimeMillis();
        NKLog.MiriRix.d("last create order time = " + lastCreateOrderTime);
        NKLog.MiriRix.d("now time = " + currentTime);
        // Fixed 1000 ms window: after a pass at t=5000, a call at t=5600 gives 600, which is not
        // above 1000, so it returns false. A call at t=6001 passes and stores 6001.
        if (currentTime - lastCreateOrderTime > 1000) {
            lastCreateOrderTime = currentTime;
            return true;
        }
        return false;
    }

    static boolean bindClickEnable() {
        long currentTime = System.currentTimeMillis();
        NKLog.MiriRix.d("last bind time = " + lastBindTime);
        NKLog.MiriRix.d("now time = " + currentTime);
        if (currentTime - lastBindTime > NKSDKConstants.DURATION_DOUBLE_CLICK) {
            lastBindTime = currentTime;
            return true;
        }
        return false;
    }

    /**
     * 显示需要授权的信息提示框
     */

    public static void showCustomPermissionDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout is looked up by name at run time; the whole inflated view is the click target
        // that opens settings.
        View view = inflater.inflate(getResourceId(activity,"nk_dialog_setting","layout"), null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到系统权限设置页面
                NKSDKUtil.startSetting(activity);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        builder.setCancelable(true);

        // Stored in the static field before it is shown, so the click listener above can reach it.
        dialog = builder.create();

        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();

    }

    private static void startSetting(Activity activity) {
        // Tries the adapter's intent first; if starting it throws, the same intent object is
        // changed in place and tried again.
        Intent intent = NKAdapterUtils.getPermissionSettingsIntent("com.android.vending");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (Build.VERSION.SDK_INT >= 9) {
                    // Opens the system app-details screen for the package "com.android.vending".
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", "com.android.vending", null));
                } else if (Build.VERSION.SDK_INT < 9) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", "com.android.vending");
                }
                activity.startActivity(intent);
            } catch (Exception e1) {
                // A second failure is only printed, so the user sees no settings screen and gets
                // no message.
                e1.printStackTrace();
            }
        }
    }

    /**
     * 判断字符串长度是否合法，满足6-15个字符
     *
     * @param str
     * @return boolean
     */
    static boolean isLegalOfStrLength(String str) {
        // The string must be non-null; limits are inclusive, so a length of 5 fails while 6 and 15
        // pass.
        int strLength = str.length();
        if (strLength < MIN_LENGTH || strLength > MAX_LENGTH) {
            return false;
        }
        return true;
    }

    /**
     * 检验账号合法性
     *
     * @param account
     * @return boolean
     */
    static boolean isLegalOfAccount(String account) {
        // 大小写+数字，最小是6个字符，最大是15个字符
        String regex = "^[0-9a-zA-Z]{6,15}$";
        // The pattern is compiled on every call, and matches() needs the whole string to fit. For
        // example "user01" passes, while "user_01" fails because underscore is not in the class.
        Pattern substrPattern = Pattern.compile(regex);
        Matcher matcher = substrPattern.matcher(account);
        return matcher.matches();
    }

    /**
     * 检验密码合法性
     *
     * @param password
     * @return boolean
     */
    static boolean isLegalOfPassword(String password) {
        // 大小写+数字+部分特殊符，最小是6个字符，最大是15个字符
        String regex = "^[0-9a-zA-Z!@#$%^&*,./?;:|_+=~`]{6,15}$";
        // Spaces, hyphens and quotes are outside the allowed set, so "abc 123" fails; a null
        // password throws from matcher().
        Pattern substrPattern = Pattern.compile(regex);
        Matcher matcher = substrPattern.matcher(password);
        return matcher.matches();
    }
    /**
     * 判断传入的字符串，是否为Email地址
     *
     * @param email String
     * @return boolean
     */
    public static boolean isEmail(String email) {
        if (null == email || "".equals(email)) {
            return false;
        }
        String emailRegex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern emailPattern = Pattern.compile(emailRegex);
        Matcher matcher = emailPattern.matcher(email);
        return matcher.matches();
    }

    /**
     * 计算字符串的MD5摘要（十六进制小写）
     *
     * @param source
     * @return String
     */
    static String MD5(String source) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // getBytes() uses the platform default charset, so a digest of non-ASCII text depends
            // on that charset.
            messageDigest.update(source.getBytes());
            byte[] resultByteArray = messageDigest.digest();
            int length = resultByteArray.length;
            // Each digest byte becomes two hex digits, so a 16-byte MD5 digest gives 32
            // characters.
            StringBuilder resultSb = new StringBuilder(length << 1);
            for (byte aResultByteArray : resultByteArray) {
                // Masking before the shift drops sign extension: byte 0xAB (-85) & 0xF0 is 0xA0,
                // shifted gives 10, which is 'a'. The low nibble is 11, which is 'b'. forDigit
                // gives lowercase letters.
                resultSb.append(Character.forDigit((aResultByteArray & 0xF0) >> 4, 16));
                resultSb.append(Character.forDigit(aResultByteArray & 0x0F, 16));
            }
            return resultSb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is not available, so callers receive null.
        return null;
    }
}
