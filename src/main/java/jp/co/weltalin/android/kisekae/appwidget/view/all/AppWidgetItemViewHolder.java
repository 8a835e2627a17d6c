package jp.co.weltalin.android.kisekae.appwidget.view.all;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * One widget or shortcut of a card in the widget list: its preview image and its label.
 */
public final class AppWidgetItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final TextView labelView;

    public AppWidgetItemViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.preview);
        labelView = itemView.findViewById(R.id.label);
    }
}
