package com.quabevik.appwidget.view;

import android.view.View;

import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * Click listener that hands the click to its target; kind 5 is the reverse sub view's two
 * buttons: the left-right button flips type 0, the other flips up-down.
 */
public final class DelegatingClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public DelegatingClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 5) {
            ((EditorDetailReverseSubView) target).flip(view.getId() == R.id.btnReverseLR ? 0 : 1);
        }
    }
}
