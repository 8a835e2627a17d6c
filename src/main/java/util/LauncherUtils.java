/*
 * Gathers static launcher helpers and four small interface implementations into one class with no
 * instance fields. The static methods that touch the running app reach it through
 * LauncherApplication.HomeSettingsHelper.requireInstance(): they crop and store a custom icon
 * image, refresh the home screen, and list icon URIs used on the workspace or on the current
 * desktop page. Other static helpers convert CIE lightness and sRGB components, check connectivity
 * and screen size, and forward to the kotlinx produce builder. The instance methods act as a Gson
 * object constructor, an OkHttp DNS resolver, a Glide GIF-to-bytes transcoder, a share action that
 * targets one app's activity, and a default-port resolver for HttpHost. In lookup and
 * getDefaultPort, checked exceptions escape without being declared by going through sneakyThrow.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.room.p_2;

import com.bumptech.glide.util.ByteBufferUtil;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import logging.ErrorLogger;
import ads.banner.MiscUtils;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.ImageUris;
import app.option.Options;
import app.buffer.ByteArrayResource;
import app.cache.SystemUtil;
import bitmap.transcode.ResourceTranscoder;
import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.engine.Resource;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.Workspace;
import com.google.gson.internal.ObjectConstructor;

import jp.co.weltalin.android.customlog.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.internal.Symbol;

import okhttp3.Dns;
import share.Sharer;

import org.apache.http.HttpHost;
import org.apache.http.conn.UnsupportedSchemeException;

/**
 * Because there are no instance fields, primary, secondary, tertiary and any new instance all
 * behave the same.
 */
