/*
 * Maps one ExperimentEntity onto the experiment INSERT, binding its fields in the column order of
 * createQuery.
 */
package com.dorvador.sdk.mediation.database;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ExperimentEntityInsertAdapter extends EntityInsertAdapter<ExperimentEntity> {
  @Override
  public void bind(final @NonNull SQLiteStatement statement, final @NonNull ExperimentEntity entity) {
    // An id of 0 turns into NULL through nullif in the query, which lets SQLite assign the next
    // id. Any other id is inserted as given, and INSERT OR ABORT fails if that id is already
    // taken.
    statement.bindLong(1, entity.getId());
    if (entity.getPlacement() == null) {
      statement.bindNull(2);
    } else {
      statement.bindText(2, entity.getPlacement());
    }
    if (entity.getExperimentId() == null) {
      statement.bindNull(3);
    } else {
      statement.bindText(3, entity.getExperimentId());
    }
    if (entity.getValue() == null) {
      statement.bindNull(4);
    } else {
      statement.bindText(4, entity.getValue());
    }
    statement.bindLong(5, entity.getExperimentEndTimeStamp());
  }

  @Override
  public @NonNull String createQuery() {
    return "INSERT OR ABORT INTO `experiment` (`id`,`placement`,`experiment_id`,`value`,`experiment_end_timestamp`) VALUES (nullif(?, 0),?,?,?,?)";
  }
}
