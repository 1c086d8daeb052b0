/*
 * Lets this package call app.util.SpUtils by the name SPStaticUtils.
 */
package com.meltatec.school.utlis

typealias SPStaticUtils = app.util.SpUtils
