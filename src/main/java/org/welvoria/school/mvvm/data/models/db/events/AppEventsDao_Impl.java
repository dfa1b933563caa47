/*
 * Maps the app_events table, whose rows hold id, eventName and eventData, to AppEvents objects for
 * suspending Kotlin callers. insertNewEvent, updateEvent and clearAppEventTable each run one
 * statement inside a transaction they open and close themselves, handed to Room's coroutine
 * executor with the caller's Continuation. The two reads bind the event name before the query runs
 * and build one AppEvents, or null, from the first cursor row. The constructor builds the
 * statement holders once over the same RoomDatabase, and every call reuses them. upsertAppEvent
 * wraps the interface's own default body in a single transaction.
 */
package org.welvoria.school.mvvm.data.models.db.events;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppEventsDao_Impl implements AppEventsDao {
  private final RoomDatabase __db;

  // Holds the insert statement for whole AppEvents rows, used by insertNewEvent.
  private final EntityInsertionAdapter<AppEvents> __insertionAdapterOfAppEvents;

  // acquire hands out one compiled statement for reuse, and each caller must release it
  // afterwards, or later calls cannot reuse it and prepare fresh ones instead.
  private final SharedSQLiteStatement __preparedStmtOfUpdateEvent;

  private final SharedSQLiteStatement __preparedStmtOfClearAppEventTable;

  public AppEventsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppEvents = new EntityInsertionAdapter<AppEvents>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL and writes any other id as given. When the new
        // row breaks a uniqueness rule, such as an existing id, OR REPLACE deletes the clashing
        // row first, so inserting id 5 with new eventData overwrites row 5.
        return "INSERT OR REPLACE INTO `app_events` (`id`,`eventName`,`eventData`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppEvents value) {
        // Indexes 1 to 3 follow the column list above. Null names or data are bound as SQL NULL
        // because bindString does not accept null.
        stmt.bindLong(1, value.getId());
        if (value.getEventName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventName());
        }
        if (value.getEventData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEventData());
        }
      }
    };
    this.__preparedStmtOfUpdateEvent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE app_events SET eventData=? WHERE eventName=?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAppEventTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_events WHERE eventName=?";
        return _query;
      }
    };
  }

  @Override
  public Object insertNewEvent(final AppEvents appEvents,
      Continuation<? super Unit> continuation) {
    // The true flag sends the work to Room's transaction dispatcher. The callable still opens its
    // own transaction, so the insert commits only once setTransactionSuccessful is reached, and an
    // exception rolls it back in endTransaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAppEvents.insert(appEvents);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object upsertAppEvent(final AppEvents appEvent,
      Continuation<? super Unit> continuation) {
    // Runs the default body declared on AppEventsDao inside withTransaction, so the database work
    // it does commits or rolls back as one unit. The lambda receives the transaction's
    // continuation.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> AppEventsDao.DefaultImpls.upsertAppEvent(AppEventsDao_Impl.this, appEvent, __cont), continuation);
  }

  @Override
  public Object updateEvent(final String eventData, final String eventName,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Arguments bind in SQL order, eventData to 1 and eventName to 2, before the transaction
        // starts. A null eventName binds NULL, and eventName=NULL matches no row, so nothing is
        // updated.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEvent.acquire();
        int _argIndex = 1;
        if (eventData == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, eventData);
        }
        _argIndex = 2;
        if (eventName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, eventName);
        }
        __db.beginTransaction();
        try {
          // Every row with the given eventName gets the new eventData, not only the one with the
          // highest id. Zero matching rows is not an error, and the affected count is ignored.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // The statement is released after endTransaction even when the update throws, so the
          // next caller can reuse it.
          __preparedStmtOfUpdateEvent.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object clearAppEventTable(final String eventName,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Deletes only the rows whose eventName matches and leaves other events in the table. A
        // null name deletes nothing, for the same reason as in updateEvent.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAppEventTable.acquire();
        int _argIndex = 1;
        if (eventName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, eventName);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearAppEventTable.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object selectAppEvent(final String eventName,
      Continuation<? super AppEvents> continuation) {
    // ORDER BY id Desc Limit 1 picks the row with the highest id for this name, so after rows with
    // ids 3 and 7 are stored under one name, this returns row 7.
    final String _sql = "SELECT * FROM app_events WHERE eventName=? ORDER BY id Desc Limit 1";
    // The query is acquired and bound on the calling thread, used once inside the callable, and
    // released in its finally block. The false flag runs it outside a transaction.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eventName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventName);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<AppEvents>() {
      @Override
      public AppEvents call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails at once if SELECT * stops returning one of the three
          // columns the AppEvents constructor needs.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
          final int _cursorIndexOfEventData = CursorUtil.getColumnIndexOrThrow(_cursor, "eventData");
          final AppEvents _result;
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpEventName;
            if (_cursor.isNull(_cursorIndexOfEventName)) {
              _tmpEventName = null;
            } else {
              _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
            }
            final String _tmpEventData;
            if (_cursor.isNull(_cursorIndexOfEventData)) {
              _tmpEventData = null;
            } else {
              _tmpEventData = _cursor.getString(_cursorIndexOfEventData);
            }
            _result = new AppEvents(_tmpId,_tmpEventName,_tmpEventData);
          } else {
            // No matching row leaves the result null, and the suspending caller receives that
            // null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAppEvent(final String eventName,
      Continuation<? super AppEvents> continuation) {
    // Unlike selectAppEvent there is no ORDER BY, so when several rows share one name, the row
    // returned is whichever one SQLite yields first.
    final String _sql = "SELECT * FROM app_events WHERE eventName=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (eventName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventName);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<AppEvents>() {
      @Override
      public AppEvents call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
          final int _cursorIndexOfEventData = CursorUtil.getColumnIndexOrThrow(_cursor, "eventData");
          final AppEvents _result;
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpEventName;
            if (_cursor.isNull(_cursorIndexOfEventName)) {
              _tmpEventName = null;
            } else {
              _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
            }
            final String _tmpEventData;
            if (_cursor.isNull(_cursorIndexOfEventData)) {
              _tmpEventData = null;
            } else {
              _tmpEventData = _cursor.getString(_cursorIndexOfEventData);
            }
            _result = new AppEvents(_tmpId,_tmpEventName,_tmpEventData);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
