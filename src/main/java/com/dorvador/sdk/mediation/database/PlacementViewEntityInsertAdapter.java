/*
 * Maps one PlacementViewEntity onto the adunit_vc INSERT, in the column order given by
 * createQuery.
 */
package com.dorvador.sdk.mediation.database;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlacementViewEntityInsertAdapter extends EntityInsertAdapter<PlacementViewEntity> {
  @Override
  public void bind(final @NonNull SQLiteStatement statement,
      final @NonNull PlacementViewEntity entity) {
    // An id of 0 becomes NULL via nullif, so SQLite picks a new id. A nonzero id is used as given,
    // and INSERT OR ABORT fails if that id already exists.
    statement.bindLong(1, entity.getId());
    if (entity.getAdUnitId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindText(2, entity.getAdUnitId());
    }
    if (entity.getPlacementId() == null) {
      statement.bindNull(3);
    } else {
      statement.bindText(3, entity.getPlacementId());
    }
    // view_count is bound as a double to match its REAL column.
    statement.bindDouble(4, entity.getViewCount());
    statement.bindLong(5, entity.getLastViewTime());
  }

  @Override
  public @NonNull String createQuery() {
    return "INSERT OR ABORT INTO `adunit_vc` (`id`,`adunit_id`,`placement_id`,`view_count`,`last_view_time`) VALUES (nullif(?, 0),?,?,?,?)";
  }
}
