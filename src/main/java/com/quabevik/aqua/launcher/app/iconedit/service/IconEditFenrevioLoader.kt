/*
 * Loads the items for one FenrevioType off the main thread and publishes the result to the view
 * model as a single-use pair of items and error. The coroutine starts on Main, runs the load on
 * IO, then resumes on Main, so the view model fields are set from the main thread.
 */
package com.quabevik.aqua.launcher.app.iconedit.service

import app.support.CommonUtils2
import com.quabevik.aqua.launcher.app.iconedit.util.FenrevioType
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import oneshot.SingleUseValue

class IconEditFenrevioLoader(
        private val loadFenreVioService: FenrevioPageLoader,
        private val viewModel: IconStyleViewModel,
        private val type: FenrevioType
) {
    /**
     * Holds the job of the latest startLoadItem call so a caller can cancel it.
     */
    var job: Job? = null

    fun startLoadItem() {
        job = CommonUtils2.createScope(Dispatchers.Main).launch {
            var error: Throwable? = null
            val fenrevioItems =
                    withContext(Dispatchers.IO){
                        try {
                            loadFenreVioService.load(type)
                        }catch (t: Throwable){
                            // Capturing the throwable means a failed load yields a (null, error)
                            // pair instead of failing the coroutine, while success yields (items,
                            // null).
                            error = t
                            null
                        }
                    }
            val result = fenrevioItems to error
            viewModel.apply {
                when(type){
                    // BOOKMARK results go to mutableIconEditResult, and every other type goes to
                    // mutableIconEditSaveResult.
                    FenrevioType.BOOKMARK -> mutableIconEditResult.value =SingleUseValue(result)
                    else -> mutableIconEditSaveResult.value = SingleUseValue(result)
                }
            }

        }
    }
}
