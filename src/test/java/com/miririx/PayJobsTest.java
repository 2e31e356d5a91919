/*
 * Exercises the pay, role report, quit, data upload, language and network-setting calls that Unity
 * makes on the game activity, against one backend started for the class. A pay goes like this:
 * SDKPay makes an order on the server, then the app starts StoreActivity with a sku and a
 * developerPayload whose first |-separated field is the order id. The test then answers the
 * activity's intent-sender request the way the store would. Outcomes are read from Unity messages,
 * "onPay()" log lines under UnityGame, toasts, dialogs, and the server's recorded orders, payments
 * and uploads. The server keeps state between tests, so counts are taken as offsets or filtered by
 * uuid.
 */
package com.miririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.ViewGroup;

import com.android.vending.billing.StoreActivity;
import com.garratix.haxy.TestApp;
import com.garratix.haxy.UnityPlayerActivity;
import com.miririx.nkodatasdk.util.NKDConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 4-8 and 16: pay, role reports, quit, data, language and network params, the placeholder SDK. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Shared by every test; each reads the server's lists from a count taken at its start.
     */
    private static final BackendServer SERVER = BackendServer.start();

    @Test
    public void loginRolePayCancelPayAgainCompleteAndQuit() throws Exception {
        UnityPlayerActivity a = TestApp.launch();
        String uuid = TestApp.login(a);
        // The role reported before paying is the one whose line, id and name go on the order.
        a.RoleLoggedIn("7", "Zone 7", "g1", "Guild", "r70", "Hero", 1700000000L);

        Intent store = payToStore(a);
        JSONObject order = order(store);
        assertEquals(uuid, order.getString("user_id"));
        assertEquals("r70", order.getString("role_id"));
        assertEquals("Hero", order.getString("role_name"));
        assertEquals("7", order.getString("line_id"));
        // SDKPay's 600 reaches the order as 600 / 100 = 6.0.
        assertEquals(6.0, order.getDouble("amount"), 0.001);
        assertEquals("recharge69", store.getStringExtra("sku"));
        // the person taps Cancel on the store screen
        StoreActivity screen = Robolectric.buildActivity(StoreActivity.class, store).setup().get();
        // The second child of the store screen's root is tapped as its Cancel button; the screen's
        // result is then handed back to the game, giving onPay code 1 and no PayCallback.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
        deliver(a, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(onPayCodes().contains(1));
        assertNull(TestApp.lastUnity("PayCallback"));

        Thread.sleep(1100); // the person pays again a moment later
        store = payToStore(a);
        String orderId = order(store).getString("orderid");
        // A completed purchase sends PayCallback with the order id, the server marks the order
        // paid within 10 seconds, and the tracker logs the price as 6.0.
        complete(a, store);
        assertEquals(orderId, new JSONObject(TestApp.lastUnity("PayCallback")).getString("orderID"));
        TestApp.idleUntil(() -> SERVER.isPaid(orderId), 10000);
        assertTrue(logs("Tracker").contains("sendEvent type=6 name=60 Gold price=6.0 receipt= signature="));

        // This SDK has no quit panel and reports platform 6000; SDKQuit finishes the game
        // activity.
        assertFalse(a.SDKHasQuitPanel());
        assertEquals(6000, a.SDKGetPlatformID());
        a.SDKQuit();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theLastRoleReportGoesWithTheOrder() throws Exception {
        UnityPlayerActivity a = TestApp.launch();
        TestApp.login(a);
        a.CreateRole("3", "Zone 3", "g1", "Guild", "r31", "Newbie", 1700000000L);
        // The later report, from RoleLevelup, replaces the one from CreateRole.
        a.RoleLevelup("4", "Zone 4", "g1", "Guild", "r42", "Veteran", 1700000001L);
        JSONObject order = order(payToStore(a));
        assertEquals("r42", order.getString("role_id"));
        assertEquals("Veteran", order.getString("role_name"));
        assertEquals("4", order.getString("line_id"));
    }

    @Test
    public void aReceiptThatCouldNotBeSentGoesAgainOnSelectLine() throws Exception {
        UnityPlayerActivity a = TestApp.launch();
        TestApp.login(a);
        // the pay-callback server can't be reached for now
        setSdkNetworkParams(a, "{\"SDKPayCallbackHost\":\"http://127.0.0.1:1\",\"SDKPayCallbackIP\":\"http://127.0.0.1:1\"}");
        Intent store = payToStore(a);
        String orderId = order(store).getString("orderid");
        complete(a, store);
        // Waits until the failed notify is logged, then checks the order is still unpaid.
        TestApp.idleUntil(() -> logs("MiriRix").contains("checkOrderNotify error"), 10000);
        assertFalse(SERVER.isPaid(orderId));
        // With the params emptied, SDKSelectLine must send the kept receipt again, and the order
        // gets paid.
        setSdkNetworkParams(a, "{}");
        a.SDKSelectLine("7", "Line 7");
        TestApp.idleUntil(() -> SERVER.isPaid(orderId), 10000);
    }

    @Test
    public void payErrorPaths() throws Exception {
        UnityPlayerActivity a = TestApp.launch();
        // Taken first so the pay made without a login can be shown to add no order.
        int orders = SERVER.orders().size();
        // not logged in: the tip, no order
        pay(a);
        TestApp.idle();
        assertEquals("Please log in before paying.", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, SERVER.orders().size());

        String uuid = TestApp.login(a);
        // a second tap while the first order is being made makes no second order
        pay(a);
        pay(a);
        storeScreen();
        Thread.sleep(300);
        assertEquals(1, SERVER.orders().stream().filter(o -> uuid.equals(o.optString("user_id"))).count());

        // the store's results that are no purchase: each gives onPay -1 (1 when the person cancels)
        int code = shadowOf(a).getLastIntentSenderRequest().requestCode;
        // RESPONSE_CODE 6, RESPONSE_CODE 0 without purchase data, RESPONSE_CODE 1, and result code
        // 5 must log -1, -1, 1, -1 in that order.
        shadowOf(a).callOnActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        shadowOf(a).callOnActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        shadowOf(a).callOnActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
        shadowOf(a).callOnActivityResult(code, 5, new Intent());
        TestApp.idle();
        assertEquals(List.of(-1, -1, 1, -1), onPayCodes());
        assertEquals("Payment failed.", ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.lastUnity("PayCallback"));
        // a result with no data: the prompt to open the store's settings
        shadowOf(a).callOnActivityResult(code, Activity.RESULT_OK, null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) prompt.findViewById(android.R.id.custom)).getChildAt(0).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.android.vending", settings.getDataString());

        // the pay server refuses an order for an account it doesn't know (the stored one is made unknown)
        Thread.sleep(1100);
        // A uuid of "0" is not on the server, so the new order is refused and the toast shows.
        NKDataCenter.getInstance().putData("uuid", "0");
        pay(a);
        TestApp.idleUntil(() -> "The order could not be created.".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void uploadsReachTheDataServer() throws Exception {
        // Fixed before launch so getDeviceId_2 returns it and every upload that has a deviceId
        // carries it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        UnityPlayerActivity a = TestApp.launch();
        int from = SERVER.dataUploads().size();
        String uuid = TestApp.login(a);
        String mark = "evt" + System.nanoTime();
        a.uploadData("{\"type\":\"" + mark + "\"}");
        // An upload without a uuid reads as its type and a trailing space, such as the marker
        // upload.
        TestApp.idleUntil(() -> reports(from).containsAll(List.of(mark + " ", "SDK_IntoSDK ", "SDK_AccountRegister_Success " + uuid)), 10000);
        assertEquals("a1b2c3d4e5f60718", a.getDeviceId_2());
        for (JSONObject up : uploads(from)) if (up.has("deviceId")) assertEquals(a.getDeviceId_2(), up.getString("deviceId"));
        // without its settings file the data SDK logs that and the app goes on (System.exit ended the test run)
        NKDConfig.getInstance().init(new ContextWrapper(a) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        assertTrue(logs("NKDataLog").stream().anyMatch(m -> m.startsWith("nkdata.properties can't be read")));
    }

    @Test
    public void languageTypeSetsTheLocaleOfTheSdkScreens() {
        UnityPlayerActivity a = TestApp.launch();
        a.setLanguageType("EN");
        // "EN" sets the game activity to English, and the SDKActivity it starts next must use the
        // same locale.
        assertEquals(Locale.ENGLISH, a.getResources().getConfiguration().getLocales().get(0));
        a.SDKLogin("7", "Line 7");
        SDKActivity page = Robolectric.buildActivity(SDKActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(Locale.ENGLISH, page.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void networkParamsOverrideTheHostsOfTheNextRequests() throws Exception {
        UnityPlayerActivity a = TestApp.launch();
        int from = SERVER.dataUploads().size();
        // The host points at port 1 and the IP at the local backend, so the login lands through
        // the IP, and an upload's content names the failed host URL.
        setSdkNetworkParams(a, "{\"SDKLoginHost\":\"http://localhost:1\",\"SDKLoginIP\":\"http://127.0.0.1:18090\"}");
        TestApp.login(a); // lands through the IP; the data server hears that the host failed
        TestApp.idleUntil(() -> contents(from).contains("http://localhost:1/nik/login/register/"), 10000);
    }

    @Test
    public void thePlaceholderAnswersWhenNoSdkClassLoads() throws Exception {
        UnityPlayerActivity a = TestApp.launch();
        // as when config.properties names no loadable class: getInstance gives the placeholder, and
        // init hands it the activity and its listener
        NKListener listener = NKBaseSDK.getInstance().listener;
        Field instance = NKBaseSDK.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        NKBaseSDK fake = NKBaseSDK.getInstance();
        assertTrue(fake instanceof NKFakeSDK);
        fake.mGameActivity = a;
        fake.listener = listener;
        fake.sdkInit();
        assertTrue(logs("UnityGame").contains("onInit()---->init errorCode:0 json:{\"result\":0} "));
        a.SDKLogin("1", "Line 1");
        // The placeholder answers a login with a fixed uuid.
        assertEquals("1234567890", new JSONObject(TestApp.lastUnity("LoginCallback")).getString("uuid"));
        a.SDKSwitchAccount("1", "Line 1");
        assertTrue(TestApp.lastUnity("LogoutCallback") != null);
        assertTrue(a.SDKHasQuitPanel());
        assertEquals(0, a.SDKGetPlatformID());
        a.SDKQuit();
        assertTrue(a.isFinishing());
        // init called on the placeholder loads the configured class, and that one can be destroyed
        instance.set(null, null);
        NKBaseSDK.getInstance().init(a, "YOUR_NK_APP_ID", "Game", true, listener);
        assertTrue(NKBaseSDK.getInstance() instanceof NKSDK);
        NKBaseSDK.getInstance().onDestroy();
    }

    // ------------------------------------------------------------------ helpers

    private static Intent payToStore(UnityPlayerActivity a) {
        pay(a);
        // Returns the store intent so callers can read the order id and sku from it.
        return storeScreen();
    }

    private static void pay(UnityPlayerActivity a) {
        a.SDKPay(600, 10, "Gold", "x1", "recharge69", "60 Gold");
    }

    /** Waits for the store screen that the pay opens (the buy intent sent for the order). */
    private static Intent storeScreen() {
        Intent[] store = new Intent[1];
        // The one-element array lets the lambda keep the intent it took; getNextStartedActivity
        // consumes it, so it is polled for up to 10 seconds until one appears.
        TestApp.idleUntil(() -> (store[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        assertEquals(StoreActivity.class.getName(), store[0].getComponent().getClassName());
        return store[0];
    }

    /** The order on the pay server that the store screen was opened for (its payload is orderid|extra). */
    private static JSONObject order(Intent store) {
        // split takes a regex, so the bar is escaped: "123|x" gives "123". An order id the server
        // never recorded fails the test.
        String orderId = store.getStringExtra("developerPayload").split("\\|")[0];
        for (JSONObject o : SERVER.orders()) if (o.optString("orderid").equals(orderId)) return o;
        throw new AssertionError("no order " + orderId);
    }

    /** The test's own call: the store's purchase result as Play gives it, for the order the screen was opened for. */
    private static void complete(UnityPlayerActivity a, Intent store) throws Exception {
        // Order id and token carry the time so each purchase is new, and the payload is copied
        // from the store intent so the app ties it to the order.
        JSONObject purchase = new JSONObject().put("orderId", "GPA.3301-" + System.nanoTime())
                .put("packageName", a.getPackageName()).put("productId", store.getStringExtra("sku"))
                .put("purchaseState", 0).put("developerPayload", store.getStringExtra("developerPayload"))
                .put("purchaseToken", "token" + System.nanoTime());
        deliver(a, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", "signature"));
    }

    private static void deliver(UnityPlayerActivity a, int resultCode, Intent data) {
        // Answers the activity's last intent-sender request, then idles so its handlers run before
        // the caller checks.
        shadowOf(a).callOnActivityResult(shadowOf(a).getLastIntentSenderRequest().requestCode, resultCode, data);
        TestApp.idle();
    }

    private static void setSdkNetworkParams(UnityPlayerActivity a, String json) throws Exception {
        // Found by name with its one String parameter, because the method is private.
        Method m = UnityPlayerActivity.class.getDeclaredMethod("setSdkNetworkParams", String.class);
        m.setAccessible(true); // Unity calls it by reflection
        m.invoke(a, json);
    }

    private static List<Integer> onPayCodes() {
        List<Integer> out = new ArrayList<>();
        for (String m : logs("UnityGame"))
            if (m.startsWith("onPay()----pay errorCode:")) out.add(Integer.parseInt(m.split("[: ]")[2]));
        return out;
    }

    private static List<JSONObject> uploads(int from) {
        List<JSONObject> ups = SERVER.dataUploads();
        return ups.subList(from, ups.size());
    }

    /** What the SDK's reports say (a failed request's report names its url). */
    private static List<String> contents(int from) {
        List<String> out = new ArrayList<>();
        // An upload without a message array gives "", so there is one entry per upload; otherwise
        // it is the first message's content.
        for (JSONObject up : uploads(from)) out.add(up.optJSONArray("message") == null ? "" : up.optJSONArray("message").optJSONObject(0).optString("content"));
        return out;
    }

    /** Each upload as "type uuid". */
    private static List<String> reports(int from) {
        List<String> out = new ArrayList<>();
        for (JSONObject up : uploads(from)) out.add(up.optString("type") + " " + up.optString("uuid"));
        return out;
    }

    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }
}
