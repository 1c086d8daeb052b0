/*
 * Null or zero-length counts as empty; whitespace-only text does not.
 */
package app.util

object StringUtils {
    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.length == 0
}
