/*
 * Tests UnityPlayerActivity's QR scan and quick share against a running BackendServer. A PC-side
 * ticket is requested over HTTP and its JSON is typed into the real CaptureActivity. The scanner's
 * result is then handed back to the activity, whose answer arrives on Unity's ScanCallback or as a
 * started store Intent. Share tests register a fake composer so the share Intent resolves, then
 * feed back a result and read ShareCallback.
 */
package com.garratix.haxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.vending.billing.StoreActivity;
import com.miririx.NKScannerListener;
import com.miririx.NKUtil;
import com.miririx.scanner.CaptureActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 11 and 12: QR scan of a PC's login and pay codes, and share, from UnityPlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScanShareJobsTest {
    /**
     * Started once for the class with the same call TestApp makes at each launch; the tests read
     * tickets, orders and payments from it.
     */
    private static final BackendServer SERVER = BackendServer.start();
    private UnityPlayerActivity a;

    @Before
    public void setUp() {
        a = TestApp.launch();
    }

    @Test
    public void scanLogsThePcInAndPaysThePcOrder() throws Exception {
        a.QRScanFun();
        TestApp.idle();
        // Scanning before login only shows a toast and opens no scanner.
        assertEquals(a.getString(R.string.nkb_tip_login_needed_before_scan), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        String uuid = TestApp.login(a);

        // Scanning the ticket's JSON must bind the ticket to the account just logged in.
        JSONObject login = ticket("{\"type\":\"login_pc\"}");
        assertEquals("0x000000", scanned(login.toString()));
        assertEquals(uuid, SERVER.ticketUser(login.getString("ticket")));

        JSONObject pay = ticket("{\"type\":\"pay_pc\",\"role_id\":\"r9\",\"role_name\":\"Hero\",\"server_id\":\"s3\","
                + "\"amount\":600,\"product_id\":\"recharge69\",\"product_name\":\"60 Gold\",\"extra\":\"x9\"}");
        scan(pay.toString());
        Intent[] store = new Intent[1];
        // The store opens only after the pay server answers on another thread, so the started
        // Intent is polled for; the array lets the lambda keep it.
        TestApp.idleUntil(() -> (store[0] = shadowOf(a).getNextStartedActivity()) != null, 10000);
        // the order the PC made is paid through the pay job: an order on the pay server, then the store (which answers unpaid)
        assertEquals(StoreActivity.class.getName(), store[0].getComponent().getClassName());
        assertEquals("recharge69", store[0].getStringExtra("sku"));
        assertEquals(uuid, SERVER.ticketUser(pay.getString("ticket")));
        JSONObject order = SERVER.orders().get(SERVER.orders().size() - 1);
        // The PC's fields reach the order: server_id arrives as line_id, and amount 600 as 6.0.
        assertEquals(uuid + " r9 Hero s3 60 Gold x9 6.0", order.getString("user_id") + " " + order.getString("role_id") + " "
                + order.getString("role_name") + " " + order.getString("line_id") + " " + order.getString("product_name") + " "
                + order.getString("extra") + " " + order.getDouble("amount"));
        assertFalse(SERVER.isPaid(order.getString("orderid")));
        // A pay code sends no ScanCallback; since scan() cleared the log, null means none for this
        // scan.
        assertNull(TestApp.lastUnity("ScanCallback"));
    }

    @Test
    public void badCodesAreRefusedAndVerifyTicketAnswersLikewise() throws Exception {
        String uuid = TestApp.login(a);
        // Each bad input has its own code: text that is not JSON, an empty ticket, an unknown
        // type.
        assertEquals("0x000034", scanned("not a qr code of ours"));
        assertEquals("0x000010", scanned("{\"ticket\":\"\",\"type\":\"login_pc\"}"));
        assertEquals("0x000034", scanned("{\"ticket\":\"abc\",\"type\":\"coupon\"}"));
        JSONObject login = ticket("{\"type\":\"login_pc\"}");
        String used = login.toString();
        login.remove("login_host");
        assertEquals("0x000000", scanned(login.toString())); // no host in the code: the configured scan host
        assertEquals("10003", scanned(used)); // a ticket is used once
        JSONObject elsewhere = ticket("{\"type\":\"login_pc\"}").put("login_host", "http://login.example");
        assertEquals("0x000034", scanned(elsewhere.toString())); // a code naming another host gets no account

        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // The listener may be called off the main thread, hence a thread-safe queue. The regex
        // keeps only the value of "code", or the whole JSON if none matches.
        NKScannerListener listener = (code, json) -> answers.add(code + " " + json.replaceAll(".*\"code\":\"([^\"]*)\".*", "$1"));
        JSONObject fresh = ticket("{\"type\":\"login_pc\"}");
        NKUtil.verifyTicket(fresh.toString(), listener);
        assertEquals("0 0x000000", answers.poll(10, TimeUnit.SECONDS));
        assertEquals(uuid, SERVER.ticketUser(fresh.getString("ticket")));
        NKUtil.verifyTicket("not json", listener);
        NKUtil.verifyTicket("{\"ticket\":\"\",\"type\":\"login_pc\",\"login_host\":\"\",\"login_port\":\"\"}", listener);
        NKUtil.verifyTicket(elsewhere.toString(), listener);
        // The three bad inputs each answer -1, in call order, with the same codes the scan path
        // gave.
        TestApp.idleUntil(() -> answers.size() == 3, 10000);
        assertEquals("[-1 0x000034, -1 0x000010, -1 0x000034]", answers.toString());
    }

    @Test
    public void quickShareHandsTheLinkToFacebookAndUnityGetsTheResult() throws Exception {
        facebookInstalled();
        a.QuickShare("Facebook", "https://game.example/pic.png", "Join me", "Come play", "https://game.example/invite");
        TestApp.idle();
        Intent share = shadowOf(a).getNextStartedActivityForResult().intent;
        // The share goes to com.facebook.katana with the title as subject, and the description and
        // link joined by a newline as text.
        assertEquals(Intent.ACTION_SEND + " com.facebook.katana Join me", share.getAction() + " " + share.getPackage() + " "
                + share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Come play\nhttps://game.example/invite", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals("0", TestApp.lastUnity("ShareCallback"));
    }

    @Test
    public void shareToAnotherChannelOnlyLogsAndNoFacebookAppFails() throws Exception {
        a.QuickShare("Twitter", "", "Join me", "Come play", "https://game.example/invite");
        a.QuickShare("Facebook", "", "Join me", "Come play", "https://game.example/invite");
        TestApp.idle();
        // Neither call starts anything: another channel is only logged, with its name at the end,
        // and Facebook without its app answers "-1".
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("-1", TestApp.lastUnity("ShareCallback"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityGame")) logged |= item.msg.endsWith(" Twitter");
        assertTrue(logged);
        facebookInstalled();
        a.QuickShare("Facebook", "", "Join me", "Come play", "https://game.example/invite");
        TestApp.idle();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled share answers "1".
        assertEquals("1", TestApp.lastUnity("ShareCallback"));
    }

    // ------------------------------------------------------------------ helpers

    /** The PC side asks the scan server for a ticket; the answer is the text its QR code shows. */
    private static JSONObject ticket(String request) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/nik/ticket").openConnection();
        // setDoOutput makes the request a POST whose body is the ticket request.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(request.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** QRScanFun opens the scanner; the code's text is scanned there and its result comes back as Android delivers it. */
    private void scan(String text) {
        // Clearing the log also clears earlier Unity messages, so scanned() waits for this scan's
        // ScanCallback and not an older one.
        ShadowLog.clear();
        a.QRScanFun();
        TestApp.idle();
        Intent open = shadowOf(a).getNextStartedActivity();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, open).setup().get();
        // The scanner's layout holds the text field at child 0 and the submit view at child 1;
        // typing then clicking hands the text to the scanner.
        ViewGroup screen = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) screen.getChildAt(0)).setText(text);
        screen.getChildAt(1).performClick();
        // The scanner's own result code and Intent go to the activity's onActivityResult.
        shadowOf(a).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Scans the text and answers the code of the ScanCallback that Unity gets. */
    private String scanned(String text) throws Exception {
        scan(text);
        TestApp.idleUntil(() -> TestApp.lastUnity("ScanCallback") != null, 10000);
        return new JSONObject(TestApp.lastUnity("ScanCallback")).getString("code");
    }

    private void facebookInstalled() throws Exception {
        // The composer must exist before its ACTION_SEND text/plain filter is added; then a share
        // Intent for this package resolves.
        ComponentName composer = new ComponentName("com.facebook.katana", "com.facebook.composer.ShareActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(composer);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(composer, send);
    }
}
