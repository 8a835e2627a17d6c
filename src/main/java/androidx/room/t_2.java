/*
 * Bundles many small deferred jobs into one Runnable, each picked by an integer selector. The
 * constructor stores the selector and two untyped arguments. run() switches on the selector, casts
 * both arguments to the types that case expects and does the job once. The jobs are: showing the
 * soft keyboard for an edit field, processing a referrer and posting a follow-up, migrating and
 * listing backup archives, selecting a workspace item, paging the app list to an item, clearing a
 * drag adapter, saving search history under a lock, and reporting a posted notification. The
 * backup job returns its result only by posting to the activity's handler.
 */
package androidx.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import kotlin.jvm.functions.Function0;

import com.quabevik.appwidget.view.DifferentialSelectorView;
import com.quabevik.appwidget.view.EditorDetailEditHeaderView;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus;
import com.quabevik.aqua.launcher.app.backup.BackupDescription;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorWizardController;
import com.quabevik.aqua.launcher.app.brinelor.FenrevioScreenshotTask;
import app.referrer.Referrer;
import analytics.AppChangeTracker;
import com.quabevik.aqua.launcher.app.brinelor.view.TutorialIconEditFragment;
import com.quabevik.aqua.launcher.app.settings.BackupItem;
import com.quabevik.aqua.launcher.app.settings.BackupSettingsActivity;
import com.quabevik.aqua.launcher.app.view.WorkspaceResizeListener;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerRecyclerAdapter;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerViewModel;
import com.quabevik.aqua.launcher.app.view.appdrawer.DropDragAppRecyclerView;
import com.quabevik.aqua.launcher.app.view.appdrawer.VisibilityListAppRecyclerView;
import com.quabevik.aqua.launcher.app.wallpaper.SearchHistoryStore;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.notification.NotificationService;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.common.ui.imagecrop.BitmapResizingUtils;
import com.quabevik.common.ui.view.ClearableEditText;
import com.quabevik.common.util.PrefsHelper;
import com.quabevik.common.util.TimberLog;


import backup.BackupListBuilder;
import backup.BackupPaths;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.weltalin.android.ult.UltConst;

import kotlin.Pair;

import logging.ErrorLogger;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;



import app.quasalio.UltTracker;




/**
 * Runs one of several small tasks chosen by type, with first and second as that task's two
 * arguments. Each case casts them to fixed types, so passing the wrong objects for a type throws
 * ClassCastException when run. Any type not listed falls to the notification branch (15). Types 3,
 * 9, 10, 13 and the registry branch, which nothing creates and whose classes exist nowhere, and
 * Room's query-interceptor step (0, Room's own), are left out.
 * Type 5 (TutorialIconEditFragment's preview layout) is left out: the fragment calls layoutPreview itself.
 */
public final class t_2 implements Runnable {
    /**
     * Picks the case in run(); it is never checked, so any value without its own case runs the
     * notification branch.
     */
    public final int type;
    /**
     * Case-specific first argument, cast in run() to a view, controller, activity, store or
     * notification depending on type.
     */
    public final Object first;
    /**
     * Case-specific second argument, cast in run() to an edit field, referrer, list, view, item,
     * callback or service depending on type.
     */
    public final Object second;

