/*
 * Stores search history in the poi_search_history table, with rows matched by their value column
 * in updates and deletes. The constructor prepares an insert adapter, an update adapter and two
 * reusable delete statements. insert, update and readAll run as suspending work through
 * CoroutinesRoom. deleteOlderThan, delete and exists run on the calling thread and first assert
 * that no suspending transaction is open. Each write sits inside a transaction, and each statement
 * or query is released in a finally block.
 */
package com.telvarel.pois.search;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PoiSearchHistoryDao_Impl implements PoiSearchHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PoiSearch> __insertionAdapterOfPoiSearch;

  private final EntityDeletionOrUpdateAdapter<PoiSearch> __updateAdapterOfPoiSearch;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PoiSearchHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPoiSearch = new EntityInsertionAdapter<PoiSearch>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement instead of replacing the
        // existing row.
        return "INSERT OR ABORT INTO `poi_search_history` (`value`,`timestamp`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, PoiSearch value) {
        stmt.bindString(1, value.getValue());
        stmt.bindLong(2, value.getTimestamp());
      }
    };
    this.__updateAdapterOfPoiSearch = new EntityDeletionOrUpdateAdapter<PoiSearch>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `poi_search_history` SET `value` = ?,`timestamp` = ? WHERE `value` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, PoiSearch value) {
        stmt.bindString(1, value.getValue());
        stmt.bindLong(2, value.getTimestamp());
        // The WHERE value is the same string as the SET value, so an update only refreshes the
        // timestamp of the row holding that value; if no row matches, nothing changes.
        stmt.bindString(3, value.getValue());
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strictly less than: with a cutoff of 1000, a row stamped 999 is deleted but one stamped
        // 1000 is kept.
        final String _query = "DELETE FROM poi_search_history WHERE timestamp < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM poi_search_history WHERE value = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final PoiSearch poiSearch, Continuation<? super Unit> continuation) {
    // The true flag marks this as transactional work for CoroutinesRoom; the explicit begin and
    // end below scope the single insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPoiSearch.insert(poiSearch);
          // Skipped if the insert throws, so endTransaction in the finally block rolls the row
          // back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final PoiSearch poiSearch, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfPoiSearch.handle(poiSearch);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void deleteOlderThan(long timestamp) {
    // Fails fast when called from inside a suspending transaction, because this method blocks on
    // the caller's thread.
    __db.assertNotSuspendingTransaction();
    // The shared compiled statement is borrowed here, and the outer finally gives it back with
    // release even if the delete throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  @Override
  public void delete(String value) {
    __db.assertNotSuspendingTransaction();
    // Removes each row whose value equals the argument exactly; a value that is not in the table
    // deletes nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, value);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public Object readAll(Continuation<? super List<PoiSearch>> continuation) {
    // Newest searches come first; rows with equal timestamps come back in no guaranteed order.
    final String _sql = "SELECT * FROM poi_search_history ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets Room stop the query if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PoiSearch>>() {
      @Override
      public List<PoiSearch> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop, and the lookup throws if
          // either column is missing.
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Sized to the row count up front; an empty table yields an empty list, never null.
          final List<PoiSearch> _result = new ArrayList<PoiSearch>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PoiSearch _item;
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item = new PoiSearch(_tmpValue,_tmpTimestamp);
            _result.add(_item);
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
  public boolean exists(String aValue) {
    // EXISTS returns a single row holding 1 or 0, which is read as an int and turned into a
    // boolean, so 1 becomes true.
    final String _sql = "SELECT EXISTS (SELECT 1 FROM poi_search_history WHERE value = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, aValue);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since the entity maps only to a string column and a long
  // column.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
