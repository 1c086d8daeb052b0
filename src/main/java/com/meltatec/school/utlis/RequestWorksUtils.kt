/*
 * Fetches a new access and refresh token pair and saves it. refreshToken picks a language code
 * from the saved setting. It then emits an empty HashMapNull into TokenRequestMapper, which fills
 * either password-grant or refresh-token fields and calls requestToken. On success both tokens are
 * written to SpUtils before the optional listener is called. Every subscription joins one shared
 * CompositeDisposable.
 */
package com.meltatec.school.utlis

import android.content.Context
import app.network.api.ApiClient
import app.network.api.SchedulerTransformers
import app.util.CommonVar
import app.util.LanguageUtils
import app.util.SpUtils
import com.meltatec.school.base.BaseObserver
import com.meltatec.school.model.LoginModel
import com.meltatec.school.networks.HashMapNull
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function

object RequestWorksUtils {

    private val mCompositeDisposable = CompositeDisposable()

    fun refreshToken(context: Context, usePasswordGrant: Boolean, requestWorksListener: RequestWorksListener<LoginModel>?) {
        //GRANT_TYPE,password REFRESH_TOKEN_TYPE,refresh_token
        var language = "zh_CN"

        // Saved "english" maps to "en" and "chinese" to "zh_CN". Empty or "system" follows the
        // device, so "zh-TW" gives "zh_CN" and "fr" gives "en". Any other value keeps the default
        // "zh_CN".
        when (SpUtils.get(CommonVar.languageKey)) {
            "english" -> language = "en"
            "chinese" -> language = "zh_CN"
            "", "system" -> {
                val deviceLanguage = LanguageUtils.getLanguage(context)
                if (deviceLanguage.contains("zh")) {
                    language = "zh_CN"
                } else {
                    language = "en";
                }

            }
        }

        Observable.just(object : HashMapNull() {}).concatMap(TokenRequestMapper(usePasswordGrant, language)).compose(SchedulerTransformers.applySchedulers(context))
                .subscribe(object : BaseObserver<LoginModel>(mCompositeDisposable) {
                    override fun handleResult(loginModel: LoginModel) {
                        // Because the tokens are stored first, onSuccess already sees the new
                        // access token in SpUtils.
                        SpUtils.put(CommonVar.refreshTokenKey, loginModel.refresh_token)
                        SpUtils.put(CommonVar.accessTokenKey, loginModel.access_token)
                        requestWorksListener?.onSuccess(loginModel)
                    }

                    override fun handleErrorMessage(errorMsg: String?) {
                        requestWorksListener?.onError(errorMsg)
                    }
                })
    }

    private class TokenRequestMapper(private val usePasswordGrant: Boolean, private val language: String) : Function<HashMapNull, Observable<LoginModel>> {

        override fun apply(hashMapNull: HashMapNull): Observable<LoginModel> {
            // When the password grant is asked for but the login type is not "local", no fields
            // are added and requestToken is sent an empty map.
            if (usePasswordGrant) {
                if (SpUtils.get(CommonVar.loginTypeKey) == "local") {
                    //使用密码登录
                    hashMapNull["grant_type"] = "password"
                    hashMapNull["password"] = SpUtils.get(CommonVar.passwordKey)
                    // The saved username gets a "local:" prefix, so "u1" is sent as "local:u1".
                    hashMapNull["username"] = "local:" + SpUtils.get(CommonVar.usernameKey)
                }
            } else {
                hashMapNull["grant_type"] = "refresh_token"
                hashMapNull["refresh_token"] = SpUtils.get(CommonVar.refreshTokenKey)
            }
            return ApiClient.getInstance().service.requestToken(language, hashMapNull)

        }
    }

    /**
     * Callback for refreshToken. onError receives BaseObserver's message, which may be null.
     */
    interface RequestWorksListener<T> {
        fun onSuccess(t: T)
        fun onError(errorMsg: String?);
    }
}
