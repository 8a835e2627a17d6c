/*
 * Wraps a slide-up popup for picking apps to add, placed inside a caller-supplied container.
 * inflate must run first, because it sets every view field the other methods use. It also parks
 * the popup offscreen by its own measured height and hides the container. showAddAppsPopup gives
 * the popup an app list, either from the application or by starting a background load, then slides
 * it up while a dim layer fades in. hideAddAppPopup reverses both animations and hides the
 * container once the slide ends, and handleBackPressed routes the back key to it while the popup
 * is visible.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView;
import com.quabevik.aqua.launcher.app.loader.AllAppsLoader;
import com.quabevik.aqua.launcher.app.view.addeditview.AddAppAdapter;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.FavoriteApps;
import com.quabevik.aqua.launcher.model.HiddenAllApps;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ModelLoader;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import app.widget.WidgetPicker;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class AddAppPopupViewWrapper {

    /**
     * Full-size container around the popup; tapping it hides the popup, and its visibility is the
     * open/closed state that handleBackPressed tests.
     */
    private View popupViewContainer;
    private AddFloatingAppPopupView addAppPopupView;
    private View dimLayerView;
    /**
     * Measured once on first layout and used as the offscreen translation; it stays 0 until that
     * layout pass, so an earlier hide animates to 0.
     */
    private int addAppPopupViewHeight;

    private boolean enableUnlinkItem;
    /**
     * Guards against starting a second loader while one runs; it is set after loadAllApps is
     * called and cleared only in onAllAppsLoaded.
     */
    private boolean allappsLoading = false;

    public void inflate(Context context, WidgetPicker art, ViewGroup container) {
        LayoutInflater.from(context).inflate(R.layout.tabbased_add_app_shortcut_popup,
                container);

        this.popupViewContainer = container.findViewById(R.id.popup_container);
        this.popupViewContainer.setVisibility(View.INVISIBLE);
        this.popupViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAddAppPopup();
            }
        });
        this.addAppPopupView = (AddFloatingAppPopupView)container.findViewById(R.id.add_app_popupview);
        this.addAppPopupView.setActivityResultTemplate(art);
        // The listener removes itself after its first call, so the height and starting offset are
        // taken once, and later size changes do not update them.
        this.addAppPopupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                addAppPopupViewHeight = addAppPopupView.getHeight();
                addAppPopupView.setTranslationY(addAppPopupViewHeight);
                addAppPopupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        this.dimLayerView = container.findViewById(R.id.dim_layer);
        this.dimLayerView.setAlpha(0f);

        // On by default, so the unlink entry appears unless the caller turns it off after inflate.
        setEnableUnlinkItem(true);
    }

    /**
     * Reuses the application's AllAppsManager when one exists; otherwise creates one, hands it to
     * the popup, and starts a loader that reports start, progress and completion through that
     * manager's progress manager.
     */
    private void requestLoadAllApps() {
        if (allappsLoading)
            return;

        ModelLoader modelLoader = new ModelLoader(LauncherApplication.getInstance().getItemDao());

        AllAppsManager allAppsManager = LauncherApplication.getInstance().getAllAppsManager();
        if (allAppsManager == null) {
            allAppsManager = new AllAppsManager();
            addAppPopupView.setAllAppsManager(allAppsManager);
            final AllAppsManager.AllAppsLoadProgressManager progressManager = allAppsManager.getAllAppsLoadProgressManager();

            AllAppsLoader allAppsLoader = new AllAppsLoader(modelLoader, new AllAppsLoader.LoadListener() {
                @Override
                public void onLoadStarted() {
                    progressManager.onLoadStart();
                }

                @Override
                public void onAppsPrepared(AllApps allApps, HiddenAllApps hiddenAllApps, FavoriteApps favoriteApps) { }

                @Override
                public void onProgressChanged(int cur, int max) {
                    progressManager.onLoadProgressUpdate(cur, max);
                }

                @Override
                public void onFavoriteAppsLoaded(FavoriteApps items) { }

                @Override
                public void onAllAppsLoaded(AllApps allApps) {
                    // The loaded list is stored on the application, not passed to the popup here;
                    // showAddAppsPopup picks it up from there the next time the popup has no list.
                    allappsLoading = false;
                    LauncherApplication.getInstance().setAllApps(allApps);
                    progressManager.onLoadComplete();
                }
            });
            allAppsLoader.loadAllApps();
            allappsLoading = true;
        }
        else {
            addAppPopupView.setAllAppsManager(allAppsManager);
        }
    }

    public void showAddAppsPopup() {
        // The list is fetched only while the popup has none, so once it is set, later shows reuse
        // it.
        if (addAppPopupView.getAllApps() == null) {
            AllApps allapps = LauncherApplication.getInstance().getAllApps();
            if (allapps == null)
                requestLoadAllApps();
            else
                addAppPopupView.setAllApps(allapps);
        }

        // Every show starts on the Recommend tab, whatever tab was left selected.
        addAppPopupView.selectTab(AddFloatingAppPopupView.TabItem.Recommend);
        popupViewContainer.setVisibility(View.VISIBLE);

        // The listener is cleared before cancelling, so a running hide animation cannot fire its
        // end callback and make the container invisible just as it is being shown.
        addAppPopupView.animate().setListener(null).cancel();
        addAppPopupView.animate().translationY(0).start();
        dimLayerView.animate().alpha(1.0f).start();
    }

    public void hideAddAppPopup() {
        addAppPopupView.animate().setListener(null).cancel();
        // Slides down by the measured height; hiding the container at the end stops it catching
        // taps and makes handleBackPressed return false.
        addAppPopupView.animate().translationY(addAppPopupViewHeight).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                popupViewContainer.setVisibility(View.INVISIBLE);
            }
        }).start();
        dimLayerView.animate().alpha(0.0f).start();
    }

    public void setOnItemSelectedListener(AddFloatingAppPopupView.OnItemSelectedListener listener) {
        addAppPopupView.setOnItemSelectedListener(listener);
    }

    public void setRecommendItemModifier(AddFloatingAppPopupView.RecommendItemModifier modifier) {
        addAppPopupView.setRecommendItemModifier(modifier);
    }

    /**
     * Returns true when the back press was consumed by closing the popup.
     */
    public boolean handleBackPressed() {
        boolean ret = false;
        if (popupViewContainer.getVisibility() == View.VISIBLE) {
            hideAddAppPopup();
            ret = true;
        }
        return ret;
    }

    public void setEnableShortcutTab(boolean enabled) {
        addAppPopupView.setEnableShortcutTab(enabled);
    }

    /**
     * Enabling installs a callback that supplies a single unlink shortcut plus a delegator that
     * draws a custom row at position 0; disabling clears only the delegator and leaves the item
     * callback in place.
     */
    public void setEnableUnlinkItem(boolean enabled) {
        this.enableUnlinkItem = enabled;
        if (enabled) {
            addAppPopupView.setAdapterItemCallback(new AddFloatingAppPopupView.AdapterItemCallback() {
                @Override
                public List<ShortcutItem> getPreDefinedItems() {
                    List<ShortcutItem> list = new ArrayList<ShortcutItem>();

                    Context context = addAppPopupView.getContext();
                    ShortcutItem item = new ShortcutItem();
                    // The item carries a custom action intent instead of an app launch intent, so
                    // selection listeners can tell it apart from real apps.
                    item.setOriginalIntent(new Intent("com.quabevik.aqua.launcher.home.intent.action.UNLINK_ACTION"));
                    item.setOriginalIcon(new Icon.ResourceIcon(context, R.drawable.ic_add_apps_unlink));
                    item.setOriginalTitle(context.getString(R.string.add_app_unlink_label));
                    list.add(item);
                    return list;
                }
            });
            addAppPopupView.setAddAppViewDelegator(new AddAppAdapter.AddAppViewDelegator() {
                @Override
                public View getViewDelegated(int position, View convertView) {
                    // Position 0 gets the unlink layout; other positions return null and get no
                    // delegated view.
                    if (position == 0) {
                        return LayoutInflater.from(addAppPopupView.getContext()).inflate(R.layout.add_popup_unlink, null);
                    }
                    else {
                        return null;
                    }
                }

                @Override
                public boolean onItemClickDelegated(View v, int position) {
                    // Returns false at every position, so the delegator consumes no clicks.
                    return false;
                }

                @Override
                public int getAdditionalViewTypeCount() {
                    return 1;
                }

                @Override
                public int getAdditionalViewType(int position) {
                    // One extra view type: position 0 uses type 0, and -1 marks every other
                    // position as not delegated.
                    return (position == 0) ? 0 : -1;
                }
            });
        }
        else
            addAppPopupView.setAddAppViewDelegator(null);
    }

}
