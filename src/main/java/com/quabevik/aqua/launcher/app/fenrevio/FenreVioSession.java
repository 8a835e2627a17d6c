/*
 * Holds the shared view and option state for a primary and a second workspace, and rebuilds the
 * visible dock from it. createDockViews turns a Dock model into a list of item views and records
 * the URIs of their animated icons; such lists are kept in dockViews and secondDockViews.
 * applyDockState then moves one of those lists into the primary workspace view's dock and copies
 * the matching options into the views. It also picks the wallpaper and posts a configuration
 * refresh. The workspace views, panelSettingView, desktopPanels, both option fields and the chosen
 * view list must be set before applyDockState runs.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DockView;
import com.quabevik.aqua.launcher.app.view.PanelSettingView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FenreVioSession {
    public boolean initialized = false;

    public Workspace workspace;
    public Workspace secondWorkspace;
    public WorkspaceView workspaceView;
    public WorkspaceView secondWorkspaceView;

    public boolean dualPanel;
    public PanelSettingView panelSettingView;
    public Bitmap customWallpaper;
    public Bitmap wallpaper;

    public Set<String> animatedIconUris = new HashSet<String>();
    public Map<Integer, View> viewsById = new HashMap<Integer, View>();

    public AppSettingsState currentDisplayOptions = new AppSettingsState();
    public AppSettingsState workspaceOptions;
    public AppSettingsState secondWorkspaceOptions;
    public List<View> dockViews;
    public List<View> secondDockViews;

    public boolean animationPaused;
    public int pendingState = 0;

    public int[] pageOrder;
    public List<DesktopPanelView> desktopPanels;

    public final void applyDockState(boolean primary)
    {
        // Update dock
        ViewGroup dockContent = workspaceView.getDockView();
        // Android rejects adding a view that still has a parent, so the dock is emptied before the
        // chosen views go in. This also detaches any of them that were already shown here.
        dockContent.removeAllViews();
        List<View> vs = primary ? dockViews : secondDockViews;
        AppSettingsState ho = primary ? workspaceOptions : secondWorkspaceOptions;
        for (View v : vs) {
            dockContent.addView(v);
        }

        // Sync display options
        AppSettingsState o1 = workspaceView.getDisplayOptions();
        o1.copyFrom(ho);
        o1.scheduleInitialPost();
        // In single-panel mode the second workspace view shows the same options, so it receives
        // the same copy; in dual-panel mode its options are left as they are.
        if (!dualPanel) {
            AppSettingsState o2 = secondWorkspaceView.getDisplayOptions();
            o2.copyFrom(ho);
            o2.scheduleInitialPost();
        }
        
        // currentDisplayOptions is one instance owned by the session and overwritten on every
        // call, so the workspace view always gets the same object back with new contents.
        currentDisplayOptions.copyFrom(ho);
        workspaceView.setDisplayOptions(currentDisplayOptions);

        // Update wallpaper
        if (dualPanel) {
            // Only in dual-panel mode: a rowCount of 0 shows the custom wallpaper if there is one,
            // otherwise the default wallpaper. Any other rowCount clears the wallpaper.
            if (ho.rowCount == 0) {
                if (customWallpaper == null) {
                    panelSettingView.setWallpaperBitmap(wallpaper);
                } else {
                    panelSettingView.setWallpaperBitmap(customWallpaper);
                }
            } else {
                panelSettingView.setWallpaperBitmap(null);
            }
        }
        // The refresh is queued on panelSettingView rather than run inline, so it runs after the
        // changes above. desktopPanels is read when the runnable executes, not when it is posted,
        // and every panel gets the workspace view's current configuration.
        panelSettingView.post(new Runnable() {
            @Override
            public void run() {
                workspaceView.dispatchConfigurationChanged(workspaceView.getResources().getConfiguration());
                for (int i = 0; i < desktopPanels.size(); i++) {
                    desktopPanels.get(i).dispatchConfigurationChanged(workspaceView.getResources().getConfiguration());
                }
            }
        });
    }

    public final List<View> createDockViews(Dock dock)
    {
        final List<View> holder = new ArrayList<View>();
        // Item views are always built by the second workspace view's dock, whichever dock model is
        // passed in.
        DockView dockView = secondWorkspaceView.getDockView();

        // Animated icon URIs are added to the shared set, which the HashSet de-duplicates; nothing
        // here ever removes them. Children that are neither shortcuts nor folders still get a
        // view, just with no URI recorded.
        for (AbsItem _c : dock.children()) {
            if (_c instanceof ShortcutItem) {
                Icon icon = ((ShortcutItem)_c).getCustomAnimatedIcon();
                if (icon instanceof Icon.AnimatedIcon) {
                    animatedIconUris.add(((Icon.AnimatedIcon)icon).getUri().toString());
                }
            } else if (_c instanceof Folder) {
                Icon icon = ((Folder)_c).getBgAnimatedIcon();
                if (icon instanceof Icon.AnimatedIcon) {
                    animatedIconUris.add(((Icon.AnimatedIcon)icon).getUri().toString());
                }
            }

            View v = dockView.createItemView(_c);
            if (v instanceof IconLabelView) {
                AnimatedIconDrawable d = ((IconLabelView) v).getAnimatedIconDrawable();
                if (d != null) {
                    // The listener removes itself from the drawable when the animation starts.
                    // animationPaused is read at the moment of completion, so pausing after the
                    // view is built still stops a replay.
                    d.listener = new AnimatedIconDrawable.FrameListener() {
                        @Override
                        public void onStarted(AnimatedIconDrawable d) {
                            d.listener = null;
                        }

                        @Override
                        public void onFailed(AnimatedIconDrawable d) {
                        }

                        @Override
                        public void onCompleted(AnimatedIconDrawable d) {
                            // Replay the animation after a pause unless animations are paused
                            if (!animationPaused) {
                                d.start(5000L);
                            }
                        }
                    };
                }
            }
            holder.add(v);
        }
        return holder;
    }
}
