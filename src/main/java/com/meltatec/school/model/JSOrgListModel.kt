package com.meltatec.school.model

/** The current organization's type code, as the web pages pass it. */
object JSOrgListModel {
    var code: String? = null
        private set

    fun setMCode(mCode: String?) {
        code = mCode
    }
}
