/*
 * Shows a dialog that previews the current workspace merged with a new one, lets the user adjust
 * options and pick panels, and then applies the merge. After layout, loadModels takes one of two
 * paths. If setOtherLauncherWorkspace supplied a workspace, that workspace is imported; otherwise
 * a fenrevio is loaded from the path and id given to setFenrevioPathAndId. Each path queues Work
 * steps on a SequentialWorkExecuter, and the steps pass values to later steps and to the listeners
 * through string keys in the ExecuteContext. The listeners store those values in fields, may show
 * panel selection, and then run icon preparation, item matching and optional auto classification;
 * completePreview is the only place that enables the finish button. Finish persists the matching
 * result and runs MergeModelsAndViewsWork, and every outcome is reported to
 * OnMergeCompleteListener, so the setters must be called before the dialog is created.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.SnackBarController;
import com.quabevik.aqua.launcher.app.WorkspaceDisplayOptions;
import com.quabevik.aqua.launcher.app.obvator.ObvaTorExecuter;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetHost;
import com.quabevik.aqua.launcher.app.error.FenrevioPreviewFailedException;
import com.quabevik.aqua.launcher.app.fenrevio.works.LoadNewFenrevioWork;
import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioSource;
import com.quabevik.aqua.launcher.app.fenrevio.works.MergeModelsAndViewsWork;
import com.quabevik.aqua.launcher.app.fenrevio.works.PrepareMyIconWork;
import com.quabevik.aqua.launcher.app.fenrevio.works.PrepareMyIconWork.OnProgressListener;
import com.quabevik.aqua.launcher.app.fenrevio.works.CroppedBitmapIcon;
import com.quabevik.aqua.launcher.app.myicon.FenrevioMyIconLoader;
import com.quabevik.aqua.launcher.app.myicon.IconManager;
import app.fenrevio.icons.ImageUris;
import com.quabevik.aqua.launcher.app.myicon.LocalFenrevioIconDownloader;
import com.quabevik.aqua.launcher.app.myicon.ServiceFenrevioIconDownloader;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DockView;
import com.quabevik.aqua.launcher.app.view.FenrevioPanelSelectView;
import com.quabevik.aqua.launcher.app.view.PanelSettingView;
import com.quabevik.aqua.launcher.app.view.PanelSettingView.DockOption;
import com.quabevik.aqua.launcher.app.view.PanelSettingView.Mode;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditUtil;
import com.quabevik.aqua.launcher.appmatcher.AppMatcher;
import com.quabevik.aqua.launcher.appmatcher.AppMatcher.Mapping;
import com.quabevik.aqua.launcher.appmatcher.AppMatcher.Result;
import com.quabevik.aqua.launcher.appmatcher.MatchableContainer;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Icon.MyIcon;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ObvaTorResultDao;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.util.ProgressUtils;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter.ExecuteContext;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter.Work;
import com.quabevik.aqua.launcher.util.SequentialWorkExecuter.WorkExecuterListener;
import app.animation2.SsoLoginUtils;
import com.quabevik.aqua.launcher.view.PanelDialog;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.common.ui.dialog.BuzzProgressDialog;
import com.quabevik.common.util.RunOnUISync;
import com.quabevik.common.util.RunOnUISync.ExecuteOnUIThreadRunnable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FenrevioPreviewPanel extends PanelDialog {
	/**
	 * ExecuteContext key for a ScreenshotDownloader. PrepareImportingOtherLauncherWork or
	 * PrepareScreenshotLoaderWork publishes it, and DownloadScreenshotWork reads it.
	 */
	public static final String KEY_SCREENSHOT_DOWNLOADER = "screenshot_downloader";
	
	private static final String TAG = "FenrevioPreviewActivity";
	
	private PanelSettingView panelSettingView;
	private View finish, cancel;
	
	/**
	 * When non-null at load time, loadModels imports this workspace instead of loading a fenrevio.
	 */
	private Workspace otherLauncherWorkspace;
	
	/**
	 * Read in setupViews, so it must be set before onCreate. It picks overwrite or add mode in
	 * panelSettingView, allows panel selection only when false, allows auto classification only
	 * when true, and forces the preview to open on page 0 when true.
	 */
	private boolean isOverwrite;
	private WorkspaceView originWorkspaceView;
	private WorkspaceView workspaceView;
	private View statusBarSpace;
	/**
	 * Read from resources in setupViews. Panel selection is offered when the origin and new panel
	 * counts together exceed this value.
	 */
	private int maxPanelCount;
	
	/**
	 * Created in prepareModels. Every listener and work that reads it runs after that point.
	 */
	private WorkspaceMergeHelper workspaceMerger;
	
	/**
	 * Item-to-string map for my-icons. LoadNewFenrevioWorkListener replaces it, and the icon
	 * preparation works read it later, so they see the loaded map and not this empty initial one.
	 */
	private Map<AbsItem, String> myicons = new HashMap<AbsItem, String>();
	/**
	 * Converted icon info keyed by string, handed to the FenrevioMyIconLoader built in
	 * PrepareMyIconFromServiceWork.
	 */
	private Map<String, FenrevioSource> convertedMyIconInfos = new HashMap<String, FenrevioSource>();
	
	private IconManager iconManager;
	
	private LauncherAppWidgetHost appWidgetHost;
	private String fenrevioPath;
    private long fenrevioId;
    private OnMergeCompleteListener onMergeCompleteListener;
    /**
     * Thumbnails for the panel select view: origin panels first, then new panels, in the order
     * DownloadScreenshotWork adds them. Null when no screenshots were produced.
     */
    private List<Bitmap> panelScreenshots;

	/**
	 * Filled from the "new_fake_package_data" result and passed on to MergeModelsAndViewsWork.
	 */
	private List<FakePackageData> newFakePackageDatas;

	/**
	 * Set on the first finish click, so later clicks skip saving and merging again. Nothing in
	 * this class clears it.
	 */
	private boolean isFinishButtonClicked = false;

	/**
	 * Original panel backgrounds recorded by MakePanelBgWork when its restore flag is on.
	 * notifyMergeFailed writes them back by position; stays null when no such work ran.
	 */
	private List<Icon> restoreOrginPanelBgs = null;

	/**
	 * Encoded info produced by auto classification. After a successful merge it is parsed into an
	 * IconChangeSnackbarInfo.
	 */
	private String iconChangeSnackbarInfo;

	private Set<String> systemAppPackageNames;

	/**
	 * The latest matching result kept by saveObvaTorResultTemporary; saveObvaTorResult writes its
	 * mappings to the DAO when finish is pressed.
	 */
	private AppMatcher.Result obvatorResult;

	public FenrevioPreviewPanel(Context context) {
		super(context);
	}
	
	public void setAppWidgetHost(LauncherAppWidgetHost appWidgetHost) {
		this.appWidgetHost = appWidgetHost;
	}
	
	/**
	 * The path and id feed LoadNewFenrevioWork, the my-icon loaders, the matcher and the merge
	 * work.
	 */
	public void setFenrevioPathAndId(String fenrevioDir, long fenrevioId) {
		this.fenrevioPath = fenrevioDir;
		this.fenrevioId = fenrevioId;
	}
	
	public void setIsOverwirte(boolean isOverwirte) {
		this.isOverwrite = isOverwirte;
	}
	
	/**
	 * Its tag is expected to hold the current Workspace, and its measured size and display options
	 * drive screenshots and preview settings.
	 */
	public void setOriginWorkspaceView(WorkspaceView originWorkspaceView) {
		this.originWorkspaceView = originWorkspaceView;
	}
	
	public void setOnMergeCompleteListener(OnMergeCompleteListener listener) {
		this.onMergeCompleteListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Clearing inset-decor and adding no-limits keeps the layout from being inset by screen
		// decorations; setupViews therefore sizes statusBarSpace from the status bar height
		// itself.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		setContentView(R.layout.fenrevio_preview);
		setupViews();
		
		// Prepare the models once the workspace view has been laid out
		workspaceView.post(new Runnable() {
			@Override
			public void run() {
				prepareModels();
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Decor views added by panelSettingView are removed whenever the dialog stops.
		panelSettingView.removeAllDecorViews();
	}
	
	@Override
	public void cancel() {
		// Drops the temporary mappings stored by saveObvaTorResultTemporary, then reports failure
		// with a null cause, so onFailed sees null for a user cancel.
		LauncherApplication.getInstance().getObvaTorResultCache().clear();
		notifyMergeFailed(null);
		super.cancel();
	}
	
	@Override
	public void onBackPressed() {
		// panelSettingView gets the first chance at the back key, for example to leave a sub-mode.
		// The dialog handles the key only when the view reports it was not consumed.
		if(!panelSettingView.handleBackPressed()) {
			super.onBackPressed();
		}
	}
	
	private void notifyMergeComplete(BuzzProgressDialog progressDialog) {
		// hasPanelSelection is true only when the user confirmed a choice in the panel select
		// view.
		if (onMergeCompleteListener != null)
			onMergeCompleteListener.onComplete(workspaceMerger.isOverwrite(), workspaceMerger.getNewPanelIndex(),
					workspaceMerger.getPanelSelection() != null, progressDialog);
	}
	
	private void notifyMergeFailed(Throwable t) {
		// Lets the finish view take clicks again after a failure.
		if (finish != null) finish.setClickable(true);

		if (restoreOrginPanelBgs != null) {

			Workspace originWorkspace = (Workspace) originWorkspaceView.getTag();
			Desktop dt = originWorkspace.getDesktop();
			int i = 0;

			// Restores backgrounds in desktop child order, which is the order MakePanelBgWork
			// recorded them. With three panels, entries 0, 1 and 2 go back to panels 0, 1 and 2,
			// and each panel's "background" field is saved through the item DAO.
			for (Panel p : dt.children(Panel.class)) {
				p.setBackground(restoreOrginPanelBgs.get(i++));
				LauncherApplication.getInstance().getItemDao().save(p, "background");
			}
		}
		if (onMergeCompleteListener != null) {
			onMergeCompleteListener.onFailed(t);
		}
	}
	
	private void setupViews() {
		maxPanelCount = context.getResources().getInteger(R.integer.max_desktop_panel_count);
		
		workspaceView = (WorkspaceView) findViewById(R.id.workspace);
		// The preview view stays hidden here. getScreenShotBitmap shows it only while capturing
		// panels.
		workspaceView.setVisibility(View.INVISIBLE);
		workspaceView.setDisableControlWallpaper(true);
		
		WorkspaceDisplayOptions dispOpts = new WorkspaceDisplayOptions();
		workspaceView.setDisplayOptions(dispOpts);
		
		// Show the status bar space only while the preview's status bar option is on
		dispOpts.addObserver(new WorkspaceDisplayOptions.WDBOObserverDataSet(1) {
			@Override
			public void update(int mask) {
				// The observer is registered for bit 1, so only a change mask containing that bit
				// updates the status bar space. Mask 3 updates it; mask 2 is ignored.
				if ((mask & 1) == 1)
					statusBarSpace.setVisibility(workspaceView.getDisplayOptions().showIcons ? View.VISIBLE : View.GONE);
			}
		});
		
		// status bar space
		statusBarSpace = findViewById(R.id.status_bar_space);
		ViewGroup.LayoutParams lp = statusBarSpace.getLayoutParams();
		// The view is given the application's status bar height, because the window flags set in
		// onCreate stop the system from reserving that space.
		lp.height = LauncherApplication.getInstance().getStatusBarHeight();
		statusBarSpace.setLayoutParams(lp);
		
		panelSettingView = (PanelSettingView) findViewById(R.id.panel_setting_view);
		panelSettingView.setWorkspaceView(workspaceView);

        View popupLayer = findViewById(R.id.popup_layer);
        panelSettingView.setPopupLayerView((PopupLayerView)popupLayer);
		// The mode set here decides which controls panelSettingView offers for this preview.
		if (isOverwrite) panelSettingView.setOverwriteMode();
		else panelSettingView.setAddMode();

		panelSettingView.setOnDisplayOptionChangeListener(new PanelSettingView.OnDisplayOptionChangeListener() {
			@Override
			public void onDisplayOptionChanged(WorkspaceDisplayOptions dispOptions, DockOption dockOption) {
				// Any dock option other than DockOption.New is passed as true, so only New gives
				// the merger a false flag.
				workspaceMerger.applyCustomSetting(dispOptions, dockOption != DockOption.New);
			}
		});
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every view other than finish that uses this listener, which here is the cancel
				// button, cancels the dialog.
				if(v == finish) {
					if (!isFinishButtonClicked) {
						isFinishButtonClicked = true;
						saveObvaTorResult();
						applyMergedWorkspace();
					}
				}
				else
					cancel();
			}
		};
		
		finish = panelSettingView.getFinishButton();
		// Stays disabled until completePreview runs, so the merge cannot be applied before the
		// preview is built.
		finish.setEnabled(false);
		cancel = panelSettingView.getCancelButton();

		finish.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);
	}
	
	private void prepareModels() {
	    // Runs from the post in onCreate, after setupViews has created every view the helper is
	    // given.
	    workspaceMerger = new WorkspaceMergeHelper();
	    workspaceMerger.setOriginalWorkspaceView(originWorkspaceView);
	    workspaceMerger.setWorkspaceView(workspaceView);
	    workspaceMerger.setOverwrite(isOverwrite);
	    workspaceMerger.setPanelSettingView(panelSettingView);
		iconManager = LauncherApplication.getInstance().getIconManager();
		
 		try {
 			loadModels();
			
		} catch (Throwable e) {
		}
	}
	
	private void loadModels() {
		// Not cancelable. It is dismissed by a listener's onCancel, by showPanelSelectIfNeeded, by
		// downloadMyIconAndCompletePreview or by completePreview, depending on which path runs.
		final BuzzProgressDialog progressDialog = new BuzzProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.fenrevio_import_prepare_preview));
		progressDialog.setCancelable(false);
		progressDialog.show();

		if(otherLauncherWorkspace != null) {

			Workspace originWorkspace = (Workspace) originWorkspaceView.getTag();

			WorkspaceDisplayOptions displayOptions = new WorkspaceDisplayOptions();
			displayOptions.loadFromPrefs(context);
			Bitmap bitmap = null;
			boolean makeOtherPanelBg = true;
			// In display mode 0 the current wallpaper bitmap becomes part of the original setting,
			// the merger is told to force a wallpaper change, and MakePanelBgWork is not queued.
			// For any other mode the bitmap stays null and the panel background work runs on the
			// imported workspace.
			if (displayOptions.getDisplayMode() == 0) {
				bitmap = WorkspaceEditUtil.getWallpaperBitmap(WallpaperManager.getInstance(context));
				workspaceMerger.setForceChangingWallpaper(true);
				makeOtherPanelBg = false;
			}
			workspaceMerger.setOriginalSetting(originWorkspace, displayOptions, bitmap);

			SequentialWorkExecuter executer = new SequentialWorkExecuter();
			// Options for rendering the imported workspace: cycle mode, dock, indicator, labels
			// and status bar all on, with the display mode copied from the saved preferences.
			WorkspaceDisplayOptions workspaceDisplayOptions = new WorkspaceDisplayOptions();
			workspaceDisplayOptions.setCycleMode(true);
			workspaceDisplayOptions.setDockShown(true);
			workspaceDisplayOptions.setIndicatorShown(true);
			workspaceDisplayOptions.setLabelShown(true);
			workspaceDisplayOptions.setStatusbarShown(true);
			workspaceDisplayOptions.setDisplayMode(displayOptions.getDisplayMode());
			ScreenshotDownloader screenshotDownloader = new OtherLauncherScreenShotDownloader(otherLauncherWorkspace, workspaceDisplayOptions);
			
			// Order matters. The prepare work publishes the workspace, options and downloader;
			// DownloadScreenshotWork then reads the downloader; MakePanelBgWork changes the
			// imported panels without recording a restore list.
			executer.queueWork(new PrepareImportingOtherLauncherWork(otherLauncherWorkspace, workspaceDisplayOptions, screenshotDownloader));
			executer.queueWork(new DownloadScreenshotWork(originWorkspace, otherLauncherWorkspace));

			if(makeOtherPanelBg)
				executer.queueWork(new MakePanelBgWork(otherLauncherWorkspace, false));

			executer.setWorkExecuterListener(new PrepareImportingOtherLauncherListener(progressDialog));
			executer.startWorks();
		} else {

			Workspace originWorkspace = (Workspace) originWorkspaceView.getTag();

			WorkspaceDisplayOptions displayOptions = new WorkspaceDisplayOptions();
			displayOptions.loadFromPrefs(context);
			workspaceMerger.setOriginalSetting(originWorkspace, displayOptions, null);

			LoadNewFenrevioWork loadNewFenrevioWork = new LoadNewFenrevioWork(context);
			loadNewFenrevioWork.setFenrevioDirPathAndId(fenrevioPath, fenrevioId);
			loadNewFenrevioWork.setOverwirte(isOverwrite);
			// Each call creates a new factory, which reads originWorkspaceView's size when it is
			// constructed.
			loadNewFenrevioWork.croppedIconFactory = new WallpaperMockPanelBgIconFactoryImpl();

			SequentialWorkExecuter executer = new SequentialWorkExecuter();
			executer.queueWork(loadNewFenrevioWork);
			// The Handler is bound to the current thread's looper, and this runs from the post in
			// onCreate. The downloader later hands its view captures to RunOnUISync with this
			// handler.
			executer.queueWork(new PrepareScreenshotLoaderWork(new Handler()));
			// Reads KEY_SCREENSHOT_DOWNLOADER and "workspace" from earlier results, so it must
			// stay queued after LoadNewFenrevioWork and PrepareScreenshotLoaderWork.
			executer.queueWork(new DownloadScreenshotWork(originWorkspace));

			// Only in add mode, and only when the display mode is not 1, do the origin panels get
			// mock backgrounds. Restore is on here, so the originals are recorded for
			// notifyMergeFailed.
			if (!isOverwrite && (displayOptions.getDisplayMode() != 1))
				executer.queueWork(new MakePanelBgWork(originWorkspace, true));

			executer.setWorkExecuterListener(new LoadNewFenrevioWorkListener(progressDialog));
			executer.startWorks();
		}
	}

	/**
	 * Builds panel and item views for the given workspace inside the hidden preview view, and
	 * sizes it to the origin view's measured size, minus the status bar space when origin
	 * showIcons is off. It then captures each desktop panel, hides the view again and removes the
	 * temporary children. OtherLauncherScreenShotDownloader calls it through RunOnUISync.
	 */
	private List<Bitmap> getScreenShotBitmap(Workspace workspace, boolean drawWallpaper, boolean forceExceptStatusBar, boolean forceExceptionNavigationSpace) {
		List<Bitmap> bgs = new ArrayList<Bitmap>();
		DesktopView desktopView = workspaceView.getDesktopView();
		DockView dockView = workspaceView.getDockView();
		Desktop desktop = workspace.getDesktop();
		Dock dock = workspace.getDock();

		for (Panel panel : desktop.children(Panel.class)) {
			DesktopPanelView panelView = desktopView.createPanelView(panel);
			desktopView.addView(panelView);

			for (AbsItem item : panel.children(AbsItem.class))
				panelView.addView(desktopView.createItemView(item));
		}

		for (AbsItem item : dock.children(AbsItem.class)) {
			View view = dockView.createItemView(item);
			dockView.addView(view);
		}

		int statusBarHeight = 0;
		// Example: an origin view of 1080x1920 with a 63-pixel status bar space and showIcons off
		// gives a capture area of 1080x1857; with showIcons on, the full 1920 is used.
		if (!originWorkspaceView.getDisplayOptions().showIcons) {
			statusBarHeight = statusBarSpace.getHeight();
		}

		int width = originWorkspaceView.getMeasuredWidth();
		int height = originWorkspaceView.getMeasuredHeight() - statusBarHeight;

		// AT_MOST specs cap the preview at the origin view's size, and layout then places it at
		// exactly that size.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
		workspaceView.setVisibility(View.VISIBLE);
		workspaceView.measure(widthSpec, heightSpec);
		workspaceView.layout(0, 0, width, height);

		// 0.3 is the same scale the screenshot downloaders use for origin panels, so thumbnails
		// from both workspaces are drawn at one scale.
		float scale = 0.3f;
		for(int i  = 0 ; i < workspace.getDesktop().getChildCount() ; i++) {
			Bitmap bitmap = PanelScreenshotHelper.getPanelCapturedBitmap(workspaceView, i, scale, drawWallpaper, forceExceptStatusBar, forceExceptionNavigationSpace);
			bgs.add(bitmap);
		}

		workspaceView.setVisibility(View.INVISIBLE);

		// The children are cleared so the preview view holds no captured items when
		// applyModelsToWorkspaceView fills it later.
		desktopView.removeAllViews();
		dockView.removeAllViews();

		return bgs;
	}
	
	/**
	 * Replaces any dialog that is showing with a horizontal progress dialog, runs
	 * PrepareMyIconFromServiceWork, and on success moves on to item matching. A confirmed back
	 * press dismisses the dialog and asks the executer to cancel, which leads to onCancel and a
	 * failure report.
	 */
	private void downloadMyIconAndCompletePreview(BuzzProgressDialog showingProgressDialog) {
		final SequentialWorkExecuter executer = new SequentialWorkExecuter();

		final BuzzProgressDialog progressDialog = new BuzzProgressDialog(context); 
		progressDialog.setMessage(context.getString(R.string.fenrevio_import_download_resources_for_preview));
		progressDialog.setBottomMessage(context.getString(R.string.msg_fenrevio_can_take_a_long_time));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(true);
		DialogUtils.setBackPressedCheckCancelListener(progressDialog, R.string.toast_ask_cancel_download_by_backkey, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				DialogUtils.safeDismiss(progressDialog);
				executer.requestCancel(true);
			}
		});

		// The caller's dialog is closed before this one is shown. The panel select path passes
		// null because showPanelSelectIfNeeded already dismissed its dialog.
		if(showingProgressDialog != null) DialogUtils.safeDismiss(showingProgressDialog);
		DialogUtils.safeShow(progressDialog);

		OnProgressListener progressListener = new OnProgressListener() {
			@Override
			public void onDownloadProgress(long currentValue, long maxValue, long currentItemIndex, long maxItemCount, float progress) {
				// The bar is indeterminate until the first progress callback, then shows byte and
				// item counts.
				progressDialog.setIndeterminate(false);
				ProgressUtils.setProgressToKByteStringMutipleItems(progressDialog, currentValue, maxValue, (int)currentItemIndex, (int) maxItemCount, progress);
			}
		};

		// The work reads the merger's workspaces and panel selection in its constructor, so
		// setPanelSelection must run before this method is called.
		executer.queueWork(new PrepareMyIconFromServiceWork(progressListener));
		executer.setWorkExecuterListener(new WorkExecuterListener() {
			@Override
			public void onComplete(ExecuteContext executeContext) {
				Workspace originWorkspace = workspaceMerger.getOriginalWorkspace();
				Workspace newWorkspace = workspaceMerger.getNewWorkspace();
				matchWorkspaceItems(originWorkspace, newWorkspace, progressDialog);
			}
			@Override
			public void onCancel(Throwable cancelCause) {
				notifyMergeFailed(new FenrevioPreviewFailedException(cancelCause));
				DialogUtils.safeDismiss(progressDialog);
			}
		});
		executer.startWorks();
	}

	/**
	 * Last step of building the preview. It copies the origin display options, lays the merged
	 * models into the preview view, opens the relevant page, closes the progress dialog and
	 * enables finish.
	 */
	private void completePreview(final BuzzProgressDialog progressDialog) {

		if(originWorkspaceView != null && originWorkspaceView.getDisplayOptions() != null) {
			// workspaceView의 display mode 지정.
			WorkspaceDisplayOptions displayOptions = workspaceView.getDisplayOptions();
			// Values are copied into the existing options object, so the status bar observer added
			// in setupViews stays attached to the object the view uses.
			displayOptions.set(originWorkspaceView.getDisplayOptions());
			workspaceView.setDisplayOptions(displayOptions);
		}

		workspaceMerger.applyModelsToWorkspaceView();

		// In overwrite mode the preview opens on page 0; in add mode it opens on the index the
		// merger reports for new panels.
		int newPanelIndex = 0;
		if(!isOverwrite) {
			newPanelIndex = workspaceMerger.getNewPanelIndex();
		}
		this.panelSettingView.setCurrentPage(newPanelIndex);

		DialogUtils.safeDismiss(progressDialog);
		// The hint appears only when there is more than one merged panel to flick between.
		if(workspaceMerger.getMergedDesktopPanelViews().size() > 1) {
			LauncherUtils.showToast(context, R.string.try_flicking);
		}
		finish.setEnabled(true);
	}

	/**
	 * Runs the matcher on the old and new containers for this fenrevio id. Both outcomes continue
	 * the preview, so a matching failure never blocks the user.
	 */
	private void matchWorkspaceItems(MatchableContainer oldWorkspace, MatchableContainer newWorkspace, final BuzzProgressDialog progressDialog) {

		ObvaTorExecuter obvaTorExecuter = new ObvaTorExecuter();
		obvaTorExecuter.execute(getContext(), oldWorkspace, newWorkspace, fenrevioId, new WorkExecuterListener() {
			@Override
			public void onComplete(ExecuteContext executeContext) {
				boolean prevResult = (Boolean) executeContext.getPreviousWorkResult("key_previous_result");
				AppMatcher.Result matchingResult = null;
				// A stored result needs both a true "key_previous_result" and a non-null
				// "key_obvator_result". Otherwise auto classification receives a null result.
				if(prevResult) {
					matchingResult = (AppMatcher.Result)executeContext.getPreviousWorkResult("key_obvator_result");
					if(matchingResult != null)
						saveObvaTorResultTemporary(matchingResult);
				}

				oldItemsAutoClassify(matchingResult, progressDialog);
			}
			@Override
			public void onCancel(Throwable cancelCause) {
				// On cancel, an empty result is stored, so saveObvaTorResult later persists no
				// mappings. The preview still completes without auto classification.
				saveObvaTorResultTemporary(new AppMatcher.Result());
				completePreview(progressDialog);
				cancelCause.printStackTrace();
			}
		});
	}

	/**
	 * Auto classification runs only when every condition holds: the resource flag is on, the mode
	 * is overwrite, both workspaces exist, and the new desktop exists with no more panels than the
	 * configured maximum.
	 */
	private void oldItemsAutoClassify(AppMatcher.Result matchingResult, final BuzzProgressDialog progressDialog) {
		boolean isUseAutoClassify = context.getResources().getBoolean(R.bool.use_auto_classify);
		isUseAutoClassify &= isOverwrite;
		isUseAutoClassify &= workspaceMerger.getOriginalWorkspace() != null;
		isUseAutoClassify &= workspaceMerger.getNewWorkspace() != null;
		if(isUseAutoClassify) {
			Desktop desktop = workspaceMerger.getNewWorkspace().getDesktop();
			// Example with a maximum of 9: a new desktop of 9 panels keeps the flag true, while 10
			// panels or a null desktop turns it false.
			isUseAutoClassify &= desktop == null || desktop.getChildCount() > context.getResources().getInteger(R.integer.max_desktop_panel_count)? false : true;
		}

		if(isUseAutoClassify) {
			ItemsAutoClassify itemsAutoClassfiy = new ItemsAutoClassify();
			itemsAutoClassfiy.execute(getContext(), workspaceMerger.getOriginalWorkspace(), workspaceMerger.getNewWorkspace(), matchingResult, new WorkExecuterListener() {
				@Override
				public void onComplete(ExecuteContext executeContext) {
					// Success and cancel both end in completePreview; only success records the
					// snackbar info.
					iconChangeSnackbarInfo = (String) executeContext.getPreviousWorkResult("icon_change_snackbar_info");
					completePreview(progressDialog);
				}

				@Override
				public void onCancel(Throwable cancelCause) {
					completePreview(progressDialog);
					cancelCause.printStackTrace();
				}
			});
		} else {
			completePreview(progressDialog);
		}
	}

	/**
	 * Returns false, and changes nothing, when selection is not needed. Otherwise it fills the
	 * select view with thumbnails and the origin panel count, switches to PanelSelect mode, and
	 * closes the progress dialog. Done then stores the selection and goes on to icon download,
	 * whichever load path led here.
	 */
	private boolean showPanelSelectIfNeeded(final BuzzProgressDialog progressDialog) {
		Workspace originWorkspace = workspaceMerger.getOriginalWorkspace();
		boolean isNeedToShowPanel = isPanelSelectNeeded(originWorkspace, workspaceMerger.getNewWorkspace());
		if (!isNeedToShowPanel) return false;

		final FenrevioPanelSelectView fenrevioPanelSelectView = panelSettingView.getPanelSelectView();
		fenrevioPanelSelectView.setPanelThumbnails(panelScreenshots);
		fenrevioPanelSelectView.setUsedPanelCount(originWorkspace.getDesktop().getChildCount());

		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				workspaceMerger.setPanelSelection(fenrevioPanelSelectView.getSelectedIndexes());
				panelSettingView.updateViewState(Mode.Preview);
				downloadMyIconAndCompletePreview(null);
			}
		};

		fenrevioPanelSelectView.getDoneButton().setOnClickListener(buttonListener);
		fenrevioPanelSelectView.getCancelButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		panelSettingView.updateViewState(Mode.PanelSelect);
		DialogUtils.safeDismiss(progressDialog);
		return true;
	}

	/**
	 * Applies only in add mode. Example: 5 origin panels plus 6 new panels give 11, which with a
	 * maxPanelCount of 9 requires selection; in overwrite mode it is never needed.
	 */
	private boolean isPanelSelectNeeded(Workspace originWorkspace, Workspace newWorkspace) {
		if (!isOverwrite) {
			int pageCount = originWorkspace.getDesktop().getChildCount();
			pageCount += newWorkspace.getDesktop().getChildCount();
			return (pageCount > maxPanelCount);
		}
		return false;
	}

	/**
	 * Collects the merged panels from the preview's panel views, picks the dock, and runs
	 * MergeModelsAndViewsWork. Success reports completion, dismisses the dialog and may queue an
	 * icon change snackbar; cancellation reports failure, which restores recorded backgrounds, and
	 * closes both dialogs.
	 */
	private void applyMergedWorkspace() {
		final BuzzProgressDialog progressDialog = new BuzzProgressDialog(context); 
		progressDialog.setMessage(context.getString(R.string.fenrevio_import_applying));
		progressDialog.setCancelable(false);
		progressDialog.show();

		final Workspace originWorkspace = workspaceMerger.getOriginalWorkspace();
		Workspace newWorkspace = workspaceMerger.getNewWorkspace();
		
		List<AbsItem> mergedDesktopItems = new ArrayList<AbsItem>();
		// The tag of each merged panel view is treated as its model item, and the view order
		// becomes the item order handed to the merge.
		for (View view : workspaceMerger.getMergedDesktopPanelViews())
			mergedDesktopItems.add((AbsItem)view.getTag());
		
		// The original dock is kept when the merger maintains the original setting; otherwise the
		// fenrevio's dock is used.
		Dock dock = workspaceMerger.isMaintainOriginalSetting() ? originWorkspace.getDock() : newWorkspace.getDock();
		MergeModelsAndViewsWork mergeWork = new MergeModelsAndViewsWork(context, iconManager);

		if(workspaceMerger.isOverwrite()) {
			// A new wallpaper is passed only in overwrite mode; in add mode the merge work gets
			// none.
			mergeWork.setNewWallpaper(workspaceMerger.getSelectedWallPaperBitmap());
		}
		mergeWork.setAppWidgetHost(appWidgetHost);
		mergeWork.setWorkspaceViews(originWorkspaceView, workspaceView);
		mergeWork.setWorkspaces(originWorkspace, newWorkspace);
		mergeWork.setMergedItems(mergedDesktopItems, dock);
		mergeWork.setFenrevioId(String.valueOf(fenrevioId));
		mergeWork.setNewFakePageDatas(newFakePackageDatas);
		mergeWork.setSystemAppPackageNames(systemAppPackageNames);
		mergeWork.setWorkspaceDisplayOptions(workspaceMerger.getSelectedDisplayOptions());
		
		SequentialWorkExecuter executer = new SequentialWorkExecuter();
		executer.queueWork(mergeWork);
		executer.setWorkExecuterListener(new WorkExecuterListener() {
			@Override
			public void onComplete(ExecuteContext executeContext) {
				// The progress dialog is not dismissed here; it is handed to the listener's
				// onComplete.
				notifyMergeComplete(progressDialog);
				dismiss();

				// The snackbar is reserved only when the info parses and the origin workspace has
				// a target item on the given panel. Any error here is only logged, because the
				// merge has already been applied.
				if (!TextUtils.isEmpty(iconChangeSnackbarInfo)) {
					try {
						SnackBarController.IconChangeSnackbarInfo iconSnackBarInfo = new SnackBarController.IconChangeSnackbarInfo(iconChangeSnackbarInfo);
						AbsItem targetItem = SnackBarController.findFirstTargetItem(originWorkspace, iconSnackBarInfo.targetPanelIndex);
						if (targetItem != null) {
							iconSnackBarInfo.firstItemId = targetItem.getId();
							SnackBarController.reserveIconChangeSnackBar(context, iconSnackBarInfo);
						}

					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
			@Override
			public void onCancel(Throwable cancelCause) {
				DialogUtils.safeDismiss(progressDialog);
				notifyMergeFailed(cancelCause);
				DialogUtils.safeDismiss(FenrevioPreviewPanel.this);
			}
		});
		executer.startWorks();
	}

	/**
	 * A null result is ignored and leaves the previous one in place.
	 */
	private void saveObvaTorResultTemporary(Result result) {
		if(result != null) {
			this.obvatorResult = result;
			LauncherApplication.getInstance().getObvaTorResultCache().saveTemporary(result.getMappings());
		}
	}

	/**
	 * Clears both the temporary cache and the stored table before writing the mappings. With no
	 * result kept, the table stays empty.
	 */
	private void saveObvaTorResult() {
		LauncherApplication.getInstance().getObvaTorResultCache().clear();
		ObvaTorResultDao obvaTorResultDao = LauncherApplication.getInstance().getObvaTorResultDao();
		obvaTorResultDao.clear();

		ApplicationDataCache appDataCache = LauncherApplication.getInstance().getApplicationDataCache();

		if(obvatorResult != null) {
			for(Mapping mapping : obvatorResult.getMappings()) {
				// Each mapping's from and to names are stored as component names together with its
				// app kind, and the cached ApplicationData for the from component gets the same
				// app kind.
				String appComponentName = mapping.getFrom();
				String candidateComponentName = mapping.getTo();
				String appKind = mapping.getAppKind();
				obvaTorResultDao.addObvaTorData(
						ComponentNameMapper.unmarshall(appComponentName),
						ComponentNameMapper.unmarshall(candidateComponentName),
						appKind);

				ApplicationData appData = appDataCache.get(ComponentNameMapper.unmarshall(appComponentName), 1);
				if(appData != null) {
					appData.setAppKind(appKind);
				}
			}
		}
	}

	/**
	 * Listener for the fenrevio load path. It reads every value the queued works published,
	 * configures the merger's new setting, and then either shows panel selection or downloads
	 * my-icons.
	 */
	class LoadNewFenrevioWorkListener implements WorkExecuterListener {
		private final BuzzProgressDialog progressDialog;
		
		public LoadNewFenrevioWorkListener(BuzzProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}
		
		@Override
		public void onComplete(ExecuteContext executeContext) {
			//screenshot, fake package data등이 이곳으로 넘어온다.
			panelScreenshots = (List<Bitmap>) executeContext.getPreviousWorkResult("screenshots");
			newFakePackageDatas = (List<FakePackageData>) executeContext.getPreviousWorkResult("new_fake_package_data");
			myicons = (Map<AbsItem, String>) executeContext.getPreviousWorkResult("myicons");
			convertedMyIconInfos = (Map<String, FenrevioSource>) executeContext.getPreviousWorkResult("converted_icon_infos");
			systemAppPackageNames = (Set<String>) executeContext.getPreviousWorkResult("system_app_package_names");

			Workspace workspace = (Workspace) executeContext.getPreviousWorkResult("workspace");
			WorkspaceDisplayOptions workspaceDisplayOptions = (WorkspaceDisplayOptions) executeContext.getPreviousWorkResult("workspace_display_options");
			Bitmap wallpaperBitmap = (Bitmap)executeContext.getPreviousWorkResult("wallpaper_bitmap");
			// Present only when MakePanelBgWork ran with restore on, that is in add mode with a
			// display mode other than 1.
			restoreOrginPanelBgs = (List<Icon>) executeContext.getPreviousWorkResult(MakePanelBgWork.KEY_ORIGIN_BG_RESTORE);
			workspaceMerger.setNewSetting(workspace, workspaceDisplayOptions, wallpaperBitmap);
			
			if (!showPanelSelectIfNeeded(progressDialog)) {
				try {
					downloadMyIconAndCompletePreview(progressDialog);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		@Override
		public void onCancel(Throwable cancelCause) {
			// Closes progress, reports failure (which restores any recorded backgrounds) and
			// closes this dialog.
			DialogUtils.safeDismiss(progressDialog);
			notifyMergeFailed(cancelCause);
			dismiss();
		}
	}
	
	/**
	 * A Work that configures a PrepareMyIconFromLocalWork when it runs: it gives it the myicons
	 * map and a loader reading from the "myicon" subdirectory of the given path, so a path p
	 * becomes p + separator + "myicon".
	 */
	class PrepareMyIconWorkParamDeliverer implements Work {
		private PrepareMyIconFromLocalWork prepareMyIconWork;
		private String fenrevioPath;
		
		public PrepareMyIconWorkParamDeliverer(PrepareMyIconFromLocalWork work, String fenrevioPath) {
			this.prepareMyIconWork = work;
			this.fenrevioPath = fenrevioPath;
		}
		
		@Override
		public void run(ExecuteContext executeContext) {
			// Reads myicons when run rather than when constructed, so it sees the map set by
			// LoadNewFenrevioWorkListener.
			Map<AbsItem, String> myicon = myicons;
			FenrevioMyIconLoader iconLoader = new FenrevioMyIconLoader(iconManager, new LocalFenrevioIconDownloader(fenrevioPath + File.separator + "myicon"));
			prepareMyIconWork.setMyIcons(myicon);
			prepareMyIconWork.setMyIconLoader(iconLoader);
		}
	}
	
	/**
	 * Passes nulls to the base constructor; the icons and loader are supplied later through
	 * setters, as PrepareMyIconWorkParamDeliverer does.
	 */
	class PrepareMyIconFromLocalWork extends PrepareMyIconWork {
		public PrepareMyIconFromLocalWork() {
			super(null, null, null, null);
		}
	}
	
	/**
	 * When panel selection is needed, collects one screenshot per origin panel and then one per
	 * new panel, and publishes the list under KEY_SCREENSHOTS. Otherwise it publishes nothing.
	 */
	private class DownloadScreenshotWork implements Work {
		public static final String KEY_SCREENSHOTS = "screenshots";
		private Workspace originWorkspace;
		private Workspace newWorkspace;

		public DownloadScreenshotWork(Workspace originWorkspace) {
			this.originWorkspace = originWorkspace;
		}
		
		public DownloadScreenshotWork(Workspace originWorkspace, Workspace newWorkspace) {
			this.originWorkspace = originWorkspace;
			this.newWorkspace = newWorkspace;
		}

		@Override
		public void run(ExecuteContext executeContext) {
			// The fenrevio path passes no new workspace, so it is taken from the result of
			// LoadNewFenrevioWork.
			Workspace newWorkspace = this.newWorkspace == null ? (Workspace)executeContext.getPreviousWorkResult("workspace") : this.newWorkspace;
			ScreenshotDownloader screenshotDownloader = (ScreenshotDownloader) executeContext.getPreviousWorkResult(KEY_SCREENSHOT_DOWNLOADER);
			// Example: 4 origin panels and 3 new panels give 7 bitmaps, with indices 0 to 3 for
			// origin panels and 4 to 6 for new panels. Any throwable cancels the whole executer.
			if(isPanelSelectNeeded(originWorkspace, newWorkspace)){
				try {
					List<Bitmap> screenshots = new ArrayList<Bitmap>();
					Desktop originDesktop = originWorkspace.getDesktop();
					Desktop newDesktop = newWorkspace.getDesktop();

					// 현재 루나 스크린샷
					for (int i = 0; i < originDesktop.getChildCount(); i++) {
						Bitmap bitmap = screenshotDownloader.getOriginWorkspaceScreenshot(i);
						screenshots.add(bitmap);
					}

					// 새로운 홈팩 스크린샷
					for (int i = 0; i < newDesktop.getChildCount(); i++) {
						Bitmap bitmap = screenshotDownloader.getNewWorkspaceScreenshot(i);
						screenshots.add(bitmap);
					}
					executeContext.setResult(KEY_SCREENSHOTS, screenshots);
				} catch (Throwable t) {
					executeContext.cancel(t);
				}
			}
		}
	}
	
	/**
	 * Gives one thumbnail per panel position of the origin or the new workspace.
	 */
	public interface ScreenshotDownloader {
		Bitmap getOriginWorkspaceScreenshot(int currentPos);
		Bitmap getNewWorkspaceScreenshot(int currentPos);
	}

	/**
	 * Replaces every desktop panel background of the given workspace with a single mock icon
	 * cropped from the wallpaper at offset 0.5. With restore on, it also records the originals and
	 * saves the mock as a local my-icon on each panel.
	 */
	private class MakePanelBgWork implements Work {

		public static final String KEY_ORIGIN_BG_RESTORE = "origin_bg_restore";
		private boolean useOriginBgRestore = false;
		private Workspace workspace;
		private Bitmap wallpaperBitmap;
		private CroppedBitmapIcon.CroppedIconFactory mockPanelBgFactory;

		public MakePanelBgWork(Workspace w, boolean useOriginBgRestore, Bitmap wallpaperBitmap) {
			this.workspace = w;
			this.useOriginBgRestore = useOriginBgRestore;
			this.wallpaperBitmap = wallpaperBitmap;
			this.mockPanelBgFactory = new WallpaperMockPanelBgIconFactoryImpl();
		}

		public MakePanelBgWork(Workspace w, boolean useOriginBgRestore) {
			this(w, useOriginBgRestore, null);
		}

		@Override
		public void run(ExecuteContext executeContext) {

			// Both constructor calls in loadModels pass no bitmap, so the current wallpaper is
			// fetched when the work runs.
			if (wallpaperBitmap == null)
				wallpaperBitmap = WorkspaceEditUtil.getWallpaperBitmap(WallpaperManager.getInstance(getContext()));
			float offset = 0.5f;

			CroppedBitmapIcon wallpaperPanelBgMockIcon = mockPanelBgFactory.create(wallpaperBitmap, offset);
			// Every panel shares this one instance with createdAt 0, so
			// checkAndChangeMockPanelBgIcon collapses them to a single key and adds one my-icon
			// for all panels.
			wallpaperPanelBgMockIcon.createdAt = 0;

			List<Icon> originPanelBgList = new ArrayList<Icon>();

			Desktop dt = workspace.getDesktop();
			for (Panel p : dt.children(Panel.class)) {
				originPanelBgList.add(p.getBackground());
				p.setBackground(wallpaperPanelBgMockIcon);
			}

			if (useOriginBgRestore) {
				List<AbsItem> panels = new ArrayList<AbsItem>();
				for (int i = 0; i < dt.getChildCount(); ++i) {
					panels.add(dt.getChildAt(i));
				}
				// Store the mock backgrounds as my-icons and save them to the panels
				checkAndChangeMockPanelBgIcon(panels);
				executeContext.setResult(KEY_ORIGIN_BG_RESTORE, originPanelBgList);
			}
		}

		/**
		 * Works in three passes: it collects panels whose background is a CroppedBitmapIcon, keyed
		 * by createdAt so duplicates collapse; it adds one local my-icon per distinct key; then it
		 * swaps each such panel's background for a MyIcon with that URI and saves the panel.
		 */
		private void checkAndChangeMockPanelBgIcon(List<AbsItem> items) {

			Map<Long, CroppedBitmapIcon> mockIcons = new HashMap<Long, CroppedBitmapIcon>();
			List<Panel> mockIconPanelList = new ArrayList<Panel>();
			for (AbsItem item : items) {
				if(item instanceof Panel) {
					Panel p = (Panel) item;
					Icon bgIcon = p.getBackground();
					if(bgIcon instanceof CroppedBitmapIcon) {
						mockIconPanelList.add(p);
						CroppedBitmapIcon mockBgIcon = (CroppedBitmapIcon) bgIcon;
						mockIcons.put(Long.valueOf(mockBgIcon.createdAt), mockBgIcon);
					}
				}
			}

			Map<Long, Uri> addedUriMap = new HashMap<Long, Uri>();
			for(CroppedBitmapIcon bgIcon : mockIcons.values()) {
				Bitmap bitmap = bgIcon.bitmap;
				try {
					Uri addedUri = iconManager.addLocalMyIconFromBitmap(ImageUris.userType, bitmap);
					addedUriMap.put(Long.valueOf(bgIcon.createdAt), addedUri);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			for(Panel p : mockIconPanelList) {
				Icon bgIcon = p.getBackground();
				if(bgIcon instanceof CroppedBitmapIcon) {
					CroppedBitmapIcon mockBgIcon = (CroppedBitmapIcon) p.getBackground();
					long id = mockBgIcon.createdAt;
					Uri uri = addedUriMap.get(Long.valueOf(id));
					if(uri != null) {
						MyIcon myicon = new MyIcon(uri);
						p.setBackground(myicon);
						LauncherApplication.getInstance().getItemDao().save(p, "background");
					}
				}
			}

		}

	}
	
	/**
	 * Reads the merger's workspaces and panel selection in its constructor. Its loader downloads
	 * through ServiceFenrevioIconDownloader rooted at the fenrevio directory, and uses the
	 * converted icon info.
	 */
	class PrepareMyIconFromServiceWork extends PrepareMyIconWork {
		public PrepareMyIconFromServiceWork(OnProgressListener progressListener) {
			super(FenrevioPreviewPanel.this.workspaceMerger.getOriginalWorkspace(), FenrevioPreviewPanel.this.workspaceMerger.getNewWorkspace(),
					FenrevioPreviewPanel.this.workspaceMerger.getPanelSelection(), progressListener);
			setMyIconWorks();
		}
		
		private void setMyIconWorks() {
			setMyIcons(FenrevioPreviewPanel.this.myicons);
			File fenrevioDir = null;
			// With no fenrevio path, the downloader gets a null directory.
			if(FenrevioPreviewPanel.this.fenrevioPath != null) {
				fenrevioDir = new File(FenrevioPreviewPanel.this.fenrevioPath);
			}
			FenrevioMyIconLoader loader = new FenrevioMyIconLoader(FenrevioPreviewPanel.this.iconManager, new ServiceFenrevioIconDownloader(fenrevioDir), FenrevioPreviewPanel.this.convertedMyIconInfos);
			setMyIconLoader(loader);
		}
	}

	/**
	 * Listener for the other-launcher path. Without panel selection it goes straight to item
	 * matching and skips the my-icon download; with selection, the done button goes through
	 * downloadMyIconAndCompletePreview.
	 */
	class PrepareImportingOtherLauncherListener implements WorkExecuterListener {
		private final BuzzProgressDialog progressDialog;
		
		public PrepareImportingOtherLauncherListener(BuzzProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}
		
		@Override
		public void onComplete(ExecuteContext executeContext) {
			panelScreenshots = (List<Bitmap>) executeContext.getPreviousWorkResult(DownloadScreenshotWork.KEY_SCREENSHOTS);
			Workspace workspace = (Workspace) executeContext.getPreviousWorkResult(PrepareImportingOtherLauncherWork.KEY_ANOTHER_LAUNCHER_WORKSPACE);
			WorkspaceDisplayOptions workspaceDisplayOptions = (WorkspaceDisplayOptions) executeContext.getPreviousWorkResult(PrepareImportingOtherLauncherWork.KEY_WORKSPACE_DISPLAY_OPTIONS);

			// The imported workspace brings no wallpaper bitmap.
			workspaceMerger.setNewSetting(workspace, workspaceDisplayOptions, null);

			if (!showPanelSelectIfNeeded(progressDialog)) {
				try {
					matchWorkspaceItems(workspaceMerger.getOriginalWorkspace(), workspace, progressDialog);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		@Override
		public void onCancel(Throwable cancelCause) {
			DialogUtils.safeDismiss(progressDialog);
			notifyMergeFailed(cancelCause);
			DialogUtils.safeDismiss(FenrevioPreviewPanel.this);
		}
	}

	/**
	 * Origin thumbnails are captures of the origin view. New thumbnails come from rendering the
	 * imported workspace in the preview view once, with the given options applied, and are then
	 * served from the cached list.
	 */
	class OtherLauncherScreenShotDownloader implements ScreenshotDownloader{

		private List<Bitmap> newScreenshotList;
		private Workspace newWorkspace;
		private WorkspaceDisplayOptions displayOpts;
		private Handler handler;

		public OtherLauncherScreenShotDownloader(Workspace newWorkspace, WorkspaceDisplayOptions displayOpts) {
			this.newWorkspace = newWorkspace;
			this.displayOpts = displayOpts;
			this.handler = new Handler();
		}

		@Override
		public Bitmap getOriginWorkspaceScreenshot(final int panelIndex) {
			Bitmap screenShot = new RunOnUISync(handler).runWork(new ExecuteOnUIThreadRunnable<Bitmap>() {
				@Override
				public Bitmap onExecuteUIThread() {
					return PanelScreenshotHelper.getPanelCapturedBitmap(originWorkspaceView, panelIndex, 0.3F, true, false, false);
				}
			});
			return screenShot;
		}

		@Override
		public Bitmap getNewWorkspaceScreenshot(final int panelIndex) {

			// The preview view's options are overwritten and its observers notified before
			// capturing, so the status bar space matches the imported options.
			WorkspaceDisplayOptions opts = workspaceView.getDisplayOptions();
			opts.set(displayOpts);
			opts.notifyObservers();

			// The first call renders every panel, and later indices are read from the cached list.
			if(newScreenshotList == null) {
				newScreenshotList = new RunOnUISync(handler).runWork(new ExecuteOnUIThreadRunnable<List<Bitmap>>() {
					@Override
					public List<Bitmap> onExecuteUIThread() {
						return getScreenShotBitmap(newWorkspace, true, false, true);
					}
				});
			}
			return newScreenshotList.get(panelIndex);
		}
	}

	/**
	 * Publishes the imported workspace, its options and its downloader under fixed keys, so the
	 * later works and the listener read them the same way as on the fenrevio path.
	 */
	class PrepareImportingOtherLauncherWork implements Work {
		public static final String KEY_ANOTHER_LAUNCHER_WORKSPACE = "key_another_launcher_workspace";
		public static final String KEY_WORKSPACE_DISPLAY_OPTIONS = "key_workspace_display_options";

		private final Workspace otherLauncherWorkspace;
		private final WorkspaceDisplayOptions workspaceDisplayOptions;
		private final ScreenshotDownloader screenShotDownloader;

		public PrepareImportingOtherLauncherWork(Workspace otherLauncherWorkspace, WorkspaceDisplayOptions workspaceDisplayOptions, ScreenshotDownloader screenshotDownloader) {
			this.otherLauncherWorkspace = otherLauncherWorkspace;
			this.workspaceDisplayOptions = workspaceDisplayOptions;
			this.screenShotDownloader = screenshotDownloader;
		}

		@Override
		public void run(ExecuteContext executeContext) {

			executeContext.setResult(KEY_ANOTHER_LAUNCHER_WORKSPACE, otherLauncherWorkspace);
			executeContext.setResult(KEY_WORKSPACE_DISPLAY_OPTIONS, workspaceDisplayOptions);
			executeContext.setResult(KEY_SCREENSHOT_DOWNLOADER, screenShotDownloader);
		}
	}
	
	/**
	 * Builds the downloader for the fenrevio path from the screenshot URL list and publishes it
	 * for DownloadScreenshotWork.
	 */
	class PrepareScreenshotLoaderWork implements Work {

		private Handler handler;

		public PrepareScreenshotLoaderWork(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run(ExecuteContext executeContext) {
			// Expects LoadNewFenrevioWork to have published "screenshot_urls".
			List<String> scrUrls = (List<String>) executeContext.getPreviousWorkResult("screenshot_urls");
			ScreenshotDownloader loader = new DefaultScreenshotDownloader(originWorkspaceView, scrUrls,  handler);
			executeContext.setResult(FenrevioPreviewPanel.KEY_SCREENSHOT_DOWNLOADER, loader);
		}
	}
	

	/**
	 * Origin thumbnails are captured from the origin view at scale 0.3. New thumbnails are fetched
	 * by URL through the application's client, and a failed fetch returns null instead of
	 * throwing.
	 */
	public static class DefaultScreenshotDownloader implements ScreenshotDownloader {
		private WorkspaceView originWorkspaceView;
		private List<String> screenshotUrls;
		/**
		 * Holds the most recent origin capture.
		 */
		private Bitmap screenShot;
		private Handler handler;

		public DefaultScreenshotDownloader(WorkspaceView originWorkspaceView, List<String> screenshotUrls, Handler handler) {
			this.originWorkspaceView = originWorkspaceView;
			this.screenshotUrls = screenshotUrls;
			this.handler = handler;
		}

		@Override
		public Bitmap getOriginWorkspaceScreenshot(final int panelIndex) {
			screenShot = new RunOnUISync(handler).runWork(new ExecuteOnUIThreadRunnable<Bitmap>() {
				@Override
				public Bitmap onExecuteUIThread() {
					return PanelScreenshotHelper.getPanelCapturedBitmap(originWorkspaceView, panelIndex, 0.3F, true, false, false);
				}
			});
			return screenShot;
		}

		@Override
		public Bitmap getNewWorkspaceScreenshot(int panelIndex) {
			// The panel index selects the URL, so the list is expected to follow panel order of
			// the new desktop.
			String url = screenshotUrls.get(panelIndex);
			Bitmap fenrevioScreenshotBitmap;
			try {
				fenrevioScreenshotBitmap = LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getFenrevioScreenshotBitmap(url);
			} catch (Exception e) {
				e.printStackTrace();
				fenrevioScreenshotBitmap = null;
			}
			return fenrevioScreenshotBitmap;
		}
	}

	/**
	 * Builds cropped wallpaper icons sized to the origin multi-panel background view, using the
	 * display size when that view reports a zero width or height.
	 */
	class WallpaperMockPanelBgIconFactoryImpl implements CroppedBitmapIcon.CroppedIconFactory {

		private int targetWidth;
		private int targetHeight;

		public WallpaperMockPanelBgIconFactoryImpl() {

			// The size is read once when the factory is constructed, and loadModels constructs
			// factories before any work runs.
			View target = originWorkspaceView.getMultiPanelBgView();
			targetWidth = target.getWidth();
			targetHeight = target.getHeight();

			if (targetWidth == 0 || targetHeight == 0) {
				DisplayMetrics disp = context.getResources().getDisplayMetrics();
				targetWidth = disp.widthPixels;
				targetHeight = disp.heightPixels;
			}
		}

		@Override
		public CroppedBitmapIcon create(Bitmap bitmap, float offset) {
			int[] dimensions = new int[2];
			// computeScreenSize fills the two-element array from the bitmap size; index 0 and
			// index 1 become the dimension arguments of the icon.
			SsoLoginUtils.computeScreenSize(LauncherApplication.getInstance(), bitmap.getWidth(), bitmap.getHeight(), dimensions);
			return new CroppedBitmapIcon(bitmap, targetWidth, targetHeight, dimensions[0], dimensions[1], offset);
		}
	}
	
	/**
	 * onComplete receives a progress dialog that is still showing. onFailed receives null when the
	 * user cancels.
	 */
	public static interface OnMergeCompleteListener {
		void onComplete(boolean isOverwrite, int newPanelIndex, boolean hasPanelSelection, BuzzProgressDialog progressDialog);
		void onFailed(Throwable t);
	}

	/**
	 * When set before the dialog is created, loadModels imports this workspace instead of loading
	 * a fenrevio.
	 */
	public void setOtherLauncherWorkspace(Workspace workspace) {
		this.otherLauncherWorkspace = workspace;

	}

}
