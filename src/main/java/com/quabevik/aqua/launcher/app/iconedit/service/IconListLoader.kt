/*
 * Loads recommended icons for one AbsItem and hands them to the view model as a single-use pair of
 * icons and error. The load runs on IO, and the coroutine then resumes on Main, so
 * mutableIconStyleResult is assigned on the main thread.
 */
package com.quabevik.aqua.launcher.app.iconedit.service

import app.support.CommonUtils2
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import com.quabevik.aqua.launcher.model.AbsItem
import logging.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import oneshot.SingleUseValue

class IconListLoader(
        private val loadIconsService: RecommendedIconLoader,
        private val viewModel: IconStyleViewModel){
    var job: Job? = null

    fun startLoadItem(item:AbsItem) {
        job = CommonUtils2.createScope(Dispatchers.Main).launch {
            var error: Throwable? = null
            val iconDatas = withContext(Dispatchers.IO) {
                try {
                    loadIconsService.loadRecommendedIcons(item)
                } catch (t: Throwable) {
                    error = t
                    // The throwable is also reported to ErrorLogger, and the observer still
                    // receives (null, t).
                    ErrorLogger.report(t)
                    null
                }
            }
            val result = iconDatas to error
            viewModel.mutableIconStyleResult.value = SingleUseValue(result)
        }

    }
}
