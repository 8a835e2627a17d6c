/*
 * Contract for one card in the new-feature list: its text, color and image, whether it should
 * show, how it is marked as resolved, and how it builds its own row view.
 */
package com.quabevik.aqua.launcher.app.newfeature;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public interface NewFeaturable {
    void resolveNewFeature(Context context);

    boolean willShowFeature(Context context);

    boolean isNewFeature(Context context);

    String getDescription();

    String getTitle();

    String getButtonString();

    String getAction();

    String getImgUrl();

    String getColor();

    /**
     * Builds the row view. Implementations may ignore the resource map, the click listener, the
     * position and the recycled view.
     */
    View onSetupViews(Context context, Map<String, UpdateCardResource> cardResourceList, View.OnClickListener actionClickListener, int position, View convertView, ViewGroup parent);
}
