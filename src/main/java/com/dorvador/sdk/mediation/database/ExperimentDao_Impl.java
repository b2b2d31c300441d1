/*
 * Runs the experiment-table queries as suspend calls. Each method hands a block to
 * DBUtil.performSuspending together with the Kotlin continuation, and the block prepares, binds,
 * steps and closes one statement on the connection Room supplies. Inserts go through
 * ExperimentEntityInsertAdapter, and the other methods run fixed SQL keyed by placement and
 * experiment id. Reads pass the read-only flag and run outside a transaction, while writes run
 * inside one.
 */
package com.dorvador.sdk.mediation.database;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ExperimentDao_Impl implements ExperimentDao {
  private final RoomDatabase __db;

  // Builds the INSERT statement and binds ExperimentEntity fields; it is created once and reused
  // for every insert.
  private final EntityInsertAdapter<ExperimentEntity> __insertAdapterOfExperimentEntity;

  public ExperimentDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfExperimentEntity = new ExperimentEntityInsertAdapter();
  }

  @Override
  @NonNull
  public Object insert(@NonNull final ExperimentEntity entity,
      @NonNull final Continuation<? super Unit> $completion) {
    // The block runs on a writable connection inside a transaction. The Object returned is either
    // the result or the coroutine suspension marker.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfExperimentEntity.insert(_connection, entity);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  @NonNull
  public Object isExperimentExists(@NonNull final String placement,
      @NonNull final String experimentId, @NonNull final Continuation<? super Integer> $completion) {
    // COUNT() always yields one row, so the caller gets the number of matching rows rather than a
    // yes or no. For example, it returns 2 when the same pair was inserted twice, since no unique
    // index prevents that.
    final String _sql = "SELECT COUNT() FROM experiment WHERE placement = ? and experiment_id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (placement == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, placement);
        }
        _argIndex = 2;
        if (experimentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, experimentId);
        }
        final Integer _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = (int) (_stmt.getLong(0));
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when binding or stepping throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Object getExperimentValueOrNull(@NonNull final String placement,
      @NonNull final String experimentId, final long currenTime,
      @NonNull final Continuation<? super String> $completion) {
    // The comparison is strict greater-than, so an experiment whose end timestamp equals
    // currenTime counts as ended: with an end of 1000 and a currenTime of 1000, the result is
    // null.
    final String _sql = "SELECT value FROM experiment WHERE placement = ? and experiment_id = ? and experiment_end_timestamp > ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (placement == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, placement);
        }
        _argIndex = 2;
        if (experimentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, experimentId);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, currenTime);
        final String _result;
        // Null comes back both when no live row matches and when the stored value is NULL, since
        // value is the one nullable column. When several rows match, only the first row SQLite
        // returns is read.
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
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
  public Object removeExperiment(@NonNull final String placement,
      @NonNull final String experimentId, @NonNull final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM experiment WHERE placement = ? and experiment_id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (placement == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, placement);
        }
        _argIndex = 2;
        if (experimentId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, experimentId);
        }
        // One step runs the DELETE. Removing every row with this pair and removing none both
        // finish without error.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column maps to a plain SQLite type with no type converter.
    return Collections.emptyList();
  }
}
