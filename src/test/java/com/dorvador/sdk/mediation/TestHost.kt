package com.dorvador.sdk.mediation

import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.dorvador.sdk.mediation.internal.EncryptionUtils
import com.dorvador.sdk.mediation.remote_config.EncryptionUtil
import com.dorvador.standin.StandInServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path

/**
 * Plays the app's and the hosts' part for the tests: the stand-in server (config, log and ad server), the
 * encrypted config it serves, WorkManager's start-up and the main looper.
 */
object TestHost {
    val folder: Path = Files.createTempDirectory("dorvador-standin")
    val server: StandInServer = StandInServer(folder, 0).start().also {
        System.setProperty("dorvador.host", it.baseUrl())
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Serves [json] (an AdConfiguration) as the app's config, encrypted with the shipped key. */
    fun publishConfig(json: String, amazonJson: String = "{}") {
        write(URL(createConfigUrl(context)).path, encrypt(json))
        write(URL(createConfigUrlAmazon(context)).path, encrypt(amazonJson))
    }

    fun write(path: String, text: String) {
        val file = folder.resolve(path.trimStart('/'))
        Files.createDirectories(file.parent)
        Files.writeString(file, text)
    }

    private fun encrypt(json: String) =
        EncryptionUtil.encryptAndCompress(json.replace("{{HOST}}", server.baseUrl()), EncryptionUtils.getSecretKey(context))

    /** What the app's start-up does for WorkManager (its provider is merged into the app's manifest). */
    fun startWorkManager() {
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
    }

    /** Runs the main looper until [condition] holds (the SDK answers on it from IO threads). */
    fun idleUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }
}
