/*
 * Supplies icon views for a list of FloatingChildItem. A recycled view is reused; otherwise a
 * RotatingChildView is created, sized square from the sub-menu diameter and centred in a
 * FrameLayout. Each bound view gets the item's icon from FloatingItemUtils, the item itself as its
 * tag, and the shared click and long-click listeners, so the listeners read the item back from the
 * view's tag.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.floatinglauncher.theme.RotatingChildView;
import com.quabevik.aqua.launcher.libcore.R;

import java.util.List;

public class FloatingItemAdapter extends ArrayAdapter<FloatingChildItem> {
    private final View.OnClickListener onClickListener;
    private final View.OnLongClickListener onLongClickListener;
    public FloatingItemAdapter(Context context, List<FloatingChildItem> childItems, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        // The resource id is 0 because getView builds its views itself and never inflates one.
        super(context, 0, childItems);

        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            int circleSize = getContext().getResources().getDimensionPixelSize(R.dimen.floating_sub_menu_diameter);
            RotatingChildView childView = new RotatingChildView(getContext());

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(circleSize, circleSize);
            layoutParams.gravity = Gravity.CENTER;
            childView.setLayoutParams(layoutParams);
            view = childView;
        }

        // The cast assumes any recycled view passed in is an ImageView.
        ImageView iconView = (ImageView) view;
        FloatingChildItem absItem = getItem(position);
        Drawable iconDrawable = FloatingItemUtils.getIconDrawable(getContext(), absItem);
        iconView.setImageDrawable(iconDrawable);
        // The tag carries the item; FloatingCoachMarkHelper's action lookup reads it from the
        // view.
        iconView.setTag(absItem);
        iconView.setOnClickListener(onClickListener);
        iconView.setOnLongClickListener(onLongClickListener);
        return iconView;
    }
}
