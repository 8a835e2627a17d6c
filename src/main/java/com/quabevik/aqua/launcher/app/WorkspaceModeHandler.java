/*
 * Drives the home screen's two shrunken editing states: choosing a desktop panel to receive new
 * items, and editing a single icon. Both states enter through shrinkWorkspaceView, which scales
 * the desktop and dock into the space above an overlay, and both leave through
 * restoreWorkspaceView. Panel selection also works on a copy of the caller's AddItemModel. It
 * appends an add button page that creates temporary panels in that copy, and it animates previews
 * of the items being added. Panel taps go through internalPanelClickListener, which forwards them
 * to the caller only for the centered page. setWorkspaceView must run before anything else,
 * because every method reads workspaceView and maxDesktopCount; the shared flags isShrink,
 * panelSelectionModeEnabled and iconEditModeEnabled mark which state is active.
 */
package com.quabevik.aqua.launcher.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.folder.FolderIconDrawable;
import com.quabevik.appwidget.AbsBuzzAppWidgetProviderInfo;
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo;
import com.quabevik.aqua.launcher.app.controller.CoachMarkController;
import com.quabevik.aqua.launcher.app.effect.DesktopTransitionTypes;
import app.fenrevio.icons.IconUtils;
import app.launcher.pageeffect.FlipZoomEffect;
import app.launcher.pageeffect.ScaleEffect;
import com.quabevik.aqua.launcher.app.view.DesktopMultiPanelBgView;
import com.quabevik.aqua.launcher.app.view.DesktopPanelView;
import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.DockPanelBgView;
import com.quabevik.aqua.launcher.app.view.DockView;
import com.quabevik.aqua.launcher.app.view.ItemEditView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PagedView;
import com.quabevik.aqua.launcher.view.ViewUtils;

import java.util.List;

/**
 * Of the package update callbacks, only onItemRemoved acts, and only while an icon is being
 * edited.
 */
public class WorkspaceModeHandler implements PackageUpdateManager.ItemChangeListener {
	/**
	 * A new temporary panel starts at 40% of the current layout scale, e.g. layoutScale 0.68 gives
	 * 0.272, then grows back to 0.68 while fading in.
	 */
	private static final float TEMP_PANEL_SCALE_MIN = 0.4f;
	/**
	 * Only the last three items of the model get preview images; with five items, list indices 4,
	 * 3 and 2 are shown.
	 */
	private static final int MAX_PREVIEW_ITEM_COUNT = 3;

	private WorkspaceView workspaceView;
	private DesktopMultiPanelBgView multiPanelBgView;
	private SnackBarController snackBarController;
	private CoachMarkController coachMarkController;
	
	/**
	 * Set by startPanelSelectionMode and cleared by both restore paths.
	 */
	private boolean panelSelectionModeEnabled;
	/**
	 * Copy of the caller's model that collects temporary panels; null outside panel selection, and
	 * then startAddNewTemporaryPanelTransition does nothing.
	 */
	private HomeScreenItemEditingHandler.AddItemModel temporaryItemModel;
	private View.OnClickListener panelClickListener;
	/**
	 * The appended ImageView page, or null; a non-null value stops startPanelSelectionMode from
	 * appending a second one.
	 */
	private View panelAddButton;
	/**
	 * The desktop's child count, including the add button page, is compared against this limit.
	 */
	private int maxDesktopCount;
	
	/**
	 * True while the add button slides; both panel taps and add button taps are ignored during
	 * that time.
	 */
	private boolean doingPanelAddButtonAnimate = false;
	private boolean iconEditModeEnabled = false;
	/**
	 * Set by shrinkWorkspaceView and cleared by restoreWorkspaceView; shrink end-listeners check
	 * it so they don't act after a restore has begun.
	 */
	private boolean isShrink = false;

	/**
	 * Registered only during panel selection; each scroll step refreshes the add-on buttons and
	 * the dock background.
	 */
	private final PagedView.OnPageSwitchListener pageSwitchListener = new PagedView.OnPageSwitchListener() {
		@Override
		public void onScrollStart(PagedView pagedView) {}
		@Override
		public void onScrollChanged(PagedView pagedView, int scrollX, int maximumX) {
			udpateAddOnPanelButton();
			updateDockBg();
		}
		@Override
		public void onScrollEnd(PagedView pagedView) {}
		@Override
		public void onPageCountChanged(PagedView pagedView, int pageCount) {}
	};
	/**
	 * Both add-on buttons are enabled only when the current page is a real DesktopPanelView, so
	 * scrolling onto the appended add button page disables them.
	 */
	private void udpateAddOnPanelButton() {
		DesktopView desktopView = workspaceView.getDesktopView();
		int pageIndex = desktopView.getCurrentPage();
		View v = desktopView.getChildAt(pageIndex);
		
		View addOnPanelButton = workspaceView.findViewById(R.id.add_on_panel_button);
		addOnPanelButton.setEnabled(v instanceof DesktopPanelView);
		View addOnPanelButtonForBuiltInWidget = workspaceView.findViewById(R.id.add_on_panel_button_for_built_in_widget);
		addOnPanelButtonForBuiltInWidget.setEnabled(v instanceof DesktopPanelView);
	}
	private void updateDockBg() {
		// Posted so that the redraw of the desktop and dock background runs after the current
		// scroll callback returns.
		workspaceView.getDesktopView().post(new Runnable() {
			@Override
			public void run() {
				workspaceView.getDesktopView().invalidate();
				DockPanelBgView bg = (DockPanelBgView)workspaceView.findViewById(R.id.dock_bg);
				bg.invalidate();
			}
		});
	}
	
