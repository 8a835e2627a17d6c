/*
 * A font picker: a spinner filled from the shared FontListManager's list, with each row drawn in
 * its own typeface. Picking a row remembers the font's name and passes the FontEntry to the
 * OnAppSelectListener. While the view is attached, a list listener rebuilds the adapter when the
 * font list changes and reselects the remembered font by name. onFinishInflate must run before
 * setFontSpinner or window attachment, because it creates the spinner, the manager reference and
 * the list listener.
 */
package com.quabevik.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevik.appwidget.R;
import com.quabevik.appwidget.font.FontEntry;
import com.quabevik.appwidget.font.FontListManager;

import java.util.List;

public class AppSelectorView extends LinearLayout {
	private Spinner appSpinner;
	private OnAppSelectListener listener;
	
	/**
	 * The view itself, so the anonymous listener can hand it to onAppSelect.
	 */
	private AppSelectorView _this;
	private FontListManager fontManager;
	
	/**
	 * Name of the last picked or set font, used to find that font again after the list is
	 * replaced.
	 */
	private String fontName;
	private FontListManager.FontListListener fontListListener;
	public AppSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AppSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AppSelectorView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		_this = this;
	}
	
	protected void onFinishInflate() {
		TextView fontText = (TextView)findViewById(R.id.fontText);
		fontText.setText(R.string.deco_font);
		fontManager = FontListManager.getInstance(getContext());
		appSpinner = (Spinner)findViewById(R.id.fontSpinner);
		FontSpinnerAdapter fontAdapter = new FontSpinnerAdapter(getContext());
		
		appSpinner.setAdapter(fontAdapter);
		appSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// The row view can be null here, and its tag is the FontEntry set in
			// FontSpinnerAdapter.getView, which is why the item is read from the view.
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(arg1!=null && listener != null) {
					FontEntry item = (FontEntry) arg1.getTag();
					fontName = item.name;
					listener.onAppSelect(_this, item);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		fontListListener = new FontListManager.FontListListener() {
			
			@Override
			public void onFontListChanged() {
				List<FontEntry> fontItem = fontManager.fontList;
				// If no font was picked yet, or none matches the name, index stays 0 and the first
				// font is selected.
				int index = 0;
				if(fontName != null) {
					for(FontEntry item : fontItem)
						if(item.name.equals(fontName)) {
							index = fontItem.indexOf(item);
						}
				}
				// A fresh adapter over the manager's current fontList makes the spinner show the
				// changed list.
				appSpinner.setAdapter(new FontSpinnerAdapter(getContext()));
				appSpinner.setSelection(index);
			}
			
		};
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The contains check stops a second registration when the view is attached again; the
		// listener is null until onFinishInflate has run.
		if(fontListListener != null && !FontListManager.listeners.contains(fontListListener)) {
			FontListManager.listeners.add(fontListListener);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The listener list is static on FontListManager, so removing the listener here keeps a
		// detached view from receiving list changes.
		FontListManager.listeners.remove(fontListListener);
		super.onDetachedFromWindow();
	}
	
	public void setFontSpinner(FontEntry item) {
		fontName = item.name;
		List<FontEntry> fontItems = fontManager.fontList;
		// Looks for the exact entry first; if it is absent (index -1), falls back to a match by
		// name and then to the first font.
		int index = fontItems.indexOf(item);
		if(index < 0) {
			index = 0;
			if(fontName != null) {
				for(FontEntry fontitem : fontItems) {
					if(fontitem.name.equals(fontName)) {
						index = fontItems.indexOf(fontitem);
					}
				}
			}
		}
		appSpinner.setSelection(index);
	}
	public void setListener(OnAppSelectListener listener) {
		this.listener = listener;
	}
	
	public static interface OnAppSelectListener {
		void onAppSelect(AppSelectorView v, FontEntry item) ;
	}
	
	private class FontSpinnerAdapter extends ArrayAdapter<FontEntry> {

		public FontSpinnerAdapter(Context context) {
			super(context, R.layout.font_spinner_item, R.id.text, fontManager.fontList);
		}
		
		private void setCurrentFontText(FontEntry item, TextView textview) {
			// Row text is the font name, a hyphen and the sample string, drawn in that font's
			// typeface.
			textview.setText(item.name + "-" + getContext().getString(R.string.font_sample));
			textview.setTypeface(item.typeface);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			FontEntry item = getItem(position);
			view.setTag(item);
			TextView textView = (TextView) view.findViewById(R.id.text);
			setCurrentFontText(item, textView);
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// Dropdown rows use their own layout, inflated only when no recycled row is passed in.
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.font_spinner_dropdownitem, null, false);
			}
			FontEntry item = getItem(position);
			TextView textview = (TextView)convertView.findViewById(R.id.spinner_dropdown_text);
			setCurrentFontText(item, textview);
			
			return convertView;
		}

	}
}
