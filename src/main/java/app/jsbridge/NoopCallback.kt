/*
 * Provides a reusable callback that ignores whatever string value it receives.
 */
package app.jsbridge

import com.tencent.smtt.sdk.ValueCallback

class NoopCallback : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        //由于这个方法是webview调用js之后的回调，不需要在这个方法处理任何数据了。
    }

    companion object {
        /**
         * It holds no state, so this single instance can be shared.
         */
        val instance = NoopCallback()
    }
}
