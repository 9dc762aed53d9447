/*
 * Tests local notifications stored in DaemonDatabase and their delivery. Rows are keyed by nid, so
 * adding with an existing nid replaces the row. Stopping the main activity schedules one job.
 * Running that job's service sets an alarm for each stored notification and drops the one already
 * past from the store. Firing the future alarm posts a notification whose id is the nid and whose
 * tap opens MainActivity.
 */
package com.melteno.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tp.android.crazydentist2match3game.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // The database handle is held statically; clearing it makes getDB open one for this test's
        // application.
        ReflectionHelpers.setStaticField(DaemonDatabase.class, "m_db", null);
    }

    private List<LocalNotification> stored() {
        return DaemonDatabase.getDB(context).localNotificationDao().getAll();
    }

    @Test
    public void addReplacesTheSameNidAndRemovesOneOrAll() {
        // Arguments are body, title, fire time in milliseconds and nid, as the assertions on body,
        // fireDate and the posted title and text show.
        DaemonDatabase.addLocalNotification(context, "a", "A", 1000L, 1);
        DaemonDatabase.addLocalNotification(context, "b", "B", 2000L, 1);
        DaemonDatabase.addLocalNotification(context, "c", "C", 3000L, 2);
        // Nid 1 was added twice; only the second row, "b" at 2000, remains.
        List<LocalNotification> rows = DaemonDatabase.getDB(context).localNotificationDao().loadAllByIds(1);
        assertEquals(1, rows.size());
        assertEquals("b", rows.get(0).body);
        assertEquals(2000L, rows.get(0).fireDate);
        assertEquals(2, stored().size());

        DaemonDatabase.removeLocalNotification(context, 1);
        assertEquals(1, stored().size());
        assertEquals(2, stored().get(0).nid);

        DaemonDatabase.removeAllLocalNotification(context);
        assertEquals(0, stored().size());
    }

    @Test
    public void stoppingTheGameSchedulesTheJobWhoseAlarmsPostTheNotificationsThatOpenTheGame() {
        // Pausing and stopping the activity is what schedules the job.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, scheduler.getAllPendingJobs().size());

        long now = System.currentTimeMillis();
        // One notification is a second in the past and one a minute ahead; both get an alarm, but
        // only nid 2 stays stored.
        DaemonDatabase.addLocalNotification(context, "past", "P", now - 1000, 1);
        DaemonDatabase.addLocalNotification(context, "Come back", "Dentist", now + 60000, 2);
        // The job's work is done when it returns.
        assertFalse(Robolectric.buildService(DaemonJobService.class).create().get().onStartJob(null));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(1, stored().size());
        assertEquals(2, stored().get(0).nid);

        // Only the future alarm is fired, picked by its trigger time; the posted notification is
        // handled on the main looper, hence the idle.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> a.getTriggerAtMs() == now + 60000).findFirst().get());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getNotification(2);
        assertEquals("Dentist", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
