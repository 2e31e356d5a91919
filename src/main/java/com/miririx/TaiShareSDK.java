/*
 * init stores the activity and listener and reports success straight away. showShare checks the
 * platform name, then on the UI thread builds a text ACTION_SEND intent aimed at the Facebook
 * package and starts it for a result. The host activity must forward onActivityResult, which maps
 * the activity result onto the listener's codes. init must run before showShare or
 * onActivityResult, since both use the stored listener.
 */
package com.miririx;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a message to the Facebook app through Android's share intent and tells the listener how
 * it ended.
 */
public class TaiShareSDK {
    private static final String FACEBOOK = "Facebook";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    /**
     * Tags the share activity's result so that onActivityResult can ignore results meant for other
     * requests.
     */
    private static final int REQUEST_CODE_SHARE = 30001;

    /**
     * Created lazily and kept for the life of the process; each init replaces the stored activity
     * and listener.
     */
    private static TaiShareSDK instance;
    private Activity activity;
    private TaiShareListener listener;

    private TaiShareSDK() {

    }

    public static TaiShareSDK getInstance() {
        if (instance == null) {
            instance = new TaiShareSDK();
        }
        return instance;
    }

    public void init(Activity activity, TaiShareListener listener) {
        NKLog.MiriRix.d("TaiShareSDK init");
        this.activity = activity;
        this.listener = listener;
        // Reported synchronously, before init returns.
        listener.onInit(NKConsts.RESULT_OK, "init success");
    }

    public void showShare(final String platform, final TaiShareMessage message) {
        NKLog.MiriRix.d("showShare " + platform);
        // An exact, case-sensitive match: "facebook" is refused like any other name, and the
        // listener hears about it at once on the calling thread.
        if (!FACEBOOK.equals(platform)) {
            listener.onResult(NKConsts.RESULT_UNKNOWN_ERROR, "unsupported platform " + platform);
            return;
        }
        // Intent building and startActivityForResult run on the UI thread, so a not-installed
        // result from this path reaches the listener on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // setPackage limits the intent to the Facebook app, so no chooser appears;
                // resolveActivity below returns null when that app is missing or can't take text
                // shares.
                intent.setPackage(FACEBOOK_PACKAGE);
                if (!TextUtils.isEmpty(message.getTitle())) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, message.getTitle());
                }
                // Example: text "Play now" with a target URL gives "Play now", a newline, then the
                // URL; with no text, the URL is sent alone.
                intent.putExtra(Intent.EXTRA_TEXT, shareText(message));
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    NKLog.MiriRix.e("facebook app is not installed");
                    listener.onResult(NKConsts.RESULT_UNKNOWN_ERROR, "facebook app is not installed");
                    return;
                }
                activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
            }
        });
    }

    /**
     * The message's text and link, one per line; an empty one is left out.
     */
    private static String shareText(TaiShareMessage message) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(message.getText())) {
            sb.append(message.getText());
        }
        if (!TextUtils.isEmpty(message.getTargetUrl())) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(message.getTargetUrl());
        }
        return sb.toString();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SHARE) {
            return;
        }
        NKLog.MiriRix.d("share result " + resultCode);
        // The code comes from the Facebook app's result; RESULT_CANCELED also covers a share
        // screen closed without any result being set.
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(NKConsts.RESULT_OK, "share success");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onResult(NKConsts.RESULT_USER_CANCEL, "share cancel");
        } else {
            listener.onResult(NKConsts.RESULT_UNKNOWN_ERROR, "share failed " + resultCode);
        }
    }

    /**
     * This hook and the lifecycle hooks below only log, so nothing here depends on their being
     * called.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NKLog.MiriRix.d("TaiShareSDK onRequestPermissionsResult " + requestCode);
    }

    public void onNewIntent(Intent intent) {
        NKLog.MiriRix.d("TaiShareSDK onNewIntent");
    }

    public void onCreate() {
        NKLog.MiriRix.d("TaiShareSDK onCreate");
    }

    public void onStart() {
        NKLog.MiriRix.d("TaiShareSDK onStart");
    }

    public void onRestart() {
        NKLog.MiriRix.d("TaiShareSDK onRestart");
    }

    public void onResume() {
        NKLog.MiriRix.d("TaiShareSDK onResume");
    }

    public void onPause() {
        NKLog.MiriRix.d("TaiShareSDK onPause");
    }

    public void onStop() {
        NKLog.MiriRix.d("TaiShareSDK onStop");
    }

    public void onDestroy() {
        NKLog.MiriRix.d("TaiShareSDK onDestroy");
    }
}
