/*
 * Shows a picker of default fenrevio packages as a two-column list, with a paged screenshot
 * preview and a coach overlay that can feature a referrer's fenrevio. Tapping a list cell or the
 * coach's preview button stores the position and item, then opens the preview. The preview holds
 * one page per screenshot URL, and each page's image loads through an ImageLoaderTask on the
 * network executor. The OK button hands the stored selection to the listener, while back or cancel
 * hides the preview and cancels its loads. When a referrer is given, a placeholder response is
 * shared by the coach and the list and is filled in later by ScreenShotUrlLoaderTask, after which
 * the list is refreshed.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.quabevik.aqua.homepackbuzz.client.api.HomepackbuzzClientApi;
import com.quabevik.aqua.homepackbuzz.client.api.response.CountryDefaultFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioListResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.DetailedFenrevioResponse;
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioTimelineScreenshotResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.effect.DesktopTransitionTypes;
import com.quabevik.aqua.launcher.app.fenrevio.LocalFenrevioLoader;
import com.quabevik.aqua.launcher.app.service.FenrevioScreenshotLoader;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.referrer.Referrer;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.util.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FenrevioSelectView extends FrameLayout {
	
	/**
	 * Position reported for a selection made from the coach's referrer preview button rather than
	 * a list cell, so it cannot clash with a real list index, which is 0 or more.
	 */
	private static final int PREVIEW_BTN_POSITION_ID	= -1;

	/**
	 * Set by every selection path and read by the OK button, so OK always reports the most recent
	 * selection.
	 */
	private int fenrevioPositionInList;
	private DefaultFenrevioParcelable selectedFenrevio;
	
	// referrer
	private CountryDefaultFenrevioResponse dummyReferrerFenrevioResponse;

	// view
	private ListView fenrevioList;
	
	private View previewInfo;
	private View fenrevioPreview;
	private ViewGroup arrows;
	private PagedView fenrevioPagedView;
	private View titleArea;
	private DefaultFenrevioView referrerFenrevioView;
	private View referrerFenrevioCoach;
	private View screenShot;
	private View previewReferrerFenrevio;
	
	private View coachTitle;
	private View coachTitleReferrer;
	private View coachComplete;
	private View coachGroup;
	
    private View scrollHelper;
    private ValueAnimator scrollHelpAnimator;
	
	/**
	 * Stays 0 until a referrer is applied; the adapter treats 0 as "no referrer" and then adds no
	 * placeholder entry.
	 */
	private long referrerFenrevioId = 0L;
	private String referrerFenrevioAPKName;
	
	private OnFenrevioSelectedListener fenrevioSelectedListener;
	private int bottomLayoutHeight = 0;
	
	/**
	 * Holds only the tasks started for the preview pages, so handleBackPressed can cancel them;
	 * list-cell loads are not tracked here.
	 */
	private final List<ImageLoaderTask> imageLoadRunningTasks = new ArrayList<ImageLoaderTask>();
	
	public FenrevioSelectView(Context context) {
		super(context);
		
		setupViews();
	}
	
	public void setOnFenrevioSelectedListener(OnFenrevioSelectedListener listener) {
		this.fenrevioSelectedListener = listener;
	}
	
	private void setupViews(){
		// Inflates into this FrameLayout, so every findViewById below searches the inflated
		// layout.
		LayoutInflater.from(getContext()).inflate(R.layout.fenrevio_select_view, this, true);
		
		titleArea = findViewById(R.id.title_area);
		
		scrollHelper = findViewById(R.id.scroll_helper);
		fenrevioList = (ListView)findViewById(R.id.default_fenrevio_list);
		fenrevioList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A drag by the user stops the bouncing hint and fades it out, since it is no
				// longer needed once the list has been scrolled.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					if (scrollHelpAnimator != null)
						scrollHelpAnimator.cancel();
					scrollHelper.animate().alpha(0).start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		scrollHelper.setVisibility(View.INVISIBLE);
		
		previewInfo = findViewById(R.id.fenrevio_preview_info);
		// Taken from the layout params, so this is the height declared in the layout, not a
		// measured one; onLayout uses it as the bottom bar height.
		bottomLayoutHeight = previewInfo.getLayoutParams().height;
		
		fenrevioPreview = findViewById(R.id.fenrevio_preview);
		fenrevioPagedView = (PagedView)findViewById(R.id.fenrevio_pagedview);
		// The 0.7 scale is matched by onLayout's padding and pivot maths and by ImageLoaderTask's
		// requested width of 0.7 × screen width.
		fenrevioPagedView.setLayoutScale(0.7f);
		fenrevioPagedView.setScrollTransitionEffect(DesktopTransitionTypes.getEffectByType(5));
		// Arrow visibility is refreshed only when a scroll ends, so the arrows match the page that
		// has settled.
		fenrevioPagedView.addOnPageChangeListener(new PagedView.OnPageSwitchListenerAdapter() { 
			@Override
			public void onScrollEnd(PagedView pagedView) {
				updateFenrevioPreviewArrows();
			}
		});
		arrows = (ViewGroup)findViewById(R.id.arrows);

		fenrevioPreview.setVisibility(View.INVISIBLE);
		coachGroup = findViewById(R.id.coach_group);
		// Returning true consumes every touch on the coach overlay, so views under it get none
		// while it is shown.
		coachGroup.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		coachTitle = findViewById(R.id.coach_title);
		coachTitleReferrer = findViewById(R.id.coach_title_referrer);
		coachComplete = findViewById(R.id.coach_complete);
		
		referrerFenrevioCoach = coachGroup.findViewById(R.id.coach_referrer_fenrevio);
		previewReferrerFenrevio = coachGroup.findViewById(R.id.coach_preview_referrer_fenrevio);
		screenShot = coachGroup.findViewById(R.id.screenshot);
		referrerFenrevioView = (DefaultFenrevioView) screenShot.findViewById(R.id.screenshot_image);
		referrerFenrevioView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		referrerFenrevioView.setEnableOverlay(false);
		
		View coachShowOtherFenrevioText = referrerFenrevioCoach.findViewById(R.id.coach_show_other_fenrevio_text);
		coachShowOtherFenrevioText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCoach();
				UserEventTrackingHelper.pushGeneralEvent(getContext(), "ue_press", "show_other");
			}
		});
		
		coachComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCoach();
			}
		});
		
		View cancelView = findViewById(R.id.fenrevio_preview_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleBackPressed();
			}
		});
		
		View okView = findViewById(R.id.fenrevio_preview_ok);
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends whatever onFenrevioListItemSelected or onLocalHompepackSelected stored
				// last.
				fenrevioSelectedListener.onFenrevioSelected(fenrevioPositionInList, selectedFenrevio);
			}
		});
	}
	
	/**
	 * Fades the coach out, then hides it and starts the scroll hint. The hint moves from 0 to the
	 * dimen offset and back, taking 350 ms for each leg, and repeats until a list drag cancels it.
	 */
	private void hideCoach() {
		coachGroup.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				scrollHelper.setVisibility(View.VISIBLE);
				scrollHelper.setAlpha(0);
				scrollHelper.animate().alpha(1).start();
				float fenrevioListScrollHelperTransY = getResources().getDimensionPixelSize(R.dimen.homepacklist_scrollhelper_transy);
				scrollHelpAnimator = ObjectAnimator.ofFloat(scrollHelper, "translationY", 0f, fenrevioListScrollHelperTransY);
				scrollHelpAnimator.setRepeatMode(ValueAnimator.REVERSE);
				scrollHelpAnimator.setRepeatCount(ValueAnimator.INFINITE);
				scrollHelpAnimator.setDuration(350);
				scrollHelpAnimator.start();
				coachGroup.setVisibility(View.INVISIBLE);
				animation.removeListener(this);
			}
		}).start();
	}
	
	/**
	 * Shared by list cells and the coach preview button; it records the choice for the OK button
	 * and then builds the preview.
	 */
	private void onFenrevioListItemSelected(int position, DefaultFenrevioParcelable selectedFenrevio) {
		this.fenrevioPositionInList = position;
		this.selectedFenrevio = selectedFenrevio;
		showPreviewWithScreenShot(selectedFenrevio);
	}
	
	/**
	 * Records the choice the same way as onFenrevioListItemSelected but opens no preview.
	 */
	private void onLocalHompepackSelected(int position, DefaultFenrevioParcelable selectedFenrevio) {
		this.fenrevioPositionInList = position;
		this.selectedFenrevio = selectedFenrevio;
	}
	
	/**
	 * Hides the left arrow on the first page and the right arrow on the last. With a single page
	 * both are hidden. With no pages, curIndex 0 hides the left arrow, but childCount - 1 is -1,
	 * so the right arrow stays visible.
	 */
	private void updateFenrevioPreviewArrows() {
		int curIndex = fenrevioPagedView.getCurrentPage();
		int childCount = fenrevioPagedView.getChildCount();

		View leftArrow = arrows.findViewById(R.id.arrow_left);
		View rightArrow = arrows.findViewById(R.id.arrow_right);

		leftArrow.setVisibility(curIndex == 0 ? View.INVISIBLE : View.VISIBLE);
		rightArrow.setVisibility(curIndex == childCount - 1 ? View.INVISIBLE : View.VISIBLE);
	}
	
	public void showPreviewWithScreenShot(DefaultFenrevioParcelable defaultFenrevio) {
		fenrevioPreview.setVisibility(View.VISIBLE);
		
		// Clears pages left from an earlier preview before adding the new ones.
		fenrevioPagedView.removeAllViews();
		
		DefaultFenrevioView fenrevioView;
		for (String url : defaultFenrevio.res.getScreenshotUrls()) {
			fenrevioView = new DefaultFenrevioView(getContext());
			fenrevioView.setScreenShotBgResId(R.drawable.fenrevio_loading_bg);
			fenrevioView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The URL tag lets ImageLoaderTask check, when it finishes, that the view still shows
			// the same URL before it sets the bitmap.
			fenrevioView.setTag(url);
			fenrevioPagedView.addView(fenrevioView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			ImageLoaderTask task = new ImageLoaderTask(url, fenrevioView, false);
			task.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
			imageLoadRunningTasks.add(task);
		}
		
		updateFenrevioPreviewArrows();
	}
	
	/**
	 * Builds the list without referrer handling; the coach is set up only by the overload below.
	 */
	public void setList(List<CountryDefaultFenrevioResponse> fenrevioResponse) {
		fenrevioList.setAdapter(new DefaultFenrevioAdapter(fenrevioResponse));
	}
	
	public void setList(List<CountryDefaultFenrevioResponse> fenrevioResponse, Referrer referrer) {
		
		// This must run before the adapter is built below, because the adapter constructor reads
		// referrerFenrevioId and the placeholder response set here.
		setReferrerInfo(referrer);
		
		// Switches the coach into referrer mode: the referrer screenshot and title are shown, and
		// the plain title and completion button are hidden.
		referrerFenrevioCoach.setVisibility(View.VISIBLE);
		screenShot.setVisibility(View.VISIBLE);
		coachComplete.setVisibility(View.INVISIBLE);
		coachTitle.setVisibility(View.INVISIBLE);
		coachTitleReferrer.setVisibility(View.VISIBLE);
		// The click builds a fresh item around the shared placeholder response, so it picks up
		// whatever screenshot URLs ScreenShotUrlLoaderTask has put there by the time of the click.
		previewReferrerFenrevio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DefaultFenrevioParcelable defaultFenrevio = new DefaultFenrevioParcelable();
				defaultFenrevio.fenrevioId = referrerFenrevioId;
				defaultFenrevio.fenrevioAPKName = referrerFenrevioAPKName;
				defaultFenrevio.res = dummyReferrerFenrevioResponse;
				onFenrevioListItemSelected(PREVIEW_BTN_POSITION_ID, defaultFenrevio);
			}
		});
		
		fenrevioList.setAdapter(new DefaultFenrevioAdapter(fenrevioResponse));
	}
	
	/**
	 * Stores the referrer's APK name and id, builds the shared placeholder response, and starts
	 * fetching its screenshot URLs by id. The placeholder starts with a one-element URL list, so
	 * get(0) in the adapter has an entry before the fetch returns.
	 */
	private void setReferrerInfo(Referrer referrer) {
		referrerFenrevioAPKName = referrer.getFenrevioAPKName();
		referrerFenrevioId = referrer.getFenrevioId();
		
		dummyReferrerFenrevioResponse = new CountryDefaultFenrevioResponse();
		ArrayList<String> screenshotUrls = new ArrayList<String>();
		screenshotUrls.add("");
		dummyReferrerFenrevioResponse.setScreenshotUrls(screenshotUrls);
		
		if (referrerFenrevioAPKName != null) {
			Context packageContext;
			
			try {
				// createPackageContext throws NameNotFoundException when the package is not
				// installed; the empty catch below then keeps the referrer's id.
				packageContext = getContext().createPackageContext(referrerFenrevioAPKName, 0);
				
				LocalFenrevioLoader localFenrevioLoader = new LocalFenrevioLoader(getContext(), packageContext);
				// When the referrer's package is installed, its own fenrevio id replaces the one
				// from the referrer. If the package is not found, the referrer's id is kept.
				referrerFenrevioId = Long.valueOf(localFenrevioLoader.getFenrevioId());
				dummyReferrerFenrevioResponse.setFenrevioId(referrerFenrevioId);
				
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// Runs after the id may have been replaced, so the fetch uses the locally installed
		// package's id whenever that package exists.
		final ScreenShotUrlLoaderTask screenShotUrlLoaderTask = new ScreenShotUrlLoaderTask(referrerFenrevioId);
		screenShotUrlLoaderTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
		
		UserEventTrackingHelper.pushGeneralEvent(getContext(), "direct_install", "show_overlay", String.valueOf(referrerFenrevioId));
	}

	/**
	 * Sets the arrow padding and the pivot of the paged view so the 0.7-scaled preview is centred
	 * in the area above the bottom bar. Example: width 1000 and scale 0.7 give tmpPadding (1000 -
	 * 700) / 2 = 150. With height wh 1600 and bottom bar bh 200, topPadding is (1600 - 200) / 2 =
	 * 700.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
 		int wh = b - t;
		int dh = wh;
		int th = 0;
		int bh = bottomLayoutHeight;
		
		float scale = fenrevioPagedView.getLayoutScale();
		int tmpPadding = (int)((getWidth() - getWidth() * scale) / 2f);
		int leftPadding = tmpPadding - (int)getResources().getDimension(R.dimen.content_menu_padding);
		int topPadding = (wh - (bh + th)) / 2 + th;
		arrows.setPadding(leftPadding, topPadding, leftPadding, 0);
		
		// Scaling about pivot p puts the content top at p × (1 - scale), so p is chosen to make
		// that top equal to the centring margin. Example: (1600 - 200 - 1120) / 2 = 140, and 140 /
		// 0.3 ≈ 466.7, so the scaled top lands at 140.
		float py = (((wh - bh + th - (dh * scale)) / 2f) + th) / (1f - scale) + th;
		fenrevioPagedView.setPivotY(py);
		
		// Padding and pivot are set before the children are laid out, so this pass already uses
		// them.
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * Cancels with interrupt and empties the list, so a later preview starts with no stale
	 * entries.
	 */
	private void cacnelRunningTasks() {
		for (ImageLoaderTask task : imageLoadRunningTasks)
			task.cancel(true);
		imageLoadRunningTasks.clear();
	}
	
	/**
	 * Returns true only when an open preview was closed, so the caller can tell whether this view
	 * consumed the back press. The cancel button calls it too.
	 */
	public boolean handleBackPressed() {
		boolean isConsumed = false;
		if ( fenrevioPreview.getVisibility() == VISIBLE ) {
			fenrevioPreview.setVisibility(View.INVISIBLE);
			cacnelRunningTasks();
			UserEventTrackingHelper.pushGeneralEvent(getContext(), "ue_press", "default_fenrevio_reselect");
			isConsumed = true;
		}
		return isConsumed;
	}
	
	public void clearListAdapter() {
		if(fenrevioList != null) {
			fenrevioList.setAdapter(null);
		}
	}
	
	/**
	 * Loads a bundled screenshot from assets for the SIM country, using the default asset folder
	 * when that country has none, and wraps the result in a DefaultFenrevioView.
	 */
	class DefaultLoadLocalFenrevioScreenShotTask extends AsyncTask<Void, Void, Bitmap> {
		private Context context;
		private final String DEFAULT_FENREVIO_DIR = "fenrevio";
		private final String FENREVIO_PATH_DELIMITER = "_";
		private long screenshotId;
		
		public DefaultLoadLocalFenrevioScreenShotTask(Context context) {
			this.context = context;
		}
		
		private String findFenrevioAssetFolderPath() {
			String simCountry = LauncherApplication.getInstance().getCountry();
			String folderPath = DEFAULT_FENREVIO_DIR;
			// Example: country "JP" gives "fenrevio_jp", falling back to "fenrevio" if no such
			// folder exists. Locale.ENGLISH keeps the lowercasing independent of the device
			// locale.
			folderPath += FENREVIO_PATH_DELIMITER + simCountry.toLowerCase(Locale.ENGLISH);
			
			if (!isExistInAssetRoot(folderPath))
				folderPath = DEFAULT_FENREVIO_DIR;
			
			return folderPath;
		}
		
		/**
		 * Checks only the top level of the assets; a failed listing counts as not existing, so the
		 * default folder is used.
		 */
		private boolean isExistInAssetRoot(String testPath) {
			boolean result;
			
			try {
				final String[] filelists = context.getAssets().list("");
				
				result = Arrays.asList(filelists).contains(testPath);
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
			
			return result;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			AssetManager assetManager = context.getAssets();
			String fenrevioDirWithoutSeparator = findFenrevioAssetFolderPath();
			InputStream io;
			String screenshotName = null;
			
			try {
				// Starts at Long.MAX_VALUE so the first matching file always wins the comparison
				// below.
				screenshotId = Long.MAX_VALUE;
				
				String[] arr = assetManager.list(fenrevioDirWithoutSeparator);
				if(arr != null) {
					for(String filename : arr) {
						if(filename.startsWith("screenshot")) {
							// Every non-digit is stripped, so the number in the file name is
							// compared. Example: "screenshot3" and "screenshot10" give 3 and 10,
							// and the file with 3 is picked as the lowest.
							long newScreenshotId = Long.valueOf(filename.replaceAll("\\D", ""));
							if(screenshotId > newScreenshotId) {
								screenshotName = filename;
								screenshotId = newScreenshotId;
							}
						}
					}
					io = assetManager.open(fenrevioDirWithoutSeparator + File.separator + screenshotName);
					// The finally block closes the asset stream even when decoding throws.
					try {
						return BitmapFactory.decodeStream(io);
					} finally {
						io.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			
			// When the background step did not finish its scan, screenshotId is whatever value it
			// last held.
			List<Long> screenshotIds = new ArrayList<Long>();
			screenshotIds.add(screenshotId);
			
			DefaultFenrevioView defaultFenrevioView = new DefaultFenrevioView(getContext()); 
			
			// A null bitmap, from a failed read or decode, shows the inflated error layout in
			// place of a screenshot.
			if ( result == null ) {
				View errorView = LayoutInflater.from(getContext()).inflate(R.layout.fenrevio_screenshot_errorview, null);
				defaultFenrevioView.addView(errorView);
			} else {
				defaultFenrevioView.setScreenShot(result);
			}
			
			defaultFenrevioView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			
			
		}
	}
	
	/**
	 * Loads one screenshot for one DefaultFenrevioView off the main thread, then sets it on the
	 * view only if the view's tag still holds the same URL. The overlay flag is applied to the
	 * view at construction, on the calling thread.
	 */
	private class ImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {
		private DefaultFenrevioView defaultFenrevioView;
		private Context context;
		private Resources res;
		private String url;
		private Throwable errorCause;
		
		public ImageLoaderTask(String url, DefaultFenrevioView defaultFenrevioView, boolean useOverlay) {
			this.url = url;
			this.defaultFenrevioView = defaultFenrevioView;
			defaultFenrevioView.setEnableOverlay(useOverlay);
			context = getContext();
			res = getResources();
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {

			Bitmap screenshotBitmap = null;
			try {
				// Asks for 0.7 × the screen width, matching the preview's layout scale. Example: a
				// 1080 px wide screen gives 756.
				int reqWidth = (int) (res.getDisplayMetrics().widthPixels * 0.7f);
				FenrevioScreenshotLoader screenshotLoader = new FenrevioScreenshotLoader(url, context, reqWidth );
				screenshotBitmap = screenshotLoader.getScreenshotBitmap();
			} catch (Throwable t) {
				t.printStackTrace();
				this.errorCause = t;
			}

			return screenshotBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			String scrUrl = (String)defaultFenrevioView.getTag();
			// List rows are recycled, so a view may have been re-tagged with another URL while
			// this load ran; a mismatch drops the stale result.
			if (this.url.equals(scrUrl)) {
				defaultFenrevioView.setScreenShot(bitmap);
				if (bitmap == null)
					defaultFenrevioView.showErrorView();
				
				// A toast is shown only when the failure was an OutOfMemoryError; any other cause
				// just leaves the error view.
				if(bitmap == null && errorCause != null) {
					String msg = null;
					if(errorCause instanceof OutOfMemoryError) {
						msg = getContext().getString(R.string.error_msg_outofmemory);
					}
					
					if(msg != null) {
						LauncherUtils.showToast(getContext().getApplicationContext(), msg);
					}
				}
			}
		}

	}
	
	/**
	 * Fetches the screenshot URLs for one fenrevio id from the Homepackbuzz client, asking only
	 * for the screenshots projection, and writes them into the shared placeholder response.
	 */
	private class ScreenShotUrlLoaderTask extends AsyncTask<Void, Void, DetailedFenrevioListResponse> {
		private long fenrevioId;
		
		public ScreenShotUrlLoaderTask(long fenrevioId) {
			this.fenrevioId = fenrevioId;
		}

		@Override
		protected DetailedFenrevioListResponse doInBackground(Void... params) {
			DetailedFenrevioListResponse list = null;
			try {
				HomepackbuzzClientApi homepackbuzzClientApi = LauncherApplication.getInstance().getHomepackbuzzClient().getApi();
				ArrayList<Long> ids = new ArrayList<Long>();
				ids.add(this.fenrevioId); 
				String projection = "screenshots";
				
				list = homepackbuzzClientApi.getDetailedFenrevio(ids,projection);
			} catch(Throwable t) {
				t.printStackTrace();
			}
				
			return list;
		}

		@Override
		protected void onPostExecute(DetailedFenrevioListResponse list) {
			// Fill the referrer's placeholder response with the fetched screenshot URLs
			if ( list != null && !list.isEmpty() ) {
				// Exactly one id was requested, so the first entry is the referrer's fenrevio.
				DetailedFenrevioResponse response = list.get(0);
				List<FenrevioTimelineScreenshotResponse> screenshots = response.getScreenshots();
				List<String> screenshotUrls = dummyReferrerFenrevioResponse.getScreenshotUrls();
				// The placeholder's list is changed in place, so the coach's preview and the
				// adapter entry that share this response both see the new URLs.
				screenshotUrls.clear();
				for(FenrevioTimelineScreenshotResponse screenshot : screenshots){
					screenshotUrls.add(screenshot.getUrl());
				}
				
				if ( screenshotUrls.size() != 0 ) {
					// Tagging before the load makes the URL check in ImageLoaderTask pass for the
					// coach image.
					referrerFenrevioView.setTag(screenshotUrls.get(0));
					
					ImageLoaderTask imageLoaderTask = new ImageLoaderTask(screenshotUrls.get(0), referrerFenrevioView, false);
					imageLoaderTask.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
				} else {
					// When no screenshots come back, one entry is put back so later get(0) calls
					// still have an element.
					screenshotUrls.add("");
				}
				
				// The adapter is refreshed so a row holding the placeholder rebinds and starts
				// loading its first new URL.
				DefaultFenrevioAdapter adapter = (DefaultFenrevioAdapter)fenrevioList.getAdapter();
				if ( adapter != null )
					adapter.notifyDataSetChanged();
			}
			
		}
	}
	
	/**
	 * Flattens the country defaults into one ordered list, with the referrer's entry first when
	 * there is one. It then packs that list into left/right pairs, one pair per row, and adds a
	 * final footer row.
	 */
	class DefaultFenrevioAdapter extends BaseAdapter {
		
		/**
		 * One list row: ldh is the left cell and rdh the right cell, which stays null when the row
		 * is the last of an odd count.
		 */
		class DefaultFenrevioPackagePair {
			DefaultFenrevioParcelable ldh, rdh;
		}
		
		private List<DefaultFenrevioPackagePair> fenrevioPackageList;
		
		public DefaultFenrevioAdapter(List<CountryDefaultFenrevioResponse> fenrevioList) {
			List<DefaultFenrevioParcelable> defaultFenrevioList = new ArrayList<DefaultFenrevioParcelable>();
			
			boolean isFound = false;
			for(int i = 0; i < fenrevioList.size(); i++) {
				CountryDefaultFenrevioResponse res = fenrevioList.get(i);
				
				DefaultFenrevioParcelable defaultFenrevio = new DefaultFenrevioParcelable();
				defaultFenrevio.res = res;

				// The referrer's fenrevio is moved to the front so it shows first. Every other
				// entry keeps its order at the end.
				if ( referrerFenrevioId == res.getFenrevioId() ) {
					isFound = true;
					defaultFenrevio.fenrevioId = referrerFenrevioId;
					defaultFenrevio.fenrevioAPKName = referrerFenrevioAPKName;
					defaultFenrevioList.add(0, defaultFenrevio);
				} else {
					// Appending at size() keeps the remaining entries in their original order.
					defaultFenrevioList.add(defaultFenrevioList.size(), defaultFenrevio);
				}
				
			}
			
			// If the referrer's fenrevio is not among the country defaults, it is prepended with
			// the shared placeholder response. The screenshot URLs in that response are filled in
			// later by ScreenShotUrlLoaderTask.
			if ( !isFound && referrerFenrevioId != 0 ) {
				DefaultFenrevioParcelable defaultFenrevio = new DefaultFenrevioParcelable();
				defaultFenrevio.res = dummyReferrerFenrevioResponse;
				defaultFenrevio.fenrevioId = referrerFenrevioId;
				defaultFenrevio.fenrevioAPKName = referrerFenrevioAPKName;
				defaultFenrevioList.add(0, defaultFenrevio);
			}
			
			init(defaultFenrevioList);
		}
		
		/**
		 * Even indices start a new pair and odd ones fill its right cell. Example: 5 items give 3
		 * pairs, and the third pair has no right cell.
		 */
		private void init(List<DefaultFenrevioParcelable> fenrevioList) {
			fenrevioPackageList = new ArrayList<DefaultFenrevioPackagePair>();
			
			DefaultFenrevioPackagePair fenrevioPackagePair = null;
			for(int i = 0; i < fenrevioList.size(); i++) {
				
				final DefaultFenrevioParcelable fenrevio = fenrevioList.get(i);
				if(i % 2 == 0) {
					fenrevioPackagePair = new DefaultFenrevioPackagePair();
					fenrevioPackagePair.ldh = fenrevio;
					fenrevioPackageList.add(fenrevioPackagePair);
				} else {
					fenrevioPackagePair.rdh = fenrevio;
				}
			}
		}

		@Override
		public int getCount() {
			// The extra 1 is the footer row after all the pairs. Example: 3 pairs give a count of
			// 4, and position 3 is the footer.
			return fenrevioPackageList.size() + 1;
		}

		@Override
		public DefaultFenrevioPackagePair getItem(int position) {
			return fenrevioPackageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
		    return 2;
		}
		 
		/**
		 * Type 1 is used only for the footer position, so the list never hands a pair row's
		 * recycled view to the footer, or the reverse.
		 */
		@Override
		public int getItemViewType(int position) {
		    return getCount() - 1 == position ? 1 : 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			
			Context context = parent.getContext();
			
			// Despite the name, true means this position is the footer row, not a pair row.
			boolean isListItem = position == getCount() - 1 ? true : false;
			
			if ( isListItem ) {
				if(convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.default_fenrevio_list_row_last, parent, false);
				}
			} else { 
				if(convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.default_fenrevio_list_row, parent, false);
					
					// Row height is derived from the width of one item (half the screen minus paddings and spacing)
					ViewGroup.LayoutParams lp = convertView.getLayoutParams();
					// Example: a 1080 px wide screen gives 540, minus paddings of 20 + 20 and half
					// of a 20 px space, which is 490. Multiplying by 1.8 gives a row height of
					// 882.
					lp.height = (int)(( ( context.getResources().getDisplayMetrics().widthPixels / 2 ) - ( convertView.getPaddingLeft() + convertView.getPaddingRight() + convertView.findViewById(R.id.space).getLayoutParams().width / 2 ) ) * 1.8f);
					convertView.setLayoutParams(lp);
					
				}
					
				DefaultFenrevioView leftFenrevioView = (DefaultFenrevioView)convertView.findViewById(R.id.item_0);
				DefaultFenrevioView rightFenrevioView = (DefaultFenrevioView)convertView.findViewById(R.id.item_1);
				
				final DefaultFenrevioPackagePair fenrevioPackage = getItem(position);
				if ( fenrevioPackage.ldh != null ) {
					final DefaultFenrevioParcelable ldh = fenrevioPackage.ldh;
					CountryDefaultFenrevioResponse fenrevioRes = ldh.res;
					final String scrUrl = fenrevioRes.getScreenshotUrls().get(0);
					
					leftFenrevioView.setVisibility(View.VISIBLE);
					leftFenrevioView.setTag(scrUrl);
					// Clears the bitmap left by a recycled row before the new load, so an old
					// screenshot is not shown under the new URL.
					leftFenrevioView.setScreenShot(null);
					leftFenrevioView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// position * 2 is this item's index in the flattened list built by the
							// constructor; the right cell below uses position * 2 + 1.
							onFenrevioListItemSelected(position * 2, ldh);
						}
					});
					
					// Entries whose first URL is empty start no load and keep the cleared image
					// until a later refresh binds a real URL.
					if ( !"".equals(scrUrl) ) {
						ImageLoaderTask task = new ImageLoaderTask(scrUrl, leftFenrevioView, true);
						task.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
					}
				} else {
					leftFenrevioView.setVisibility(View.INVISIBLE);
				}
				
				if ( fenrevioPackage.rdh != null ) {
					final DefaultFenrevioParcelable rdh = fenrevioPackage.rdh;
					CountryDefaultFenrevioResponse fenrevioRes = rdh.res;
					// Same binding as the left cell, for the second item of the pair.
					final String scrUrl = fenrevioRes.getScreenshotUrls().get(0);
					
					rightFenrevioView.setVisibility(View.VISIBLE);
					rightFenrevioView.setTag(scrUrl);
					rightFenrevioView.setScreenShot(null);
					rightFenrevioView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							onFenrevioListItemSelected(position * 2 + 1, rdh);
						}
					});
					
					if ( !"".equals(scrUrl) ) {
						ImageLoaderTask task = new ImageLoaderTask(scrUrl, rightFenrevioView, true);
						task.executeOnExecutor(ThreadPoolManager.getNetworkExecutor());
					}
				} else {
					rightFenrevioView.setVisibility(View.INVISIBLE);
				}
			}
			
			return convertView;
		}
	}
	
	/**
	 * Callback set through setOnFenrevioSelectedListener. The OK button reports the stored list
	 * position, or PREVIEW_BTN_POSITION_ID, together with the chosen item through
	 * onFenrevioSelected.
	 */
	public static interface OnFenrevioSelectedListener {
		public abstract void onFenrevioSelected(int position, DefaultFenrevioParcelable fenrevio);
		public abstract void onLocalFenrevioSelected();
		public abstract void onImportOtherSelected();
		public abstract void onFenrevioBuzzSelected();
	}
}
