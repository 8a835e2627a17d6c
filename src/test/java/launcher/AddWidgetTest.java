package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;

import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.ShortcutReceiverActivity;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHostView;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AppWidgetItem;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Add widget: home menu "add widget" opens the widget list; the picked widget (one the user
 * made, the server's cards being out of reach), after a tap on the home panel, is placed on the desktop as a widget item saved in the item DB.
 * Each is tapped at its place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddWidgetTest {

    @Test
    public void pickedWidgetIsPlacedOnTheDesktop() throws Exception {
        // A widget the user made earlier (the list's own-widgets card): its config row and preview image.
        android.app.Application app = RuntimeEnvironment.getApplication();
        String uri = "widget-local:///1";
        ContentValues row = new ContentValues();
        row.put("uri", uri); row.put("name", "My clock"); row.put("type", "CLOCK");
        row.put("create_time", 1L); row.put("update_time", 1L);
        AppWidgetHelper.getInstance(app).getWidgetStore().database.insert("widget_config", null, row);
        try (FileOutputStream out = new FileOutputStream(AppWidgetHelper.getInstance(app).getRepository().getPreviewFile(uri))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(RuntimeEnvironment.getApplication(), true);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(home::isDesktopLoaded);
        tap(home.workspaceView.getMenuButton());
        idle();
        DialogFragment menu = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("home_menu");
        tap(menu.getDialog().findViewById(R.id.add_app_widget));
        Intent listIntent = shadowOf(home).getNextStartedActivity();

        AllWidgetActivity list = Robolectric.buildActivity(AllWidgetActivity.class, listIntent).setup().get();
        View[] item = new View[1];
        waitFor(() -> (item[0] = findText(list.getWindow().getDecorView(), "My clock")) != null
                && ((android.widget.ImageView) ((View) item[0].getParent()).findViewById(R.id.preview)).getDrawable() != null);
        tap((View) item[0].getParent());
        idle();

        DesktopView desktop = home.workspaceView.getDesktopView();
        ViewGroup panel = (ViewGroup) desktop.getChildAt(desktop.getCurrentPage());
        tap(panel);
        AppWidgetItem[] placed = new AppWidgetItem[1];
        waitFor(() -> {
            for (int i = 0; i < panel.getChildCount(); i++) {
                if (panel.getChildAt(i).getTag() instanceof AppWidgetItem) placed[0] = (AppWidgetItem) panel.getChildAt(i).getTag();
            }
            return placed[0] != null;
        });
        assertNotNull("a widget item stands on the tapped panel", placed[0]);
        assertTrue(placed[0].getProviderName().getClassName().endsWith("ClockAppWidgetProvider"));
        assertTrue("saved in the item DB", placed[0].getId() > 0);
    }

    /**
     * Pinned widgets: another app asks to pin its widget; the system hands the request to the home
     * (CONFIRM_PIN_APPWIDGET, ShortcutReceiverActivity), and the home it brings back binds the widget and shows it on
     * a panel with room, saved in the item DB.
     */
    @Test
    public void widgetPinnedByAnotherAppIsBoundAndPlaced() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo weather = new AppWidgetProviderInfo();
        weather.provider = new ComponentName("com.example.weather", "com.example.weather.WeatherWidget");
        weather.minWidth = weather.minHeight = TypedValue.createComplexDimension(60, TypedValue.COMPLEX_UNIT_DIP);
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(weather);
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true); // the user let the home bind widgets
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity home = controller.get();
        waitFor(home::isDesktopLoaded);

        // the system's side of the request the weather app made (AppWidgetManager.requestPinAppWidget)
        IPinItemRequest request = (IPinItemRequest) Proxy.newProxyInstance(IPinItemRequest.class.getClassLoader(), new Class<?>[] {IPinItemRequest.class},
                (proxy, method, args) -> method.getName().equals("getAppWidgetProviderInfo") ? weather.clone() : method.getReturnType() == boolean.class ? true : null);
        controller.pause();
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(ShortcutReceiverActivity.class, new Intent(LauncherApps.ACTION_CONFIRM_PIN_APPWIDGET).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST,
                new LauncherApps.PinItemRequest(request, LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET))).setup();
        controller.newIntent(shadowOf(app).getNextStartedActivity()).resume();
        idle();

        waitFor(() -> placedView(home, weather.provider) != null);
        View shown = placedView(home, weather.provider);
        assertNotNull("the pinned widget stands on a panel", shown);
        AppWidgetItem placed = (AppWidgetItem) shown.getTag();
        assertEquals(weather.provider, AppWidgetManager.getInstance(app).getAppWidgetInfo(placed.getAppWidgetId()).provider);
        AppWidgetItem stored = (AppWidgetItem) LauncherApplication.getInstance().getItemDao().query().id(placed.getId()).list().get(0);
        assertEquals(placed.getAppWidgetId(), stored.getAppWidgetId());
        assertTrue("shown as the app's widget", shown instanceof LauncherAppWidgetHostView);
        assertTrue("the home's widget host listens for its widgets' updates", shadowOf(home.workspaceView.appWidgetHost).isListening());
    }

    /** The view of the widget item of [provider] on the desktop's panels. */
    private static View placedView(LauncherActivity home, ComponentName provider) {
        DesktopView desktop = home.workspaceView.getDesktopView();
        for (int p = 0; p < desktop.getChildCount(); p++) {
            ViewGroup panel = (ViewGroup) desktop.getChildAt(p);
            for (int i = 0; i < panel.getChildCount(); i++) {
                Object item = panel.getChildAt(i).getTag();
                if (item instanceof AppWidgetItem && provider.equals(((AppWidgetItem) item).getProviderName())) return panel.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view under {@code view} that shows {@code text}; the other job tests find what they tap with it. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A user's tap on {@code view}: a touch down and up at the centre of what the window shows of it, dispatched to
     * the window's root, so the view on top at that place takes it. The view is shown there, with a real size.
     */
    public static void tap(View view) {
        Rect shown = new Rect();
        assertTrue(view + " is shown with a real size (" + view.getWidth() + "x" + view.getHeight() + ") in its window",
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(shown));
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // a list's click follows its pressed state
    }

    /**
     * A JobIntentService's queued {@code work} run as Android runs it: the service, created, handles it (its protected
     * onHandleWork) on a worker thread without a Looper while the test waits; what the work throws fails the test.
     */
    public static void runQueuedWork(Class<? extends JobIntentService> service, Intent work) throws Exception {
        JobIntentService created = Robolectric.buildService(service, work).create().get();
        java.lang.reflect.Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<>(() -> handle.invoke(created, work));
        new Thread(task).start();
        task.get();
    }

    /** A user's Back: the Back key down and up, sent to the root of {@code view}'s window (an activity's or a dialog's). */
    public static void back(View view) {
        view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /**
     * The frames a display shows over {@code millis} (Robolectric draws none): every 16 ms each view of {@code view}'s
     * window takes its frame's scroll step, so what scrolls on frames (a pager moving to a tapped tab) moves on.
     */
    public static void frames(View view, int millis) {
        for (int i = 0; i < millis / 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            scrollStep(view.getRootView());
        }
    }

    private static void scrollStep(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrollStep(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Runs the main looper's due work, which must come to an end: work that posts itself again (say, until a view is
     * laid out) gets the display's frames, 16 ms apart, as on a phone, and fails if it still goes on after 300 of them.
     */
    public static void settle() {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int frame = 0;
        for (; frame < 300 && !looper.isIdle(); frame++) {
            for (int i = 0; i < 1_000 && !looper.isIdle(); i++) looper.runOneTask();
            if (!looper.isIdle()) org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
        }
        // a background thread's post after the loop found the looper idle is new work, not work that goes on
        assertTrue("the main looper's work ends", frame < 300 || looper.isIdle());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }
}
