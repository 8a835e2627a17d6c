package com.quabevik.aqua.launcher.app.fenrevio

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import app.clicks.ClickDispatcher
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListPopupView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.view.PopupLayerView
import androidx.core.content.ContextCompat as ContextColorCompat
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.UltTracker

class CopyrightLinkSpan(val formPanel: FenrevioUploadFormPanel) : ClickableSpan() {
    override fun onClick(widget: View) {
        // The view event is logged on every tap, before the popup is built.
        UltTracker.logViewForType(formPanel.context, UltConst.PageType.UPLOAD_RESTRICTED_DIALOG)

        val popupLayerView = formPanel.popupLayer
        val iconUris = formPanel.imageUris
        val panelBgUris = formPanel.fileUris
        val widgetUris = formPanel.hashtags
        val editClickListener = ClickDispatcher(formPanel, 7)

        val view = LayoutInflater.from(popupLayerView.context)
            .inflate(R.layout.myicon_copyright_list_popup, popupLayerView, false) as MyIconCopyrightListPopupView
        view.setEditButtonClickListener(editClickListener)
        // targetItem stays null. loadCopyrights runs only after all four fields are set, so the
        // list sees the form's current values.
        view.targetItem = null
        view.iconUris = iconUris
        view.panelBgUris = panelBgUris
        view.widgetUris = widgetUris
        view.loadCopyrights()
        val popup = popupLayerView.createPopup(view) as PopupLayerView.PopupFrame
        // The view gets its frame before show, and the OK button only dismisses the popup, leaving
        // the form unchanged.
        view.setPopup(popup)
        (view.findViewById(R.id.ok_button) as Button).setOnClickListener { popup.startDismiss() }
        popup.show()
    }

    override fun updateDrawState(ds: TextPaint) {
        // super sets the link color and underline first; the color is then replaced, so the link
        // stays underlined but uses the warning color.
        super.updateDrawState(ds)
        ds.color =
            ContextColorCompat.getColor(formPanel.context, R.color.fenrevio_upload_publish_warning)
        ds.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }
}