public class LauncherUtils implements ResourceTranscoder, ObjectConstructor, Dns, Sharer {
    public static int cachedIndex = -1;
    public static int counter;
    /**
     * Each array lists platform android.R attribute ids next to the library's R ids of the same
     * names, so anything that reads values back by position depends on this order.
     */
    public static final int[] ATTRS_COLOR = new int[]{android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, R.attr.alpha, R.attr.lStar};
    public static final int[] ATTRS_FONT_PROVIDER = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery, R.attr.fontProviderSystemFontFamily};
    public static final int[] ATTRS_FONT_FAMILY_FONT = new int[]{android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
    public static final int[] ATTRS_GRADIENT = new int[]{android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type, android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode, android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX, android.R.attr.endY};
    public static final int[] ATTRS_COLOR_STOP_GRADIENT = new int[]{android.R.attr.color, android.R.attr.offset};

    public static final float[][] RGB_TO_LMS_MATRIX = new float[][]{{0.401288f, 0.650173f, -0.051461f}, {-0.250268f, 1.204414f, 0.045854f}, {-0.002079f, 0.048952f, 0.953127f}};
    public static final float[][] LMS_TO_RGB_MATRIX = new float[][]{{1.8620678f, -1.0112547f, 0.14918678f}, {0.38752654f, 0.62144744f, -0.00897398f}, {-0.0158415f, -0.03412294f, 1.0499644f}};
    /**
     * Each row gives one output channel, and each array is applied to an (R, G, B) or (L, M, S)
     * column vector; the middle row of RGB_TO_XYZ_MATRIX holds the luminance weights 0.2126,
     * 0.7152 and 0.0722.
     */
    public static final float[][] RGB_TO_XYZ_MATRIX = new float[][]{{0.41233894f, 0.35762063f, 0.18051042f}, {0.2126f, 0.7152f, 0.0722f}, {0.01932141f, 0.11916382f, 0.9503448f}};
    /**
     * This reference white has Y scaled to 100, so lightnessToColor multiplies its normalized X, Y
     * and Z by these values to give ColorUtils.XYZToColor the 0–100 range it expects.
     */
    public static final float[] WHITE_POINT_D65 = new float[]{95.047f, 100.0f, 108.883f};
    public static final LauncherUtils primary = new LauncherUtils();
    public static final LauncherUtils secondary = new LauncherUtils();
    /**
     * These kotlinx Symbol markers are compared by identity, so each one must remain a single
     * shared object.
     */
    public static final Object CONDITION_FALSE = new Symbol("CONDITION_FALSE");
    public static final Object LIST_EMPTY = new Symbol("LIST_EMPTY");
    public static final LauncherUtils tertiary = new LauncherUtils();

    public LauncherUtils() {
    }

    /**
     * The Gson factory argument is ignored, so the instance is the same as one made with the
     * no-argument constructor.
     */
    public LauncherUtils(com.google.gson.internal.ConstructorConstructor factory) {
    }

    /**
     * Returns false when there is no home activity, the icon URI has no crop parameters, no stored
     * image matches it, or no crop rect can be read; every exception during writing is logged and
     * also gives false.
     */
    public static final boolean saveMyIcon(Icon.MyIcon myIcon) {
        File file;
        Intrinsics.checkNotNullParameter(myIcon, "icon");
        IconManager icons = LauncherApplication.HomeSettingsHelper.requireInstance().getIconManager();
        Activity homeActivity = LauncherApplication.HomeSettingsHelper.requireInstance().getHomeActivity();
        if (homeActivity == null) {
            return false;
        }
        if (!IconUtils.hasCropParams(myIcon.getUri())) {
            return false;
        }
        ImageData sourceImage = icons.findImageByUri(myIcon.getUri().toString());
        if (sourceImage == null) {
            return false;
        }
        Rect cropRect = IconUtils.getCropRect(myIcon.getUri());
        if (cropRect == null) {
            return false;
        }
        // If the stored path can't be decoded, this yields null and the createBitmap call below
        // throws, which the catch turns into false.
        Bitmap sourceBitmap = BitmapFactory.decodeFile(sourceImage.getData());
        Matrix matrix = new Matrix();
        // Random UUID names are drawn until one does not exist in filesDir, so an existing cropped
        // image is never overwritten.
        do {
            file = new File(LauncherApplication.HomeSettingsHelper.requireInstance().getApplicationContext().getFilesDir(), UUID.randomUUID().toString());
        } while (file.exists());
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // The identity matrix means no scaling. A crop rect that extends beyond the source
            // bitmap makes createBitmap throw IllegalArgumentException, which ends in false.
            Bitmap croppedBitmap = Bitmap.createBitmap(sourceBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), matrix, true);
            // PNG is lossless, so the quality value of 100 has no effect.
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            if (Uri.fromFile(file).getPath() == null) {
                return false;
            }
            ImageData croppedImage = new ImageData();
            DisplayMetrics displayMetrics = homeActivity.getResources().getDisplayMetrics();
            String iconUriString = ImageUris.imageUri.buildUpon().appendPath(file.getName()).build().toString();
            Intrinsics.checkNotNullExpressionValue(iconUriString, "imageUri.buildUp\u2026      .build().toString()");
            Uri iconUri = Uri.parse(iconUriString);
            Intrinsics.checkNotNullExpressionValue(iconUri, "parse(this)");
            // myIcon is changed in place, so after a true result the caller's object refers to the
            // new image URI.
            myIcon.setUri(iconUri);
            croppedImage.setUri(iconUriString);
            croppedImage.setData(file.getAbsolutePath());
            croppedImage.setWidth(croppedBitmap.getWidth());
            croppedImage.setHeight(croppedBitmap.getHeight());
            // The density is recorded from the home activity's current display metrics, not from
            // the source image.
            croppedImage.setDpi(displayMetrics.densityDpi);
            croppedImage.setType(ImageUris.presetType);
            croppedImage.setContentType("image");
            croppedImage.setDateUpdated(System.currentTimeMillis());
            // Adding the row comes last, after all of the metadata has been set.
            icons.dao.add(croppedImage);
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * Stores display mode 1 in the preference, then posts a task built from the home activity to
     * that activity's UI thread; when no home activity exists, only the preference is written.
     */
    public static final void refreshLauncher(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        LauncherPrefsKeys.workspaceDisplayOptionDisplayMode.setValue(context, 1);
        Activity homeActivity = LauncherApplication.HomeSettingsHelper.requireInstance().getHomeActivity();
        if (homeActivity != null) {
            homeActivity.runOnUiThread(new p_2(homeActivity, 17));
        }
    }

    /**
     * Returns a new, empty list when the workspace view or its tag is null; otherwise it maps
     * every preset-type used icon on the tagged Workspace to its URI string.
     */
    public static final List<String> getWorkspaceIconUris() {
        ArrayList<String> arrayList;
        FrameLayout workspaceView = LauncherApplication.HomeSettingsHelper.requireInstance().getWorkspaceView();
        Object tag;
        if (workspaceView != null) {
            tag = workspaceView.getTag();
        } else {
            tag = null;
        }
        if (tag == null) {
            return new ArrayList<>();
        }
        Iterable usedIcons = IconUtils.collectUsedIcons((Workspace) tag, ImageUris.presetType);
        // collectionSizeOrDefault presizes the list with the iterable's size when it is a
        // Collection, and with 10 otherwise.
        arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(usedIcons, 10));
        Iterator iterator = usedIcons.iterator();
        while (iterator.hasNext()) {
            arrayList.add(((UsedIcon) iterator.next()).getIconUriString());
        }
        return arrayList;
    }

    /**
     * Looks only at the desktop's current page. A missing view at any level, or a tag that is not
     * a Panel, gives an empty list, because instanceof is false for null.
     */
    public static final List<String> getPanelIconUris() {
        ArrayList<String> arrayList;
        WorkspaceView workspaceView = LauncherApplication.HomeSettingsHelper.requireInstance().getWorkspaceView();
        Object tag = null;
        DesktopView desktopView = workspaceView == null ? null : workspaceView.getDesktopView();
        ViewGroup currentPageView = desktopView == null ? null : desktopView.getCurrentPageView();
        if (currentPageView != null) {
            tag = currentPageView.getTag();
        }
        if (!(tag instanceof Panel)) {
            return new ArrayList<>();
        }
        Iterable usedIcons = IconUtils.collectUsedIcons((Panel) tag, ImageUris.presetType);
        arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(usedIcons, 10));
        Iterator iterator = usedIcons.iterator();
        while (iterator.hasNext()) {
            arrayList.add(((UsedIcon) iterator.next()).getIconUriString());
        }
        return arrayList;
    }

    /**
     * Converts CIE L* to an sRGB gray. For example, L* 50 gives fy = 66/116 ≈ 0.569 and a cube of
     * about 0.184, so X ≈ 17.5, Y ≈ 18.4 and Z ≈ 20.1 go to XYZToColor, which returns a mid gray.
     */
    public static int lightnessToColor(float lstar) {
        // Values below 1 and above 99 are clamped to pure black and pure white before any math
        // runs.
        boolean isBlack = lstar < 1.0f;
        if (isBlack) {
            return Color.BLACK;
        }
        if (lstar > 99.0f) {
            return Color.WHITE;
        }
        float fy = (lstar + 16.0f) / 116.0f;
        boolean aboveKappa = lstar > 8.0f;
        float yComponent = aboveKappa ? fy * fy * fy : lstar / 903.2963f;
        float cube = fy * fy * fy;
        // X and Z use their own test on the cube itself: cube values at or below 0.008856452 fall
        // back to the linear segment.
        boolean aboveEpsilon = cube > 0.008856452f;
        float xComponent = aboveEpsilon ? cube : ((fy * 116.0f) - 16.0f) / 903.2963f;
        if (!aboveEpsilon) {
            cube = ((fy * 116.0f) - 16.0f) / 903.2963f;
        }
        float[] whitePoint = WHITE_POINT_D65;
        return androidx.core.graphics.ColorUtils.XYZToColor(xComponent * whitePoint[0], yComponent * whitePoint[1], cube * whitePoint[2]);
    }

    /**
     * Returns true only when the active network reports a transport of cellular (0), Wi-Fi (1),
     * Ethernet (3) or VPN (4). A missing ConnectivityManager, active network or capabilities
     * object gives false.
     */
    public static final boolean isOnline(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities == null) {
            return false;
        }
        return networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(0) || networkCapabilities.hasTransport(3) || networkCapabilities.hasTransport(4);
    }

    /**
     * The threshold is 600dp of smallest width, for example 411 gives false and 800 gives true;
     * since it uses the application context, it follows the app configuration and not that of a
     * single activity.
     */
    public static final boolean isTablet(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context.getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Turns an 8-bit sRGB component into linear light on a 0–100 scale. For example, 255 gives
     * 100, 128 gives about 21.6 through the power curve, and 10 gives 0.0392/12.92·100 ≈ 0.30
     * through the linear segment.
     */
    public static float gammaToLinear(int component) {
        boolean isNonLinear;
        float normalized = component / 255.0f;
        if (normalized <= 0.04045f) {
            isNonLinear = false;
        } else {
            isNonLinear = true;
        }
        return (isNonLinear ? (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4000000953674316d) : normalized / 12.92f) * 100.0f;
    }

    public static final ReceiveChannel produceChannel(CoroutineScope coroutineScope, CoroutineContext context, int capacity, BufferOverflow bufferOverflow, CoroutineStart coroutineStart, Function1 onCompletion, Function2 block) {
        return kotlinx.coroutines.channels.ProduceKt.produce(coroutineScope, context, capacity, bufferOverflow, coroutineStart, onCompletion, block);
    }

    /**
     * Bit 1 of mask replaces the context with EmptyCoroutineContext and bit 2 replaces the
     * capacity with 0, so a mask of 3 applies both; overflow is always SUSPEND, start is always
     * DEFAULT, and there is no completion handler.
     */
    public static ReceiveChannel produceChannel$default(CoroutineScope coroutineScope, CoroutineContext context, int capacity, Function2 block, int mask) {
        return produceChannel(coroutineScope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, (mask & 2) != 0 ? 0 : capacity, BufferOverflow.SUSPEND, CoroutineStart.DEFAULT, null, block);
    }

    /**
     * Gives relative luminance on a 0–100 scale. For example, L* 50 gives (66/116)³·100 ≈ 18.4,
     * and L* 8 takes the linear branch and gives about 0.886.
     */
    public static float lightnessToLuminance(float lstar) {
        boolean aboveKappa = lstar > 8.0f;
        if (aboveKappa) {
            return ((float) Math.pow((lstar + 16.0d) / 116.0d, 3.0d)) * 100.0f;
        }
        return (lstar / 903.2963f) * 100.0f;
    }

    @Override
    public Object construct() {
        // Each call returns a new, empty TreeMap, so Gson fills map fields with key-sorted maps.
        return new TreeMap();
    }

    /**
     * Returns every address the platform resolver gives for hostname, as a list.
     */
    @Override
    public List lookup(String hostname) {
        try {
            Intrinsics.checkNotNullParameter(hostname, "hostname");
            try {
                InetAddress[] allByName = InetAddress.getAllByName(hostname);
                Intrinsics.checkNotNullExpressionValue(allByName, "InetAddress.getAllByName(hostname)");
                return ArraysKt.toList(allByName);
            } catch (NullPointerException e) {
                // A NullPointerException from getAllByName is turned into an UnknownHostException
                // that keeps the original as its cause, so callers see a normal resolution
                // failure.
                UnknownHostException unknownHostException = new UnknownHostException(MiscUtils.concat("Broken system behaviour for dns lookup of ", hostname));
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        } catch (Throwable thrown) {
            // This catch also catches the UnknownHostException built just above and rethrows it
            // unchanged, without a checked declaration.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        // ByteBufferUtil.toBytes hands the array over without copying only when it spans exactly
        // from offset 0 to its full length; otherwise it copies the bytes into a new array.
        ByteBuffer byteBuffer = ((GifDrawable) resource.get()).getBuffer();
        byte[] bytes = ByteBufferUtil.toBytes(byteBuffer);
        // The result holds the GIF's raw encoded bytes, not decoded frames.
        return new ByteArrayResource(bytes);
    }

    public Intent createTwitterShareIntent(Context context, String text, Uri uri) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.STREAM", uri);
        // This second setType replaces text/plain, so the intent is sent as image/jpeg while
        // keeping both the TEXT and STREAM extras.
        intent.setType("image/jpeg");
        // The first activity whose package starts with
        // com.twitter.android wins; null is returned when none matches.
        List activities = SystemUtil.queryLauncherActivities(context.getPackageManager(), intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities != null) {
            Iterator it = activities.iterator();
            while (it.hasNext()) {
                ResolveInfo resolveInfo = (ResolveInfo) it.next();
                if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // Setting the class name makes the intent explicit, so it opens that activity
                    // directly with no chooser.
                    intent.setClassName(activityInfo.packageName, activityInfo.name);
                    return intent;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns a boxed Float, for example a token of 3 with a scale of 1.5 gives 4.5.
     * JsonReader.nextInt throws when the next token is not an int-valued number or numeric string.
     */
    public Object readScaledNumber(JsonReader reader, float scale) throws IOException {
        return reader.nextInt() * scale;
    }

    @Override
    public void share(Activity activity, String text, Uri uri) {
        // The intent is built fresh on every call, so the app's presence is checked each time.
        Intent twitterShareIntent = createTwitterShareIntent(activity, text, uri);
        if (twitterShareIntent == null) {
            try {
                URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ErrorLogger.log(e);
                activity.startActivityForResult(twitterShareIntent, 0);
                return;
            }
            // No fallback exists when no Twitter activity was found.
            throw null;
        }
        // Request code 0 sends the result back to the activity's onActivityResult.
        activity.startActivityForResult(twitterShareIntent, 0);
    }

    /**
     * An explicit port greater than 0 takes priority. Otherwise the scheme is matched without
     * regard to case, so an "HTTPS" host with port -1 gives 443, and any scheme other than http or
     * https throws UnsupportedSchemeException.
     */
    public int getDefaultPort(HttpHost httphost) {
        try {
            int port = httphost.getPort();
            if (port > 0) {
                return port;
            }
            String schemeName = httphost.getSchemeName();
            if (schemeName.equalsIgnoreCase("http")) {
                return 80;
            }
            if (!schemeName.equalsIgnoreCase("https")) {
                throw new UnsupportedSchemeException(MiscUtils.concat(schemeName, " protocol is not supported"));
            }
            return 443;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T is never checked, so any throwable passes through as
        // it is. The RuntimeException return type lets callers write throw sneakyThrow(...) so the
        // compiler treats the path as ending there.
        throw (T) thrown;
    }
}
