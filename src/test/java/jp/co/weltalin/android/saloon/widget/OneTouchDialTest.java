package jp.co.weltalin.android.saloon.widget;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.widget.OneTouchDialActivity;
import com.quabevik.aqua.launcher.widget.RegisterContactFragment;
import com.quabevik.aqua.launcher.widget.database.ContactRoomDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** "next" turns the dial to slots 4-6; tapping the empty slot 4 opens its registration screen, whose "from contacts" opens the contact picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OneTouchDialTest.ShadowWidgetService.class)
public class OneTouchDialTest {

    /**
     * The widget redraws itself for its provider (updateAppWidget(ComponentName, ...)), which Android's widget service
     * passes to each of the provider's widgets in turn; Robolectric's AppWidgetManager drops such an update, and applies
     * the others on the thread that sends them. The time of the last one applied tells when the widget's redraws have settled.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetService extends ShadowAppWidgetManager {
        static volatile long lastUpdate;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        @Override
        protected synchronized void updateAppWidget(int[] ids, RemoteViews views) {
            super.updateAppWidget(ids, views);
            lastUpdate = System.nanoTime();
        }
    }

    @Test
    public void nextPageThenTapAnEmptySlotOpensRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(OneTouchDialProvider.class, R.layout.appwidget_one_touch_dial_layout);

        // Placed on the home screen, the widget draws its first page (slots 1-3); the user taps "next" once that is shown.
        slotShown(manager, id, "1");
        new OneTouchDialProvider().onReceive(app, new Intent("oneTouchDial.next"));
        View slot = slotShown(manager, id, "4");
        View widget = shadowOf(manager).getViewFor(id);
        // The home screen shows the widget at its provider's least size (250x110dp); the slot is tapped there.
        float dp = app.getResources().getDisplayMetrics().density;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.setContentView(widget, new ViewGroup.LayoutParams((int) (250 * dp), (int) (110 * dp)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a slot is a finger's size", slot.getWidth() >= 48 * dp && slot.getHeight() >= 48 * dp);
        tap(slot);

        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("4", tap.getDataString());
        OneTouchDialActivity activity = Robolectric.buildActivity(OneTouchDialActivity.class, tap).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("OneTouchDialWidget") instanceof RegisterContactFragment);
        // its "from contacts", tapped at its place, opens the device's contact picker for the slot
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "contacts.app";
        picker.activityInfo.name = "contacts.app.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), picker);
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.findViewById(R.id.phone_book));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(120, pick.requestCode);
    }

    /**
     * Waits (up to 5 s) for the widget's first unregistered slot to show the given number, with no redraw in the last
     * 300 ms (each redraw reads the page when it starts, so one that started before a page turn lands after it), and returns it.
     */
    private static View slotShown(AppWidgetManager manager, int id, String number) throws InterruptedException {
        View slot = null;
        for (int i = 0; i < 100 && (slot == null || !number.equals(((TextView) slot).getText().toString())
                || System.nanoTime() - ShadowWidgetService.lastUpdate < 300_000_000L); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            slot = shadowOf(manager).getViewFor(id).findViewById(R.id.layout_widget_contact_items).findViewById(R.id.unregistered_contact);
        }
        return slot;
    }

    /** A slot with a stored contact, while the contacts and call permissions are not granted: the slot shows its number, not the contact's view. */
    @Test
    public void storedContactWithoutPermissionShowsTheSlotNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactRoomDatabase.Companion.getDatabase(app).getOpenHelper().getWritableDatabase()
                .execSQL("INSERT OR REPLACE INTO `contacts` (`index`, `Id`, `Name`, `PhoneNumber`) VALUES (1, '7', 'Mum', '0123')");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // placed on the home screen, the widget gets Android's update and draws its first page (slots 1-3)
        int id = shadowOf(manager).createWidget(OneTouchDialProvider.class, R.layout.appwidget_one_touch_dial_layout);
        View slot = null, contact = null;
        for (int i = 0; i < 100 && (slot == null || !"1".equals(((TextView) slot).getText().toString())
                || contact.getVisibility() != View.GONE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            slot = shadowOf(manager).getViewFor(id).findViewById(R.id.layout_widget_contact_items).findViewById(R.id.unregistered_contact);
            contact = slot == null ? null : ((View) slot.getParent()).findViewById(R.id.contact_item);
        }
        assertEquals("1", ((TextView) slot).getText().toString());
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals(View.GONE, contact.getVisibility());
    }
}
