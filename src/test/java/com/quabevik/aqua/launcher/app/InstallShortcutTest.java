package com.quabevik.aqua.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quabevik.aqua.launcher.model.InstallShortcutData;
import com.quabevik.aqua.launcher.model.dao.InstallShortcutDataDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 19 (shortcut install): an INSTALL_SHORTCUT broadcast queues the shortcut in the pending-install
 * store, from which PendingShortcutInstaller reads its intent and name back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class InstallShortcutTest {

    @Test
    public void installShortcutBroadcastQueuesTheShortcut() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        Intent target = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName("com.example.mail", "com.example.mail.Inbox"));
        app.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Inbox"));
        shadowOf(Looper.getMainLooper()).idle();

        InstallShortcutDataDao dao = app.getInstallShortcutDataDao();
        for (int i = 0; i < 50 && dao.count() == 0; i++) Thread.sleep(100);
        List<InstallShortcutData> queued = dao.findAllOrderByDateUpdated();
        assertEquals(1, queued.size());
        InstallShortcutReceiver.ParsedShortcut shortcut = InstallShortcutReceiver.parseShortcut(queued.get(0));
        assertEquals("Inbox", shortcut.name);
        assertEquals(target.getComponent(), shortcut.intent.getComponent());
    }
}
