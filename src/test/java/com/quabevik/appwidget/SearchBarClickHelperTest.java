/*
 * Runs the home activity end to end under Robolectric. It starts the test servers, skips the
 * install wizard and waits for the desktop to load. It then goes from the home menu's "add widget"
 * to the widget list, picks the "Search bar" entry on the search card once its preview has loaded,
 * and taps the current desktop panel to place it. The placed view is checked against the stored
 * item, the widget database row and the view manager's holder. Finally a tap on the widget must
 * start SearchActivity. Every wait goes through idle(), so loading that crosses threads and the
 * main looper gets both real time and looper time.
 */
package com.quabevik.appwidget;

import static launcher.AddWidgetTest.findText;
import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AppWidgetItem;

import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity;
import jp.co.weltalin.android.saloon.ui.SearchActivity;
import jp.co.weltalin.android.saloon.util.IntentFactory;
import jp.co.weltalin.android.ybrowser.SearchAppWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import servers.Servers;

/**
 * The search-bar widget the widget service publishes, picked from the home's add-widget list (its search
 * card) and placed by a panel tap, is stored and shown as a search widget; a tap on its search bar
 * (ON_CLICK_SEARCH_BAR) opens the search from home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchBarClickHelperTest {

    @Test
    public void searchBarPlacedFromTheWidgetListOpensSearch() throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        // Set before the home is built, so the setup run by Robolectric's setup() already sees the
        // value as true.
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Up to 40 idle() rounds, ending early once the desktop reports loaded; if it never loads,
        // the test goes on and fails at a later step.
        for (int i = 0; i < 40 && !home.isDesktopLoaded(); i++) idle();
        // the home menu's "add widget", then the search card's search bar
        tap(home.workspaceView.getMenuButton());
        idle();
        // Found by its "home_menu" tag; the idle() before this gives the menu dialog time to
        // exist.
        DialogFragment menu = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("home_menu");
        tap(menu.getDialog().findViewById(R.id.add_app_widget));
        // Robolectric records started activities without launching them, so the intent from the
        // menu tap is read from the shadow and the list activity is built from it.
        AllWidgetActivity list = Robolectric.buildActivity(AllWidgetActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View[] item = new View[1];
        for (int i = 0; i < 40 && item[0] == null; i++) {
            idle();
            View card = findText(list.getWindow().getDecorView(), app.getString(R.string.title_widget_type_search));
            View name = card == null ? null : findText((View) card.getParent(), "Search bar");
            // The row is the name text's parent, since it holds both the name and the preview; it
            // is only accepted once the preview shows a drawable. If that never happens within 40
            // rounds, item[0] stays null and the tap below fails.
            if (name != null && ((android.widget.ImageView) ((View) name.getParent()).findViewById(R.id.preview)).getDrawable() != null) item[0] = (View) name.getParent();
        }
        tap(item[0]);
        idle();
        DesktopView desktop = home.workspaceView.getDesktopView();
        ViewGroup panel = (ViewGroup) desktop.getChildAt(desktop.getCurrentPage());
        // Tapping the current page's panel places the widget just picked from the list.
        tap(panel);
        View shown = null;
        for (int i = 0; i < 40 && shown == null; i++) {
            idle();
            for (int c = 0; c < panel.getChildCount(); c++) {
                // Any child tagged with an AppWidgetItem counts; if several exist, the last one
                // found wins.
                if (panel.getChildAt(c).getTag() instanceof AppWidgetItem) shown = panel.getChildAt(c);
            }
        }
        assertNotNull("a widget stands on the tapped panel", shown);

        // stored: the search widget's item, bound to the service's search bar; shown: that search bar's drawing
        AppWidgetItem placed = (AppWidgetItem) shown.getTag();
        // Re-read through the DAO by id, so the checks below use the stored copy rather than the
        // view's tag object.
        AppWidgetItem stored = (AppWidgetItem) LauncherApplication.getInstance().getItemDao().query().id(placed.getId()).list().get(0);
        assertEquals(new ComponentName(app, SearchAppWidgetProvider.class), stored.getProviderName());
        assertEquals("widget-service:/3", AppWidgetHelper.getInstance(app).getDatabase().findByAppWidgetId(stored.getAppWidgetId()).uri);
        BuzzHomeAppWidgetManager.WidgetHolder widget = AppWidgetViewManager.getInstance(app).widgetViews.get(stored.getAppWidgetId());
        // The holder's container must be the very view on the panel, and its imageView must show
        // the holder's own bitmap.
        assertSame(widget.container, shown);
        assertTrue(widget.hasSearchWidget());
        assertSame(widget.bitmap, ((BitmapDrawable) widget.imageView.getDrawable()).getBitmap());

        // a tap on its search bar (the middle of the widget) opens the search from home
        shadowOf(app).clearNextStartedActivities();
        tap(shown);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        // The -1 default makes a missing extra fail instead of passing silently.
        assertEquals(3, started.getIntExtra(IntentFactory.EXTRA_FROM, -1));
    }

    private static void idle() throws InterruptedException {
        // Each call makes 10 rounds of 50 ms real sleep plus 500 ms of looper time, about 0.5 s
        // real and 5 s looper time in all. The real sleep lets background threads make progress.
        for (int i = 0; i < 10; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); }
    }
}
