package com.meltatec.school.utlis

import android.util.Log

/** Logs this string at error level. */
fun String.loggerE() {
    Log.e("loggerE", this)
}
