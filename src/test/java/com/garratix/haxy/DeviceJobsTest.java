/*
 * Drives UnityPlayerActivity's photo, permission and device-helper calls in Robolectric and checks
 * what reaches Unity, which TestApp.lastUnity reads back from the "Unity" log tag. Each test gets
 * a freshly launched activity. Results that Android would deliver, such as camera and gallery
 * results and permission answers, are fed in through the activity's shadow by the helpers at the
 * end. Work that finishes on other threads is awaited with TestApp.idleUntil, and ShadowLog is
 * cleared where a later message must be told apart from an earlier one.
 */
package com.garratix.haxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import com.miririx.NKBaseSDK;
import com.miririx.NKConfig;
import com.miririx.NKLog;
import com.miririx.NKUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs 13 to 15: photos, permissions and the device helpers, from UnityPlayerActivity. Graphics run in
 * Robolectric's default (legacy) mode: NATIVE has no Linux Arm library for SDK 35, and legacy mode
 * writes and reads real JPEG sizes for files and bytes, though a bitmap read from a stream is a
 * 100x100 stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * The five permissions the no-argument CheckPermission must ask for, in this order, since
     * assertArrayEquals compares position by position.
     */
    private static final String[] ASKED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Set anew before every test by TestApp.launch, which also resets the app's singletons, so no
     * test sees another's activity or SDK state.
     */
    private UnityPlayerActivity a;

    @Before
    public void setUp() {
        a = TestApp.launch();
    }

    @Test
    public void cameraAndPickedPhotosComeBackAsBase64Jpegs() throws Exception {
        a.TakePhotoChoose();
        // The camera Intent's "output" extra is the file URI the activity reads when RESULT_OK
        // arrives, so the JPEG must be written there before receiveResult.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        jpeg(new File(((Uri) camera.getParcelableExtra("output")).getPath()), 1000, 2000);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // Both sizes keep the 1:2 shape and fit the 500x750 and 60x80 bounds checked below:
        // 1000x2000 scales by 750/2000 = 0.375 to 375x750, and by 80/2000 = 0.04 to 40x80.
        assertEquals("375x750 40x80", size("ShowPhoto") + " " + size("SaveMiniPhoto"));

        // the gallery answers a MediaStore item whose row gives the file's path
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
        Uri item = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Cursor c = a.getContentResolver().query(item, null, null, null, null);
        c.moveToFirst();
        // The path is read back from the row itself, so the JPEG lands where the activity looks
        // when it queries the same URI.
        File file = new File(c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)));
        c.close();
        jpeg(file, 800, 600);
        pick(item);
        // Here the width limits: 800x600 scales by 500/800 = 0.625 to 500x375, and by 60/800 =
        // 0.075 to 60x45.
        assertEquals("500x375 60x45", size("ShowPhoto") + " " + size("SaveMiniPhoto"));
        // a file URI has no row: the bitmap is read and compressed on YaSuoPicThread
        ShadowLog.clear();
        pick(Uri.fromFile(file));
        // The compression runs off the main thread, so the test polls for up to five seconds
        // instead of idling once.
        TestApp.idleUntil(() -> TestApp.lastUnity("SaveMiniPhoto") != null, 5000);
        String[] show = size("ShowPhoto").split("x"), mini = size("SaveMiniPhoto").split("x");
        assertTrue(Integer.parseInt(show[0]) <= 500 && Integer.parseInt(show[1]) <= 750);
        assertTrue(Integer.parseInt(mini[0]) <= 60 && Integer.parseInt(mini[1]) <= 80);
        assertEquals(1, logs("UnityGame", "YaSuoPicThread SaveMiniPhoto"));
    }

    @Test
    public void cancelledOrEmptyPicksSendNoPhoto() {
        a.TakePhotoChoose();
        // A cancelled camera result answers Unity with CandleShowPhoto and an empty message, which
        // lastUnity returns as "" rather than null.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("", TestApp.lastUnity("CandleShowPhoto"));
        a.TakePickChoose();
        // A RESULT_OK with no Intent, and then one whose Intent has no data URI, must both be
        // ignored.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        a.TakePickChoose();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        TestApp.idle();
        assertNull(TestApp.lastUnity("ShowPhoto"));
    }

    @Test
    public void permissionsAreCheckedAskedAndGranted() {
        assertFalse(a.CheckPermission(Manifest.permission.CAMERA));
        assertFalse(a.IsAndroidAudioPermission());
        // The no-argument form asks for all of ASKED under request code 1.
        a.CheckPermission();
        ShadowActivity.PermissionsRequest all = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, all.requestCode);
        assertArrayEquals(ASKED, all.requestedPermissions);
        allow(all.requestCode, all.requestedPermissions);
        assertTrue(a.CheckPermission(Manifest.permission.CAMERA));
        assertTrue(a.IsAndroidAudioPermission());
        a.CheckPermission();
        // After the grant no new request is made: the last request is still the same object.
        assertSame(all, shadowOf(a).getLastRequestedPermission());

        // AskPermission asks for one permission under code 666, and a grant is passed to Unity as
        // PermissionGranted with the permission's name.
        a.AskPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowActivity.PermissionsRequest one = shadowOf(a).getLastRequestedPermission();
        assertEquals(666, one.requestCode);
        allow(one.requestCode, one.requestedPermissions);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, TestApp.lastUnity("PermissionGranted"));
        int sent = TestApp.unityMessages().size();
        answer(666, new String[0], new int[0]);                // an interrupted request answers nothing
        assertEquals(sent, TestApp.unityMessages().size());
    }

    @Test
    public void deniedForGoodOffersTheSettingsAndTheSdkAsksBeforeItsInit() {
        String mic = Manifest.permission.RECORD_AUDIO;
        // With the rationale flag true, a denial shows no dialog. With it false, as next, the
        // activity shows the dialog that leads to the settings.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(mic, true);
        deny(mic);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(mic, false);
        deny(mic);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + a.getPackageName(), open.getAction() + " " + open.getDataString());
        deny(mic);
        // The negative button reports the denial to Unity as PermissionDenied instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertEquals(mic, TestApp.lastUnity("PermissionDenied"));

        // The SDK's init must not run while its explanation dialog is showing, so onInit lines are
        // counted before and after.
        int inits = logs("UnityGame", "onInit()");
        NKBaseSDK.getInstance().checkAndRequestPermission(a);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.show_permission_request_content), shadowOf(ask).getMessage().toString());
        assertEquals(inits, logs("UnityGame", "onInit()"));
        // Accepting makes the SDK request its permissions under code 124, and granting them runs
        // init once.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        ShadowActivity.PermissionsRequest sdk = shadowOf(a).getLastRequestedPermission();
        assertEquals(124, sdk.requestCode);
        allow(sdk.requestCode, sdk.requestedPermissions);
        assertEquals(inits + 1, logs("UnityGame", "onInit()"));
        // With the permissions held, a second call shows no new dialog (the latest is still the
        // old one) and inits straight away.
        NKBaseSDK.getInstance().checkAndRequestPermission(a);
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(inits + 2, logs("UnityGame", "onInit()"));
    }

    @Test
    public void deviceHelpersShowTheirEffect() throws Exception {
        a.OpenURL("https://game.example/news");
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://game.example/news", open.getAction() + " " + open.getDataString());
        a.LaunchAPK("/sdcard/Download/update.apk");
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("file:///sdcard/Download/update.apk application/vnd.android.package-archive", install.getDataString() + " " + install.getType());
        a.GetAlbumPath();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(), TestApp.lastUnity("SetAndroidAlbumPath"));
        // With the config as loaded the check answers "0". The last test turns checkEmulator on
        // and gets "1".
        a.IsEmulator();
        assertEquals("0", TestApp.lastUnity("CallBackIsemulator"));
        a.CopyTextToClipboard("INVITE-42");
        TestApp.idle();
        assertEquals("INVITE-42", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        // A market: handler in com.android.vending makes sdkFiveStars open this package's store
        // page in that app.
        installed("com.android.vending", "market");
        a.sdkFiveStars();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.vending market://details?id=com.garratix.haxy", store.getPackage() + " " + store.getDataString());
        byte[] page;
        try (InputStream in = a.getAssets().open("nksdk/login.html")) {
            page = in.readAllBytes();
        }
        // Both LoadAB forms answer the asset's exact bytes; the extra 7 changes nothing in the
        // result.
        assertArrayEquals(page, a.LoadAB("nksdk/login.html"));
        assertArrayEquals(page, a.LoadAB("nksdk/login.html", 7));

        assertEquals(2, a.mUnityPlayer.getChildCount()); // splash 2 and the loading bar
        a.ShowProgressBar();
        TestApp.idle();
        TextView percent = a.mUnityPlayer.findViewById(R.id.nko_progress_text);
        // The wait ends once the bar's text reads as a whole percentage, such as "37%".
        TestApp.idleUntil(() -> percent.getText().toString().matches("\\d+%"), 3000);
        a.hideSplash();
        TestApp.idle();
        // hideSplash removes splash 2 and leaves only the loading bar's container, the parent of
        // the percent text.
        assertEquals(1, a.mUnityPlayer.getChildCount());
        assertSame(percent.getParent(), a.mUnityPlayer.getChildAt(0));
        a.mBarWorking2 = false;

        // NKLog.MiriRix is not among the reset singletons, so its level outlives the test. DEBUG
        // lets the two lines through, and finally puts ERROR back even if a call throws.
        NKLog.MiriRix.setLevel(Log.DEBUG);
        try {
            a.SubmitCustomInfo("vip", "https://game.example/vip");
            a.enterGame();
        } finally {
            NKLog.MiriRix.setLevel(Log.ERROR);
        }
        assertEquals(1, logs("MiriRix", "submitCustomInfo -- vip:https://game.example/vip"));
        assertEquals(1, logs("MiriRix", "enter game: NKSDK"));

        NKUtil.NetworkGRPCRequest(a, () -> { }); // its progress dialog closes when the task is done
        // The dialog is taken right after the call; the task then has three seconds to close it.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestApp.idleUntil(() -> !progress.isShowing(), 3000);
    }

    @Test
    public void helperBranchesEmulatorCheckWebRatingAndMissingAsset() throws Exception {
        // The properties field is private, so reflection sets checkEmulator on the live config
        // instance.
        Field f = NKConfig.class.getDeclaredField("properties");
        f.setAccessible(true);
        ((Properties) f.get(NKConfig.getInstatnce())).setProperty("checkEmulator", "true");
        a.IsEmulator();
        assertEquals("1", TestApp.lastUnity("CallBackIsemulator")); // Robolectric's device has no dialer and no light sensor
        // With no market: handler and no browser, sdkFiveStars starts nothing.
        a.sdkFiveStars();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Once a browser handles https, sdkFiveStars opens the store's web page for this package.
        installed("com.android.browser", "https");
        a.sdkFiveStars();
        assertEquals("https://play.google.com/store/apps/details?id=com.garratix.haxy", shadowOf(a).getNextStartedActivity().getDataString());
        // A missing asset gives an empty array from both forms, not null or an exception.
        assertEquals(0, a.LoadAB("no/such.ab").length);
        assertEquals(0, a.LoadAB("no/such.ab", 7).length);
    }

    // ------------------------------------------------------------------ helpers

    /** The camera or gallery writes a real JPEG of that size at the file. */
    private static void jpeg(File file, int w, int h) throws Exception {
        // The parent directory is created first, since an output path's directory may not exist
        // yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The JPEG that Unity got in Base64 for that method, as "WxH". */
    private static String size(String method) {
        // NO_WRAP matches a one-line Base64 message. The first two bytes must be the JPEG
        // start-of-image marker before the bytes are decoded and measured.
        byte[] bytes = Base64.decode(TestApp.lastUnity(method), Base64.NO_WRAP);
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return b.getWidth() + "x" + b.getHeight();
    }

    private void pick(Uri picked) {
        a.TakePickChoose();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK + " image/*", gallery.getAction() + " " + gallery.getType());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The person taps Allow: the permissions are granted, then Android delivers the answer. */
    private void allow(int code, String[] permissions) {
        // Granting first means checkSelfPermission already reports granted when the callback runs;
        // the zero-filled results are PERMISSION_GRANTED for each.
        shadowOf(a.getApplication()).grantPermissions(permissions);
        answer(code, permissions, new int[permissions.length]);
    }

    /** The person denies the permission that AskPermission asks for. */
    private void deny(String permission) {
        a.AskPermission(permission);
        // 666 is the code AskPermission uses, and -1 is PERMISSION_DENIED.
        answer(666, new String[]{permission}, new int[]{-1});
    }

    private void answer(int code, String[] permissions, int[] results) {
        // The "@android:requestPermissions:" who-string and these two extras are how Activity
        // routes a finished request to onRequestPermissionsResult, so the app's own handler runs.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Clearing keeps later getNextStartedActivity calls, such as the settings check, from
        // returning the permission screen.
        shadowOf(a).clearNextStartedActivities(); // the system's permission screen
        TestApp.idle();
    }

    private void installed(String pkg, String scheme) {
        // The activity must exist before its VIEW filter for the scheme is added; after that,
        // intents with that scheme resolve to the package.
        ComponentName viewer = new ComponentName(pkg, pkg + ".Viewer");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme(scheme);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(viewer, view);
    }

    private static int logs(String tag, String prefix) {
        int n = 0;
        // Counts only messages that start with the prefix, so a test can compare counts before and
        // after a step.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.startsWith(prefix)) n++;
        return n;
    }
}
