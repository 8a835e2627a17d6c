/*
 * Builds the floating quick-access launcher's theme and decides which launcher shows it.
 * getCurrentFloatingThemeItem asks the remote API for the decoration of the stored theme id and
 * falls back to the locally stored copy. It then turns that copy's images, app entries and ads
 * into a FloatingThemeItem. Each image comes from getDrawable, which reads a cached file in the
 * quick-access image directory or downloads it first. The other members hold shared references set
 * by other components, while startFloatingLauncher and stopFloatingLauncher pick and release the
 * QuickAccessLauncher, stopping a previous one before setQuickAccessLauncher replaces it.
 */
package com.quabevik.aqua.launcher.app.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;
import com.quabevik.aqua.homepackbuzz.client.api.response.AppFolder;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessAdResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessAppsResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessDecoData;
import com.quabevik.aqua.homepackbuzz.client.api.response.QuickAccessImageDataResponse;
import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.apng.ApngDrawable;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingAddShortcutResultActivity;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingDrawableModel;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingPrefs;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingService;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingViewController;
import com.quabevik.aqua.launcher.app.floatinglauncher.loader.LocalQuickAccessStorage;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.FloatingThemeItem;
import com.quabevik.aqua.launcher.app.gif.GifAnimationDrawable;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeViewModelController;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FloatingLauncherApps;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FloatingLauncherController {

	/**
	 * Value holder for a quick-access theme waiting to be opened: the theme id, a notification
	 * source string and fenrevioId. All fields are final and are set only by the constructor.
	 */
	public static class PendingQuickAccessInfo {
        final long pendingQuickAccessThemeId;
		final String fromNoti;
		final long fenrevioId;

		public PendingQuickAccessInfo(long pendingQuickAccessThemeId, String fromNoti, long fenrevioId) {
			this.pendingQuickAccessThemeId = pendingQuickAccessThemeId;
			this.fromNoti = fromNoti;
			this.fenrevioId = fenrevioId;
		}

        public long getPendingQuickAccessThemeId() {
            return pendingQuickAccessThemeId;
        }

		public String fromNoti() { return fromNoti; }
		public long getFenrevioId() { return fenrevioId; }
	}

	/**
	 * Implemented by whatever currently displays quick access. HomeActivity is one such
	 * implementation, since startFloatingLauncher assigns it to this type.
	 */
	public static interface QuickAccessLauncher {
		void startQuickAccess(Bundle params);
		void stopQuickAccess();

		AllAppsManager getAllAppsManager();
        AllApps getAllApps();
        InfoBadgeViewModelController getInfoBadgeViewModelController();
	}

	/**
	 * These serve as the imageType prefix in getDrawable, so a folder image is cached as
	 * TYPE_CPI_FOLDER_<filename> and a web shortcut image as TYPE_WEB_SHORTCUT_<filename>.
	 */
	private static final String ITEM_TYPE_CPI_FOLDER = "type_cpi_folder";
	private static final String ITEM_TYPE_WEB_SHORTCUT = "type_web_shortcut";

	/**
	 * The active launcher, where null means none is showing. It is replaced through
	 * setQuickAccessLauncher and cleared by stopFloatingLauncher.
	 */
	private QuickAccessLauncher quickAccessLauncher;
	private HomeActivity homeActivity;

	private InfoBadgeViewModelController infoBadgeController;
	private FloatingLauncherApps floatingApps;
	private FloatingViewController floatingViewController;
	private FloatingAddShortcutResultActivity addShortcutActivity;
	private List<AbsItem> floatingThemeExtras;
    private PendingQuickAccessInfo pendingInfo;

	public void setHomeActivity(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}
	
	/**
	 * Theme made of the bundled STANDARD and EXTEND icons with id -1, the same id
	 * getCurrentFloatingThemeItem treats as no downloaded theme. Both drawables are marked not
	 * reversed.
	 */
	public FloatingThemeItem getDefaultFloatingItem(Context context) {
		FloatingThemeItem.Builder builder = new FloatingThemeItem.Builder();
		builder.addDrawable("STANDARD", new FloatingDrawableModel(context.getResources().getDrawable(R.drawable.floating_default_icon_normal), false));
		builder.addDrawable("EXTEND", new FloatingDrawableModel(context.getResources().getDrawable(R.drawable.floating_default_icon_expand), false));
		builder.setId(-1);
		return builder.create();
	}

	public FloatingThemeItem getCurrentFloatingThemeItem(Context context) {
		// Id -1 selects the bundled default theme without any network or storage access.
		long themeId = FloatingPrefs.FLOATING_CURRENT_THEME_ID.getValue(context);

		Drawable drawable = null;

		FloatingThemeItem.Builder builder = new FloatingThemeItem.Builder();

		if(themeId == -1) {
			return getDefaultFloatingItem(context);
		} else {
			QuickAccessDecoData responseData = null;
			String baseService = context.getString(R.string.quick_access_service_host);

            // The stored version is sent with the request, and the version the response carries is
            // saved back so the next call compares against it.
            long storedThemeVersion = FloatingPrefs.FLOATING_CURRENT_THEME_VERSION.getValue(context);
            // Any API failure is swallowed and leaves responseData null, which switches to the
            // locally stored copy below.
            try {
                responseData = LauncherApplication.getInstance().getHomepackbuzzClient().getApi()
                        .getUpdatedDecoration(baseService, themeId, storedThemeVersion);
            } catch (Exception e) {
            }

            if(responseData != null) {
                long currentThemeVersion = responseData.getVersion();
                FloatingPrefs.FLOATING_CURRENT_THEME_VERSION.setValue(context, currentThemeVersion);

                // A fresh response is written to storage when nothing is cached for this theme yet
                // or the cached copy has a different version.
                QuickAccessDecoData currentDecoData = LocalQuickAccessStorage.readCurrentDecoData(context, themeId);
                if(currentDecoData == null || currentDecoData.getVersion() != currentThemeVersion)
                    LocalQuickAccessStorage.writeData(context, responseData, LauncherApplication.getInstance().getHomepackbuzzClient().isLoggedIn());
            } else {
                responseData = LocalQuickAccessStorage.readCurrentDecoData(context, themeId);
            }

			// Reached when neither the API nor local storage had data for this theme.
			if (responseData == null) {
				return getDefaultFloatingItem(context);
			}

			FloatingThemeItem floatingTheme = null;
			
			Map<String, QuickAccessImageDataResponse> imageDatas = responseData.getImages();
			Set<String> status = imageDatas.keySet();
			// Each image entry becomes a drawable filed under its decoration_image_type in upper
			// case, so type standard maps to STANDARD. The map key itself is not used, and a null
			// entry is skipped.
			for (String state : status) {
				QuickAccessImageDataResponse data = imageDatas.get(state);
				String decoStatus = data != null ? data.getDecoration_image_type() : null;
                if(decoStatus != null) decoStatus = decoStatus.toUpperCase();
				if(data != null) {
					drawable = getDrawable(context, responseData.getImage_base_url(), data.getImage_filename(), data.getDecoration_image_type());

					FloatingDrawableModel model = new FloatingDrawableModel(drawable, data.isReverse_status());
					builder.addDrawable(decoStatus, model);
				}
			}
			
			Folder folderData = null;
			AppFolder folderInfo = responseData.getAppFolder();
			// The folder gets its label, plus a background icon only when its image decoded into
			// an ApngDrawable. A GIF or the fallback drawable leaves it without a background icon.
			if(folderInfo != null) {
				folderData = new Folder();
				folderData.setTitle(folderInfo.getLabel());
				Drawable folderDrawable = getDrawable(context, responseData.getImage_base_url(), folderInfo.getImage_filename(), ITEM_TYPE_CPI_FOLDER);
				if(folderDrawable instanceof ApngDrawable) {
                    Bitmap bitmap = ((ApngDrawable) folderDrawable).getBaseBitmap();
                    folderData.setBgIcon(new Icon.BitmapIcon(bitmap));
                }
			}
			
			List<ShortcutItem> floatingShortcutItemList = new ArrayList<ShortcutItem>();
			List<QuickAccessAppsResponse> appList = responseData.getApps();
			if(appList != null) {
				for(QuickAccessAppsResponse appInfo : appList) {
					String packageName = appInfo.getPackage_name();
					if(packageName != null) {
						// cut off anything appended after '&'
						int webProtocolIndex = packageName.indexOf('&');
						// For example, com.example.app&ref=x becomes com.example.app before the
						// installed-app lookup.
						if(webProtocolIndex != -1) {
							packageName = packageName.substring(0, webProtocolIndex);
						}
					}
					
					ShortcutItem shortcutItem = new ShortcutItem();
					
					// At most one installed app is requested for the package. When one is found
					// the shortcut uses it; otherwise a placeholder item is built from the server
					// data.
					List<ApplicationData> appDataList = LauncherApplication.getInstance().getApplicationDataCache().getAppDataListByPackageName(packageName, 1);
					if (appDataList != null && appDataList.size() > 0) {
						ApplicationData appData = appDataList.get(0);
						shortcutItem.setApplicationData(appData);
					} else {
						FakeItemData fakeData = new FakeItemData();
						// tempClass is only a placeholder class name, so that the package fits in
						// a ComponentName.
						fakeData.setAppComponentName(new ComponentName(packageName, "tempClass"));
						File iconDir = LocalQuickAccessStorage.getImageFileDir(context);
						// The icon is cached under the package name in the image directory and
						// downloaded only when missing. A download failure is ignored, and
						// decoding the absent file then yields null.
						File iconFile = new File(iconDir, packageName);
						Drawable icon = null;
						// A package name that resolves outside the image directory gets no file
						// access and falls through to the bundled launcher icon.
						if (isInsideDir(iconDir, iconFile)) {
							if (!iconFile.exists()) {
								try {
					            	LauncherApplication.getInstance().getHomepackbuzzClient().getApi()
					            			.downloadFile(Uri.parse(appInfo.getIcon_url()), iconFile, null);
					            } catch (Exception e) {}
							}
							icon = getDrawableFromFile(context, iconFile);
						}
						// A null icon uses the app's launcher icon. A GIF icon matches neither
						// branch and leaves the placeholder without an icon.
						if(icon == null) {
							Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
							fakeData.setIcon(bitmap);
						} else if(icon instanceof ApngDrawable) {
							Bitmap bitmap = ((ApngDrawable) icon).getBaseBitmap();
							fakeData.setIcon(bitmap);
						} 
						
						shortcutItem.setFakeData(fakeData);
						shortcutItem.setOriginalTitle(appInfo.getName());
					}

					// Without a folder, every app goes to the top-level list. With a folder, only
					// apps whose folder_out is nonzero stay outside it.
					if(folderData == null || appInfo.getFolder_out() != 0) {
						floatingShortcutItemList.add(shortcutItem);
					} else {
						folderData.addChild(shortcutItem);
					}
				}
			}
			
			List<QuickAccessAdResponse> shortcutList = responseData.getAds();
			if(shortcutList != null) {
				for(QuickAccessAdResponse shortcutInfo : shortcutList) {
					ShortcutItem shortcutItem = new ShortcutItem();
					shortcutItem.setOriginalTitle(shortcutInfo.getLabel());
					// Each ad becomes a shortcut that fires a VIEW intent for its URL.
					shortcutItem.setOriginalIntent(new Intent("android.intent.action.VIEW", Uri.parse(shortcutInfo.getUrl())));

                    Drawable drawable2 = getDrawable(context, responseData.getImage_base_url(), shortcutInfo.getImage_filename(), ITEM_TYPE_WEB_SHORTCUT);
                    // Only an ApngDrawable supplies an icon; any other drawable leaves the
                    // shortcut with no original icon.
                    if(drawable2 instanceof ApngDrawable) {
                        Bitmap bitmap = ((ApngDrawable) drawable2).getBaseBitmap();
                        shortcutItem.setOriginalIcon(new Icon.BitmapIcon(bitmap));
                    }

					// When a folder exists, APP_PROMOTION ads always go inside it, and other ads
					// stay outside only when folder_out is nonzero.
					if(folderData == null || (!"APP_PROMOTION".equals(shortcutInfo.getAd_type()) && shortcutInfo.getFolder_out() != 0)) {
						floatingShortcutItemList.add(shortcutItem);
					} else {
						folderData.addChild(shortcutItem);
					}
				}
			} 
			if(folderData != null)
				builder.setCpiFolder(folderData);
			
			// An empty list is not passed to the builder, which leaves the builder's shortcut list
			// unset.
			if(!floatingShortcutItemList.isEmpty())
				builder.setShortcutList(floatingShortcutItemList);
			
			builder.setId(themeId);
			floatingTheme = builder.create();

			// A null result from the builder falls back to the default theme.
			if (floatingTheme == null)
				return getDefaultFloatingItem(context);
			else
				return floatingTheme;
		}
	}

	/**
	 * Bundled STANDARD icon, which getDrawable returns whenever an image cannot be read or
	 * downloaded.
	 */
	public Drawable getFallbackDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.floating_default_icon_normal);
	}

	/**
	 * Returns null only when imageType is null. Otherwise the cache name is the type in upper
	 * case, an underscore and the file name, so standard with a.png gives STANDARD_a.png. A cached
	 * file that fails to decode is deleted and fetched again. Any remaining failure, including a
	 * path outside the image directory, yields the fallback icon.
	 */
	public Drawable getDrawable(Context context, String imageBaseServiceUrl, String imageFileName, String imageType) {
		Drawable drawable = null;
		if(imageType != null) {
			String fileName = imageType.toUpperCase() + "_" + imageFileName;
			File file = LocalQuickAccessStorage.getImageFile(context, fileName);

			if(!isInsideDir(LocalQuickAccessStorage.getImageFileDir(context), file)) {
				drawable = null;
			} else if(file.exists()) {
				drawable = getDrawableFromFile(context, file);
				if(drawable == null) {
					file.delete();
					drawable = getDrawableFromService(context, imageBaseServiceUrl, file, imageFileName);
				}
			} else {
				drawable = getDrawableFromService(context, imageBaseServiceUrl, file, imageFileName);
			}

			if(drawable == null) {
				drawable = getFallbackDrawable(context);
			}
		}
		return drawable;
	}

	/**
	 * Compares canonical paths, so .. segments and symlinks are resolved first. The appended
	 * separator makes both the directory itself and a sibling such as images2 next to images
	 * return false. An IOException while resolving also returns false.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Downloads only when the target file is absent. The URL is the given base, a separator and
	 * the file name, or a static path on the quick_access_service_host string when no base is
	 * given. A download exception returns null; otherwise the returned file is decoded by
	 * getDrawableFromFile.
	 */
	private Drawable getDrawableFromService(Context context, String imageBaseServiceUrl, File fileToAccess, String imageFileName) {
		Drawable drawable = null;

		File file = fileToAccess;
		if (!file.exists()) {
			if (imageBaseServiceUrl != null) {
				imageBaseServiceUrl = imageBaseServiceUrl + File.separator + imageFileName;
			} else{
				imageBaseServiceUrl = "https://" + context.getResources().getString(R.string.quick_access_service_host) + "/static/" + imageFileName;
			}

			try {
            	file = LauncherApplication.getInstance().getHomepackbuzzClient().getApi()
            			.downloadFile(Uri.parse(imageBaseServiceUrl), file, new ProgressListener()
                {
                    @Override
                    public void onProgressUpdate(long currentContentLength, long totalContentLength) {}
                });
            } catch (Exception e) {return null;}
		}

		drawable = getDrawableFromFile(context, file);
		return drawable;
	}

	private Drawable getDrawableFromFile(Context context, File file) {
		Drawable drawable = null;
		// The extension is the text after the last dot and is compared case-sensitively, so x.gif
		// is read as a GIF animation while x.GIF goes through BitmapFactory.
		String[] filenameArray = file.getName().split("\\.");
		String extension = filenameArray[filenameArray.length-1];

		InputStream is = null;
		try {
            double bytes = file.length();
            double kilobytes = (bytes / 1024);
            double megabytes = (kilobytes / 1024);

			is = new FileInputStream(file);
		    BufferedInputStream bis = new BufferedInputStream(is);

            if (extension.equals("gif")) {
                GifAnimationDrawable gadFileFormat = new GifAnimationDrawable(bis);
                drawable = gadFileFormat;
            } else {
                // Any other file becomes an ApngDrawable only when BitmapFactory can decode it. An
                // undecodable file leaves the result null, which getDrawable takes as the signal
                // to delete and refetch.
                Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (src != null) {
                    drawable = new ApngDrawable(context, file, src);
                }
            }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(java.lang.OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return drawable;
	}
	
	public void setInfoBadgeController(InfoBadgeViewModelController infoBadgeController) {
		this.infoBadgeController = infoBadgeController;
	}
	
	public InfoBadgeViewModelController getInfoBadgeController() {
		return infoBadgeController;
	}

	public FloatingLauncherApps getFloatingApps() {
		return floatingApps;
	}

	public void setFloatingApps(FloatingLauncherApps floatingApps) {
		this.floatingApps = floatingApps;
	}

	public FloatingViewController getFloatingViewController() {
		return floatingViewController;
	}

	public void setFloatingViewController(FloatingViewController floatingViewController) {
		this.floatingViewController = floatingViewController;
	}

	public void setAddShortcutActivity(FloatingAddShortcutResultActivity addShortcutActivity) {
		this.addShortcutActivity = addShortcutActivity;
	}
	
	public FloatingAddShortcutResultActivity getAddShortcutActivity() {
		return addShortcutActivity;
	}

	public void setFloatingThemeExtras(List<AbsItem> floatingThemeExtras) {
		this.floatingThemeExtras = floatingThemeExtras;
	}

	public List<AbsItem> getFloatingThemeExtras() {
		return floatingThemeExtras;
	}
        
    /**
     * Stores the whole PendingQuickAccessInfo, not only the id, and the matching getter returns it
     * unchanged.
     */
    public void setPendingQuickAccessThemeId(PendingQuickAccessInfo info) {
        pendingInfo = info;
    }
    
    public PendingQuickAccessInfo getPendingQuickAccessThemeId() {
        return pendingInfo;
    }
    
    public void setQuickAccessLauncher(QuickAccessLauncher quickAccessLauncher) {
		// The previous launcher is stopped before the new one takes its place, so replacing a
		// launcher does not leave the old one running.
		if(this.quickAccessLauncher != null) this.quickAccessLauncher.stopQuickAccess();
		this.quickAccessLauncher = quickAccessLauncher;
	}
	
	public QuickAccessLauncher getQuickAccessLauncher() {
		return quickAccessLauncher;
	}
	
	public void startFloatingLauncher(Context context) {
		startFloatingLauncher(context, null);
	}
	
	/**
	 * Does nothing unless WILL_SHOW is set. An existing launcher is reused. Otherwise SHOW_ALWAYS
	 * starts FloatingService with the params, and failing that the home activity, if set, becomes
	 * the launcher. If none of these applies, nothing starts.
	 */
	public void startFloatingLauncher(Context context, Bundle params) {
		boolean willShow = FloatingPrefs.WILL_SHOW.getValue(context);
		if(willShow) {
			if (quickAccessLauncher != null) {
				quickAccessLauncher.startQuickAccess(params);
			} else {
				boolean showAlways = FloatingPrefs.SHOW_ALWAYS.getValue(context);
				if (showAlways) {
                    FloatingService.startFloatingService(context, params);
				} else if (homeActivity != null) {
					quickAccessLauncher = homeActivity;
					quickAccessLauncher.startQuickAccess(params);
				}
			}
		}
	}
	
	/**
	 * Clears the field after stopping, so a second call finds null and does nothing.
	 */
	public synchronized void stopFloatingLauncher() {
		if(quickAccessLauncher != null) {
			quickAccessLauncher.stopQuickAccess();
			quickAccessLauncher = null;
		}
	}

}
