/*
 * Tests when NativeAdApi opens the full-screen NativeAdActivity from the main activity: after 30 s
 * without a touch, with a touch restarting the wait; straight away on return after the screen went
 * off; and on return after at least 60 s in the background. NativeAdApi checks from a
 * java.util.Timer on a real thread that posts its work to the main looper. Tests therefore advance
 * Robolectric's clock with idle and then wait for the next real run with tick. Started ad screens
 * are found among the main activity's started-for-result intents by request code. The last test
 * covers reuse of the exit dialog.
 */
package com.tp.android.crazydentist2match3game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralerix.melteno.template.NativeHelper;
import com.ixnotia.admediation.DGAdMediationManagerTest;
import com.melteno.nativeadscreen.NativeAdActivity;
import com.melteno.nativeadscreen.NativeAdApi;
import com.melteno.nativeadscreen.NativeAdExitDialog;

import nativelib.NativeLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.TimerTask;

/** NativeAdApi as the main activity joins it (interval 30 s); robolectric.properties instruments it, so its clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdScreenTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        new DGAdMediationManagerTest().reset();
        // All three static holders are cleared so the helper and its exit ads are rebuilt for this
        // test's activity.
        for (String f : new String[] {"mInstance", "mNativeAdExit", "mFGNativeAdExit"}) {
            ReflectionHelpers.setStaticField(NativeHelper.class, f, null);
        }
        NativeAdApi old = ReflectionHelpers.getStaticField(NativeAdApi.class, "INSTANCE");
        if (old != null) old.onPause();  // an earlier test's timer
        // Cleared only after the old instance's timer is paused, so getInstance builds a new one
        // joined to this test's activity.
        ReflectionHelpers.setStaticField(NativeAdApi.class, "INSTANCE", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Pausing stops this test's timer task so it does not outlive the test.
        NativeAdApi.getInstance().onPause();
    }

    static void idle(long ms) {
        // idleFor advances the looper clock by ms and runs what becomes due; idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (in real time, at most 3 s) for the timer's next once-a-second check to post, then runs it. */
    static void tick() throws InterruptedException {
        TimerTask task = ReflectionHelpers.getField(NativeAdApi.getInstance(), "mNativeAdTask");
        // scheduledExecutionTime changes each time the timer task runs, so the loop polls every 20
        // ms until it differs, failing after 3 s of real time.
        long last = task.scheduledExecutionTime(), end = System.nanoTime() + 3_000_000_000L;
        while (task.scheduledExecutionTime() == last) {
            assertTrue("the timer task did not run within 3 s", System.nanoTime() < end);
            Thread.sleep(20);
        }
        // A short real wait lets the run finish posting to the main looper before idling it.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The NativeAdActivity the main activity started for NativeAdApi's result since the last call, or null. */
    ShadowActivity.IntentForResult opened() {
        // Drains every start since the last call, skipping other request codes, so later calls see
        // only newer starts.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (started.requestCode == NativeAdApi.NativeAd_Result) {
                assertEquals(NativeAdActivity.class.getName(), started.intent.getComponent().getClassName());
                return started;
            }
        }
        return null;
    }

    /** A finger's tap on the middle of the word that a panel lays over one of its buttons. */
    public static void tapWord(Activity on, ViewGroup panel, String word) {
        // Runs pending posts so the panel is laid out before positions are read.
        idle(0);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof TextView && word.equals(((TextView) panel.getChildAt(i)).getText().toString())) {
                TextView label = (TextView) panel.getChildAt(i);
                int[] at = new int[2];
                label.getLocationInWindow(at);
                // Centre of the label in window coordinates.
                float x = at[0] + label.getWidth() / 2f, y = at[1] + label.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                // The events go to the activity, so the window's hit testing delivers them to
                // whatever button lies under the word rather than to the label.
                on.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                on.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                idle(0);
                return;
            }
        }
        throw new AssertionError("no word " + word);
    }

    /** Opens the started ad screen showing title, closes it with a tap on "Close" and returns its result to the main activity. */
    void openAndClose(ShadowActivity.IntentForResult started, String title) {
        ActivityController<NativeAdActivity> screen = Robolectric.buildActivity(NativeAdActivity.class, started.intent).setup();
        idle(0);
        TextView shown = screen.get().findViewById(R.id.native_title);
        assertEquals(title, shown.getText().toString());
        assertTrue(shown.isShown());
        tapWord(screen.get(), (ViewGroup) screen.get().findViewById(R.id.close).getParent(), "Close");
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Delivers RESULT_CANCELED to the main activity, as it would get when the closed screen
        // returns.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    }

    /**
     * Replaces the shadowed process list with a single entry for this package at the given
     * importance.
     */
    void background(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = activity.getPackageName();
        info.importance = importance;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    void stopAndComeBackAfter(long ms) {
        // The process is reported cached while stopped and foreground again before the activity
        // restarts.
        background(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        controller.pause().stop();
        idle(ms);
        background(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller.restart().start().resume();
    }

    @Test
    public void thirtySecondsWithoutATouchOpenTheAdScreenOnceAndATouchResetsTheWait() throws Exception {
        // 29 s plus one tick is not enough. The touch restarts the wait, so 29 s later still
        // nothing opens, and one more second makes 30 s since the touch. Then, with that screen's
        // result never returned, 40 s more open no second one.
        idle(29000);
        tick();
        assertNull(opened());
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(29000);
        tick();
        assertNull(opened());
        idle(1000);
        tick();
        assertTrue(opened() != null);
        idle(40000);
        tick();
        assertNull(opened());
    }

    @Test
    public void closingTheAdScreenReturnsThroughTheMainActivityAndAllowsTheNextOne() throws Exception {
        // After 30 s the screen opens; returning its result lets the next one open after another
        // 30 s.
        idle(30000);
        tick();
        // native_0 filled at start: the screen shows the mediation's ad (MoPub's stand-in)
        openAndClose(opened(), "MoPub stand-in ad");
        // the ad's layout left the closed screen, free for the exit dialog
        assertNull(NativeHelper.getNativeAdExit().getAdLayout().getParent());
        idle(30000);
        tick();
        assertTrue(opened() != null);
    }

    @Test
    public void withoutAMediationAdTheScreenShowsTheCrossPromotionItem() throws Exception {
        // With mediation left without an ad and hasNative stubbed true, the screen falls back to
        // the engine's item, titled "Farm".
        com.ixnotia.admediation.DGAdMediationManager.getInstance().setNoAdDefault();
        NativeLibrary.set("MeltenoGameShow.hasNative", true);
        NativeLibrary.set("MeltenoGameShow.getNativeItem", "{\"c_tag\":9,\"c_native_img_url\":\"none.png\",\"package\":\"com.f\","
                + "\"native_img_url\":\"http://i/f.png\",\"store_url\":\"market://f\",\"name\":\"Farm\",\"button\":\"Play\",\"native_desc\":\"Grow\"}");
        NativeAdApi.getInstance().showNativeAd();
        openAndClose(opened(), "Farm");
        // Opened through showNativeAd with no token, the presented report ends with an empty
        // token.
        assertTrue(NativeLibrary.calls.contains("MeltenoGameShow.setNativeIsPresented(9, com.f, market://f, )"));
    }

    @Test
    public void comingBackAfterTheScreenWentOffOpensTheAdScreenAtOnce() {
        // The screen-off broadcast is handled before the activity stops, so a return after only 1
        // s opens the screen.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        stopAndComeBackAfter(1000);
        assertTrue(opened() != null);
    }

    @Test
    public void comingBackAfterSixtySecondsInTheBackgroundOpensTheAdScreenAfterLessNot() {
        // 59 s in the background opens nothing; 60 s does, so the limit includes 60000 ms.
        stopAndComeBackAfter(59000);
        assertNull(opened());
        stopAndComeBackAfter(60000);
        assertTrue(opened() != null);
    }

    @Test
    public void showExitDialogShowsTheExitDialogAndCancelHidesIt() {
        NativeAdApi.getInstance().showExitDialog();
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NativeAdExitDialog && dialog.isShowing());
        assertEquals(activity.getString(rs.AppR.string.dlg_exit_title), shadowOf(dialog).getTitle().toString());
        // The OK and Cancel buttons are the first and second children of the content view's first
        // child.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(rs.AppR.string.dlg_ok), ((Button) buttons.getChildAt(0)).getText().toString());
        Button cancel = (Button) buttons.getChildAt(1);
        assertEquals(activity.getString(rs.AppR.string.dlg_cancel), cancel.getText().toString());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        // A second call shows the same dialog instance again instead of building a new one.
        NativeAdApi.getInstance().showExitDialog();
        idle(0);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
    }
}
