/*
 * Gives app.util.ActivityUtils a second name in this package.
 */
package com.meltatec.school.utlis

typealias ActivityStarter = app.util.ActivityUtils
