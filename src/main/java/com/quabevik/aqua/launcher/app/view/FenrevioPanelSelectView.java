package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick which panels to keep when a theme would add more panels than allowed: one
 * thumbnail per panel (the first usedPanelCount are the current desktop's), each toggled by a tap,
 * and a cancel and a done button. Every panel starts selected.
 */
public class FenrevioPanelSelectView extends LinearLayout {
    private static final float UNSELECTED_ALPHA = 0.3f;

    private final LinearLayout thumbnailRow;
    private final Button doneButton;
    private final Button cancelButton;
    private final List<ImageView> thumbnails = new ArrayList<>();
    private int usedPanelCount;

    public FenrevioPanelSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        thumbnailRow = new LinearLayout(context);
        thumbnailRow.setOrientation(HORIZONTAL);
        scrollView.addView(thumbnailRow);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.cancel);
        doneButton = new Button(context);
        doneButton.setText(R.string.ok);
        buttons.addView(cancelButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(doneButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Replaces the thumbnails; every panel starts selected. */
    public void setPanelThumbnails(List<Bitmap> bitmaps) {
        thumbnailRow.removeAllViews();
        thumbnails.clear();
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            ImageView view = new ImageView(getContext());
            view.setImageBitmap(bitmap);
            view.setAdjustViewBounds(true);
            view.setSelected(true);
            view.setOnClickListener(this::toggle);
            thumbnailRow.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            thumbnails.add(view);
        }
    }

    /** How many of the leading thumbnails are panels of the current desktop. */
    public void setUsedPanelCount(int usedPanelCount) {
        this.usedPanelCount = usedPanelCount;
    }

    /** Indexes of the selected thumbnails, in order. */
    public int[] getSelectedIndexes() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < thumbnails.size(); i++) {
            if (thumbnails.get(i).isSelected()) {
                selected.add(i);
            }
        }
        int[] indexes = new int[selected.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = selected.get(i);
        }
        return indexes;
    }

    public View getDoneButton() {
        return doneButton;
    }

    public View getCancelButton() {
        return cancelButton;
    }

    private void toggle(View thumbnail) {
        thumbnail.setSelected(!thumbnail.isSelected());
        thumbnail.setAlpha(thumbnail.isSelected() ? 1f : UNSELECTED_ALPHA);
    }
}
