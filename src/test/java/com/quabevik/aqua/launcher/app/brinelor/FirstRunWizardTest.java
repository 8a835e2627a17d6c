package com.quabevik.aqua.launcher.app.brinelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.otherlauncher.OtherLauncherImportTest;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.cache.SystemUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import launcher.AddWidgetTest;
import servers.Servers;

/**
 * First-run wizard: started with an installed theme app's package name (as
 * FenrevioDownloadActivity does before any desktop exists), the wizard loads that theme and, with it
 * or with its bare fallback when the theme app holds no theme, writes the first desktop to the item
 * database. The first start walks the wizard: a starting theme from the theme service (stand-in), the
 * icon tutorial, the import from another launcher and the default home setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class, shadows = FirstRunWizardTest.Providers.class)
public class FirstRunWizardTest {

    /** Robolectric's package manager lists no content providers; this one lists the installed packages' ones. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class Providers extends ShadowApplicationPackageManager {
        @Implementation
        protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
            List<ProviderInfo> found = new ArrayList<>();
            for (PackageInfo p : RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
                if (p.providers != null) Collections.addAll(found, p.providers);
            }
            return found;
        }
    }

    @Test
    public void firstStartWalksTheWizardToTheFirstDesktop() throws Exception {
        Servers.start();
        long started = System.currentTimeMillis() - 1000;
        BrineLorActivity wizard = walkTheWizard(OtherLauncherImportTest.Favorites.class);

        assertTrue(shadowOf(wizard).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // the wizard's end queues the optimize notification's worker
        assertEquals(1, androidx.work.WorkManager.getInstance(wizard).getWorkInfosForUniqueWork("optimize_notification").get().size());
        List<String> titles = new ArrayList<>();
        for (ShortcutItem item : LauncherApplication.getInstance2().getItemDao().query().type(ShortcutItem.class).<ShortcutItem>list()) titles.add(item.getTitle());
        List<Folder> folders = LauncherApplication.getInstance2().getItemDao().query().type(Folder.class).list();
        assertTrue(titles.toString(), titles.containsAll(List.of("Settings", "Camera", "Mail", "Calc")));
        assertEquals(1, folders.size());
        assertEquals("Tools", folders.get(0).getTitle());
        assertEquals(1, LauncherApplication.getInstance2().getItemDao().query().containerId(folders.get(0).getId()).count());
        // the theme's download reaches the stats service (stand-in) at the client's next flush
        Map<?, ?> event = FirstRunWizardTest.<Map<?, ?>>waitFor(() -> statsEvent("FenrevioDownloadEvent", wizard.currentFenrevioId, started), v -> true);
        assertEquals(Locale.getDefault().getCountry(), event.get("country"));
        assertEquals(Locale.getDefault().toString(), event.get("language"));
    }

    /** The other launcher's favorites hold an application row without intent: the import leaves out that row alone. */
    @Test
    public void aFavoritesRowWithoutIntentLeavesTheOtherItemsOfTheImport() throws Exception {
        Servers.start();
        walkTheWizard(OtherLauncherImportTest.FavoritesWithRowWithoutIntent.class);

        List<String> titles = new ArrayList<>();
        for (ShortcutItem item : LauncherApplication.getInstance2().getItemDao().query().type(ShortcutItem.class).<ShortcutItem>list()) titles.add(item.getTitle());
        List<Folder> folders = LauncherApplication.getInstance2().getItemDao().query().type(Folder.class).list();
        assertTrue(titles.toString(), titles.containsAll(List.of("Settings", "Camera", "Mail", "Calc")));
        assertFalse(titles.toString(), titles.contains("Broken"));
        assertEquals(1, folders.size());
        assertEquals("Tools", folders.get(0).getTitle());
        assertEquals(1, LauncherApplication.getInstance2().getItemDao().query().containerId(folders.get(0).getId()).count());
    }

    /**
     * Walks the first start's wizard with real taps, with another launcher installed as the default home
     * whose favorites provider is the given one: a starting theme, the icon tutorial, the import of that
     * launcher and the default home setting, up to the wizard's end.
     */
    private static BrineLorActivity walkTheWizard(Class<? extends android.content.ContentProvider> favoritesProvider) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Another launcher is installed, is the default home and serves its favorites.
        ProviderInfo favorites = new ProviderInfo();
        favorites.packageName = "com.android.launcher";
        favorites.authority = "com.android.launcher2.settings";
        favorites.name = favoritesProvider.getName();
        favorites.exported = true;
        PackageInfo other = new PackageInfo();
        other.packageName = favorites.packageName;
        other.applicationInfo = favorites.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.providers = new ProviderInfo[] {favorites};
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(other);
        Robolectric.buildContentProvider(favoritesProvider).create(favorites);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo otherHome = new ResolveInfo();
        otherHome.activityInfo = new ActivityInfo();
        otherHome.activityInfo.packageName = other.packageName;
        otherHome.activityInfo.name = "com.android.launcher2.Launcher";
        packages.addResolveInfoForIntent(home, otherHome);

        LauncherApplication.getInstance2().getItemDao().clear();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ActivityController<BrineLorActivity> controller = Robolectric.buildActivity(BrineLorActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        BrineLorActivity wizard = controller.get();
        AddWidgetTest.tap(wizard.findViewById(R.id.next));

        // The starting themes: the first one is picked and its preview taken.
        RecyclerView themes = waitFor(() -> wizard.findViewById(R.id.fenrevio_list), v -> ((RecyclerView) v).getChildCount() > 0);
        AddWidgetTest.tap(themes.getChildAt(0).findViewById(R.id.item));
        AddWidgetTest.tap(wizard.findViewById(R.id.fenrevio_preview_ok));
        // The icon tutorial: a layout pattern, then the icon style the theme brings.
        RecyclerView patterns = waitFor(() -> wizard.findViewById(R.id.icon_pattern_recycle_view), v -> ((RecyclerView) v).getChildCount() > 0);
        AddWidgetTest.tap(patterns.getChildAt(0));
        AddWidgetTest.tap(wizard.findViewById(R.id.next));
        assertEquals(4, wizard.currentStep);
        assertTrue(wizard.progressDialog == null || !wizard.progressDialog.isShowing());
        AddWidgetTest.tap(wizard.findViewById(R.id.next));
        // The import: the other launcher found at the start.
        ListView launchers = waitFor(() -> wizard.findViewById(R.id.launcher_select_view), v -> true);
        assertEquals(2, launchers.getCount());
        AddWidgetTest.tap(launchers.getChildAt(0));
        // The default home: the request, which this launcher wins.
        AddWidgetTest.tap(FirstRunWizardTest.<View>waitFor(() -> wizard.findViewById(R.id.set_default_home), v -> true));
        assertEquals("tutorial_DefaultSettingFragment", LauncherPrefsKeys.DEFAULT_SETTING_OPENED_FROM.getValue(wizard));
        packages.removeResolveInfosForIntent(home, other.packageName);
        controller.pause().resume();
        waitFor(() -> wizard.isFinishing() ? wizard : null, v -> true);
        return wizard;
    }

    /** The event of this type and theme in a batch that the stats stand-in received since the given time. */
    private static Map<?, ?> statsEvent(String type, long fenrevioId, long since) {
        File[] batches = new File("target/servers/data/stats/events").listFiles(f -> f.lastModified() >= since);
        for (File batch : batches == null ? new File[0] : batches) {
            try {
                for (Map<?, ?> item : new ObjectMapper().readValue(batch, Map[].class)) {
                    Map<?, ?> event = (Map<?, ?>) item.get("event");
                    if (type.equals(item.get("type")) && ((Number) event.get("fenrevioId")).longValue() == fenrevioId) return event;
                }
            } catch (IOException stillBeingWritten) {
                // read again on the next round
            }
        }
        return null;
    }

    /** Idles the main looper until the view (or object) is there and meets the condition. */
    private static <T> T waitFor(Supplier<Object> find, Predicate<Object> ready) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            Object found = find.get();
            if (found != null && ready.test(found)) return (T) found;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("not reached");
    }

    @Test
    public void themeFromPackageBecomesTheFirstDesktop() throws Exception {
        PackageInfo theme = new PackageInfo();
        theme.packageName = "com.example.theme";
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = theme.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(theme);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrineLorActivity.class).putExtra("packageName", theme.packageName);
        Robolectric.buildActivity(BrineLorActivity.class, intent).setup();
        for (int i = 0; i < 100 && !SystemUtil.hasDesktop(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SystemUtil.hasDesktop());
    }

    /** An install referrer naming a theme: the wizard looks it up and opens on its preview; taking it loads that theme. */
    @Test
    public void referrerThemeOpensInThePreview() throws Exception {
        Servers.start();
        LauncherPrefsKeys.ReferrerPrefs.installReferrer.setValue(RuntimeEnvironment.getApplication(), "utm_source=store&utm_content=fenrevio_1002");
        BrineLorActivity wizard = Robolectric.buildActivity(BrineLorActivity.class).setup().get();
        AddWidgetTest.tap(wizard.findViewById(R.id.next));
        waitFor(() -> wizard.findViewById(R.id.theme_preview), v -> ((View) v).getVisibility() == View.VISIBLE);
        assertEquals(1002L, wizard.wizardState.fenrevioEntry.id);
        assertEquals(2, wizard.wizardState.fenrevioEntry.getScreenshotUrls().size());
        AddWidgetTest.tap(wizard.findViewById(R.id.fenrevio_preview_ok));
        assertEquals(1002L, wizard.currentFenrevioId);
    }

    /** The first start (no desktop yet, wizard not skipped): the home screen starts the wizard. */
    @Test
    public void firstStartOpensTheWizard() {
        LauncherApplication.getInstance2().getItemDao().clear();
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(BrineLorActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
