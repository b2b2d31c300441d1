/*
 * Runs the event queue's four operations as suspending calls through DBUtil.performSuspending.
 * Inserts and deletes run writable inside a transaction, and reads run read-only without one.
 * PersistedEventInsertAdapter turns each event into JSON text on insert, and getFirst turns it
 * back into an Event on read, both through the shared __eventTypeConverter. Each query statement
 * is closed in a finally block, so a failed bind or step does not leave it open.
 */
package com.dorvador.sdk.mediation.analytics.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import com.dorvador.sdk.mediation.analytics.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for persisted_event. The log column holds the event as JSON.
 */
@SuppressWarnings({"unchecked", "deprecation", "this-escape"})
public final class PersistedEventDao_Impl implements PersistedEventDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<PersistedEvent> __insertAdapterOfPersistedEvent;

  // Package-visible because PersistedEventInsertAdapter reads it through its dao field when binding.
  final EventTypeConverter __eventTypeConverter = new EventTypeConverter();

  public PersistedEventDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The adapter gets this DAO so that it can reach the converter, which its field initializer
    // has already created before this constructor body runs.
    this.__insertAdapterOfPersistedEvent = new PersistedEventInsertAdapter(this);
  }

  @Override
  public Object insert(final PersistedEvent event, final Continuation<? super Unit> $completion) {
    // A null event fails at once with NullPointerException, before any database work is scheduled.
    if (event == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfPersistedEvent.insert(_connection, event);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM persisted_event";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        // COUNT(*) always yields one row; the zero branch covers a statement that yields none.
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getFirst(final int limit,
      final Continuation<? super List<PersistedEvent>> $completion) {
    final String _sql = "SELECT * FROM persisted_event ORDER BY id ASC LIMIT ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // In SQLite a negative limit means no limit, so every row comes back; a limit of zero
        // returns an empty list.
        _stmt.bindLong(_argIndex, limit);
        // Columns are looked up by name, so their order in the table does not matter; a missing
        // column throws.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfLog = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "log");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final List<PersistedEvent> _result = new ArrayList<PersistedEvent>();
        while (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final Event _tmpLog;
          // The converter turns the stored text back into an Event, so a row (7, json, 1000)
          // becomes PersistedEvent(7, event, 1000).
          _tmpLog = __eventTypeConverter.toEvent(_stmt.getText(_columnIndexOfLog));
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          _result.add(new PersistedEvent(_tmpId,_tmpLog,_tmpTimestamp));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object removeIds(final Set<Long> ids, final Continuation<? super Unit> $completion) {
    // One placeholder per id, each bound below.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM persisted_event WHERE id IN (");
    // With three ids the SQL becomes DELETE FROM persisted_event WHERE id IN (?,?,?), and the ids
    // are bound in the set's iteration order.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        for (Long _item : ids) {
          // A null element binds NULL, which matches no row because id is NOT NULL.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // One step runs the delete, which returns no rows.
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
