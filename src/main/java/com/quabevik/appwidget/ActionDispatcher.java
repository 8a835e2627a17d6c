/*
 * Routes results from RxJava sources, loaders and UI listeners to one target object. For accept,
 * onPrefsChange and onValueChanged, the int kind picks the target type and the handling. Incoming
 * values are cast to the type the branch expects and written into the target's fields, views, view
 * models or callbacks. Both fields are final and set once in the constructor, so an instance keeps
 * one purpose for its lifetime. Methods without a switch ignore kind and cast target to a single
 * type.
 */
package com.quabevik.appwidget;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.quabevik.appwidget.colorpicker.ColorPickerActivity;
import com.quabevik.appwidget.imagecropper.ImageCropperActivity;
import com.quabevik.appwidget.view.EditorDetailAttributeView;
import com.quabevik.appwidget.view.EditorDetailBatteryBarGaugeView;
import com.quabevik.appwidget.view.EditorDetailOutlineView;
import com.quabevik.appwidget.view.EditorView;
import com.quabevik.appwidget.view.SeekBarSelectorView;
import com.quabevik.appwidget.view.SubTabBar;
import com.quabevik.aqua.homepackbuzz.client.api.response.MyPrivateFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.error.NoRefreshTokenException;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.ShortcutChooserAdapter;
import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView;
import com.quabevik.aqua.launcher.app.fenrevio.MyPrivateFenrevioCallback;
import com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineActivity;
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListView;
import com.quabevik.aqua.launcher.app.view.WorkspaceBlurLayerView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.LoadBalanceFixedGridAdapterView;
import com.quabevik.aqua.launcher.app.view.addeditview.OrderedListAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView;
import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerPopupView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.SingleImageThemeCreatorActivity;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.service.LocalWidgetListService;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppWidget;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ChosenImage;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.common.ui.PageableListAdapter;
import com.quabevik.common.ui.imagecrop.CropView;
import com.quabevik.common.util.PrefsHelper;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.crop2.CropUriViewModel;
import app.crop2.CropWallpaperFragment;
import app.dialog.ButtonDialogBuilder;
import app.dialog.ListDialog;
import oneshot.SingleUseValue;
import app.widget.loader.DefaultWidgetLoader;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import logging.ErrorLogger;
import app.widget.binding.PageableListSource;
import app.quatalio.ResolveCallback;
import app.cookie.CookieRequestCallback;
import loader.ImageDownloadTask;
import app.deviceid.HomepackbuzzWebView;
import app.widget2.WidgetMetaData;

/**
 * One object serves many callback interfaces. Where a method has several branches, kind picks the
 * branch, and target must have the type that branch casts to or a ClassCastException results.
 * (Consumer kind 27, a theme-image fragment's error step that nothing creates, whose fragment
 * exists nowhere, is left out.)
 */
