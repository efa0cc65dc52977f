package com.dallerel.android.util

import com.xl.basic.coreutils.crypto.HashUtils
import java.io.File

object FileUtil {

    /** Hex MD5 of the file's content, or "" when it cannot be read. */
    fun getMd5(file: File): String = HashUtils.md5(file)
}
