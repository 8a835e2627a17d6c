/*
 * Each instance holds two untyped slots, primary and secondary, plus an integer kind, and each
 * constructor fills the slots with different objects. Each method casts the slots to the types it
 * expects, so it only works on an instance built by a matching constructor. The File and IconSlot
 * constructor feeds extractData, and the Context-and-id constructor feeds findCachedFile and
 * writeToCache. The Context-and-kind constructor builds the version task list for findVersion, the
 * preferences constructor feeds readKeyset, and the remote-views constructor feeds
 * buildDefaultHomeNotification. The kind value itself is read only by toString.
 */
package app.launcher;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RemoteViews;

import com.airbnb.lottie.network.FileExtension;
import com.quabevik.appwidget.TaggedClickListener;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressContext;
import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressiveInputStream;
import com.quabevik.aqua.homepackbuzz.client.error.NotEnoughStorageSpaceException;
import com.quabevik.aqua.launcher.app.version.BooleanFlagReset;
import com.quabevik.aqua.launcher.app.version.FlagSetUpgrade;
import com.quabevik.aqua.launcher.app.version.FenrevioFlagSet;
import com.quabevik.aqua.launcher.app.version.IconStylePrefRemoval;
import com.quabevik.aqua.launcher.app.version.LauncherMenuShortcutUpgrade;
import com.quabevik.aqua.launcher.app.version.NoOpUpgrade;
import com.quabevik.aqua.launcher.app.version.SaloonSettingClear;
import com.quabevik.aqua.launcher.app.version.ServiceRegionTimeReset;
import com.quabevik.aqua.launcher.app.version.UpdaterEntryCleanup;
import com.quabevik.aqua.launcher.app.version.Version3022700;
import com.quabevik.aqua.launcher.app.version.VersionUpgrade;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.io.CharConversionException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import jp.co.weltalin.android.kisekae.infrastructure.okhttp.OkHttpClients;
import jp.co.weltalin.android.kisekae.notification.setting.home.DefaultSuggestionNotificationStepActivity;
import jp.co.weltalin.android.kisekae.referral.Flow;
import jp.co.weltalin.android.saloon.notification.NotificationId;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.collections.MapsKt;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

import app.text.TextBuilders;
import app.notification.channel.CustomChannelSpec;
import app.notification.channel.PullNotification;
import app.remote.cache.FenrevioUrls;
import app.ult.tracking.IconChooserPreviewOnboardingTracking;
import progress.IconSlot;
import preview.PreviewTooltipsTransition;
import app.wallpaper.LiveWallpaperController;

/*
 * Of the classes the shrinker merged here, the FIDO register call (RemoteCall) and the Firebase
 * messaging task continuations are the Play services libraries' own and stay there.
 */
public class LauncherHelper implements ResponseExtractor<Object> {
    /**
     * Holds whatever the constructor stored: a Context, File, Method, SharedPreferences,
     * PopupWindow, HTTP client, holder or other value. Methods cast it without checking, so a
     * mismatched instance fails with ClassCastException.
     */
    public Object primary;
    /**
     * Second untyped slot, cast by each method like primary; it can hold a list, key, map,
     * IconSlot, thread or factory depending on the constructor.
     */
    public Object secondary;
    // Selects which of the shared behaviours this instance performs.
    public int kind;

    /**
     * The Kotlin null check throws for a null flow before either slot is assigned.
     */
    public LauncherHelper(Context application, Flow flow) {
        this.kind = 14;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(flow, "flow");
        this.primary = application;
        this.secondary = flow;
    }

    public static String cacheFileName(String url, FileExtension fileExtension, boolean isFinal) {
        StringBuilder builder = TextBuilders.startBuilder("lottie_cache_");
        builder.append(url.replaceAll("\\W+", ""));
        // Passing true gives the final extension and false gives the temporary one. findCachedFile
        // and writeToCache both use the final name.
        builder.append(isFinal ? fileExtension.extension : fileExtension.tempExtension());
        return builder.toString();
    }

