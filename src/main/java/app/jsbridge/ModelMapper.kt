/*
 * Parses the JSON string a page sends into a WebModel for an RxJava map step. Before returning, it
 * stores the raw string in WebModel's shared paramsString.
 */
package app.jsbridge

import android.util.Log
import app.util.JsonUtils
import com.meltatec.school.model.WebModel
import io.reactivex.functions.Function

class ModelMapper : Function<String, WebModel> {
    @Throws(Exception::class)
    override fun apply(s: String): WebModel {
        val webModel = JsonUtils.fromJson(s, WebModel::class.java)!!
        Log.e("https", s)
        WebModel.paramsString = s
        return webModel
    }

    companion object {
        val instance = ModelMapper()
    }
}
