/*
 * Reads and writes the remote_config table, which has the same layout as remote_config_amzpp plus
 * a nullable refreshTime column. There is also a query that reads refreshTime on its own. Each
 * method gives DBUtil a lambda to run on a connection, and the returned Object is either the value
 * or the suspension marker. Writes run in a transaction and reads are read-only. config is
 * converted between TEXT and JsonObject by the JsonTypeConverter field, which
 * RemoteConfigInsertAdapter also reads through its dao reference.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation", "this-escape"})
public final class RemoteConfigDao_Impl implements RemoteConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<RemoteConfig> __insertAdapterOfRemoteConfig;

  // Package-private so RemoteConfigInsertAdapter can serialise config with the same converter this
  // DAO uses.
  final JsonTypeConverter __jsonTypeConverter = new JsonTypeConverter();

  public RemoteConfigDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Field initializers have already run, so the adapter sees a ready converter through this
    // reference.
    this.__insertAdapterOfRemoteConfig = new RemoteConfigInsertAdapter(this);
  }

  @Override
  public Object delete(final Continuation<? super Unit> $completion) {
    // A write inside a transaction. With no WHERE clause, every row is removed.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM remote_config";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getConfig(final Continuation<? super RemoteConfig> $completion) {
    final String _sql = "SELECT * FROM remote_config LIMIT 1";
    // LIMIT 1 without ORDER BY returns whichever row SQLite yields first. An empty table makes
    // step() false and the result null.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfConfig = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "config");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        // Columns are found by name, so SELECT * works in any column order, and a missing column
        // throws.
        final int _columnIndexOfRefreshTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "refreshTime");
        final RemoteConfig _result;
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfConfig)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfConfig);
          }
          final JsonObject _tmpConfig;
          _tmpConfig = __jsonTypeConverter.toJson(_tmp);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          final Integer _tmpRefreshTime;
          // refreshTime is nullable, so NULL maps to a null Integer instead of 0.
          if (_stmt.isNull(_columnIndexOfRefreshTime)) {
            _tmpRefreshTime = null;
          } else {
            // The long value is narrowed to int, so a stored value outside the int range comes
            // back altered.
            _tmpRefreshTime = (int) (_stmt.getLong(_columnIndexOfRefreshTime));
          }
          _result = new RemoteConfig(_tmpId,_tmpConfig,_tmpTimestamp,_tmpRefreshTime);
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
  public Object getRefreshTime(final Continuation<? super Integer> $completion) {
    // Selecting only refreshTime makes it column 0.
    final String _sql = "SELECT refreshTime FROM remote_config LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // null is returned both when the table is empty and when the first row's refreshTime is
        // NULL. Callers cannot tell these two cases apart.
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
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
  public Object insert(final RemoteConfig config, final Continuation<? super Unit> $completion) {
    // The null check throws before any database work is scheduled.
    if (config == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The adapter's INSERT OR REPLACE gives id 0 a new row id and replaces an existing row with
      // a matching nonzero id.
      __insertAdapterOfRemoteConfig.insert(_connection, config);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertOrUpdate(final RemoteConfig config,
      final Continuation<? super Unit> $completion) {
    // The logic lives in the interface's default body; @Transaction runs its read and write as one.
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> RemoteConfigDao.DefaultImpls.insertOrUpdate(RemoteConfigDao_Impl.this, config, __cont), $completion);
  }

  @Override
  public Object update(final long id, final JsonObject config, final Integer refreshTime,
      final long timestamp, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Placeholders are bound in SQL order: config, refreshTime, timestamp, id. For example,
      // update(3, json, 60, t) binds json, 60, t, 3. A missing id updates no rows without error.
      final String _sql = "UPDATE remote_config SET config = ?, refreshTime = ?, timestamp = ? WHERE id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final String _tmp = __jsonTypeConverter.fromJson(config);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        _argIndex = 2;
        // A null refreshTime is written as SQL NULL. Otherwise the Integer is unboxed and stored
        // as a long.
        if (refreshTime == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, refreshTime);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
