/*
 * Result listener that posts a refresh event to the view model on either result path, whatever the
 * codes or intent.
 */
package com.quabevik.aqua.launcher.app.iconedit.util

import android.content.Intent
import app.widget.WidgetResultListener
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel

class ViewModelRefreshCallback(val viewModel: IconStyleViewModel) : WidgetResultListener {

    override fun onResult(requestCode: Int, data: Intent?) {
        viewModel.mutableRefreshEvent.postValue(Unit)
    }

    override fun onRequestResult(requestCode: Int, resultCode: Int, data: Intent?) {
        viewModel.mutableRefreshEvent.postValue(Unit)
    }

}
