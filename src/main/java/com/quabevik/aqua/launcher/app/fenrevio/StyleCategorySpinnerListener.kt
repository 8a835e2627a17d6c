/*
 * Shows or clears the style category error on the upload form as the spinner selection changes,
 * treating position 0 as no category chosen.
 */
package com.quabevik.aqua.launcher.app.fenrevio

import android.view.View
import android.widget.AdapterView
import com.quabevik.aqua.launcher.buzzhome.R
import androidx.core.content.ContextCompat as ContextColorCompat

class StyleCategorySpinnerListener(
    val formPanel: FenrevioUploadFormPanel
) : AdapterView.OnItemSelectedListener {
    /**
     * Starts true so the callback a spinner fires on its first layout does not flag an error
     * before the user picks.
     */
    var ignoreNextSelection = true

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (ignoreNextSelection) {
            ignoreNextSelection = false
            return
        }

        // Position 0 sets the error background and shows text and icon; any other position
        // restores the normal look.
        if (position == 0) {
            formPanel.spinnerStyleCategory.background = ContextColorCompat.getDrawable(formPanel.context, R.drawable.fenrevio_upload_spinner_bg_error)
            formPanel.categoryErrorText.visibility = View.VISIBLE
            formPanel.categoryErrorIcon.visibility = View.VISIBLE
        } else {
            formPanel.spinnerStyleCategory.background = ContextColorCompat.getDrawable(formPanel.context, R.drawable.fenrevio_upload_spinner_bg)
            formPanel.categoryErrorText.visibility = View.GONE
            formPanel.categoryErrorIcon.visibility = View.GONE
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
