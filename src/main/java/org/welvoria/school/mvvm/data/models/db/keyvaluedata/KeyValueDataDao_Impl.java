/*
 * Stores string values under string keys in key_value_table and reads them back as KeyValueData
 * objects. Inserts go through an INSERT OR REPLACE adapter, value changes go through one shared
 * UPDATE keyed on keyData, and upsertKeyValueData runs the interface's default body in a single
 * transaction. Reads run the same SELECT in two forms: a suspending one that queries once and
 * frees its statement, and a LiveData one that keeps its statement and queries again whenever the
 * table changes. Each write opens and ends its own transaction inside Room's coroutine executor.
 */
package org.welvoria.school.mvvm.data.models.db.keyvaluedata;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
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
public final class KeyValueDataDao_Impl implements KeyValueDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<KeyValueData> __insertionAdapterOfKeyValueData;

  private final SharedSQLiteStatement __preparedStmtOfUpdateKeyValueData;

  public KeyValueDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeyValueData = new EntityInsertionAdapter<KeyValueData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL and writes any other id as given. When a row
        // breaks a uniqueness rule, such as an existing id, OR REPLACE deletes the old row, so
        // reinserting id 4 with a new valueData overwrites row 4.
        return "INSERT OR REPLACE INTO `key_value_table` (`id`,`keyData`,`valueData`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyValueData value) {
        // A null key or value binds SQL NULL. A row stored with a null keyData can never be found
        // by the keyData=? lookups below, because NULL equals nothing.
        stmt.bindLong(1, value.getId());
        if (value.getKeyData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKeyData());
        }
        if (value.getValueData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValueData());
        }
      }
    };
    // One compiled UPDATE is reused across calls, so acquire and release must pair around each
    // use.
    this.__preparedStmtOfUpdateKeyValueData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE key_value_table SET valueData=? WHERE keyData=?";
        return _query;
      }
    };
  }

  @Override
  public Object insertKeyValueData(final KeyValueData keyValueData,
      Continuation<? super Unit> continuation) {
    // The insert runs in its own transaction on Room's transaction dispatcher, and endTransaction
    // rolls it back if the insert throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfKeyValueData.insert(keyValueData);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object upsertKeyValueData(final KeyValueData keyValueData,
      Continuation<? super Unit> continuation) {
    // Runs KeyValueDataDao's default body inside withTransaction, so all the database work it does
    // commits or rolls back together.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> KeyValueDataDao.DefaultImpls.upsertKeyValueData(KeyValueDataDao_Impl.this, keyValueData, __cont), continuation);
  }

  @Override
  public Object updateKeyValueData(final String keyData, final String valueData,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The method takes keyData first, but the SQL needs valueData at index 1 and keyData at
        // index 2, so the bindings follow the SQL rather than the parameter list. For example,
        // updateKeyValueData("theme", "dark") runs SET valueData='dark' WHERE keyData='theme'.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateKeyValueData.acquire();
        int _argIndex = 1;
        if (valueData == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, valueData);
        }
        _argIndex = 2;
        if (keyData == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, keyData);
        }
        __db.beginTransaction();
        try {
          // Updates every row with this keyData and does nothing, without error, when none exists.
          // The returned count is ignored.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // The statement is released after endTransaction on both success and failure.
          __preparedStmtOfUpdateKeyValueData.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<KeyValueData> getKeyValueLiveData(final String keyData) {
    final String _sql = "SELECT * FROM key_value_table WHERE keyData=?";
    // This statement lives as long as the LiveData's callable, because every invalidation runs it
    // again. It is released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (keyData == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyData);
    }
    // The query reruns whenever the key_value_table table is invalidated, so the LiveData emits the
    // current row or null after each change.
    return __db.getInvalidationTracker().createLiveData(new String[]{"key_value_table"}, false, new Callable<KeyValueData>() {
      @Override
      public KeyValueData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKeyData = CursorUtil.getColumnIndexOrThrow(_cursor, "keyData");
          final int _cursorIndexOfValueData = CursorUtil.getColumnIndexOrThrow(_cursor, "valueData");
          final KeyValueData _result;
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpKeyData;
            if (_cursor.isNull(_cursorIndexOfKeyData)) {
              _tmpKeyData = null;
            } else {
              _tmpKeyData = _cursor.getString(_cursorIndexOfKeyData);
            }
            final String _tmpValueData;
            if (_cursor.isNull(_cursorIndexOfValueData)) {
              _tmpValueData = null;
            } else {
              _tmpValueData = _cursor.getString(_cursorIndexOfValueData);
            }
            _result = new KeyValueData(_tmpId,_tmpKeyData,_tmpValueData);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor closes after each run. The bound statement stays for the next run.
          _cursor.close();
        }
      }

      // Releases the statement back to Room once the callable is garbage-collected, which can
      // happen only after nothing refers to the LiveData any more.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getKeyValueData(final String keyData,
      Continuation<? super KeyValueData> continuation) {
    final String _sql = "SELECT * FROM key_value_table WHERE keyData=?";
    // The statement is bound here, run once in the callable outside a transaction, and then
    // released together with the cursor in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (keyData == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyData);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<KeyValueData>() {
      @Override
      public KeyValueData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfKeyData = CursorUtil.getColumnIndexOrThrow(_cursor, "keyData");
          final int _cursorIndexOfValueData = CursorUtil.getColumnIndexOrThrow(_cursor, "valueData");
          final KeyValueData _result;
          // A missing key yields null rather than an exception. When several rows share one
          // keyData, the first row SQLite returns wins.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpKeyData;
            if (_cursor.isNull(_cursorIndexOfKeyData)) {
              _tmpKeyData = null;
            } else {
              _tmpKeyData = _cursor.getString(_cursorIndexOfKeyData);
            }
            final String _tmpValueData;
            if (_cursor.isNull(_cursorIndexOfValueData)) {
              _tmpValueData = null;
            } else {
              _tmpValueData = _cursor.getString(_cursorIndexOfValueData);
            }
            _result = new KeyValueData(_tmpId,_tmpKeyData,_tmpValueData);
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