    /**
     * The selector comes last in the argument list, after the two objects, unlike the field order.
     */
    public t_2(Object obj, Object obj2, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        int caseType = this.type;
        // Used only by the default branch when it logs an ignored notification's package name.
        String str = null;
        // Loop index for case 11; starting at 0 makes the page search begin at the first page.
        int i = 0;
        switch (caseType) {
            case 1:
                DifferentialSelectorView differentialSelectorView = (DifferentialSelectorView) this.first;
                ClearableEditText clearableEditText = (ClearableEditText) this.second;
                ((InputMethodManager) differentialSelectorView.context.getSystemService("input_method")).showSoftInput(clearableEditText.getEditTextView(), InputMethodManager.SHOW_IMPLICIT);
                return;
            case 2:
                EditorDetailEditHeaderView editorDetailEditHeaderView = (EditorDetailEditHeaderView) this.first;
                ClearableEditText clearableEditText2 = (ClearableEditText) this.second;
                ((InputMethodManager) editorDetailEditHeaderView.context.getSystemService("input_method")).showSoftInput(clearableEditText2.getEditTextView(), InputMethodManager.SHOW_IMPLICIT);
                return;
            case 4:
                BrineLorWizardController referrerWatcher = (BrineLorWizardController) this.first;
                Referrer referrer = (Referrer) this.second;
                // A fresh task is built for each run from the controller's current context and
                // state.
                FenrevioScreenshotTask referrerProcessor = new FenrevioScreenshotTask(referrerWatcher.context, referrerWatcher.state);
                // Catching Throwable, not just Exception, means any failure still lets the release
                // flag and the follow-up post below happen.
                try {
                    referrerProcessor.loadScreenshots(referrer);
                } catch (Throwable e) {
                    // Failures while processing the referrer are ignored.
                }
                // Set before the post so the posted runnable already sees the controller as
                // released.
                referrerWatcher.released = true;
                // Posted to the controller's handler, so the follow-up runs on that handler's
                // thread rather than inline here.
                referrerWatcher.handler.post(new p_2(referrerWatcher, 9));
                return;
            case 6:
                BackupSettingsActivity backupSettingsActivity = (BackupSettingsActivity) this.first;
                // Filled in place and then passed on to the posted runnable, so the caller must
                // supply a mutable list.
                List backupItems = (List) this.second;
                BackupListBuilder builder = new BackupListBuilder(backupSettingsActivity);
                PrefsHelper.BoolKey moveBackupKey = LauncherPrefsKeys.MOVE_BACKUP_FENREVIO_TO_SECURITY;
                // The migration is attempted only while this flag is false; it becomes true once
                // there was nothing to move or the move loop finished.
                Object moveBackupDone = moveBackupKey.getValue(backupSettingsActivity);
                if (!(Boolean) moveBackupDone) {
                    // Move backups from the legacy directory into the current backup directory.
                    File legacyDir = new File(backupSettingsActivity.getExternalFilesDir(null), BackupPaths.LEGACY_DIR_NAME);
                    if (!legacyDir.exists()) {
                        // Creates the directory if missing, so on first use it exists but is empty
                        // and counts as having no legacy files.
                        legacyDir.mkdirs();
                    }
                    File[] legacyFiles;
                    boolean hasLegacyFiles;
                    // listFiles returns null on an I/O error or for a non-directory; null and an
                    // empty array are both treated as nothing to migrate.
                    if (legacyDir.exists() && (legacyFiles = legacyDir.listFiles()) != null && legacyFiles.length != 0) {
                        hasLegacyFiles = true;
                    } else {
                        hasLegacyFiles = false;
                    }
                    if (!hasLegacyFiles) {
                        // With nothing to move, the flag is set and a single "none" event is
                        // logged, so later runs skip the migration.
                        moveBackupKey.setValue(backupSettingsActivity, Boolean.TRUE);
                        UltTracker.logEventSingle(backupSettingsActivity, UltConst.PageType.LOCAL_BACKUP, UltConst.EventName.LOCAL_BACKUP,
                                UltConst.Key.MOVE.getValue(), UltConst.Slk.NONE.getValue());
                    } else {
                        File backupDir = BackupPaths.getBackupDirectory(backupSettingsActivity);
                        try {
                            // The directory is listed again here, and the copy loop works on this
                            // second listing.
                            File[] srcFiles = legacyDir.listFiles();
                            int failedCount = 0;
                            int movedCount = 0;
                            if (srcFiles != null) {
                                for (File srcFile : srcFiles) {
                                    // Copied with overwrite; a copy error is rethrown as is (copyRecursively's default).
                                    if (kotlin.io.FilesKt.copyRecursively(srcFile, new File(backupDir, srcFile.getName()), true, (file, error) -> {
                                        throw t_2.<RuntimeException>rethrow(error);
                                    })) {
                                        // The delete result is not checked; an entry counts as
                                        // moved once its copy succeeded.
                                        srcFile.delete();
                                        movedCount++;
                                    } else {
                                        failedCount++;
                                    }
                                }
                            }
                            // Set after the loop even when some copies returned false; failed
                            // entries are counted but not retried on later runs.
                            LauncherPrefsKeys.MOVE_BACKUP_FENREVIO_TO_SECURITY.setValue(backupSettingsActivity, Boolean.TRUE);
                            Pair[] pairs = new Pair[2];
                            pairs[0] = new Pair<>(UltConst.Key.MOVE.getValue(), UltConst.Slk.FINISH.getValue());
                            // The size value is "moved_failed", e.g. 3 copied and 1 failed gives
                            // "3_1".
                            pairs[1] = new Pair<>(UltConst.Key.SIZE.getValue(), movedCount + "_" + failedCount);
                            UltTracker.logEvent(backupSettingsActivity, UltConst.PageType.LOCAL_BACKUP,
                                    UltConst.EventName.LOCAL_BACKUP, kotlin.collections.MapsKt.mapOf(pairs));
                        } catch (Exception e) {
                            UltTracker.logEventSingle(backupSettingsActivity, UltConst.PageType.LOCAL_BACKUP, UltConst.EventName.LOCAL_BACKUP,
                                    UltConst.Key.MOVE.getValue(), UltConst.Slk.ERROR.getValue());
                            ErrorLogger.logError(e);
                        }
                    }
                }
                ArrayList<String> backupPaths = new ArrayList<>();
                // Only files accepted by the builder's backupFilter are listed; a null result
                // leaves the path list empty.
                File[] backupFiles = BackupPaths.getBackupDirectory(builder.context).listFiles(builder.backupFilter);
                if (backupFiles != null) {
                    for (File backupFile : backupFiles) {
                        backupPaths.add(backupFile.getAbsolutePath());
                    }
                }
                // Each archive is parsed into a BackupItem; any failure yields null and is
                // skipped, so one unreadable archive does not stop the rest.
                for (String backupPath : backupPaths) {
                    File zip = new File(backupPath);
                    BackupItem backupItem;
                    // A path that no longer exists is skipped silently.
                    if (zip.exists()) {
                        ZipFile zipFile = null;
                        try {
                            zipFile = new ZipFile(zip);
                            Serializer serializer = new Persister();
                            // The archive's metadata is read from its description.xml entry,
                            // deserialized by the Simple XML Persister into BackupDescription.
                            ZipEntry descriptionEntry = zipFile.getEntry("description.xml");
                            InputStream descriptionStream = descriptionEntry == null ? null : zipFile.getInputStream(descriptionEntry);
                            BackupDescription description = serializer.read(BackupDescription.class, descriptionStream);
                            if (descriptionStream != null) descriptionStream.close();
                            Bitmap screenshot;
                            // Screenshot errors are caught separately, so an archive with an
                            // unreadable screenshot is still listed, with a null screenshot.
                            try {
                                List<String> screenshotFilenames = description.getScreenshotFilenames();
                                String screenshotName;
                                if (screenshotFilenames != null && screenshotFilenames.size() > 0) {
                                    // Only the first listed screenshot filename is used; an absent
                                    // or empty list means no screenshot.
                                    screenshotName = screenshotFilenames.get(0);
                                } else {
                                    screenshotName = null;
                                }
                                if (screenshotName != null) {
                                    ZipEntry screenshotEntry = zipFile.getEntry(screenshotName);
                                    InputStream screenshotStream;
                                    if (screenshotEntry == null) {
                                        screenshotStream = null;
                                    } else {
                                        screenshotStream = zipFile.getInputStream(screenshotEntry);
                                    }
                                    Bitmap decoded = BitmapFactory.decodeStream(screenshotStream);
                                    screenshotStream.close();
                                    // The decoded image is passed through
                                    // BitmapResizingUtils.resizeBitmap before it is stored in the
                                    // item.
                                    screenshot = BitmapResizingUtils.resizeBitmap(decoded, 0, 16384);
                                } else {
                                    screenshot = null;
                                }
                            } catch (Exception e) {
                                TimberLog.w("LauncherApplication", "CreateBackupInfoFromFile error", e);
                                LauncherApplication.getInstance();
                                screenshot = null;
                            }
                            // Closed here on the success path; the outer catch closes it when
                            // anything earlier threw.
                            zipFile.close();
                            // The size stored is the archive file length in bytes.
                            backupItem = new BackupItem(backupPath, zip.length(), description, screenshot);
                        } catch (Exception e) {
                            TimberLog.w("LauncherApplication", "CreateBackupInfoFromFile error", e);
                            LauncherApplication.getInstance();
                            backupItem = null;
                            // zipFile is still null when opening the archive itself failed; errors
                            // from closing are ignored.
                            if (zipFile != null) {
                                try {
                                    zipFile.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } else {
                        backupItem = null;
                    }
                    if (backupItem != null) {
                        backupItems.add(backupItem);
                    }
                }
                // Sorted by BackupItem's natural ordering, including any items the caller's list
                // already held.
                Collections.sort(backupItems);
                // The sorted list goes back to the activity through its handler, wrapped with
                // selector 8.
                backupSettingsActivity.handler.post(new com.quabevik.appwidget.view.ActionRunnable(backupSettingsActivity, backupItems, 8));
                return;
            case 7:
                WorkspaceResizeListener workspaceResizeListener = (WorkspaceResizeListener) this.first;
                View itemView = (View) this.second;
                // The item's model comes from the view's tag, which must be an AbsItem or the cast
                // throws.
                AbsItem absItem = (AbsItem) itemView.getTag();
                // Hands the view and its item to the workspace's item popup selection handler.
                workspaceResizeListener.workspace.workspaceItemPopup.onItemSelected(itemView, absItem);
                return;
            case 8:
                AddEditDialog addEditDialog = (AddEditDialog) this.first;
                ShortcutItem shortcutItem = (ShortcutItem) this.second;
                // The field named iconCache holds the tracker used to record the event.
                AppChangeTracker eventTracker = addEditDialog.iconCache;
                String title = shortcutItem.getTitle();
                // Records an APP event with the shortcut's title as its value.
                eventTracker.trackEvent(UltConst.EventName.APP, title);
                return;
            case 11:
                AllAppsView allAppsView = (AllAppsView) this.first;
                AbsItem targetItem = (AbsItem) this.second;
                PagedView pagedView = allAppsView.getPagedView();
                // Switch to the first page that contains a view for the item.
                for (; i < pagedView.getChildCount(); i++) {
                    // Each page child is assumed to be a ViewGroup; the search covers that page's
                    // whole subtree.
                    if ((IconLabelView) ((ViewGroup) pagedView.getChildAt(i)).findViewWithTag(targetItem) != null) {
                        pagedView.setCurrentPage(i);
                        break;
                    }
                }
                return;
            case 12:
                DropDragAppRecyclerView dropDragAppRecyclerView = (DropDragAppRecyclerView) this.first;
                Runnable onDismiss = (Runnable) this.second;
                AppDrawerRecyclerAdapter appAdapter = dropDragAppRecyclerView.appAdapter;
                // With no adapter nothing is cleared, but the view is still notified and the
                // callback still runs.
                if (appAdapter != null) {
                    appAdapter.clear();
                }
                dropDragAppRecyclerView.notifyAdapterChanged();
                // Runs the dismiss callback last, after the adapter is cleared and the view
                // notified.
                onDismiss.run();
                return;
            case 14:
                SearchHistoryStore searchHistoryStore = (SearchHistoryStore) this.first;
                List list = (List) this.second;
                // Holding the store's lock keeps this save from overlapping other code that locks
                // the same object; save failures are logged, not thrown.
                synchronized (searchHistoryStore.lock) {
                    try {
                        searchHistoryStore.save(list);
                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                    }
                }
                return;
            default:
                StatusBarNotification statusBarNotification = (StatusBarNotification) this.first;
                NotificationService notificationService = (NotificationService) this.second;
                // The id and package are logged null-safely, so a null notification logs "null"
                // instead of throwing here.
                TimberLog.d("NotificationService", "onNotificationPosted - Received notification (" + (statusBarNotification != null ? Integer.valueOf(statusBarNotification.getId()) : null) + ") : " + (statusBarNotification != null ? statusBarNotification.getPackageName() : null));
                // A result of -1 means the service has no type for this notification.
                int notificationType = notificationService.getNotificationType(statusBarNotification);
                String packageName = statusBarNotification != null ? statusBarNotification.getPackageName() : null;
                // A broadcast goes out only for a known type and a non-empty package; its intent
                // carries the type, the package and the service's current count for that type.
                if (notificationType != -1 && !TextUtils.isEmpty(packageName)) {
                    notificationService.sendBroadcast(notificationService.createUpdateIntent(notificationType, packageName, notificationService.getNotificationCount(notificationType)));
                } else {
                    // Anything else is only logged as ignored, with the same null-safe id and
                    // package.
                    StringBuilder sb = new StringBuilder();
                    sb.append("onNotificationPosted - Ignore notification (");
                    sb.append(statusBarNotification != null ? Integer.valueOf(statusBarNotification.getId()) : null);
                    sb.append(") : ");
                    if (statusBarNotification != null) {
                        str = statusBarNotification.getPackageName();
                    }
                    sb.append(str);
                    TimberLog.d("NotificationService", sb.toString());
                }
                return;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
