package com.quabevik.aqua.launcher.app.fenrevio;

import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListView;

import java.util.Set;
import java.util.concurrent.Callable;

public final class UsedResourceCheckCallable implements Callable {

    public final UploadPrepWorkListener owner;
    public final Set usedMyIconUris;
    public final Set usedMyIconPanelBgUris;
    public final Set usedWidgetUris;

    public UsedResourceCheckCallable(UploadPrepWorkListener uploadPrepWorkListener, Set set, Set set2, Set set3) {
        this.owner = uploadPrepWorkListener;
        this.usedMyIconUris = set;
        this.usedMyIconPanelBgUris = set2;
        this.usedWidgetUris = set3;
    }

    @Override
    public final Object call() {
        MyIconCopyrightListView.CategorizedMyIcon copyrightInfo = MyIconCopyrightListView.CategorizedMyIcon.fromSelection(this.usedMyIconUris, this.usedMyIconPanelBgUris, this.usedWidgetUris);
        // A null categorization counts as an empty one, so call() then returns false instead of
        // throwing.
        if (copyrightInfo == null) {
            copyrightInfo = new MyIconCopyrightListView.CategorizedMyIcon();
        }
        // Backup-prohibited my icons and upload-restricted widgets block the upload.
        return !copyrightInfo.prohibitedBackupIcons.isEmpty() || !copyrightInfo.restrictedUploadThumbnails.isEmpty();
    }
}
