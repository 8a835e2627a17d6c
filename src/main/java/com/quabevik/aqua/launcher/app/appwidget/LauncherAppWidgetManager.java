/*
 * Binds app widgets for the launcher along two paths. Built-in widgets get ids from
 * BuzzHomeAppWidgetManager, and other widgets get ids from the host. Host-allocated ids are bound
 * silently through bindAppWidgetIdIfAllowed, or else through the system bind dialog, and may then
 * go through the provider's configure activity. Every outcome reaches the caller only through
 * OnBindAppWidgetListener callbacks, whose bindMethod tells whether an API call or a started
 * activity finished the job. The class also turns pixel sizes into cell spans and sends provider
 * lookups to an AppWidgetProviderInfoCache built once in the constructor.
 */
package com.quabevik.aqua.launcher.app.appwidget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quabevik.appwidget.AppWidgetConfigureActivity;
import com.quabevik.appwidget.BuzzHomeAppWidgetManager;
import com.quabevik.appwidget.GeneralAppWidgetProviderInfo;
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.appwidget.WidgetUtil;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.common.art.ActivityResultCallback;
import com.quabevik.common.art.ActivityResultTemplate;
import com.quabevik.common.ui.dialog.BuzzDialogManager;

import java.util.Collection;

public class LauncherAppWidgetManager {
	/**
	 * Values passed as bindMethod to the listener. BY_INTENT marks a flow that ended in an
	 * activity result, and BY_API marks one that finished without starting an activity.
	 */
	public static final int BIND_METHOD_BY_INTENT = 1;
	public static final int BIND_METHOD_BY_API = 2;
	
	private Context context;
	private AppWidgetManager service;
	/**
	 * Serves getInstalledProviders and getAppWidgetProviderInfo. The id-based queries below go
	 * straight to the service instead.
	 */
	private AppWidgetProviderInfoCache providerInfoCache;
	
	private BuzzDialogManager dialogManager;
	
	/**
	 * No-op base for listeners. Because onBindByIntent returns false, a subclass that does not
	 * override it lets bindAppWidget start the system bind dialog itself.
	 */
	public static class OnBindAppWidgetListenerAdapter implements OnBindAppWidgetListener {
		@Override
		public void onBindSuccess(int appWidgetId,
				LauncherAppWidgetProviderInfo providerInfo, int bindMethod) {
		}

		@Override
		public void onBindFailed(int bindMethod) {
		}

		@Override
		public boolean onBindByIntent(int appWidgetId, AppWidgetProviderInfo providerInfo) {
			return false;
		}

		@Override
		public void onConfigureActivityLaunched(int appWidgetId, AppWidgetProviderInfo providerInfo) {
		}
	}
	
	public static interface OnBindAppWidgetListener {
		void onBindSuccess(int appWidgetId, LauncherAppWidgetProviderInfo providerInfo, int bindMethod);
		void onBindFailed(int bindMethod);
		/**
		 * Called when silent binding is refused. Returning true means the listener handles binding
		 * itself, and bindAppWidget then deletes the id it allocated.
		 */
		boolean onBindByIntent(int appWidgetId, AppWidgetProviderInfo providerInfo);
		/**
		 * Fired just before an activity is started for the widget, so the caller knows a result
		 * will arrive later.
		 */
		void onConfigureActivityLaunched(int appWidgetId, AppWidgetProviderInfo providerInfo);
	}
	
	/**
	 * The context is kept for resources, provider names and configuration lookups. It is not the
	 * ActivityResultTemplate used to start activities.
	 */
	public LauncherAppWidgetManager(Context context) {
		this.context = context;
		service = AppWidgetManager.getInstance(context);
		providerInfoCache = new AppWidgetProviderInfoCache(context, service);
	}
	
