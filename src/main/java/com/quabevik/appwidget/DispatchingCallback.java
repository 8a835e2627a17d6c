/*
 * One object implements four callback interfaces and routes each call by an integer mode, holding
 * two untyped slots, target and argument, whose real types depend on the mode. accept treats them
 * as a widget config loader and a result setter in mode 0, and as a page loader and a completion
 * callback in any other mode. onResult acts only in mode 3. onTravel reads target as a wallpaper
 * type string and argument as a set that it fills with URIs. Objects that don't match the mode
 * make the casts throw ClassCastException.
 */
package com.quabevik.appwidget;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CompoundButton;

import com.quabevik.aqua.launcher.app.brinelor.FenrevioPageLoader;
import com.quabevik.aqua.launcher.app.settings.BadgeSettingsActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ShortcutItem;



import app.function.ValueConsumer;

import app.fenrevio.icons.ImageUris;

import java.util.Set;

import jp.co.weltalin.android.ult.UltConst;

import com.quabevik.aqua.launcher.app.shrunk.e_2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import logging.ErrorLogger;

import app.permission.PermissionHelper;

import ui.ToastUtils;

import app.quasalio.UltTracker;

// Shared callback; mode selects which handler body runs.
public final class DispatchingCallback implements ValueConsumer, io.reactivex.functions.Consumer, ModelTreeUtil.OnTraverseListener,
        PermissionHelper.PermissionResultCallback {
    /**
     * In accept, mode 0 handles a widget load result and any other value handles a fenrevio load
     * failure. In onResult, mode 3 handles the badge toggle. onTravel ignores mode.
     * The merged onResult case for a gallery wallpaper folder (GalleryWallpaperFragment with its
     * FolderHeaderItem) is left out: nothing creates it, and that fragment has no addImagesFrom.
     */
    public final int mode;
    /**
     * Receiver of the handler's effects; it is cast per mode to a loader, a badge item or a type
     * string.
     */
    public final Object target;
    /**
     * Second input, cast per mode to a result function, a callback, a button or a URI set.
     */
    public final Object argument;

    public DispatchingCallback(Object target, Object argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void accept(Object object) {
        switch (mode) {
            case 0: {
                WidgetConfigLoader loader = (WidgetConfigLoader) target;
                Function2 setWidgetData = (Function2) argument;
                WidgetConfigLoader.WidgetLoadResult result = (WidgetConfigLoader.WidgetLoadResult) object;
                // The dialog is dismissed before branching, so it closes on both success and
                // failure.
                e_2.safeDismiss(loader.loadingDialog);
                if (result.error != null) {
                    StringBuilder builder = new StringBuilder().append(loader.context.getString(R.string.unknown_error))
                            .append('\n');
                    Throwable error = result.error;
                    // The message is the localized unknown-error text, a newline, then the
                    // throwable's message (possibly the text "null").
                    String message = builder.append(error != null ? error.getMessage() : null).toString();
                    View rootView = loader.view;
                    // The toast needs an attached view, but the setter below still runs when there
                    // is none.
                    if (rootView != null) {
                        ToastUtils.showMessage(rootView, message);
                    }
                    // On failure the key is still reported, with null data, so the caller learns
                    // the load ended.
                    setWidgetData.invoke(result.key, null);
                } else {
                    setWidgetData.invoke(result.key, result.data);
                }
                break;
            }
            // Here object is a Throwable: it is logged, loading is cleared and a non-null callback
            // receives false.
            default: {
                FenrevioPageLoader loader = (FenrevioPageLoader) target;
                Function1 callback = (Function1) argument;
                Throwable error = (Throwable) object;
                ErrorLogger.log(error);
                loader.setLoading(false);
                if (callback != null) {
                    callback.invoke(Boolean.FALSE);
                }
                break;
            }
        }
    }

    @Override
    public void onResult(boolean granted) {
        // Modes other than 3 ignore the permission result.
        switch (mode) {
            case 3: {
                BadgeSettingsActivity.BadgeItem item = (BadgeSettingsActivity.BadgeItem) target;
                CompoundButton button = (CompoundButton) argument;
                if (granted) {
                    item.saveEnabled(true);
                } else {
                    button.setChecked(false);
                }
                break;
            }
        }
    }

    @Override
    public void onTravel(ModelTreeUtil.TraverseContext context, AbsItem absItem) {
        Icon customAnimatedIcon;
        String selectedWallpaperType = (String) target;
        Set uris = (Set) argument;

        // A null selected type counts as a match, as does the preset type.
        boolean typeMatches = selectedWallpaperType == null || selectedWallpaperType.equals(ImageUris.presetType);

        // A shortcut supplies its custom icon only when it has one; any other item falls to the
        // folder branch.
        if (absItem instanceof ShortcutItem && typeMatches && ((ShortcutItem) absItem).hasCustomIcon()) {
            customAnimatedIcon = ((ShortcutItem) absItem).getCustomAnimatedIcon();
            if (!(customAnimatedIcon instanceof Icon.AnimatedIcon)) {
                customAnimatedIcon = null;
            }
        } else {
            // Folders contribute their background icon; a non-animated icon from either branch is
            // dropped.
            customAnimatedIcon = absItem instanceof Folder && typeMatches ? ((Folder) absItem).getBgAnimatedIcon() : null;
            if (!(customAnimatedIcon instanceof Icon.AnimatedIcon)) {
                customAnimatedIcon = null;
            }
        }

        if (customAnimatedIcon != null) {
            // Because argument is a Set, icons sharing a URI are added once.
            uris.add(((Icon.AnimatedIcon) customAnimatedIcon).getUri());
        }
    }
}
