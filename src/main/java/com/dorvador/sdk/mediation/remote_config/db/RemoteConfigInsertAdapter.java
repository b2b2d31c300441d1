/*
 * Binds a RemoteConfig into the adapter's INSERT OR REPLACE on remote_config, turning config into
 * TEXT with the owning DAO's JsonTypeConverter.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RemoteConfigInsertAdapter extends EntityInsertAdapter<RemoteConfig> {
  public final RemoteConfigDao_Impl dao;

  public RemoteConfigInsertAdapter(RemoteConfigDao_Impl dao) {
    this.dao = dao;
  }

  @Override
  @NonNull
  public String createQuery() {
    // nullif(?, 0) makes id 0 NULL so SQLite assigns a new id. A nonzero id such as 7 replaces the
    // row with id 7.
    return "INSERT OR REPLACE INTO `remote_config` (`id`,`config`,`timestamp`,`refreshTime`) VALUES (nullif(?, 0),?,?,?)";
  }

  @Override
  public void bind(@NonNull final SQLiteStatement statement,
      @NonNull final RemoteConfig entity) {
    // Parameter indexes 1 to 4 follow the column list in createQuery: id, config, timestamp,
    // refreshTime.
    statement.bindLong(1, entity.getId());
    final String _tmp = dao.__jsonTypeConverter.fromJson(entity.getConfig());
    if (_tmp == null) {
      statement.bindNull(2);
    } else {
      statement.bindText(2, _tmp);
    }
    statement.bindLong(3, entity.getTimestamp());
    // A null refreshTime is stored as SQL NULL. Otherwise the Integer is unboxed and widened to
    // long.
    if (entity.getRefreshTime() == null) {
      statement.bindNull(4);
    } else {
      statement.bindLong(4, entity.getRefreshTime());
    }
  }
}
