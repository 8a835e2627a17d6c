/*
 * Drives the app drawer of a running home under Robolectric and checks each result both on screen
 * and in the item store read through getItemDao. Most tests start from drawer(), which installs
 * two fake launchable apps, Alpha and Zeta, builds the home, waits for its desktop and app list,
 * and taps the drawer button. Touch comes either from tap or from raw MotionEvents sent to the
 * drag layer or the window, and every wait goes through idle, which pairs a real 50 ms sleep for
 * worker threads with moving the paused main looper on by 50 ms.
 * byAppFrequencyListsMostLaunchedFirst needs no activity: it feeds a hand-built model to
 * AppDrawerViewModel.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.common.ui.view.ViewPagerIndicator;

import java.util.Arrays;

import launcher.AddWidgetTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app drawer, from the home screen's drawer button: a tapped app starts; sorting by frequency
 * (more menu, sort dialog, area dialog, save) puts it first; the search finds and starts an app; a
 * dragged app dropped on the move-to-desktop zone is stored on the desktop; a long-pressed app's menu
 * hides it, a folder's unfolds it. The saved sort order decides the drawer's list; folders give up their apps.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerSortTest {

    @Test
    @Config(application = BuzzHomeApplication.class)
    public void tappedAppStartsAndSortsFirstByFrequency() throws Exception {
        LauncherActivity activity = drawer();
        // This tap also launches Zeta once, which is what the frequency sort later counts.
        tap(find(activity.appDrawerRootView, ApplicationItem.class, "Zeta"));
        assertEquals(new ComponentName("com.example.zeta", "com.example.zeta.Main"), shadowOf(activity).getNextStartedActivity().getComponent());

        tap(activity.findViewById(R.id.setting_button));
        // idle(10) gives the more menu 500 ms of real and looper time to show before its row is
        // looked up.
        idle(10);
        // Sort, then frequency, then the all-pages area, then save: each list belongs to the
        // dialog the previous tap opened.
        tapRow(activity.findViewById(R.id.more_menu_list), R.string.more_menu_sort);
        tapRow(latestList(), R.string.sort_by_app_frequency);
        tapRow(latestList(), R.string.sort_all_page_items);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        // Zeta was launched once and Alpha never, so sorting by frequency must bring Zeta to the
        // front.
        waitFor(() -> "Zeta".equals(firstApp(activity).getTitle()));

        ApplicationItem first = firstApp(activity);
        assertEquals("Zeta", first.getTitle());
        assertEquals(SortBy.BY_APP_FREQUENCY, SortBy.getCurrentSortBy(activity));
        // The new order must also be stored: Zeta's stored item has order 0.
        AbsItem stored = (AbsItem) LauncherApplication.getInstance().getItemDao().query().id(first.getId()).list().get(0);
        assertEquals(0, stored.getOrder());
        // The first run's favorites (its predefined web shortcut) show in the Favorites tab.
        assertTrue(find(activity.findViewById(R.id.favorite_grid), ShortcutItem.class, null) != null);
    }

    @Test
    @Config(application = BuzzHomeApplication.class)
    public void searchFindsAppAndStartsIt() throws Exception {
        LauncherActivity activity = drawer();
        tap(activity.findViewById(R.id.search_text_view));
        // Gives the search field time to open before its text box inside the drawer is read.
        idle(20);
        EditText edit = activity.appDrawerRootView.findViewById(android.R.id.edit);
        assertTrue(edit.isShown());
        // "alp" matches Alpha but not Zeta, so exactly one result row is expected.
        edit.setText("alp");
        idle(10);
        RecyclerView results = activity.findViewById(R.id.search_result_list);
        assertEquals(1, results.getChildCount());
        tap(results.getChildAt(0));
        assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.Main"), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    @Config(application = BuzzHomeApplication.class)
    public void draggedAppLandsOnDesktop() throws Exception {
        LauncherActivity activity = drawer();
        View layer = activity.findViewById(R.id.drag_layer);
        float[] from = center(find(activity.appDrawerRootView, ApplicationItem.class, "Zeta"));
        long t = SystemClock.uptimeMillis();
        // The press goes to the drag layer at Zeta's center, so the drag starts from that app.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        idle(14); // held: the long press starts the drag, which shows the move-to-desktop zone
        float[] to = center(activity.findViewById(R.id.move_to_desktop_zone));
        // Moves in five equal steps; step i sits at i/5 of the way, so step 2 is 40% from Zeta
        // toward the zone, at event times 720 to 800 ms after the press.
        for (int i = 1; i <= 5; i++) {
            layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 700 + 20 * i, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5, 0));
            idle(2);
        }
        // Letting go over the zone at 900 ms is the drop itself.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, to[0], to[1], 0));
        idle(10);

        // On the desktop the app is found as a ShortcutItem titled Zeta, and its stored copy must
        // launch Zeta's main activity.
        ShortcutItem placed = (ShortcutItem) find(activity.workspaceView.getDesktopView(), ShortcutItem.class, "Zeta").getTag();
        ShortcutItem stored = (ShortcutItem) LauncherApplication.getInstance().getItemDao().query().id(placed.getId()).list().get(0);
        assertEquals(new ComponentName("com.example.zeta", "com.example.zeta.Main"), stored.getComponentName());

        // The next drag shows the zone again, seen: the first drop faded it out.
        if (!activity.appDrawerRootView.getShown()) tap(activity.workspaceView.appDrawerButton);
        idle(20);
        from = center(find(activity.appDrawerRootView, ApplicationItem.class, "Alpha"));
        t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        idle(14);
        View zone = activity.findViewById(R.id.move_to_desktop_zone);
        assertTrue(zone.isShown());
        // An alpha of exactly 1, with no tolerance, requires the zone to be fully visible again.
        assertEquals(1f, zone.getAlpha(), 0f);
        // Letting go where it started ends the second drag before the test returns.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, from[0], from[1], 0));
        idle(10);
    }

    /**
     * An app long-pressed in the drawer shows its menu (uninstall, app info, hide, ...); its Hide,
     * tapped at its place, takes the app out of the drawer into the stored hidden apps.
     */
    @Test
    @Config(application = BuzzHomeApplication.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressedAppMenuHidesIt() throws Exception {
        LauncherActivity activity = drawer();
        View zeta = find(activity.appDrawerRootView, ApplicationItem.class, "Zeta");
        ApplicationItem item = (ApplicationItem) zeta.getTag();
        // Events go to the window's decor view, so the drawer and the popup layer receive them
        // through normal dispatch.
        View screen = activity.getWindow().getDecorView();
        float[] at = center(zeta);
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        idle(14); // held in place: the long press
        // Letting go with no move keeps it a long press rather than a drag.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, at[0], at[1], 0));
        idle(10);
        // Menu entries carry their MenuItem value as a tag, so Hide is found by tag in the popup
        // layer.
        View hide = activity.popupLayerView.findViewWithTag(AllAppsView.MenuItem.HIDE);
        // A height above zero shows the entry has been laid out, so a tap at its center lands on
        // it.
        assertTrue("the app's menu shows", hide != null && hide.isShown() && hide.getHeight() > 0);
        at = center(hide);
        t = SystemClock.uptimeMillis();
        // A 50 ms press and release at Hide's center is a plain tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        idle(10);

        assertEquals(null, find(activity.appDrawerRootView.getAllAppsView(), ApplicationItem.class, "Zeta"));
        ApplicationItem stored = (ApplicationItem) LauncherApplication.getInstance().getItemDao().query().id(item.getId()).list().get(0);
        // The stored app's container must be the hidden-apps container, not only gone from the
        // view.
        assertEquals(activity.appDrawerRootView.getAllAppsView().hiddenAllApps.getId(), stored.getContainerId());
    }

    /** The Favorites tab's add button opens the add popup; the app tapped in its Apps tab is a stored favorite, shown in the tab. */
    @Test
    @Config(application = BuzzHomeApplication.class)
    public void appTappedInAddPopupBecomesFavorite() throws Exception {
        LauncherActivity activity = drawer();
        // Tab 0 of the pager indicator is the Favorites tab.
        tap(((ViewPagerIndicator) activity.findViewById(R.id.view_pager_indicator)).getTabView(0));
        AddWidgetTest.frames(activity.appDrawerRootView, 1000);
        FavoriteAppsView favorites = activity.appDrawerRootView.getFavoriteAppsView();
        tap(favorites.findViewWithTag("add_button_tag"));
        idle(10);
        tap(activity.popupLayerView.findViewById(R.id.tap_apps));
        idle(10);
        tap(AddWidgetTest.findText(activity.popupLayerView, "Zeta"));
        idle(10);

        ComponentName zeta = new ComponentName("com.example.zeta", "com.example.zeta.Main");
        ShortcutItem favorite = (ShortcutItem) find(favorites.findViewById(R.id.favorite_grid), ShortcutItem.class, "Zeta").getTag();
        ShortcutItem stored = (ShortcutItem) LauncherApplication.getInstance().getItemDao().query().id(favorite.getId()).list().get(0);
        assertEquals(zeta, stored.getComponentName());
        // The stored shortcut must sit in the favorites container.
        assertEquals(favorites.favoriteApps.getId(), stored.getContainerId());
    }

    /** A drawer folder (Zeta dropped on Alpha), long-pressed, shows its menu; its Unfold, tapped, puts both apps back. */
    @Test
    @Config(application = BuzzHomeApplication.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressedFolderMenuUnfoldsIt() throws Exception {
        LauncherActivity activity = drawer();
        AllAppsView apps = activity.appDrawerRootView.getAllAppsView();
        View layer = activity.findViewById(R.id.drag_layer);
        // Holding Zeta over Alpha and dropping it there makes a drawer folder of the two.
        hold(layer, find(apps, ApplicationItem.class, "Zeta"), find(apps, ApplicationItem.class, "Alpha"));
        View folderView = find(apps, Folder.class, null);
        Folder folder = (Folder) folderView.getTag();
        assertEquals(2, folder.getChildCount());
        // Holding the folder over itself is a long press with no move, which opens its menu.
        hold(layer, folderView, folderView);
        tap(activity.popupLayerView.findViewWithTag(AllAppsView.MenuItem.UNFOLD));
        idle(10);

        assertEquals(null, find(apps, Folder.class, null));
        ApplicationItem zeta = (ApplicationItem) find(apps, ApplicationItem.class, "Zeta").getTag();
        assertTrue(find(apps, ApplicationItem.class, "Alpha") != null);
        // Unfolding deletes the folder's stored item as well as its view.
        assertTrue(LauncherApplication.getInstance().getItemDao().query().id(folder.getId()).list().isEmpty());
        AbsItem stored = (AbsItem) LauncherApplication.getInstance().getItemDao().query().id(zeta.getId()).list().get(0);
        // Zeta's stored container must match the parent it has in the model after the unfold.
        assertEquals(zeta.getParent().getId(), stored.getContainerId());
    }

    /**
     * A bare item with only its launch count set, enough for the frequency sort.
     */
    private static ApplicationItem launched(int count) {
        ApplicationItem item = new ApplicationItem();
        item.setLaunchCount(count);
        return item;
    }

    @Test
    public void byAppFrequencyListsMostLaunchedFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // The sort is saved before the model is built, and checked again after.
        SortBy.saveCurrentSortBy(app, SortBy.BY_APP_FREQUENCY);

        // mid sits inside a folder, yet the expected list puts it between often and rare, so
        // folders give their apps up and all three rank by launch count 9, 5, 1.
        ApplicationItem rare = launched(1), mid = launched(5), often = launched(9);
        Folder folder = new Folder();
        folder.addChild(mid);
        Panel panel = new Panel();
        panel.addChild(rare);
        panel.addChild(folder);
        panel.addChild(often);
        AllApps allApps = new AllApps();
        allApps.addChild(panel);

        AppDrawerViewModel model = new AppDrawerViewModel(app);
        model.setAllApps(allApps);
        assertEquals(SortBy.BY_APP_FREQUENCY, SortBy.getCurrentSortBy(app));
        assertEquals(Arrays.asList(often, mid, rare), model.getSortedItems(true));
    }

    /** The home screen past its first start, with Alpha and Zeta installed, and its drawer opened by its button. */
    private static LauncherActivity drawer() throws Exception {
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        install("com.example.alpha", "Alpha");
        install("com.example.zeta", "Zeta");
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Waits for both the desktop and the app list, as the drawer's content comes from the
        // latter.
        waitFor(() -> activity.isDesktopLoaded() && activity.packageUpdateManager.allApps != null);
        tap(activity.workspaceView.appDrawerButton);
        idle(20);
        // A finishing activity here would mean the home left instead of showing its drawer.
        assertFalse(activity.isFinishing());
        return activity;
    }

    /**
     * Registers pkg.Main with a MAIN/LAUNCHER filter, labelled on both the activity and the
     * application.
     */
    private static void install(String pkg, String label) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static ApplicationItem firstApp(LauncherActivity activity) {
        // The first child of the drawer's current page holds its item as the view's tag.
        return (ApplicationItem) activity.appDrawerRootView.getAllAppsView().getCurrentView().getChildAt(0).getTag();
    }

    /** The list of the dialog shown last (the sort and sort area dialogs). */
    private static ListView latestList() {
        // The dialog's list is the first child of its custom container.
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    /**
     * Scans only the list's visible children for a title matching the string resource, taps the
     * first match and waits 500 ms; no match throws an AssertionError.
     */
    private static void tapRow(ListView list, int title) throws Exception {
        String text = list.getResources().getString(title);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) {
                tap(row);
                idle(10);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The view showing an item of [type] titled [title] (any title when null). */
    private static View find(View view, Class<?> type, String title) {
        // Depth-first: a view is checked before its children, and the first match is returned, or
        // null when none is found.
        if (type.isInstance(view.getTag()) && (title == null || title.equals(title(view.getTag())))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String title(Object item) {
        // Reached only when a title is given, so searches for folders, with a null title, never
        // get to the cast.
        return item instanceof ApplicationItem ? ((ApplicationItem) item).getTitle() : ((ShortcutItem) item).getTitle();
    }

    private static float[] center(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Screen position plus half the size: a view at (100, 200) sized 80×40 gives (140, 220).
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** Holds [view] down (a long press) and lets go over [to], moving there in steps. */
    private static void hold(View screen, View view, View to) throws InterruptedException {
        // Unlike the drag test, this version waits over the target before letting go, for drops
        // that need the pointer to rest there.
        float[] from = center(view), at = center(to);
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        idle(14);
        for (int i = 1; i <= 5; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 700 + 20 * i, MotionEvent.ACTION_MOVE,
                    from[0] + (at[0] - from[0]) * i / 5, from[1] + (at[1] - from[1]) * i / 5, 0));
            idle(2);
        }
        idle(6); // held over it: the drop waits 250 ms
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, at[0], at[1], 0));
        idle(10);
    }

    /**
     * Each step sleeps 50 ms of real time and then runs 50 ms of main looper time, so idle(10)
     * covers 500 ms of both.
     */
    private static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after 30 s of real time without failing, leaving the following assertion to
        // report it.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) idle(1);
    }
}
