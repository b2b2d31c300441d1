/*
 * Runs the adunit_vc queries, which keep a view count and a last view time for each pair of
 * placement id and ad unit id. Every method passes a block to DBUtil.performSuspending with the
 * Kotlin continuation. The block prepares one statement, binds arguments by 1-based index, steps
 * through the rows and closes the statement in finally. Reads are read-only and run outside a
 * transaction, while writes run in a transaction. Rows are added through
 * PlacementViewEntityInsertAdapter and then changed by incrementViewCount or updateViewCount.
 * Neither update creates a missing row, so a pair must be inserted before its count can change.
 */
package com.dorvador.sdk.mediation.database;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlacementViewDao_Impl implements PlacementViewDao {
  private final RoomDatabase __db;

  // Shared insert adapter for PlacementViewEntity, created once per DAO.
  private final EntityInsertAdapter<PlacementViewEntity> __insertAdapterOfPlacementViewEntity;

  public PlacementViewDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfPlacementViewEntity = new PlacementViewEntityInsertAdapter();
  }

  @Override
  @NonNull
  public Object insert(@NonNull final PlacementViewEntity placementViewEntity,
      @NonNull final Continuation<? super Long> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Returns the rowid SQLite assigned. When the entity id is 0, this is a fresh id larger than
      // any used before in this table.
      return __insertAdapterOfPlacementViewEntity.insertAndReturnId(_connection, placementViewEntity);
    }, $completion);
  }

  @Override
  @NonNull
  public Object getTopPlacements(final int count,
      @NonNull final Continuation<? super List<String>> $completion) {
    // Returns ad unit ids only, highest view_count first. An ad unit appears more than once when
    // it has rows under several placements, and rows with equal counts come back in no set order.
    final String _sql = "SELECT adunit_id FROM adunit_vc ORDER BY view_count DESC LIMIT ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // SQLite treats a negative LIMIT as no limit, so -1 returns every row, while 0 returns an
        // empty list.
        _stmt.bindLong(_argIndex, count);
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Object incrementViewCount(@NonNull final String placementId,
      @NonNull final String adUnitId, @NonNull final Continuation<? super Unit> $completion) {
    // Adds 1 to the REAL count in place, so 2.5 becomes 3.5. With no matching row nothing changes
    // and no error is raised. When the pair has several rows, each one is incremented.
    final String _sql = "UPDATE adunit_vc SET view_count = view_count + 1 WHERE placement_id = ? AND adunit_id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (placementId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, placementId);
        }
        _argIndex = 2;
        if (adUnitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, adUnitId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Object updateViewCount(@NonNull final String placementId, @NonNull final String adUnitId,
      final double viewCount, final long lastViewTime,
      @NonNull final Continuation<? super Unit> $completion) {
    // Overwrites both the count and the time for the pair instead of adding to them, so it can
    // also lower or reset a count.
    final String _sql = "UPDATE adunit_vc SET view_count = ? , last_view_time = ? WHERE placement_id = ? AND adunit_id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Parameters are numbered by their place in the SQL, so the two SET values bind first and
        // the WHERE keys third and fourth, unlike the argument order of the method.
        int _argIndex = 1;
        _stmt.bindDouble(_argIndex, viewCount);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, lastViewTime);
        _argIndex = 3;
        if (placementId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, placementId);
        }
        _argIndex = 4;
        if (adUnitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, adUnitId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Object getTopAdUnitIdsGroupedByPlacement(final int count,
      @NonNull final Continuation<? super Map<String, ? extends List<String>>> $completion) {
    // Grouping by placement_id gives one row per placement, so each list holds at most one ad unit
    // and the limit counts placements. With MAX(view_count), SQLite takes adunit_id from the row
    // that has the highest count in each group.
    final String _sql = "SELECT placement_id,adunit_id,MAX(view_count) FROM adunit_vc GROUP BY placement_id ORDER BY MAX(view_count) DESC LIMIT ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, count);
        // Columns are looked up by name. The MAX(view_count) column is read by neither lookup, so
        // the count itself never reaches the caller.
        final int _columnIndexOfPlacementId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "placement_id");
        final int _columnIndexOfAdunitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "adunit_id");
        // LinkedHashMap keeps placements in the query's descending order, so iterating the map
        // visits the placement with the largest top count first.
        final LinkedHashMap<String, List<String>> _result = new LinkedHashMap<String, List<String>>();
        while (_stmt.step()) {
          final String _tmpKey;
          if (_stmt.isNull(_columnIndexOfPlacementId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getText(_columnIndexOfPlacementId);
          }
          // Because GROUP BY yields one row per placement, each key gets a fresh list here.
          List<String> _tmpValue = _result.get(_tmpKey);
          if (_tmpValue == null) {
            _tmpValue = new ArrayList<String>();
            _result.put(_tmpKey, _tmpValue);
          }
          // An ad unit id read as NULL is skipped, which leaves that placement with an empty list
          // rather than a null element.
          if (!_stmt.isNull(_columnIndexOfAdunitId)) {
            final String _item;
            if (_stmt.isNull(_columnIndexOfAdunitId)) {
              _item = null;
            } else {
              _item = _stmt.getText(_columnIndexOfAdunitId);
            }
            _tmpValue.add(_item);
          }
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Object getPlacementAndAdUnit(@NonNull final String placementId,
      @NonNull final String adUnitId,
      @NonNull final Continuation<? super List<PlacementViewEntity>> $completion) {
    // No unique index covers the pair, so the list may hold several rows. It is empty when the
    // pair was never inserted.
    final String _sql = "SELECT * FROM adunit_vc WHERE placement_id = ? AND adunit_id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (placementId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, placementId);
        }
        _argIndex = 2;
        if (adUnitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, adUnitId);
        }
        // Column positions are found by name because SELECT * follows table order.
        // getColumnIndexOrThrow throws if a column the mapping needs is absent from the result.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAdUnitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "adunit_id");
        final int _columnIndexOfPlacementId_1 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "placement_id");
        final int _columnIndexOfViewCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "view_count");
        final int _columnIndexOfLastViewTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_view_time");
        final List<PlacementViewEntity> _result = new ArrayList<PlacementViewEntity>();
        while (_stmt.step()) {
          final PlacementViewEntity _item;
          final long _tmpId;
          // id, view_count and last_view_time are NOT NULL in the schema, so they are read
          // directly without a null check.
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpAdUnitId;
          if (_stmt.isNull(_columnIndexOfAdUnitId)) {
            _tmpAdUnitId = null;
          } else {
            _tmpAdUnitId = _stmt.getText(_columnIndexOfAdUnitId);
          }
          final String _tmpPlacementId;
          if (_stmt.isNull(_columnIndexOfPlacementId_1)) {
            _tmpPlacementId = null;
          } else {
            _tmpPlacementId = _stmt.getText(_columnIndexOfPlacementId_1);
          }
          final double _tmpViewCount;
          _tmpViewCount = _stmt.getDouble(_columnIndexOfViewCount);
          final long _tmpLastViewTime;
          _tmpLastViewTime = _stmt.getLong(_columnIndexOfLastViewTime);
          // Arguments follow the entity constructor: id, ad unit id, placement id, view count,
          // last view time.
          _item = new PlacementViewEntity(_tmpId,_tmpAdUnitId,_tmpPlacementId,_tmpViewCount,_tmpLastViewTime);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Object doesPlacementAdUnitExist(@NonNull final String placementId,
      @NonNull final String adUnitId, @NonNull final Continuation<? super Boolean> $completion) {
    // EXISTS always returns exactly one row holding 0 or 1, so the result is true or false. The
    // null branches cover a row that is missing or NULL.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM adunit_vc WHERE placement_id = ? AND adunit_id = ?)";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (placementId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, placementId);
        }
        _argIndex = 2;
        if (adUnitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, adUnitId);
        }
        final Boolean _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          if (_tmp == null) {
            _result = null;
          } else {
            _result = _tmp != 0;
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Object deletePlacement(@NonNull final String placementId,
      @NonNull final Continuation<? super Unit> $completion) {
    // Removes every ad unit row under the placement at once; a placement with no rows is a no-op.
    final String _sql = "DELETE FROM adunit_vc WHERE placement_id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (placementId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, placementId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Object deletePlacementAndAdUnit(@NonNull final String placementId,
      @NonNull final String adUnitId, @NonNull final Continuation<? super Unit> $completion) {
    // Removes all rows for the pair, duplicates included, and leaves the placement's other ad
    // units untouched.
    final String _sql = "DELETE FROM adunit_vc WHERE placement_id = ? AND adunit_id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (placementId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, placementId);
        }
        _argIndex = 2;
        if (adUnitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, adUnitId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because the columns map to text, integer and real values without converters.
    return Collections.emptyList();
  }
}
