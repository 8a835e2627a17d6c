/*
 * Lets the user choose which desktop panels get a chosen wallpaper, using a grid with one tile per
 * panel and a trailing append tile that adds new panels. onCreateView reads the wallpaper URI,
 * screenshot paths and current backgrounds from the arguments, decodes the screenshots and builds
 * the grid through updatePreviews. Tile taps go to panelItemClickListener, which edits
 * selectedIndicies and addedPanelCount, then redraws one tile via setupPanelView or rebuilds the
 * grid. Apply, enabled only while something is selected, hands the URI and selected indices to the
 * activity.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;
import com.quabevik.aqua.launcher.view.FixedGridLayout;
import com.quabevik.aqua.launcher.view.LayoutChangeAnimator;

import java.util.ArrayList;
import java.util.List;

public class PanelSelectFragment extends Fragment {
    public static final String KEY_ARG_BG_URI = "bg-uri";
    public static final String KEY_ARG_SCREENSHOT_FILE_PATH = "screenshot_file_path";
    public static final String KEY_ARG_CURRENT_PANEL_BG_URIS = "current_panel_bg_uris";
    private static final String TAG_APPEND = "append";
    private String[] panelBgUris;
    /**
     * Grid child indices of selected panels in the order picked; values at or above
     * screenShotBitmaps.length are panels added through the append tile.
     */
    private List<Integer> selectedIndicies = new ArrayList<Integer>();

    private String bgUri;
    private Bitmap[] screenShotBitmaps;
    private FixedGridLayout gridLayout;
    private View applyButton;

    /**
     * Panels added via the append tile; updatePreviews keeps screenShotBitmaps.length plus this
     * many panel tiles.
     */
    private int addedPanelCount = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wallpaper_browse_panelselect_fragment, container, false);
        // Consumes every touch so it does not reach views behind the fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Bundle bundle = getArguments();
        this.bgUri = bundle.getString(KEY_ARG_BG_URI);
        String[] screenshotFilePaths = bundle.getStringArray(KEY_ARG_SCREENSHOT_FILE_PATH);
        this.panelBgUris = bundle.getStringArray(KEY_ARG_CURRENT_PANEL_BG_URIS);

        // The count comes from the background URI array, so there is one bitmap slot per existing
        // panel even without screenshots.
        int desktopCount = panelBgUris.length;
        screenShotBitmaps = new Bitmap[desktopCount];

        if (screenshotFilePaths != null) {
            for (int i = 0; i < desktopCount; i++) {
                try {
                    // A failed decode or any thrown error, including a path array shorter than the
                    // panel count, leaves the slot null and that tile without a screenshot.
                    screenShotBitmaps[i] = BitmapFactory.decodeFile(screenshotFilePaths[i]);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        View cancelButton = rootView.findViewById(R.id.cancel_button);
        applyButton = rootView.findViewById(R.id.ok_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // The indices go out in selection order, not sorted.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WallpaperBrowseActivity)getActivity()).onWallpaperApplied(bgUri, getSelectedPanelIndicies());
            }
        });

        gridLayout = (FixedGridLayout)rootView.findViewById(R.id.panel_grid);
        gridLayout.addOnLayoutChangeListener(new LayoutChangeAnimator());
        updatePreviews();
        updateApplyButton();
        return rootView;
    }

    private void updateApplyButton() {
        applyButton.setEnabled(!selectedIndicies.isEmpty());
    }

    /**
     * Adds or drops tiles at the end until there are screenShotBitmaps.length + addedPanelCount
     * panel tiles, then re-adds the append tile last. With 3 screenshots, one added panel and 3
     * panel tiles, delta is -1, so a tile for index 3 is added and the append tile follows at
     * index 4.
     */
    public void updatePreviews() {
        // Removing the append tile first makes the child count cover panel tiles only.
        View appendView = gridLayout.findViewWithTag(TAG_APPEND);
        if (appendView != null)
            gridLayout.removeView(appendView);

        int count = gridLayout.getChildCount();
        int panelCount = screenShotBitmaps.length + addedPanelCount;
        int delta = count - panelCount;
        if (delta < 0) {
            for (int i=0; i<-delta; i++) {
                View v = obtainPanelView();
                // The child count before adding is the new tile's panel index.
                setupPanelView(v, gridLayout.getChildCount(), false);
                gridLayout.addView(v);
            }
        } else {
            for (int i=0; i<delta; i++) {
                View view = gridLayout.getChildAt(gridLayout.getChildCount() - 1);
                gridLayout.removeView(view);
            }
        }

        // The append tile appears only while there are fewer than nine panel tiles, so no panel
        // can be added once nine exist.
        if (gridLayout.getChildCount() < 9) {
            if (appendView == null) {
                appendView = obtainPanelView();
                setupPanelView(appendView, -1, true);
            }
            gridLayout.addView(appendView);
            appendView.setAlpha(0);
            appendView.animate().alpha(1).start();
        }
    }

    private int[] getSelectedPanelIndicies() {
        int[] indexArray = new int[selectedIndicies.size()];
        for (int i = 0; i < indexArray.length; i++) {
            indexArray[i] = selectedIndicies.get(i);
        }
        return indexArray;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private View.OnClickListener panelItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewIndex = gridLayout.indexOfChild(v);

            // The append tile is last, so its index equals the old panel count; that index is
            // selected before updatePreviews creates its tile. With 3 panels, tapping append
            // selects 3 and sets addedPanelCount to 1.
            if (TextUtils.equals(TAG_APPEND, (String)v.getTag())) {
                addedPanelCount++;
                Integer indexObject = viewIndex;
                if (!selectedIndicies.contains(indexObject))
                    selectedIndicies.add(indexObject);
                updatePreviews();
            } else {
                Integer indexObject = viewIndex;
                boolean selected = selectedIndicies.contains(indexObject);
                // After an added panel is deselected, the indices of later added panels shift down
                // by one to match the tile removed below.
                if (selected) {
                    selectedIndicies.remove(indexObject);
                    int count = selectedIndicies.size();
                    for (int i=count - 1; i >= 0; i--) {
                        int indexValue = selectedIndicies.get(i);
                        // Only added panels shift; a shifted value is removed and re-appended,
                        // moving it to the end of the list.
                        if (viewIndex >= screenShotBitmaps.length && indexValue > viewIndex) {
                            selectedIndicies.remove(Integer.valueOf(indexValue));
                            selectedIndicies.add(Integer.valueOf(indexValue-1));
                        }
                    }
                } else {
                    selectedIndicies.add(indexObject);
                }

                // Deselecting an added panel deletes it, so the grid is rebuilt; other taps only
                // redraw the tapped tile.
                if (selected && viewIndex >= screenShotBitmaps.length) {
                    addedPanelCount--;
                    updatePreviews();
                } else{
                    setupPanelView(v, viewIndex, false);
                }
            }
            updateApplyButton();
        }
    };

    private View obtainPanelView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.wallpaper_browse_preview_panel, gridLayout, false);
        view.setOnClickListener(panelItemClickListener);
        return view;
    }

    /**
     * A panelIndex outside the screenshot range, as for added panels or the append tile's -1,
     * leaves the screenshot empty.
     */
    private void setupPanelView(View view, int panelIndex, boolean isAppend) {
        ImageView panelMirrorView = (ImageView)view.findViewById(R.id.panel_mirror);
        View selectedView = view.findViewById(R.id.selected_frame);
        Drawable screenshotDrawable = null;
        if (panelIndex < screenShotBitmaps.length && panelIndex >= 0)
            screenshotDrawable = new ScaledBitmapDrawable(screenShotBitmaps[panelIndex]);
        panelMirrorView.setImageDrawable(screenshotDrawable);

        View appendButton = view.findViewById(R.id.append_button);
        ImageView bgView = (ImageView)view.findViewById(R.id.panel_bg);
        View checkView = view.findViewById(R.id.check);


        if (isAppend) {
            selectedView.setVisibility(View.GONE);
            appendButton.setVisibility(View.VISIBLE);
            checkView.setVisibility(View.INVISIBLE);

            // The click listener and updatePreviews recognize the append tile by this tag.
            view.setTag(TAG_APPEND);
            bgView.setImageDrawable(null);
            view.setSelected(false);
        } else {
            boolean selected = selectedIndicies.contains(panelIndex);
            selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
            updateBgView(panelIndex, bgView);
            appendButton.setVisibility(View.INVISIBLE);
            checkView.setVisibility(View.VISIBLE);

            view.setTag(null);
            view.setAlpha(1f);
            view.setSelected(selectedIndicies.contains(panelIndex));
        }
    }

    /**
     * Selected tiles show the new wallpaper, unselected existing panels their current background,
     * and unselected added panels nothing; with 3 panels, unselected index 1 shows panelBgUris[1]
     * and unselected index 3 shows nothing.
     */
    private void updateBgView(int panelIndex, ImageView bgView) {
        boolean applyNew = selectedIndicies.contains(panelIndex);

        MyIconErrorDrawable bgDrawable = null;
        if (applyNew)
            bgDrawable = new MyIconErrorDrawable(bgUri);
        else if (panelIndex < panelBgUris.length)
            bgDrawable = new MyIconErrorDrawable(panelBgUris[panelIndex]);
        bgView.setImageDrawable(bgDrawable);
    }
}
