/*
 * Lets the user browse wallpapers in a tabbed pager and apply one to chosen home panels, returning
 * the choice to the launching screen as an activity result. The caller builds the intent with
 * buildIntent, and initParams unpacks it in onCreate. Detail, search, gallery bucket and panel
 * select fragments are stacked over the pager in content_container. Gallery images go through
 * CropActivity before a SequentialWorkExecuter adds them through IconManager. Applying may first
 * switch the display mode to 1 and generate a background for empty panels, and asynchronous
 * completions check activityDestoyed before touching views or fragments.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse;
import com.quabevik.aqua.launcher.analytics.maintain.MaintainPeriod;
import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.crop.CropActivity;
import com.quabevik.aqua.launcher.app.crop.CropInfo;
import com.quabevik.aqua.launcher.app.dialog.RenameDialog;
import com.quabevik.aqua.launcher.app.fenrevio.PanelScreenshotHelper;
import com.quabevik.aqua.launcher.app.myicon.BucketSelectDialog;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.ImageUris;
import app.fenrevio.icons.IconUtils;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.app.myicon.showcase.AddNewIconByBucketIdWork;
import com.quabevik.aqua.launcher.app.service.cache.FenrevioCategoryUpdatePolicy;
import com.quabevik.aqua.launcher.app.service.cache.FenrevioColorCategoryUpdatePolicy;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzLoginActivity;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditUtil;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.FavoriteMyIconData;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.FavoriteMyIconDao;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;
import com.quabevik.common.analytics.EasyTracker;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.art.ActivityResultCallback;
import com.quabevik.common.art.ActivityResultTemplateFragmentActivity;
import com.quabevik.common.ui.BuzzToast;
import com.quabevik.common.ui.dialog.BuzzProgressDialog;
import com.quabevik.common.ui.dialog.SafeAlertDialogBuilder;
import com.quabevik.common.ui.view.CustomViewPager;
import com.quabevik.common.ui.view.ViewPagerIndicator;
import com.quabevik.common.util.RestfulAPICache;
import com.quabevik.common.util.ThreadPoolManager;
import com.quabevik.common.util.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Extends ActivityResultTemplateFragmentActivity, whose startActivityForResultTemplate is used for
 * the login flows below; onActivityResult hands every request code on to super after handling the
 * three local ones.
 */
public class WallpaperBrowseActivity extends ActivityResultTemplateFragmentActivity {
	private static final boolean DEBUG = false;
	private static final String TAG = WallpaperBrowseActivity.class.getSimpleName();

	/**
	 * Work codes that only pick the failure message in showErrorMsgToast; they are not request
	 * codes and never reach startActivityForResult.
	 */
	private static final int WORK_ADD_ICON = 100;
	private static final int WORK_DOWNLOAD_ICON = 101;
	private static final int WORK_ADD_ICON_BY_FOLDER = 102;

	public static final String KEY_REMOVEITEMS = "removeItems";
	public static final String KEY_CURRENT__INDEX = "panelIndex";
	
	public static final String KEY_NUMBER_OF_REMOVED_HOMEPACKS = "number_of_removedHomepacks";
	/**
	 * Result key under which both removal works store how many items they deleted;
	 * removeFolderInMyContent reads it back when the work completes.
	 */
	public static final String KEY_NUMBER_OF_REMOVED_ICONS = "number_of_removedIcons";

	/**
	 * Extras written by buildIntent and read back by initParams. The per-panel arrays share the
	 * desktop's child order, so index i in each one describes the same panel.
	 */
	public static final String EXTRA_USED_ICONS = "usedIconsId";
	public static final String EXTRA_STATUSBAR_SHOWN = "statusbar_shown";
	public static final String EXTRA_STATUSBAR_TRANSPARENCY = "statusbar_transparency";
	public static final String EXTRA_SCREENSHOT_FILES = "screenshot_files";
	public static final String EXTRA_CURRENT_PANEL_BG_URIS = "current_panel_bg_uris";
	
	/**
	 * Result extras of onWallpaperApplied: the chosen panel indices and, when changePanelBgMode
	 * generated one, the URI of the background it made; that URI is also sent with a
	 * RESULT_CANCELED result.
	 */
	public static final String RESULT_EXTRA_SELECTED_PANEL_INDICIES = "panel_indicies";
	public static final String RESULT_EXTRA_NEW_BG_URI_BY_SYSTEM_WALLPAPER = "new_bg_uri_by_system_wallpaper";
	
	/**
	 * Request codes: PICK_IMAGE leads to a crop with CROP_IMAGE, whose result is added and shown
	 * in tab 3; CROP_IMAGE_FOR_SELECTION follows a gallery photo tap and ends in the panel select
	 * flow.
	 */
	private static final int PICK_IMAGE = 5555;
	private static final int CROP_IMAGE = 6666;
	private static final int CROP_IMAGE_FOR_SELECTION = 7777;

	/**
	 * URI strings of icons the calling workspace uses. onDeleteInDetail and RemoveLocalIconsWork
	 * refuse to delete a local icon found in this list.
	 */
	private List<String> usedIcons;
	private boolean isStatusBarShown = false;
	private boolean isStatusBarTransParency = false;
	/**
	 * Null when buildIntent could not capture the screenshots; it is passed on to
	 * PanelSelectFragment as it is.
	 */
	private String[] screenshotFiles;
	/**
	 * One slot per panel. A slot is null when that panel's background is not a MyIcon, and
	 * changePanelBgMode fills empty slots with createdPanelBgUri.
	 */
	private String[] currentPanelBgUris;
	/**
	 * Set by changePanelBgMode once it generates a background; while it is non-null, later calls
	 * skip generation and run their callback at once.
	 */
	private Uri createdPanelBgUri;
	
	private Handler handler = new Handler();
	private WallpaperBrowseMainPagerAdapter adapter;
	private IconManager iconManager;

	private BuzzProgressDialog progressDialog;
	/**
	 * Starts true, becomes false in onCreate and true again in onDestroy; callbacks of background
	 * work check it so they leave fragments and views alone after the activity is gone.
	 */
	private boolean activityDestoyed = true;
	
	private ViewGroup containerView;
	private CustomViewPager listPager;
	private ViewPagerIndicator listPagerIndicator;

	private View infoPopupView;
	private View infoPopupTextForMultiBg;
	private View infoPopupTextForHistory;
	private View infoPopupMultiBgClose;
	private View infoPopupHistoryClose;
	private View multiBgNotiIconView;

	private DrawerLayout categoryDrawer;

