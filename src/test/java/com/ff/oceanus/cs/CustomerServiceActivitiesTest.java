package com.ff.oceanus.cs;

import static com.ff.oceanus.cs.CustomerServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.ff.oceanus.cs.activity.CustomerServiceActivity;
import com.ff.oceanus.cs.activity.EditFeedbackActivity;
import com.ff.oceanus.cs.activity.FeedbackListActivity;
import com.ff.oceanus.cs.activity.ImgPreviewActivity;
import com.ff.oceanus.cs.entity.FFRoleInfo;
import com.ff.oceanus.cs.net.FFCSAPI;
import com.garratix.haxy.R;
import com.garratix.haxy.TestApp;
import com.garratix.haxy.UnityPlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Customer service as activities (FFCSSDK.openCSold): each started screen is built as Android would. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivitiesTest {
    UnityPlayerActivity a;
    /**
     * JUnit makes a new instance per test, so each test's server list holds only its own feedback.
     */
    final String role = "r" + System.nanoTime();

    @Before
    public void launch() {
        a = TestApp.launch();
        // The SDK singleton outlives the previous test's activity, so its state is dropped first.
        FFCSSDK.getInstance().onDestroy();
        FFCSAPI.getInstance().setFeedbackType(-1);              // as a new process has it
    }

    /**
     * Fills the role with fixed values; "EN" is the language the help URL is later checked for,
     * and list picks whether the list or the home screen opens first.
     */
    Activity openCS(boolean list) {
        FFRoleInfo r = new FFRoleInfo();
        r.setRoleId(role);
        r.setRoleName("Hero");
        r.setUuid("u1");
        r.setToken("t1");
        r.setGameId("g1");
        r.setServerId("s1");
        r.setZoneId("z1");
        r.setLanguage("EN");
        FFCSSDK.getInstance().openCSold(a, r, list);
        return next(a);
    }

    /** The activity that from started last, created, started and resumed. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) {
        // Takes the most recent recorded start, so each started activity can be built only once;
        // if nothing was started, i is null and the next line throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            // setup runs create, start and resume, and the intent is passed along so the activity
            // receives the extras its caller put in it.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static View root(Activity x) {
        return x.getWindow().getDecorView();
    }

    /**
     * Idling after the click lets posted handlers run before the started intent is read.
     */
    static Activity open(Activity x, int id) {
        x.findViewById(id).performClick();
        TestApp.idle();
        return next(x);
    }

    /**
     * For clicks that stay on the current screen.
     */
    static void click(Activity x, int id) {
        x.findViewById(id).performClick();
        TestApp.idle();
    }

    @Test
    public void sendSeeListReplyAppendDelete() throws Exception {
        Activity home = openCS(false);
        assertTrue(home instanceof CustomerServiceActivity);
        Activity edit = open(home, R.id.ffcs_ll_bug);
        type(root(edit), R.id.ffcs_et_feedback, DESC);
        pick(edit, root(edit), 1);
        click(edit, R.id.ffcs_btn_sure);
        // The thanks dialog appears only after the send went through.
        assertEquals("Thank you!", dialogText(R.id.tv_header_title));
        dialog().findViewById(R.id.bt_confirm).performClick();
        assertTrue(edit.isFinishing());
        JSONObject sent = serverList(role).getJSONObject(0);
        // The bug entry sends type 2; the other test shows the login entry sending 1 and the
        // suggestion sending 3.
        assertEquals(2, sent.getInt("type"));
        assertEquals(1, sent.getJSONArray("imgs").length());
        int id = sent.getInt("feedback_id");
        gmReply(id);

        Activity list = open(home, R.id.ffcs_ll_feedback);
        // A GM reply makes the row's description start with "(Replied)", and the text follows
        // after ": ".
        RecyclerView rv = rows(root(list), 1, "(Replied)");
        assertTrue(text(rv.getChildAt(0), R.id.ffcs_item_feedback_description).endsWith(": " + DESC));
        rv.getChildAt(0).performClick();
        Activity detail = next(list);
        TestApp.idle();
        RecyclerView history = detail.findViewById(R.id.ffcs_rv_feedback_reply);
        // History row 0 is the original report with its picked image shown; row 1 holds the GM
        // reply.
        assertEquals(View.VISIBLE, history.getChildAt(0).findViewById(R.id.ffcs_feedback_img0).getVisibility());
        assertEquals("Fixed in the next patch", text(history.getChildAt(1), R.id.ffcs_feedback_record_reply));

        click(detail, R.id.ffcs_btn_feedback_append);
        type(root(detail), R.id.ffcs_et_feedback_append, "Still frozen today");
        click(detail, R.id.ffcs_btn_feedback_confirm);
        // After an append, the header switches to "(Sent)" and the server stores status 3.
        TestApp.idleUntil(() -> text(root(detail), R.id.ffcs_tv_header_title).startsWith("(Sent)"), 5000);
        assertEquals(3, BackendServer.start().feedback(id).getInt("status"));
        detail.onBackPressed();
        // The detail was started for a result, so its result code is delivered to the list by
        // hand, and that reload is what shows "(Sent)".
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), null);
        rv = rows(root(list), 1, "(Sent)");

        rv.getChildAt(0).findViewById(R.id.ffcs_item_feedback_delete).performClick();
        // In this confirm dialog, the negative button is the one that deletes.
        dialog().findViewById(R.id.ffcs_dialog_button_negative).performClick();
        TestApp.idleUntil(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(BackendServer.start().feedback(id));
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void eachTypeWithContactAndUpToThreeImages() throws Exception {
        Activity home = openCS(false);
        Activity edit = open(home, R.id.ffcs_ll_login_abnormal);
        type(root(edit), R.id.ffcs_et_feedback, "Cannot log in since today");
        type(root(edit), R.id.ffcs_et_contact, "me@example.com");
        pick(edit, root(edit), 3);
        GridView gv = edit.findViewById(R.id.ffcs_gv_image);
        // With three images, position 3 is the add cell, which opens no picker once the grid is
        // full.
        gv.performItemClick(null, 3, 0);
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        gv.performItemClick(null, 0, 0);
        Activity preview = next(edit);
        assertTrue(preview instanceof ImgPreviewActivity);
        click(preview, R.id.iv_preview);
        assertTrue(preview.isFinishing());
        // Removing the second image leaves 2 images plus the add cell again, which makes the count
        // of 3.
        gv.getChildAt(1).findViewById(R.id.ffcs_item_gv_image_remove).performClick();
        TestApp.idle();
        assertEquals(3, gv.getAdapter().getCount());
        click(edit, R.id.ffcs_btn_sure);
        dialog().findViewById(R.id.bt_confirm).performClick();
        Activity edit2 = open(home, R.id.ffcs_ll_suggest);
        type(root(edit2), R.id.ffcs_et_feedback, "Add a dark mode");
        click(edit2, R.id.ffcs_btn_sure);
        dialog();
        JSONArray list = serverList(role);
        // The server lists newest first: index 0 is the suggestion (type 3), and index 1 is the
        // login report (type 1) with its contact and its two remaining images.
        assertEquals(3, list.getJSONObject(0).getInt("type"));
        assertEquals(1, list.getJSONObject(1).getInt("type"));
        assertEquals("me@example.com", list.getJSONObject(1).getString("contact_info"));
        assertEquals(2, list.getJSONObject(1).getJSONArray("imgs").length());
    }

    @Test
    public void listShowsNineAndLoadsMoreAtTheEnd() {
        Activity home = openCS(false);
        // The first page holds 9 rows, so the tenth appears only after a scroll to the end.
        seed(home, 10, 1);
        Activity list = open(home, R.id.ffcs_ll_feedback);
        scrollToEnd(rows(root(list), 9, "(Sent)"));
        rows(root(list), 10, "(Sent)");
    }

    @Test
    public void listEntryReAddAndBackKey() throws Exception {
        seed(openCS(false), 1, 1);
        // Closing the feedback on the server makes the list show "(Closed)" and the detail offer
        // re-add.
        post("/finish", "{\"feedback_id\":" + serverList(role).getJSONObject(0).getInt("feedback_id") + ",\"role_id\":\"" + role + "\"}");
        // Opens straight onto the list activity.
        Activity list = openCS(true);
        rows(root(list), 1, "(Closed)").getChildAt(0).performClick();
        Activity detail = next(list);
        Activity edit = open(detail, R.id.ffcs_btn_feedback_re_add);
        assertTrue(edit instanceof EditFeedbackActivity);
        type(root(edit), R.id.ffcs_et_feedback, "It came back");
        edit.onBackPressed();
        assertEquals("Leave without sending this feedback?", dialogText(R.id.ffcs_dialog_message));
        // Here the positive button keeps the user editing, so the activity stays open.
        dialog().findViewById(R.id.ffcs_dialog_button_positive).performClick();
        assertFalse(edit.isFinishing());
        click(edit, R.id.ffcs_btn_sure);
        assertEquals("Thank you!", dialogText(R.id.tv_header_title));
        assertEquals(1, serverList(role).getJSONObject(0).getInt("type"));
        // Both the closed feedback and the re-added one are on the server.
        assertEquals(2, serverList(role).length());
        list.onBackPressed();
        assertTrue(list.isFinishing());
        // A list that was opened directly goes back by starting the home activity.
        assertTrue(next(list) instanceof CustomerServiceActivity);
    }

    @Test
    public void usingHelpLoadsTheConfiguredPageInTheRolesLanguage() throws Exception {
        Activity help = open(openCS(false), R.id.ll_using_help);
        WebView web = (WebView) ((ViewGroup) help.findViewById(R.id.ll_content)).getChildAt(0);
        assertEquals("http://localhost:18090/use_help.html?language=EN", shadowOf(web).getLastLoadedUrl());
        Object js = shadowOf(web).getJavascriptInterface("NKJSObject");
        // Calls the bridge by reflection, the way the page's script would; go_back closes the help
        // screen.
        js.getClass().getMethod("receivedMessageFromJS", String.class).invoke(js, "{\"action\":\"go_back\"}");
        TestApp.idle();
        assertTrue(help.isFinishing());
    }

    @Test
    public void errorPaths() throws Exception {
        // a screen recreated with no role (the process was gone) closes
        assertTrue(Robolectric.buildActivity(FeedbackListActivity.class).setup().get().isFinishing());
        Activity home = openCS(false);
        Activity edit = open(home, R.id.ffcs_ll_bug);
        click(edit, R.id.ffcs_btn_sure);
        assertEquals("Please describe your problem", ShadowToast.getTextOfLatestToast());
        type(root(edit), R.id.ffcs_et_feedback, "abcd");
        click(edit, R.id.ffcs_btn_sure);
        assertEquals("The description needs at least 5 characters", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt reached the server.
        assertEquals(0, serverList(role).length());
        Activity empty = open(home, R.id.ffcs_ll_feedback);
        TestApp.idleUntil(() -> { ArrayList<View> v = new ArrayList<>(); root(empty).findViewsWithText(v, "No feedback yet", View.FIND_VIEWS_WITH_TEXT); return !v.isEmpty(); }, 5000);
        shadowOf(empty).callOnActivityResult(123, Activity.RESULT_OK, null); // back from a detail: reloaded, empty again
        // The reload runs off the main thread; the pause lets it finish before the looper is
        // idled.
        Thread.sleep(300);
        TestApp.idle();

        // Ten type-2 reports, with a reply on the newest one, so row 0 reads "(Replied)" and a
        // tenth row waits on page two.
        seed(home, 10, 2);
        gmReply(serverList(role).getJSONObject(0).getInt("feedback_id"));
        Activity list = open(home, R.id.ffcs_ll_feedback);
        RecyclerView rv = rows(root(list), 9, "(Replied)");
        failedLoadMoreKeepsThePageAndLoadsOnTheNextTry(rv);

        rv.scrollToPosition(0);
        TestApp.idle();
        rv.getChildAt(0).performClick();
        Activity detail = next(list);
        // The feedback is removed on the server before the append, so the append is refused.
        post("/delete", "{\"feedback_id\":" + serverList(role).getJSONObject(0).getInt("feedback_id") + ",\"role_id\":\"" + role + "\"}");
        click(detail, R.id.ffcs_btn_feedback_append);
        type(root(detail), R.id.ffcs_et_feedback_append, "Any news?");
        click(detail, R.id.ffcs_btn_feedback_confirm);
        assertEquals("Sending failed", dialogText(R.id.tv_header_title));
    }
}
