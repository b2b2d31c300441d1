/*
 * Reads and writes the remote_config_amzpp table through Room. Each method hands a lambda to
 * DBUtil, which runs it on a connection and reports the outcome through the Kotlin Continuation.
 * The returned Object is either the result or the coroutine-suspended marker, as with any suspend
 * function called from Java. The config column is TEXT in the database and a JsonObject in Java.
 * The JsonTypeConverter field converts it in both directions, and RemoteConfigAmazonInsertAdapter
 * reads that same field through its dao reference.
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
public final class RemoteConfigAmazonDao_Impl implements RemoteConfigAmazonDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<RemoteConfigAmazon> __insertAdapterOfRemoteConfigAmazon;

  // Package-private so RemoteConfigAmazonInsertAdapter, in the same package, can convert config
  // with the same converter this DAO uses for updates and reads.
  final JsonTypeConverter __jsonTypeConverter = new JsonTypeConverter();

  public RemoteConfigAmazonDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Passing this lets the adapter reach __jsonTypeConverter. Field initializers run before the
    // constructor body, so the converter already exists when the adapter is built.
    this.__insertAdapterOfRemoteConfigAmazon = new RemoteConfigAmazonInsertAdapter(this);
  }

  @Override
  public Object delete(final Continuation<? super Unit> $completion) {
    // The flags false, true make this a write that runs inside a transaction. With no WHERE
    // clause, every row in the table is removed.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM remote_config_amzpp";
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
  public Object getConfig(final Continuation<? super RemoteConfigAmazon> $completion) {
    final String _sql = "SELECT * FROM remote_config_amzpp LIMIT 1";
    // The query is read-only and runs outside a transaction. LIMIT 1 without ORDER BY yields
    // whichever row SQLite returns first. An empty table makes step() return false, so the result
    // is null.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Looking each column up by name keeps SELECT * correct whatever the column order is. A
        // missing column throws rather than reading the wrong index.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfConfig = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "config");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final RemoteConfigAmazon _result;
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmp;
          // config is nullable TEXT, so a NULL is passed to the converter as a Java null instead
          // of being read as text.
          if (_stmt.isNull(_columnIndexOfConfig)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfConfig);
          }
          final JsonObject _tmpConfig;
          _tmpConfig = __jsonTypeConverter.toJson(_tmp);
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _result = new RemoteConfigAmazon(_tmpId,_tmpConfig,_tmpTimestamp);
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
  public Object insert(final RemoteConfigAmazon config,
      final Continuation<? super Unit> $completion) {
    // The null check throws before any database work is scheduled.
    if (config == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Through nullif(?, 0), an entity with id 0 gets a newly assigned row id, while a nonzero id
      // replaces the row that already has that id.
      __insertAdapterOfRemoteConfigAmazon.insert(_connection, config);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertOrUpdate(final RemoteConfigAmazon config,
      final Continuation<? super Unit> $completion) {
    // The logic lives in the interface's default body; @Transaction runs its read and write as one.
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> RemoteConfigAmazonDao.DefaultImpls.insertOrUpdate(RemoteConfigAmazonDao_Impl.this, config, __cont), $completion);
  }

  @Override
  public Object update(final long id, final JsonObject config, final long timestamp,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Placeholders are bound in SQL order (config, timestamp, id), not in parameter order. If no
      // row has this id, nothing changes and no error is raised.
      final String _sql = "UPDATE remote_config_amzpp SET config = ?, timestamp = ? WHERE id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final String _tmp = __jsonTypeConverter.fromJson(config);
        // A null from the converter is stored as SQL NULL in the nullable config column.
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 3;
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
