/*
 * Makes GsonUtils in this package another name for app.util.JsonUtils.
 */
package app.core.common.util

typealias GsonUtils = app.util.JsonUtils
