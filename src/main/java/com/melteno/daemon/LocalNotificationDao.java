/*
 * Declares the Room queries on localNotifications. Room's generated implementation runs each write
 * in its own transaction.
 */
package com.melteno.daemon;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface LocalNotificationDao {
    @Query("SELECT * FROM localNotifications")
    List<LocalNotification> getAll();

    /**
     * Returns a list even though nid is the primary key, so the list holds one row or none.
     */
    @Query("SELECT * FROM localNotifications WHERE nid = :nid")
    List<LocalNotification> loadAllByIds(int nid);

    /**
     * REPLACE turns a duplicate nid into an overwrite instead of a constraint failure.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LocalNotification notification);

    @Delete
    void delete(LocalNotification notification);

    @Delete
    void delete(LocalNotification... notifications);

    @Query("DELETE FROM localNotifications")
    void deleteAll();

    @Query("DELETE FROM localNotifications WHERE nid = :nid")
    void delete(int nid);
}