	/**
	 * A tap on a side panel that is not the current page is dropped, so the caller only ever
	 * receives the centered panel.
	 */
	private final View.OnClickListener internalPanelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!doingPanelAddButtonAnimate) {
				DesktopView desktopView = workspaceView.getDesktopView();
				int panelIndex = desktopView.indexOfChild(v);

				if (panelIndex == desktopView.getCurrentPage()) {
					if (panelClickListener != null) 
						panelClickListener.onClick(v);
				}
			}
		}
	};

	/**
	 * Must be called before any other method; the maximum panel count is cached here from
	 * resources.
	 */
	public void setWorkspaceView(WorkspaceView workspaceView, DesktopMultiPanelBgView multiPanelBgView) {
		this.workspaceView = workspaceView;
		this.multiPanelBgView = multiPanelBgView;	
		
		maxDesktopCount = workspaceView.getContext().getResources().getInteger(R.integer.max_desktop_panel_count);
	}
	
	public void setSnackBarController(SnackBarController snackBarController) {
		this.snackBarController = snackBarController;
	}	
	
	public void setCoachMarkController(CoachMarkController coachMarkController) {
		this.coachMarkController = coachMarkController;
	}

	/**
	 * Fraction of the workspace height left once the overlay and equal top and bottom margins are
	 * removed, e.g. (2000 - 600 - 2×20) / 2000 = 0.68.
	 */
	private float getPreviewDesktopScaleValue(int topMargin, View overlay) {
		final int wh = workspaceView.getHeight();
		final int overlayHeight = overlay.getLayoutParams().height; 
		final int availableHeight = wh - overlayHeight - topMargin * 2;
		return (float)availableHeight / (float)wh;
	}
	
	/**
	 * The order matters: the model is copied before the previews read it, and the add button is
	 * appended before the click listeners and the first enabled-state update run.
	 */
	public void startPanelSelectionMode(HomeScreenItemEditingHandler.AddItemModel addItemModel, View.OnClickListener panelClickListener) { 
		this.panelClickListener = panelClickListener;
		this.panelSelectionModeEnabled = true;
		showPanelSelectionOverlay();
		
		this.temporaryItemModel = new HomeScreenItemEditingHandler.AddItemModel(addItemModel);
		
		View overlay = workspaceView.findViewById(R.id.desktop_panel_selection_overlay);
		// Returning true consumes every touch on the overlay, so none reaches the views beneath
		// it.
		overlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		final DesktopView desktopView = workspaceView.getDesktopView();
		// Passing true keeps scrolling on, with ScaleEffect, so the user can page between shrunken
		// panels.
		shrinkWorkspaceView(overlay, true);
		
		Context context = workspaceView.getContext();
		// The add button is appended only when there is room for another panel and no button is
		// already present.
		if (desktopView.getChildCount() < maxDesktopCount && panelAddButton == null) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.panel_select_panel_append_button);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setBackgroundResource(R.drawable.bg_selector_preview_outline);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!doingPanelAddButtonAnimate)
						startAddNewTemporaryPanelTransition();
				}
			});
			desktopView.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The button is tagged with a fresh Panel whose background is copied from the desktop
			// model's last panel; this Panel is not added to the Desktop here.
			Desktop desktop = (Desktop)desktopView.getTag();
			int lastPanelIndex = desktop.getChildCount() - 1;
			Panel lastPanel = (Panel)desktop.getChildAt(lastPanelIndex);
			Panel newPanel = new Panel();
			newPanel.setBackground(IconUtils.copyIcon(lastPanel.getBackground()));
			imageView.setTag(newPanel);
			panelAddButton = imageView;
		}
		
		// Only DesktopPanelView children get the internal listener, so the add button keeps its
		// own click handler.
		setupPanelClickListener();

		desktopView.addOnPageChangeListener(pageSwitchListener);
		
		// Fades every desktop child background from alpha 0 up to 255.
		ValueAnimator bgAnimator = ValueAnimator.ofFloat(0, 1);
		bgAnimator.addUpdateListener(new PanelBgAlphaAnimUpdater());
		bgAnimator.start(); 
		
		// display mode 1: multi panel
		if (workspaceView.getDisplayOptions().rowCount == 1) {
			// In single-row mode, the multi-panel backdrop fades out and is then hidden, while the
			// workspace background cross-fades from transparent to gray over 250 ms.
			multiPanelBgView.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					multiPanelBgView.setVisibility(View.INVISIBLE);
				}
			}).start();
			
			Resources res = context.getResources();
			TransitionDrawable bgDrawable = new TransitionDrawable(new Drawable[] {
					(Drawable)new ColorDrawable(res.getColor(android.R.color.transparent)),
					(Drawable)new ColorDrawable(res.getColor(R.color.gray_e6e6e6))
			});
			workspaceView.setBackgroundDrawable(bgDrawable);
			bgDrawable.startTransition(250);
		}
		
		// Previews are built from the copy, not from the caller's instance.
		startAddedItemPreviewAnimation(temporaryItemModel);
		
		// Sets the initial button state, since the scroll listener has not fired yet.
		udpateAddOnPanelButton();
	}

	/**
	 * An AbsBuzzAppWidgetProviderInfo widget uses the built-in panel and anything else uses the
	 * default panel, with the other panel hidden. App items take priority over a widget.
	 */
	private void startAddedItemPreviewAnimation(final HomeScreenItemEditingHandler.AddItemModel addItemModel) {
		final Context context = workspaceView.getContext();
		
		LauncherAppWidgetProviderInfo widgetProviderInfo = addItemModel.getAppwidgetProviderInfo();
		
		View defaultPanel = workspaceView.findViewById(R.id.default_panel);
		View builtInPanel = workspaceView.findViewById(R.id.built_in_widget_panel);
		View container = null;
		boolean builtInWidget = false;
		if (widgetProviderInfo instanceof AbsBuzzAppWidgetProviderInfo) {
			container = builtInPanel;
			builtInWidget = true;
		} else {
			container = defaultPanel;
		}
		defaultPanel.setVisibility(container == defaultPanel ? View.VISIBLE : View.GONE);
		builtInPanel.setVisibility(container == builtInPanel ? View.VISIBLE : View.GONE);
		ViewGroup previewContainer = (ViewGroup)container.findViewById(R.id.added_item_preview);
		previewContainer.removeAllViews();
		
		List<AbsItem> appItemList = addItemModel.getAppItems();
		
		if (!appItemList.isEmpty()) {
			int appPreviewCount = Math.min(appItemList.size(), MAX_PREVIEW_ITEM_COUNT);
			for (int i = 0; i < appPreviewCount; i++) {
				// Walks back from the end of the list, so the most recently appended item becomes
				// the first child.
				int index = appItemList.size() - 1 - i;
				AbsItem item = appItemList.get(index);
				
				Drawable drawable = null;
				if (item instanceof ApplicationItem) {
					ApplicationItem appitem = (ApplicationItem)item;
					drawable = appitem.getApplicationData().getIcon();
					// A clone gives the preview its own drawable instance rather than the one held
					// by the application data.
					if (drawable instanceof ApplicationData.AppIconDrawable)
						drawable = (Drawable)((ApplicationData.AppIconDrawable)drawable).clone();
				} else if (item instanceof Folder) {
					FolderIconDrawable folderIcon = new FolderIconDrawable(context);
					folderIcon.attachFolder((Folder)item);
					drawable = folderIcon;
				} else if (item instanceof ShortcutItem) {
					drawable = ((ShortcutItem)item).getIcon();
				}
				
				// For an item type not matched above, the drawable stays null, but a view is still
				// added.
				addItemPreivewView(context, previewContainer, drawable, item);
			}
			
		} else if (widgetProviderInfo != null) {
			LauncherAppWidgetProviderInfo providerInfo = addItemModel.getAppwidgetProviderInfo();
			Drawable previewDrawable = addItemModel.getAppWidgetPreview();
			
			addItemPreivewView(context, previewContainer, previewDrawable, providerInfo);
			
			if (builtInWidget) {
				TextView textView = (TextView)container.findViewById(R.id.built_in_widget_name);
				textView.setText(providerInfo.getAppWidgetName(context));
			}
		}
		
		// These offsets are indexed by stacking position; the three slots match
		// MAX_PREVIEW_ITEM_COUNT, and a widget fills only slot 0.
		float[] rotateDegree = new float[3];
		rotateDegree[0] = 0;
		rotateDegree[1] = 0;
		rotateDegree[2] = 0;
		
		float[] translationXRatio = new float[3];
		translationXRatio[0] = 0;
		translationXRatio[1] = 0.4f;
		translationXRatio[2] = 0.7f;
		
		float[] translationYRatio = new float[3];
		translationYRatio[0] = 0;
		translationYRatio[1] = 0;
		translationYRatio[2] = 0;
		
		int childCount = previewContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Children are visited last to first. With items 4, 3 and 2 as children 0 to 2, item 2
			// gets no shift, item 3 gets 0.4 of its width and item 4 gets 0.7; for a 100 px icon
			// that is 0, 40 and 70 px.
			int index = childCount - 1 - i;
			ImageView view = (ImageView)previewContainer.getChildAt(index);
			
			float translationXValue = 0;
			float translationYValue = 0;
			
			Drawable d = view.getDrawable();
			// With a null drawable, the offsets stay at 0.
			if (d != null) {
				translationXValue = translationXRatio[i] * d.getIntrinsicWidth();
				translationYValue = translationYRatio[i] * d.getIntrinsicHeight();
			}
			
			// Starting at scale 0 keeps the previews invisible during the 300 ms start delay.
			view.setScaleX(0);
			view.setScaleY(0);
			
			createPreviewAnimator(view, translationXValue, translationYValue, rotateDegree[i]).start();
		}
	}
	
	/**
	 * Each preview is centered in the RelativeLayout and tagged with its item or provider info;
	 * getAddItemModel later uses that tag as the key for its screen rect.
	 */
	private void addItemPreivewView(final Context context, ViewGroup previewContainer, Drawable drawable, Object tag) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(drawable);
		imageView.setTag(tag);
		previewContainer.addView(imageView, lp);
	}
	
	/**
	 * After a 300 ms delay, the view pops from 0 to full size with an overshoot, then slides to
	 * its offset and turns by rotateDegree, which callers here always pass as 0.
	 */
	private AnimatorSet createPreviewAnimator(final View view, final float translationXValue, final float translationYValue, final float rotateDegree) {
		AnimatorSet fullAnimSet = new AnimatorSet();
		fullAnimSet.setStartDelay(300);

		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, new float[] { 0, 1 });
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[] { 0, 1 });

		AnimatorSet showingAnims = new AnimatorSet();
		showingAnims.setInterpolator(new OvershootInterpolator());
		showingAnims.playTogether(scaleXAnimator, scaleYAnimator);
				
		ObjectAnimator transXAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, new float[] { 0, translationXValue });
		ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, new float[] { 0, translationYValue });
		ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(view, View.ROTATION_Y, new float[] { 0, rotateDegree });
		
		AnimatorSet rotateAnims = new AnimatorSet();
		rotateAnims.playTogether(transXAnimator, transYAnimator, rotateAnimator);
		
		fullAnimSet.playSequentially(showingAnims, rotateAnims);
		
		return fullAnimSet;
	}

	/**
	 * Does nothing unless shrinkWorkspaceView ran earlier; it reverses every step of the shrink.
	 */
	private void restoreWorkspaceView() {
		if (isShrink) {
			isShrink = false;

			final DesktopView desktopView = workspaceView.getDesktopView();
			
			Context context = workspaceView.getContext();
			int transitionType = HomePrefs.DESKTOP_TRANSITION_EFFECT.getValue(context);
			// Puts back the transition effect chosen in preferences in place of the shrink effect.
			desktopView.setScrollTransitionEffect(DesktopTransitionTypes.getEffectByType(transitionType));
			
			// The layout scale is swapped for an equal view scale so nothing jumps, then animated
			// to 1; e.g. layout scale 0.68 becomes a view scale of 0.68 that grows to 1.
			final float scale = desktopView.getLayoutScale();
			desktopView.setUseMatrixForLayoutScale(false);
			desktopView.setLayoutScale(1.0f);
			desktopView.setScaleX(scale);
			desktopView.setScaleY(scale);
			desktopView.animate().setStartDelay(0).scaleX(1.0f).scaleY(1.0f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// improvement performance... cancel listener 
					DesktopView desktopView = workspaceView.getDesktopView();
					// Clearing the listener stops later animate() calls on the desktop from
					// rerunning this cleanup.
					desktopView.animate().setListener(null);
					
					workspaceView.setBackgroundDrawable(null);

					clearPanelBackgrounds();
					
					// The snack bar is shown only when no coach mark is on screen.
					if (!coachMarkController.isCoachMarkShowing()) 
						snackBarController.showIconChangeSnackBar(workspaceView.getContext(), desktopView.getCurrentPage());
				}
			}).translationY(0).start();
			
			// Gestures, scrolling and cycle scrolling are turned back on.
			workspaceView.setEnableGestureDetection(true);
			desktopView.setScrollingEnabled(true);

			boolean cycleScrollingEnabled = HomePrefs.WORKSPACE_DISPLAY_OPTION_CYCLE.getValue(context);
			desktopView.setEnableCycleScrolling(cycleScrollingEnabled);
			
			View bottomContainer = workspaceView.findViewById(R.id.dock_bg);
			bottomContainer.animate().setStartDelay(0).scaleX(1.0f).scaleY(1.0f).translationY(0).start();
			
			panelSelectionModeEnabled = false;
			if (panelAddButton != null) {
				desktopView.removeView(panelAddButton);
				panelAddButton = null;
			}

			desktopView.removeOnPageChangeListener(pageSwitchListener);			

			// Fades the backgrounds from 255 down to 0 before clearPanelBackgrounds removes them
			// when the scale animation ends.
			ValueAnimator bgAnimator = ValueAnimator.ofFloat(1, 0);
			bgAnimator.addUpdateListener(new PanelBgAlphaAnimUpdater());
			bgAnimator.start(); 
			
			if (workspaceView.getDisplayOptions().rowCount == 1) {
				multiPanelBgView.setVisibility(View.VISIBLE);
				multiPanelBgView.setAlpha(0.0f);
				multiPanelBgView.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						multiPanelBgView.animate().setListener(null);
					}
				}).start();
				
				// The background is reversed only if it is the TransitionDrawable set during the
				// shrink.
				Drawable bgDrawable = workspaceView.getBackground();
				if (bgDrawable instanceof TransitionDrawable) 
					((TransitionDrawable)bgDrawable).reverseTransition(250);
			}

			ViewGroup previewContainer = (ViewGroup)workspaceView.findViewById(R.id.added_item_preview);
			previewContainer.removeAllViews();
		} 
	}

	/**
	 * Item editing passes false, which stops paging and uses FlipZoomEffect instead.
	 */
	private void shrinkWorkspaceView(View overlay, boolean scrollEnable) {
		isShrink = true;
		
		final DesktopView desktopView = workspaceView.getDesktopView();
		desktopView.setScrollingEnabled(scrollEnable);
		desktopView.setUseMatrixForLayoutScale(true);
		
		if (scrollEnable) {
			desktopView.setScrollTransitionEffect(new ScaleEffect());	
		} else {
			desktopView.setScrollTransitionEffect(new FlipZoomEffect());	
		}
		
		// Reads heights here, so the workspace and desktop must already be laid out.
		final int wh = workspaceView.getHeight();
		final int dh = desktopView.getHeight();
		
		overlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		int bh = overlay.getLayoutParams().height; 
		// 상단 여백 1%
		final float scale = getPreviewDesktopScaleValue((int)(dh * 0.01) , overlay);
		// scale pivot value 보정
		float desktopPivotY = (wh - bh - (wh * scale)) / 2 / (1.0f - scale); 
		
		desktopView.setPivotX(desktopView.getWidth() / 2);
		desktopView.setPivotY(desktopPivotY);
		
		int startDelay = 150;
		// Once the animation ends, the view scale is turned into a layout scale and the view scale
		// is reset to 1, so the panels lay out at the smaller size. This is skipped if a restore
		// has already started.
		desktopView.animate().setStartDelay(startDelay).scaleX(scale).scaleY(scale).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (isShrink) {
					// improvement performance... cancel listener 
					animation.removeListener(this);

					DesktopView desktopView = workspaceView.getDesktopView();
					desktopView.setLayoutScale(scale);
					desktopView.setScaleX(1.0f);
					desktopView.setScaleY(1.0f);
				}
			}
		}).start();
		
		// Backgrounds are set before the alpha animator below fades them in.
		setPanelBackgrounds();
		
		workspaceView.setEnableGestureDetection(false);
		desktopView.setEnableCycleScrolling(false); 
		
		DockPanelBgView bottomContainer = (DockPanelBgView)workspaceView.findViewById(R.id.dock_bg);
		int bottomHeight = bottomContainer.getHeight();
		
		// The dock's center pivot leaves its bottom (h - h·s)/2 above the screen bottom. With wh
		// 2000, bh 600, s 0.68 and a 200 px dock: space is 20, and the dock moves up 600 + 20 - 32
		// = 588, landing just above the overlay.
		int contentsArea = wh - bh;
		int space = (contentsArea - (int) (workspaceView.getHeight() * scale)) / 2;
		float translationY = bh + space - (bottomHeight - (bottomHeight * scale)) / 2;
		bottomContainer.animate().setStartDelay(startDelay).scaleX(scale).scaleY(scale).translationY(-translationY).start();
		
		Context context = workspaceView.getContext();

		ValueAnimator bgAnimator = ValueAnimator.ofFloat(0, 1);
		bgAnimator.addUpdateListener(new PanelBgAlphaAnimUpdater());
		bgAnimator.start(); 
		
		if (workspaceView.getDisplayOptions().rowCount == 1) {
			multiPanelBgView.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The backdrop is not hidden if the workspace was restored before the fade
					// finished.
					if (isShrink)
						multiPanelBgView.setVisibility(View.INVISIBLE);
				}
			}).start();
			
			Resources res = context.getResources();
			TransitionDrawable bgDrawable = new TransitionDrawable(new Drawable[] {
					(Drawable)new ColorDrawable(res.getColor(android.R.color.transparent)),
					(Drawable)new ColorDrawable(res.getColor(R.color.gray_e6e6e6))
			});
			workspaceView.setBackgroundDrawable(bgDrawable);
			bgDrawable.startTransition(250);
		}
	}
	
	/**
	 * The icon edit overlay doubles as the shrink overlay; its hide callback clears the panel
	 * listeners, restores the workspace, and clears the flag last.
	 */
	public void startItemEditingMode(View itemView) {
		iconEditModeEnabled = true;
		
		snackBarController.dismissSnackBar();		

		shrinkWorkspaceView(workspaceView.findViewById(R.id.icon_edit_overlay), false);
		
		setupPanelClickListener();
		
		ItemEditView itemEditView = (ItemEditView)workspaceView.findViewById(R.id.icon_edit_overlay);
		itemEditView.show(LauncherApplication.getInstance().getHomeActivity(), workspaceView, (IconLabelView)itemView,  new ItemEditView.ItemEditCallback() {
			@Override
			public void hide() {
				clearPanelClickListener();
				restoreWorkspaceView();
				iconEditModeEnabled = false;
			}
		});
	}

	public void restoreIconEditingMode(boolean save, boolean forceHide) {
		if (isIconEditModeEnabled()) {
			ItemEditView itemEditView = (ItemEditView)workspaceView.findViewById(R.id.icon_edit_overlay);
			itemEditView.dismiss(save, forceHide);
		}
	}
	
	public boolean isIconEditModeEnabled() {
		return iconEditModeEnabled;
	}
	
	/**
	 * wasShrink is taken before restoreWorkspaceView clears isShrink, so the gray backdrop is not
	 * reversed a second time below when the restore already reversed it.
	 */
	public void restorePanelSelectionMode() {
		boolean wasShrink = isShrink;
		restoreWorkspaceView();
		
		DesktopView desktopView = workspaceView.getDesktopView();
		
		panelSelectionModeEnabled = false;
		if (panelAddButton != null) {
			desktopView.removeView(panelAddButton);
			panelAddButton = null;
		}

		hidePanelSelectionOverlay();
		
		// This must run before clearAddItemModel, because removeTempPanels reads the model; after
		// that, getAddItemModel returns null.
		removeTempPanels();
		
		desktopView.removeOnPageChangeListener(pageSwitchListener);
		
		clearPanelClickListener();
		clearAddItemModel();
		
		ValueAnimator bgAnimator = ValueAnimator.ofFloat(1, 0);
		bgAnimator.addUpdateListener(new PanelBgAlphaAnimUpdater());
		bgAnimator.start(); 
		
		if (workspaceView.getDisplayOptions().rowCount == 1) {
			multiPanelBgView.setVisibility(View.VISIBLE);
			multiPanelBgView.setAlpha(0.0f);
			multiPanelBgView.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					multiPanelBgView.animate().setListener(null);
				}
			}).start();
			
			Drawable bgDrawable = workspaceView.getBackground();
			if (!wasShrink && bgDrawable instanceof TransitionDrawable) 
				((TransitionDrawable)bgDrawable).reverseTransition(250);
		}
		
		ViewGroup previewContainer = (ViewGroup)workspaceView.findViewById(R.id.added_item_preview);
		previewContainer.removeAllViews();
	}
	
	/**
	 * Only DesktopPanelView children get backgrounds; the add button keeps its outline.
	 */
	private void setPanelBackgrounds() {
		DesktopView desktopView = workspaceView.getDesktopView();
		
		for (int i = 0; i < desktopView.getChildCount(); i++) {
			View v = desktopView.getChildAt(i);
			if (v instanceof DesktopPanelView) {
				Panel panel = (Panel)v.getTag();
				setupTempPanelBg(panel, v);
			}
		}

		setupDockBg();
	}

	private void setupDockBg() {
		if (workspaceView.getDisplayOptions().rowCount == 1) {
			DockPanelBgView dockPanelBgView = (DockPanelBgView)workspaceView.findViewById(R.id.dock_bg);

			int dockPanelBgHeight = dockPanelBgView.getHeight();
			if (dockPanelBgHeight > 0) {
				// Skipped until the dock has been laid out with a height above 0. The dock stretches
				// each panel background over the desktop's height and its own.
				dockPanelBgView.setDesktopView(workspaceView.getDesktopView());
				dockPanelBgView.invalidate();
			} 
		}
	}
	
	/**
	 * In single-row mode, the panel shows a top-pivoted, scaled copy of its own background;
	 * otherwise, or when there is no background, it shows the outline selector.
	 */
	private void setupTempPanelBg(Panel panel, View panelView) {
		if (workspaceView.getDisplayOptions().rowCount == 1) {
			Icon bgIcon = panel.getBackground();
			Icon newIcon = IconUtils.copyIcon(bgIcon);
			
			if (newIcon != null) {
				float desktopHeight = (float)workspaceView.getDesktopView().getHeight();
				float workspaceViewHeight = (float)workspaceView.getHeight();
				if (workspaceView.getDisplayOptions().showIcons) {
					int statusBarHeight =  workspaceView.getContext().getResources().getDimensionPixelSize(R.dimen.status_bar_height);	
					workspaceViewHeight = workspaceViewHeight - statusBarHeight;
					desktopHeight = desktopHeight - statusBarHeight;
				}
				
				// e.g. workspace 2000 and desktop 1700 with a 60 px status bar deducted give 1940
				// / 1640 ≈ 1.18, stretching the background to the workspace height.
				float scaleFactor = workspaceViewHeight / desktopHeight;
				
				Drawable drawable = new ScaledDrawable(newIcon.getDrawable(), scaleFactor, "pivot_top");
				panelView.setBackgroundDrawable(drawable);
				
			} else {
				panelView.setBackgroundResource(R.drawable.bg_selector_preview_outline);
			}
		} else {
			panelView.setBackgroundResource(R.drawable.bg_selector_preview_outline);
		}
	}
	
	/**
	 * Removes the panel backgrounds and detaches the dock background from the desktop.
	 */
	private void clearPanelBackgrounds() {
		DesktopView desktopView = workspaceView.getDesktopView();
		
		for (int i = 0; i < desktopView.getChildCount(); i++) {
			View v = desktopView.getChildAt(i);
			if (v instanceof DesktopPanelView) {
				v.setBackgroundDrawable(null);
			}
		}
		
		DockPanelBgView dockPanelBgView = (DockPanelBgView)workspaceView.findViewById(R.id.dock_bg);
		dockPanelBgView.setDesktopView(null);
		dockPanelBgView.invalidate();
	}
	
	/**
	 * Panels stop passing touches to their children, so a tap reaches the panel's click listener;
	 * the dock and the page indicator are disabled as well.
	 */
	private void setupPanelClickListener() {
		DesktopView desktopView = workspaceView.getDesktopView();
		for (int i = 0; i < desktopView.getChildCount(); i++) {
			View v = desktopView.getChildAt(i);
			if (v instanceof DesktopPanelView) {
				DesktopPanelView panelView = (DesktopPanelView)v;
				panelView.setOnClickListener(internalPanelClickListener);
				panelView.setSendTouchEventToChildren(false);
			}
		}
		
		DockView dockView = workspaceView.getDockView();
		dockView.setSendTouchEventToChildren(false);

		View indicatorView = workspaceView.findViewById(R.id.indicator_container);
		ViewUtils.setEnabledRecursive(indicatorView, false);
	}
	
	/**
	 * Undoes each step of setupPanelClickListener.
	 */
	private void clearPanelClickListener() {
		DesktopView desktopView = workspaceView.getDesktopView();
		for (int i = 0; i < desktopView.getChildCount(); i++) {
			View v = desktopView.getChildAt(i);
			if (v instanceof DesktopPanelView) {
				DesktopPanelView panelView = (DesktopPanelView)v;
				panelView.setOnClickListener(null);
				panelView.setSendTouchEventToChildren(true);
			}
		}
		
		DockView dockView = workspaceView.getDockView();
		dockView.setSendTouchEventToChildren(true);

		View indicatorView = workspaceView.findViewById(R.id.indicator_container);
		ViewUtils.setEnabledRecursive(indicatorView, true); 
	}
	
	public boolean isPanelSelectionModeEnabled() {
		return panelSelectionModeEnabled;
	}
	
	private void showPanelSelectionOverlay() {
		View overlay = workspaceView.findViewById(R.id.desktop_panel_selection_overlay);
		overlay.setVisibility(View.VISIBLE);
		overlay.setAlpha(0.0f);
		// The 150 ms delay matches the shrink animation's start delay.
		overlay.animate().setStartDelay(150).alpha(1.0f).start();
	}
	
	private void hidePanelSelectionOverlay() {
		workspaceView.findViewById(R.id.desktop_panel_selection_overlay).setVisibility(View.GONE);
	}

	/**
	 * Below the limit, the button slides one scaled width to the right and shrinks to 70% before a
	 * panel is inserted. At the limit, the last panel is added at once and the button is removed.
	 */
	private void startAddNewTemporaryPanelTransition() {
		if (temporaryItemModel != null) {
			DesktopView desktopView = workspaceView.getDesktopView();
			
			final float layoutScale = desktopView.getLayoutScale();
			// The count includes the button page; e.g. with a limit of 9, eight panels plus the
			// button means this is the last panel allowed.
			if (desktopView.getChildCount() >= maxDesktopCount) {
				addTemporaryPanelView();
				desktopView.removeView(panelAddButton);
				panelAddButton = null;
				
			} else {
				// e.g. layoutScale 0.68 and a width of 1080 give a new scale of 0.476 and a shift
				// of 734.4 px.
				float newScale = 0.7f * layoutScale;
				float newTransX = panelAddButton.getTranslationX() + panelAddButton.getWidth() * layoutScale;
				
				float scaledPivotY = ScaleEffect.computePivotY(panelAddButton,
						// 이 스케일값은 새로 즉시 적용될 스케일로 대입해야 정확하게 pivotY 값이 설정 됨.. 기존 layoutScale 값이 설정되어 있음.
						layoutScale, newScale, desktopView.getPivotY());

				panelAddButton.setPivotY(scaledPivotY);
				panelAddButton.animate().translationX(newTransX).scaleX(newScale).scaleY(newScale).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						doingPanelAddButtonAnimate = true;
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						doingPanelAddButtonAnimate = false;
						// The model may have been cleared if selection ended while the button was
						// moving.
						if (temporaryItemModel != null)
							addTemporaryPanelView();
					}
				}).start();
			}
		}
	}
	
	/**
	 * The new panel copies the last panel's background and is added to the model. Its view goes
	 * just before the add button, becomes the current page, then grows from TEMP_PANEL_SCALE_MIN
	 * and fades in.
	 */
	private void addTemporaryPanelView() {
		final DesktopView desktopView = workspaceView.getDesktopView();
		Desktop desktop = (Desktop)desktopView.getTag();
		float layoutScale = desktopView.getLayoutScale();
		int lastPanelIndex = desktop.getChildCount() - 1;
		Panel lastPanel = (Panel)desktop.getChildAt(lastPanelIndex);
		Panel newPanel = new Panel();
		newPanel.setBackground(IconUtils.copyIcon(lastPanel.getBackground()));
		temporaryItemModel.addPanel(newPanel);
		// Computed before the insert; the new view is inserted at this same index, in front of the
		// add button.
		int lastPanelViewIndex = desktopView.getChildCount() - 1;
		
		DesktopPanelView newPanelView = desktopView.createPanelView(newPanel);
		newPanelView.setSendTouchEventToChildren(false);
		newPanelView.setOnClickListener(internalPanelClickListener);
		setupTempPanelBg(newPanel, newPanelView);
		desktopView.addView(newPanelView, desktopView.getChildCount() - 1);
		desktopView.setCurrentPage(lastPanelViewIndex);
		// Called directly to refresh the add-on buttons and dock background for the new current
		// page.
		pageSwitchListener.onScrollChanged(desktopView, desktopView.getScrollX(), desktopView.getMaxScrollX());
		
		newPanelView.setScaleX(layoutScale * TEMP_PANEL_SCALE_MIN);
		newPanelView.setScaleY(layoutScale * TEMP_PANEL_SCALE_MIN);
		newPanelView.setAlpha(0.0f);
		newPanelView.animate().scaleX(layoutScale).scaleY(layoutScale).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				updateDockBg();
			}
		}).start();
	}

	private void removeTempPanels() {
		DesktopView desktopView = workspaceView.getDesktopView();
		if (temporaryItemModel != null) {
			for (Panel panel : temporaryItemModel.getAddedPanels()) {
				// unsaved panels have id -1
				if (panel.getId() == -1L) {
					// Panel views are found by their Panel tag.
					View v = desktopView.findViewWithTag(panel);
					desktopView.removeView(v);
				}
			}
		}
	}
	
	/**
	 * Records each preview's on-screen rect, keyed by its tag, into the model before returning it.
	 * The container is chosen the same way as when the previews were built.
	 */
	public HomeScreenItemEditingHandler.AddItemModel getAddItemModel() {
		if (temporaryItemModel != null) {
			View builtInPanel = workspaceView.findViewById(R.id.built_in_widget_panel);
			View container = builtInPanel.getVisibility() == View.VISIBLE ? builtInPanel : workspaceView.findViewById(R.id.default_panel);
			ViewGroup previewContainer = (ViewGroup)container.findViewById(R.id.added_item_preview);
			for (int i = 0; i < previewContainer.getChildCount(); i++) {
				View v = previewContainer.getChildAt(i);
				Rect rect = new Rect();
				v.getGlobalVisibleRect(rect);
				temporaryItemModel.addItemPreviewRect(v.getTag(), rect);
			}
		}
		return temporaryItemModel;
	}
	
	public void clearAddItemModel() {
		temporaryItemModel = null;
	}

	@Override
	public void onItemAdded(AbsItem item) {
	}

	@Override
	public void onItemUpdated(AbsItem item) {
	}

	/**
	 * Only a shortcut removed while an icon is being edited is reported to the edit view.
	 */
	@Override
	public void onItemRemoved(AbsItem item) {
		if (item instanceof ShortcutItem) {
			// restore viewable state and show error msg
			if (isIconEditModeEnabled()) {
				ItemEditView itemEditView = (ItemEditView)workspaceView.findViewById(R.id.icon_edit_overlay);
				itemEditView.handleError((ShortcutItem)item);
			}
		}
	}
	
	/**
	 * Maps the animated value 0..1 to alpha 0..255, truncating (0.5 gives 127), on every desktop
	 * child that has a background, including the add button's outline.
	 */
	class PanelBgAlphaAnimUpdater implements ValueAnimator.AnimatorUpdateListener {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			int alpha = (int)((Float)animation.getAnimatedValue() * 255);
			
			DesktopView desktopView = workspaceView.getDesktopView();

			for (int i = 0; i < desktopView.getChildCount(); i++) {
				View v = desktopView.getChildAt(i);
				Drawable bg = v.getBackground();
				if (bg != null) {
					bg.setAlpha(alpha);
					bg.invalidateSelf();
				}
			}
		}
	}
}
