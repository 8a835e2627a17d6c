/*
 * Adapts a list of NewFeaturable items into card views. The constructor builds one map from
 * color-template name to card resources. getView hands that map, the click listener, the position
 * and any recycled view to the item itself, so each item builds and colors its own card.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFeatureListAdapter extends ArrayAdapter<NewFeaturable> {
	private static final String COLOR_TEMPLATE_NAME_LIGHT_PURPLE = "light_purple";
	private static final String COLOR_TEMPLATE_NAME_LIGHT_PINK = "light_pink";
    private static final String COLOR_TEMPLATE_NAME_LIGHT_MINT = "light_mint";
    private static final String COLOR_TEMPLATE_NAME_LIGHT_YELLOW = "light_yellow";
    private static final String COLOR_TEMPLATE_NAME_SKY_BLUE = "sky_blue";
    private static final String COLOR_TEMPLATE_GRAY = "gray";

    private View.OnClickListener actionClickListener;
    
    /**
     * Keyed by the six template-name constants above and built once per adapter, then shared by
     * all items; a name outside those six finds no entry and gets null.
     */
    private Map<String, UpdateCardResource> cardResourceList;
    
    public NewFeatureListAdapter(Context context, List<NewFeaturable> objects, View.OnClickListener actionClickListener) {
        // Resource id 0 is passed because getView is overridden and never asks the superclass to
        // inflate a row.
        super(context, 0, objects);
        
        this.actionClickListener = actionClickListener;
        
        cardResourceList = new HashMap<String, UpdateCardResource>();
        cardResourceList.put(COLOR_TEMPLATE_NAME_LIGHT_PURPLE, new UpdateCardResourcePurple());
        cardResourceList.put(COLOR_TEMPLATE_NAME_LIGHT_PINK, new UpdateCardResourcePink());
        cardResourceList.put(COLOR_TEMPLATE_NAME_LIGHT_MINT, new UpdateCardResourceMint());
        cardResourceList.put(COLOR_TEMPLATE_NAME_LIGHT_YELLOW, new UpdateCardResourceYellow());
        cardResourceList.put(COLOR_TEMPLATE_NAME_SKY_BLUE, new UpdateCardResourceBlue());
        cardResourceList.put(COLOR_TEMPLATE_GRAY, new UpdateCardResourceGray());
    }
    
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
    	NewFeaturable feature = getItem(position);
    	// Whatever view the item returns is used as is, including whether it reused contentView.
    	return feature.onSetupViews(getContext(), cardResourceList, actionClickListener, position, contentView, parent);
    }
}
