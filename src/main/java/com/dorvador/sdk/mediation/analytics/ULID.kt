package com.dorvador.sdk.mediation.analytics

import java.security.SecureRandom

/**
 * Lightweight "Universally Unique Lexicographically Sortable Identifier" implementation
 * sans atomics, but uses SecureRandom
 **/
object ULID {
    /**
     * Crockford base32: 32 symbols, so each character holds exactly 5 bits.
     */
    private const val ENCODING_CHARS = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
    private const val SHIFT: Int = 5
    private const val MASK = 0x1F.toLong() // Mask to extract lower 5 bits (0x1F = 31)
    private val secureRandom = SecureRandom()

    /**
     * Generates a ULID as a string.
     */
    fun generate(): String {
        val timestamp = System.currentTimeMillis()
        val randomPart = ByteArray(10).apply {
            secureRandom.nextBytes(this)
        }
        // 10 time characters plus 16 random characters give 26. Strings sort by millisecond, but
        // order within one millisecond is random.
        return encodeTime(timestamp) + encodeRandom(randomPart)
    }

    private fun encodeTime(timeStamp: Long): String {
        // 10 characters hold 50 bits, enough for a 48-bit millisecond timestamp.
        val buffer = CharArray(10)
        var ms = timeStamp
        // Filling from the right puts the most significant bits first. For example, 33 = 1*32 + 1
        // encodes as "0000000011".
        for (i in 9 downTo 0) {
            buffer[i] = ENCODING_CHARS[(ms and MASK).toInt()]
            ms = ms ushr SHIFT
        }
        return String(buffer)
    }

    private fun encodeRandom(randomPart: ByteArray): String {
        // Sized for exactly 10 input bytes: 80 bits / 5 = 16 characters.
        val buffer = CharArray(16)
        var index = 0

        // Each 5-byte group is 40 bits, which gives 8 characters. Missing bytes are read as zero.
        for (i in randomPart.indices step 5) {
            // Create a Long and explicitly convert each Byte to Long, then shift it to its place
            var chunk = 0L
            for (j in 0 until 5) {
                // Masking with 0xFF keeps a negative byte such as -1 as 255, not a sign-extended
                // value.
                val byteValue = (randomPart.getOrNull(i + j)?.toLong() ?: 0L) and 0xFF // Mask as unsigned Byte
                chunk = chunk or (byteValue shl (8 * (4 - j)))
            }

            // Encode the 5-bit segments into ULID characters
            for (k in 0 until 8) {
                val shift = SHIFT * (7 - k) // Shift amount for each 5-bit segment
                val index5Bit = (chunk ushr shift) and MASK // Extract the 5-bit segment
                buffer[index++] = ENCODING_CHARS[index5Bit.toInt()]
            }
        }

        return String(buffer)
    }
}