	@SuppressLint("NewApi")
	public void bindAppWidget(final ActivityResultTemplate art, final int requestCode, final LauncherAppWidgetHost appWidgetHost, final LauncherAppWidgetProviderInfo appWidget, boolean configure, final OnBindAppWidgetListener listener) {
		LauncherUtils.clearBinderTransactionBuffer();
		
		// Built-in widgets never call bindAppWidgetIdIfAllowed. Their id comes from
		// BuzzHomeAppWidgetManager rather than the host.
		if (appWidget.isBuzzAppWidgetProviderInfo()) {
			final int appWidgetId = BuzzHomeAppWidgetManager.getInstance(context).allocateWidgetId(context);
			if (configure) {
				listener.onConfigureActivityLaunched(appWidgetId, appWidget.getAppWidgetProviderInfo());
				// The ActivityResultTemplate is cast to Context here, so on this path it must also
				// be a Context.
				Intent intent = new Intent((Context) art, AppWidgetConfigureActivity.class)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
						.putExtra("appWidgetProvider", appWidget.getProviderName(context));
				art.startActivityForResultTemplate(intent, requestCode, new ActivityResultCallback() {
					@Override
					public void onResultOK(int requestCode, int resultCode, Intent data) {
						// Finishing the configure activity counts as BY_INTENT even though no
						// system bind dialog was shown.
						listener.onBindSuccess(appWidgetId, appWidget, BIND_METHOD_BY_INTENT);
					}
					@Override
					public void onResultCancelled(int requestCode, Intent data) {
						listener.onBindFailed(BIND_METHOD_BY_INTENT);
					}
				});
			} else {
				listener.onBindSuccess(appWidgetId, appWidget, BIND_METHOD_BY_API);
			}
		} else {
			final int appWidgetId = appWidgetHost.allocateAppWidgetId();
			final AppWidgetProviderInfo appWidgetProviderInfo = appWidget.getAppWidgetProviderInfo();
			// Succeeds only when the system already lets this launcher bind the provider. In that
			// case no user prompt is needed, so the path reports BY_API.
			if (service.bindAppWidgetIdIfAllowed(appWidgetId, appWidgetProviderInfo.provider)) {
				if (configure)
					configureAppWidget(art, requestCode, appWidgetHost, appWidgetId, appWidget, listener, BIND_METHOD_BY_API);
				else
					listener.onBindSuccess(appWidgetId, appWidget, BIND_METHOD_BY_API);
			} else {
				boolean allowBind = false;
				if (listener != null) {
					allowBind = listener.onBindByIntent(appWidgetId, appWidgetProviderInfo);
				}
				// The listener took over binding, so the id allocated here is released
				if (allowBind) {
					appWidgetHost.deleteAppWidget(appWidget.getProviderName(context), appWidgetId);
				}
				else {
					// Asks the user through the system bind dialog, with the host-allocated id and
					// the provider component as extras.
					Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
												.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
												.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidgetProviderInfo.provider);
					art.startActivityForResultTemplate(intent, requestCode, new ActivityResultCallback() {
						@Override
						public void onResultOK(int requestCode, int resultCode, Intent data) {
							// After the user grants binding, the configure step runs through the
							// overload that reports BY_INTENT.
							if (configure)
								configureAppWidget(art, requestCode, appWidgetHost, appWidgetId, appWidget, listener);
							else
								listener.onBindSuccess(appWidgetId, appWidget, BIND_METHOD_BY_INTENT);
						}

						@Override
						public void onResultCancelled(int requestCode, Intent data) {
							// The id was allocated before the dialog, so a cancelled bind deletes
							// it to avoid leaving an unbound id with the host.
							appWidgetHost.deleteAppWidget(appWidget.getProviderName(context), appWidgetId);
							listener.onBindFailed(BIND_METHOD_BY_INTENT);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Lets the user choose a provider in the system picker. The id is allocated up front and
	 * handed to the picker, which binds it.
	 */
	public void pickAppWidget(final ActivityResultTemplate art, final int requestCode, final LauncherAppWidgetHost appWidgetHost, final boolean configure, final OnBindAppWidgetListener listener) {
		final int appWidgetId = appWidgetHost.allocateAppWidgetId();
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK)
									.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		
		art.startActivityForResultTemplate(intent, requestCode, new ActivityResultCallback() {
			@Override
			public void onResultOK(int requestCode, int resultCode, Intent data) {
				// The chosen provider is not read from the result intent. It is looked up from the
				// id, and null means nothing was bound to it.
				AppWidgetProviderInfo providerInfo = service.getAppWidgetInfo(appWidgetId);
				if (providerInfo != null) {
					LauncherAppWidgetProviderInfo info = new GeneralAppWidgetProviderInfo(providerInfo);
					if (configure)
						configureAppWidget(art, requestCode, appWidgetHost, appWidgetId, info, listener);
					else
						listener.onBindSuccess(appWidgetId, info, BIND_METHOD_BY_INTENT);
				} else {
					// This path uses deleteAppWidgetId instead of deleteAppWidget because there is
					// no provider name to pass.
					appWidgetHost.deleteAppWidgetId(appWidgetId);
					listener.onBindFailed(BIND_METHOD_BY_INTENT);
				}
			}

			@Override
			public void onResultCancelled(int requestCode, Intent data) {
				appWidgetHost.deleteAppWidgetId(appWidgetId);
				listener.onBindFailed(BIND_METHOD_BY_INTENT);
			}
		});
	}
	
	/**
	 * Convenience overload for flows that already went through an activity, so it reports
	 * BY_INTENT.
	 */
	public void configureAppWidget(final ActivityResultTemplate art, final int requestCode, final LauncherAppWidgetHost appWidgetHost, final int appWidgetId, final LauncherAppWidgetProviderInfo appWidget, final OnBindAppWidgetListener listener) {
		configureAppWidget(art, requestCode, appWidgetHost, appWidgetId, appWidget, listener, BIND_METHOD_BY_INTENT);
	}
	
	public void configureAppWidget(final ActivityResultTemplate art, final int requestCode, final LauncherAppWidgetHost appWidgetHost, final int appWidgetId, final LauncherAppWidgetProviderInfo appWidget, final OnBindAppWidgetListener listener, final int bindMethod) {
		// A null configuration component means the provider has no configure activity, and binding
		// succeeds at once with the given bindMethod.
		if (appWidget.getConfiguration(context) != null) {
    		listener.onConfigureActivityLaunched(appWidgetId, appWidget.getAppWidgetProviderInfo());
        	Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        							.setComponent(appWidget.getConfiguration(context))
        							.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            art.startActivityForResultTemplate(intent, requestCode, new ActivityResultCallback() {
				@Override
				public void onResultOK(int requestCode, int resultCode, Intent data) {
					listener.onBindSuccess(appWidgetId, appWidget, bindMethod);
				}

				@Override
				public void onResultCancelled(int requestCode, Intent data) {
					// A cancelled configuration undoes the binding by deleting the widget, then
					// reports failure with the same bindMethod.
					appWidgetHost.deleteAppWidget(appWidget.getProviderName(context), appWidgetId);
					listener.onBindFailed(bindMethod);
				}
			});
    	} else {
    		listener.onBindSuccess(appWidgetId, appWidget, bindMethod);
    	}
	}
	
	/**
	 * The -1 cell width makes the two-argument version fall back to the default cell size
	 * dimension.
	 */
	public int getWidgetSpanX(int width) {
		return getWidgetSpanX(width, -1);
	}
	
	public int getWidgetSpanX(int width, int cellWidth) {
		if (cellWidth < 0)
			cellWidth = context.getResources().getDimensionPixelSize(R.dimen.android_appwidget_spec_cell_size);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.android_appwidget_spec_padding);
		// Padding is added before dividing, and the result is rounded up. For example, with a 74
		// px cell and 30 px padding, a 250 px width gives ceil(280 / 74) = 4 cells.
		int spanX = (int) Math.ceil((double) (width + padding) / (double) cellWidth);
		// A zero or negative padded size would give 0 or fewer cells, so at least one cell is
		// returned.
		if (spanX <= 0)
			spanX = 1;
		return spanX;
	}
	
	public int getWidgetSpanY(int height) {
		return getWidgetSpanY(height, -1);
	}
	
	/**
	 * Same rule as getWidgetSpanX, applied to the height. A negative cellHeight selects the
	 * default cell size.
	 */
	public int getWidgetSpanY(int height, int cellHeight) {
		if (cellHeight < 0)
			cellHeight = context.getResources().getDimensionPixelSize(R.dimen.android_appwidget_spec_cell_size);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.android_appwidget_spec_padding);
		int spanY = (int) Math.ceil((double) (height + padding) / (double) cellHeight);
		if (spanY <= 0)
			spanY = 1;
		return spanY;
	}
	
	/**
	 * Asks the service directly, so ids allocated by BuzzHomeAppWidgetManager are not part of this
	 * result.
	 */
	public int[] getAppWidgetIds(ComponentName providier) {
		return service.getAppWidgetIds(providier);
	}
	
	public AppWidgetProviderInfo getAppWidgetInfoById(int appWidgetId) {
		return service.getAppWidgetInfo(appWidgetId);
	}
	
	public void setDialogManager(BuzzDialogManager dialogManager) {
		this.dialogManager = dialogManager;
	}
	
	public void invalidateProviderInfoCache() {
		providerInfoCache.invalidate();
	}
	
	public void validateProviderInfoCache() {
		providerInfoCache.validate();
	}
	
	public Collection<AppWidgetProviderInfo> getInstalledProviders() {
		return providerInfoCache.getAllProviders();
	}
	
	public AppWidgetProviderInfo getAppWidgetProviderInfo(ComponentName providerName) {
		return providerInfoCache.getAppWidgetProviderInfo(providerName);
	}
	
	public void addCacheUpdateListener(com.quabevik.aqua.launcher.app.appwidget.AppWidgetProviderInfoCache.CacheUpdateListener listener) {
		providerInfoCache.addCacheUpdateListener(listener);
	}
	
	public void removeCacheUpdateListener(com.quabevik.aqua.launcher.app.appwidget.AppWidgetProviderInfoCache.CacheUpdateListener listener) {
		providerInfoCache.removeCacheUpdateListener(listener);
	}
	
	/**
	 * Looks up built-in providers first and the system provider cache second. It reaches that
	 * cache through the application's shared manager, not through a parameter, and returns null
	 * when neither source knows the component.
	 */
	public static LauncherAppWidgetProviderInfo getLauncherProviderInfo(Context context, ComponentName providerName) {
		LauncherAppWidgetProviderInfo info = BuzzHomeAppWidgetManager.getInstance(context).findProviderInfo(context, providerName);
		if (info == null) {
			AppWidgetProviderInfo appWidgetProviderInfo = LauncherApplication.getInstance().getAppWidgetManager().getAppWidgetProviderInfo(providerName);
			if (appWidgetProviderInfo != null)
				info = new GeneralAppWidgetProviderInfo(appWidgetProviderInfo);
		}
		return info;
	}
	
	public static boolean canBindAppWidget(Context context, ComponentName providerName) {
		// bindAppWidgetIdIfAllowed and ACTION_APPWIDGET_BIND exist from Jelly Bean onward. On
		// older releases, only built-in widgets are reported as bindable.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN || WidgetUtil.isBuiltInWidget(context, providerName);
	}
}
