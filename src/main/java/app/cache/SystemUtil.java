/*
 * Platform helpers for the launcher: resolving the home and launcher activities, loading drawables
 * from other packages, reading widget data, package checks, window flags, toasts and activity
 * starts. getLauncherActivities queries launcher activities through queryLauncherActivities, which
 * drops search-guide entries. It retries on empty results as the two static flags allow, then
 * appends this app's activities listed by AllAppsFilter. Most helpers catch failures and return
 * null, false or a fallback instead of throwing.
 */
package app.cache;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.appwidget.WidgetProviderUtils;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.util.allapps.AllAppsFilter;
import com.quabevik.aqua.launcher.util.allapps.InternalLauncherAppResolver;

import app.widget2.WidgetBindInfo;

import logging.ErrorLogger;
import ui.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemUtil {
	/**
	 * Read only by getLauncherActivities, together with strictMode, to choose between giving up
	 * and retrying.
	 */
	public static boolean retryEnabled = false;
	public static boolean strictMode = false;
	
	/**
	 * Any failure is reported and swallowed, so callers never see it.
	 */
	public static void flushCommands() {
		try {
			Binder.flushPendingCommands();
		} catch (Throwable e) {
			ErrorLogger.report(e);
		}
	}

	/**
	 * Resolves the activity that answers a home intent with MATCH_DEFAULT_ONLY; any exception
	 * gives null.
	 */
	public static ResolveInfo getHomeResolveInfo(Context context) {
		try {
			final PackageManager packageManager = context.getPackageManager();
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return resolveInfo;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A missing resource makes getIdentifier return 0 and getDrawable throw NotFoundException,
	 * which is caught, so the result is null instead of an exception.
	 */
	public static Drawable loadDrawable(Context context, String packageName, String resourceString) {
		Drawable d = null;

		try {
			Context c = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			Resources resources = c.getResources();
			int resId = resources.getIdentifier(resourceString, "drawable", packageName);
			d = resources.getDrawable(resId);
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Resources.NotFoundException e) {
		}

		// Fallback for packages with the launcher prefix. The part from the colon on is kept and
		// joined to this app's package, so "other.pkg:drawable/ic" is looked up as "<own
		// package>:drawable/ic" in this app's resources.
		if (d == null && packageName.contains("com.quabevik.aqua.launcher") && resourceString.indexOf(":") >= 0) {
			final String myPackageName = context.getPackageName();
			String icoonIdName = myPackageName + resourceString.substring(resourceString.indexOf(":"));
			try {
				Resources resources = context.getResources();
				int resId = resources.getIdentifier(icoonIdName, "drawable", myPackageName);
				d = resources.getDrawable(resId);
			} catch (Resources.NotFoundException e1) {
			}
		}
		return d;
	}
	
	/**
	 * Asks the hidden window manager service through reflection. If any step fails, a device
	 * without a permanent menu key is taken to have a navigation bar.
	 */
	public static boolean hasNavigationBar(Context ctx) {
		try {

			Class<?> windowMgrClass  = Class.forName("android.view.WindowManagerGlobal");
			Method windowMgrServiceMethod =  windowMgrClass.getMethod("getWindowManagerService");
			Object windowMgrService = windowMgrServiceMethod.invoke(null);
			Class<?> windowMgrSvcClass =  Class.forName("android.view.IWindowManager");
			Method hasNaviBarMethod = windowMgrSvcClass.getMethod("hasNavigationBar");
			return (Boolean)hasNaviBarMethod.invoke(windowMgrService);
		} catch (Exception e) {
			return !ViewConfiguration.get(ctx).hasPermanentMenuKey();
		}
	}
	
	/**
	 * Only widgets whose provider WidgetProviderUtils accepts have data. A fake widget gives its
	 * extra bytes decoded as UTF-8, a bound one gives the uri of its bind record, and every other
	 * case gives null.
	 */
	public static String getWidgetData(Context context, AppWidgetItem widgetItem) {
		String data = null;
		if (context != null && WidgetProviderUtils.isWidgetProvider(context, widgetItem.getProviderName())) {
			if (widgetItem.isFake()) {
				byte[] extraDatas = widgetItem.getFakeData().getExtraDatas();
				if (extraDatas != null) {
					try {
						data = new String(extraDatas, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
			} else {
				WidgetBindInfo widgetBindInfo = AppWidgetHelper.getInstance(context).getDatabase().findByAppWidgetId(widgetItem.getAppWidgetId());
				if (widgetBindInfo != null) {
					data = widgetBindInfo.uri;
				}
			}
		}
		return data;
	}
	
	public static Set<String> collectPackageNames(Context context, AbsItem item) {
		// A set, so equal data from several widgets is kept once.
		Set<String> collectedPackages = new HashSet<String>();
		// Each widget's data (see getWidgetData) is collected; items without any add nothing.
		ModelTreeUtil.traverse(item, (traverseContext, child) -> {
			if (child instanceof AppWidgetItem) {
				String data = getWidgetData(context, (AppWidgetItem) child);
				if (data != null) {
					collectedPackages.add(data);
				}
			}
		});
		return collectedPackages;
	}
	
	public static boolean isSystemApp(PackageManager packageManager, ComponentName componentName) {
		if (componentName == null) {
			return false;
		}
		String pkgName = componentName.getPackageName();
		
		return isSystemPackage(packageManager, pkgName);
	}
	
	/**
	 * GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data. The
	 * result is true only when the application flags contain FLAG_EXTERNAL_STORAGE; an unknown
	 * package gives false.
	 */
	public static boolean isSystemPackage(PackageManager packageManager, String pkgName) {
		if (pkgName == null) {
			return false;
		}
		
		try {
			PackageInfo appInfoFromPkgInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			int flags = appInfoFromPkgInfo.applicationInfo.flags;
			if ((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
	
	public static boolean hasDesktop() {
		// Loads every Desktop row and returns true if there is at least one.
		return LauncherApplication.getInstance2().getItemDao().query().type(Desktop.class).list().size() != 0;
	}
	
	/**
	 * Scales the new activity up from the view's whole measured area, so a view not yet measured
	 * gives 0 by 0; a null view gives null options.
	 */
	public static ActivityOptionsCompat makeScaleUpOptions(View v) {
		if(v != null) {
			int w = v.getMeasuredWidth();
			int h = v.getMeasuredHeight();
			return ActivityOptionsCompat.makeScaleUpAnimation(
                    v, 0, 0, w, h);
		}
		
		return null;
	}
	
	/**
	 * Synchronized on SystemUtil.class, so concurrent queries run one at a time. A failing query
	 * gives null. Removing search-guide activities can leave an empty list, which
	 * getLauncherActivities treats like a failed query.
	 */
	public static synchronized List<ResolveInfo> queryLauncherActivities(PackageManager p, Intent i, int flag) {
		List<ResolveInfo> l = null; 
		try { 
			l = p.queryIntentActivities(i, flag); 
		} catch (Exception e) { } 
		
		if (l != null) {
			l.removeIf(SearchGuideFilter.INSTANCE);
		}
		return l;
	}
	
	public static List<ResolveInfo> getLauncherActivities(final Context context) {
		List<ResolveInfo> resolveInfos = null;
		int keepTryTime = 0;
		final int SLEEP_TIME = 3 * 1000;
		final int KEEP_TRY_MAX_TIME = 20 * 1000;
		Throwable exception = null;
		
		// Loops until the list is non-empty; only the give-up checks below return null.
		while (resolveInfos == null || resolveInfos.isEmpty()) {
			try {
				PackageManager packageManager = context.getPackageManager();
				final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	            resolveInfos = queryLauncherActivities(packageManager, intent, 0);
			} catch (Throwable e) {
				exception = e;
				ErrorLogger.report(e);
			}
			
			// Give up when retrying is disabled by the flags or the retry time is used up
			boolean isNeedToKeepTrying = retryEnabled && strictMode && (resolveInfos == null || resolveInfos.isEmpty());
			boolean isTimeout = !retryEnabled && (resolveInfos == null || resolveInfos.isEmpty()) && keepTryTime > KEEP_TRY_MAX_TIME;
		
			if (isNeedToKeepTrying || isTimeout) {
				if (exception == null) {
					exception = new RuntimeException();
				}
				
				LauncherApplication.getInstance2();
				return null;
			}
			
			if (resolveInfos == null || resolveInfos.isEmpty()) {
				keepTryTime += SLEEP_TIME;
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					ErrorLogger.report(e);
				}
			}
		}
		
		// Add the activities listed by the all apps filter
 		AllAppsFilter filter = new AllAppsFilter(context);
 		// Built apart from resolveInfos and appended in one step after the loop.
 		List<ResolveInfo> extraInfos = new ArrayList<>();
 		for (String activityName : AllAppsFilter.Companion.getExcludedActivityNames()) {
 			InternalLauncherAppResolver factory = new InternalLauncherAppResolver();
 			Context filterContext = filter.getContext();
 			ResolveInfo info;
 			try {
 				// Each extra entry comes from the resolver's factories, with its activity info
 				// looked up in this app's own package.
 				ResolveInfo created = factory.getResolveInfoFactory().invoke();
 				PackageManager packageManager = filterContext.getPackageManager();
 				kotlin.jvm.functions.Function2<String, String, ComponentName> componentNameResolver = factory.getComponentNameFactory();
 				String packageName = filterContext.getPackageName();
 				ActivityInfo activityInfo = packageManager.getActivityInfo(componentNameResolver.invoke(packageName, activityName), 0);
 				created.activityInfo = activityInfo;
 				created.filter = factory.getIntentFilterFactory().invoke();
 				info = created;
 			} catch (PackageManager.NameNotFoundException e) {
 				// An activity that isn't found is logged and skipped, so only the ones present are
 				// added.
 				ErrorLogger.log(e);
 				info = null;
 			}
 			if (info != null) {
 				extraInfos.add(info);
 			}
 		}
 		// Appended after the queried entries; resolveInfos is non-null here because the loop only
 		// exits on a non-empty list.
 		resolveInfos.addAll(extraInfos);
		return resolveInfos;
	}
	
	/**
	 * Turns the window's drawing of system bar backgrounds on or off.
	 */
	@SuppressLint("InlinedApi") 
	public static void setWindowFlag(Window w, boolean enabled) {
		if (enabled) {
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		} else {
			w.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}
	
	/**
	 * Uses the application context, so the toast doesn't hold on to the caller's context; the
	 * shown toast is returned so callers can cancel it.
	 */
	public static Toast showLongToast(Context context, int resId) {
		CharSequence text = context.getText(resId);
		Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.show();
		return toast;
	}
	
	public static Toast showShortToast(Context context, int resId) {
		CharSequence text = context.getText(resId);
		Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}
	
	public static Toast showToast(Context context, CharSequence text) {
		Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}
	
	public static void startActivitySafely(Context context, Intent intent, View errorView) {
		// Starts a copy, so the caller's intent is left untouched. Only ActivityNotFoundException
		// is handled, with a toast on errorView; other exceptions reach the caller.
		final Intent copyIntent = new Intent(intent);

		try {
			context.startActivity(copyIntent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(errorView, R.string.activity_not_found);
		}
	}
	
    /**
     * Having no resolvable home activity counts as being the default; otherwise this app's package
     * must equal the home activity's package.
     */
    public static boolean isDefaultLauncher(Context context) {
        final ResolveInfo homeInfo = getHomeResolveInfo(context);
        if(homeInfo == null) {
        	return true;
        }

        String packageName = context.getPackageName();
        boolean isDefaultLauncher = packageName.equals(homeInfo.activityInfo.packageName);
        
        return isDefaultLauncher;
    }
}
