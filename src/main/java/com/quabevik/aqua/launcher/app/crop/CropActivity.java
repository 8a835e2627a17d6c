/*
 * Runs one crop request from start to finish. onCreate reads the request, builds the whole layout
 * in code (the crop view with a spinner over it, a pager of menu grids, and cancel, rotate and OK
 * buttons) and sets the crop aspect, then calls loadImageFromUri. The loader works on its own
 * thread and hands the image back on the UI thread to setSourceBitmap, which stores it in the
 * bitmap field and shows it in the crop view. startCrop later reads that field with the crop
 * view's rect and rotation, so it does nothing until an image has arrived.
 */
package com.quabevik.aqua.launcher.app.crop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedImage;
import com.quabevik.aqua.launcher.app.view.GridSettingView;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.common.AsyncLoadTask;
import app.common.BaseItem;
import app.common.CropActionConsumer;
import app.fenrevio.icons.IconManager;
import app.quatalio.DialogClickListener;
import logging.ErrorLogger;

/**
 * Crop screen. Started with a CropInfo in "crop_info" (and "is_widget_manager"); shows the image of
 * cropInfo.imageUri in a LauncherCropView, and on OK writes the cropped PNG to cropInfo.outputPath
 * (a cache file when none) and returns its file URI as the result data, with "result_type" and
 * "result_target_type" (1: cropped).
 */
