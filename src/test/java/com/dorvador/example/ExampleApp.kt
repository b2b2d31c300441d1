package com.dorvador.example

import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.dorvador.sdk.mediation.createConfigUrl
import com.dorvador.sdk.mediation.createConfigUrlAmazon
import com.dorvador.sdk.mediation.internal.EncryptionUtils
import com.dorvador.sdk.mediation.remote_config.EncryptionUtil
import com.dorvador.standin.StandInServer
import com.google.android.gms.ads.Creative
import com.google.android.gms.ads.StandInInventory
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path

/**
 * Runs the example: the stand-ins play the hosts (the SDK maker's servers, Google Mobile Ads, the user),
 * ExampleActivity plays the app. Run: mvn -B -q test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    @Test
    fun run() {
        // The SDK maker's servers: serve the example's data folder, with the config encrypted as the SDK expects.
        val data = Files.createTempDirectory("dorvador-example")
        File(javaClass.getResource("/example")!!.toURI()).copyRecursively(data.toFile())
        val server = StandInServer(data, 0).start()
        System.setProperty("dorvador.host", server.baseUrl())
        val context = RuntimeEnvironment.getApplication()
        val key = EncryptionUtils.getSecretKey(context)
        val config = Files.readString(data.resolve("config.json")).replace("{{HOST}}", server.baseUrl())
        publish(data, createConfigUrl(context), EncryptionUtil.encryptAndCompress(config, key))
        publish(data, createConfigUrlAmazon(context), EncryptionUtil.encryptAndCompress("{}", key))

        // Google Mobile Ads: the ads it has on offer, one per ad unit.
        val gson = GsonBuilder().registerTypeAdapter(Creative::class.java, InstanceCreator { Creative(Creative.Format.BANNER) }).create()
        val creatives: Map<String, Creative> = gson.fromJson(
            Files.readString(data.resolve("gma-inventory.json")), object : TypeToken<Map<String, Creative>>() {}.type)
        creatives.forEach(StandInInventory::put)

        // The app starts: WorkManager as its manifest would, then its activity.
        WorkManager.initialize(context, Configuration.Builder().build())
        println("Example: stand-in server on ${server.baseUrl()}")
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

        // The user: clicks and closes each Google Mobile Ads full-screen ad, closes the DorvaDor one (its dialog),
        // then taps the inline ads.
        while (true) {
            idleUntil { activity.finished || activity.onScreen != null }
            val shown = activity.onScreen ?: break
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            } else {
                StandInInventory.clickShownAd()
                StandInInventory.dismissShownAd()
            }
            idleUntil { activity.onScreen != shown }
        }
        activity.tappable.forEach { it.performClick() }
        idleUntil { server.trackerHits().size >= 3 } // the DorvaDor ads' impressions and the native's click

        println("  tracker hits: ${server.trackerHits()}")
        println("  analytics uploads received: ${server.receivedEvents().values.sumOf { it.size }}")
        val loaded = activity.results.values.count { it == "loaded" }
        assertEquals(activity.placements.associateWith { if (it == "settings_banner") "3" else "loaded" }, activity.results)
        println("Example finished: $loaded formats loaded, ${activity.results.size - loaded} no fill")
        server.stop()
    }

    private fun publish(folder: Path, url: String, text: String) {
        val file = folder.resolve(URL(url).path.trimStart('/'))
        Files.createDirectories(file.parent)
        Files.writeString(file, text)
    }

    /** Runs the main looper (where the SDK answers) until [condition] holds. */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "the example timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
