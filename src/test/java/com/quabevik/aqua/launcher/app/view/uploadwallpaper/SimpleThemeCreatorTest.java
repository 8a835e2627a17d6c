package com.quabevik.aqua.launcher.app.view.uploadwallpaper;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.quabevik.aqua.launcher.app.ApplyThemeTest;
import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.FenrevioDownloadActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploadFormPanel;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzLoginActivity;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.IconChooserFragment;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.PresetResources;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery.GalleryImagesFragment;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Panel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import account.store.AccountStore;
import app.dialog.AlertController2;
import jp.co.weltalin.cybevio.YJLoginManager;
import launcher.AddWidgetTest;
import servers.Servers;

/**
 * The theme gallery's link opens the simple theme creator, which lists the device's images; a tapped image
 * becomes the theme's background, "next" opens the icon chooser with it, where the user picks an icon preset, and
 * "complete" builds the preview on the template theme and opens the upload form, which asks for sign-in; signed in,
 * the form (its board listed by name) is filled in, the theme is posted to the theme service (stand-in) with the
 * picked image as its panel's background and the preset's icons, and its page opens with the share dialog; applied
 * from its link, it is home's panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class, shadows = {SimpleThemeCreatorTest.MediaBitmaps.class, SimpleThemeCreatorTest.PlatformSpinner.class})
public class SimpleThemeCreatorTest {

    /** The device's media store with one image, a PNG file (the gallery lists it, the creator opens it). */
    public static class Images extends ContentProvider {
        static File png;
        @Override public boolean onCreate() { return true; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor images = new MatrixCursor(new String[] {"_id", "_display_name", "bucket_display_name", "date_added"});
            images.addRow(new Object[] {7L, "a.png", "Camera", 1L});
            return images;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageOpensIconChooserAndUploadForm() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SingleImageThemeCreatorActivity activity = openCreatorWithRedPicture();
        ViewGroup list = activity.findViewById(R.id.gallery_list);

        tap(list.getChildAt(0).findViewById(R.id.selected_view));
        waitFor(() -> ThemeMaterials.Companion.getHolder().getBackgrounds().size() == 1);
        // the picked image is stored as the theme's background, scaled down to the screen's width
        String stored = Uri.parse(ThemeMaterials.Companion.getHolder().getBackgrounds().get(0).getCroppedUri()).getPath();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        waitFor(() -> {
            Bitmap background = BitmapFactory.decodeFile(stored);
            return background != null && background.getWidth() == width && background.getHeight() == width * 3 / 4
                    && isRed(background.getPixel(width / 2, width * 3 / 4 - 1));
        });

        tap(activity.findViewById(R.id.next));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_single_image) instanceof IconChooserFragment);
        // the icon chooser's preview shows it as the background
        ViewGroup pages = activity.findViewById(R.id.previews);
        waitFor(() -> {
            View preview = pages.getChildCount() == 0 ? null : pages.getChildAt(0).findViewById(R.id.preview_background);
            if (preview == null || preview.getWidth() == 0) return false;
            Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
            preview.draw(new Canvas(shown));
            return isRed(shown.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
        });
        // its icon row shows the upload entry and the preset icons, in rows of real size
        ViewGroup icons = activity.findViewById(R.id.icons);
        assertTrue(icons.getChildCount() > 1 && icons.getChildAt(1).getWidth() > 0 && icons.getChildAt(1).getHeight() > 0);
        // the user picks the third icon preset: its card is highlighted and the preset is the theme's
        tap(icons.getChildAt(3));
        int checked = activity.getColor(R.color.bg_simple_preview_check_alpha_color);
        assertEquals(checked, ((CardView) icons.getChildAt(3).findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor());
        assertTrue(checked != ((CardView) icons.getChildAt(1).findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor());

        // "complete" builds the theme's preview on the creator's template theme (downloaded from the
        // theme service's stand-in) and opens the upload form; its boards need a signed-in user, so
        // with none the form asks the user to sign in.
        waitFor(() -> new java.io.File(activity.getCacheDir(), "temp.xml").length() > 0);
        tap(activity.findViewById(R.id.complete));
        String askSignIn = activity.getString(R.string.ask_show_userlogin_for_upload);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), askSignIn));
        FenrevioUploadFormPanel form = (FenrevioUploadFormPanel) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof FenrevioUploadFormPanel).findFirst().get();

        // Signed in to the login SDK (the account stored as the SDK stores it after a sign-in), the
        // user confirms: the theme service's login page opens in a web view; its sign-in sends the
        // page back to the app with a code, which the app trades for the service's token.
        YJLoginManager.getInstance().init(application, "client-1", "yj-client-1:/callback");
        AccountStore.getInstance().saveLoginYid(application, "yid-1");
        AccountStore.getInstance().saveIdTokenString(application, "yid-1", "h.p.s");
        shadowOf(Looper.getMainLooper()).idle();
        tap(((AlertController2) ShadowDialog.getLatestDialog()).positiveButton);
        shadowOf(Looper.getMainLooper()).idle();
        signIn(activity, shadowOf(activity).getNextStartedActivityForResult().intent);

        // The form loads its options for the signed-in user; after the privacy notice the user picks
        // a style, publishes it and the theme is posted; the service's theme page opens with the
        // share dialog of the new theme.
        waitFor(() -> form.aaBoard.getCount() == 1 && form.getPrivacyWarningDialog() != null);
        // the board list shows the user's board by its name
        String board = form.aaBoard.getItem(0).getLabel();
        assertTrue(board, board.startsWith("Board of user"));
        waitFor(() -> ApplyThemeTest.find(form.spinnerBoard, v -> v instanceof TextView && board.contentEquals(((TextView) v).getText())) != null);
        View notice = form.getPrivacyWarningDialog().getWindow().getDecorView();
        tap(notice.findViewById(R.id.privacy_warning_checkbox));
        tap(notice.findViewById(R.id.privacy_warning_ok));
        tap(form.spinnerStyleCategory);
        tap(AddWidgetTest.findText(shadowOf(application).getLatestPopupWindow().getContentView(), form.aaStyleCategory.getItem(1).getLabel()));
        drag(form.scrollRootView, -200); // up to its publish choices
        tap(form.publishRadioButtonPublic);
        tap(form.findViewById(R.id.ok_button));
        // the theme's page on the service opens (other activities started on the way are passed over)
        Intent[] started = new Intent[1];
        BooleanSupplier pageOpened = () -> started[0] != null && started[0].getComponent().getClassName().equals(HomepackbuzzActivity.class.getName());
        waitFor(() -> pageOpened.getAsBoolean() || (started[0] = shadowOf(activity).getNextStartedActivity()) != null && pageOpened.getAsBoolean());
        Intent themePage = started[0];
        // the theme's screenshots taken for the upload are removed
        assertFalse(new File(activity.getFilesDir(), "theme_material/screenshots").exists());
        long themeId = themePage.getLongExtra("theme_id", -1);
        assertTrue(themeId > 0); // the id the service gave the posted theme
        HomepackbuzzActivity web = Robolectric.buildActivity(HomepackbuzzActivity.class, themePage).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return web.getSupportFragmentManager().findFragmentByTag("referral_dialog") != null;
        });
        assertEquals(themeId, web.getSupportFragmentManager().findFragmentByTag("referral_dialog").requireArguments().getLong("theme_id"));

        // On the service, the posted theme's panel has the picked picture as its background (a files.zip entry), its
        // settings shortcut the chosen preset's icon ...
        File posted = new File("target/servers/data/theme/themes/" + themeId);
        String xml = Files.readString(new File(posted, "fenrevio.xml").toPath());
        Matcher background = Pattern.compile("<background>file:/+([^<]+)</background>").matcher(xml);
        Matcher icon = Pattern.compile("<custom-icon>file:/+([^<]+)</custom-icon>").matcher(xml);
        assertTrue(background.find() && icon.find());
        try (ZipFile files = new ZipFile(new File(posted, "files.zip"))) {
            Bitmap picture = BitmapFactory.decodeStream(files.getInputStream(files.getEntry(background.group(1))));
            assertTrue(isRed(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
            Bitmap settings = BitmapFactory.decodeStream(files.getInputStream(files.getEntry(icon.group(1))));
            Bitmap preset = BitmapFactory.decodeResource(activity.getResources(), PresetResources.THEME_3.getSetting());
            assertEquals(preset.getPixel(16, 16), settings.getPixel(settings.getWidth() / 2, settings.getHeight() / 2));
        }
        // ... and the theme applied again from its link is home's panel with that picture.
        FenrevioDownloadActivity download = Robolectric.buildActivity(FenrevioDownloadActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("aqua://launcher/fenrevio/download?id=" + themeId))).create().get();
        ApplyThemeTest.applyThrough(download);
        assertTrue(download.isFinishing());
        Panel panel = (Panel) home.workspaceView.getDesktopView().getCurrentPageView().getTag();
        Panel storedPanel = (Panel) LauncherApplication.getInstance().getItemDao().query().id(panel.getId()).list().get(0);
        assertTrue(isRed(drawn(panel.getBackground().getDrawable())));
        assertTrue(isRed(drawn(storedPanel.getBackground().getDrawable())));
    }

    /**
     * The picked picture can no longer be loaded when the user opens its crop screen (it was deleted from the device,
     * and the system's "clear cache" removed the app's cached copy): the crop button's saving dialog, which can't be
     * cancelled and while it shows makes the button ignore taps, closes again; the crop screen stays, nothing cropped.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropOfPictureThatDidNotLoadClosesSavingDialog() throws Exception {
        // a new process has no image loader yet (an earlier test's keeps its cache in that test's folder)
        com.bumptech.glide.Glide.tearDown();
        Application application = RuntimeEnvironment.getApplication();
        SingleImageThemeCreatorActivity activity = openCreatorWithRedPicture();
        ViewGroup list = activity.findViewById(R.id.gallery_list);
        tap(list.getChildAt(0).findViewById(R.id.selected_view));
        waitFor(() -> ThemeMaterials.Companion.getHolder().getBackgrounds().size() == 1);
        String stored = ThemeMaterials.Companion.getHolder().getBackgrounds().get(0).getCroppedUri();
        waitFor(() -> new File(Uri.parse(stored).getPath()).length() > 0);
        tap(activity.findViewById(R.id.next));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pages = activity.findViewById(R.id.previews);
        waitFor(() -> pages.getChildCount() > 0 && pages.getChildAt(0).findViewById(R.id.crop).getWidth() > 0);

        // the picture is deleted from the device and the app's cache cleared; the user opens the page's crop screen
        // and, its picture not shown, taps crop
        assertTrue(Images.png.delete());
        deleteContents(application.getCacheDir());
        tap(pages.getChildAt(0).findViewById(R.id.crop));
        waitFor(() -> activity.findViewById(R.id.button_crop) != null && activity.findViewById(R.id.button_crop).getWidth() > 0);
        Thread.sleep(500); // the picture's load ends (with nothing)
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment crop = activity.getSupportFragmentManager().findFragmentById(R.id.container_single_image);
        assertTrue(crop instanceof app.crop2.CropWallpaperFragment);
        tap(activity.findViewById(R.id.button_crop));
        waitFor(() -> !activity.processDialog.isShowing());
        assertEquals(stored, ThemeMaterials.Companion.getHolder().getBackgrounds().get(0).getCroppedUri());
        assertEquals(crop, activity.getSupportFragmentManager().findFragmentById(R.id.container_single_image));
    }

    /** The home that opened the creator. */
    private LauncherActivity home;

    /**
     * A red picture in the device's images; from the home, the theme gallery's link opens the creator, whose gallery
     * lists the picture.
     */
    private SingleImageThemeCreatorActivity openCreatorWithRedPicture() throws Exception {
        Servers.start();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Images.png = new File(application.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(Images.png)) {
            Bitmap picked = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picked.eraseColor(Color.RED);
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Images.class, "media");
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(application, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(home::isDesktopLoaded);
        HomepackbuzzActivity gallery = Robolectric.buildActivity(HomepackbuzzActivity.class,
                new Intent(application, HomepackbuzzActivity.class).setData(Uri.parse("https://localhost:8080/"))).setup().get();
        gallery.webViewClient.shouldOverrideUrlLoading(gallery.windowManager.getTopWindow().webView, "aqua://launcher/theme/builder/simple");
        SingleImageThemeCreatorActivity activity = Robolectric.buildActivity(SingleImageThemeCreatorActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        ViewGroup list = activity.findViewById(R.id.gallery_list);
        waitFor(() -> list.getChildCount() == 1);
        return activity;
    }

    /** What the system's "clear cache" removes: everything in the app's cache folder. */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }

    /** The creator turned to landscape (Android recreates it) shows one gallery, not a second one over the first. */
    @Test
    public void creatorTurnedToLandscapeShowsOneGallery() throws Exception {
        Servers.start();
        Application application = RuntimeEnvironment.getApplication();
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(application, true);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(home::isDesktopLoaded);
        HomepackbuzzActivity gallery = Robolectric.buildActivity(HomepackbuzzActivity.class,
                new Intent(application, HomepackbuzzActivity.class).setData(Uri.parse("https://localhost:8080/"))).setup().get();
        gallery.webViewClient.shouldOverrideUrlLoading(gallery.windowManager.getTopWindow().webView, "aqua://launcher/theme/builder/simple");
        ActivityController<SingleImageThemeCreatorActivity> creator = Robolectric.buildActivity(SingleImageThemeCreatorActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup();

        RuntimeEnvironment.setQualifiers("+land");
        creator.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, creator.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GalleryImagesFragment).count());
    }

    /** A user's drag of {@code view} by {@code dy} from its centre, held still before the lift (no fling). */
    public static void drag(View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
        AddWidgetTest.frames(view, 500);
    }

    /**
     * The theme service's login page (the login intent's screen): its stand-in signs a new account
     * in and sends the page back with a code, which the app trades for the service's token; the
     * screen's result goes back to the caller, if any.
     */
    public static void signIn(Activity caller, Intent loginIntent) throws Exception {
        HomepackbuzzLoginActivity login = Robolectric.buildActivity(HomepackbuzzLoginActivity.class, loginIntent).setup().get();
        WebView page = login.windowManager.getTopWindow().webView;
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        signIn.setInstanceFollowRedirects(false);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signIn.getHeaderField("Location"));
        waitFor(login::isFinishing);
        if (caller != null) shadowOf(caller).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** MediaStore's images read as the platform reads them (Robolectric's MediaStore answers a blank 100 x 100 bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * A row picked in a spinner's list reaches its listener with the row's view, as on the platform (Robolectric's
     * spinner hands the listener no view).
     */
    @Implements(AbsSpinner.class)
    public static class PlatformSpinner extends ShadowAbsSpinner {
        @RealObject AbsSpinner spinner;

        @Implementation
        protected void setSelection(int position) {
            spinner.setSelection(position, false);
        }
    }

    /** The colour at the centre of what the drawable draws. */
    private static int drawn(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean isRed(int colour) {
        return Color.red(colour) > 240 && Color.green(colour) < 16 && Color.blue(colour) < 16;
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }
}
