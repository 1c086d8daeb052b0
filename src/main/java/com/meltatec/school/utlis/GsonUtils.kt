/*
 * Lets this package call app.util.JsonUtils by the name GsonUtils.
 */
package com.meltatec.school.utlis

typealias GsonUtils = app.util.JsonUtils
