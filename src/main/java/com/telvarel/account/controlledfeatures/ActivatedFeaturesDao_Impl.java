/*
 * Implements ActivatedFeaturesDao with an insertion adapter and a shared DELETE statement, both
 * prepared in the constructor. Each suspend method runs through CoroutinesRoom.execute, which
 * suspends the caller until its Callable has run. Writes pass true as the in-transaction flag and
 * open their own transaction, so a batch is committed whole or not at all. readAll passes false
 * together with a cancellation signal and maps rows by column name.
 */
package com.telvarel.account.controlledfeatures;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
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

/**
 * Room DAO implementation over the controlled_features table; the boolean activated column is
 * stored as 0 or 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ActivatedFeaturesDao_Impl implements ActivatedFeaturesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ControlledFeatureRow> __insertionAdapterOfControlledFeatureRow;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ActivatedFeaturesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfControlledFeatureRow = new EntityInsertionAdapter<ControlledFeatureRow>(__db) {
      @Override
      protected String createQuery() {
        // The five placeholders follow the column order, which bind fills from 1 to 5; OR REPLACE
        // removes an existing row with the same key before inserting the new one.
        return "INSERT OR REPLACE INTO `controlled_features` (`id`,`type`,`activated`,`expiry_date`,`licence_key`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ControlledFeatureRow value) {
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getType());
        // true is stored as 1 and false as 0; readAll reads any nonzero value back as true.
        final int _tmp = value.getActivated() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // Expiry date and licence key may be null, in which case SQL NULL is bound; id, type and
        // activated always get a value.
        if (value.getExpiryDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExpiryDate());
        }
        if (value.getLicenceKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLicenceKey());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM controlled_features";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<ControlledFeatureRow> rows,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One transaction covers the whole list: if any insert throws, setTransactionSuccessful is
        // never reached and endTransaction rolls every insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfControlledFeatureRow.insert(rows);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The prepared DELETE is shared between calls; acquire lends it out, and the outer finally
        // returns it only after the transaction has ended, even on failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object readAll(Continuation<? super List<ControlledFeatureRow>> continuation) {
    final String _sql = "SELECT * FROM controlled_features";
    // The query takes no arguments, hence 0; the pooled query object is released in the finally
    // below, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ControlledFeatureRow>>() {
      @Override
      public List<ControlledFeatureRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop; a missing column throws
          // rather than reading the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfActivated = CursorUtil.getColumnIndexOrThrow(_cursor, "activated");
          final int _cursorIndexOfExpiryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry_date");
          final int _cursorIndexOfLicenceKey = CursorUtil.getColumnIndexOrThrow(_cursor, "licence_key");
          // Sized from the row count; an empty table gives an empty list, never null.
          final List<ControlledFeatureRow> _result = new ArrayList<ControlledFeatureRow>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ControlledFeatureRow _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final boolean _tmpActivated;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActivated);
            _tmpActivated = _tmp != 0;
            final String _tmpExpiryDate;
            // Nullable columns are checked with isNull and mapped to null explicitly.
            if (_cursor.isNull(_cursorIndexOfExpiryDate)) {
              _tmpExpiryDate = null;
            } else {
              _tmpExpiryDate = _cursor.getString(_cursorIndexOfExpiryDate);
            }
            final String _tmpLicenceKey;
            if (_cursor.isNull(_cursorIndexOfLicenceKey)) {
              _tmpLicenceKey = null;
            } else {
              _tmpLicenceKey = _cursor.getString(_cursorIndexOfLicenceKey);
            }
            _item = new ControlledFeatureRow(_tmpId,_tmpType,_tmpActivated,_tmpExpiryDate,_tmpLicenceKey);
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

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, since every column is a string or an integer.
    return Collections.emptyList();
  }
}
