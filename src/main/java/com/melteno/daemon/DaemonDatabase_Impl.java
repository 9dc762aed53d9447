/*
 * Supplies the Room plumbing for DaemonDatabase. It builds the SQLite open helper whose callbacks
 * create, drop and verify the localNotifications table, registers that table with the invalidation
 * tracker, and hands out one lazily built DAO per database instance. When an existing file is
 * opened, RoomOpenHelper compares the schema hash given with the delegate against the hash row
 * written at creation.
 */
package com.melteno.daemon;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class DaemonDatabase_Impl extends DaemonDatabase {
  /**
   * Volatile so the unsynchronized null check in localNotificationDao sees a fully built DAO that
   * another thread wrote.
   */
  private volatile LocalNotificationDao _localNotificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 matches the @Database version. RoomOpenHelper uses it to decide whether
    // the stored file needs a migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // nid is the primary key, so inserting an existing nid conflicts, and the DAO's REPLACE
        // strategy then overwrites that row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `localNotifications` (`nid` INTEGER NOT NULL, `fireDate` INTEGER NOT NULL, `title` TEXT, `body` TEXT, PRIMARY KEY(`nid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash that RoomOpenHelper checks against the delegate's hash
        // each time the file is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"09754653b0330331c45075943a4da682\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `localNotifications`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape column by column. Each entry gives the type, the NOT NULL flag
        // and the primary-key position, so nid is key column 1 and the others are 0.
        final HashMap<String, TableInfo.Column> _columnsLocalNotifications = new HashMap<String, TableInfo.Column>(4);
        _columnsLocalNotifications.put("nid", new TableInfo.Column("nid", "INTEGER", true, 1));
        _columnsLocalNotifications.put("fireDate", new TableInfo.Column("fireDate", "INTEGER", true, 0));
        _columnsLocalNotifications.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsLocalNotifications.put("body", new TableInfo.Column("body", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalNotifications = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalNotifications = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalNotifications = new TableInfo("localNotifications", _columnsLocalNotifications, _foreignKeysLocalNotifications, _indicesLocalNotifications);
        final TableInfo _existingLocalNotifications = TableInfo.read(_db, "localNotifications");
        // Compares the expected layout with the one read from SQLite. Any difference in columns,
        // keys or indices aborts opening, and the message shows both layouts.
        if (! _infoLocalNotifications.equals(_existingLocalNotifications)) {
          throw new IllegalStateException("Migration didn't properly handle localNotifications(com.melteno.daemon.LocalNotification).\n"
                  + " Expected:\n" + _infoLocalNotifications + "\n"
                  + " Found:\n" + _existingLocalNotifications);
        }
      }
    }, "09754653b0330331c45075943a4da682");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only localNotifications is tracked, so observers are told only about changes to that table.
    return new InvalidationTracker(this, "localNotifications");
  }

  @Override
  public LocalNotificationDao localNotificationDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each building one.
    if (_localNotificationDao != null) {
      return _localNotificationDao;
    } else {
      synchronized(this) {
        if(_localNotificationDao == null) {
          _localNotificationDao = new LocalNotificationDao_Impl(this);
        }
        return _localNotificationDao;
      }
    }
  }
}
