/*
 * Supplies item views to the popup's adapter, inflating them with the popup view's context.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.view.LayoutInflater;
import android.view.View;

import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.buzzhome.R;

public class AddAppViewDelegate implements ItemCheckAdapter.ViewProvider {
    public final AddAppPopupController controller;

    public AddAppViewDelegate(AddAppPopupController controller) {
        this.controller = controller;
    }

    public View createUnlinkView(int viewType, View convertView) {
        // Only view type 0 gets a view, freshly inflated on each call with convertView not reused;
        // other types get null.
        if (viewType == 0) {
            return LayoutInflater.from(controller.popupView.getContext()).inflate(
                    R.layout.add_popup_unlink, null);
        } else {
            return null;
        }
    }
}
