/*
 * Handles clicks for a fenrevio preview holder: kind 0 simply cancels it, while other kinds apply
 * the fenrevio when the holder's finish button is pressed. Applying flags the preview animation as
 * paused and rebuilds the app-matching rows in the ObvaTorResultDao from fenrevioInfo. It then
 * shows a progress dialog, saves display preferences unless the holder is preview-only, and hands
 * the holder and dialog to PreviousFenrevioController's export through a PreviousFenrevioStarter.
 * When fenrevioInfo is null the dao is still cleared, but no rows are added back.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.dao.ObvaTorResultDao;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import com.quabevik.aqua.launcher.view.ViewUtils;

import java.util.Objects;

import app.dialog.ProgressDialog;
import app.matching.ComponentEntry;
import app.matching.ComponentEntryList;
import app.quasalio.FenrevioPreviewLog;
import app.quasalio.UltTracker;
import jp.co.weltalin.android.ult.UltConst;

public final class FenrevioClickListener implements View.OnClickListener {
    public final int kind;
    public final FenreVioHolder dialog;
    public FenrevioClickListener(FenreVioHolder fenreVioHolderDialog, int kind) {
        this.kind= kind;
        this.dialog = fenreVioHolderDialog;
    }
    @Override
    public final void onClick(View v) {
        switch (kind) {
            // Kind 0 ignores which view was clicked.
            case 0:
                dialog.cancel();
                return;
            default:
                FenreVioHolder this_ = dialog;
                // Only the finish button applies the fenrevio. Any other view cancels the dialog.
                if (v == this_.finishButton) {
                    // The finish button stops being clickable, which makes the apply run at most
                    // once; finishPreview makes it clickable again.
                    if (this_.finishButton.isClickable()) {
                        this_.previewState.animationPaused = true;
                        if (this_.workspaceTagView != null) {
                            ViewUtils.forEachView(this_.workspaceTagView, androidx.room.b_2.d);
                        }

                        if (this_.workspaceView != null) {
                            ViewUtils.forEachView(this_.workspaceView, androidx.room.b_2.u);
                        }

                        // The button is disabled before any dao work, so a tap that still reaches
                        // onClick finds it unclickable and returns without cancelling the dialog.
                        this_.finishButton.setClickable(false);
                        // requireNonNull throws a NullPointerException here if the application has
                        // no ObvaTorResultCache, so in that case nothing is cleared or applied.
                        Objects.requireNonNull(LauncherApplication.getInstance2().getObvaTorResultCache());
                        ObvaTorResultDao dao = LauncherApplication.getInstance2().getObvaTorResultDao();
                        // Existing app-matching data is cleared and rebuilt from fenrevioInfo.
                        // Each entry's title is also set as the app kind of the matching cached
                        // ApplicationData, when one is found.
                        dao.clear();
                        ApplicationDataCache applicationDataCache = LauncherApplication.getInstance2().getApplicationDataCache();
                        ComponentEntryList fenreVioInfo = this_.fenrevioInfo;
                        if (fenreVioInfo != null) {
                            for (ComponentEntry entry : fenreVioInfo.entries) {
                                String linkedPackage_str = entry.packageName;
                                String linkedClass_str = entry.className;
                                String linkedType_str = entry.title;
                                dao.addObvaTorData(ComponentNameMapper.unmarshall(linkedPackage_str), ComponentNameMapper.unmarshall(linkedClass_str), linkedType_str);
                                // The cache lookup uses only the unmarshalled package, not the
                                // class, so when several entries share a package, the last one's
                                // title is the app kind left on that cached item.
                                ApplicationData itemData = applicationDataCache.get(ComponentNameMapper.unmarshall(linkedPackage_str), 1);
                                if (itemData != null) {
                                    itemData.setAppKind(linkedType_str);
                                }
                            }
                        }

                        ProgressDialog progress = new ProgressDialog(this_.context);
                        progress.setMessage(this_.context.getString(R.string.fenrevio_import_applying));
                        // The progress dialog cannot be cancelled by the user. It is handed to
                        // PreviousFenrevioStarter, which continues after the export.
                        progress.setCancelable(false);
                        progress.show();

                        // In preview-only mode the display preferences are not saved, though the
                        // export below still runs.
                        if (!this_.previewOnly) {
                            this_.workspaceTagView.getDisplayOptions().savePrefs(this_.getContext());
                        }

                        PreviousFenrevioController controller = new PreviousFenrevioController();
                        controller.exportPreviousFenrevio(this_.context, this_.workspaceTagView, new PreviousFenrevioStarter(this_, progress));
                        // The OK click is recorded under FenrevioPreviewLog's page type and
                        // section.
                        UltTracker.logClickWithDefaults(this_.logger.context, FenrevioPreviewLog.pageType, FenrevioPreviewLog.sec, UltConst.Slk.OK, null, 16);
                    }
                    return;
                }
                this_.cancel();
                return;
        }
    }
}
