/*
 * Checks the launch of UnityPlayerActivity: which SDK is configured and initialised, the order of
 * the two splashes, and the views left over the game. It also checks the activation reported to
 * the backend, and that the game hiding the splash early leaves no view behind.
 */
package com.garratix.haxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.miririx.NKBaseSDK;
import com.miririx.NKSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startInitsTheConfiguredSdkAndRunsBothSplashes() {
        UnityPlayerActivity activity = TestApp.launch();

        assertTrue(NKBaseSDK.getInstance() instanceof NKSDK);
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityGame")) log.add(item.msg);
        assertTrue(log.contains("onInit()---->init errorCode:0 json:{\"result\":0} "));
        // Order is read from the UnityGame log: splash 1 is shown and hidden before splash 2 is
        // shown.
        assertTrue(log.indexOf("showSplash1") < log.indexOf("hideSplash1"));
        assertTrue(log.indexOf("hideSplash1") < log.indexOf("showSplash2"));
        // splash 1 gone; splash 2 under the loading bar
        assertEquals(2, activity.mUnityPlayer.getChildCount());
        assertTrue(activity.mUnityPlayer.findViewById(R.id.img_load1) == null);
        assertTrue(activity.mUnityPlayer.getChildAt(0) instanceof ImageView);
        assertTrue(activity.mUnityPlayer.getChildAt(1) instanceof ProgressBar);
        // The activation is sent off the main thread, so the test waits for the backend to record
        // one.
        TestApp.idleUntil(() -> !backend.BackendServer.start().activations().isEmpty(), 5000);
    }

    @Test
    public void theGameHidingTheSplashDuringItsFadeLeavesNothingOver() {
        backend.BackendServer.start();
        TestApp.resetSingletons();
        TestApp.bindStore();
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).create();
        // hideSplash runs right after create, before start. Once the activity is visible and idle,
        // no splash or bar remains.
        game.get().hideSplash();
        game.start().resume().visible();
        TestApp.idle();
        assertEquals(0, game.get().mUnityPlayer.getChildCount());
    }
}
