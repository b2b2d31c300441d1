package com.dorvador.sdk.mediation

import java.awt.image.BufferedImage
import javax.imageio.ImageIO

/**
 * The DorvaDor ad server's inventory (inventory-dorvador.json) and its images, img/ad.png (3x2) and img/logo.png
 * (4x4); img/missing.png is absent. Starts the SDK once per class on config-dorvador.json.
 */
object StandInAds {
    fun start() {
        TestHost.write("inventory.json", javaClass.getResource("/inventory-dorvador.json")!!.readText())
        writePng("img/ad.png", 3, 2)
        writePng("img/logo.png", 4, 4)
        Loads.start("/config-dorvador.json")
    }

    private fun writePng(path: String, width: Int, height: Int) {
        val file = TestHost.folder.resolve(path).toFile().apply { parentFile.mkdirs() }
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)
    }
}
