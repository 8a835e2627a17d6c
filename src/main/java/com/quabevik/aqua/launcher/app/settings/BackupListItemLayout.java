/*
 * Displays one backup entry as a checkable list row with a thumbnail, a name, a size and a
 * checkbox. Child views are looked up in onFinishInflate, so the setters only work once the row
 * has been inflated from a layout containing those ids. The checked state is stored in the
 * checkbox, and setChecked also toggles a dim overlay so the two stay in step whenever the
 * Checkable methods are used.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.libcore.R;

public class BackupListItemLayout extends FrameLayout implements Checkable {

    private CheckBox mCheckbox;
    private TextView mFileNameView;
    private TextView mFileSizeView;
    private ImageView mThumbnailView;
    /**
     * Overlay that is visible exactly while the row is checked through setChecked.
     */
    private View dim;

    public BackupListItemLayout(Context context) {
        this(context, null);
    }

    public BackupListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackupListItemLayout(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }

    @Override
    public void toggle() {
        // Reads the current state from the checkbox and goes through setChecked so the overlay
        // follows the toggle.
        setChecked(!mCheckbox.isChecked());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mThumbnailView = (ImageView) findViewById(R.id.thumbnail);
        // The file name is written into the view with id backuptime.
        mFileNameView = (TextView) findViewById(R.id.backuptime);
        mFileSizeView = (TextView) findViewById(R.id.filesize);
        mCheckbox = (CheckBox) findViewById(R.id.delete_check);
        dim = findViewById(R.id.dim);
    }

    public void setThumbnail(int resId) {
        mThumbnailView.setImageResource(resId);
    }

    public void setThumbnail(Drawable thumbnail) {
        mThumbnailView.setImageDrawable(thumbnail);
    }

    public void setThumbnail(Bitmap thumbnail) {
        mThumbnailView.setImageBitmap(thumbnail);
    }

    public void setFileName(String fileName) {
        mFileNameView.setText(fileName);
    }

    public void setFileSize(String filesize) {
        mFileSizeView.setText(filesize);
    }

    @Override
    @ViewDebug.ExportedProperty
    public boolean isChecked() {
        return mCheckbox.isChecked();
    }

    /**
     * Changing the returned checkbox directly does not pass through setChecked, so the dim overlay
     * keeps its previous visibility.
     */
    public CheckBox getCheckBox() {
        return mCheckbox;
    }

    @Override
    public void setChecked(boolean checked) {
    	if (checked) {
    		dim.setVisibility(View.VISIBLE);
    	} else {
    		// INVISIBLE rather than GONE keeps the overlay's space in the layout.
    		dim.setVisibility(View.INVISIBLE);
    	}
        mCheckbox.setChecked(checked);
    }
}
