/*
 * Runs as a scheduled job that turns every stored LocalNotification into an exact wake-up alarm
 * broadcasting to SHNotification, then deletes the rows whose fire time has already passed.
 * startJobScheduler registers the job. Each run reads the whole table, so a row inserted before a
 * run gets its alarm on that run.
 */
package com.melteno.daemon;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dralerix.melteno.template.SHNotification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DaemonJobService extends JobService {

    private static final int jobId = 13579;
    /**
     * One minute, used either as a minimum latency or as a period depending on the API level.
     */
    private final static int interval = 60 * 1000;//ms

    public static void startJobScheduler(Context context) {
        JobInfo.Builder jobInfo = new JobInfo.Builder(DaemonJobService.jobId, new ComponentName(context, DaemonJobService.class));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            jobInfo.setMinimumLatency(interval);
        }else{
            jobInfo.setPeriodic(interval);
        }
        // Persisted so the job survives a reboot. The scheduler accepts this only when the app
        // holds RECEIVE_BOOT_COMPLETED.
        jobInfo.setPersisted(true);
        JobInfo job = jobInfo.build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        // Cancelling first discards any pending job with the same id before the new timing is
        // registered.
        jobScheduler.cancel(jobId);
        jobScheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        this.checkNotificationJobs();
        // The work is done by now, so false tells the system that nothing is still running and
        // releases the job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    public void checkNotificationJobs() {
        DaemonDatabase db = DaemonDatabase.getDB(getApplicationContext());
        List<LocalNotification> notifications = db.localNotificationDao().getAll();
        if(notifications.isEmpty() == false) {
            // Wall-clock milliseconds, the same RTC base the alarms below use, so fireDate is
            // compared and scheduled on one time scale.
            long current = Calendar.getInstance().getTimeInMillis();
            List<LocalNotification> shouldRemove = new ArrayList<>();
            for(int i = 0;i < notifications.size();i++) {
                LocalNotification notification = notifications.get(i);
                // A past-due row still gets an alarm below, which AlarmManager delivers at once.
                // The row is then removed so later runs do not fire it again. For example, with
                // current 1000, fireDate 900 is removed and fireDate 1500 stays.
                if(notification.fireDate < current) {
                    shouldRemove.add(notification);
                }
                Context ctx = getApplicationContext();
                Intent intent = new Intent(ctx, SHNotification.class);
                intent.setAction("SHNotification");
                intent.putExtra("content", notification.body);
                intent.putExtra("title", notification.title);
                intent.putExtra("notificationId", notification.nid);
                // The nid as request code gives each row its own PendingIntent, so each keeps its
                // alarm; re-scheduling the same nid updates its extras.
                PendingIntent pi = PendingIntent.getBroadcast(ctx, notification.nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                // Uses the most exact call the API level offers: setExactAndAllowWhileIdle also
                // fires in Doze, setExact avoids KitKat's batching, and plain set is the fallback.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notification.fireDate, pi);
                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, notification.fireDate, pi);
                }else{
                    am.set(AlarmManager.RTC_WAKEUP, notification.fireDate, pi);
                }
            }
            if(shouldRemove.isEmpty() == false) {
                // Deletes by primary key in one DAO transaction, after all alarms have been set.
                db.localNotificationDao().delete(shouldRemove.toArray(new LocalNotification[shouldRemove.size()]));
            }
        }
    }
}
