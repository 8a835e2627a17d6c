/*
 * Shows a labelled spinner of the fonts held by the shared FontListManager, with each row drawn in
 * its own typeface next to a sample string. setFontSpinner moves the selection to a given entry.
 * When the user picks a row, the view stores the font name and passes the chosen entry to the
 * owner of the listener, which must be an EditorDetailFontView.EditorFontListener. A
 * FontListChangeListener is added to FontListManager's static listener list on inflate and on
 * attach, and removed on detach. The case button gets a ViewClickDispatcher, and setStringCaseType
 * only stores caseType.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevik.appwidget.font.FontEntry;
import com.quabevik.appwidget.font.FontListManager;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.TimberLog;

import java.util.ArrayList;

public class FontSelectorView extends LinearLayout {

    public Spinner fontSpinner;

    public FontListManager fontManager;

    public interface FontSelectionListener {
    }

    public FontSelectorView self = this;

    /**
     * Uses fontManager.fontList directly as its backing list, so it can only be built after
     * fontManager is assigned.
     */
    public class FontAdapter extends ArrayAdapter<FontEntry> {

        public FontAdapter(Context context) {
            super(context, R.layout.font_spinner_item, jp.co.weltalin.android.customlog.R.id.text, fontManager.fontList);
        }

        public final void bindItem(FontEntry fontEntry, TextView view) {
            // Each row shows the font name, a hyphen and the sample string, drawn in that font's
            // typeface.
            view.setText(fontEntry.name + "-" + getContext().getString(R.string.font_sample));
            view.setTypeface(fontEntry.typeface);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.font_spinner_dropdownitem, null, false);
            }

            FontEntry fe = getItem(position);
            TextView view = (TextView) convertView.findViewById(R.id.spinner_dropdown_text);
            // selectedIndex is only changed by setFontSpinner, so the check mark follows the last
            // entry set from code, not a later pick by the user.
            if (selectedIndex == position) {
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_arrow_drawable, 0);
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            bindItem(fe, view);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            FontEntry item = getItem(position);
            // The tag holds the entry so onItemSelected can read the chosen font back from the row
            // view.
            convertView.setTag(item);
            TextView tv = (TextView) convertView.findViewById(jp.co.weltalin.android.customlog.R.id.text);

            bindItem(item, tv);

            return convertView;
        }

    }

    public int selectedIndex;
    public String fontName;

    private FontListChangeListener fontListChangeListener;

    public FontSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        TextView fontText = findViewById(R.id.fontText);
        fontText.setText(R.string.deco_font);

        fontManager = FontListManager.getInstance(getContext());

        fontSpinner = (Spinner) findViewById(R.id.fontSpinner);

        // The adapter is created only after fontManager is assigned above, because its constructor
        // reads the font list.
        FontAdapter fontAdapter = new FontAdapter(getContext());
        fontSpinner.setAdapter(fontAdapter);
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // Selections with no row view or no listener are ignored. The cast below throws
                // ClassCastException if the listener is any type other than EditorFontListener.
                if ((v != null) && (listener != null)) {
                    TimberLog.i("@@@@  updateFocusData", "  focusData @@@ setOnItemSelectedListener ");
                    final FontEntry at = (FontEntry) v.getTag();
                    fontName = at.name;
                    EditorDetailFontView.EditorFontListener dr = (EditorDetailFontView.EditorFontListener) listener;
                    dr.owner.applyFont(at);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // register for font list changes only once
        fontListChangeListener = new FontListChangeListener(this);
        ArrayList<FontListManager.FontListListener> fontListListeners = FontListManager.listeners;
        // Checked before adding because onAttachedToWindow adds the same listener, and a double
        // entry would deliver every change twice.
        if (!fontListListeners.contains(fontListChangeListener)) {
            fontListListeners.add(fontListChangeListener);
        }

        final ViewClickDispatcher cb = new ViewClickDispatcher(this, 5);

        Button btnCase = (Button) findViewById(R.id.btnCase);
        btnCase.setOnClickListener(cb);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (fontListChangeListener != null && !FontListManager.listeners.contains(fontListChangeListener)) {
            FontListManager.listeners.add(fontListChangeListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener on detach stops the static list from holding this view; it is
        // added again if the view is attached again.
        FontListManager.listeners.remove(fontListChangeListener);
        super.onDetachedFromWindow();
    }

    /**
     * Looks the entry up by list equality first, then by name, then falls back to index 0. If
     * several entries share the name, the last one wins. A null data (a text with no font) has no
     * name and selects index 0, the default font.
     */
    public void setFontSpinner(FontEntry data) {
        fontName = data == null ? null : data.name;
        selectedIndex = fontManager.fontList.indexOf(data);

        if (selectedIndex < 0) {
            selectedIndex = 0;
            if (fontName != null)
                for (FontEntry entry : fontManager.fontList) {
                    if (entry.name.equals(fontName))
                        selectedIndex = fontManager.fontList.indexOf(entry);
                }
        }

        fontSpinner.setSelection(selectedIndex);
    }

    public FontSelectionListener listener;
    public int caseType;

    public void setListener(FontSelectionListener lis) {
        listener = lis;
    }

    public void setStringCaseType(int caseType) {
        this.caseType = caseType;
    }
}
