/*
 * Static helpers the launcher calls from many places: reading the wallpaper and other packages'
 * drawables, showing toasts, checking installed packages and the default home activity, switching
 * the system bars to translucent by platform level, measuring the navigation bar, starting
 * activities with a toast on failure, and listing launcher activities through a retrying query.
 * The only shared mutable state is the public flag pair isFirstInstall and activityResumed, which
 * other code sets and the launcher-activity query reads to decide when to stop retrying. Other
 * helpers read the item store through LauncherApplication, walk the model tree to collect widget
 * URIs, and drop old preference keys.
 */
package com.quabevik.aqua.launcher.util;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityOptionsCompat;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.quabevik.appwidget.WidgetGlobal;
import com.quabevik.appwidget.WidgetUtil;
import app.widget2.WidgetBindInfo;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.common.ui.BuzzToast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LauncherUtils {
    /**
     * getResourceDrawable falls back to this app's own resources when a requested package name
     * contains this string.
     */
    public static final String BUZZ_LAUNCHER_PACKAGE = "com.quabevik.aqua.launcher";

    public static final String AMAZON_APP_STORE_PACKAGE_NAME = "com.amazon.venezia";

    /**
     * Framework dimen names, looked up in the "android" package by getNavigationBarHeight and
     * chosen by screen orientation.
     */
    private static final String NAV_BAR_HEIGHT_RES_NAME = "navigation_bar_height";

    private static final String NAV_BAR_HEIGHT_LANDSCAPE_RES_NAME = "navigation_bar_height_landscape";

    /**
     * Both switches are true, so the two support checks depend only on the SDK level and, for
     * Lollipop, the model set below.
     */
    private static final boolean ENABLE_KITKAT_TRANSPREANT_SYSTEM_UI = true;
    private static final boolean ENABLE_LOLLIPOP_TRANSPREANT_SYSTEM_UI = true;

    /**
     * Build.MODEL values for which isSupportTransparentSystemUIForLollipop returns false, so these
     * devices take the KitKat translucent-flag path instead. The match is exact string equality,
     * so a model name not in the set, such as one with an extra suffix, is not excluded.
     */
    private static final Set<String> TransparentErrorOnLollipop = new HashSet<String>();
    static {
        TransparentErrorOnLollipop.add("SM-G900S");
        TransparentErrorOnLollipop.add("SM-G900K");
        TransparentErrorOnLollipop.add("SM-G900L");
        TransparentErrorOnLollipop.add("SM-G900A");
        TransparentErrorOnLollipop.add("SM-G900F");
        TransparentErrorOnLollipop.add("SM-G900H");
        TransparentErrorOnLollipop.add("SM-G900R4");
        TransparentErrorOnLollipop.add("SM-G900T");
        TransparentErrorOnLollipop.add("SM-G900V");
        TransparentErrorOnLollipop.add("SM-G900RZWAUSC");
        TransparentErrorOnLollipop.add("SM-G900P");
        TransparentErrorOnLollipop.add("SM-G900W8");
        TransparentErrorOnLollipop.add("SM-G900FD");
        TransparentErrorOnLollipop.add("SM-G900");
        TransparentErrorOnLollipop.add("SM-G901F");
    }

    /**
     * Millisecond units; ONE_DAY is 86,400,000, and PeriodOfUseHelper multiplies it by day counts.
     */
    public static final long ONE_SECOND = 1000L;
    public static final long ONE_MINUTES = ONE_SECOND * 60L;
    public static final long ONE_HOUR = ONE_MINUTES * 60L;
    public static final long ONE_DAY = ONE_HOUR * 24L;

    /**
     * queryLauncherActivityResolveInfo sleeps 3000 ms between attempts and gives up after 3000 * 6
     * + 2000 = 20,000 ms of accumulated delay.
     */
    private static final long QUERY_INTENT_ACTIVITIES_DELAY = 3000L;
    private static final long QUERY_INTENT_ACTIVITIES_TIMEOUT = QUERY_INTENT_ACTIVITIES_DELAY * 6 + 2000L;

    /**
     * One shared ACTION_MAIN + CATEGORY_LAUNCHER intent, used only as the query passed to
     * queryIntentActivities.
     */
    private static final Intent INTENT_LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /**
     * Plain static flags with no synchronization; queryLauncherActivityResolveInfo reads both on
     * every retry, so what it does depends on their values at that moment.
     */
    public static boolean isFirstInstall = false;
    public static boolean activityResumed = false;

    /**
     * Returns null when a live wallpaper is active (getWallpaperInfo is non-null) or no wallpaper
     * drawable exists. A BitmapDrawable hands back its own bitmap. Any other drawable is drawn
     * into a new ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap getWallPaperBitmap(Context context) {
        Bitmap wallpaperTex = null;
        
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        if (wallpaperManager.getWallpaperInfo() == null) {
            Drawable realWallpaperDrawable = wallpaperManager.getDrawable();
            if (realWallpaperDrawable != null) {
                if (realWallpaperDrawable instanceof BitmapDrawable) 
                    wallpaperTex = ((BitmapDrawable)realWallpaperDrawable).getBitmap();
                else {
                    int width = realWallpaperDrawable.getIntrinsicWidth();
                    int height = realWallpaperDrawable.getIntrinsicHeight();
                    wallpaperTex = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(wallpaperTex);
                    realWallpaperDrawable.setBounds(0, 0, width, height);
                    realWallpaperDrawable.draw(canvas);
                }
            }
        }
        
        return wallpaperTex;
    }
    
    /**
     * Resolves a drawable by name in another package's resources. A missing package or resource
     * name gives null, because the exceptions are swallowed. For a missing name, loadDrawable's
     * getDrawable(0) throws Resources.NotFoundException, and that exception is what yields the
     * null.
     */
    public static Drawable getResourceDrawable(Context context, String packageName, String resId) {
        Drawable drawable = null;

        try {
            Context pkgContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = pkgContext.getResources();

            drawable = loadDrawable(resources, packageName, resId);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Resources.NotFoundException e) {
        }
        
        // The retry only runs for package names containing this app's base package, and it looks
        // up the same resource name in this app's own resources.
        if (drawable == null && packageName.contains(BUZZ_LAUNCHER_PACKAGE)) {
            try {
                String ownPackageName = context.getPackageName();

                // The fallback expects resId in "package:type/name" form. Everything before the
                // first ':' is replaced with this app's package name, e.g.
                // "com.quabevik.aqua.launcher:drawable/x" becomes "<own package>:drawable/x".
                int idx = resId.indexOf(":");
                // resId must contain ':'. With none, indexOf gives -1 and substring(-1) throws
                // StringIndexOutOfBoundsException, which neither catch clause handles.
                resId = ownPackageName + resId.substring(idx);

                drawable = loadDrawable(context.getResources(), ownPackageName, resId);
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Resources.NotFoundException e) {
            }
        }

        return drawable;
    }

    /**
     * Checks only that the identifier resolves to non-zero and never loads the drawable, so it
     * costs less than getResourceDrawable but does not prove the drawable can be decoded.
     */
    public static boolean hasResourceDrawable(Context context, String packageName, String resId) {
        boolean rBoolean = false;

        try {
            Context pkgContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = pkgContext.getResources();
            int resource = resources.getIdentifier(resId, "drawable", packageName);

            if (resource != 0) {
                rBoolean = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Resources.NotFoundException e) {
        }
        return rBoolean;
    }

    /**
     * Builds a fresh package context for pkgContext's own package and resolves resId against it;
     * failures give null, as in getResourceDrawable.
     */
    public static Drawable getPackageContextResourceDrawable(Context pkgContext, String resId) {
        Drawable drawable = null;

        try {
            String packageName = pkgContext.getPackageName();

            Context packageContext = pkgContext.createPackageContext(pkgContext.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = packageContext.getResources();

            drawable = loadDrawable(resources, packageName, resId);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Resources.NotFoundException e) {
        }

        return drawable;
    }

    /**
     * resId can be a bare name, using the default type "drawable" and the given package, or a full
     * "package:type/name" that getIdentifier parses itself. An unknown name gives id 0, and
     * getDrawable then throws Resources.NotFoundException, which every caller catches.
     */
    private static Drawable loadDrawable(Resources resources, String packageName, String resId) throws PackageManager.NameNotFoundException {
        Drawable drawable;
        final int id = resources.getIdentifier(resId, "drawable", packageName);
        drawable = resources.getDrawable(id);
        return drawable;
    }
    
    /**
     * Always shows through the application context with LENGTH_LONG and returns the Toast so
     * callers can cancel it; the resource overload resolves the text through the given context
     * first.
     */
    public static Toast showToast(final Context context, int resourceId) {
        return showToast(context, context.getText(resourceId));
    }
    
    
    public static Toast showToast(final Context context, final CharSequence message) {
        Toast toast = BuzzToast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }
    
    public static Toast showToastShort(final Context context, int resourceId) {
        return showToastShort(context, context.getText(resourceId));
    }
    
    public static Toast showToastShort(final Context context, final CharSequence message) {
        Toast toast = BuzzToast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
    
    /**
     * A null name or an unknown package gives false. GET_UNINSTALLED_PACKAGES also counts packages
     * that were uninstalled but kept their data, unlike existApplication, which passes 0.
     */
    public static boolean isApplicationInstalled(PackageManager pm, String packageName) {
        boolean result = false;
        
        try {
            if (packageName != null) {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                result = packageInfo != null;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        return result;
    }

    public static boolean isApplicationInstalled(PackageManager pm, ComponentName componentName) {
        return componentName == null ? false : isApplicationInstalled(pm, componentName.getPackageName());
    }
    
    /**
     * True only when the package's ApplicationInfo has FLAG_EXTERNAL_STORAGE set; null or unknown
     * packages give false.
     */
    public static boolean isApplicationInstalledOnExternalStorage(PackageManager pm, String packageName) {
        boolean result = false;

        try {
            if (packageName != null) {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                    result = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        return result;
    }
    
    public static boolean isApplicationInstalledOnExternalStorage(PackageManager pm, ComponentName componentName) {
        return componentName == null ? false : isApplicationInstalledOnExternalStorage(pm, componentName.getPackageName());
    }

    /**
     * Requires ACTION_VIEW with scheme exactly "http" or "https". The comparison is
     * case-sensitive, and intent must be non-null.
     */
    public static boolean isBrowserShortcut(Intent intent) {
        boolean isBrowserShortcut = false;
        
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String scheme = intent.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                isBrowserShortcut = true;
            }
        }
        
        return isBrowserShortcut;
    }

    /**
     * Returns true whenever either translucent-bar path is available. The reflective View flag is
     * probed only when neither is, so on KitKat and later the result is always true.
     */
    public static boolean hasTransparentSystemUIFeature() {
        return (!isSupportTransparentSystemUIForKitkat() && !isSupportTransparentSystemUIForLollipop()) ? hasTransparentSystemUIFlagForTouchWiz() : true;
    }
    
    /**
     * Uses the same precedence as hasTransparentSystemUIFeature. Lollipop sets
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, KitKat (or an excluded Lollipop model) toggles the
     * translucent status and navigation flags, and anything older falls to the reflective flag.
     * Only that last path reads view; only the first two touch window.
     */
    @SuppressLint("InlinedApi")
    public static void setEnableTransparentSystemUI(View view, Window window, boolean enable) {
        if (isSupportTransparentSystemUIForLollipop()) {
            if(enable)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            else
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        else if (isSupportTransparentSystemUIForKitkat()) {
            if (enable)
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            else
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else
            setTransparentSystemUIFlagForTouchWiz(view, enable);
    }

    public static boolean isSupportTransparentSystemUIForKitkat() {
        return ENABLE_KITKAT_TRANSPREANT_SYSTEM_UI && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    }

    public static boolean isSupportTransparentSystemUIForLollipop() {
        return ENABLE_LOLLIPOP_TRANSPREANT_SYSTEM_UI && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TransparentErrorOnLollipop.contains(Build.MODEL);
    }

    /**
     * Probes View for a static int constant named SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND (hence
     * getInt(null)). Only a present, positive value counts as support; a missing field or a
     * non-int type gives false.
     */
    private static boolean hasTransparentSystemUIFlagForTouchWiz() {
        try {
            Field systemUiFlagTransparentBackground = View.class.getDeclaredField("SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND");
            Class<?> type = systemUiFlagTransparentBackground.getType();
            if(type == int.class) {
                int systemUiFlag = systemUiFlagTransparentBackground.getInt(null);
                return systemUiFlag > 0;
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        return false;
    }

    /**
     * Enabling replaces the view's whole system UI visibility with that single flag. Disabling
     * sets 0, which clears every other visibility flag as well, not just this one.
     */
    private static void setTransparentSystemUIFlagForTouchWiz(View view, boolean enable) {
        if(enable) {
            try {
                Field systemUiFlagTransparentBackground = View.class.getDeclaredField("SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND");
                Class<?> type = systemUiFlagTransparentBackground.getType();
                if(type == int.class) {
                    int systemUiFlag = systemUiFlagTransparentBackground.getInt(null);
                    view.setSystemUiVisibility(systemUiFlag);
                }
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        } else {
            view.setSystemUiVisibility(0);
        }
    }

    /**
     * Asks the hidden WindowManagerGlobal/IWindowManager.hasNavigationBar through reflection. If
     * any step throws, it falls back to assuming a bar exists exactly when the device has no
     * permanent menu key.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean result = false;

        try {
            final Class<?> windowManagerGloablClazz = Class.forName("android.view.WindowManagerGlobal");
            final Method getWindowManagerServiceMethod = windowManagerGloablClazz.getMethod("getWindowManagerService");
            final Object wmObject = getWindowManagerServiceMethod.invoke(null);

            Method hasNavigationBarMethod = Class.forName("android.view.IWindowManager").getMethod("hasNavigationBar");
            Object resultHasNavigationBarMethod = hasNavigationBarMethod.invoke(wmObject);
            result = (Boolean)resultHasNavigationBarMethod;
        } catch (Exception e) {
            if (ViewConfiguration.get(context).hasPermanentMenuKey() == false) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Gives 0 when hasNavigationBar is false. Only ORIENTATION_PORTRAIT uses the portrait name;
     * landscape and undefined orientations both use the landscape resource.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();

        int navigationBarHeight = 0;
        if (hasNavigationBar(context)) {
            final String navigationBarHeightResName = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? NAV_BAR_HEIGHT_RES_NAME : NAV_BAR_HEIGHT_LANDSCAPE_RES_NAME;
            navigationBarHeight = getAndroidResourceInternalDimensionSize(resources, navigationBarHeightResName);
        }

        return navigationBarHeight;
    }

    /**
     * getIdentifier returns 0 for an unknown name, so the method returns 0 rather than throwing
     * when the framework lacks that dimen.
     */
    public static int getAndroidResourceInternalDimensionSize(Resources resources, String resourceName) {
        int height = 0;

        final int resourceId = resources.getIdentifier(resourceName, "dimen", "android");
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * The launcher counts as initialized once at least one Desktop item is stored; the whole list
     * is loaded just to test its size. The item store must be ready through LauncherApplication
     * before this is called.
     */
    public static boolean isInitiallizedLauncher() {
        ItemDao itemDao = LauncherApplication.getInstance().getItemDao();
        ItemDao.Query query = itemDao.query().type(Desktop.class);
        List<AbsItem> desktops = query.list();
        return desktops.size() != 0;
    }

    /**
     * Resolves the HOME intent with MATCH_DEFAULT_ONLY and is true only if the resolved activity
     * belongs to this app's package; a null resolution or any other package gives false.
     */
    public static boolean wasAlreadyDefaultLauncherSettingBuzzLauncher(Context context) {
        boolean wasAlreadyBuzzLauncherSet = false;

        PackageManager pm = context.getPackageManager();

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = pm.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (info != null) {
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                wasAlreadyBuzzLauncherSet = true;
            } else {
                wasAlreadyBuzzLauncherSet = false;
            }
        }

        return wasAlreadyBuzzLauncherSet;
    }
    /**
     * Works on a copy so the caller's intent keeps its flags. NEW_TASK lets a non-Activity context
     * start the activity, and RESET_TASK_IF_NEEDED brings an existing task to its root state, as a
     * home-screen launch expects.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Intent launchIntent = new Intent(intent);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        startActivitySafelySimple(context, launchIntent);
    }

    /**
     * Only ActivityNotFoundException is turned into the "activity not found" toast; any other
     * exception from startActivity reaches the caller.
     */
    public static void startActivitySafelySimple(Context context, Intent intent) {
        Intent launchIntent = new Intent(intent);

        try {
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException e) {
            showToast(context, R.string.activity_not_found);
        }
    }

    /**
     * Passes flag 0, so packages uninstalled with data kept are not found here, and a missing
     * package also prints a stack trace.
     */
    public static boolean existApplication(Context context, String packageName) {
        boolean existApplication = false;

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                existApplication = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return existApplication;
    }

    /**
     * Retries until the query returns a non-empty list. When isFirstInstall is false, each empty
     * pass sleeps 3000 ms, and once delayedTime exceeds 20,000 ms (after the seventh sleep, at
     * 21,000) it reports an error and returns null. That makes at most eight queries. When
     * isFirstInstall is true, it returns null only once activityResumed is true; until then it
     * keeps retrying with no time limit.
     */
    public static List<ResolveInfo> queryLauncherActivityResolveInfo(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> apps = null;
        int delayedTime = 0;
        Throwable throwable = null;

        while (apps == null || apps.isEmpty()) {
            try {
                apps = pm.queryIntentActivities(INTENT_LAUNCHER, 0);
            } catch (Throwable e) {
                e.printStackTrace();
                throwable = e;
            }

            String message = "";
            if (apps == null)
                message = "InstalledApps Null List, Delayed Time : " + delayedTime;
            else
                message = "InstalledApps Empty List, Delayed Time : " + delayedTime + ", isFirstInstall : " + isFirstInstall;

            // First-install case: give up as soon as the activity has resumed and the list is
            // still null or empty, whatever the elapsed delay.
            boolean needToRestartLauncher = (isFirstInstall && activityResumed && (apps == null || apps.isEmpty()));
            boolean needToRestartLauncherOfDelay = !isFirstInstall && (apps == null || apps.isEmpty()) && delayedTime > QUERY_INTENT_ACTIVITIES_TIMEOUT;

            if (needToRestartLauncher || needToRestartLauncherOfDelay) {
                // The report needs a Throwable. It reuses the last exception caught on any earlier
                // pass, and creates a plain RuntimeException only if no query ever threw.
                if(throwable == null) throwable = new RuntimeException();
                LauncherApplication.getInstance().sendErrorReport(message, throwable);
                return null;
            } else if (apps == null || apps.isEmpty()) {
                delayedTime += QUERY_INTENT_ACTIVITIES_DELAY;
                try {
                    Thread.sleep(QUERY_INTENT_ACTIVITIES_DELAY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return apps;
    }

    /**
     * Unwraps each ResolveInfo to its ActivityInfo in the same order; a null from the retrying
     * query passes through as null.
     */
    public static List<ActivityInfo> queryLauncherActivityInfo(Context context) {
        List<ResolveInfo> resolveInfos = queryLauncherActivityResolveInfo(context);
        List<ActivityInfo> activityInfos = null;

        if (resolveInfos != null) {
            activityInfos = new ArrayList<ActivityInfo>();
            for (ResolveInfo rInfo : resolveInfos) {
                activityInfos.add(rInfo.activityInfo);
            }

        }
        return activityInfos;
    }

    /**
     * Scales up from the view's own bounds, starting at its top-left with its measured size, so an
     * unmeasured view starts from zero size. A null view gives null options.
     */
    public static ActivityOptionsCompat makeScaleUpActivityAnimation(View srcView) {
        return srcView != null ? ActivityOptionsCompat.makeScaleUpAnimation(srcView, 0, 0, srcView.getMeasuredWidth(), srcView.getMeasuredHeight()) : null;
    }

    /**
     * Any Throwable from flushPendingCommands is only printed, so callers never see a failure.
     */
    public static void clearBinderTransactionBuffer() {
        try {
            Binder.flushPendingCommands();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Removes only keys that are present, all in one editor. apply() writes asynchronously, and an
     * empty or all-absent key array applies no changes.
     */
    public static void removeOldPreferenceValue(Context context, String[] keys) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        for (String key : keys) {
            if (sp.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Walks the whole item tree from rootItem and collects a URI for each built-in widget. Fake
     * widgets decode it from their extra bytes as UTF-8; bound widgets look it up in the bind-info
     * database by appwidget id. Widgets without a URI are skipped, and duplicates collapse in the
     * set.
     */
    public static Set<String> getUsedWidgetUris(final Context context, final AbsItem rootItem) {
        final Set<String> widgetUris = new HashSet<String>();

        ModelTreeUtil.traverse(rootItem, new ModelTreeUtil.OnTraverseListener() {

            @Override
            public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
                if (item instanceof AppWidgetItem) {
                    AppWidgetItem appWidgetItem = (AppWidgetItem)item;

                    boolean isBuiltInWidget = WidgetUtil.isBuiltInWidget(context, appWidgetItem.getProviderName());
                    if (isBuiltInWidget) {
                        String uri = null;
                        if (appWidgetItem.isFake()) {
                            FakeItemData fakeData = appWidgetItem.getFakeData();
                            byte[] extraDatas = fakeData.getExtraDatas();
                            if (extraDatas != null) {
                                try {
                                    // Java guarantees UTF-8 support, so this catch does not fire
                                    // in practice.
                                    uri = new String(extraDatas, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                }
                            }
                        } else {
                            int appwidgetId = appWidgetItem.getAppWidgetId();
                            WidgetBindInfo bindInfo = WidgetGlobal.getInstance(context).getWidgetBindInfoDB().findByAppWidgetId(appwidgetId);
                            if (bindInfo != null) {
                                uri = bindInfo.uri;
                            }
                        }

                        if (uri != null) {
                            widgetUris.add(uri);
                        }
                    }
                }
            }
        });

        return widgetUris;
    }


}
