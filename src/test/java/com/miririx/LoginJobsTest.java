/*
 * Drives the login screen end to end under Robolectric, with the page's button calls made directly
 * on its JavaScript interface. Each test has the game activity ask for a login, builds the
 * SDKActivity that it started, and calls the page's methods on the interface object. Results are
 * read from several places: messages sent to Unity (counted by prefix), XGPush log lines, toasts
 * or scripts loaded into the WebView, and the backend's own uuid lookups. open must run first
 * because it sets page, web and js, which tip, jsCalled and signIn then read. The backend keeps
 * accounts across tests, so names carry a per-instance id.
 */
package com.miririx;

import static com.garratix.haxy.TestApp.idle;
import static com.garratix.haxy.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.login.LoginManager;
import com.garratix.haxy.TestApp;
import com.garratix.haxy.UnityPlayerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

/** Jobs 2 and 3: the login screen's buttons as the page calls them, with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private static final String PW = "secret123";
    /**
     * The time in base 36 gives each test instance names such as "p"+id or "fb"+id that no earlier
     * test has put on the backend.
     */
    private final String id = Long.toString(System.nanoTime(), 36);
    private UnityPlayerActivity game;
    private SDKActivity page;
    private ShadowWebView web;
    private LoginJSObject js;

    @Before
    public void setUp() {
        // Every open reads the next activity this game activity started, so each test starts from
        // a fresh launch.
        game = TestApp.launch();
    }

    /** Unity calls SDKLogin (or SDKSwitchAccount): the login screen opens and its page loads. */
    private void open(Runnable unityCall) {
        unityCall.run();
        // Idling lets the start request happen before getNextStartedActivity takes it; that call
        // consumes the intent, so each later open needs a new start from Unity.
        idle();
        page = Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The WebView is taken as the first child of the content view; its shadow records the
        // loaded URLs and the registered interfaces.
        web = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
        // The name must match the one the activity registers, or this is null and init below
        // throws.
        js = (LoginJSObject) web.getJavascriptInterface("NKJSObject");
        // init is the call the page makes when it loads, and any auto login starts from it, hence
        // the idle afterwards.
        js.init();
        idle();
    }

    private void sdkLogin() {
        open(() -> game.SDKLogin("1", "line1"));
    }

    private static int count(String method) {
        int n = 0;
        // The trailing space in the prefix stops a method name from matching a longer one that
        // starts the same way; two "SdkPluginLayer.LoginCallback " messages give 2.
        for (String m : TestApp.unityMessages()) if (m.startsWith("SdkPluginLayer." + method + " ")) n++;
        return n;
    }

    /** Waits for the n-th LoginCallback and the login screen to close; checks its uuid, token and login type, and the push registration. */
    private JSONObject loggedIn(int n, String loginType) throws Exception {
        // n counts callbacks since launch, not since the call, so callers pass count()+1 or a
        // fixed total; both the count and the closing page are awaited for up to 8000 ms.
        idleUntil(() -> count("LoginCallback") >= n && page.isFinishing(), 8000);
        JSONObject cb = new JSONObject(TestApp.lastUnity("LoginCallback"));
        // The callback's token has to be the one stored in NKDataCenter, since the next auto login
        // uses the stored value.
        assertEquals(NKDataCenter.getInstance().getStringData("token"), cb.getString("token"));
        assertTrue(cb.getString("token").length() > 8);
        assertEquals(loginType, cb.getJSONObject("extra").getString("loginType"));
        // The space after the uuid keeps one uuid that is a prefix of another from matching.
        assertTrue(logged("XGPush", "registerPush account=" + cb.getString("uuid") + " "));
        return cb;
    }

    private static boolean logged(String tag, String text) {
        // Any item under the tag whose message starts with the text counts, not only the latest.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.startsWith(text)) return true;
        return false;
    }

    /** The tip shows: as a toast, or in the page. */
    private void tip(String name) {
        // The resource is looked up by name at run time, so the expected text is in the page's own
        // locale.
        String text = page.getString(page.getResources().getIdentifier(name, "string", page.getPackageName()));
        // Either surface passes: a toast with exactly this text, or a showTips call with it in
        // single quotes.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()) || jsCalled("showTips('" + text + "')"), 8000);
    }

    private boolean jsCalled(String script) {
        // Only the last loaded URL is checked, so a later script hides an earlier one; each check
        // has to follow right after the step that caused it.
        return web.getLastLoadedUrl().contains(script);
    }

    private JSONObject touristLogin() throws Exception {
        sdkLogin();
        js.touristLogin();
        // The tourist login first asks for storage with request code 1002; granting it in the
        // shadow application and passing the result back is what resumes the login.
        assertEquals(1002, shadowOf(page).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Expects exactly one more LoginCallback than before, with login type "0".
        return loggedIn(count("LoginCallback") + 1, "0");
    }

    /** The next SDKLogin of a tourist: the auto login ends in the bind panel. */
    private void bindPanel() {
        sdkLogin();
        // The auto login of a tourist stops on the page's #bind panel instead of sending a
        // callback.
        idleUntil(() -> jsCalled("$('#bind').show()"), 8000);
    }

    private JSONObject register(String name) throws Exception {
        sdkLogin();
        js.register(name, PW, PW);
        // Registering logs in at once, with login type "1".
        return loggedIn(count("LoginCallback") + 1, "1");
    }

    private void switchAccount() {
        // A switch must send exactly one LogoutCallback, unregister push, and show the login panel
        // rather than auto log in.
        int logouts = count("LogoutCallback");
        open(() -> game.SDKSwitchAccount("1", "line1"));
        assertEquals(logouts + 1, count("LogoutCallback"));
        assertTrue(logged("XGPush", "unregisterPush"));
        assertTrue(jsCalled("$('.login').show()"));
    }

    /** The person finishes the Facebook or Google screen the page started: its result comes back. */
    private void signIn(Intent data) {
        // Takes the result request the page started and answers it RESULT_OK with the given data,
        // as the sign-in screen would.
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(started, Activity.RESULT_OK, data);
        idle();
    }

    private static Intent facebook(String userId) {
        // Only the user id varies between tests; the token is fixed.
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_TOKEN, "fbtoken");
    }

    private static Intent google(String email) {
        // The id extra is "g-" plus the email, which is the key the tests later pass to uuidOf
        // with type "4".
        return new Intent().putExtra(GoogleSignInActivity.EXTRA_ID, "g-" + email).putExtra(GoogleSignInActivity.EXTRA_EMAIL, email);
    }

    /** Another phone talks to the login server. */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        // Goes to the backend's PORT on loopback directly, not through the app, so the backend
        // sees a second client.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The whole body is read as one JSON object; a reply with an error status makes
        // getInputStream throw.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void touristLoginAfterStoragePermission() throws Exception {
        JSONObject cb = touristLogin();
        // The callback's uuid must be the backend's record for type "0" and this device's tourist
        // IMEI.
        assertEquals(cb.getString("uuid"), BackendServer.start().uuidOf("0", NKDeviceUtil.getInstance().getTouristImei()));
    }

    @Test
    public void registerLogoutAndLogInAgain() throws Exception {
        String name = "p" + id;
        JSONObject first = register(name);
        assertEquals(first.getString("uuid"), BackendServer.start().uuidOf("1", name));
        switchAccount();
        js.loginByAccount(name, PW);
        // The second login is the second LoginCallback since launch; it keeps the uuid but must
        // carry a new token.
        JSONObject again = loggedIn(2, "1");
        assertEquals(first.getString("uuid"), again.getString("uuid"));
        assertNotEquals(first.getString("token"), again.getString("token"));
    }

    @Test
    public void resetPassword() throws Exception {
        String name = "r" + id;
        register(name);
        switchAccount();
        js.resetPassword(name, PW, "newpass123", "newpass123");
        tip("nko_hint_reset_password_success");
        // After the success tip the page returns to the user login panel within 1000 ms, and only
        // then is the new password tried.
        idleUntil(() -> jsCalled("switchToUserLoginPanel()"), 1000);
        js.loginByAccount(name, "newpass123");
        loggedIn(2, "1");
    }

    @Test
    public void autoLoginOfTouristShowsBindPanelAndCancelBindEntersGame() throws Exception {
        String uuid = touristLogin().getString("uuid");
        bindPanel();
        // While the bind panel shows no second callback has been sent; cancelBind sends it with
        // the tourist's uuid.
        assertEquals(1, count("LoginCallback"));
        js.cancelBind();
        assertEquals(uuid, loggedIn(2, "0").getString("uuid"));
    }

    @Test
    public void autoLoginOfAccountGoesStraightIn() throws Exception {
        String uuid = register("a" + id).getString("uuid");
        // No page call is made: a stored account logs in by itself on the next SDKLogin.
        sdkLogin();
        assertEquals(uuid, loggedIn(2, "1").getString("uuid"));
    }

    @Test
    public void facebookLogin() throws Exception {
        sdkLogin();
        js.facebookLogin();
        signIn(facebook("fb" + id));
        JSONObject cb = loggedIn(1, "3");
        assertEquals(cb.getString("uuid"), BackendServer.start().uuidOf("3", "fb" + id));
    }

    @Test
    public void googleLogin() throws Exception {
        sdkLogin();
        js.googleLogin();
        signIn(google(id + "@mail.test"));
        JSONObject cb = loggedIn(1, "4");
        assertEquals(cb.getString("uuid"), BackendServer.start().uuidOf("4", "g-" + id + "@mail.test"));
        Thread.sleep(1100);
        sdkLogin();                                        // the game asks again: the Google account logs in again
        assertEquals(cb.getString("uuid"), loggedIn(2, "4").getString("uuid"));
    }

    @Test
    public void bindGoogleToTourist() throws Exception {
        String uuid = touristLogin().getString("uuid");
        bindPanel();
        js.bindGoogle();
        signIn(google(id + "@mail.test"));
        tip("nko_bind_success");
        assertEquals(uuid, loggedIn(2, "4").getString("uuid"));
        // Binding ties the Google id to the tourist's uuid, so both the callback and the backend
        // give the same uuid.
        assertEquals(uuid, BackendServer.start().uuidOf("4", "g-" + id + "@mail.test"));
    }

    @Test
    public void bindFacebookToTourist() throws Exception {
        String uuid = touristLogin().getString("uuid");
        bindPanel();
        js.bindFacebook();
        signIn(facebook("fb" + id));
        assertEquals(uuid, loggedIn(2, "3").getString("uuid"));
        assertEquals(uuid, BackendServer.start().uuidOf("3", "fb" + id));
    }

    @Test
    public void firstRunActivationSentOnce() throws Exception {
        BackendServer backend = BackendServer.start();
        // The launch in setUp clears isFirstRun once activation is sent; the count taken then must
        // not grow after a second launch and a register.
        idleUntil(() -> !NKDataCenter.getInstance().getBooleanData("isFirstRun", true), 8000);
        int sent = backend.activations().size();
        assertTrue(sent > 0);
        game = TestApp.launch();
        register("f" + id);
        assertEquals(sent, backend.activations().size());
    }

    @Test
    public void aLoginScreenRecreatedWithoutTheGameCloses() {
        TestApp.resetSingletons();                         // the process was gone; Android brings back the login screen alone
        // Started with "auto_login" but without a launched game, the screen has to finish itself
        // at once.
        assertTrue(Robolectric.buildActivity(SDKActivity.class, new Intent().putExtra("type", "auto_login")).setup().get().isFinishing());
    }

    @Test
    public void pageChecksShowTheirTips() throws Exception {
        sdkLogin();
        // Each bad input shows its tip from the page's own checks, and none of them reaches a
        // LoginCallback.
        js.register("", PW, PW);
        tip("nko_hint_account_not_empty");
        js.loginByAccount("player" + id, "12345");
        tip("nko_hint_password_length_invalid");
        js.register("m" + id, PW, "secret124");
        tip("nko_hint_password_differ");
        assertEquals(0, count("LoginCallback"));
    }

    @Test
    public void aReplyCutOffMidwayEndsInAnErrorOnTheHostAndOnTheIp() throws Exception {
        // Listens on a loopback port the system picks.
        HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cut.createContext("/", x -> {
            x.getRequestBody().readAllBytes();
            // Declares a 99-byte body but writes only 8 bytes before closing, so the client sees
            // the reply end midway.
            x.sendResponseHeaders(200, 99);
            x.getResponseBody().write("{\"state\"".getBytes("UTF-8"));
            x.close();
        });
        cut.start();
        try {
            String url = "http://localhost:" + cut.getAddress().getPort() + "/nik/login/device/";
            LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
            NKHttpCallBack callBack = new NKHttpCallBack() {
                @Override
                public void onSuccess(NKResult result) {
                    answers.add("success");
                }

                @Override
                public void onError(String message) {
                    answers.add(message);
                }
            };
            // Host and IP are both the cut server here, so both tries fail; the callback must get
            // exactly one "nkb_server_error" within 15 seconds.
            NKHttpUtil.getInstance().postJson(url, url, "{}", callBack);
            assertEquals("nkb_server_error", answers.poll(15, TimeUnit.SECONDS));
            // Here the host is port 1 on localhost and the IP is the cut server, so the error must
            // come back after the IP try as well.
            NKHttpUtil.getInstance().postJson("http://localhost:1/nik/login/device/", url, "{}", callBack);
            assertEquals("nkb_server_error", answers.poll(15, TimeUnit.SECONDS));
        } finally {
            // Stops without waiting, in the finally so a failed assertion does not leave the port
            // open.
            cut.stop(0);
        }
    }

    @Test
    public void serverErrorsShowTheirTips() throws Exception {
        String name = "e" + id;
        register(name);
        // another phone logs in to the same account: the auto code kept here goes stale (10003)
        post("/nik/login/account/", new JSONObject().put("account_id", name).put("password", NKSDKUtil.MD5(PW)));
        sdkLogin();
        tip("nko_error_auto_code_invalid");
        // The stale code ends in exactly one LogoutCallback.
        assertEquals(1, count("LogoutCallback"));
        js.register(name, PW, PW);
        tip("nko_error_login_username_used");              // 10001
        js.loginByAccount("x" + id, PW);
        tip("nko_error_login_account_not_exists");         // 10002
        js.loginByAccount(name, "wrong12345");
        tip("nko_error_login_account_password_incorrect"); // 10005
        // a Facebook id that already has an account can't be bound to a tourist (11003)
        post("/nik/login/register/", new JSONObject().put("type", "3").put("id", "fb" + id));
        touristLogin();
        bindPanel();
        js.bindFacebook();
        signIn(facebook("fb" + id));
        tip("nko_error_facebook_had_registered");
        // Only the register and the tourist login sent callbacks; the refused bind sends none.
        assertEquals(2, count("LoginCallback"));
    }
}
