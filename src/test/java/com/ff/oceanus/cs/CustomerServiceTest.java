package com.ff.oceanus.cs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.ff.oceanus.cs.net.FFCSAPI;
import com.ff.oceanus.cs.net.FFCSCallBack;
import com.ff.oceanus.cs.ui.CustomerServiceView;
import com.ff.oceanus.cs.ui.EditFeedbackView;
import com.ff.oceanus.cs.ui.FeedbackListView;
import com.ff.oceanus.cs.ui.ImgPreviewView;
import com.ff.oceanus.cs.utils.FFImageUtils;
import com.garratix.haxy.R;
import com.garratix.haxy.TestApp;
import com.garratix.haxy.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Customer service over the game (showCustomerService); its static helpers serve the activities test too. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    /**
     * At least 5 characters long, which the description check requires; it reappears as the row
     * text and in the history.
     */
    static final String DESC = "The login button freezes";
    UnityPlayerActivity a;
    final String role = "r" + System.nanoTime();

    @Before
    public void launch() {
        a = TestApp.launch();
        FFCSSDK.getInstance().onDestroy();                      // its instance outlives the last test's activity
    }

    void show(boolean list) {
        // Role id and "EN" reach the server list and the help URL; list true opens on the feedback
        // list.
        a.showCustomerService("z1", role, "Hero", list, "EN", "ch", "g1", "l1", "Line", "u1", "t1", "s1");
        TestApp.idle();
    }

    /**
     * Screens are stacked as children of the decor view, so the last child is the one showing.
     */
    View top() {
        ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
        return root.getChildAt(root.getChildCount() - 1);
    }

    void click(int id) {
        top().findViewById(id).performClick();
        TestApp.idle();
    }

    void back() {
        a.onBackPressed();
        TestApp.idle();
    }

    // ---- shared helpers

    /** A request to the backend stand-in as the GM's side or another device would make it. */
    static JSONObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18090" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // HttpURLConnection throws on a status of 400 or above, so such a reply fails the calling
        // test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    static JSONArray serverList(String role) throws Exception {
        // Replies are shaped as {"result":{"list":[...]}}.
        return post("/list", "{\"role_id\":\"" + role + "\"}").getJSONObject("result").getJSONArray("list");
    }

    static void gmReply(int id) throws Exception {
        // The GM content is the text the history checks expect.
        post("/reply", "{\"feedback_id\":" + id + ",\"gm_name\":\"GM\",\"gm_content\":\"Fixed in the next patch\"}");
    }

    /** n feedbacks of that type sent for the open role through the client's API. */
    static void seed(android.content.Context context, int n, int type) {
        // Counts successes only, so one failed commit leaves the wait below running until its 5000
        // ms limit.
        AtomicInteger done = new AtomicInteger();
        for (int i = 0; i < n; i++) {
            // Sends as the role of the screen that is open, so call this after show or openCS.
            FFCSAPI.getInstance().commitFeedback(context, FFCSSDK.getInstance().getFFRoleInfo(),
                    0, type, "Problem " + i, null, "", new FFCSCallBack() {
                        public void onSuccess(String r) { done.incrementAndGet(); }
                        public void onError(String e) { }
                    });
        }
        TestApp.idleUntil(() -> done.get() == n, 5000);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }

    /** The list once it shows n rows, the first starting with prefix. */
    static RecyclerView rows(View root, int n, String prefix) {
        // Waits for n items and, when n is above 0, for the first shown row to start with prefix;
        // with n of 0 the prefix is never checked.
        RecyclerView rv = root.findViewById(R.id.ffcs_rv_feedback);
        TestApp.idleUntil(() -> rv.getAdapter().getItemCount() == n
                && (n == 0 || rv.getChildCount() > 0 && text(rv.getChildAt(0), R.id.ffcs_item_feedback_description).startsWith(prefix)), 5000);
        return rv;
    }

    static void scrollToEnd(RecyclerView rv) {
        // The small upward scroll first makes each call a fresh downward scroll to the end, even
        // when the list already sits at the bottom.
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 10000);
        TestApp.idle();
    }

    static Dialog dialog() {
        // A dialog left showing from an earlier step also satisfies the wait, so callers use this
        // right after the action meant to open one.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    /** Taps the add cell, allows storage when asked, and picks n new images in the picker. */
    static void pick(Activity host, View root, int n) throws Exception {
        GridView gv = root.findViewById(R.id.ffcs_gv_image);
        // The add cell is the last item in the grid.
        gv.performItemClick(null, gv.getCount() - 1, 0);
        ShadowActivity s = shadowOf(host);
        // 0 is PERMISSION_GRANTED; otherwise the request is checked to be for storage, granted,
        // and its result delivered by hand.
        if (host.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, s.getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            host.onRequestPermissionsResult(s.getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        }
        ShadowActivity.IntentForResult picker;
        // Skips recorded starts until the GET_CONTENT picker; if there is none, picker becomes
        // null and the loop throws.
        do picker = s.getNextStartedActivityForResult(); while (!Intent.ACTION_GET_CONTENT.equals(picker.intent.getAction()));
        ClipData clip = null;
        for (int i = 0; i < n; i++) {
            File f = new File(host.getCacheDir(), "shot" + System.nanoTime() + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Writes a real 4x4 PNG so the code decoding the image gets valid data.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The first file creates the ClipData and later ones are added to it, as a
            // multi-select result would be.
            if (clip == null) clip = ClipData.newRawUri("", Uri.fromFile(f));
            else clip.addItem(new ClipData.Item(Uri.fromFile(f)));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // Delivered against the picker's own request, so its request code matches.
        s.receiveResult(picker.intent, Activity.RESULT_OK, data);
        TestApp.idle();
        while (s.getNextStartedActivityForResult() != null) ;  // the permission request's record
    }

    /** Nine rows shown: a load-more that can't reach the server keeps them; the next scroll loads the tenth. */
    static void failedLoadMoreKeepsThePageAndLoadsOnTheNextTry(RecyclerView rv) throws Exception {
        // Nothing serves HTTP there, so the load-more request fails.
        setHost("http://127.0.0.1:9");
        scrollToEnd(rv);
        // Lets the failing request end on its own thread before the main looper is idled.
        Thread.sleep(300);
        TestApp.idle();
        assertEquals(9, rv.getAdapter().getItemCount());
        setHost("http://localhost:18090");
        // Scrolls on every poll, because a failed load is retried only by a new scroll.
        TestApp.idleUntil(() -> { scrollToEnd(rv); return rv.getAdapter().getItemCount() == 10; }, 5000);
    }

    static void setHost(String host) throws Exception {
        // Sets the private field on the shared FFCSAPI instance, which changes every later request
        // until it is set back.
        java.lang.reflect.Field f = FFCSAPI.class.getDeclaredField("host");
        f.setAccessible(true);
        f.set(FFCSAPI.getInstance(), host);
    }

    // ---- the jobs over the game

    @Test
    public void sendSeeListReplyAppendDelete() throws Exception {
        show(false);
        assertTrue(top() instanceof CustomerServiceView);
        click(R.id.ffcs_ll_bug);
        type(top(), R.id.ffcs_et_feedback, DESC);
        pick(a, top(), 1);
        click(R.id.ffcs_btn_sure);
        assertEquals("Thank you!", dialogText(R.id.tv_header_title));
        dialog().findViewById(R.id.bt_confirm).performClick();
        TestApp.idle();
        // Confirming the thanks dialog closes the edit view and leaves the home view on top.
        assertTrue(top() instanceof CustomerServiceView);
        JSONObject sent = serverList(role).getJSONObject(0);
        assertEquals(2, sent.getInt("type"));
        assertEquals(1, sent.getJSONArray("imgs").length());
        int id = sent.getInt("feedback_id");
        gmReply(id);

        click(R.id.ffcs_ll_feedback);
        RecyclerView rv = rows(top(), 1, "(Replied)");
        assertTrue(text(rv.getChildAt(0), R.id.ffcs_item_feedback_description).endsWith(": " + DESC));
        rv.getChildAt(0).performClick();
        TestApp.idle();
        RecyclerView history = top().findViewById(R.id.ffcs_rv_feedback_reply);
        assertEquals(View.VISIBLE, history.getChildAt(0).findViewById(R.id.ffcs_feedback_img0).getVisibility());
        // History row 1 repeats the description alongside the GM reply.
        assertEquals(DESC, text(history.getChildAt(1), R.id.ffcs_feedback_record_description));
        assertEquals("Fixed in the next patch", text(history.getChildAt(1), R.id.ffcs_feedback_record_reply));

        click(R.id.ffcs_btn_feedback_append);
        type(top(), R.id.ffcs_et_feedback_append, "Still frozen today");
        click(R.id.ffcs_btn_feedback_confirm);
        TestApp.idleUntil(() -> text(top(), R.id.ffcs_tv_header_title).startsWith("(Sent)"), 5000);
        // An append from the player moves the server status to 3.
        assertEquals(3, BackendServer.start().feedback(id).getInt("status"));
        back();
        rv = rows(top(), 1, "(Sent)");

        rv.getChildAt(0).findViewById(R.id.ffcs_item_feedback_delete).performClick();
        assertEquals("Delete this feedback?", dialogText(R.id.ffcs_dialog_message_header));
        dialog().findViewById(R.id.ffcs_dialog_button_negative).performClick();
        TestApp.idleUntil(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(BackendServer.start().feedback(id));
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void eachTypeWithContactAndUpToThreeImages() throws Exception {
        show(false);
        click(R.id.ffcs_ll_login_abnormal);
        type(top(), R.id.ffcs_et_feedback, "Cannot log in since today");
        type(top(), R.id.ffcs_et_contact, "me@example.com");
        pick(a, top(), 3);
        GridView gv = top().findViewById(R.id.ffcs_gv_image);
        View hidden = gv.getAdapter().getView(3, null, gv);    // the hidden add cell, recycled for the first image
        assertEquals(View.VISIBLE, gv.getAdapter().getView(0, hidden, gv).findViewById(R.id.ffcs_item_gv_image).getVisibility());
        gv.performItemClick(null, 3, 0);                       // full: the add cell opens no picker
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        gv.performItemClick(null, 0, 0);
        TestApp.idle();
        assertTrue(top() instanceof ImgPreviewView);
        // Tapping the preview closes it.
        top().performClick();
        TestApp.idle();
        gv.getChildAt(1).findViewById(R.id.ffcs_item_gv_image_remove).performClick();
        TestApp.idle();
        // 2 images plus the add cell that reappears.
        assertEquals(3, gv.getAdapter().getCount());
        click(R.id.ffcs_btn_sure);
        dialog().findViewById(R.id.bt_confirm).performClick();
        TestApp.idle();
        click(R.id.ffcs_ll_suggest);
        type(top(), R.id.ffcs_et_feedback, "Add a dark mode");
        click(R.id.ffcs_btn_sure);
        dialog();
        JSONArray list = serverList(role);
        // Newest first: index 0 is the suggestion (type 3), and index 1 is the login report (type
        // 1) with its contact and two images.
        assertEquals(3, list.getJSONObject(0).getInt("type"));
        assertEquals(1, list.getJSONObject(1).getInt("type"));
        assertEquals("me@example.com", list.getJSONObject(1).getString("contact_info"));
        assertEquals(2, list.getJSONObject(1).getJSONArray("imgs").length());
    }

    @Test
    public void listLoadsMoreAtTheEndAgainAfterAnAddAndBack() {
        show(false);
        // Eleven seeded: the first page shows 9, and a scroll to the end loads the remaining 2.
        seed(a, 11, 1);
        click(R.id.ffcs_ll_feedback);
        RecyclerView rv = rows(top(), 9, "(Sent)");
        scrollToEnd(rv);
        rows(top(), 11, "(Sent)");
        rv.scrollToPosition(0);
        TestApp.idle();
        rv.getChildAt(0).performClick();
        TestApp.idle();
        click(R.id.ffcs_btn_feedback_append);
        type(top(), R.id.ffcs_et_feedback_append, "Still there");
        RecyclerView history = top().findViewById(R.id.ffcs_rv_feedback_reply);
        // Counted before confirming, since the append adds exactly one record.
        int records = history.getAdapter().getItemCount();
        click(R.id.ffcs_btn_feedback_confirm);
        TestApp.idleUntil(() -> history.getAdapter().getItemCount() == records + 1, 5000);
        back();
        // Going back reloads the list to its first page of 9, and load-more has to work again from
        // there.
        scrollToEnd(rows(top(), 9, "(Sent)"));
        rows(top(), 11, "(Sent)");
    }

    @Test
    public void reAddFromAFinishedFeedback() throws Exception {
        show(false);
        seed(a, 1, 1);
        post("/finish", "{\"feedback_id\":" + serverList(role).getJSONObject(0).getInt("feedback_id") + ",\"role_id\":\"" + role + "\"}");
        click(R.id.ffcs_ll_feedback);
        rows(top(), 1, "(Closed)").getChildAt(0).performClick();
        TestApp.idle();
        // A closed feedback hides the append button and offers re-add instead.
        assertEquals(View.GONE, top().findViewById(R.id.ffcs_btn_feedback_append).getVisibility());
        click(R.id.ffcs_btn_feedback_re_add);
        assertTrue(top() instanceof EditFeedbackView);
        type(top(), R.id.ffcs_et_feedback, "It came back");
        click(R.id.ffcs_btn_sure);
        assertEquals("Thank you!", dialogText(R.id.tv_header_title));
        assertEquals(1, serverList(role).getJSONObject(0).getInt("type"));
        assertEquals(2, serverList(role).length());
    }

    @Test
    public void usingHelpLoadsTheConfiguredPageInTheRolesLanguage() throws Exception {
        show(false);
        click(R.id.ll_using_help);
        WebView web = (WebView) ((ViewGroup) top().findViewById(R.id.ll_content)).getChildAt(0);
        assertEquals("http://localhost:18090/use_help.html?language=EN", shadowOf(web).getLastLoadedUrl());
        Object js = shadowOf(web).getJavascriptInterface("NKJSObject");
        js.getClass().getMethod("receivedMessageFromJS", String.class).invoke(js, "{\"action\":\"go_back\"}");
        TestApp.idle();
        // go_back removes the help view and leaves the home view on top.
        assertTrue(top() instanceof CustomerServiceView);
    }

    @Test
    public void listEntryAndBackKeyCloseTheTopScreen() throws Exception {
        show(true);
        assertTrue(top() instanceof FeedbackListView);
        back();
        assertTrue(top() instanceof CustomerServiceView);
        click(R.id.ffcs_ll_bug);
        type(top(), R.id.ffcs_et_feedback, "half written");
        back();
        assertEquals("Leave without sending this feedback?", dialogText(R.id.ffcs_dialog_message));
        // Here the negative button leaves and drops the draft.
        dialog().findViewById(R.id.ffcs_dialog_button_negative).performClick();
        TestApp.idle();
        assertTrue(top() instanceof CustomerServiceView);
        back();
        // Back from the home view closes customer service.
        assertFalse(top() instanceof CustomerServiceView);
        assertTrue(FFCSSDK.getInstance().onBackPressed());
        // a refresh from another thread while the list's removal is queued
        show(true);
        // Removal and refresh both run off the main thread; after the looper idles, the list must
        // be gone and the refresh must not bring it back.
        Thread other = new Thread(() -> {
            FFCSSDK.getInstance().removeFeedbackList();
            FFCSSDK.getInstance().refreshFeedbackList();
        });
        other.start();
        other.join();
        TestApp.idle();
        assertFalse(top() instanceof FeedbackListView);
    }

    @Test
    public void errorPaths() throws Exception {
        show(false);
        // too short descriptions show their tip and send nothing
        click(R.id.ffcs_ll_bug);
        click(R.id.ffcs_btn_sure);
        assertEquals("Please describe your problem", ShadowToast.getTextOfLatestToast());
        type(top(), R.id.ffcs_et_feedback, "abcd");
        click(R.id.ffcs_btn_sure);
        assertEquals("The description needs at least 5 characters", ShadowToast.getTextOfLatestToast());
        type(top(), R.id.ffcs_et_feedback, "");
        click(R.id.ffcs_title_close);
        assertEquals(0, serverList(role).length());
        // an empty list shows the empty view
        click(R.id.ffcs_ll_feedback);
        // With n of 0, only the item count is awaited.
        rows(top(), 0, "");
        TestApp.idleUntil(() -> { ArrayList<View> v = new ArrayList<>(); top().findViewsWithText(v, "No feedback yet", View.FIND_VIEWS_WITH_TEXT); return !v.isEmpty(); }, 5000);
        // Reloads while the list is empty; the pause lets the request finish before idling.
        FFCSSDK.getInstance().refreshFeedbackList();           // empty again
        Thread.sleep(300);
        TestApp.idle();
        click(R.id.ffcs_title_close);
        // a failed load-more keeps the page and loads on the next try
        seed(a, 10, 2);
        gmReply(serverList(role).getJSONObject(0).getInt("feedback_id"));
        click(R.id.ffcs_ll_feedback);
        RecyclerView rv = rows(top(), 9, "(Replied)");
        failedLoadMoreKeepsThePageAndLoadsOnTheNextTry(rv);
        // the server refusing an append shows the failure dialog
        rv.scrollToPosition(0);
        TestApp.idle();
        rv.getChildAt(0).performClick();
        TestApp.idle();
        // Removing the first feedback on the server makes the append below be refused.
        post("/delete", "{\"feedback_id\":" + serverList(role).getJSONObject(0).getInt("feedback_id") + ",\"role_id\":\"" + role + "\"}");
        click(R.id.ffcs_btn_feedback_append);
        type(top(), R.id.ffcs_et_feedback_append, "Any news?");
        click(R.id.ffcs_btn_feedback_confirm);
        assertEquals("Sending failed", dialogText(R.id.tv_header_title));
        dialog().findViewById(R.id.bt_confirm).performClick();
        back();
        // the server refusing a delete says so and keeps the row
        rv.getChildAt(0).findViewById(R.id.ffcs_item_feedback_delete).performClick();
        dialog().findViewById(R.id.ffcs_dialog_button_negative).performClick();
        // Deleting a feedback already gone is refused, so all 10 rows stay.
        TestApp.idleUntil(() -> "Could not delete".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(10, rv.getAdapter().getItemCount());
    }

    @Test
    public void aPickedMediaDocumentGivesTheImagesFile() {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.png");
        // The insert gives a content URI with an id, and the DATA column of that row holds its
        // file path.
        Uri item = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Cursor c = a.getContentResolver().query(item, null, null, null, null);
        c.moveToFirst();
        String file = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        c.close();
        // Registering the media documents provider lets the document URI built below be recognized
        // as one.
        ProviderInfo documents = new ProviderInfo();
        documents.authority = "com.android.providers.media.documents";
        documents.packageName = "com.android.providers.media";
        documents.name = "MediaDocumentsProvider";
        shadowOf(a.getPackageManager()).addOrUpdateProvider(documents);
        shadowOf(a.getPackageManager()).addIntentFilterForProvider(new ComponentName(documents.packageName, documents.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // The document id is "image:" followed by the MediaStore row id.
        Uri picked = DocumentsContract.buildDocumentUri(documents.authority, "image:" + ContentUris.parseId(item));
        // handleImage takes either the picker's Intent or a bare Uri and gives the same file for
        // both.
        assertEquals(file, FFImageUtils.handleImage(a, new Intent().setData(picked)));
        assertEquals(file, FFImageUtils.handleImage(a, picked));
    }
}
