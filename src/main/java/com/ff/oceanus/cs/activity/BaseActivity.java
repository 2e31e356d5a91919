/*
 * Base for the customer-service screens. It applies the player role's language to the context
 * before creation, closes the screen when no role is set, then calls the subclass's initView and
 * sizes the window. attachBaseContext runs before onCreate, so the locale is already in place when
 * initView inflates layouts.
 */
package com.ff.oceanus.cs.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.ff.oceanus.cs.FFCSSDK;
import com.ff.oceanus.cs.utils.LanguageUtils;

import java.util.Locale;

public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen recreated without the role that the game's open set has nothing to show.
        if (FFCSSDK.getInstance().getFFRoleInfo() == null) {
            finish();
            return;
        }
        // This must follow the null check, because initLanguage reads the role's language
        // directly.
        initLanguage();
        initView();
        setWindow();
    }

    public abstract void initView();

    void setWindow() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is sized to 80% of the display width and 90% of its height; on a 1080x1920
        // display that gives 864x1728.
        params.width = (int) ((display.getWidth()) * 0.8);
        params.height = (int) ((display.getHeight()) * 0.9);
        params.alpha = 1f;
        window.setAttributes(params);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = getBaseContext(newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * On API 24 and up with a role set, this returns a context carrying the role's locale.
     * Otherwise newBase comes back unchanged, and initLanguage handles the language later.
     */
    public Context getBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && FFCSSDK.getInstance().getFFRoleInfo() != null) {
            newBase = updateResources(newBase, LanguageUtils.getLocale(FFCSSDK.getInstance().getFFRoleInfo().getLanguage()));
        }
        return newBase;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, Locale locale) {
        // The configuration is copied so that the base context's own configuration is not altered
        // before a new context is created from it.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

    private void initLanguage() {
        LanguageUtils.setLanguage(this,FFCSSDK.getInstance().getFFRoleInfo().getLanguage());
    }
}
