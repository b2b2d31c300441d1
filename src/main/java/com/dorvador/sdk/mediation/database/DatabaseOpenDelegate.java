/*
 * Tells Room how to create, drop, open and check the schema of the experiment and adunit_vc
 * tables. createAllTables builds both tables and stamps room_master_table, which Room compares on
 * each open to detect a changed schema. onOpen starts the invalidation tracker of the owning
 * database. onValidateSchema rebuilds the expected column layout of each table and compares it
 * with what SQLite reports. The SQL in createAllTables and the columns in onValidateSchema
 * describe the same tables and must change together.
 */
package com.dorvador.sdk.mediation.database;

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
public final class DatabaseOpenDelegate extends RoomOpenDelegate {
  public DatabaseOpenDelegate(AdsSterDatabase_Impl database) {
    // Schema version 3, as AdsSterDatabase declares, and its hashes. The first hash must equal the
    // value written into room_master_table in createAllTables. Any table change needs a new
    // version and matching hashes in both places.
    super(3, "18f745834c88b68ad85d5c7c2fa66684", "0627d60d5dbb3eb9f4a9422a66cdeca2");
    this.database = database;
  }

  // Owning database, kept so onOpen can reach its package-private initInvalidationTracker.
  public final AdsSterDatabase_Impl database;

  @Override
  public void createAllTables(final @NonNull SQLiteConnection connection) {
    // IF NOT EXISTS lets this run against a file that already holds the table without failing.
    // AUTOINCREMENT means the id of a deleted row is never handed out again.
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `experiment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `placement` TEXT NOT NULL, `experiment_id` TEXT NOT NULL, `value` TEXT, `experiment_end_timestamp` INTEGER NOT NULL)");
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `adunit_vc` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `adunit_id` TEXT NOT NULL, `placement_id` TEXT NOT NULL, `view_count` REAL NOT NULL, `last_view_time` INTEGER NOT NULL)");
    SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // Row 42 is the fixed single row of this table. INSERT OR REPLACE overwrites it, so repeated
    // calls still leave exactly one row.
    SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '18f745834c88b68ad85d5c7c2fa66684')");
  }

  @Override
  public void dropAllTables(final @NonNull SQLiteConnection connection) {
    // Drops only the two entity tables. room_master_table stays, and its row is replaced whenever
    // createAllTables runs again.
    SQLite.execSQL(connection, "DROP TABLE IF EXISTS `experiment`");
    SQLite.execSQL(connection, "DROP TABLE IF EXISTS `adunit_vc`");
  }

  @Override
  public void onCreate(final @NonNull SQLiteConnection connection) {
  }

  @Override
  public void onOpen(final @NonNull SQLiteConnection connection) {
    database.initInvalidationTracker(connection);
  }

  @Override
  public void onPreMigrate(final @NonNull SQLiteConnection connection) {
    // Clears Room's FTS content sync triggers before migrations run.
    DBUtil.dropFtsSyncTriggers(connection);
  }

  @Override
  public void onPostMigrate(final @NonNull SQLiteConnection connection) {
  }

  @Override
  public @NonNull ValidationResult onValidateSchema(final @NonNull SQLiteConnection connection) {
    // Expected layout of experiment: id is the only primary key column (position 1), value is the
    // only nullable column, and there are no foreign keys or indices. The Column arguments are
    // name, declared type, not-null flag, primary key position and default value.
    final Map<String, TableInfo.Column> columnsExperiment = new HashMap<String, TableInfo.Column>(5);
    columnsExperiment.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    columnsExperiment.put("placement", new TableInfo.Column("placement", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    columnsExperiment.put("experiment_id", new TableInfo.Column("experiment_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    columnsExperiment.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
    columnsExperiment.put("experiment_end_timestamp", new TableInfo.Column("experiment_end_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final Set<TableInfo.ForeignKey> foreignKeysExperiment = new HashSet<TableInfo.ForeignKey>(0);
    final Set<TableInfo.Index> indicesExperiment = new HashSet<TableInfo.Index>(0);
    final TableInfo infoExperiment = new TableInfo("experiment", columnsExperiment, foreignKeysExperiment, indicesExperiment);
    final TableInfo existingExperiment = TableInfo.read(connection, "experiment");
    // A mismatch, such as value becoming NOT NULL after a migration, stops the check at the first
    // failing table. The message names the entity class and shows both the expected and the found
    // layout.
    if (!infoExperiment.equals(existingExperiment)) {
      return new ValidationResult(false, "experiment(com.dorvador.sdk.mediation.database.ExperimentEntity).\n"
              + " Expected:\n" + infoExperiment + "\n"
              + " Found:\n" + existingExperiment);
    }
    // Same checks for adunit_vc. Here view_count is REAL, so stored counts may hold fractions, and
    // every column is NOT NULL.
    final Map<String, TableInfo.Column> columnsAdunitVc = new HashMap<String, TableInfo.Column>(5);
    columnsAdunitVc.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    columnsAdunitVc.put("adunit_id", new TableInfo.Column("adunit_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    columnsAdunitVc.put("placement_id", new TableInfo.Column("placement_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    columnsAdunitVc.put("view_count", new TableInfo.Column("view_count", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    columnsAdunitVc.put("last_view_time", new TableInfo.Column("last_view_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    final Set<TableInfo.ForeignKey> foreignKeysAdunitVc = new HashSet<TableInfo.ForeignKey>(0);
    final Set<TableInfo.Index> indicesAdunitVc = new HashSet<TableInfo.Index>(0);
    final TableInfo infoAdunitVc = new TableInfo("adunit_vc", columnsAdunitVc, foreignKeysAdunitVc, indicesAdunitVc);
    final TableInfo existingAdunitVc = TableInfo.read(connection, "adunit_vc");
    if (!infoAdunitVc.equals(existingAdunitVc)) {
      return new ValidationResult(false, "adunit_vc(com.dorvador.sdk.mediation.database.PlacementViewEntity).\n"
              + " Expected:\n" + infoAdunitVc + "\n"
              + " Found:\n" + existingAdunitVc);
    }
    // Reached only when both tables match.
    return new ValidationResult(true, null);
  }
}
