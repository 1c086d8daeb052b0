package app.util

/** Holds the third-party SDKs' debug switch. */
object SdkSettings {
    @JvmStatic
    var debugMode = false
        private set

    @JvmStatic
    fun setDebug(debug: Boolean) {
        debugMode = debug
    }
}
