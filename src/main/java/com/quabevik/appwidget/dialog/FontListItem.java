/*
 * A popup list row for one font: its label is the font name joined by a hyphen to a localized
 * sample string, and when the row's view is bound the title is kept to one line and drawn in that
 * font's typeface, so each row previews its own font.
 */
package com.quabevik.appwidget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.appwidget.R;
import com.quabevik.appwidget.font.FontEntry;
import com.quabevik.common.ui.dialog.PopupListDialog;

public class FontListItem extends PopupListDialog.SimpleListItem {
    private FontEntry fontItem;
    
    public FontListItem(FontEntry font) {
        super(null, null);
        fontItem = font;
    }

    @Override
    public void onGetView(int position, View convertView, ViewGroup parent, PopupListDialog.ViewHolder holder) {
        // Base binding runs first, so the single-line and typeface settings below are applied on
        // top of it.
        super.onGetView(position, convertView, parent, holder);
        
        holder.titleView.setSingleLine();
        
        holder.titleView.setTypeface(fontItem.typeface);
    }

    @Override
    public String getTextString(Context context) {
        return fontItem.name + "-" + context.getString(R.string.font_sample);
    }
}
