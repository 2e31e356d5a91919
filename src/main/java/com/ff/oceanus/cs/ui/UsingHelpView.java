/*
 * Shows an in-app help page inside a WebView whose content box is sized from the parent and whose
 * address comes from FFConfig or a built-in base, with the player's language appended. Inflation
 * triggers onFinishInflate, which builds the WebView and starts loading. Closing comes either from
 * the back key or from page script through the CusJsInterface bridge. Both paths reach goBack,
 * which tears down the WebView on the UI thread and asks FFCSSDK to remove the view.
 */
package com.ff.oceanus.cs.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ff.oceanus.cs.FFCSSDK;
import com.ff.oceanus.cs.utils.FFCSUtils;
import com.ff.oceanus.cs.utils.FFConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UsingHelpView extends RelativeLayout implements BaseUI {
    /**
     * Used only when FFConfig has no help URL; the language code is appended directly after the
     * trailing "language=".
     */
    private static final String URL_HELP = "https://help.example/use_help.html?language=";

    public UsingHelpView(Context context) {
        this(context, null);
    }

    public UsingHelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates without attaching to the parent, then sizes ll_content to 80% of the parent's width
     * and 90% of its height, e.g. a 1000x600 parent gives 800x540. The parent must already be laid
     * out, or both sizes come out as 0.
     */
    public static UsingHelpView newInstance(ViewGroup parent) {
        UsingHelpView root = (UsingHelpView) LayoutInflater.from(parent.getContext()).inflate(
                FFCSUtils.getLayoutIdFromResource(parent.getContext(), "ffcs_view_using_help"),
                parent, false);

        LinearLayout view = root.findViewById(FFCSUtils.getIdFromResource(parent.getContext(), "ll_content"));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) (parent.getWidth() * 0.8);
        params.height = (int) (parent.getHeight() * 0.9);

        view.setLayoutParams(params);
        return root;
    }

    private WebView mWv;

    public static final String ACTION_GO_BACK = "go_back";

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Giving the root a click listener makes it clickable, so taps on the area around the
        // content box are consumed here instead of reaching views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        initView();
    }

    /**
     * The WebView is created in code and filled into ll_content. mWv is set here and later read by
     * destroyWebView.
     */
    public void initView() {
        LinearLayout content = FFCSUtils.findView(this, "ll_content");
        mWv = new WebView(getContext());
        mWv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWv.setBackgroundColor(0);
        content.addView(mWv);

        mWv.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mWv.getSettings().setAllowUniversalAccessFromFileURLs(true);
        mWv.setEnabled(true);
        mWv.clearCache(false);
        mWv.getSettings().setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mWv.getSettings().setMediaPlaybackRequiresUserGesture(false);

        String language = FFCSSDK.getInstance().getFFRoleInfo().getLanguage();

        // Page script reaches receivedMessageFromJS through this object under the name
        // "NKJSObject".
        mWv.addJavascriptInterface(new CusJsInterface(), "NKJSObject");
        String helpUrl = FFConfig.getInstance().getCsHelpUrl();
        String url;
        // A non-empty configured URL takes priority; in both cases the language is simply
        // concatenated, so the base must end where the language value belongs.
        if (!TextUtils.isEmpty(helpUrl)) {
            url = helpUrl + language;
        } else {
            url = URL_HELP + language;
        }
        mWv.loadUrl(url);
    }

    /**
     * Detaches the WebView from its parent before stopping and destroying it. mWv is not cleared
     * afterwards, so it still refers to the destroyed instance.
     */
    public void destroyWebView() {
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

    void goBack() {
        FFCSSDK.getInstance().runOnUi(new Runnable() {
            @Override
            public void run() {
                destroyWebView();
            }
        });
        FFCSSDK.getInstance().removeUsingHelp();
    }

    @Override
    public void onBackPressed() {
        goBack();

    }


    public class CusJsInterface {

        public CusJsInterface() {
        }

        /**
         * Expects JSON such as {"action":"go_back"}. Only that action closes the view; other
         * actions and a missing action are ignored. Malformed JSON is printed and ignored.
         */
        @JavascriptInterface
        public void receivedMessageFromJS(String msg) {
            try {
                JSONObject jsonMsg = new JSONObject(msg);
                String action = jsonMsg.optString("action");

                if (TextUtils.equals(ACTION_GO_BACK, action)) {
                    goBack();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
