package app.fenrevio.icons;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListView;
import com.quabevik.aqua.launcher.model.AbsItem;

import java.util.Collection;
import java.util.concurrent.Callable;

import app.cache.SystemUtil;
import kotlin.Pair;

public final class CopyrightLoader implements Callable<Pair<MyIconCopyrightListView.CategorizedMyIcon, Boolean>> {

    @NonNull
    public final Context context;
    @Nullable
    public final AbsItem item;
    @NonNull
    public final Collection<Uri> iconUris;
    @NonNull
    public final Collection<Uri> panelBgUris;
    @NonNull
    public final Collection<String> widgetUris;

    public CopyrightLoader(@NonNull Context context, @Nullable AbsItem item, @NonNull Collection<Uri> iconUris, @NonNull Collection<Uri> panelBgUris, @NonNull Collection<String> widgetUris) {
        this.context = context;
        this.item = item;
        this.iconUris = iconUris;
        this.panelBgUris = panelBgUris;
        this.widgetUris = widgetUris;
    }

    @Override
    public Pair<MyIconCopyrightListView.CategorizedMyIcon, Boolean> call() {
        MyIconCopyrightListView.CategorizedMyIcon value;
        // When an item is set, the three constructor collections are not read at all.
        if (item != null) {
            value = MyIconCopyrightListView.CategorizedMyIcon.fromSelection(
                    IconUtils.collectIconUrisByName(item, ImageUris.presetType),
                    IconUtils.collectIconUrisByName(item, ImageUris.userType),
                    SystemUtil.collectPackageNames(context, item)
            );
        } else {
            value = MyIconCopyrightListView.CategorizedMyIcon.fromSelection(
                    iconUris, panelBgUris, widgetUris
            );
        }

        return new Pair<>(value, value != null);
    }
}
