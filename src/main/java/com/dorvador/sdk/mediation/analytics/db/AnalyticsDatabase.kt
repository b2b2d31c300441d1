/*
 * Room database of PersistedEvent rows, encrypted through SQLCipher with a passphrase from
 * EncryptionUtils and kept as one shared instance.
 */
package com.dorvador.sdk.mediation.analytics.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dorvador.sdk.mediation.internal.EncryptionUtils
import net.sqlcipher.database.SupportFactory

@Database(entities = [PersistedEvent::class], version = 1, exportSchema = false)
abstract class AnalyticsDatabase : RoomDatabase() {

    abstract fun eventsDao(): PersistedEventDao

    companion object {

        private var db: AnalyticsDatabase? = null

        /**
         * Synchronized so that concurrent first calls build just one instance.
         */
        @Synchronized
        fun getInstance(context: Context): AnalyticsDatabase {
            if (db == null) {
                // The application context keeps the cached instance from holding an Activity, and
                // a version change drops stored data instead of migrating it.
                db = Room.databaseBuilder(
                    context.applicationContext,
                    AnalyticsDatabase::class.java,
                    "analytics_db"
                )
                    .openHelperFactory(SupportFactory(EncryptionUtils.getPassphrase(context)))
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return db!!
        }
    }
}
