/*
 * Implements each LocalNotificationDao method against the Room database passed in. Writes by
 * entity go through insertion and deletion adapters that bind a row's fields to a prepared
 * statement. The two fixed DELETE queries use shared statements that are acquired, run and
 * released on each call. Reads open a cursor, map each row to a new LocalNotification and close
 * the cursor. Every write runs inside its own transaction.
 */
package com.melteno.daemon;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LocalNotificationDao_Impl implements LocalNotificationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLocalNotification;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocalNotification;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public LocalNotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once here and reused. The adapter compiles the SQL from createQuery and calls bind for
    // each entity inserted.
    this.__insertionAdapterOfLocalNotification = new EntityInsertionAdapter<LocalNotification>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `localNotifications`(`nid`,`fireDate`,`title`,`body`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalNotification value) {
        // Binding indices are 1-based and follow the column order in the INSERT text.
        stmt.bindLong(1, value.nid);
        stmt.bindLong(2, value.fireDate);
        // bindString does not accept null, so a missing title or body is stored as SQL NULL
        // through bindNull.
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.body == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.body);
        }
      }
    };
    this.__deletionAdapterOfLocalNotification = new EntityDeletionOrUpdateAdapter<LocalNotification>(__db) {
      @Override
      public String createQuery() {
        // Only nid is bound, so any entity with a matching nid deletes the row whatever its other
        // fields hold. A nid with no row deletes nothing.
        return "DELETE FROM `localNotifications` WHERE `nid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalNotification value) {
        stmt.bindLong(1, value.nid);
      }
    };
    // Shared statements are compiled once and lent out by acquire. release returns them for reuse
    // by the next call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM localNotifications";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM localNotifications WHERE nid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(LocalNotification notification) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalNotification.insert(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(LocalNotification notification) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocalNotification.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(LocalNotification... notifications) {
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the delete for each array element inside this one
      // transaction, so the batch commits together or not at all. An empty array deletes nothing.
      __deletionAdapterOfLocalNotification.handleMultiple(notifications);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement is handed back even when the delete
      // throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(int nid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding again on each call replaces the nid left from the shared statement's previous use.
      _stmt.bindLong(_argIndex, nid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<LocalNotification> getAll() {
    final String _sql = "SELECT * FROM localNotifications";
    // Takes zero bind arguments. The pooled query object is given back by release in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name, so the mapping holds whatever column order
      // SELECT * returns. getColumnIndexOrThrow fails at once if a column is missing.
      final int _cursorIndexOfNid = _cursor.getColumnIndexOrThrow("nid");
      final int _cursorIndexOfFireDate = _cursor.getColumnIndexOrThrow("fireDate");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
      // Presized to the row count. An empty table yields an empty list, never null.
      final List<LocalNotification> _result = new ArrayList<LocalNotification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalNotification _item;
        _item = new LocalNotification();
        _item.nid = _cursor.getInt(_cursorIndexOfNid);
        _item.fireDate = _cursor.getLong(_cursorIndexOfFireDate);
        // getString returns null for a NULL column, which matches the nullable fields.
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.body = _cursor.getString(_cursorIndexOfBody);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocalNotification> loadAllByIds(int nid) {
    final String _sql = "SELECT * FROM localNotifications WHERE nid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The nid is bound to the single placeholder. The loop below maps rows the same way as getAll.
    _statement.bindLong(_argIndex, nid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNid = _cursor.getColumnIndexOrThrow("nid");
      final int _cursorIndexOfFireDate = _cursor.getColumnIndexOrThrow("fireDate");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
      final List<LocalNotification> _result = new ArrayList<LocalNotification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalNotification _item;
        _item = new LocalNotification();
        _item.nid = _cursor.getInt(_cursorIndexOfNid);
        _item.fireDate = _cursor.getLong(_cursorIndexOfFireDate);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.body = _cursor.getString(_cursorIndexOfBody);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
