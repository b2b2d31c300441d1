/*
 * Room database holding the placement-view and experiment tables. It is opened once per process
 * and encrypted through SQLCipher's SupportFactory, using a passphrase from EncryptionUtils.
 */
package com.dorvador.sdk.mediation.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dorvador.sdk.mediation.internal.EncryptionUtils
import net.sqlcipher.database.SupportFactory

@Database(entities = [PlacementViewEntity::class, ExperimentEntity::class], version = 3, exportSchema = false)
abstract class AdsSterDatabase : RoomDatabase() {
    abstract fun placementViewDao(): PlacementViewDao
    abstract fun experimentDao(): ExperimentDao
    companion object {
        private var db: AdsSterDatabase? = null
        /**
         * Synchronized on the companion, so concurrent first calls build only one instance. The
         * application context is used so the singleton holds no Activity.
         */
        @Synchronized
        fun getInstance(context: Context): AdsSterDatabase {
            if (db == null) {
                db = Room.databaseBuilder(
                    context.applicationContext,
                    AdsSterDatabase::class.java,
                    "adsSter_db"
                )
                    .openHelperFactory(SupportFactory(EncryptionUtils.getPassphrase(context)))
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return db!!
        }
    }
}