    @Override
    public Object extractData(ClientHttpResponse converterInput) {
        try {
            long contentLength = converterInput.getHeaders().getContentLength();
            long freeSpace = findFreeSpace((File) this.primary);
            // A free space of 0 means no partition was found, and the check is skipped. A missing
            // length header gives -1, which no free space is below, so it passes too. With 10 MB
            // needed and 4 MB free, the download is refused before anything is written.
            if (freeSpace > 0 && freeSpace < contentLength) {
                throw new NotEnoughStorageSpaceException(contentLength, freeSpace);
            }
            // Each read through this wrapper reports to onProgress, with contentLength as the
            // expected total.
            InputStream inputStream = new ProgressiveInputStream(converterInput.getBody(), new ProgressContext(((IconSlot) this.secondary)::onProgress, contentLength)) {};
            FileOutputStream fileOutputStream = new FileOutputStream((File) this.primary);
            try {
                byte[] buffer = new byte[1024];
                // Copying ends at the first read that returns no bytes (end of stream gives -1),
                // and the method then returns null, because the result carries no value.
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        return null;
                    }
                }
            } finally {
                // Both streams are closed whether copying finished or threw, so a failed download
                // does not leak file handles.
                inputStream.close();
                fileOutputStream.close();
            }
        } catch (Throwable thrown) {
            // Any failure, including IOException and the storage exception, is rethrown unchanged
            // although extractData declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // The HTTP client library's request-interceptor step the shrinker merged in here (it fed
    // getPrimaryHelper's holder) is its own; nothing in the app calls it, so it is left out.

    public File findCachedFile(String fileName) {
        // The JSON name is checked before the ZIP name, so if both exist the JSON file wins; null
        // means neither is cached.
        File file = new File(((Context) this.primary).getCacheDir(), cacheFileName(fileName, FileExtension.Json, true));
        if (file.exists()) {
            return file;
        }
        File file2 = new File(((Context) this.primary).getCacheDir(), cacheFileName(fileName, FileExtension.Zip, true));
        if (file2.exists()) {
            return file2;
        }
        return null;
    }

    public long findFreeSpace(File file) {
        File parentFile;
        // getFreeSpace reports 0 for a path that names no partition, such as a file not yet
        // created. The loop then climbs parent directories until one reports space or the root is
        // passed.
        long freeSpace = file.getFreeSpace();
        while (freeSpace == 0 && (parentFile = file.getParentFile()) != null) {
            freeSpace = parentFile.getFreeSpace();
            file = parentFile;
        }
        return freeSpace;
    }

    /**
     * Returns the first task, in list order, whose version lies in the range from currentVersion
     * (exclusive) to updatedVersion (inclusive). With 100 and 300, a task at 200 or 300 matches
     * but one at 100 does not; null means no task applies.
     */
    public VersionUpgrade findVersion(int currentVersion, int updatedVersion) {
        for (VersionUpgrade versionUpgrade : (List<VersionUpgrade>) this.secondary) {
            if (versionUpgrade.getVersion() > currentVersion && versionUpgrade.getVersion() <= updatedVersion) {
                return versionUpgrade;
            }
        }
        return null;
    }

    public app.cookie.Holder getPrimaryHelper() {
        // The helper is created on first use and reused afterwards. This only works while primary
        // is null or already holds a app.cookie.Holder.
        if (((app.cookie.Holder) this.primary) == null) {
            this.primary = new app.cookie.Holder(15);
        }
        return (app.cookie.Holder) this.primary;
    }

    /**
     * Same lazy creation as getPrimaryHelper, applied to the secondary slot.
     */
    public app.cookie.Holder getSecondaryHelper() {
        if (((app.cookie.Holder) this.secondary) == null) {
            this.secondary = new app.cookie.Holder(15);
        }
        return (app.cookie.Holder) this.secondary;
    }

    /**
     * The insertion order here decides which task findVersion returns first, so new tasks belong
     * in their intended position. (Three steps between FenrevioFlagSet and Version3022700, an unread
     * message badge update, an Rx database update and an icon file migration, are left out: their
     * classes exist nowhere, and nothing creates this version-task kind or calls findVersion.)
     */
    public void addVersionTasks() {
        ((List) this.secondary).add(new LauncherMenuShortcutUpgrade((Context) this.primary));
        ((List) this.secondary).add(new ServiceRegionTimeReset((Context) this.primary));
        ((List) this.secondary).add(new FlagSetUpgrade((Context) this.primary, 0));
        ((List) this.secondary).add(new NoOpUpgrade((Context) this.primary));
        ((List) this.secondary).add(new IconStylePrefRemoval((Context) this.primary));
        ((List) this.secondary).add(new FlagSetUpgrade((Context) this.primary, 1));
        ((List) this.secondary).add(new UpdaterEntryCleanup());
        ((List) this.secondary).add(new SaloonSettingClear((Context) this.primary));
        ((List) this.secondary).add(new BooleanFlagReset((Context) this.primary));
        ((List) this.secondary).add(new FenrevioFlagSet((Context) this.primary));
        ((List) this.secondary).add(new Version3022700((Context) this.primary));
    }

    /**
     * Needs the instance from the remote-views constructor: both requireNonNull calls only cast
     * and null-check the slots, and nothing else is taken from them.
     */
    public Notification buildDefaultHomeNotification(Context context, String slk) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        CustomChannelSpec customChannelSpec = new CustomChannelSpec(null, 0, 0, 7, 3);
        // The channel is created before the builder uses its id, so the id names a registered
        // channel when the notification is posted.
        PullNotification.createChannel(context, customChannelSpec);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, customChannelSpec.getChannelId());
        PullNotification.applyIconAndColor(context, notificationBuilder);
        notificationBuilder.setTicker(context.getString(R.string.text_default_home_setting_notification));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setShowWhen(true);
        notificationBuilder.setGroup(NotificationId.DEFAULT_SETTING.toString());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        Objects.requireNonNull((com.quabevik.aqua.launcher.app.shrunk.r_2) this.secondary);
        // The slk key travels as the "logs_value" extra to the activity opened when the
        // notification is tapped.
        Intent putExtra = new Intent(context, DefaultSuggestionNotificationStepActivity.class).putExtra("logs_value", slk);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(context, DefaultS…xtra(KEY_LOGS_VALUE, key)");
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call reuses the same pending intent
        // and replaces its extras. FLAG_IMMUTABLE keeps the intent from being altered by the
        // receiver.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, putExtra, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        notificationBuilder.setContentTitle(context.getString(R.string.default_home_setting_suggestion_dialog_home_title));
        notificationBuilder.setContentText(context.getString(R.string.floating_help_dialog_default_home_text1));
        Objects.requireNonNull((LiveWallpaperController) this.primary);
        String packageName = context.getPackageName();
        // areEqual tolerates null, so only an slk equal to updateSlk picks the launcher-updated
        // layout. Any other value, null included, gets the other layout.
        RemoteViews remoteViews = new RemoteViews(packageName, kotlin.jvm.internal.Intrinsics.areEqual(Version3022700.updateSlk, slk) ? R.layout.notification_default_launcher_setting_when_updated : R.layout.notification_default_browser_setting);
        notificationBuilder.setCustomContentView(remoteViews);
        notificationBuilder.setCustomHeadsUpContentView(remoteViews);
        // The expanded view is set only on Android 12 and above; earlier versions show the
        // collapsed and heads-up views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationBuilder.setCustomBigContentView(remoteViews);
        }
        return notificationBuilder.build();
    }

    /**
     * OkHttp's builder defaults to GET, so this is a plain GET with no headers or body.
     */
    public okhttp3.Request buildRecommendRequest(long homepackId) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        // For example, with homepackId = 42 the URL is BASE_URL + "42/recommendHomepacks?size=8". The page
        // size is always 8.
        builder.url(FenrevioUrls.INSTANCE.getBASE_URL() + homepackId + "/recommendHomepacks?size=8");
        return builder.build();
    }

    /**
     * The key in secondary names a hex string in the SharedPreferences in primary. An absent value
     * raises FileNotFoundException. A non-string value (ClassCastException) or malformed hex
     * (IllegalArgumentException) raises CharConversionException.
     */
    public byte[] readKeyset() throws CharConversionException, FileNotFoundException {
        try {
            String string = ((SharedPreferences) this.primary).getString((String) this.secondary, null);
            if (string != null) {
                return com.google.crypto.tink.subtle.Hex.decode(string);
            }
            throw new FileNotFoundException(String.format("can't read keyset; the pref value %s does not exist", (String) this.secondary));
        } catch (ClassCastException | IllegalArgumentException unused) {
            throw new CharConversionException(String.format("can't read keyset; the pref value %s is not a valid hex string", (String) this.secondary));
        }
    }

    /**
     * The file name comes from the URL in secondary with the final extension, so a later
     * findCachedFile for that URL finds it. An existing file of the same name is overwritten.
     */
    public File writeToCache(InputStream inputStream, FileExtension fileExtension) throws IOException {
        String cacheFileName = cacheFileName((String) this.secondary, fileExtension, true);
        File file = new File(((Context) this.primary).getCacheDir(), cacheFileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                // The buffered data is flushed before the file is handed back, so callers read the
                // complete content.
                fileOutputStream.flush();
                return file;
            } finally {
                fileOutputStream.close();
            }
        } finally {
            // The outer finally closes the input even when the output file cannot be opened.
            inputStream.close();
        }
    }

    @Override
    public String toString() {
        // Only the Method and List constructor sets kind 0; it prints, for example,
        // "com.x.Foo.bar() [a, b]". Every other kind falls back to Object.toString.
        switch (this.kind) {
            case 0:
                return String.format("%s.%s() %s", new Object[]{((Method) this.primary).getDeclaringClass().getName(), ((Method) this.primary).getName(), (List) this.secondary});
            default:
                return super.toString();
        }
    }

    /**
     * Both arguments are null-checked before assignment; this is the shape
     * buildDefaultHomeNotification casts to.
     */
    public LauncherHelper(LiveWallpaperController remoteViewsFactory, com.quabevik.aqua.launcher.app.shrunk.r_2 contentIntentFactory) {
        this.kind = 12;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(remoteViewsFactory, "remoteViewsFactory");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(contentIntentFactory, "contentIntentFactory");
        this.primary = remoteViewsFactory;
        this.secondary = contentIntentFactory;
    }

    /**
     * No checks are made, so the caller must supply slot values that fit the methods it will call.
     */
    public LauncherHelper(Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Three outcomes: 13 stores a client built from the shared builder with secondary left null.
     * 19 leaves both slots null. Any other kind stores the push page type and section constants.
     */
    public LauncherHelper(int kind) {
        this.kind = kind;
        if (kind != 13) {
            if (kind == 19) {
                return;
            }
            this.primary = UltConst.PageType.NOTIFICATION_PUSH;
            this.secondary = UltConst.Sec.PUSH;
        } else {
            okhttp3.OkHttpClient.Builder defaultOkHttpClientBuilder = OkHttpClients.INSTANCE.createBuilder();
            Objects.requireNonNull(defaultOkHttpClientBuilder);
            this.primary = defaultOkHttpClientBuilder.build();
        }
    }

    /**
     * The list in secondary starts empty and mutable, to be filled after construction.
     */
    public LauncherHelper(String str) {
        this.kind = 16;
        this.primary = str;
        this.secondary = new ArrayList();
    }

    /**
     * Kind 7 builds the onboarding popup; any other kind builds the version task list.
     */
    public LauncherHelper(Context context, int kind) {
        this.kind = kind;
        if (kind != 7) {
            // Both slots must be set before addVersionTasks, which casts secondary to a list and
            // primary to a Context.
            this.secondary = new ArrayList();
            this.primary = context;
            addVersionTasks();
            return;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.primary = new PopupWindow(context);
        this.secondary = IconChooserPreviewOnboardingTracking.INSTANCE;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_preview_onboarding, null, false);
        ((PopupWindow) this.primary).setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        ((PopupWindow) this.primary).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ((PopupWindow) this.primary).setContentView(view);
        ((PopupWindow) this.primary).setFocusable(true);
        ((PopupWindow) this.primary).setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // For a 1080x2400 screen with a 400 px subtraction, the previews get height 2000 and width
        // 1080 × 2000 / 2400 = 900.
        Resources resources = view.getResources();
        int heightPixels = resources.getDisplayMetrics().heightPixels;
        // The previews keep the screen's aspect ratio within the height left for them.
        int previewHeight = heightPixels - resources.getDimensionPixelSize(R.dimen.subtract_onboarding);
        float previewWidth = resources.getDisplayMetrics().widthPixels * ((float) previewHeight / heightPixels);
        View previews = view.findViewById(R.id.previews);
        previews.getLayoutParams().width = (int) previewWidth;
        previews.getLayoutParams().height = previewHeight;
        View contentView = ((PopupWindow) this.primary).getContentView();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(contentView, "popupWindow.contentView");
        IconChooserPreviewOnboardingTracking tracking = (IconChooserPreviewOnboardingTracking) this.secondary;
        PreviewTooltipsTransition transition = new PreviewTooltipsTransition(contentView, tracking);
        // A tap anywhere on the content view is routed through the tagged listener, which receives
        // the transition and this helper.
        view.setOnClickListener(new TaggedClickListener(transition, this, 9));
    }

    public LauncherHelper(File file, IconSlot iconSlot) {
        this.kind = 3;
        this.primary = file;
        this.secondary = iconSlot;
        // The parent directories are created up front so that extractData can open the file for
        // writing.
        file.getParentFile().mkdirs();
    }

    /** The default-home setting notification factory, with its default remote views and content intent factories. */
    public LauncherHelper() {
        // Delegates to the two-argument constructor with fresh default factories, giving kind 12.
        this(new LiveWallpaperController(), new com.quabevik.aqua.launcher.app.shrunk.r_2());
    }

    /**
     * With defaults 3, both arguments are ignored and may be null. With 0, both are used, and a
     * null then fails the delegate's null check.
     */
    public LauncherHelper(LiveWallpaperController remoteViewsFactory, com.quabevik.aqua.launcher.app.shrunk.r_2 contentIntentFactory, int defaults) {
        // Bit 1 of defaults creates a controller and bit 2 creates a content intent factory; a clear bit
        // passes the given argument instead.
        this((defaults & 1) != 0 ? new LiveWallpaperController() : remoteViewsFactory, (defaults & 2) != 0 ? new com.quabevik.aqua.launcher.app.shrunk.r_2() : contentIntentFactory);
    }

    /**
     * The arrays are stored as given, so later changes by the caller show through.
     */
    public LauncherHelper(byte[] entryName, byte[] entryData) {
        this.kind = 17;
        this.primary = entryName;
        this.secondary = entryData;
    }

    /**
     * Kind 15 keeps the context as given and wraps id in a one-entry map under "id". Other kinds
     * keep the application context and the raw id, which is the shape findCachedFile and
     * writeToCache expect.
     */
    public LauncherHelper(Context context, String id, int kind) {
        this.kind = kind;
        if (kind != 15) {
            this.primary = context.getApplicationContext();
            this.secondary = id;
            return;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        this.primary = context;
        this.secondary = MapsKt.mapOf(new kotlin.Pair("id", id));
    }

    public LauncherHelper(Object value) {
        this.kind = 18;
        this.primary = value;
        // The constructing thread is recorded next to the value.
        this.secondary = Thread.currentThread();
    }

    public LauncherHelper(Context application, String imei, String homeStorageName) {
        SharedPreferences defaultSharedPreferences;
        this.kind = 9;
        this.secondary = imei;
        // Preferences are opened from the application context, so the helper holds no reference to
        // a shorter-lived context.
        Context applicationContext = application.getApplicationContext();
        // A null storage name selects the default preferences; any other name opens a private
        // preferences file of that name.
        if (homeStorageName == null) {
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        } else {
            defaultSharedPreferences = applicationContext.getSharedPreferences(homeStorageName, Context.MODE_PRIVATE);
        }
        this.primary = defaultSharedPreferences;
    }

    public LauncherHelper(Method method, List list) {
        this.kind = 0;
        this.primary = method;
        // The view is read-only through this helper, but later changes to the original list still
        // show in toString.
        this.secondary = Collections.unmodifiableList(list);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as-is. The declared
        // return type lets callers write "throw sneakyThrow(e)", although it never returns.
        throw (T) thrown;
    }
}
