/*
 * Sets a tag on ErrorLogger and forwards formatted debug messages; Java callers reach it as
 * LogHelper.
 */
@file:JvmName("LogHelper")

package app.logging2

import app.deviceid.HomepackbuzzWebView
import logging.ErrorLogger

private val loggingEnabled = HomepackbuzzWebView.loggingEnabled

fun log(tag: String, message: String, vararg args: Any?) {
    ErrorLogger.tag(tag)
    ErrorLogger.debug(message, *args)
}
