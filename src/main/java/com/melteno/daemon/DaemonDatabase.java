/*
 * Keeps one process-wide Room database of scheduled local notifications, with static helpers that
 * open it on demand and insert or delete rows by nid. Every helper goes through getDB, so callers
 * need no setup step first.
 */
package com.melteno.daemon;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

@Database(entities = {LocalNotification.class}, version = 1)
public abstract class DaemonDatabase extends RoomDatabase {

    private static DaemonDatabase m_db = null;

    // Synchronized so two threads cannot both see null and build two instances.
    // allowMainThreadQueries lets the DAO calls below run on the UI thread without Room throwing.
    public static synchronized DaemonDatabase getDB(Context context) {
        if(m_db == null) {
            m_db = Room.databaseBuilder(context, DaemonDatabase.class, "daemondb").allowMainThreadQueries().build();
        }
        return m_db;
    }

    // The DAO insert uses REPLACE, so calling this twice with the same nid keeps only the second
    // body, title and fireDate.
    public static void addLocalNotification(Context context, String body, String title, long fireDate, int nid) {
        LocalNotification notification = new LocalNotification();
        notification.nid = nid;
        notification.body = body;
        notification.title = title;
        notification.fireDate = fireDate;
        DaemonDatabase db = getDB(context);
        db.localNotificationDao().insert(notification);
    }

    public static void removeLocalNotification(Context context, int nid) {
        DaemonDatabase db = getDB(context);
        db.localNotificationDao().delete(nid);
    }

    public static void removeAllLocalNotification(Context context) {
        DaemonDatabase db = getDB(context);
        db.localNotificationDao().deleteAll();
    }

    public abstract LocalNotificationDao localNotificationDao();
}
