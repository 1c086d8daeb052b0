/*
 * Measures and clears the internal and external cache dirs together; the external one is left out
 * when absent.
 */
package app.util

import android.content.Context
import java.io.File
import java.util.Locale

/** The app's cache dirs (internal and external). */
object CacheUtils {
    private fun dirs(context: Context?): List<File> = listOfNotNull(context!!.cacheDir, context.externalCacheDir)

    @JvmStatic
    fun clearCache(context: Context?) = dirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }

    /** A readable size such as "1.25MB". */
    @JvmStatic
    fun getCacheSize(context: Context?): String {
        var size = dirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }.toDouble()
        val units = arrayOf("B", "KB", "MB", "GB")
        var i = 0
        // Example: 1,310,720 bytes becomes 1280 KB, then 1.25, giving "1.25MB"; under 1024 bytes
        // it prints whole bytes such as "512B"; GB is the largest unit.
        while (size >= 1024 && i < units.size - 1) {
            size /= 1024
            i++
        }
        return if (i == 0) "${size.toLong()}B" else String.format(Locale.US, "%.2f%s", size, units[i])
    }
}
