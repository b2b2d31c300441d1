/*
 * Room database over the remote_config and remote_config_amzpp tables, handing out one lazily
 * created DAO of each kind. Room calls createOpenDelegate to obtain RemoteConfigOpenDelegate,
 * which creates and checks the schema and calls initInvalidationTracker on open. The invalidation
 * tracker watches the same two table names that clearAllTables empties, so a new table has to be
 * named in both places.
 */
package com.dorvador.sdk.mediation.remote_config.db;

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

@SuppressWarnings({"unchecked", "deprecation", "this-escape"})
public final class RemoteConfigDatabase_Impl extends RemoteConfigDatabase {
  // volatile lets the unlocked first check in remoteConfigDao see a DAO that another thread fully
  // built and published.
  @NonNull
  private volatile RemoteConfigDao _remoteConfigDao;

  @NonNull
  private volatile RemoteConfigAmazonDao _remoteConfigAmazonDao;

  @Override
  @NonNull
  public RoomOpenDelegate createOpenDelegate() {
    final RoomOpenDelegate _openDelegate = new RemoteConfigOpenDelegate(this);
    return _openDelegate;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty.
    final Map<String, String> _shadowTablesMap = new HashMap<>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<>(0);
    // Only writes to these two tables notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "remote_config","remote_config_amzpp");
  }

  @Override
  public void clearAllTables() {
    // The first argument is false because the schema declares no foreign keys.
    super.performClear(false, "remote_config","remote_config_amzpp");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converters it needs from outside. Both lists are empty.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    _typeConvertersMap.put(RemoteConfigDao.class, RemoteConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RemoteConfigAmazonDao.class, RemoteConfigAmazonDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so this set and the migration list below stay empty.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<>();
    return _autoMigrations;
  }

  // internalInitInvalidationTracker is protected: this hands it to RemoteConfigOpenDelegate.onOpen.
  void initInvalidationTracker(@NonNull final SQLiteConnection connection) {
    internalInitInvalidationTracker(connection);
  }

  @Override
  public RemoteConfigDao remoteConfigDao() {
    // The fast path skips the lock once the DAO exists. The second null check under the lock stops
    // two racing threads from each building a DAO.
    if (_remoteConfigDao != null) {
      return _remoteConfigDao;
    } else {
      synchronized(this) {
        if(_remoteConfigDao == null) {
          _remoteConfigDao = new RemoteConfigDao_Impl(this);
        }
        return _remoteConfigDao;
      }
    }
  }

  @Override
  public RemoteConfigAmazonDao remoteConfigAmazonDao() {
    // Same double-checked pattern, giving one RemoteConfigAmazonDao_Impl per database instance.
    if (_remoteConfigAmazonDao != null) {
      return _remoteConfigAmazonDao;
    } else {
      synchronized(this) {
        if(_remoteConfigAmazonDao == null) {
          _remoteConfigAmazonDao = new RemoteConfigAmazonDao_Impl(this);
        }
        return _remoteConfigAmazonDao;
      }
    }
  }
}
