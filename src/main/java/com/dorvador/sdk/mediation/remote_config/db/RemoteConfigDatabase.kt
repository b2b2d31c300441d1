/*
 * Builds one process-wide Room database for both config tables. It is encrypted through SQLCipher
 * with a passphrase from EncryptionUtils, and callers reach the DAOs through getInstance.
 */
package com.dorvador.sdk.mediation.remote_config.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dorvador.sdk.mediation.internal.EncryptionUtils
import net.sqlcipher.database.SupportFactory

private const val DATABASE_NAME = "remoteConfig_db"

/**
 * If version is raised without a migration, fallbackToDestructiveMigration drops and recreates the
 * tables, so any saved config is lost.
 */
@Database(entities = [RemoteConfig::class, RemoteConfigAmazon::class], version = 2)
abstract class RemoteConfigDatabase : RoomDatabase() {
    abstract fun remoteConfigDao(): RemoteConfigDao

    abstract fun remoteConfigAmazonDao(): RemoteConfigAmazonDao

    companion object {
        private var db: RemoteConfigDatabase? = null

        @Synchronized
        fun getInstance(context: Context): RemoteConfigDatabase {
            if (db == null) {
                // Uses applicationContext so the cached instance does not keep a passed-in
                // Activity alive.
                db = Room.databaseBuilder(
                    /* context = */ context.applicationContext,
                    /* klass = */ RemoteConfigDatabase::class.java,
                    /* name = */ DATABASE_NAME
                ).openHelperFactory(SupportFactory(EncryptionUtils.getPassphrase(context))).fallbackToDestructiveMigration().build()
            }

            return db!!
        }
    }
}
