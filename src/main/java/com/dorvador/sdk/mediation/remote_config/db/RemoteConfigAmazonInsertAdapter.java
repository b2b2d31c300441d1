/*
 * Binds a RemoteConfigAmazon into the adapter's INSERT OR REPLACE on remote_config_amzpp, turning
 * config into TEXT with the owning DAO's JsonTypeConverter.
 */
package com.dorvador.sdk.mediation.remote_config.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RemoteConfigAmazonInsertAdapter extends EntityInsertAdapter<RemoteConfigAmazon> {
  public final RemoteConfigAmazonDao_Impl dao;

  public RemoteConfigAmazonInsertAdapter(RemoteConfigAmazonDao_Impl dao) {
    this.dao = dao;
  }

  @Override
  @NonNull
  public String createQuery() {
    // nullif(?, 0) turns id 0 into NULL, so SQLite assigns a fresh AUTOINCREMENT id. Any other id,
    // say 5, replaces the row whose id is 5.
    return "INSERT OR REPLACE INTO `remote_config_amzpp` (`id`,`config`,`timestamp`) VALUES (nullif(?, 0),?,?)";
  }

  @Override
  public void bind(@NonNull final SQLiteStatement statement,
      @NonNull final RemoteConfigAmazon entity) {
    statement.bindLong(1, entity.getId());
    final String _tmp = dao.__jsonTypeConverter.fromJson(entity.getConfig());
    if (_tmp == null) {
      statement.bindNull(2);
    } else {
      statement.bindText(2, _tmp);
    }
    statement.bindLong(3, entity.getTimestamp());
  }
}
