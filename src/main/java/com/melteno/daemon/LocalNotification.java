/*
 * One stored notification, keyed by nid, with its fire time in wall-clock milliseconds.
 */
package com.melteno.daemon;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "localNotifications")
public class LocalNotification {
    @PrimaryKey
    public int nid;
    public long fireDate;
    public String title;
    public String body;
}
