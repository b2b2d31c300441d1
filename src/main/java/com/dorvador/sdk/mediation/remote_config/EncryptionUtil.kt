/*
 * Turns JSON text into a transport string and back. Encoding deflates the UTF-8 bytes, XORs them
 * with a repeating key, then Base64-encodes them without line wraps; decoding undoes the three
 * steps in reverse order and parses the result as a JSON object.
 */
package com.dorvador.sdk.mediation.remote_config

import android.util.Base64
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.zip.Deflater
import java.util.zip.Inflater

internal object EncryptionUtil {

    /**
     * Throws if the text is not Base64, the bytes are not a deflate stream, or the parsed value is
     * not a JSON object.
     */
    fun decryptAndDecompress(encodedString: String, key: String): JsonObject {
        val encryptedData = Base64.decode(encodedString, Base64.DEFAULT)
        val decompressedData = decompress(xorDecrypt(encryptedData, key))
        return JsonParser.parseString(decompressedData).asJsonObject
    }

    fun encryptAndCompress(jsonString: String, key: String): String {
        val compressedData = compress(jsonString)
        val encryptedData = xorEncrypt(compressedData, key)
        return Base64.encodeToString(encryptedData, Base64.NO_WRAP)
    }

    private fun compress(input: String): ByteArray {
        val deflater = Deflater()
        deflater.setInput(input.toByteArray(StandardCharsets.UTF_8))
        deflater.finish()
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        while (!deflater.finished()) {
            val count = deflater.deflate(buffer)
            outputStream.write(buffer, 0, count)
        }
        deflater.end()
        return outputStream.toByteArray()
    }

    private fun decompress(input: ByteArray): String {
        val inflater = Inflater()
        inflater.setInput(input)
        val outputStream = ByteArrayOutputStream()
        // The first buffer is a quarter of the input size, clamped to 1024..8192; e.g. a 2000-byte
        // input starts at 1024.
        val initialBufferSize = (input.size / 4).coerceIn(1024, 8192)
        var bufferSize = initialBufferSize
        while (!inflater.finished()) {
            val buffer = ByteArray(bufferSize)
            val count = inflater.inflate(buffer)
            outputStream.write(buffer, 0, count)
            // Grow the buffer when it was filled, shrink it when mostly unused
            bufferSize = when {
                // A full 1024-byte read grows the next buffer to 1536; at 8192, a 3000-byte read
                // is under half and shrinks it to 6144.
                count == bufferSize -> (bufferSize * 1.5).toInt()
                count < bufferSize / 2 -> (bufferSize * 0.75).toInt()
                else -> bufferSize
            }
            bufferSize = bufferSize.coerceIn(1024, 8192)
        }
        inflater.end()
        return outputStream.toString(StandardCharsets.UTF_8.name())
    }

    /**
     * Byte i is XORed with the char code of key[i mod key length], and only the low eight bits
     * count because the result is cut to a byte; XOR applied twice restores the data, which is why
     * decryption calls this same function.
     */
    private fun xorEncrypt(data: ByteArray, key: String): ByteArray {
        return data.mapIndexed { index, byte ->
            (byte.toInt() xor key[index % key.length].code).toByte()
        }.toByteArray()
    }

    private fun xorDecrypt(data: ByteArray, key: String): ByteArray {
        return xorEncrypt(data, key)
    }
}
