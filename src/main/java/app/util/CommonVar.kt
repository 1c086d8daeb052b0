/*
 * Holds the preference key strings that code reads and writes through SpUtils. Many constants are
 * aliases, several names sharing one base string, so code using ACCESS_TOKEN and code using
 * tokenKey reach the same stored value. Changing a base string moves all of its aliases with it,
 * and giving an alias its own literal would split one value into two keys.
 */
package app.util

/** Preference keys. Names that stand for one value share one string, so writer and reader meet. */
object CommonVar {
    const val IS_LOGGED_IN = "isLogin"
    const val IS_LOGIN = IS_LOGGED_IN

    /**
     * Five names for one key; LoginActivity stores the OAuth access token here.
     */
    const val ACCESS_TOKEN = "access_token"
    const val accessToken = ACCESS_TOKEN
    const val accessTokenKey = ACCESS_TOKEN
    const val tokenKey = ACCESS_TOKEN
    const val TOKEN = ACCESS_TOKEN

    /**
     * LoginActivity stores the refresh token from the token response here.
     */
    const val REFRESH_TOKEN = "refresh_token"
    const val refreshTokenKey = REFRESH_TOKEN
    /** "chinese", "english" or "system"; GuideActivity reads this literal. */
    const val LANGUAGE = "morelang"
    const val languageKey = LANGUAGE
    const val LOGIN_TYPE = "loginType"
    const val loginTypeKey = LOGIN_TYPE
    const val LOCAL_USERNAME = "localUsername"
    const val usernameKey = LOCAL_USERNAME
    const val LOCAL_PASSWORD = "localPassword"
    const val passwordKey = LOCAL_PASSWORD
    const val USER_ID = "user_id"
    const val userIdKey = USER_ID

    /** The saved business link ("saveCache" value) that carries userInfo. */
    const val SAVE_URL_CACHE_VALUE = "saveUrlCacheValue"
    /**
     * USER_INFO and USER_DATA are the very key of the saved link, so writing through either
     * overwrites it.
     */
    const val USER_INFO = SAVE_URL_CACHE_VALUE
    const val USER_DATA = SAVE_URL_CACHE_VALUE

    const val WAP_MESSAGE = "messageURL"
    const val MESSAGE_URL = WAP_MESSAGE
    const val WAP_MY = "myURL"
    const val MY_URL = WAP_MY
    // Tab titles in menu order: message, home, mine.
    const val TAB_TITLE_0 = "messageName"
    const val MESSAGE_NAME = TAB_TITLE_0
    const val TAB_TITLE_1 = "homeName"
    const val HOME_NAME = TAB_TITLE_1
    const val TAB_TITLE_2 = "myName"
    const val MY_NAME = TAB_TITLE_2

    /**
     * Keys from here on have one name each.
     */
    const val APP_VERSION = "appVersion"
    const val WEB_URL = "webUrl"
    const val HOME_WEB_URL = "homeWebUrl"
    const val HOME_URL = "homeURL"
    const val ORG_ID = "orgId"
    const val MEMBER_ID = "memberId"
    const val COMPANY_CODE = "companyCode"
    const val ENTERPRISE_USERNAME = "enterpriseUsername"
    const val ENTERPRISE_PASSWORD = "enterprisePassword"
    const val NAV_BAR_HIDDEN = "navBarHidden"
    const val INTERNET_CALLBACK = "internetCallback"
    const val QR_PARAMS = "qrParams"
    const val PUSH_ALIAS = "pushAlias"
    const val CHANNEL_NAME = "channelName"
    const val ACCOUNT_DATA = "accountData"
    const val IS_FIRST_RUN = "isFirstRun"
}
