package com.quabevik.aqua.launcher.app.iconedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.iconedit.adapter.IconListAdapter;
import com.quabevik.aqua.launcher.app.iconedit.util.IconPickerDialog;
import com.quabevik.aqua.launcher.app.iconedit.viewholder.FenrevioImageViewHolder;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzLoginActivity;
import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.common.ui.view.ViewPagerIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import launcher.AddWidgetTest;
import launcher.WallpaperFromHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import account.store.AccountStore;
import jp.co.weltalin.cybevio.YJLoginManager;
import servers.Servers;

/**
 * The icon editor opened from a dock item's menu (Edit); its gallery page's "add images" opens the image
 * picker, whose picked photo is imported into the page; tapping it makes it the item's icon in the item DB.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class ChangeItemIconTest {
    /** The colour of the theme service's seed icon myicon-0.png of theme 1001 (a disc). */
    private static final int ORANGE = 0xFFE65100;

    private LauncherActivity activity;
    private ShortcutItem item;

    /**
     * Starts home with the photo in the media store, opens the dock item's icon editor, picks the photo through the
     * empty gallery page's "add images" and taps the imported image, which it returns.
     */
    private View pickIntoIconEditor(File photo) throws Exception {
        LauncherApplication app = LauncherApplication.getInstance();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(WallpaperFromHomeTest.MediaProvider.class, MediaStore.AUTHORITY);
        WallpaperFromHomeTest.MediaProvider.photo = photo.getAbsolutePath();
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        item = openIconEditorPage(activity, 3);
        waitFor(() -> activity.findViewById(R.id.add_image_button) != null && activity.findViewById(R.id.add_image_button).isShown());
        AddWidgetTest.tap(activity.findViewById(R.id.add_image_button));  // the empty gallery page's "add images"
        waitFor(() -> activity.findViewById(R.id.gallery_list) != null
                && ((RecyclerView) activity.findViewById(R.id.gallery_list)).findViewHolderForAdapterPosition(0) != null);
        AddWidgetTest.tap(((RecyclerView) activity.findViewById(R.id.gallery_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail));
        AddWidgetTest.tap(activity.findViewById(R.id.commit_chooser));
        RecyclerView gallery = activity.findViewById(R.id.local_gallery_list);
        waitFor(() -> gallery.findViewHolderForAdapterPosition(1) != null);
        View image = gallery.findViewHolderForAdapterPosition(1).itemView;
        AddWidgetTest.tap(image);
        return image;
    }

    @Test
    public void pickedImageBecomesItemIcon() throws Exception {
        LauncherApplication app = LauncherApplication.getInstance();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        View image = pickIntoIconEditor(photo);

        ShortcutItem stored = (ShortcutItem) app.getItemDao().query().id(item.getId()).list().get(0);
        assertEquals(((ImageData) image.getTag()).getUri(), ((Icon.MyIcon) stored.getCustomIcon()).getUri().toString());
    }

    /**
     * An animated PNG picked (loop.png: 8x8, two frames, red then blue, playing forever) becomes the item's animated
     * icon in the item DB, the one its import stored for it, and the dock item shows it as an animated icon.
     */
    @Test
    public void pickedAnimatedImageBecomesItemAnimatedIcon() throws Exception {
        LauncherApplication app = LauncherApplication.getInstance();
        File photo = new File(app.getCacheDir(), "loop.png");
        java.nio.file.Files.copy(ChangeItemIconTest.class.getResourceAsStream("loop.png"), photo.toPath());
        View image = pickIntoIconEditor(photo);

        ShortcutItem stored = (ShortcutItem) app.getItemDao().query().id(item.getId()).list().get(0);
        assertNotNull(((ImageData) image.getTag()).getAnimatedUri());
        assertEquals(((ImageData) image.getTag()).getAnimatedUri(), ((Icon.AnimatedIcon) stored.getCustomAnimatedIcon()).getUri().toString());
        assertNotNull(((IconLabelView) activity.workspaceView.getDockView().findViewWithTag(item)).getAnimatedIconDrawable());
    }

    /**
     * Server icons: signed in to the theme service (stand-in), whose account downloaded a
     * theme with icons, the editor's downloaded page lists that theme; a tap lists its icons, and
     * a tap on one downloads it (/myicon/{id}/file) and makes it the item's icon in the item DB and
     * on the dock.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void serverIconBecomesItemIcon() throws Exception {
        Servers.start();
        LauncherApplication app = LauncherApplication.getInstance();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        // Signed in to the login SDK (the account as the SDK stores it), then to the theme service
        // through its login screen, whose sign-in page sends the app a code for its token.
        YJLoginManager.getInstance().init(app, "client-1", "yj-client-1:/callback");
        AccountStore.getInstance().saveLoginYid(app, "yid-1");
        AccountStore.getInstance().saveIdTokenString(app, "yid-1", "h.p.s");
        HomepackbuzzLoginActivity login = Robolectric.buildActivity(HomepackbuzzLoginActivity.class,
                new Intent("com.quabevik.aqua.launcher.web.intent.action.SHOW").setData(Uri.parse("/login"))).setup().get();
        WebView page = login.windowManager.getTopWindow().webView;
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        signIn.setInstanceFollowRedirects(false);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signIn.getHeaderField("Location"));
        waitFor(login::isFinishing);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // the account downloads the starter theme 1001, which has two icons
        app.getHomepackbuzzClient().getApi()
                .downloadFenrevioXmlFile("1001", new File(app.getCacheDir(), "1001.xml"), null);
        ShortcutItem item = openIconEditorPage(activity, 1);

        RecyclerView themes = activity.findViewById(R.id.rv_downloaded_list);
        waitFor(() -> themes.findViewHolderForAdapterPosition(0) instanceof FenrevioImageViewHolder);
        View theme = themes.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(theme.getWidth() > 0 && theme.getHeight() > 0);
        AddWidgetTest.tap(theme);
        GridView icons = ((IconPickerDialog) ShadowDialog.getLatestDialog()).gridView;
        waitFor(() -> icons.getChildCount() > 0);
        ImageView shown = icons.getChildAt(0).findViewById(R.id.itemicon_icon_image);
        waitFor(() -> colourAt(shown, shown.getWidth() / 2, shown.getHeight() / 2) == ORANGE);
        assertEquals(2, icons.getChildCount());
        assertEquals(ORANGE, colourAt(shown, shown.getWidth() / 2, shown.getHeight() / 2));
        AddWidgetTest.tap(icons.getChildAt(0).findViewById(R.id.itemicon_icon_selector_view));

        // the seed's first icon (myicon-0.png of theme 1001: an orange disc) is the dock item's icon
        waitFor(() -> ((ShortcutItem) app.getItemDao().query().id(item.getId()).list().get(0)).getCustomIcon() != null);
        ShortcutItem stored = (ShortcutItem) app.getItemDao().query().id(item.getId()).list().get(0);
        assertEquals("myicon:/100100", ((Icon.MyIcon) stored.getCustomIcon()).getUri().toString());
        IconLabelView dockIcon = activity.workspaceView.getDockView().findViewWithTag(item);
        Rect icon = dockIcon.getIconBounds();
        waitFor(() -> colourAt(dockIcon, icon.centerX(), icon.centerY()) == ORANGE);
        assertEquals(ORANGE, colourAt(dockIcon, icon.centerX(), icon.centerY()));
    }

    /** Recommended icons: the editor's first page lists those of the theme service's starter theme 1001, whose shortcut opens the dock item's app. */
    @Test
    public void recommendedIconsOfItemsApp() throws Exception {
        Servers.start();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(LauncherApplication.getInstance(), true);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        openIconEditorPage(activity, 0);
        RecyclerView icons = activity.findViewById(R.id.rv_icon_list);
        waitFor(() -> icons.getAdapter().getItemCount() > 4 && icons.findViewHolderForAdapterPosition(4) != null);
        // after the undo, default and transparent rows: theme 1001's two icons
        assertEquals("myicon:/100100", ((IconListAdapter) icons.getAdapter()).getIconList().get(3).getImageData().getUri());
        assertEquals("myicon:/100101", ((IconListAdapter) icons.getAdapter()).getIconList().get(4).getImageData().getUri());
        assertTrue(icons.findViewHolderForAdapterPosition(4).itemView.getWidth() > 0);
    }

    /**
     * No recommended icon: while the theme service fails (its theme 1001 unreadable), the recommended page shows
     * only its word to try again; once the service answers, a tap on it lists the icons recommended for the item's app.
     */
    @Test
    public void noRecommendedIconOffersRetry() throws Exception {
        Servers.start();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(LauncherApplication.getInstance(), true);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        java.nio.file.Path theme = java.nio.file.Path.of("target/servers/data/theme/themes/1001/fenrevio.xml");
        java.nio.file.Path away = theme.resolveSibling("fenrevio.xml.away");
        RecyclerView icons;
        TextView error;
        java.nio.file.Files.move(theme, away);
        try {
            openIconEditorPage(activity, 0);
            icons = activity.findViewById(R.id.rv_icon_list);
            error = ((View) icons.getParent()).findViewById(R.id.errorView);
            waitFor(error::isShown);
        } finally {
            java.nio.file.Files.move(away, theme);
        }
        assertEquals(activity.getString(R.string.itemicon_network_connection_error_retry_button_title), error.getText().toString());
        assertFalse(icons.isShown());
        AddWidgetTest.tap(error);
        waitFor(icons::isShown);
        assertFalse(error.isShown());
        assertEquals("myicon:/100100", ((IconListAdapter) icons.getAdapter()).getIconList().get(3).getImageData().getUri());
    }

    /** Scale: the editor's scale page lists the modes by name; the one tapped is the item's stored scale mode. */
    @Test
    public void tappedScaleModeIsStored() throws Exception {
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(LauncherApplication.getInstance(), true);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShortcutItem item = openIconEditorPage(activity, 4);
        AddWidgetTest.tap(AddWidgetTest.findText(activity.findViewById(R.id.itemicon_pager), activity.getString(R.string.icon_scale_match_width)));
        ShortcutItem stored = (ShortcutItem) LauncherApplication.getInstance().getItemDao().query().id(item.getId()).list().get(0);
        assertEquals(IconLabelView.IconScaleMode.MATCH_WIDTH.name(), stored.getScaleMode());
    }

    /** The colour a view shows at a point. */
    private static int colourAt(View view, int x, int y) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(x, y);
    }

    /** Starts the home screen with a dock item, opens the icon editor from its menu (Edit) and taps a page's tab. */
    private static ShortcutItem openIconEditorPage(LauncherActivity activity, int page) throws InterruptedException {
        waitFor(activity::isDesktopLoaded);
        ShortcutItem item = new ShortcutItem();
        item.setOriginalTitle("Settings");
        item.setOriginalIntent(new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings", "com.android.settings.Settings"));
        item.getCellRect().set(0, 0, 1, 1);
        activity.workspace.getDock().addChild(item);
        LauncherApplication.getInstance().getItemDao().save(item);
        activity.bindWorkspace(activity.workspace);
        AddWidgetTest.settle();

        longPress(activity.workspaceView.getDockView().findViewWithTag(item));
        AddWidgetTest.tap(activity.popupLayerView.findViewWithTag(WorkspaceItemPopup.PopupMenuItem.Edit));
        waitFor(() -> activity.findViewById(R.id.itemicon_main_indicator) != null);
        AddWidgetTest.tap(((ViewPagerIndicator) activity.findViewById(R.id.itemicon_main_indicator)).getTabView(page));
        AddWidgetTest.frames(activity.workspaceView, 1000);  // the pager moves to the tapped tab
        return item;
    }

    /** A user's long press on {@code view}: a touch held at its centre past the long-press time, then lifted (the item is dragged meanwhile). */
    private static void longPress(View view) {
        Rect shown = new Rect();
        assertTrue(view + " is shown with a real size", view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty());
        View root = view.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        AddWidgetTest.settle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the dropped item settles back in its cell
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
