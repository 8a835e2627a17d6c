/*
 * Frame that inflates its own layout and fills the paged container inside it with cards from a
 * NewFeatureListAdapter, keeping only items whose willShowFeature check passes.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quabevik.aqua.launcher.libcore.R;

public class NewFeatureView extends FrameLayout {
	private NewFeaturePagedView pagedView;
	
	public NewFeatureView( Context context) {
		this(context, null);
	}

    public NewFeatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewFeatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
    	setupViews();
    }
    
    private void setupViews() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.newfeature_view, this, true);

        // The cast expects the layout's main_container view to be a NewFeaturePagedView; any other
        // type throws ClassCastException here.
        pagedView = (NewFeaturePagedView)findViewById(R.id.main_container);
    }
    
	public void setAdapter(NewFeatureListAdapter listAdapter) {
		for (int i = 0; i < listAdapter.getCount(); i++) {
			if (listAdapter.getItem(i).willShowFeature(getContext())) {
				// No recycled view is passed, so each shown item builds a fresh card, and pages
				// are appended rather than replaced on every call.
				pagedView.addView(listAdapter.getView(i, null, pagedView));
			}
        }
	}
	
	public NewFeaturePagedView getPagedView() {
		return pagedView;
	}
}
