package com.dallerel.android.core.util

import java.util.UUID

object RandomUtil {
    private val CHARS = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()

    /**
     * An 8-character random id (letters and digits): each 4 hex digits of a random UUID pick one
     * character.
     */
    fun generateShortUuid(): String {
        // Removing the dashes leaves 32 hex digits; the 8 groups of 4 use all of them.
        val hex = UUID.randomUUID().toString().replace("-", "")
        val sb = StringBuilder(8)
        for (i in 0 until 8) {
            // Each group is 0..65535. For example, "00ff" is 255, 255 % 62 = 7, which picks 'h'.
            val value = hex.substring(i * 4, i * 4 + 4).toInt(16)
            sb.append(CHARS[value % CHARS.size])
        }
        return sb.toString()
    }
}
