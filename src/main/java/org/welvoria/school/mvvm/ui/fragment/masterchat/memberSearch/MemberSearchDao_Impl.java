/*
 * Implements MemberSearchDao over a Room database that holds member rows in the MembersSearch
 * table, written and deleted by appUserId. The constructor prepares two reusable statements: an
 * insert-or-replace that binds all seven columns, and a delete matched on appUserId. Each plain
 * write runs its adapter inside an explicit begin/commit/end transaction through
 * CoroutinesRoom.execute. The two insertSearchMembersTr overloads instead run the interface's
 * default bodies inside withTransaction, so whatever those bodies do commits or rolls back
 * together. Each read binds its query, maps every cursor row column by column into a
 * MembersSearch, and closes the cursor and releases the statement in a finally block.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.welvoria.school.mvvm.ui.fragment.masterchat.AllMember;
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.model.MembersSearch;

public final class MemberSearchDao_Impl implements MemberSearchDao {
  /**
   * Every query and transaction in this class goes through this database.
   */
  private final RoomDatabase db;

  /**
   * With INSERT OR REPLACE, a conflicting row is overwritten rather than failing. For example,
   * inserting member 7 twice leaves the values from the second insert.
   */
  private final EntityInsertionAdapter<MembersSearch> __insertionAdapterOfMembersSearch;

  /**
   * Deletion matches on appUserId alone, so the other fields of the passed object play no part.
   */
  private final EntityDeletionOrUpdateAdapter<MembersSearch> __deletionAdapterOfMembersSearch;

  public MemberSearchDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfMembersSearch = new EntityInsertionAdapter<MembersSearch>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MembersSearch` (`appUserId`,`firstName`,`lastName`,`pic`,`mobile`,`isOnline`,`lastInteractTime`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MembersSearch value) {
        // The bind indexes follow the column list in createQuery, so reordering one requires
        // reordering the other.
        stmt.bindLong(1, value.getAppUserId());
        // Null strings are bound as SQL NULL; the read methods turn them back into null through
        // isNull checks.
        if (value.getFirstName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastName());
        }
        if (value.getPic() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPic());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMobile());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0, and the readers treat any nonzero value as true.
        _tmp = value.isOnline() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getLastInteractTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastInteractTime());
        }
      }
    };
    this.__deletionAdapterOfMembersSearch = new EntityDeletionOrUpdateAdapter<MembersSearch>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MembersSearch` WHERE `appUserId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MembersSearch value) {
        // Only the key is bound, matching the single placeholder in the delete query.
        stmt.bindLong(1, value.getAppUserId());
      }
    };
  }

  @Override
  public Object insertSearchMembers(final List<MembersSearch> members,
      Continuation<? super Unit> p1) {
    // The true flag marks the work as transactional. The callable runs on Room's executor, and the
    // returned Object is the suspend-function result.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          __insertionAdapterOfMembersSearch.insert(members);
          // Commits only when the whole batch was inserted. If any row throws, endTransaction runs
          // without this mark and rolls the entire list back. An empty list commits nothing.
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object insertSearchMembers(final MembersSearch members, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Uses the same single-transaction pattern as the list overload, for one member.
          __insertionAdapterOfMembersSearch.insert(members);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object deleteSearchMembers(final List<MembersSearch> members, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // Each member gets its own delete. An appUserId with no row just affects zero rows
          // without failing the batch.
          __deletionAdapterOfMembersSearch.handleMultiple(members);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object deleteSearchMember(final MembersSearch members, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // A missing row is not an error; the statement simply deletes nothing.
          __deletionAdapterOfMembersSearch.handle(members);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object insertSearchMembersTr(final List<MembersSearch> members,
      Continuation<? super Unit> p1) {
    // withTransaction opens one transaction around the interface's default body, so all inserts it
    // makes commit or roll back together.
    return RoomDatabaseKt.withTransaction(db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> p1) {
        return MemberSearchDao.DefaultImpls.insertSearchMembersTr(MemberSearchDao_Impl.this, members, p1);
      }
    }, p1);
  }

  @Override
  public Object insertSearchMembersTr(final AllMember member, final String time,
      Continuation<? super Unit> p2) {
    // The outer continuation p2 drives withTransaction, while the block receives its own
    // continuation p1 from that call.
    return RoomDatabaseKt.withTransaction(db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> p1) {
        return MemberSearchDao.DefaultImpls.insertSearchMembersTr(MemberSearchDao_Impl.this, member, time, p1);
      }
    }, p2);
  }

  @Override
  public Object getFilteredSearchMembers(final String name,
      Continuation<? super List<MembersSearch>> p1) {
    // The one argument fills all three placeholders. The query adds no wildcards, so LIKE matches
    // whole names unless name carries its own % or _, and mobile needs an exact match. A null name
    // compares as NULL, which matches no row and gives an empty list.
    final String _sql = "Select * from MembersSearch where firstName LIKE ?  or lastName LIKE ? or mobile= ? order by lastInteractTime Desc";
    // The 3 is the placeholder count. The pooled statement goes back to the pool in the finally
    // block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 3;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return CoroutinesRoom.execute(db, false, new Callable<List<MembersSearch>>() {
      @Override
      public List<MembersSearch> call() throws Exception {
        // maybeCopy is false and there is no cancellation signal, so the cursor reads rows
        // straight from the database.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column indexes are resolved once before the loop and throw if the result lacks a
          // column.
          final int _cursorIndexOfAppUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "appUserId");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfPic = CursorUtil.getColumnIndexOrThrow(_cursor, "pic");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
          final int _cursorIndexOfLastInteractTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastInteractTime");
          // The list is sized to the row count, so it does not grow while rows are added.
          final List<MembersSearch> _result = new ArrayList<MembersSearch>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MembersSearch _item;
            final int _tmpAppUserId;
            _tmpAppUserId = _cursor.getInt(_cursorIndexOfAppUserId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpPic;
            if (_cursor.isNull(_cursorIndexOfPic)) {
              _tmpPic = null;
            } else {
              _tmpPic = _cursor.getString(_cursorIndexOfPic);
            }
            final String _tmpMobile;
            if (_cursor.isNull(_cursorIndexOfMobile)) {
              _tmpMobile = null;
            } else {
              _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            }
            final boolean _tmpIsOnline;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
            // Any nonzero stored value reads as true, the inverse of the 1/0 binding used on
            // insert.
            _tmpIsOnline = _tmp != 0;
            final String _tmpLastInteractTime;
            if (_cursor.isNull(_cursorIndexOfLastInteractTime)) {
              _tmpLastInteractTime = null;
            } else {
              _tmpLastInteractTime = _cursor.getString(_cursorIndexOfLastInteractTime);
            }
            // The arguments follow the table's column order: appUserId, firstName, lastName, pic,
            // mobile, isOnline, lastInteractTime.
            _item = new MembersSearch(_tmpAppUserId,_tmpFirstName,_tmpLastName,_tmpPic,_tmpMobile,_tmpIsOnline,_tmpLastInteractTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the statement released even when mapping throws. The
          // statement must not be used again afterwards.
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  @Override
  public Object getAllSearchMembers(Continuation<? super List<MembersSearch>> p0) {
    // "where 1" is always true, so every row is returned. lastInteractTime is bound as text, so
    // Desc orders by text comparison, not by numeric value.
    final String _sql = "Select * from MembersSearch where 1 order by lastInteractTime Desc";
    // The query has no placeholders, hence the argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(db, false, new Callable<List<MembersSearch>>() {
      @Override
      public List<MembersSearch> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfAppUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "appUserId");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfPic = CursorUtil.getColumnIndexOrThrow(_cursor, "pic");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
          final int _cursorIndexOfLastInteractTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastInteractTime");
          // The row mapping is the same as in getFilteredSearchMembers, so both lists contain
          // identical MembersSearch shapes.
          final List<MembersSearch> _result = new ArrayList<MembersSearch>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MembersSearch _item;
            final int _tmpAppUserId;
            _tmpAppUserId = _cursor.getInt(_cursorIndexOfAppUserId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpPic;
            if (_cursor.isNull(_cursorIndexOfPic)) {
              _tmpPic = null;
            } else {
              _tmpPic = _cursor.getString(_cursorIndexOfPic);
            }
            final String _tmpMobile;
            if (_cursor.isNull(_cursorIndexOfMobile)) {
              _tmpMobile = null;
            } else {
              _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            }
            final boolean _tmpIsOnline;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
            _tmpIsOnline = _tmp != 0;
            final String _tmpLastInteractTime;
            if (_cursor.isNull(_cursorIndexOfLastInteractTime)) {
              _tmpLastInteractTime = null;
            } else {
              _tmpLastInteractTime = _cursor.getString(_cursorIndexOfLastInteractTime);
            }
            _item = new MembersSearch(_tmpAppUserId,_tmpFirstName,_tmpLastName,_tmpPic,_tmpMobile,_tmpIsOnline,_tmpLastInteractTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cleanup happens whether the loop finishes or throws, returning the statement to Room's
          // pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, p0);
  }

  @Override
  public Object getSearchMember(final int id, Continuation<? super MembersSearch> p1) {
    // The id is bound with bindLong, so the int widens without loss.
    final String _sql = "Select * from MembersSearch where appUserId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.execute(db, false, new Callable<MembersSearch>() {
      @Override
      public MembersSearch call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfAppUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "appUserId");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfPic = CursorUtil.getColumnIndexOrThrow(_cursor, "pic");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
          final int _cursorIndexOfLastInteractTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastInteractTime");
          final MembersSearch _result;
          // Only the first matching row is read; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            final MembersSearch _tmp;
            final int _tmpAppUserId;
            _tmpAppUserId = _cursor.getInt(_cursorIndexOfAppUserId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpPic;
            if (_cursor.isNull(_cursorIndexOfPic)) {
              _tmpPic = null;
            } else {
              _tmpPic = _cursor.getString(_cursorIndexOfPic);
            }
            final String _tmpMobile;
            if (_cursor.isNull(_cursorIndexOfMobile)) {
              _tmpMobile = null;
            } else {
              _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            }
            final boolean _tmpIsOnline;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOnline);
            // A nonzero isOnline value becomes true, as in the list readers.
            _tmpIsOnline = _tmp_1 != 0;
            final String _tmpLastInteractTime;
            if (_cursor.isNull(_cursorIndexOfLastInteractTime)) {
              _tmpLastInteractTime = null;
            } else {
              _tmpLastInteractTime = _cursor.getString(_cursorIndexOfLastInteractTime);
            }
            _tmp = new MembersSearch(_tmpAppUserId,_tmpFirstName,_tmpLastName,_tmpPic,_tmpMobile,_tmpIsOnline,_tmpLastInteractTime);
            _result = _tmp;
          } else {
            // No row with this appUserId yields null rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released after the cursor closes, whether the mapping above finished
          // or threw.
          _statement.release();
        }
      }
    }, p1);
  }
}