public class CropActivity extends Activity {
    public static final int REQUEST_CODE = 962;
    /**
     * Holds the same value as REQUEST_CODE (962) under a second name.
     */
    public static final int requestCode = REQUEST_CODE;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Comes from the "crop_info" extra; without it, a fresh CropInfo that carries only the
     * intent's data URI.
     */
    public CropInfo cropRequest;
    public boolean isWidgetManager;
    public LauncherCropView cropView;
    public AnimatedImage animatedImage;
    /**
     * The image shown in cropView and cut by startCrop; it stays null until a load delivers one.
     */
    public Bitmap bitmap;
    public ViewPager menuPager;
    public MenuAdapter gridMenu;
    public ProgressBar loadingView;
    public int imageWidth, imageHeight;
    public ProgressDialog downloadDialog, progressDialog;
    /** Icon store: loads icon URIs (iconLoader) and holds their ImageData (imageStore). */
    public IconManager iconLoader, imageStore;
    /** The source URI as given in the CropInfo; null when none. */
    public String sourceUriString;
    /** File path and orientation (degrees) of a media image, read while loading. */
    public String imagePath;
    public int imageOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A caller that sends only a data URI still works: the fallback below builds a CropInfo
        // that has no output path and no aspect.
        cropRequest = getIntent().getParcelableExtra("crop_info");
        if (cropRequest == null) {
            cropRequest = new CropInfo();
            cropRequest.imageUri = getIntent().getData();
        }
        isWidgetManager = getIntent().getBooleanExtra("is_widget_manager", false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout cropFrame = new FrameLayout(this);
        cropView = new LauncherCropView(this, null);
        cropFrame.addView(cropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(this);
        cropFrame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A height of 0 with weight 1 gives the crop frame all the height left after the menu
        // pager and the buttons.
        root.addView(cropFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The aspect the caller asks for: a fixed ratio, else the panel cell aspect of the grid.
        if (cropRequest.fixedAspect) {
            cropView.setGridCellAspect(cropRequest.aspectRatio);
            cropView.setKeepAspect(true);
        } else if (cropRequest.cellAspect > 0f) {
            // A cell aspect of 0 or less leaves the crop view's own default aspect.
            cropView.setGridCellAspect(cropRequest.cellAspect);
        }

        List<MenuAdapter> menus = new ArrayList<>();
        gridMenu = new MenuAdapter(this);
        // The pager gets a single page, and that page has a single item, the custom grid setting.
        gridMenu.add(new CustomGridMenuItem(this));
        menus.add(gridMenu);
        menuPager = new ViewPager(this);
        menuPager.setAdapter(new MenuPagerAdapter(menus));
        // The menu strip is 96 dp tall; at a density of 2 that is 192 px.
        root.addView(menuPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (96 * getResources().getDisplayMetrics().density)));

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        Button rotate = new Button(this);
        rotate.setText("\u21BA");
        rotate.setOnClickListener(new com.quabevik.appwidget.ActionClickListener(this, 10));
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new com.quabevik.appwidget.view.ViewClickDispatcher(this, 12));
        // -2 is WRAP_CONTENT for the height; width 0 with weight 1 makes the three buttons share
        // the row equally.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1f));
        buttons.addView(rotate, new LinearLayout.LayoutParams(0, -2, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, -2, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // Both fields point to the same IconManager instance.
        iconLoader = imageStore = LauncherApplication.getInstance().getIconManager();
        if (cropRequest.imageUri != null) {
            sourceUriString = cropRequest.imageUri.toString();
            String scheme = cropRequest.imageUri.getScheme();
            // Only http and https count as remote; content, file or a null scheme give false.
            cropView.sourceRemote = "http".equals(scheme) || "https".equals(scheme);
        }
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setProgressNumberFormat("%1d/%2d KB");
        loadImageFromUri(cropRequest.imageUri);
    }

    public boolean hasCropSource() {
        // True only when onCreate found a non-null imageUri.
        return sourceUriString != null;
    }

    /**
     * Loads the image (an icon through the icon loader, else a media or file image) off the UI
     * thread and shows it; a failure closes the screen (CropActionConsumer action 1).
     */
    public void loadImageFromUri(final Uri uri) {
        // With no URI the screen closes as cancelled before the spinner is shown.
        if (uri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        new Thread(() -> {
            try {
                // The load blocks, so it runs here on the worker thread; its result is an
                // AnimatedImage, a Bitmap or something else.
                Object loaded = new AsyncLoadTask(this, uri, 0).call();
                // The first frame is taken on the worker thread, before the hand-off to the UI
                // thread.
                Bitmap frame = loaded instanceof AnimatedImage ? ((AnimatedImage) loaded).getFrame(0) : null;
                runOnUiThread(() -> {
                    // Each of the three outcomes below hides the spinner first.
                    hideLoading();
                    if (loaded instanceof AnimatedImage) {
                        animatedImage = (AnimatedImage) loaded;
                        // An animation is kept whole, but the crop view gets only its first frame;
                        // if that frame is null, setSourceBitmap just clears bitmap.
                        setSourceBitmap(frame);
                    } else if (loaded instanceof Bitmap) {
                        setSourceBitmap((Bitmap) loaded);
                    } else {
                        // Any other result, including null, ends the screen as cancelled.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> new CropActionConsumer(this, 1).accept(e));
            }
        }).start();
    }

    /** Decodes the image, scaled down by powers of two to at most twice the screen's longer side. */
    public Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the size, without pixels. The stream is consumed by it,
            // so a second stream is opened for the real decode.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // For example, a 1080x1920 screen gives max = 3840.
            int max = 2 * Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            int sample = 1;
            // With 8000x6000 and max 3840: 8000 > 3840 gives 2, 4000 > 3840 gives 4, and 2000x1500
            // fits, so sample = 4. If the bounds pass fails, the sizes stay -1 and sample stays 1.
            while (options.outWidth / sample > max || options.outHeight / sample > max) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure, such as an unopenable URI or a decode error, is logged and yields null.
            ErrorLogger.log(e);
            return null;
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void setSourceBitmap(Bitmap source) {
        bitmap = source;
        // A null source clears bitmap but leaves whatever the crop view already shows.
        if (source == null) {
            return;
        }
        cropView.setImage(new BitmapDrawable(getResources(), source));
        // Recording the new size also hands the crop view's current column and row counts back to
        // setGridSize.
        setImageSize(source.getWidth(), source.getHeight());
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        cropView.setGridSize(cropView.columnCount, cropView.rowCount);
    }

    /** Writes the crop rect of the (rotated) bitmap as PNG and returns its file URI. */
    public void startCrop() {
        // No image yet: nothing happens and the screen stays open.
        if (bitmap == null) {
            return;
        }
        Rect rect = cropView.getCropRect();
        // An empty selection is ignored the same way.
        if (rect.isEmpty()) {
            return;
        }
        // Without an output path the PNG goes into the cache dir under a random UUID name, with no
        // extension.
        File outputFile = cropRequest.outputPath != null
                ? new File(cropRequest.outputPath) : new File(getCacheDir(), UUID.randomUUID().toString());
        Matrix matrix = new Matrix();
        float degree = cropView.getImageRotateDegree();
        // The matrix is applied only when the view is rotated; createBitmap then rotates the cut
        // region, so a 200x100 rect at 90 degrees gives a 100x200 bitmap.
        if (degree != 0f) {
            matrix.preRotate(degree);
        }
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            // The rect is in bitmap pixels; a rect reaching outside the bitmap makes createBitmap
            // throw, and that is handled by the catch below.
            Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height(), matrix, true);
            // PNG is lossless, so the quality of 100 has no effect.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            ErrorLogger.log(e);
            // A write or cut failure returns RESULT_CANCELED, with "result_is_crop_correct" set to
            // true.
            setResult(RESULT_CANCELED, new Intent().putExtra("result_is_crop_correct", true));
            finish();
            return;
        }
        Intent result = new Intent();
        result.setData(Uri.fromFile(outputFile));
        result.putExtra("result_type", 0);
        result.putExtra("result_target_type", 1);
        setResult(RESULT_OK, result);
        finish();
    }

    /** One page of crop menu items. */
    public static class MenuAdapter extends ArrayAdapter<BaseItem> {
        /**
         * simple_list_item_1 has a TextView as its root, which is why getView can cast the row
         * view.
         */
        public MenuAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        public boolean isEnabled(int position) {
            // A disabled item is drawn but cannot be tapped in the grid.
            return getItem(position).getEnabled();
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // The platform row is reused; only its title and top icon are replaced.
            View view = super.getView(position, convertView, parent);
            ((android.widget.TextView) view).setText(getItem(position).getTitle());
            ((android.widget.TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, getItem(position).getIcon(), null, null);
            return view;
        }
    }

    public static class MenuPagerAdapter extends PagerAdapter {
        public final List<MenuAdapter> menus;

        public MenuPagerAdapter(List<MenuAdapter> menus) {
            this.menus = menus;
        }

        @Override
        public int getCount() {
            // Each MenuAdapter becomes one pager page.
            return menus.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is its own view, which instantiateItem returns.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a new GridView, with as many 72 dp columns as fit the width.
            GridView grid = new GridView(container.getContext());
            grid.setNumColumns(GridView.AUTO_FIT);
            grid.setColumnWidth((int) (72 * container.getResources().getDisplayMetrics().density));
            grid.setAdapter(menus.get(position));
            grid.setOnItemClickListener((AdapterView<?> parent, View view, int index, long id) ->
                    ((BaseItem) parent.getItemAtPosition(index)).perform());
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The grid is dropped here, and instantiateItem builds a new one when the page comes
            // back.
            container.removeView((View) object);
        }
    }

    /** Grid menu item that asks for columns and rows; DialogClickListener applies them. */
    public static class CustomGridMenuItem extends BaseItem {
        public final CropActivity cropActivity;
        /**
         * aspectX and aspectY are the values the grid picker opens with, 1 by 1 at first.
         */
        public int aspectX = 1;
        public int aspectY = 1;

        public CustomGridMenuItem(CropActivity cropActivity) {
            super(cropActivity, R.drawable.ic_crop_grid_settings_item_custom_grid_button, R.string.crop_menu_item_grid_setting_custom);
            this.cropActivity = cropActivity;
            // Enabling it lets MenuAdapter.isEnabled accept taps on it.
            setEnabled(true);
        }

        @Override
        public void perform() {
            GridSettingView gridSettingView = new GridSettingView(cropActivity);
            gridSettingView.setPickerValues(aspectX, aspectY);
            // The negative button has no listener and only closes the dialog.
            new AlertDialog.Builder(cropActivity)
                    .setView(gridSettingView)
                    .setPositiveButton(R.string.ok, new DialogClickListener(this, gridSettingView, 1))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }
}
