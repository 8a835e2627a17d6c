package com.quabevik.appwidget

import android.content.Context
import android.view.View
import com.quabevik.appwidget.model.ConfigFileData
import com.quabevik.appwidget.`object`.WidgetData
import com.quabevik.aqua.launcher.buzzhome.R
import app.dialog.ProgressDialog
import logging.ErrorLogger
import java.io.File
import java.io.FileInputStream

class WidgetConfigLoader(
    val context: Context,
    view: View,
    val widgetName: String
) {

    inner class WidgetLoadResult {
        var key: String? = null
        var data: WidgetData? = null
        var error: Throwable? = null
    }

    val view: View
    val loadingDialog: ProgressDialog

    init {
        this.view = view
        loadingDialog = ProgressDialog(context).apply {
            setMessage(R.string.loading_msg)
            progressStyle = 1
            setIndeterminateMode(true)
            setCancelable(false)
        }
    }

    fun loadWidgetData(file: File): WidgetData? {
        return try {
            FileInputStream(file).use { stream ->
                WidgetDataUtil.deserializeConfigFileData(context, ConfigFileData(stream))
            }
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            null
        }
    }
}
