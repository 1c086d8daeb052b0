package app.util

import com.google.gson.Gson
import org.json.JSONObject

/** The one Gson helper; GsonUtils in app.core.common.util and com.meltatec.school.utlis are this object. */
object JsonUtils {
    private val gson = Gson()

    /** Returns null for null or empty json. */
    @JvmStatic
    fun <T> fromJson(json: String?, cls: Class<T>): T? = gson.fromJson(json, cls)

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun toJsonObject(json: String?): JSONObject = JSONObject(json)
}
