package jp.co.weltalin.android.kisekae.appwidget.view.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.buzzhome.R;

/**
 * One item of a card's detail list: its preview image and its label.
 */
public final class DetailViewHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_STATE = 0;

    public final ImageView imageView;
    public final TextView labelView;

    public DetailViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.preview);
        labelView = itemView.findViewById(R.id.label);
    }
}
