/*
 * Reads the key from the app's bundled "secret.sprops" asset, caches it in the object after the
 * first successful load, and also hands it out as a byte passphrase for SQLCipher databases.
 */
package com.dorvador.sdk.mediation.internal

import android.content.Context
import net.sqlcipher.database.SQLiteDatabase
import java.util.Properties
import kotlin.io.use

internal object EncryptionUtils {

    private var cachedSecretKey: String? = null

    fun getPassphrase(context: Context): ByteArray {
        return SQLiteDatabase.getBytes(
            getSecretKey(context).toCharArray()
        )
    }

    /**
     * A missing file or a missing SECRET_KEY property is rethrown as RuntimeException; a failed
     * load leaves the cache empty, so the next call tries again.
     */
    fun getSecretKey(context: Context): String {
        cachedSecretKey?.let { return it }

        val properties = Properties()
        val assetManager = context.assets

        return try {
            assetManager.open("secret.sprops").use { inputStream ->
                properties.load(inputStream)
                val key = properties.getProperty("SECRET_KEY")
                    ?: throw IllegalStateException("SECRET_KEY not found")
                cachedSecretKey = key
                return key
            }
        } catch (e: Exception) {
            throw RuntimeException("Failed to load secret key: ${e.message}", e)
        }
    }
}
