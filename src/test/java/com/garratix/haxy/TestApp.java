/*
 * Shared test harness. launch() gives each test a fresh UnityPlayerActivity by starting the
 * backend, wiping the app's static state and mapping the billing bind, all before the activity is
 * built. idle and idleUntil run posted main-thread work, with idleUntil polling while replies
 * arrive on other threads. The Unity helpers read UnitySendMessage calls back from the "Unity" log
 * tag, and login drives the real login page to make a new account.
 */
package com.garratix.haxy;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.StoreService;
import com.miririx.LoginJSObject;
import com.miririx.SDKActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

/** What the tests share: the program started as Android starts it, with the backend stand-in running. */
public final class TestApp {
    /** The app's process-wide singletons: a test starts them anew, as a new process would. */
    private static final String[] SINGLETONS = {
            "com.miririx.NKBaseSDK", "com.miririx.NKSDK", "com.miririx.NKDataCenter", "com.miririx.NKConfig",
            "com.miririx.NKHttpUtil", "com.miririx.NKDeviceUtil", "com.miririx.NKSDKFileUtil",
            "com.miririx.NKLoginRemoteAPI", "com.miririx.NKPlatformRemoteAPI", "com.miririx.NKSDKUtil",
            "com.miririx.OkHttpClientManager", "com.miririx.TaiShareSDK", "com.miririx.scan.NKScanSDK",
            "com.miririx.nkodatasdk.NKDataSDK", "com.miririx.nkodatasdk.util.NKDConfig",
            "com.ff.oceanus.cs.FFCSSDK", "com.ff.oceanus.cs.utils.FFConfig", "com.ff.oceanus.cs.net.FFCSHttpUtil",
            "com.ff.oceanus.cs.utils.ClickUtil", "com.unity3d.player.UnityPlayer", "com.facebook.AccessToken",
            "com.facebook.FacebookSdk", "com.facebook.login.LoginManager", "com.zhihu.matisse.Matisse",
            "com.tencent.android.tpush.XGPushConfig"};

    /**
     * The controller of the latest launch, replaced on each call.
     */
    public static ActivityController<UnityPlayerActivity> controller;

    private TestApp() {
    }

    /** Starts the backend, then launches UnityPlayerActivity: create, start, resume, visible. */
    public static UnityPlayerActivity launch() {
        BackendServer.start();
        // Singletons are wiped before the activity is built so its startup makes new ones. The
        // store is mapped first too, so a bind made while starting finds StoreService.
        resetSingletons();
        bindStore();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The device has the store: its billing service is the stand-in, which answers unpaid. */
    public static void bindStore() {
        // Binds with this action and package reach StoreService's binder, not a store app.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), StoreService.class),
                Robolectric.setupService(StoreService.class).onBind(bind));
    }

    /** Logs in as the person would: SDKLogin opens the login page, whose register button makes a new account; answers its uuid. */
    public static String login(UnityPlayerActivity a) {
        a.SDKLogin("1", "Line 1");
        idle();
        SDKActivity page = Robolectric.buildActivity(SDKActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // A fresh name from nanoTime in base 36 keeps each registration new on the same running
        // server.
        String name = "u" + Long.toString(System.nanoTime(), 36);
        ((LoginJSObject) shadowOf(web).getJavascriptInterface("NKJSObject")).register(name, "secret1", "secret1");
        idleUntil(() -> lastUnity("LoginCallback") != null, 10000);
        return BackendServer.start().uuidOf("1", name);
    }

    public static void resetSingletons() {
        for (String name : SINGLETONS) {
            try {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Only non-final statics are reset. Class.forName also initialises each class,
                    // so values its static initialiser put there are cleared too.
                    if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    // booleans become false, longs 0L, ints 0, and any other type null.
                    Object zero = t == boolean.class ? (Object) false : t == long.class ? (Object) 0L : t == int.class ? (Object) 0 : null;
                    f.set(null, zero);
                }
            } catch (ClassNotFoundException | IllegalAccessException e) {
                // A class that cannot be found fails the test at once instead of being skipped.
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        // Runs every task already due on the main looper; it does not wait for work on other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    public static void idleUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so it gets one last check after the
            // time runs out. The 20 ms sleep lets background threads progress.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What Unity was sent, each as "SdkPluginLayer.Method message". */
    public static List<String> unityMessages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) out.add(item.msg);
        return out;
    }

    /** The message of the last UnitySendMessage to that method, or null. */
    public static String lastUnity(String method) {
        String found = null;
        String prefix = "SdkPluginLayer." + method + " ";
        // The prefix ends with a space, so "ShowPhoto" never matches "ShowPhotoX", and the last
        // match wins: "SdkPluginLayer.CandleShowPhoto " yields "", while no match leaves null.
        for (String m : unityMessages()) if (m.startsWith(prefix)) found = m.substring(prefix.length());
        return found;
    }
}