	/**
	 * Runs in the caller, not in this activity. Panel screenshots are drawn at 0.3 scale, saved as
	 * PNG temp files, and their absolute paths are sent in panel order.
	 */
	public static Intent buildIntent(Context context, WorkspaceView workspaceView) {
		Intent intent = new Intent(context, WallpaperBrowseActivity.class);
		
		Workspace workspace = (Workspace) workspaceView.getTag();
		intent.putExtra(WallpaperBrowseActivity.EXTRA_USED_ICONS, (ArrayList) IconUtils.collectUsedIcons(workspace, ImageUris.userType));

		// isStatusBarShown is taken from the display option showIcons; transparency needs both the
		// platform feature and the preference to be on.
		boolean isStatusBarShown = workspaceView.getDisplayOptions().showIcons;
		boolean isStatusBarTransParency = LauncherUtils.hasTransparentSystemUIFeature() && HomePrefs.WORKSPACE_DISPLAY_OPTION_STATUSBAR_TRANSPARENCY.getValue(context);
		
		intent.putExtra(WallpaperBrowseActivity.EXTRA_STATUSBAR_SHOWN, isStatusBarShown);
		intent.putExtra(WallpaperBrowseActivity.EXTRA_STATUSBAR_TRANSPARENCY, isStatusBarTransParency);

		DesktopView desktopView = workspaceView.getDesktopView();
		// Example: three panels where only the second has a MyIcon background give {null, uri,
		// null}.
		String[] currentPanelBgUris = new String[desktopView.getChildCount()];
		for (int i = 0; i < desktopView.getChildCount(); i++) {
			Icon icon = ((Panel)desktopView.getChildAt(i).getTag()).getBackground();
			if (icon instanceof Icon.MyIcon) {
				Icon.MyIcon bgIcon = (Icon.MyIcon)icon;
				currentPanelBgUris[i] = bgIcon.getUri().toString();
			}
		}
		intent.putExtra(WallpaperBrowseActivity.EXTRA_CURRENT_PANEL_BG_URIS, currentPanelBgUris);

		// One catch covers the whole loop, so a failure on any panel leaves EXTRA_SCREENSHOT_FILES
		// out of the intent entirely and the receiving activity reads null.
		try {
			String[] filenames = new String[desktopView.getChildCount()];
			for (int i = 0; i < desktopView.getChildCount(); i++) {
				Bitmap bitmap = PanelScreenshotHelper.getPanelCapturedBitmap(workspaceView, i, 0.3f, false, true, false, false, false);
				File file = FileUtils.getNewGlobalTempFile(context);
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				filenames[i] = file.getAbsolutePath();
			}
			intent.putExtra(WallpaperBrowseActivity.EXTRA_SCREENSHOT_FILES, filenames);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return intent;
	}

	/**
	 * Tab 0 is taken to hold a RecommendListFragment; the pager is moved there before the search
	 * runs so the results are on screen.
	 */
	public void doSearch(String keyword) {
		RecommendListFragment listFragment = (RecommendListFragment)getListFragment(0);
		listPager.setCurrentItem(0, true);
		listFragment.doSearch(keyword, null, 0L, null, 0);
		UserEventTrackingHelper.pushGeneralEvent(this, "ue_press",
				"Search wallpaper by keyword", keyword);
	}
	
	/**
	 * activityDestoyed is cleared before anything that could start asynchronous work. Categories
	 * load on the network executor and fill the drawer grids when done.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityDestoyed = false;
		
		setContentView(R.layout.wallpaper_browse_activity);
		
		initParams();
		setupViews();

		new CategoryLoadTask().executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.reportActivityStart(this);
	}

	/**
	 * Only the folder import progress is kept in progressDialog; cancelling it fires its cancel
	 * listener, which cancels that import's executor.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.reportActivityStop(this);
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
	public void openCategoryView() {
		categoryDrawer.openDrawer(Gravity.LEFT);
	}
	
	public void closeCategoryView() {
		categoryDrawer.closeDrawers();
	}

	/**
	 * Passes the recommend tab's current keyword as "keyword". Unlike the other stacked fragments
	 * this one uses replace, and addToBackStack lets back restore the previous content.
	 */
	public void openSearchFragment(View v) {
		RecommendListFragment recommendFragment = (RecommendListFragment)getListFragment(0);
		String keyword = recommendFragment.getCurrentSearchKeyword();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		Fragment f = Fragment.instantiate(this, SearchFragment.class.getName(), args);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		ft.replace(R.id.content_container, f);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Back is consumed in order: an open category drawer closes first; then, with no stacked
	 * fragment and tab 0 showing, an active search is cleared by searching with every criterion
	 * empty; only after that does the default handling pop a fragment or finish.
	 */
	@Override
	public void onBackPressed() {
		if (categoryDrawer.isDrawerOpen(Gravity.LEFT)) {
			categoryDrawer.closeDrawers();
		} else {
			int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
			if (backStackCount == 0 && listPager.getCurrentItem() == 0) {
				RecommendListFragment recommendFragment = (RecommendListFragment)getListFragment(0);
				if (recommendFragment.hasSearch()) {
					recommendFragment.doSearch(null, null, 0L, null, 0);
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * The three request codes differ, so at most one branch runs. Crop results are used only for
	 * file URIs, since the add routines read that file and then delete it through its path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE) {
			if (resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					Uri imageUri = data.getData();
					startCropActivity(imageUri);
				}
			}
		} if (requestCode == CROP_IMAGE) {
			if (resultCode == RESULT_OK) {
				Uri imageUri = data.getData();
				data.getIntExtra("result_type", -1);
				if(imageUri.getScheme().equals("file")) {
					addImageAndRefreshList(imageUri);
				}
			}
		} if (requestCode == CROP_IMAGE_FOR_SELECTION) {
			if (resultCode == RESULT_OK) {
				Uri imageUri = data.getData();
				if(imageUri.getScheme().equals("file")) {
					addImageAndShowPanelSelection(imageUri);
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startCropActivity(Uri imageUri) {
		startCropActivity(imageUri, null, CROP_IMAGE);
	}

	private void startCropActivityForSelection(Uri imageUri) {
		startCropActivity(imageUri, null, CROP_IMAGE_FOR_SELECTION);
	}

	/**
	 * The crop label is the fixed description string, and the image type is always the user type.
	 */
	private void startCropActivity(Uri imageUri, String containerName, int requestCode) {
		Intent intent = new Intent(this, CropActivity.class);
		CropInfo cropInfo = new CropInfo();
		cropInfo.imageUri = imageUri;

		// As in the in-home wallpaper crop, the display size travels in rotation (width) and
		// scale (height), fixedAspect keeps uniform resizing and flipped turns the grid tab off.
		// This CropInfo has no fields for the status bar, navigation bar and container name.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		cropInfo.rotation = dm.widthPixels;
		cropInfo.scale = dm.heightPixels;
		cropInfo.fixedAspect = true;
		cropInfo.flipped = true;
		cropInfo.type = ImageUris.userType;
		
		String descText = getString(R.string.wallpaper_browse_crop_description);
		cropInfo.label = descText;
		
		// When the URI carries crop parameters, the earlier crop rectangle and rotation degree are
		// sent as the starting crop; a URI without them, or with no readable rect, leaves cropRect
		// unset.
		boolean hasCropInfoInUri = IconUtils.hasCropParams(imageUri);
		if (hasCropInfoInUri) {
			Rect iconRect = IconUtils.getCropRect(imageUri);
			if (iconRect != null) {
				int dx = iconRect.left;
				int dy = iconRect.top;
				int width = iconRect.width();
				int height = iconRect.height();
				float degree = IconUtils.getCropDegree(imageUri);

				cropInfo.cropRect = new CropInfo.CropRect(dx, dy, width, height, degree);
			}
		}
		intent.putExtra("crop_info", cropInfo);
		startActivityForResult(intent, requestCode);
	}

	@SuppressWarnings("unchecked")
	private void initParams() {
		Intent intent = getIntent();

		try {
			// The extra holds UsedIcon objects and only their URI strings are kept; a list of
			// another type surfaces as IllegalArgumentException.
			ArrayList<UsedIcon> usedBgs = (ArrayList<UsedIcon>) intent.getSerializableExtra(EXTRA_USED_ICONS);
			usedIcons = new ArrayList<String>();
			for (UsedIcon icon : usedBgs) {
				usedIcons.add(icon.getIconUriString());
			}
		} catch (ClassCastException e) {
			throw new IllegalArgumentException();
		}

		isStatusBarShown = intent.getBooleanExtra(EXTRA_STATUSBAR_SHOWN, false);
		isStatusBarTransParency = intent.getBooleanExtra(EXTRA_STATUSBAR_TRANSPARENCY, false);
		screenshotFiles = intent.getStringArrayExtra(EXTRA_SCREENSHOT_FILES);
		currentPanelBgUris = intent.getStringArrayExtra(EXTRA_CURRENT_PANEL_BG_URIS);
	}

	/**
	 * Routes a tapped item by its kind: a gallery bucket opens GalleryBucketFragment with the
	 * bucket id (taken from the data field) and name, a gallery photo goes straight to the crop
	 * for panel selection, and anything else opens DetailFragment. For detail, "from" names the
	 * tab type for analytics and stays null for any other list fragment.
	 */
	public void onSelectIconItem(WallpaperBrowseListFragment listFragment, WallpaperItem wallpaperItem,
			ImageData selectedImageData, long fenrevioId, boolean removable) {
		if (wallpaperItem instanceof GalleryListFragment.BucketItem) {
			Bundle args = new Bundle();
			args.putString("bucket_id", selectedImageData.getData());
			args.putString("bucket_name", selectedImageData.getContainerName());
			Fragment f = Fragment.instantiate(this, GalleryBucketFragment.class.getName(), args);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
			ft.add(R.id.content_container, f);
			ft.addToBackStack(null);
			ft.commit();
		} else if (wallpaperItem instanceof GalleryBucketFragment.PhotoItem) {
			Uri imageUri = Uri.parse(selectedImageData.getUri());
			startCropActivityForSelection(imageUri);
		} else {
			String from = null;
			if (listFragment instanceof RecommendListFragment) {
				from = "Recommend tab";
			} else if (listFragment instanceof HomepackbuzzHistoryListFragment) {
				from = "History tab";
			} else if (listFragment instanceof MyContentListFragment) {
				from = "My Contents tab";
			}
			Bundle args = new Bundle();
			args.putString("target_uri_string", selectedImageData.getUri());
			args.putLong("fenrevio_id", fenrevioId);
			args.putBoolean("prohibited", selectedImageData.isProhibited());
			args.putBoolean("remoable", removable);
			args.putStringArray("screenshot_urls", wallpaperItem.getScreenshotUrls());
			args.putString("from", from);
			Fragment f = Fragment.instantiate(this, DetailFragment.class.getName(), args);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
			ft.add(R.id.content_container, f);
			ft.addToBackStack(null);
			ft.commit();
			UserEventTrackingHelper.pushGeneralEvent(this,
					"ue_press",
					"Show Wallpaper Preview", from);
		}
	}

	/**
	 * Finishes with RESULT_OK: the data URI is the chosen background, sent with the panel indices
	 * and createdPanelBgUri, which is null if no background was generated.
	 */
	public void onWallpaperApplied(String bgUri, int[] indicies) {
	    Intent data = new Intent();
	    data.putExtra(RESULT_EXTRA_SELECTED_PANEL_INDICIES, indicies);
	    data.putExtra(RESULT_EXTRA_NEW_BG_URI_BY_SYSTEM_WALLPAPER, createdPanelBgUri);
	    data.setData(Uri.parse(bgUri));
	    setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Display mode 1 goes straight to panel selection. Any other mode asks first; OK switches the
	 * mode through changePanelBgMode and opens panel selection from its callback, while cancel
	 * changes nothing.
	 */
	public void onApplyWallpaperInDetail(final String bgUri) {
		boolean needToShowDialog = true;
		int mode = HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.getValue(this);
		if (mode == 1) {
			needToShowDialog = false;
		}
		
		if (needToShowDialog) {
			SafeAlertDialogBuilder builder = new SafeAlertDialogBuilder(this);
			builder.setMessage(R.string.ask_wallpaper_mode_turn_on_multi_bg);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					changePanelBgMode(new Runnable() {
						@Override
						public void run() {
							showPanelSelectFragment(bgUri);
						}
					});
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			Dialog dialog = builder.create();
			DialogUtils.safeShow(dialog);
		} else {
			showPanelSelectFragment(bgUri);
		}
	}

	/**
	 * Uses commitAllowingStateLoss because it also runs from asynchronous completions, where a
	 * plain commit would throw if the activity state had already been saved.
	 */
	private void showPanelSelectFragment(String bgUri) {
		Bundle args = new Bundle();
		args.putString("bg-uri", bgUri);
		args.putStringArray("screenshot_file_path", screenshotFiles);
		args.putStringArray(EXTRA_CURRENT_PANEL_BG_URIS, currentPanelBgUris);
		Fragment f = Fragment.instantiate(this, PanelSelectFragment.class.getName(), args);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		ft.add(R.id.content_container, f);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Toggles the bookmark for imageDataUri. Returns true when it was added and false when an
	 * existing one was removed. The fenrevio id is stored as the container name in string form.
	 */
	public boolean onBookmark(String imageDataUri, long fenrevioId) {
		// In both cases tab 3 is refreshed with its loading progress before the result returns.
		boolean added;
		FavoriteMyIconDao dao = LauncherApplication.getInstance().getFavoriteMyIconDataDao();
		FavoriteMyIconData data = dao.findByUri(imageDataUri);

		if (data != null) {
			added = false;
			dao.delete(data.getUri());
		} else {
			added = true;
			data = new FavoriteMyIconData();
			data.setUri(imageDataUri);
			data.setDateCreated(System.currentTimeMillis());
			data.setContainerName(String.valueOf(fenrevioId));
			dao.add(data);
		}
		
		refreshMyIconListFragment();
		
		return added;
	}

	public void onDeleteInDetail(final String iconUri) {
		// Bookmarked fenrevio icons can always be removed. Local icons are refused while a panel
		// uses them as its background.
		boolean usedLoaclIcon = IconUtils.isMyIconUriString(iconUri) ? false : usedIcons.contains(iconUri);

		if (usedLoaclIcon) {
			BuzzToast.makeText(this, R.string.itemicon_toast_failed_remove_icon_has_refer_bg, Toast.LENGTH_SHORT).show();
		} else {
			// On OK a bookmark loses only its row, while a local icon goes through deleteIcon,
			// which also removes its files; tab 3 is then refreshed and the detail fragment
			// popped.
			DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (IconUtils.isMyIconUriString(iconUri)) {
						FavoriteMyIconDao dao = LauncherApplication.getInstance().getFavoriteMyIconDataDao();
						dao.delete(iconUri);
					} else {
						deleteIcon(iconUri);
					}
					refreshMyIconListFragment();
					getSupportFragmentManager().popBackStack();
				}
			};

			int messageResId;
			// The confirmation text follows the same split between bookmarks and local icons.
			if (IconUtils.isMyIconUriString(iconUri)) {
				messageResId = R.string.wallpaper_browse_remove_bookmark_from_my;
			} else {
				messageResId = R.string.wallpaper_browse_remove_bg_from_my;
			}
			
			String message = getString(messageResId);
			SafeAlertDialogBuilder builder = new SafeAlertDialogBuilder(this);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.ok, dialogButtonClickListener);
			builder.setNegativeButton(R.string.cancel, null);
			Dialog dialog = builder.create();
			DialogUtils.safeShow(dialog);
		}
	}
	
	/**
	 * Needs setContentView to have run. The offscreen limit equals the page count so no tab
	 * fragment is destroyed off screen; refreshes and searches look tabs up by index through
	 * getListFragment.
	 */
	private void setupViews() {
		iconManager = LauncherApplication.getInstance().getIconManager();
		adapter = new WallpaperBrowseMainPagerAdapter(this, getSupportFragmentManager());
		containerView = (ViewGroup)findViewById(R.id.main_container);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		    containerView.setLayoutTransition(null);
		}
		
		listPagerIndicator = (ViewPagerIndicator)findViewById(R.id.wallpaper_indicator);
		listPager = (CustomViewPager)findViewById(R.id.wallpaper_pager);
		listPagerIndicator.setTitleStyle(R.layout.wallpaper_browse_pager_tab_indicator, true);
		listPagerIndicator.setViewPager(listPager);
		listPagerIndicator.setIndicatorResource(R.drawable.tab_indicator_icon);
		listPager.setIndicatorPagerListener(listPagerIndicator.getPagerListener());

		listPager.setTouchIntercept(0);

		listPager.setOffscreenPageLimit(adapter.getCount());
		listPager.setAdapter(adapter);
		listPager.setCurrentItem(0);
		
		listPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.wallpaper_browse_pager_page_margin));
		listPager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(R.color.gray_e6e6e6)));

		infoPopupView = findViewById(R.id.info_popup);
		infoPopupTextForMultiBg = infoPopupView.findViewById(R.id.info_popup_text_for_multi_bg);
		infoPopupTextForHistory = infoPopupView.findViewById(R.id.info_popup_text_for_history);
		infoPopupMultiBgClose = infoPopupView.findViewById(R.id.info_popup_multi_bg_close);
		infoPopupHistoryClose = infoPopupView.findViewById(R.id.info_popup_history_close);
		
		categoryDrawer = (DrawerLayout)findViewById(R.id.category_drawer);
		View closeButton = categoryDrawer.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryDrawer.closeDrawers();
			}
		});
		
		// Only the two-column layout is set here; CategoryLoadTask attaches the adapter once
		// categories arrive.
		RecyclerView generalCategoryView = (RecyclerView)findViewById(R.id.generalcategory_grid);
		generalCategoryView.setLayoutManager(new GridLayoutManager(this, 2));

		listPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
			}
			
			// The popups are re-evaluated when a swipe settles, since updateInfoPopup depends on
			// the current item.
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					updateInfoPopup();
				} 
			}
		});

		multiBgNotiIconView = findViewById(R.id.noti_icon);
		
		// Tapping the multi-background text asks to turn the mode on; once changePanelBgMode
		// finishes the popup is re-evaluated, and with mode now 1 it hides.
		infoPopupTextForMultiBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SafeAlertDialogBuilder builder = new SafeAlertDialogBuilder(WallpaperBrowseActivity.this);
				builder.setMessage(R.string.ask_wallpaper_mode_turn_on_multi_bg);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						changePanelBgMode(new Runnable() {
							@Override
							public void run() {
								updateInfoPopup();
							}
						});
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				Dialog dialog = builder.create();
				DialogUtils.safeShow(dialog);
			}
		});
		
		// The close buttons clear their popup's preference flag; the notification icon sets the
		// multi-background flag again so its popup can be reopened.
		infoPopupMultiBgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomePrefs.WALLPAPER_BROWSE_MULTI_BG_POPUP_SHOWN.setValue(WallpaperBrowseActivity.this, false);
				updateInfoPopup();
			}
		});
		
		infoPopupHistoryClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomePrefs.WALLPAPER_BROWSE_HISTORY_POPUP_SHOWN.setValue(WallpaperBrowseActivity.this, false);
				updateInfoPopup();
			}
		});

		multiBgNotiIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomePrefs.WALLPAPER_BROWSE_MULTI_BG_POPUP_SHOWN.setValue(WallpaperBrowseActivity.this, true);
				updateInfoPopup();
			}
		});
		
		updateInfoPopup();
	}

	/**
	 * The history popup shows only on tab 2 and wins over the multi-background popup, which needs
	 * its flag set and display mode 0. Example: tab 2 with both flags set shows history; tab 0
	 * with the multi flag set and mode 0 shows multi-background. With no popup, the notification
	 * icon appears only when the multi flag was cleared and the mode is still 0.
	 */
	private void updateInfoPopup() {
		boolean showHistoryPopup = 
				listPager.getCurrentItem() == 2 && 
				HomePrefs.WALLPAPER_BROWSE_HISTORY_POPUP_SHOWN.getValue(this);
		boolean showMultiBgPopup = 
				!showHistoryPopup && 
				HomePrefs.WALLPAPER_BROWSE_MULTI_BG_POPUP_SHOWN.getValue(this) && 
				HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.getValue(this) == 0;
		if (showHistoryPopup || showMultiBgPopup) {
			infoPopupView.setVisibility(View.VISIBLE);
			multiBgNotiIconView.setVisibility(View.INVISIBLE);
			if (showMultiBgPopup) {
				infoPopupMultiBgClose.setVisibility(View.VISIBLE);
				infoPopupHistoryClose.setVisibility(View.INVISIBLE);
				infoPopupTextForHistory.setVisibility(View.GONE);
				infoPopupTextForMultiBg.setVisibility(View.VISIBLE);
			} else {
				infoPopupHistoryClose.setVisibility(View.VISIBLE);
				infoPopupMultiBgClose.setVisibility(View.INVISIBLE);
				infoPopupTextForMultiBg.setVisibility(View.GONE);
				infoPopupTextForHistory.setVisibility(View.VISIBLE);
			}
		} else {
			infoPopupView.setVisibility(View.GONE);
			boolean showMultiBgNoti = !HomePrefs.WALLPAPER_BROWSE_MULTI_BG_POPUP_SHOWN.getValue(this) && 
					HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.getValue(this) == 0;
			multiBgNotiIconView.setVisibility(showMultiBgNoti ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * The menu key is consumed on release and does nothing here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * A device with no app for the pick intent gets the gallery-not-found message through
	 * WORK_ADD_ICON.
	 */
	protected void addImageWithPickIntent() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		} catch (ActivityNotFoundException e) {
			showErrorMsgToast(WORK_ADD_ICON, e);
		}
	}

	/**
	 * A bucket is picked, a rename dialog opens prefilled with the bucket name, and on positive
	 * the name is checked against every user-type folder name. A duplicate shows an alert and
	 * leaves both dialogs open; a new name closes the bucket dialog and starts the import.
	 */
	protected void showBucketSelectDialog() {
		final WallpaperBrowseActivity activity = this;
		BucketSelectDialog bucketSelectDialog = new BucketSelectDialog(WallpaperBrowseActivity.this, new BucketSelectDialog.OnBucketSelectListener() {
			@Override
			public boolean onBucketSelected(final Dialog bucketDialog, final long selectedBucketId, String bucketName) {
				DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RenameDialog renameDialog = (RenameDialog) dialog;
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// check exist name
							ImageDataDao imageDataDao = iconManager.dao;
							final String folderName = renameDialog.getLabelText().toString();
							Collection<String> allFolderNames = imageDataDao.getAllFolderNames(ImageUris.userType);
							if (allFolderNames.contains(folderName)) {
								new SafeAlertDialogBuilder(activity)
										.setMessage(R.string.itemicon_add_exist_folder_name)
										.setPositiveButton(android.R.string.ok, null).show();
							} else {
								DialogUtils.safeDismiss(bucketDialog);
								addIconFolderAndRefreshList(folderName, selectedBucketId);
							}
						}
					}
				};

				RenameDialog renameDialog = new RenameDialog(activity);
				renameDialog.setTitle(R.string.itemicon_add_enter_folder_name);
				renameDialog.setOnDialogButtonClickListener(buttonListener);
				renameDialog.setLabelText(bucketName);
				DialogUtils.safeShow(renameDialog);

				return false;
			}
		});
		bucketSelectDialog.setTitle(getString(R.string.itemicon_select_bucket));
		bucketSelectDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.close), (DialogInterface.OnClickListener) null);
		DialogUtils.safeShow(bucketSelectDialog);
	}

	/**
	 * For WORK_ADD_ICON_BY_FOLDER a null cause shows nothing, and a work code not listed here
	 * shows nothing either.
	 */
	protected void showErrorMsgToast(int work, Throwable cancelCause) {
		String msg = null;
		if (work == WORK_ADD_ICON) {
			if (cancelCause instanceof ActivityNotFoundException) {
				msg = getString(R.string.itemicon_toast_failed_cause_not_found_gallery_app);
			} else {
				msg = getString(R.string.itemicon_toast_failed_add_icon_bg);
			}
		} else if (work == WORK_ADD_ICON_BY_FOLDER) {
			if (cancelCause != null) {
				msg = getString(R.string.itemicon_toast_failed_add_icon_bg);
			}
		} else if (work == WORK_DOWNLOAD_ICON) {
			msg = getString(R.string.itemicon_toast_failed_download_icon_bg);
		}

		if (msg != null) {
			LauncherUtils.showToast(getApplicationContext(), msg);
		}
	}

	/**
	 * Tab indices are fixed: 3 is refreshed after any change to my contents, 2 after login or
	 * signup, the same tab as the history popup in updateInfoPopup.
	 */
	private void refreshMyIconListFragment() {
		refreshListFragment(3);
	}

	private void refreshListFragment(int idx) {
		WallpaperBrowseListFragment listFragment = getListFragment(idx);
		listFragment.refreshListWithLoadingProgress();
	}

	private void refreshFenrevioHistoryList() {
		refreshListFragment(2);
	}
	
	/**
	 * The progress dialog can't be cancelled. A completion pops every stacked fragment before
	 * starting the apply flow with the new icon's URI, so panel selection opens over the bare
	 * pager.
	 */
	private void addImageAndShowPanelSelection(final Uri uri) {
		final BuzzProgressDialog dialog = new BuzzProgressDialog(this);
		dialog.setMessage(getString(R.string.loading_msg));
		dialog.setCancelable(false);
		DialogUtils.safeShow(dialog);

		SequentialWorkExecuter exec = new SequentialWorkExecuter();
		exec.queueWork(new AddNewIconWork(uri));
		exec.setWorkExecuterListener(new SequentialWorkExecuter.WorkExecuterListener() {
			@Override
			public void onComplete(SequentialWorkExecuter.ExecuteContext context) {
				DialogUtils.safeDismiss(dialog);
				
				if (!activityDestoyed) {
					// Any exception in these steps is swallowed, and the finally block deletes the
					// cropped file whether or not they succeed.
					try {
						FragmentManager manager = getSupportFragmentManager();
						int backStackCount = manager.getBackStackEntryCount();
						for (int i = 0; i < backStackCount; i++) {
							manager.popBackStack();
						}
						refreshMyIconListFragment();
						// The URI is the one AddNewIconWork stored under its result key.
						Uri addedLocalIconUri = (Uri)context.getPreviousWorkResult(AddNewIconWork.KEY_ADDED_ICON_URI);
						onApplyWallpaperInDetail(addedLocalIconUri.toString());
					} catch (Exception e) {
					} finally {
						removeImageFromFileUri(uri);
					}
				}
			}

			@Override
			public void onCancel(Throwable cancelCause) {
				DialogUtils.safeDismiss(dialog);
				
				// Cancellation covers both a thrown error and a null addition; showErrorMsgToast
				// picks the text from the cause.
				if (!activityDestoyed) {
					refreshMyIconListFragment();
					showErrorMsgToast(WORK_ADD_ICON, cancelCause);
					removeImageFromFileUri(uri);
				}
			}

			private void removeImageFromFileUri(Uri fileUri) {
				File file = new File(fileUri.getPath());
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		});

		exec.startWorks();
	}

	/**
	 * Same as addImageAndShowPanelSelection, except that success switches the pager to tab 3
	 * instead of applying the wallpaper.
	 */
	private void addImageAndRefreshList(final Uri uri) {
		final BuzzProgressDialog dialog = new BuzzProgressDialog(this);
		dialog.setMessage(getString(R.string.loading_msg));
		dialog.setCancelable(false);
		DialogUtils.safeShow(dialog);

		SequentialWorkExecuter exec = new SequentialWorkExecuter();
		exec.queueWork(new AddNewIconWork(uri));
		exec.setWorkExecuterListener(new SequentialWorkExecuter.WorkExecuterListener() {
			@Override
			public void onComplete(SequentialWorkExecuter.ExecuteContext context) {
				DialogUtils.safeDismiss(dialog);
				
				if (!activityDestoyed) {
					try {
						FragmentManager manager = getSupportFragmentManager();
						int backStackCount = manager.getBackStackEntryCount();
						for (int i = 0; i < backStackCount; i++) {
							manager.popBackStack();
						}
						refreshMyIconListFragment();
						listPager.setCurrentItem(3);
					} catch (Exception e) {
					} finally {
						removeImageFromFileUri(uri);
					}
				}
			}

			@Override
			public void onCancel(Throwable cancelCause) {
				DialogUtils.safeDismiss(dialog);
				
				if (!activityDestoyed) {
					refreshMyIconListFragment();
					showErrorMsgToast(WORK_ADD_ICON, cancelCause);
					removeImageFromFileUri(uri);
				}
			}

			private void removeImageFromFileUri(Uri fileUri) {
				File file = new File(fileUri.getPath());
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		});

		exec.startWorks();
	}

	/**
	 * Imports a whole gallery bucket as a folder through app.cache.SequentialWorkExecuter with
	 * horizontal progress; the dialog is handed to the work itself.
	 */
	private void addIconFolderAndRefreshList(String folderName, long bucketId) {
		final BuzzProgressDialog dialog = new BuzzProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(getString(R.string.loading_msg));
		dialog.setCanceledOnTouchOutside(false);

		// AddNewIconByBucketIdWork is a work of the app's executor (app.cache), as in the in-home
		// gallery's BucketNameEnteredAction.
		final app.cache.SequentialWorkExecuter exec = new app.cache.SequentialWorkExecuter();
		exec.addWork(new AddNewIconByBucketIdWork(this, iconManager, ImageUris.userType, folderName, bucketId, dialog));
		exec.workListener = new app.cache.SequentialWorkExecuter.WorkListener() {
			@Override
			public void onComplete(app.cache.SequentialWorkExecuter.WorkState state) {
				DialogUtils.safeDismiss(dialog);
				
				if (!activityDestoyed) {
					refreshMyIconListFragment();
				}
			}

			@Override
			public void onError(Throwable cancelCause) {
				// The toast comes before the destroyed check; showErrorMsgToast shows it through
				// the application context.
				showErrorMsgToast(WORK_ADD_ICON_BY_FOLDER, cancelCause);
				DialogUtils.safeDismiss(dialog);
				
				if (!activityDestoyed) {
					refreshMyIconListFragment();
				}
			}
		};
		exec.execute();
		// Cancelling the dialog, by back or through onStop, cancels the executor.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				exec.cancel();
			}
		});
		
		// Kept only when it was actually shown, so onStop cancels only a dialog that reached the
		// screen.
		if (DialogUtils.safeShow(dialog)) {
			progressDialog = dialog;
		}
	}

	/**
	 * The My folder type removes bookmarks and any other type removes local icons; the
	 * confirmation message follows that split.
	 */
	public void removeMyContent(final MyContentListFragment.FolderHeaderItem folderItem) {
		DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				removeFolderInMyContent(folderItem);
			}
		};

		int textResId;
		if (folderItem.getFolderType() == MyContentListFragment.FolderType.My) {
			textResId = R.string.wallpaper_browse_remove_all_bookmark_from_my;
		} else {
			textResId = R.string.wallpaper_browse_remove_folder_from_my;
		}
		String message = getString(textResId);
		SafeAlertDialogBuilder builder = new SafeAlertDialogBuilder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, dialogButtonClickListener);
		builder.setNegativeButton(R.string.cancel, null);
		Dialog dialog = builder.create();
		DialogUtils.safeShow(dialog);
	}

	/**
	 * This dialog stays cancelable: cancelling it asks the work to stop, and the work checks that
	 * request before each item.
	 */
	private void removeFolderInMyContent(final MyContentListFragment.FolderHeaderItem folderItem) {
		final String progressMsg = getString(R.string.itemicon_progress_delete_icons_bg);
		final BuzzProgressDialog dialog = new BuzzProgressDialog(this);
		final SequentialWorkExecuter workExecuter = new SequentialWorkExecuter();
		dialog.setMessage(progressMsg);
		
		if (folderItem.getFolderType() == MyContentListFragment.FolderType.My) {
			workExecuter.queueWork(new RemoveMyContentsWork(folderItem.getChildrenImageDatas()));
		} else {
			workExecuter.queueWork(new RemoveLocalIconsWork(usedIcons, folderItem.getChildrenImageDatas()));
		}
		workExecuter.setWorkExecuterListener(new SequentialWorkExecuter.WorkExecuterListener() {
			@Override
			public void onComplete(SequentialWorkExecuter.ExecuteContext context) {
				DialogUtils.safeDismiss(dialog);
				
				if (!activityDestoyed) {
					// Each work records its count even when it stops early, but only a completed
					// run reports it here.
					final int removedCount = (Integer) context.getPreviousWorkResult(KEY_NUMBER_OF_REMOVED_ICONS);
					String message = getString(R.string.itemicon_toast_complete_selected_icon_remove_bg, removedCount);
					showToastMessage(message);
					refreshMyIconListFragment();
				}
			}

			@Override
			public void onCancel(Throwable cause) {
				DialogUtils.safeDismiss(dialog);
				
				if (!activityDestoyed) {
					String message = null;
					// A null cause means the user cancelled; the two exception types map to their
					// own messages.
					if (cause == null) {
						message = getString(R.string.itemicon_toast_canceld_remove_icon_user_canceled_bg);
					} else if (cause instanceof RemoveTargetIconHasReferException) {
						message = getString(R.string.itemicon_toast_failed_remove_icon_has_refer_bg);
					} else if (cause instanceof RemoveIconFailedException) {
						message = getString(R.string.itemicon_toast_failed_remove_icons_unknown_error_bg);
					}
					showToastMessage(message);
					refreshMyIconListFragment();
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				workExecuter.requestCancel();
			}
		});
		
		DialogUtils.safeShow(dialog);
		workExecuter.startWorks();
	}

	/**
	 * Removes bookmark rows one by one. Example: five items whose third delete fails give a count
	 * of 2 and a cancel carrying RemoveIconFailedException for the third URI.
	 */
	class RemoveMyContentsWork implements SequentialWorkExecuter.Work {
		private final List<ImageData> removeIcons;

		public RemoveMyContentsWork(List<ImageData> removeIcons) {
			this.removeIcons = removeIcons;
		}
		
		@Override
		public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
			int removedCount = 0;
			if (removeIcons != null) {
				FavoriteMyIconDao dao = LauncherApplication.getInstance().getFavoriteMyIconDataDao();
				for (ImageData imageData : removeIcons) {
					if (executeContext.hasCancelReqeust()) {
						executeContext.cancel();
						break;
					}
					String uriString = imageData.getUri();
					if (dao.delete(uriString)) {
						removedCount++;
					} else {
						executeContext.cancel(new RemoveIconFailedException(imageData.getUri()));
						break;
					}
				}
			}
			executeContext.setResult(KEY_NUMBER_OF_REMOVED_ICONS, removedCount);
		}
	}
	
	/**
	 * Deletes local icons in list order and stops at the first one still in use. Example: [a, b,
	 * c] with b used deletes a, records 1 and cancels with RemoveTargetIconHasReferException; a
	 * stays deleted.
	 */
	class RemoveLocalIconsWork implements SequentialWorkExecuter.Work {
		private final List<String> usedIcons;
		private final List<ImageData> removeIcons;

		public RemoveLocalIconsWork(List<String> usedIcons, List<ImageData> removeIcons) {
			this.usedIcons = usedIcons;
			this.removeIcons = removeIcons;
		}
		
		@Override
		public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
			int removedCount = 0;
			if (removeIcons != null) {
				for (ImageData imageData : removeIcons) {
					if (executeContext.hasCancelReqeust()) {
						executeContext.cancel();
						break;
					}
					String uriString = imageData.getUri();
					if (usedIcons.contains(uriString)) {
						executeContext.cancel(new RemoveTargetIconHasReferException());
						break;
					}
					if (deleteIcon(imageData.getUri())) {
						removedCount++;
					} else {
						executeContext.cancel(new RemoveIconFailedException(imageData.getUri()));
						break;
					}
				}
			}
			executeContext.setResult(KEY_NUMBER_OF_REMOVED_ICONS, removedCount);
		}
	}

	/**
	 * Cancel cause telling removeFolderInMyContent that a panel still uses an icon in the folder.
	 */
	class RemoveTargetIconHasReferException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		
		public RemoveTargetIconHasReferException() {
		}
	}

	/**
	 * Cancel cause for a delete that returned false; its message carries the icon URI.
	 */
	class RemoveIconFailedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		
		public RemoveIconFailedException(String iconUri) {
			super("Failed icon : " + iconUri);
		}
	}

	/**
	 * Deletes the icon's row first and touches files only after that succeeds; backing files are
	 * removed only for preset and user images. Returns false when there is no such row.
	 */
	private boolean deleteIcon(String iconUri) {
		ImageData imageData = iconManager.dao.findByUri(iconUri);
		if (imageData == null || !iconManager.dao.delete(iconUri))
			return false;
		if (ImageUris.presetType.equals(imageData.getType()) || ImageUris.userType.equals(imageData.getType())) {
			if (imageData.getData() != null)
				new File(imageData.getData()).delete();
			if (imageData.getThumb() != null)
				new File(imageData.getThumb()).delete();
		}
		return true;
	}

	private void showToastMessage(String message) {
		LauncherUtils.showToast(getApplicationContext(), message);
	}

	public void showHomepackbuzz(String url) {
		HomepackbuzzActivity.Launcher.openActivity(this, null, url, null);
	}

	/**
	 * Both login outcomes refresh the history tab.
	 */
	public void showHomepackbuzzLogin() {
		startHomepackbuzzLoginForResult(null, new ActivityResultCallback() {
			@Override
			public void onResultOK(int requestCode, int resultCode, Intent intent) {
				refreshFenrevioHistoryList();
			}
		
			@Override
			public void onResultCancelled(int requestCode, Intent intent) {
				refreshFenrevioHistoryList();
			}
		});
	}

	/**
	 * Opens the theme service's login (or the given path) for a result, as
	 * HomepackbuzzActivity.Launcher.startLoginForResult does, with the result going to callback.
	 */
	private void startHomepackbuzzLoginForResult(String path, ActivityResultCallback callback) {
		// The path becomes the intent data, "/login" when none is given.
		Intent intent = new Intent("com.quabevik.aqua.launcher.web.intent.action.SHOW")
				.setData(Uri.parse(path == null ? "/login" : path))
				.setClass(this, HomepackbuzzLoginActivity.class);
		startActivityForResultTemplate(intent, 0, callback);
	}

	/**
	 * Opens the signup path through the same login activity and callbacks.
	 */
	public void showHomepackbuzzSignupView() {
		final String HOMEPACKBUZZ_SIGNUP_PATH = "/signup";
		showHomepackbuzzSingupViewWithUrl(HOMEPACKBUZZ_SIGNUP_PATH);
	}

	public void showHomepackbuzzSingupViewWithUrl(String url) {
		startHomepackbuzzLoginForResult(url, new ActivityResultCallback() {
			@Override
			public void onResultOK(int requestCode, int resultCode, Intent intent) {
				refreshFenrevioHistoryList();
			}
		
			@Override
			public void onResultCancelled(int requestCode, Intent intent) {
				refreshFenrevioHistoryList();
			}
		});
	}
	
	public void showRecommendFragment() {
		listPager.setCurrentItem(0, true);
	}
	
	/**
	 * Returns null when the pager has no adapter; callers cast the result straight to the tab type
	 * they expect.
	 */
	private WallpaperBrowseListFragment getListFragment(int idx) {
		WallpaperBrowseMainPagerAdapter adapter = (WallpaperBrowseMainPagerAdapter)listPager.getAdapter();
		return adapter != null ? (WallpaperBrowseListFragment)adapter.getRegisteredFragment(idx) : null;
	}

	/**
	 * Dropping the field leaves the pager's own adapter in place, and getListFragment reads the
	 * pager's.
	 */
	@Override
	protected void onDestroy() {
		this.activityDestoyed = true;
		this.adapter = null;
		super.onDestroy();
	}

	/**
	 * The display mode becomes 1 before anything else, even if generation later yields nothing. A
	 * background is generated at screen size only when none was made yet and some panel slot is
	 * empty.
	 */
	private void changePanelBgMode(final Runnable completeCallback) {
		HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.setValue(this, Integer.valueOf(1));
		MaintainPeriod.resetMaintainPeriodIfNeeded(this);

		boolean hasEmptyBg = false;
		if (createdPanelBgUri == null) {
			for (int i = 0; i < currentPanelBgUris.length; i++) {
				String bgUri = currentPanelBgUris[i];
				if (TextUtils.isEmpty(bgUri)) {
					hasEmptyBg = true;
					break;
				}
			}

			if (hasEmptyBg) {
				final BuzzProgressDialog progressDialog = new BuzzProgressDialog(WallpaperBrowseActivity.this);
				progressDialog.setMessage(getResources().getString(R.string.loading_msg));
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				DialogUtils.safeShow(progressDialog);

				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels;
				WorkspaceEditUtil.PanelBgMyIconTasks task = new WorkspaceEditUtil.PanelBgMyIconTasks(WallpaperBrowseActivity.this, width, height,
						new WorkspaceEditUtil.PanelBgMyIconListener() {
					@Override
					public void onComplete(Uri createdUri) {
						createdPanelBgUri = createdUri;
						if (createdPanelBgUri != null) {
							// Example: {"u1", null, ""} becomes {"u1", created, created}; filled
							// slots keep their own URI.
							for (int i = 0; i < currentPanelBgUris.length; i++) {
								String bgUri = currentPanelBgUris[i];
								if (TextUtils.isEmpty(bgUri)) {
									currentPanelBgUris[i] = createdPanelBgUri.toString();
								}
							}
							// A RESULT_CANCELED result is set now so that leaving without applying
							// still hands the generated URI back; onWallpaperApplied replaces it
							// with RESULT_OK.
							setResult(RESULT_CANCELED, new Intent().putExtra(WallpaperBrowseActivity.RESULT_EXTRA_NEW_BG_URI_BY_SYSTEM_WALLPAPER, createdPanelBgUri));
						}
						// If creation returned null the slots stay empty and createdPanelBgUri
						// stays null, so the next call tries again; the callback still runs unless
						// the activity is gone.
						DialogUtils.safeDismiss(progressDialog);
						if (!activityDestoyed) {
							completeCallback.run();
						}
					}
				});
				task.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
			} else {
				completeCallback.run();
			}
		} else {
			completeCallback.run();
		}
	}
	
	/**
	 * Decodes the picked file through the content resolver and stores it as a user-type icon; the
	 * new URI goes under KEY_ADDED_ICON_URI, while a null URI or any throwable cancels the
	 * executor with that cause.
	 */
	class AddNewIconWork implements SequentialWorkExecuter.Work {
		public static final String KEY_ADDED_ICON_URI = "added_icon_uri";

		private Uri fileUri;
		
		public AddNewIconWork(Uri uri) {
			fileUri = uri;
		}
		
		@Override
		public void run(SequentialWorkExecuter.ExecuteContext executeContext) {
			try {
				Uri addedUri = iconManager.addBitmap(ImageUris.userType, MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri));    
				if (addedUri != null) {
					executeContext.setResult(KEY_ADDED_ICON_URI, addedUri);
				} else {
					executeContext.cancel(new UnknownError("Add icon failed"));
				}
			} catch (Throwable t) {
				executeContext.cancel(t);
			}
		}
	}

	/**
	 * Fetches color and general categories through RestfulAPICache, each with its own update
	 * policy, off the main thread; a null response leaves that grid without an adapter.
	 */
	class CategoryLoadTask extends AsyncTask<Void, Void, Void> {
		private FenrevioColorResponse.FenrevioColorListResponse colorCategoryResponse;
		private HBCategoryResponse.HBCategoryListResponse generalCategoryResponse;

		@Override
		protected Void doInBackground(Void... params) {
			RestfulAPICache<FenrevioColorResponse.FenrevioColorListResponse> colorCategoryCache = new RestfulAPICache<FenrevioColorResponse.FenrevioColorListResponse>(new FenrevioColorCategoryUpdatePolicy());
			colorCategoryResponse = colorCategoryCache.getResponse(WallpaperBrowseActivity.this, FenrevioColorResponse.FenrevioColorListResponse.class);
			
			RestfulAPICache<HBCategoryResponse.HBCategoryListResponse> generalCategoryCache = new RestfulAPICache<HBCategoryResponse.HBCategoryListResponse>(new FenrevioCategoryUpdatePolicy());
			generalCategoryResponse = generalCategoryCache.getResponse(WallpaperBrowseActivity.this, HBCategoryResponse.HBCategoryListResponse.class);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updateCategories();
		}

		/**
		 * Runs on the main thread from onPostExecute. Both grids feed the recommend tab's search:
		 * a color passes its name and parsed color, a general category its label and id, and each
		 * closes the drawer.
		 */
		private void updateCategories() {
			if (colorCategoryResponse != null) {
				GridView colorCategoryView = (GridView)findViewById(R.id.colorcategory_grid);
				colorCategoryView.setAdapter(new ColorCategoryAdapter(WallpaperBrowseActivity.this, colorCategoryResponse));
				colorCategoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						final FenrevioColorResponse category = (FenrevioColorResponse)parent.getAdapter().getItem(position);
						RecommendListFragment recommendFragment = (RecommendListFragment)getListFragment(0);
						listPager.setCurrentItem(0, true);
						// Color.parseColor turns the category's color string, such as "#ff0000",
						// into the color int the search expects.
						recommendFragment.doSearch(null, null, 0L, category.getName(), Color.parseColor(category.getColor()));
						closeCategoryView();
						UserEventTrackingHelper.pushGeneralEvent(WallpaperBrowseActivity.this,
								"ue_press",
								"Show wallpaper category", category.getName());
					}
				});
			}
			if (generalCategoryResponse != null) {
				final RecyclerView generalCategoryView = (RecyclerView)findViewById(R.id.generalcategory_grid);
				generalCategoryView.setAdapter(new GeneralCategoryAdapter(WallpaperBrowseActivity.this, generalCategoryResponse, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is the clicked child's adapter position and indexes
						// generalCategoryResponse directly.
						int position = generalCategoryView.getChildAdapterPosition(v);
						HBCategoryResponse category = generalCategoryResponse.get(position);
						String categoryText = category.getLabel();
						long categoryId = category.getId();
						RecommendListFragment recommendFragment = (RecommendListFragment)getListFragment(0);
						listPager.setCurrentItem(0, true);
						recommendFragment.doSearch(null, categoryText, categoryId, null, 0);
						closeCategoryView();
						UserEventTrackingHelper.pushGeneralEvent(WallpaperBrowseActivity.this,
								"ue_press",
								"Show wallpaper color category", categoryText);
					}
				}));
				// Spacing is the display density truncated to whole pixels, e.g. 2.75 gives 2 and
				// 0.75 gives 0; the span count 2 matches the grid layout manager set in
				// setupViews.
				int dimen = (int)getResources().getDisplayMetrics().density;
				GridSpacingDecoration gridItemDecoration = new GridSpacingDecoration(2, dimen);
				generalCategoryView.addItemDecoration(gridItemDecoration);
			}
		}
	}
}
