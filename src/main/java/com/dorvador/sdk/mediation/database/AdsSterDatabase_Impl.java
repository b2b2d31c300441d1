/*
 * Room database for two tables, experiment and adunit_vc, that hands out one shared instance of
 * each DAO and wires up the schema callbacks. createOpenDelegate supplies DatabaseOpenDelegate,
 * whose onOpen calls back into initInvalidationTracker, so the tracker built here starts watching
 * the same two tables once a connection opens. Both DAO getters build their implementation lazily
 * over this database, so every query runs on its connections and feeds its invalidation.
 */
package com.dorvador.sdk.mediation.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdsSterDatabase_Impl extends AdsSterDatabase {
  // Volatile so that threads reading without the lock see a DAO assigned inside the lock only once
  // it is fully built.
  private volatile ExperimentDao _experimentDao;

  private volatile PlacementViewDao _placementViewDao;

  @Override
  @NonNull
  public RoomOpenDelegate createOpenDelegate() {
    final RoomOpenDelegate _openDelegate = new DatabaseOpenDelegate(this);
    return _openDelegate;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because neither table is an FTS table or backs a view. The table names
    // passed next must match those created in DatabaseOpenDelegate.createAllTables.
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "experiment","adunit_vc");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row of both tables. The false flag tells Room the schema has no foreign keys,
    // which matches the empty foreign key sets that validation expects.
    super.performClear(false, "experiment","adunit_vc");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ExperimentDao.class, ExperimentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlacementViewDao.class, PlacementViewDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  // internalInitInvalidationTracker is protected: this hands it to DatabaseOpenDelegate.onOpen.
  void initInvalidationTracker(@NonNull final SQLiteConnection connection) {
    internalInitInvalidationTracker(connection);
  }

  @Override
  public ExperimentDao experimentDao() {
    // Double-checked locking: the unlocked read serves the usual case, and the second check under
    // the lock stops two racing threads from each building an ExperimentDao_Impl.
    if (_experimentDao != null) {
      return _experimentDao;
    } else {
      synchronized(this) {
        if(_experimentDao == null) {
          _experimentDao = new ExperimentDao_Impl(this);
        }
        return _experimentDao;
      }
    }
  }

  @Override
  public PlacementViewDao placementViewDao() {
    if (_placementViewDao != null) {
      return _placementViewDao;
    } else {
      synchronized(this) {
        if(_placementViewDao == null) {
          _placementViewDao = new PlacementViewDao_Impl(this);
        }
        return _placementViewDao;
      }
    }
  }
}
