// The host's steps of the start's example (the device and the player around the game): the clock,
// taps, the back key, the activity's lifecycle, alarms and jobs, the native library's answers
// and screenshots. It prints each started activity and posted notification; open() runs the last
// one, and once it finishes its result goes back to the main activity.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import nativelib.NativeLibrary;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

public class Host {

    private final ActivityController<? extends Activity> controller;
    private int notificationsSeen = 0;
    private String state = "resumed";
    private Intent started = null;
    private ActivityController<? extends Activity> top = null;

    Host(ActivityController<? extends Activity> controller) {
        this.controller = controller;
    }

    public Activity activity() {
        return controller.get();
    }

    /** Advances the clock by ms, running the work that falls due on the main looper. */
    public void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the activity on top (the one open() runs, else the main activity) at x, y. */
    public void tap(float x, float y) {
        Activity on = top != null ? top.get() : activity();
        long now = SystemClock.uptimeMillis();
        on.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        on.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public void back() {
        activity().onBackPressed();
    }

    public void pause() {
        if (state.equals("resumed")) {
            controller.pause();
            state = "paused";
        }
    }

    public void stop() {
        pause();
        if (state.equals("paused")) {
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
            controller.stop();
            state = "stopped";
        }
    }

    public void resume() {
        if (state.equals("stopped")) {
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            controller.restart().start();
        }
        if (!state.equals("resumed")) {
            controller.resume().visible().topActivityResumed(true);
            state = "resumed";
        }
    }

    /** The app's process as the activity manager lists it: in the background while stopped. */
    private void importance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = activity().getPackageName();
        info.importance = importance;
        shadowOf((ActivityManager) activity().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** Runs the activity the app started last, on top of the main activity. */
    public Activity open() throws Exception {
        top = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        return top.get();
    }

    /** The dialog shown last. */
    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public void destroy() {
        stop();
        controller.destroy();
        state = "destroyed";
    }

    /** Runs each pending job of the JobScheduler once, in a new instance of its service. */
    @SuppressWarnings("unchecked")
    public void fireJobs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
            scheduler.cancel(job.getId());
            System.out.println("job " + job.getId() + " " + job.getService().getClassName());
            Class<? extends JobService> cls = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
            Robolectric.buildService(cls).create().get().onStartJob(null);
        }
        settle();
    }

    /** Fires every scheduled alarm, whatever its time. */
    public void fireAlarms() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            System.out.println("alarm at " + alarm.getTriggerAtMs());
            alarms.fireAlarm(alarm);
            settle();
        }
    }

    /** Sets an answer of the native library's stand-in: see NativeLibrary.set. */
    public void setNative(String key, Object answer) {
        NativeLibrary.set(key, answer);
    }

    public void screenshot(String path) throws Exception {
        View view = (top != null ? top.get() : activity()).getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        if (dialog() != null && dialog().isShowing()) {
            View d = dialog().getWindow().getDecorView();
            canvas.translate((view.getWidth() - d.getWidth()) / 2f, (view.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + path + " " + view.getWidth() + "x" + view.getHeight());
    }

    /** Runs what is due now and prints what the step started or posted. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started activity " + (intent.getComponent() != null ? intent.getComponent() : intent.getAction()));
            started = intent.getComponent() != null ? intent : started;
        }
        if (top != null && top.get().isFinishing()) {
            System.out.println("finished activity " + top.get().getComponentName());
            top.pause().stop().destroy();
            shadowOf(activity()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            top = null;
            shadowOf(Looper.getMainLooper()).idle();
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = shadowOf(nm).getAllNotifications();
        for (; notificationsSeen < all.size(); notificationsSeen++) {
            Notification n = all.get(notificationsSeen);
            System.out.println("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
