/*
 * Shows the help page in a WebView that is built in code and destroyed in onDestroy. The address
 * is the configured help URL, or a built-in default when none is set, with the role's language
 * appended. The page can close this screen by calling receivedMessageFromJS on the script object
 * with the action go_back.
 */
package com.ff.oceanus.cs.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ff.oceanus.cs.FFCSSDK;
import com.ff.oceanus.cs.utils.FFCSUtils;
import com.ff.oceanus.cs.utils.FFConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UsingHelpActivity extends BaseActivity {


    public static final String ACTION_GO_BACK = "go_back";
    private WebView mWv;
    //使用帮助的h5地址
    private static final String URL_HELP = "https://cs-html.help.example/use_help.html?language=";


    @Override
    @SuppressLint("JavascriptInterface")
    public void initView() {
        setContentView(FFCSUtils.getLayoutIdFromResource(this,"ffcs_activity_using_help"));

        LinearLayout llContent = FFCSUtils.findView(this,"ll_content");
        // The WebView is created here and added to ll_content at full size, so destroyWebView can
        // detach it from its parent before destroying it.
        mWv = new WebView(this);
        mWv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        //设置WebView背景色透明;
        mWv.setBackgroundColor(0);
        llContent.addView(mWv);
        mWv.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWv.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        // 激活WebView为活跃状态，能正常执行网页的响应
        mWv.setEnabled(true);
        mWv.clearCache(false);
        // 不可以缩放
        mWv.getSettings().setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWv.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // The language is appended as-is, without encoding, to whichever base address is chosen
        // below, so that base must end where the language value belongs.
        String language = FFCSSDK.getInstance().getFFRoleInfo().getLanguage();
        // Page scripts reach CusJsInterface under this object name.
        mWv.addJavascriptInterface(new CusJsInterface(), "NKJSObject");
        String tmpHelpUrl;
        String helpUrl = FFConfig.getInstance().getCsHelpUrl();
        if(!TextUtils.isEmpty(helpUrl)){
            tmpHelpUrl = helpUrl + language;
        }else{
            tmpHelpUrl = URL_HELP + language;
        }
        mWv.loadUrl(tmpHelpUrl);
    }

    @Override
    protected void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    /**
     * Stops loading, turns off scripts and clears the view's state, then destroys it after it has
     * been detached from ll_content.
     */
    private void destroyWebView() {
        if (mWv != null) {
            ViewParent parent = mWv.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWv);
            }
            mWv.stopLoading();
            mWv.getSettings().setJavaScriptEnabled(false);
            mWv.clearHistory();
            mWv.clearView();
            mWv.removeAllViews();
            mWv.destroy();
        }
    }

    /**
     * WebView可以与js进行交互
     */
    public class CusJsInterface {
        /**
         * JS调用该方法会执行，action为go_back时关闭页面
         */
        @JavascriptInterface
        public void receivedMessageFromJS(String parameter) {
            // Expects a JSON object string; only the action go_back closes the screen, other
            // actions are ignored, and invalid JSON is only logged.
            try {
                JSONObject obj = new JSONObject(parameter);
                String action = obj.optString("action");
                if (TextUtils.equals(ACTION_GO_BACK,action)) {
                    goBack();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * JavascriptInterface methods are called off the main thread, so the finish call is posted to
     * the UI thread.
     */
    void goBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UsingHelpActivity.this.finish();
            }
        });
    }
}
