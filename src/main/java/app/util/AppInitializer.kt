package app.util

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/** App start-up and the in-app language: type 0 system, 1 English, 2 Chinese. */
object AppInitializer {
    private const val LANGUAGE_TYPE = "languageType"

    /** Applies the saved language. */
    @JvmStatic
    fun init(app: Application) = applyLanguage(app, SpUtils.getString(LANGUAGE_TYPE).toIntOrNull() ?: 0)

    @JvmStatic
    fun isLanguageSet(context: Context, type: Int): Boolean = SpUtils.getString(LANGUAGE_TYPE) == type.toString()

    @JvmStatic
    fun saveLanguage(context: Context, type: Int) = SpUtils.put(LANGUAGE_TYPE, type.toString(), true)

    /** Sets the locale of the given context and of the application. */
    @JvmStatic
    fun applyLanguage(context: Context, type: Int) {
        val locale = when (type) {
            1 -> Locale.ENGLISH
            2 -> Locale.SIMPLIFIED_CHINESE
            else -> Resources.getSystem().configuration.locales[0]
        }
        Locale.setDefault(locale)
        for (res in setOf(context.resources, context.applicationContext.resources)) {
            val config = Configuration(res.configuration)
            config.setLocale(locale)
            res.updateConfiguration(config, res.displayMetrics)
        }
    }

    /** Starts the launcher activity in a fresh task. */
    @JvmStatic
    fun restartApp(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