public final class ActionDispatcher implements io.reactivex.functions.Consumer, PageableListAdapter.PageLoaderProvider, SeekBarSelectorView.ValueChangeListener,
        SubTabBar.OnTabClickListener, ListDialog.ItemClickListener, PrefsHelper.OnPrefsChangeListener, io.reactivex.SingleOnSubscribe, io.reactivex.CompletableOnSubscribe,
        FixedGridAdapterView.OnListItemClickListener, FenrevioTimelineActivity.ResultListener, ModelTreeUtil.OnTraverseListener, ThumbnailLoader.BitmapProvider,
        com.quabevik.aqua.launcher.view.ListDialog.OnItemSelectedListener, ChildViewFactory.ButtonListener,
        LoadBalanceFixedGridAdapterView.LoadCompleteListener, io.reactivex.functions.Function, app.animation.GifDecoder.DataSource {
    /**
     * Picks the branch in accept, onPrefsChange and onValueChanged. Any value not named in a case
     * falls to that method's default branch, so an unlisted kind is handled as the default type.
     */
    public final int kind;
    /**
     * Receiver of every dispatched call. Its runtime type must match the cast in whichever method
     * or branch runs.
     */
    public final Object target;

    /**
     * Nothing is checked here, so a target of the wrong type fails only later, at the cast inside
     * the called method.
     */
    public ActionDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            // The incoming value is ignored. This branch only shows a dialog titled with the
            // download-failed message, built on the request's context.
            case 0:
                SearchRequest searchRequest = (SearchRequest) this.target;
                app.dialog.AlertController2.Builder builder = new ButtonDialogBuilder(searchRequest.context);
                builder.setTitle2(com.quabevik.aqua.launcher.buzzhome.R.string.widget_download_failed_message);
                builder.createAndShow();
                return;
            case 1:
                // Turns a bitmap emission into success or failure. A null bitmap is reported as
                // onError with a null throwable.
                ThumbnailLoader.LoadCallback listener = (ThumbnailLoader.LoadCallback) this.target;
                Bitmap loadedThumbnail = (Bitmap) obj;
                if (loadedThumbnail == null) {
                    listener.onError(null);
                } else {
                    listener.onSuccess(loadedThumbnail);
                }
                return;
            case 4:
                // Handles the decoded source image. The progress dialog is dismissed first, and
                // the bitmap field is assigned even when it is null. A null bitmap then closes the
                // activity instead of setting up the crop view.
                ImageCropperActivity cropperActivity = (ImageCropperActivity) this.target;
                Bitmap loadedBitmap = (Bitmap) obj;
                app.dialog.ProgressDialog loadingDialog = cropperActivity.progressDialog;
                if (loadingDialog != null) {
                    com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(loadingDialog);
                }
                cropperActivity.bitmap = loadedBitmap;
                if (loadedBitmap == null) {
                    cropperActivity.finish();
                } else {
                    CropView cropView = cropperActivity.cropView;
                    cropView.setImage(new ScaledBitmapDrawable(loadedBitmap));
                    // The crop area may use at most 95% of the view
                    int maxWidth = Math.max((int) (cropperActivity.cropView.getWidth() * 0.95), 1);
                    // Both bounds are floored at 1, so a view that has not been laid out still
                    // gives a positive size. For example, width 0 gives 1, and width 1000 gives
                    // 950.
                    int maxHeight = Math.max((int) (cropperActivity.cropView.getHeight() * 0.95), 1);
                    if (cropperActivity.cropView.keepAspectRatio) {
                        // Start with a square crop along the shorter side
                        float width = loadedBitmap.getWidth();
                        float height = loadedBitmap.getHeight();
                        float side = Math.min(width, height);
                        // The crop rect is in fractions of the image. For a 1600x900 bitmap, side
                        // is 900, so the rect spans 0 to 0.5625 horizontally and the full height.
                        // A 900x1600 bitmap gets the full width and 0.5625 of the height.
                        if (width > height) {
                            cropperActivity.cropView.setCropRect(0.0F, 0.0F, side / width, 1.0F);
                        } else {
                            cropperActivity.cropView.setCropRect(0.0F, 0.0F, 1.0F, side / height);
                        }
                    }
                    // Runs last, after the image and any square rect are set, using the 95% bounds
                    // computed above.
                    cropperActivity.cropView.computeFitScale(maxWidth, maxHeight);
                }
                return;
            case 9:
                // Every error is logged. A missing refresh token is not passed on to the web view
                // client as a load error.
                HomepackbuzzWebView webView = (HomepackbuzzWebView) this.target;
                Throwable throwable = (Throwable) obj;
                ErrorLogger.log(throwable);
                if (!(throwable instanceof NoRefreshTokenException)) {
                    webView.homepackbuzzWebViewClient.onLoadError(webView, throwable);
                }
                return;
            case 12:
                ResolveCallback callback = (ResolveCallback) this.target;
                List resolved = (List) obj;
                // The first argument carries success. A null list reports false with null. Any
                // non-null list, even an empty one, reports true.
                callback.onResolved(resolved != null, resolved);
                return;
            case 15:
                // A null response is dropped without any callback; only a non-null response
                // reaches onSuccess.
                MyPrivateFenrevioCallback callback2 = (MyPrivateFenrevioCallback) this.target;
                MyPrivateFenrevioResponse myPrivateFenrevioResponse = (MyPrivateFenrevioResponse) obj;
                if (myPrivateFenrevioResponse != null) {
                    callback2.onSuccess(myPrivateFenrevioResponse);
                }
                return;
            case 18:
                ImageDownloadTask downloadTask = (ImageDownloadTask) this.target;
                List icons = (List) obj;
                // The icon list becomes the first element of a pair whose second element is null.
                // The pair is wrapped in a SingleUseValue before being posted.
                IconStyleViewModel iconStyleViewModel = downloadTask.owner;
                Pair iconsResult = new Pair<>(icons, null);
                iconStyleViewModel.getMutableIconEditDeleteResult().postValue(new SingleUseValue<>(iconsResult));
                return;
            case 22:
                // Stores the finished blur drawable in the panel's cache entry and clears its
                // pending flag. If the panel has no entry, nothing is cached, but the drawable is
                // still shown below.
                WorkspaceBlurLayerView.BlurRequest request = (WorkspaceBlurLayerView.BlurRequest) this.target;
                Drawable drawable = (Drawable) obj;
                WorkspaceBlurLayerView.CachedBlur cached = request.layerView.blurCache.get(request.panel);
                if (cached != null) {
                    cached.pending = false;
                    cached.drawable = drawable;
                    // The entry was changed in place, so this put stores the same object again
                    // under the same panel key.
                    request.layerView.blurCache.put(request.panel, cached);
                }
                WorkspaceBlurLayerView workspaceBlurLayerView = request.layerView;
                boolean blurring = workspaceBlurLayerView.blurring;
                // Fades alpha from 0 to 255 only when the layer is blurring and this request asked
                // for blur. Otherwise alpha jumps to 255 while blurring, or to 0 when not, and the
                // view is redrawn by hand.
                if (blurring && request.withBlur) {
                    workspaceBlurLayerView.fadeAnimator = workspaceBlurLayerView.animateBlurAlpha(drawable, 0, 255, false);
                } else {
                    drawable.setAlpha(blurring ? 255 : 0);
                    request.layerView.invalidate();
                }
                return;
            case 24:
                OrderedListAdapter.RemovalSession session = (OrderedListAdapter.RemovalSession) this.target;
                int resultCount = (Integer) obj;
                // Items are restored before the listener runs, and the outer adapter is notified
                // last even with no listener, so the list always redraws with the restored data.
                session.restoreItems();
                OrderedListAdapter.RemovalListener removalListener = session.listener;
                if (removalListener != null) {
                    // The listener's target is used as the child view that owns the grid and the
                    // search-result area.
                    PagerContainerChildView childView = (PagerContainerChildView) ((androidx.room.c0_2) removalListener).target;
                    // A negative count leaves the grid and result area untouched. Zero shows the
                    // area with the not-found message, and a positive count hides it.
                    if (resultCount >= 0) {
                        // For zero or more results, the grid shows its loading indicator and
                        // starts loading again before the result area is updated.
                        childView.gridView.showLoadingIndicator();
                        childView.gridView.startLoading(true);
                        if (resultCount == 0) {
                            childView.searchResultArea.setVisibility(View.VISIBLE);
                            childView.searchResultMessage.setText(childView.getContext()
                                    .getString(com.quabevik.aqua.launcher.buzzhome.R.string.search_result_message_not_found));
                        } else {
                            childView.searchResultArea.setVisibility(View.GONE);
                        }
                    }
                }
                session.outer.notifyDataSetChanged();
                return;
            default:
                // Handles a crop result pair of a Rect and the cropped image Uri. A null pair does
                // nothing, so the process dialog stays shown and the back stack is left as it is.
                CropWallpaperFragment cropFragment = (CropWallpaperFragment) this.target;
                Pair cropResult = (Pair) obj;
                if (cropResult != null) {
                    Rect rect = (Rect) cropResult.getFirst();
                    ChosenImage chosenImage = cropFragment.chosenImage;
                    // Stored as left, top, right, bottom, in that order.
                    chosenImage.setCroppedRect(new Integer[]{rect.left, rect.top, rect.right, rect.bottom});
                    ChosenImage chosenImage2 = cropFragment.chosenImage;
                    String croppedUri = ((Uri) cropResult.getSecond()).toString();
                    chosenImage2.setCroppedUri(croppedUri);
                    androidx.fragment.app.FragmentActivity hostActivity = cropFragment.getActivity();
                    if (hostActivity != null) {
                        // Shares the Uri through a ViewModel scoped to the host activity. This is
                        // skipped when the fragment has no activity.
                        CropUriViewModel cropUriViewModel = new ViewModelProvider(hostActivity).get(CropUriViewModel.class);
                        Uri second = (Uri) cropResult.getSecond();
                        cropUriViewModel.mutableUri.postValue(new SingleUseValue<>(second));
                    }
                    SingleImageThemeCreatorActivity singleImageThemeCreatorActivity = cropFragment.simpleActivity;
                    // Dismissing the dialog does not depend on the activity check, but popping the
                    // back stack does. It pops the top entry of the activity's fragment manager.
                    singleImageThemeCreatorActivity.dismissProcessDialog();
                    androidx.fragment.app.FragmentActivity parentActivity = cropFragment.getActivity();
                    if (parentActivity != null) {
                        FragmentManager manager = parentActivity.getSupportFragmentManager();
                        if (manager != null) {
                            manager.popBackStack();
                        }
                    }
                }
                return;
        }
    }

    @Override
    public final Object apply(Object obj) {
        // Maps widget metadata to an AppWidget with -2 as its first argument, the config file's
        // Uri string as the second, and the metadata uri, or an empty string when that is null, as
        // the third.
        LocalWidgetListService service = (LocalWidgetListService) this.target;
        WidgetMetaData metaData = (WidgetMetaData) obj;
        File file = service.repository.getConfigFile(metaData.uri);
        // Uri.fromFile yields a file-scheme Uri for the config path; only its string form is kept.
        String fileUri = Uri.fromFile(file).toString();
        String uri = metaData.uri;
        String name = uri == null ? "" : uri;
        return new AppWidget(-2L, fileUri, name);
    }

    public final void subscribe(io.reactivex.CompletableEmitter emitter) {
        // Looks up the type sets for all widget keys in one fetch, then attaches or refreshes fake
        // item data on each AppWidgetItem. It completes normally, or reports any exception through
        // tryOnError, which does not throw when the downstream is already disposed.
        DefaultWidgetLoader widgetLoader = (DefaultWidgetLoader) this.target;
        try {
            // distinct keeps a key out of the fetch more than once when several widgets share it.
            Map widgetTypes = widgetLoader.context.fetchWidgetTypes(CollectionsKt.distinct(widgetLoader.widgetKeys.values()));
            for (Map.Entry<AppWidgetItem, String> entry : widgetLoader.widgetKeys.entrySet()) {
                AppWidgetItem key = entry.getKey();
                // Null when the fetch returned no entry for this widget's key. The widget then
                // falls through to its provider-name key.
                Set types = (Set) widgetTypes.get(entry.getValue());
                ComponentName providerName = key.getProviderName();
                // Known widget features map to their fake item; other widgets are keyed by provider
                String widgetType = (((types != null && types.contains("BATTERY")) || (types != null && types.contains("CLOCK"))) || (types != null && types.contains("SEARCH")))
                        ? types.contains("BATTERY") ? "BATTERY" : types.contains("CLOCK") ? "CLOCK" : "SEARCH"
                        : String.valueOf(providerName != null ? providerName.flattenToString() : null);
                // Priority is BATTERY, then CLOCK, then SEARCH, so a set holding CLOCK and SEARCH
                // gives CLOCK. A widget with no provider name gets the key "null", because
                // String.valueOf turns a null reference into that text.
                FakeItemData fakeItemData = widgetLoader.fakeItems.get(widgetType);
                if (fakeItemData != null) {
                    // An item without fake data takes the shared FakeItemData object itself. An
                    // item that already has one keeps it and only copies the extra data into it.
                    if (key.getFakeData() == null) {
                        key.setFakeData(fakeItemData);
                    } else {
                        FakeItemData fakeData = key.getFakeData();
                        if (fakeData != null) {
                            fakeData.setExtraDatas(fakeItemData.getExtraDatas());
                        }
                    }
                }
            }
            emitter.onComplete();
        } catch (Exception e) {
            emitter.tryOnError(e);
        }
    }

    @Override
    public final void subscribe(io.reactivex.SingleEmitter emitter) {
        // As with any Single.create source, this runs once per subscription, so each subscriber
        // triggers its own fetchUpdatePolicy call with its own emitter.
        CookieRequestCallback requestCallback = (CookieRequestCallback) this.target;
        requestCallback.fetchUpdatePolicy(emitter);
    }

    @Override
    public final void onItemClick(View view, int position) {
        AddFloatingAppPopupView addFloatingAppPopupView = (AddFloatingAppPopupView) this.target;
        BaseAdapter baseAdapter = addFloatingAppPopupView.adapter;
        if (baseAdapter == null) {
            return;
        }
        // Any adapter other than ItemCheckAdapter is assumed to be a ShortcutChooserAdapter. A
        // null adapter or a missing listener makes the click do nothing. The position is the
        // shown entry's (getItem), not one in the adapter's checked list.
        if (baseAdapter instanceof ItemCheckAdapter) {
            // The popup's listener receives the AbsItem held in the clicked entry's value, not the
            // adapter entry itself.
            AbsItem absItem = ((ItemCheckAdapter) baseAdapter).getItem(position).value;
            AddFloatingAppPopupView.OnItemSelectedListener onItemSelectedListener = addFloatingAppPopupView.onItemSelectedListener;
            if (onItemSelectedListener == null) {
                return;
            }
            onItemSelectedListener.onItemSelected(absItem);
            return;
        }
        ShortcutChooserAdapter shortcutChooserAdapter = (ShortcutChooserAdapter) baseAdapter;
        // The choice is passed on with a new CallbackDispatcher of kind 14 whose target is this
        // popup.
        shortcutChooserAdapter.handleChoice(shortcutChooserAdapter.getItem(position).value, new CallbackDispatcher(addFloatingAppPopupView, 14));
    }

    @Override
    public final void onLoadComplete() {
        PagerContainerPopupView.LoadCompleteListener loadCompleteListener = ((PagerContainerChildView) this.target).childLoadCompleteListener;
    }

    @Override
    public final void onItemSelected(com.quabevik.aqua.launcher.view.ListDialog.Item selected) {
        // Makes the list single-choice. The selected item is checked and every other item
        // unchecked. Items are matched by reference, not by equals. The adapter, when set, then
        // redraws.
        com.quabevik.aqua.launcher.view.ListDialog listDialog = (com.quabevik.aqua.launcher.view.ListDialog) this.target;
        int itemCount = listDialog.getItemCount();
        for (int index = 0; index < itemCount; index++) {
            com.quabevik.aqua.launcher.view.ListDialog.Item itemAt = listDialog.getItemAt(index);
            itemAt.checked = itemAt == selected;
        }
        BaseAdapter adapter = listDialog.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final Bitmap decodeBitmap(String path) {
        MyIconCopyrightListView.CopyrightAdapter copyrightAdapter = (MyIconCopyrightListView.CopyrightAdapter) this.target;
        // The restricted widget thumbnails come from the widget service, through its thumbnail cache.
        return new UrlImageLoader(copyrightAdapter.context, path).getBitmap();
    }

    @Override
    public final void onButtonClick(View view, boolean isOkButton) {
        AddEditDialog addEditDialog = (AddEditDialog) this.target;
        // The dialog is dismissed only by a button other than OK.
        if (!isOkButton) {
            com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(addEditDialog);
        }
    }

    @Override
    public final void onPrefsChange(Context context, PrefsHelper.Key key) {
        switch (this.kind) {
            case 10:
                // Reacts only to the icon style key and only with a non-null context. The new
                // theme name is read from prefs, then a notify is scheduled.
                AppSettingsState settingsState = (AppSettingsState) this.target;
                // The key is compared by reference with the shared key object, so only that exact
                // instance matches.
                if (context != null && key == LauncherPrefsKeys.iconStyle) {
                    settingsState.setThemeName((String) key.getValue(context));
                    settingsState.scheduleNotify();
                }
                return;
            default:
                // Removing before posting leaves at most one refresh pending, so several quick
                // changes collapse into a single run.
                WorkspaceView workspaceView = (WorkspaceView) this.target;
                if (context != null && LauncherPrefsKeys.isApplyAllIconStyle == key) {
                    workspaceView.removeCallbacks(workspaceView.refreshRunnable);
                    workspaceView.post(workspaceView.refreshRunnable);
                }
                return;
        }
    }

    @Override
    public final void onTravel(ModelTreeUtil.TraverseContext context, AbsItem item) {
        // Collects into the target set the numeric ids of MyIcon images used as shortcut custom
        // icons or folder backgrounds. Other items and icon types are ignored. The id is the Uri's
        // first path segment parsed as a long: a segment "42" adds 42, and the set drops repeats.
        Set set = (Set) this.target;
        try {
            // A shortcut counts only if it has a custom icon, and that icon is a MyIcon whose Uri
            // passes isMyIconUri.
            if (item instanceof ShortcutItem) {
                ShortcutItem shortcutItem = (ShortcutItem) item;
                if (shortcutItem.hasCustomIcon()) {
                    Icon customIcon = shortcutItem.getCustomIcon();
                    if (customIcon instanceof Icon.MyIcon) {
                        Uri uri = ((Icon.MyIcon) customIcon).getUri();
                        if (uri == null) {
                            uri = null;
                        } else if (!IconUtils.isMyIconUri(uri)) {
                            uri = null;
                        }
                        if (uri != null) {
                            set.add(Long.valueOf(Long.parseLong(uri.getPathSegments().get(0))));
                        }
                    }
                }
            } else if (item instanceof Folder) {
                // Folders use the same rule on their background icon instead of a custom icon.
                Icon bgIcon = ((Folder) item).getBgIcon();
                if (bgIcon instanceof Icon.MyIcon) {
                    Uri uri2 = ((Icon.MyIcon) bgIcon).getUri();
                    if (uri2 == null) {
                        uri2 = null;
                    } else if (!IconUtils.isMyIconUri(uri2)) {
                        uri2 = null;
                    }
                    if (uri2 != null) {
                        set.add(Long.valueOf(Long.parseLong(uri2.getPathSegments().get(0))));
                    }
                }
            }
        } catch (NumberFormatException unused) {
            // Icons without a numeric id are skipped
        }
    }

    @Override
    public final void onTabClick(SubTabBar tabBar, int tabPosition) {
        EditorDetailAttributeView.selectTab((EditorDetailAttributeView) this.target, tabBar, tabPosition);
    }

    @Override
    public final void onValueChanged(SeekBarSelectorView seekBarSelectorView, int value, int minValue, int maxValue) {
        switch (this.kind) {
            case 3:
                ColorPickerActivity colorPickerActivity = (ColorPickerActivity) this.target;
                // The value is stored first, then applied, so applyOpacity sees the new setting.
                colorPickerActivity.setOpacity(value);
                colorPickerActivity.applyOpacity();
                return;
            case 6:
                EditorDetailBatteryBarGaugeView gaugeView = (EditorDetailBatteryBarGaugeView) this.target;
                // The slider is identified with equals against the view's three selectors. A
                // slider that matches none of them is ignored.
                if (seekBarSelectorView.equals(gaugeView.opacitySelector)) {
                    gaugeView.setOpacity(value);
                } else if (seekBarSelectorView.equals(gaugeView.roundnessSelector)) {
                    gaugeView.setGaugeRadius(value);
                } else if (seekBarSelectorView.equals(gaugeView.borderSelector)) {
                    gaugeView.setGaugeBorder(value);
                }
                return;
            default:
                // Uses the same matching for the outline view's roundness, thickness and opacity
                // sliders. The min and max arguments are not used in any branch.
                EditorDetailOutlineView outlineView = (EditorDetailOutlineView) this.target;
                if (seekBarSelectorView.equals(outlineView.roundnessSelector)) {
                    outlineView.setRadius(value);
                } else if (seekBarSelectorView.equals(outlineView.thicknessSelector)) {
                    outlineView.setThickness(value);
                } else if (seekBarSelectorView.equals(outlineView.opacitySelector)) {
                    outlineView.setOpacity(value);
                }
                return;
        }
    }

    @Override
    public final void onItemClick(int index, ListDialog.ListItem selected) {
        EditorView.onSelectObjectItemClicked((EditorView) this.target, index, selected);
    }

    @Override
    public final PageableListSource createLoader() {
        return ((ServiceListFragment) this.target).getPageLoader();
    }
}
