/*
 * Tells Room how to create, open, migrate and check the schema of the two config tables.
 * createAllTables builds both tables plus room_master_table, whose single row keeps the identity
 * hash that Room compares on later opens to spot a changed schema. onValidateSchema builds the
 * expected layout of each table and compares it with what the live connection reports. onOpen
 * hands the connection to the database so its invalidation tracker starts watching.
 */
package com.dorvador.sdk.mediation.remote_config.db;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class RemoteConfigOpenDelegate extends RoomOpenDelegate {
  // Kept so onOpen can call the database's package-private initInvalidationTracker.
  public final RemoteConfigDatabase_Impl database;

  public RemoteConfigOpenDelegate(RemoteConfigDatabase_Impl database) {
    // Schema version 2, as RemoteConfigDatabase declares. The first hash must stay identical to the
    // identity_hash that createAllTables writes. A schema change needs both updated together.
    super(2, "60d92bee392704cedd40845b2620563d", "a5d6c36044fd433684a6615fe7048509");
    this.database = database;
  }

  @Override
  public void createAllTables(@NonNull final SQLiteConnection connection) {
    // With AUTOINCREMENT, when the adapters' nullif(?, 0) yields NULL, SQLite picks an id above
    // any it has used before, even after delete() has emptied the table.
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `remote_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `config` TEXT, `timestamp` INTEGER NOT NULL, `refreshTime` INTEGER)");
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `remote_config_amzpp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `config` TEXT, `timestamp` INTEGER NOT NULL)");
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // INSERT OR REPLACE keeps exactly one row at key 42, so repeating this overwrites the hash
    // instead of adding a row.
    SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60d92bee392704cedd40845b2620563d')");
  }

  @Override
  public void dropAllTables(@NonNull final SQLiteConnection connection) {
    // Only the two config tables are dropped. room_master_table is left in place.
    SQLite.execSQL(connection, "DROP TABLE IF EXISTS `remote_config`");
    SQLite.execSQL(connection, "DROP TABLE IF EXISTS `remote_config_amzpp`");
  }

  @Override
  public void onCreate(@NonNull final SQLiteConnection connection) {
  }

  @Override
  public void onOpen(@NonNull final SQLiteConnection connection) {
    database.initInvalidationTracker(connection);
  }

  @Override
  public void onPreMigrate(@NonNull final SQLiteConnection connection) {
    // Drops FTS sync triggers before migrating. This schema declares no FTS tables.
    DBUtil.dropFtsSyncTriggers(connection);
  }

  @Override
  public void onPostMigrate(@NonNull final SQLiteConnection connection) {
  }

  @Override
  @NonNull
  public RoomOpenDelegate.ValidationResult onValidateSchema(
      @NonNull final SQLiteConnection connection) {
    final Map<String, TableInfo.Column> _columnsRemoteConfig = new HashMap<String, TableInfo.Column>(4);
    // The arguments are name, SQL type, NOT NULL, position in the primary key (1 for id, 0 for
    // every other column) and no default value.
    _columnsRemoteConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRemoteConfig.put("config", new TableInfo.Column("config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRemoteConfig.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRemoteConfig.put("refreshTime", new TableInfo.Column("refreshTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final Set<TableInfo.ForeignKey> _foreignKeysRemoteConfig = new HashSet<TableInfo.ForeignKey>(0);
    final Set<TableInfo.Index> _indicesRemoteConfig = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoRemoteConfig = new TableInfo("remote_config", _columnsRemoteConfig, _foreignKeysRemoteConfig, _indicesRemoteConfig);
    // TableInfo.read inspects the table actually present on this connection. Equality compares its
    // columns, foreign keys and indices with the expected ones.
    final TableInfo _existingRemoteConfig = TableInfo.read(connection, "remote_config");
    // Returns on the first mismatch, so remote_config_amzpp is not checked when remote_config
    // already differs. The message puts the expected and found layouts side by side.
    if (!_infoRemoteConfig.equals(_existingRemoteConfig)) {
      return new RoomOpenDelegate.ValidationResult(false, "remote_config(com.dorvador.sdk.mediation.remote_config.db.RemoteConfig).\n"
              + " Expected:\n" + _infoRemoteConfig + "\n"
              + " Found:\n" + _existingRemoteConfig);
    }
    // Same layout as remote_config minus refreshTime, so three columns.
    final Map<String, TableInfo.Column> _columnsRemoteConfigAmazon = new HashMap<String, TableInfo.Column>(3);
    _columnsRemoteConfigAmazon.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRemoteConfigAmazon.put("config", new TableInfo.Column("config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsRemoteConfigAmazon.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final Set<TableInfo.ForeignKey> _foreignKeysRemoteConfigAmazon = new HashSet<TableInfo.ForeignKey>(0);
    final Set<TableInfo.Index> _indicesRemoteConfigAmazon = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoRemoteConfigAmazon = new TableInfo("remote_config_amzpp", _columnsRemoteConfigAmazon, _foreignKeysRemoteConfigAmazon, _indicesRemoteConfigAmazon);
    final TableInfo _existingRemoteConfigAmazon = TableInfo.read(connection, "remote_config_amzpp");
    if (!_infoRemoteConfigAmazon.equals(_existingRemoteConfigAmazon)) {
      return new RoomOpenDelegate.ValidationResult(false, "remote_config_amzpp(com.dorvador.sdk.mediation.remote_config.db.RemoteConfigAmazon).\n"
              + " Expected:\n" + _infoRemoteConfigAmazon + "\n"
              + " Found:\n" + _existingRemoteConfigAmazon);
    }
    // Reached only when both tables match their expected layout.
    return new RoomOpenDelegate.ValidationResult(true, null);
  }
}
