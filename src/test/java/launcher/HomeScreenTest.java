package launcher;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.FenrevioDownloadActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.fenrevio.PreviousItemAdapter;
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController;
import com.quabevik.aqua.launcher.app.intent.LauncherIntent;
import com.quabevik.aqua.launcher.app.search.guide.SearchGuideActivity;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.settings.BadgeSettingsActivity;
import com.quabevik.aqua.launcher.app.settings.PreviousThemeRestoreTest;
import com.quabevik.aqua.launcher.app.settings.SettingsMainActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.model.dao.ServiceNoticeDao;

import app.homemenu.HomeMenuDialogFragment;
import app.ui.listeners.RenameDialog;
import jp.co.weltalin.android.kisekae.configuration.model.RemoteConfiguration;
import jp.co.weltalin.android.kisekae.data.api.fenrevio.model.ServiceNotice;
import jp.co.weltalin.android.saloon.ui.SearchActivity;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen starts from MAIN/HOME and runs launcher actions and aqua://launcher links sent to it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** Past the first start: the install wizard was skipped, so home builds its default desktop itself. */
    @Before
    public void skipWizard() {
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void homeStartsAndDispatchesLauncherIntents() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, home).setup();
        LauncherActivity activity = controller.get();
        assertNotNull(activity.workspaceView);
        assertSame(activity, LauncherApplication.getInstance().getHomeActivity());

        controller.newIntent(new Intent(LauncherIntent.ACTION_EXTERNAL_LAUNCHER_INTENT,
                Uri.parse("aqua://launcher/" + LauncherIntent.ACTION_BUZZLAUNCHER_SETTING)));
        assertEquals(SettingsMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/settings/badge-style")));
        assertEquals(BadgeSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The home's links reach the home alone; a theme download link reaches the theme download alone.
        assertEquals(1, activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/home")), 0).size());
        assertEquals(FenrevioDownloadActivity.class.getName(), activity.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/fenrevio/download?id=1")), 0).activityInfo.name);
        waitFor(activity::isDesktopLoaded); // the workspace load ends in this test, not in the next one's
    }

    /**
     * The home's start checks for a launcher update: with the config service's update policy on (here
     * forced, at any hour), the theme service (stand-in, seed versions.json) names a newer launcher than
     * the running one, so the forced update dialog shows and its time is kept.
     */
    @Test
    public void startOffersANewerLauncher() throws Exception {
        servers.Servers.start();
        java.nio.file.Path policy = java.nio.file.Path.of("target/servers/data/config/force_update.json");
        byte[] seed = java.nio.file.Files.readAllBytes(policy);
        try {
            java.nio.file.Files.writeString(policy, "{\"updateStatus\":true,\"popupShowingIntervalDay\":7,\"forcibly\":true,"
                    + "\"popupStartTime\":0,\"popupEndTime\":24,\"policyIntervalDay\":1}");
            android.app.Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3022600;
            Robolectric.buildActivity(LauncherActivity.class).setup();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull("no update dialog", dialog);
            assertEquals(app.getString(R.string.launcher_update_dialog_title), shadowOf(dialog).getTitle().toString());
            assertFalse(shadowOf(dialog).isCancelable());
            assertTrue(launcher.update.LauncherUpdatePrefs.lastShownPopupTime.getValue(app) > 0);
        } finally {
            java.nio.file.Files.write(policy, seed);
        }
    }

    /**
     * The home's resume fetches the remote configuration (config service stand-in): an error answer (here 404, the
     * file is missing) is not kept, so the next resume fetches it again.
     */
    @Test
    public void remoteConfigurationErrorIsFetchedAgainOnResume() throws Exception {
        servers.Servers.start();
        java.nio.file.Path remote = java.nio.file.Path.of("target/servers/data/config/remote_configuration.json");
        byte[] seed = java.nio.file.Files.readAllBytes(remote);
        android.app.Application app = RuntimeEnvironment.getApplication();
        ActivityController<LauncherActivity> controller;
        try {
            java.nio.file.Files.delete(remote);
            controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            for (int i = 0; i < 50 && LauncherPrefsKeys.lastRemoteConfigurationUpdated.getValue(app) == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(0L, (long) LauncherPrefsKeys.lastRemoteConfigurationUpdated.getValue(app));
        } finally {
            java.nio.file.Files.write(remote, seed);
        }
        controller.pause().resume();
        waitFor(() -> RemoteConfiguration.last(app) != null);
        assertNotNull(RemoteConfiguration.last(app));
        waitFor(controller.get()::isDesktopLoaded);
    }

    /** The display actions (here from another app) change the stored display options, and the home shows them. */
    @Test
    public void displayActionsStoreAndShowTheOptions() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        controller.newIntent(new Intent(LauncherIntent.ACTION_EXTERNAL_LAUNCHER_INTENT, Uri.parse("aqua://launcher/" + LauncherIntent.ACTION_TOGGLE_DOCKBAR)));
        controller.newIntent(new Intent(LauncherIntent.ACTION_EXTERNAL_LAUNCHER_INTENT, Uri.parse("aqua://launcher/" + LauncherIntent.ACTION_LOCK_WORKSPACE)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_DOCK.getValue(activity));
        assertEquals(View.GONE, activity.workspaceView.getDockView().getVisibility());
        assertTrue(LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE.getValue(activity));
        // There is no ninth panel to show.
        assertFalse(activity.runLauncherAction(new Intent("com.quabevik.aqua.launcher.home.intent.action.SHOW_SCREEN_9")));
    }

    /**
     * The settings' "add apps" row sends home with extra_SHOW_PREVIOUS_ITEM_LIST. With no earlier home saved, home
     * says so; with one saved (as a theme's apply saves it) the items that home lacks are listed, and a tap puts one back.
     */
    @Test
    @Config(shadows = PreviousThemeRestoreTest.SystemWallpaper.class)
    public void previousItemListRequestReachesHome() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComponentName notesApp = installApp("a.notes.app");
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        waitFor(() -> activity.isDesktopLoaded() && activity.packageUpdateManager.allApps != null);
        Intent addApps = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).putExtra("extra_SHOW_PREVIOUS_ITEM_LIST", true);
        controller.newIntent(addApps);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.nothing_previous_items), ShadowToast.getTextOfLatestToast());

        // The home saved before a theme changes it, with a shortcut at cell (2, 3) of the first page; then the shortcut goes.
        ItemDao dao = LauncherApplication.getInstance().getItemDao();
        ShortcutItem notes = new ShortcutItem(activity.packageUpdateManager.allApps.getApplicationItemByComponentName(notesApp));
        notes.getCellRect().set(2, 3, 1, 1);
        Panel first = activity.workspace.getDesktop().children(Panel.class).iterator().next();
        first.addChild(notes);
        dao.save(notes);
        Boolean[] saved = new Boolean[1];
        new PreviousFenrevioController().exportPreviousFenrevio(activity, activity.workspaceView, ok -> saved[0] = ok);
        waitFor(() -> saved[0] != null);
        LauncherApplication.getInstance().removeItemRecursive(notes, null, null, true);

        controller.newIntent(addApps);
        waitFor(() -> activity.getPreviousItemContainerView() != null);
        RecyclerView list = activity.getPreviousItemContainerView().findViewById(R.id.recycler_view_grid_icon);
        // Of the saved home, the shortcut that home lacks is listed (the dock's drawer shortcut is still there), with its page's
        // header, in a row of real size; a tap places it where it was.
        assertEquals(2, list.getAdapter().getItemCount());
        Supplier<View> row = () -> list.findViewWithTag(((PreviousItemAdapter) list.getAdapter())
                .getItems().stream().filter(it -> it instanceof ShortcutItem && notesApp.equals(((ShortcutItem) it).getComponentName())).findFirst().orElse(null));
        assertTrue(row.get().getWidth() > 0 && row.get().getHeight() > 0);
        tap(row.get());
        Supplier<ShortcutItem> stored = () -> dao.query().type(ShortcutItem.class).<ShortcutItem>list().stream()
                .filter(s -> notesApp.equals(s.getComponentName()) && s.getContainerId() == first.getId()).findFirst().orElse(null);
        assertEquals(new CellRect(2, 3, 1, 1), stored.get().getCellRect());
        assertNotNull(activity.workspaceView.getDesktopView().getChildAt(0).findViewWithTag(first.getChildAt(first.getChildCount() - 1)));
        // Undo takes it off the home again; tapped again and applied, it stays.
        tap(activity.getPreviousItemContainerView().findViewById(R.id.undo));
        assertNull(stored.get());
        shadowOf(Looper.getMainLooper()).idle();
        tap(row.get());
        tap(activity.getPreviousItemContainerView().findViewById(R.id.button_apply));
        assertNull(activity.getPreviousItemContainerView());
        assertNotNull(stored.get());
    }

    /**
     * The indicator row's menu button runs BUZZLAUNCHER_MENU, which opens the home menu (on a phone-size screen,
     * where all of it shows). Its entries are tapped at their place: the search guide; the themes the theme service
     * recommends (the stand-in's shared themes, at least the two seed ones) and a "more" card, in cards of real size, a
     * card opening its theme's page; the link to all notices, a fetched notice (its page) and the theme gallery;
     * and the settings.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void menuButtonOpensHomeMenu() throws Exception {
        servers.Servers.start();
        LauncherApplication.getInstance().getServiceNoticeDao().getValue().addNotice(new ServiceNotice("", "/notice/2", "2",
                false, 0, "New themes this week", "notice_theme", String.valueOf(System.currentTimeMillis()), false)); // fetched
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putLong("buzzword_api_access_time", System.currentTimeMillis()).commit(); // words fetched this hour: none
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        tap(activity.workspaceView.getMenuButton());
        HomeMenuDialogFragment menu = (HomeMenuDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("home_menu");
        // its search bar, with no trending words, shows its placeholder; a tap on it opens the search screen
        TextView searchText = menu.getDialog().findViewById(R.id.search_text);
        assertEquals(activity.getString(R.string.search_bar), searchText.getText().toString());
        tap(searchText);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(menu.getDialog().findViewById(R.id.search_guide_text));
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchGuideActivity.class.getName(), activity.getPackageManager().resolveActivity(guide, 0).activityInfo.name);

        RecyclerView themes = menu.getDialog().findViewById(R.id.recommend_items);
        waitFor(() -> themes.getChildCount() > 0);
        assertTrue(themes.getAdapter().getItemCount() >= 3);
        tap(themes.getChildAt(0).findViewById(R.id.tap_item));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().matches("https://.*/fenrevio/\\d+"));
        tap(menu.getDialog().findViewById(R.id.list));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("https://www.homeapp.example/about/notice", shadowOf(activity).getNextStartedActivity().getDataString());
        RecyclerView notices = menu.getDialog().findViewById(R.id.notification_list);
        waitFor(() -> notices.getChildCount() > 0);
        tap(notices.getChildAt(0).findViewById(R.id.title));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().matches("https://.*/notice/2"));
        tap(menu.getDialog().findViewById(R.id.link_to_theme_gallery));
        assertEquals(HomepackbuzzActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(menu.isAdded());

        prefs.edit().remove("buzzword_api_access_time").commit(); // no fetch yet: the menu fetches the trending words
        tap(activity.workspaceView.getMenuButton());
        menu = (HomeMenuDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("home_menu");
        TextView wordText = menu.getDialog().findViewById(R.id.search_text);
        waitFor(() -> "aurora forecast".equals(wordText.getText().toString()));
        assertEquals("aurora forecast", wordText.getText().toString()); // its bar shows the fastest riser first
        tap(menu.getDialog().findViewById(R.id.buzz_setting));
        assertEquals(SettingsMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A notice's close in the home menu, tapped twice before its removal (on a worker) is done, takes that notice
     * alone off the list and the store; the other notice stays shown.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void noticeClosedTwiceGoesAlone() throws Exception {
        servers.Servers.start();
        java.nio.file.Path listed = java.nio.file.Path.of("target/servers/data/theme/notices.json");
        byte[] seed = java.nio.file.Files.readAllBytes(listed);
        try {
            ServiceNoticeDao dao = LauncherApplication.getInstance().getServiceNoticeDao().getValue();
            long now = System.currentTimeMillis();
            ServiceNotice spring = new ServiceNotice("", "/notice/3", "3", false, 0, "Spring themes", "notice_theme", String.valueOf(now), false);
            ServiceNotice summer = new ServiceNotice("", "/notice/4", "4", false, 0, "Summer themes", "notice_theme", String.valueOf(now - 1000), false);
            // the service lists both, and the device fetched them before
            java.nio.file.Files.writeString(listed, new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(java.util.List.of(spring, summer)));
            dao.addNotice(spring);
            dao.addNotice(summer);
            LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            tap(activity.workspaceView.getMenuButton());
            HomeMenuDialogFragment menu = (HomeMenuDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("home_menu");
            RecyclerView notices = menu.getDialog().findViewById(R.id.notification_list);
            waitFor(() -> app.servicenotice.BadgeUtils.reachedEnd && notices.getAdapter().getItemCount() == 2); // the menu's fetch is done
            tapTimes(notices.getChildAt(0).findViewById(R.id.close), 2);
            waitFor(() -> dao.isNoticeRemoved("3") && notices.getAdapter().getItemCount() < 2);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals(1, notices.getAdapter().getItemCount());
            assertEquals("Summer themes", ((TextView) notices.getChildAt(0).findViewById(jp.co.weltalin.android.customlog.R.id.title)).getText().toString());
            assertTrue(dao.isNoticeRemoved("3"));
            assertFalse(dao.isNoticeRemoved("4"));
        } finally {
            java.nio.file.Files.write(listed, seed);
        }
    }

    /** {@code times} taps at the centre of {@code view}, given one after another before the main looper runs. */
    private static void tapTimes(View view, int times) {
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(view.isShown() && view.getGlobalVisibleRect(shown));
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < times; i++) {
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * action, action,
                        shown.exactCenterX(), shown.exactCenterY(), 0));
            }
        }
        AddWidgetTest.settle();
    }

    /** Tapping a folder in the dock opens the folder view; its name renames it, its edit button picks its apps. */
    @Test
    public void tappingDockFolderOpensIt() throws Exception {
        ComponentName notes = installApp("a.notes.app");
        LauncherActivity activity = loaded();
        ItemDao dao = LauncherApplication.getInstance().getItemDao();
        Folder folder = new Folder();
        folder.setTitle("Tools");
        folder.addChild(new ShortcutItem());
        folder.getCellRect().set(1, 0, 1, 1);
        activity.workspace.getDock().addChild(folder);
        dao.save(folder);
        activity.bindWorkspace(activity.workspace);
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.workspaceView.getDockView().findViewWithTag(folder));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.folderDetailView.isPopupShowing());
        assertSame(folder, activity.folderDetailView.getFolder());

        tap(activity.folderDetailView.nameView);
        shadowOf(Looper.getMainLooper()).idle();
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        rename.editText.setText("Work");
        tap(rename.positiveButton);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Work", ((Folder) dao.query().id(folder.getId()).list().get(0)).getTitle());

        // The member editor offers the installed apps after the folder's own; the user checks the new one.
        tap(activity.folderDetailView.editView);
        waitFor(() -> activity.popupLayerView.findViewById(R.id.item_checkbox) != null);
        for (View box : checkBoxes(activity.popupLayerView)) if (!((android.widget.CheckBox) box).isChecked()) tap((View) box.getParent());
        tap(activity.popupLayerView.findViewById(R.id.positive_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dao.query().containerId(folder.getId()).list().stream().anyMatch(it -> notes.equals(((ShortcutItem) it).getComponentName())));
    }

    /**
     * A third app dragged onto a desktop folder and held there opens it, and the drop lists it there; an app
     * dragged out of the open folder closes it and lands on the desktop; the reopened folder's name renames it, but not
     * to an empty name, and once Back closes it its desktop icon shows the new name.
     */
    @Test
    public void desktopFolderTakesAnAppLetsOneOutAndIsRenamed() throws Exception {
        ComponentName[] installed = {installApp("a.mail.app"), installApp("a.maps.app"), installApp("a.news.app")};
        LauncherActivity activity = loaded();
        ItemDao dao = LauncherApplication.getInstance().getItemDao();
        Panel panel = activity.workspace.getDesktop().children(Panel.class).iterator().next();
        Folder folder = new Folder();
        folder.setTitle("Tools");
        folder.getCellRect().set(1, 0, 1, 1);
        panel.addChild(folder);
        dao.save(folder);
        ShortcutItem[] apps = new ShortcutItem[3];
        for (int i = 0; i < 3; i++) {
            apps[i] = new ShortcutItem(activity.packageUpdateManager.allApps.getApplicationItemByComponentName(installed[i]));
            apps[i].getCellRect().set(3, 0, 1, 1);
            (i < 2 ? folder : panel).addChild(apps[i]);
            dao.save(apps[i]);
        }
        activity.bindWorkspace(activity.workspace);
        shadowOf(Looper.getMainLooper()).idle();
        View desktop = activity.workspaceView.getDesktopView();

        float[] folderIcon = centre(desktop.findViewWithTag(folder));
        folderIcon[1] -= desktop.findViewWithTag(folder).getHeight() / 4f; // the icon above the name
        drag(desktop.findViewWithTag(apps[2]), folderIcon, 2000);
        assertEquals(folder.getId(), dao.query().id(apps[2].getId()).list().get(0).getContainerId());
        assertTrue(activity.folderDetailView.isPopupShowing());
        assertNotNull("the open folder lists the dropped app", activity.folderDetailView.getGridView().findViewWithTag(apps[2]));

        drag(activity.folderDetailView.getGridView().findViewWithTag(apps[0]), new float[] {desktop.getWidth() / 8f, desktop.getHeight() * 0.8f}, 1000);
        assertEquals(panel.getId(), dao.query().id(apps[0].getId()).list().get(0).getContainerId());
        assertTrue("shown on the desktop", desktop.findViewWithTag(apps[0]).isShown());
        assertEquals(2, dao.query().containerId(folder.getId()).count());
        assertFalse("the popup closed as its app left it", activity.folderDetailView.isPopupShowing());

        tap(desktop.findViewWithTag(folder));
        tap(activity.folderDetailView.nameView);
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        rename.editText.setText("");
        tap(rename.positiveButton);
        assertTrue("an empty name is refused", rename.isShowing());
        rename.editText.setText("Work");
        tap(rename.positiveButton);
        assertEquals("Work", ((Folder) dao.query().id(folder.getId()).list().get(0)).getTitle());
        assertEquals("Work", activity.folderDetailView.nameView.getText().toString());
        AddWidgetTest.back(activity.folderDetailView);
        assertFalse(activity.folderDetailView.isPopupShowing());
        assertEquals("the desktop icon shows the new name", "Work", ((android.widget.TextView) desktop.findViewWithTag(folder)).getText().toString());
    }

    /** An app dragged out of a folder onto a full panel is refused with "not enough space" and stays in the folder. */
    @Test
    public void appDroppedOnAFullPanelStaysInItsFolder() throws Exception {
        ComponentName mailApp = installApp("a.mail.app");
        LauncherActivity activity = loaded();
        ItemDao dao = LauncherApplication.getInstance().getItemDao();
        Panel panel = activity.workspace.getDesktop().children(Panel.class).iterator().next();
        Folder folder = new Folder();
        folder.getCellRect().set(0, 0, 1, 1);
        panel.addChild(folder);
        dao.save(folder);
        ShortcutItem mail = new ShortcutItem(activity.packageUpdateManager.allApps.getApplicationItemByComponentName(mailApp));
        folder.addChild(mail);
        dao.save(mail);
        java.util.List<ShortcutItem> fillers = new java.util.ArrayList<>();
        for (int cell = 1; cell < panel.getNumXCells() * panel.getNumYCells(); cell++) { // every other cell is taken
            ShortcutItem filler = new ShortcutItem(activity.packageUpdateManager.allApps.getApplicationItemByComponentName(mailApp));
            filler.getCellRect().set(cell % panel.getNumXCells(), cell / panel.getNumXCells(), 1, 1);
            panel.addChild(filler);
            dao.save(filler);
            fillers.add(filler);
        }
        activity.bindWorkspace(activity.workspace);
        shadowOf(Looper.getMainLooper()).idle();
        View desktop = activity.workspaceView.getDesktopView();

        tap(desktop.findViewWithTag(folder));
        View last = desktop.findViewWithTag(fillers.get(fillers.size() - 1));
        float[] name = centre(last);
        name[1] += last.getHeight() / 3f; // the last icon's name, not the icon a folder would take it
        drag(activity.folderDetailView.getGridView().findViewWithTag(mail), name, 1000);
        assertEquals(activity.getString(R.string.not_enough_space), ShadowToast.getTextOfLatestToast());
        assertEquals(folder.getId(), dao.query().id(mail.getId()).list().get(0).getContainerId());
        tap(desktop.findViewWithTag(folder));
        assertTrue("shown in the folder", activity.folderDetailView.getGridView().findViewWithTag(mail).isShown());
    }

    /** An app dragged from the desktop into the dock is kept there, and its dock icon, tapped, starts it. */
    @Test
    public void appDraggedIntoTheDockStartsFromThere() throws Exception {
        ComponentName musicApp = installApp("a.music.app");
        LauncherActivity activity = loaded();
        ShortcutItem music = placeFirst(activity, musicApp);
        android.view.ViewGroup dock = activity.workspaceView.getDockView();
        float[] end = centre(dock);
        end[0] += dock.getWidth() / 3f;

        drag(activity.workspaceView.getDesktopView().findViewWithTag(music), end, 500);
        assertEquals(activity.workspace.getDock().getId(), LauncherApplication.getInstance().getItemDao().query().id(music.getId()).list().get(0).getContainerId());
        View icon = null;
        for (int i = 0; i < dock.getChildCount(); i++) {
            Object tag = dock.getChildAt(i).getTag();
            if (tag instanceof ShortcutItem && musicApp.equals(((ShortcutItem) tag).getComponentName())) icon = dock.getChildAt(i);
        }
        shadowOf(activity).clearNextStartedActivities();
        tap(icon);
        assertEquals(musicApp, shadowOf(activity).getNextStartedActivity().getComponent());

        // Moved to the dock's start, it comes first there.
        drag(icon, new float[] {1, end[1]}, 500);
        assertEquals(0, LauncherApplication.getInstance().getItemDao().query().id(((ShortcutItem) icon.getTag()).getId()).list().get(0).getOrder());
        assertTrue(dock.getChildAt(0) == icon && icon.isShown());
    }

    /** The app's shortcut stored and shown at the first cell of the home's first panel. */
    private static ShortcutItem placeFirst(LauncherActivity activity, ComponentName app) {
        ShortcutItem item = new ShortcutItem(activity.packageUpdateManager.allApps.getApplicationItemByComponentName(app));
        item.getCellRect().set(0, 0, 1, 1);
        activity.workspace.getDesktop().children(Panel.class).iterator().next().addChild(item);
        LauncherApplication.getInstance().getItemDao().save(item);
        activity.bindWorkspace(activity.workspace);
        shadowOf(Looper.getMainLooper()).idle();
        return item;
    }

    private static float[] centre(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        view.getGlobalVisibleRect(shown);
        return new float[] {shown.exactCenterX(), shown.exactCenterY()};
    }

    /** A user's drag: a touch held on {@code from} past the long-press time, moved to {@code to} (in the window), held there and lifted. */
    private static void drag(View from, float[] to, long holdMillis) {
        assertTrue(from + " is shown", from != null && from.isShown() && from.getWidth() > 0);
        float[] at = centre(from);
        View root = from.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE,
                    at[0] + (to[0] - at[0]) * step / 10, at[1] + (to[1] - at[1]) * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMillis));
        // The finger's last move before it lifts meets what lies there now (a folder popup that closed during the hold is gone).
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, to[0], to[1], 0));
        AddWidgetTest.settle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000)); // the drop's animation ends
    }

    /** An app tapped on the home starts; its launch reaches the theme stats service (stand-in) at the client's next flush. */
    @Test
    public void tappedAppStartsAndItsLaunchReachesTheStats() throws Exception {
        servers.Servers.start();
        long since = System.currentTimeMillis() - 1000;
        ComponentName notesApp = installApp("a.notes.app");
        LauncherActivity activity = loaded();
        ShortcutItem notes = placeFirst(activity, notesApp);
        View icon = activity.workspaceView.getDesktopView().findViewWithTag(notes);
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * action, action,
                    at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notesApp, shadowOf(activity).getNextStartedActivity().getComponent());
        Supplier<String> launches = () -> {
            StringBuilder all = new StringBuilder();
            java.io.File[] batches = new java.io.File("target/servers/data/stats/events").listFiles(f -> f.lastModified() >= since);
            for (java.io.File batch : batches == null ? new java.io.File[0] : batches) {
                try {
                    all.append(java.nio.file.Files.readString(batch.toPath()));
                } catch (java.io.IOException stillBeingWritten) {
                    // read again on the next round
                }
            }
            return all.toString();
        };
        waitFor(() -> launches.get().contains("\"packageName\":\"a.notes.app\""));
        assertTrue(launches.get(), launches.get().matches("(?s).*\"FenrevioAppLaunchEvent\".*\"packageName\":\"a\\.notes\\.app\".*"));
    }

    private static java.util.List<View> checkBoxes(View view) {
        java.util.List<View> found = new java.util.ArrayList<>();
        if (view.getId() == R.id.item_checkbox) found.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) found.addAll(checkBoxes(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /** An app with a launcher entry, as the package manager lists it. */
    private static ComponentName installApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    private static LauncherActivity loaded() throws InterruptedException {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The drawer's apps as this home's update manager holds them (an earlier test's load may still reach the application).
        waitFor(() -> activity.isDesktopLoaded() && activity.packageUpdateManager.allApps != null);
        return activity;
    }

    /** The workspace, the drawer's apps and package changes load on worker threads and bind on the main thread. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** An app installed while the home screen runs joins the drawer's apps (package broadcast). */
    @Test
    public void installedPackageReachesDrawer() throws Exception {
        LauncherActivity activity = loaded();
        AllApps allApps = activity.packageUpdateManager.allApps;
        installApp("a.new.app");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:a.new.app")));
        waitFor(() -> allApps.hasPackageName("a.new.app"));
        assertTrue(allApps.hasPackageName("a.new.app"));
    }
}
