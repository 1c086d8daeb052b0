package app.util

import android.content.Context
import android.content.res.Resources

object LanguageUtils {
    /** The language tag the app runs in, e.g. "zh-CN". */
    @JvmStatic
    fun getLanguage(context: Context?): String =
        (context?.resources ?: Resources.getSystem()).configuration.locales[0].toLanguageTag()

    /** The device's language tag, e.g. "zh-CN", whatever the app applied. */
    @JvmStatic
    fun getSystemLanguage(context: Context?): String = Resources.getSystem().configuration.locales[0].toLanguageTag()
}
