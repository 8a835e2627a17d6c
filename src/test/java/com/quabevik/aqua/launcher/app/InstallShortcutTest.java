package com.quabevik.aqua.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.model.InstallShortcutData;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.InstallShortcutDataDao;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Shortcut install: an INSTALL_SHORTCUT broadcast queues the shortcut in the pending-install
 * store, from which PendingShortcutInstaller reads its intent and name back; the home screen places
 * it on the desktop once loaded, and one that comes while home is paused once home is back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class InstallShortcutTest {

    @Test
    public void installShortcutBroadcastQueuesTheShortcut() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        Intent target = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName("com.example.mail", "com.example.mail.Inbox"));
        install(app, target, "Inbox");

        InstallShortcutDataDao dao = app.getInstallShortcutDataDao();
        waitFor(() -> dao.count() > 0);
        List<InstallShortcutData> queued = dao.findAllOrderByDateUpdated();
        assertEquals(1, queued.size());
        InstallShortcutReceiver.ParsedShortcut shortcut = InstallShortcutReceiver.parseShortcut(queued.get(0));
        assertEquals("Inbox", shortcut.name);
        assertEquals(target.getComponent(), shortcut.intent.getComponent());

        // No home was running, so the home starts (from the worker, after the entry is stored); once its desktop is
        // loaded the shortcut stands on it.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LauncherActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<LauncherActivity> home = Robolectric.buildActivity(LauncherActivity.class).setup();
        waitFor(() -> dao.count() == 0);
        assertNotNull(placed(home.get(), "Inbox"));

        // One that comes while home is paused is placed when home is back.
        home.pause();
        install(app, new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName("com.example.chat", "com.example.chat.Main")), "Chat");
        waitFor(() -> dao.count() > 0);
        idle();
        assertEquals(1, dao.count());
        home.resume();
        waitFor(() -> dao.count() == 0);
        ShortcutItem chat = placed(home.get(), "Chat");
        assertEquals(1, app.getItemDao().query().id(chat.getId()).count());
    }

    private static void install(LauncherApplication app, Intent target, String name) {
        app.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, name));
        idle();
    }

    /** The desktop item titled [title], shown by its view. */
    private static ShortcutItem placed(LauncherActivity home, String title) throws InterruptedException {
        ShortcutItem[] found = new ShortcutItem[1];
        waitFor(() -> {
            com.quabevik.aqua.launcher.model.ModelTreeUtil.traverse(home.workspace, (context, item) -> {
                if (item instanceof ShortcutItem && title.equals(((ShortcutItem) item).getTitle())) found[0] = (ShortcutItem) item;
            });
            return found[0] != null;
        });
        assertNotNull(home.workspaceView.getDesktopView().findViewWithTag(found[0]));
        return found[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
    }
}
