/*
 * Binds a PersistedEvent into the insert statement that the DAO runs, turning its log into JSON
 * text through the DAO's converter.
 */
package com.dorvador.sdk.mediation.analytics.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PersistedEventInsertAdapter extends EntityInsertAdapter<PersistedEvent> {
  public final PersistedEventDao_Impl dao;

  public PersistedEventInsertAdapter(PersistedEventDao_Impl dao) {
    this.dao = dao;
  }

  // OR ABORT makes an insert whose id is already in the table fail with a constraint error.
  @Override
  @NonNull
  public String createQuery() {
    // nullif(?, 0) turns id 0 into NULL so AUTOINCREMENT assigns a new id.
    return "INSERT OR ABORT INTO `persisted_event` (`id`,`log`,`timestamp`) VALUES (nullif(?, 0),?,?)";
  }

  @Override
  public void bind(@NonNull final SQLiteStatement statement,
      @NonNull final PersistedEvent entity) {
    // Parameters 1 to 3 follow the column order of the VALUES list in createQuery.
    statement.bindLong(1, entity.getId());
    statement.bindText(2, dao.__eventTypeConverter.fromEvent(entity.getLog()));
    statement.bindLong(3, entity.getTimestamp());
  }
}
