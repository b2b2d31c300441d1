package com.dorvador.sdk.mediation

import java.awt.image.BufferedImage
import javax.imageio.ImageIO

/**
 * Starts the SDK on config-dorvador.json with the DorvaDor ad server's inventory (inventory-dorvador.json) and
 * its two images: img/ad.png (3x2) and img/logo.png (4x4); img/missing.png is absent. Once per test class.
 */
object StandInAds {
    private var started = false

    fun initialize() {
        if (started) return
        started = true
        TestHost.startWorkManager()
        TestHost.publishConfig(javaClass.getResource("/config-dorvador.json")!!.readText())
        TestHost.write("inventory.json", javaClass.getResource("/inventory-dorvador.json")!!.readText())
        writePng("img/ad.png", 3, 2)
        writePng("img/logo.png", 4, 4)
        var done = false
        DorvaDor.initializeSdk(TestHost.context, object : InitializationListener {
            override fun onInitializationComplete(adapterStatuses: List<AdapterStatus>) { done = true }
            override fun onInitializationFailed(error: AdError) = throw AssertionError(error.toString())
        })
        TestHost.idleUntil { done }
    }

    private fun writePng(path: String, width: Int, height: Int) {
        val file = TestHost.folder.resolve(path).toFile().apply { parentFile.mkdirs() }
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)
    }
}
