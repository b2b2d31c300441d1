/*
 * Drives the schema of the analytics database at version 1. On a fresh database it creates
 * persisted_event and room_master_table and stores the identity hash. On open it starts the
 * database's invalidation tracker, and before a migration it drops FTS sync triggers.
 * onValidateSchema compares the table on disk with the expected columns, and dropAllTables removes
 * only persisted_event.
 */
package com.dorvador.sdk.mediation.analytics.db;

import androidx.annotation.NonNull;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Creates, drops and validates the schema of persisted_event.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AnalyticsOpenDelegate extends RoomOpenDelegate {
  // Held so that onOpen can reach the package-visible initInvalidationTracker.
  public final AnalyticsDatabase_Impl database;

  public AnalyticsOpenDelegate(AnalyticsDatabase_Impl database) {
    // The first hash must stay identical to the identity_hash that createAllTables writes.
    super(1, "0096e623262801330f8d2a5c7d55493c", "8ed0e59420fc5008c718158cf292bdaf");
    this.database = database;
  }

  @Override
  public void createAllTables(@NonNull final SQLiteConnection connection) {
    // AUTOINCREMENT keeps SQLite from reusing ids after deletes, so the ORDER BY id ASC in
    // getFirst stays oldest first.
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `persisted_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `log` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // INSERT OR REPLACE keeps a single hash row however often this runs.
    SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0096e623262801330f8d2a5c7d55493c')");
  }

  @Override
  public void dropAllTables(@NonNull final SQLiteConnection connection) {
    SQLite.execSQL(connection, "DROP TABLE IF EXISTS `persisted_event`");
  }

  @Override
  public void onCreate(@NonNull final SQLiteConnection connection) {
  }

  @Override
  public void onOpen(@NonNull final SQLiteConnection connection) {
    // Runs on each open, so that changes to persisted_event reach the invalidation tracker's
    // observers.
    database.initInvalidationTracker(connection);
  }

  @Override
  public void onPreMigrate(@NonNull final SQLiteConnection connection) {
    DBUtil.dropFtsSyncTriggers(connection);
  }

  @Override
  public void onPostMigrate(@NonNull final SQLiteConnection connection) {
  }

  @Override
  @NonNull
  public RoomOpenDelegate.ValidationResult onValidateSchema(
      @NonNull final SQLiteConnection connection) {
    // Expected shape: id is the primary key at position 1, log and timestamp are outside the key,
    // all three are NOT NULL, and none has a default.
    final Map<String, TableInfo.Column> _columnsPersistedEvent = new HashMap<String, TableInfo.Column>(3);
    _columnsPersistedEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPersistedEvent.put("log", new TableInfo.Column("log", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPersistedEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final Set<TableInfo.ForeignKey> _foreignKeysPersistedEvent = new HashSet<TableInfo.ForeignKey>(0);
    final Set<TableInfo.Index> _indicesPersistedEvent = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoPersistedEvent = new TableInfo("persisted_event", _columnsPersistedEvent, _foreignKeysPersistedEvent, _indicesPersistedEvent);
    final TableInfo _existingPersistedEvent = TableInfo.read(connection, "persisted_event");
    // Any difference, such as a missing column or a changed type or nullability, fails validation
    // with both table descriptions in the message.
    if (!_infoPersistedEvent.equals(_existingPersistedEvent)) {
      return new RoomOpenDelegate.ValidationResult(false, "persisted_event(com.dorvador.sdk.mediation.analytics.db.PersistedEvent).\n"
              + " Expected:\n" + _infoPersistedEvent + "\n"
              + " Found:\n" + _existingPersistedEvent);
    }
    return new RoomOpenDelegate.ValidationResult(true, null);
  }
}
