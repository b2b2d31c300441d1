/*
 * Wires the analytics database to its single table, persisted_event. It supplies the open delegate
 * that builds and checks the schema, an invalidation tracker watching that table, and a DAO built
 * on first use. AnalyticsOpenDelegate calls back into initInvalidationTracker when a connection
 * opens, so the tracker is started from the delegate. No auto-migration specs or auto migrations
 * are registered, and the DAO's converter list is empty.
 */
package com.dorvador.sdk.mediation.analytics.db;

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

/**
 * Room database for persisted_event, the events waiting for upload.
 */
@SuppressWarnings({"unchecked", "deprecation", "this-escape"})
public final class AnalyticsDatabase_Impl extends AnalyticsDatabase {
  // Volatile so that a DAO built under the lock in eventsDao is fully visible to threads that read
  // the field without locking.
  @NonNull
  private volatile PersistedEventDao _persistedEventDao;

  @Override
  @NonNull
  public RoomOpenDelegate createOpenDelegate() {
    final RoomOpenDelegate _openDelegate = new AnalyticsOpenDelegate(this);
    return _openDelegate;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<>(0);
    // Only persisted_event is tracked, and there are no shadow tables or views, so both maps are
    // empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "persisted_event");
  }

  @Override
  public void clearAllTables() {
    // The false says the table has no foreign keys, matching the empty foreign key set that
    // onValidateSchema expects.
    super.performClear(false, "persisted_event");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    _typeConvertersMap.put(PersistedEventDao.class, PersistedEventDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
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

  // internalInitInvalidationTracker is protected: this hands it to AnalyticsOpenDelegate.onOpen.
  void initInvalidationTracker(@NonNull final SQLiteConnection connection) {
    internalInitInvalidationTracker(connection);
  }

  @Override
  public PersistedEventDao eventsDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check under
    // the lock keeps two threads from each building a DAO.
    if (_persistedEventDao != null) {
      return _persistedEventDao;
    } else {
      synchronized(this) {
        if(_persistedEventDao == null) {
          _persistedEventDao = new PersistedEventDao_Impl(this);
        }
        return _persistedEventDao;
      }
    }
  }
}
