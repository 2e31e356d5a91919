/*
 * Runs the app once under Robolectric as a JUnit test. It launches through TestApp and advances
 * the main looper so delayed work can run. It then prints the UnityGame log lines, the SDK class
 * name and each message recorded for Unity, and finally takes the activity down.
 */
package com.garratix.haxy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: Robolectric plays the device and launches UnityPlayerActivity as Android
 * does, with the backend stand-in running and the store stand-in bound; the splash runs, then
 * what Unity was sent and the SDK's onInit result are printed. README: the start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    public void start() {
        TestApp.launch();
        // Runs queued and delayed main-thread tasks for up to six virtual seconds; tasks posted
        // later than that stay unrun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityGame")) {
            System.out.println("UnityGame: " + item.msg);
        }
        System.out.println("SDK class: " + com.miririx.NKBaseSDK.getInstance().getClass().getName());
        System.out.println("Unity was sent " + TestApp.unityMessages().size() + " message(s)");
        for (String message : TestApp.unityMessages()) System.out.println("Unity was sent: " + message);
        // Takes the activity through pause, stop and destroy so its shutdown callbacks run before
        // the test ends.
        TestApp.controller.pause().stop().destroy();
    }
}
