package app.util

import android.content.Context
import android.content.SharedPreferences
import com.meltatec.school.MyApplication

/** The app's one preference store; SPStaticUtils (here and in com.meltatec.school.utlis) is this same object. */
object SpUtils {
    private fun sp(): SharedPreferences =
        MyApplication.getContext()!!.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /** Returns "" when the key is unset. */
    @JvmStatic
    fun getString(key: String): String = sp().getString(key, "") ?: ""

    @JvmStatic
    fun get(key: String): String = getString(key)

    @JvmStatic
    fun putString(key: String, value: String?) = put(key, value)

    /** Booleans are stored as booleans, everything else as its string. */
    @JvmStatic
    @JvmOverloads
    fun put(key: String, value: Any?, isCommit: Boolean = false) {
        val editor = sp().edit()
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value?.toString())
        if (isCommit) editor.commit() else editor.apply()
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = sp().getBoolean(key, defaultValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = put(key, value)
}

typealias SPStaticUtils = SpUtils
