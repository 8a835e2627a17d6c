/*
 * Shows the app drawer's favorites grid (at most 12 entries plus a trailing add tile) and a row of
 * up to four suggested apps drawn from all installed applications. rebuildFavorites is the central
 * refresh: it reuses existing tiles keyed by their tag, re-adds them in model order, appends the
 * add tile while there is room, then calls reloadSuggestions. Adding, deleting, drag reordering,
 * package removals and the drawer becoming visible all end in that rebuild. In edit mode, touch
 * interception turns a press that moves past the touch slop into a drag run through
 * DropPlaceholderManager, and notifyDrop moves the model child and persists the order. Suggestions
 * also reload on package additions and updates, and, debounced by one second, on all-apps data
 * changes once loading has finished.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.PackageUpdateManager;
import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView;
import com.quabevik.aqua.launcher.app.infobadge.ContainerType;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.BadgeItem;
import com.quabevik.aqua.launcher.model.FavoriteApps;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.view.FixedGridLayout;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.LayoutChangeAnimator;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.aqua.launcher.view.ScrollablePagerContainerView;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.aqua.launcher.view.drag.DragController;
import com.quabevik.aqua.launcher.view.drag.DragOperation;
import com.quabevik.aqua.launcher.view.drag.DropPlaceholderManager;
import com.quabevik.aqua.launcher.view.drag.GridPlaceholderProvider;
import com.quabevik.aqua.launcher.view.drag.DropTarget;
import com.quabevik.aqua.launcher.view.drag.DropTargetListener;

import app.cache.SystemUtil;
import kotlin.jvm.functions.Function0;
import ads.banner.MiscUtils;
import com.quabevik.aqua.launcher.analytics.AppLaunchAnalyticsHelper;
import app.quasalio.UltTracker;
import app.usage.LaunchTimeComparator;
import app.usage.RecommendationState;
import app.infobadge.ContainerBadgeTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.ult.UltConst;

/**
 * One instance plays the drop target, the drop listener, the package change listener and the badge
 * listener, so every drag it accepts is a reorder of its own grid.
 */
public class FavoriteAppsView extends FrameLayout implements
        PackageUpdateManager.ItemChangeListener,
		AllAppsAndAppWidgetView.FavoriteAppCallback, DropTargetListener,
        DropTarget, ScrollablePagerContainerView.SwipeHandler, ContainerBadgeTracker.BadgeCountListener,
        AllAppsView.OnDataChangedListener {
    public static final int DEFAULT_PAGE_INDEX = 0;

	/**
	 * Tag of the trailing add tile. appClickListener compares it by reference, and
	 * rebuildFavorites uses it as the map key that lets the add tile be reused like any item tile.
	 */
	private static final String ADD_BUTTON_TAG = "add_button_tag";

	/**
	 * favoriteApps and allApps must be assigned before rebuildFavorites or reloadSuggestions runs,
	 * because both dereference them without a null check; the order of favoriteApps children is
	 * the order of the grid.
	 */
	public FavoriteApps favoriteApps;
	public AllApps allApps;
	public AllAppsManager allAppsManager;
	
	public FixedGridLayout favoriteGrid;
	public FixedGridLayout suggestionGrid;
	public AddFavoriteAppPopupView addFavoriteAppPopup;
	public View suggestionTitle;
	public View favoriteContainer;
	public ProgressBar suggestionProgress;
	public View.OnClickListener itemClickListener;
	public Function0<kotlin.Unit> appWebSearchBarCallback;

	/**
	 * Holds the drag state used across the callbacks below: draggedIndex, insertIndex, dropView
	 * and the placeholder.
	 */
	public DropPlaceholderManager dragDropHelper;
	public DragController dragController;

	/**
	 * Null until the first reloadSuggestions, which is why the package callbacks null-check it
	 * before calling contains.
	 */
	public List<ApplicationItem> suggestedApps;
	/**
	 * Rotation animators keyed by tile view, so a tile starts its edit-mode tilt only once however
	 * many rebuilds follow; entries leave the map when edit mode ends or when the tile is dropped
	 * from the grid.
	 */
	public final Map<View, Animator> iconAnimators = new HashMap<View, Animator>();

	/**
	 * Scratch objects reused on every ACTION_DOWN so hit testing allocates nothing per touch.
	 */
	public final Rect hitRect = new Rect();
	public final int[] tmpLocation = new int[2];

	/**
	 * Press position in this view's coordinates, kept so ACTION_MOVE can measure distance against
	 * touchSlop.
	 */
	public int touchDownX;
	public int touchDownY;

	/**
	 * Becomes true once all apps have loaded; onDataChanged ignores changes until then.
	 */
	public boolean suggestionsLoaded = false;

	public FavoriteAppsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        
        // Field initializers such as touchSlop = 0 run right after super() and before this line,
        // so the scaled slop assigned here is the value that stays.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void onFinishInflate() {
    	super.onFinishInflate();

		favoriteGrid = (FixedGridLayout) findViewById(R.id.favorite_grid);
		favoriteGrid.addOnLayoutChangeListener(new LayoutChangeAnimator());

		// Created only after favoriteGrid is found, because both the helper and its placeholder
		// provider bind to that grid.
		dragDropHelper = new DropPlaceholderManager(favoriteGrid, this, this, new GridPlaceholderProvider(favoriteGrid, this));

        // exitEditMode returns at once outside edit mode, so this click is harmless then.
        findViewById(R.id.edit_favorite_container).setOnClickListener(v -> exitEditMode());


		suggestionGrid = (FixedGridLayout) findViewById(R.id.app_suggestion_grid);
		suggestionTitle = findViewById(R.id.suggestion_title);
        favoriteContainer = findViewById(R.id.favorite_container);
        suggestionProgress = (ProgressBar) findViewById(R.id.suggestion_loading);
		favoriteContainer.setVisibility(INVISIBLE);
    }
    
	/**
	 * Inflates the popup without attaching it (attachToRoot false) and hands it to the popup layer
	 * through show. A selection that is already a favorite, or that arrives when 12 are stored,
	 * throws inside addFavoriteApp and is dropped silently here. The app list is passed now only
	 * if allApps is already set.
	 */
	public void setPopupLayerView(PopupLayerView popupLayerView) {
		LayoutInflater ltf = LayoutInflater.from(getContext());
		this.addFavoriteAppPopup = (AddFavoriteAppPopupView) ltf.inflate(R.layout.add_favorite_app_popup, popupLayerView, false);
		this.addFavoriteAppPopup.show(popupLayerView);
		this.addFavoriteAppPopup.setOnItemSelectedListener(applicationItem -> {
			try {
				// The shortcut tab is off, so the popup offers only applications.
				addFavoriteApp((ApplicationItem) applicationItem);
			} catch (AlreadyExistException | MaxCountReachedException e) {
				// already added or no room left
			}
		});
		
		if(this.allApps != null)
			this.addFavoriteAppPopup.setAllApps(allApps);
	}
	
	public void setAppWebSearchBarCallback(Function0<kotlin.Unit> callback) {
	    this.appWebSearchBarCallback = callback;
	}

	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}
	
	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

    /**
     * Always returns true so the long press is consumed; the drag starts only while the view is
     * actually shown.
     */
    public View.OnLongClickListener itemLongClickListener = view -> {
        if (isShown()) {
            startDrag(view);
        }
        return true;
    };

	/**
	 * When true, favorite presses are intercepted for dragging, item clicks are ignored, onSwipe
	 * reports true and new suggestion tiles are dimmed to 0.3.
	 */
	public boolean editMode = false;

	/**
	 * The flag is cleared before rebuildFavorites so the rebuild hides delete buttons and untilts
	 * icons. Suggestion tiles still at full alpha are first set to 0.3, so every tile fades up to
	 * 1 from the same dim level.
	 */
	public void exitEditMode() {
		if (!editMode) return;

		View editButton = findViewById(R.id.edit_favorite);
		View completionButton = findViewById(R.id.edit_favorite_complete);
		editButton.setVisibility(VISIBLE);
		completionButton.setVisibility(GONE);

		editMode = false;

		rebuildFavorites();

		MiscUtils.fadeView(suggestionTitle, 1f);

		for (int i = 0; i < suggestionGrid.getChildCount(); i++) {
			View aView = suggestionGrid.getChildAt(i);
			if (aView.getAlpha() == 1f) {
				aView.setAlpha(0.3f);
			}
			aView.animate().alpha(1.0f).start();
		}
	}

	@Override
	public boolean isDropDeferred(DragOperation dragOperation) {
	    return false;
	}

	@Override
	public boolean canAcceptDrop(DragOperation dragOperation) {
        // Only drags started by this view are accepted, which limits drops to reordering
        // favorites.
        return dragOperation != null && dragOperation.source == this;
	}

	@Override
    public boolean isDragOver(DragOperation dragOperation) {
        return isShown();
    }

	public int touchSlop = 0;
	/**
	 * Index in favoriteGrid of the tile pressed at ACTION_DOWN, or -1 when no press is pending.
	 */
	public int pressedIndex = -1;

    @Override
    public void onDragEnter2(DragOperation dragOperation) {
        dragDropHelper.active = dragDropHelper.dragObject.isDragOver(dragOperation);
    }

    @Override
    public void onDragOver(DragOperation dragOperation) {
        dragDropHelper.showPlaceholder(dragOperation);
    }

	@Override
	public void drop(DragOperation dragOperation) {
		int[] locationInDropTarget = new int[2];
		// A negative insertIndex means no placeholder slot was chosen, so the last grid child is
		// used as the landing spot. Subtracting the translation gives the tile's laid-out position
		// rather than its position partway through a move animation.
		int targetIndex = dragDropHelper.insertIndex>=0 ? dragDropHelper.insertIndex : favoriteGrid.getChildCount()-1;
		View targetView = favoriteGrid.getChildAt(targetIndex);
		targetView.getLocationInWindow(locationInDropTarget);
		locationInDropTarget[0] -= targetView.getTranslationX();
		locationInDropTarget[1] -= targetView.getTranslationY();
		Rect dropAreaRect = new Rect(
                locationInDropTarget[0],
                locationInDropTarget[1],
                locationInDropTarget[0] + targetView.getWidth(),
                locationInDropTarget[1] + targetView.getHeight());

		if(dragOperation != null) {
			dragOperation.dragView.setDropAreaRect(dropAreaRect);
			dragDropHelper.addDropView(dragOperation);
		}
	}
    
    @Override
	public void onDropEnd() {
        // Shows the view that was hidden for the drop animation and clears the reference so the
        // next drop starts without it.
        if(dragDropHelper.dropView != null) {
            dragDropHelper.dropView.setVisibility(View.VISIBLE);
            dragDropHelper.dropView = null;
        }
	}
    
    @Override
    public void onDragLeave(DragOperation dragOperation) {
		dragDropHelper.removePlaceholder();
    }
    
    /**
     * Writes the "order" property of every favorite, not just the moved one, since a move or
     * removal shifts the position of each item after it.
     */
    public final void saveOrder() {
		ItemDao itemDao = LauncherApplication.getInstance2().getItemDao();
    	for(AbsItem item : favoriteApps.children(AbsItem.class)) {
    		itemDao.save(item, "order");
    	}
    }

	@Override
	public void notifyDrop(DropTarget dropTarget, DragOperation dragOperation, boolean success) {
        // Read before restoreDraggedView runs, so the starting position is kept whatever the
        // helper does to its own state. For a move from 1 to 3, the child is removed at 1 and
        // re-inserted at 3 in the shortened list. The rebuild runs even on a failed drop, which
        // brings back the add tile that startDrag removed.
        int originalIndex = dragDropHelper.draggedIndex;
        dragDropHelper.restoreDraggedView(success);
        if (success && dropTarget==this) {
            if (originalIndex != dragDropHelper.insertIndex) {
                AbsItem child = favoriteApps.getChildAt(originalIndex);
                favoriteApps.removeChildAt(originalIndex);
                favoriteApps.addChildAt(child, dragDropHelper.insertIndex);
            }
			saveOrder();
		}
		rebuildFavorites();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches this view so it does not fall through to views behind
		// it.
		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Outside edit mode the normal interception applies and children get clicks and long
		// presses.
		if(!editMode) {
			return super.onInterceptTouchEvent(event);
		}
		
		int action = event.getActionMasked();
        if(action == MotionEvent.ACTION_DOWN) {
        	int touchX = (int)event.getX();
        	int touchY = (int)event.getY();
        	
        	// Child hit rects are in grid coordinates while the event is in this view's
        	// coordinates; the grid's offset bridges the two.
        	ViewUtils.getOffsetInView(favoriteGrid, this, tmpLocation);
        	
        	for(int i=0; i<favoriteGrid.getChildCount(); ++i) {
        		View child = favoriteGrid.getChildAt(i);
        		// Skips the add tile and any other child whose tag is not a model item, so they
        		// cannot be dragged.
        		if(!(child.getTag() instanceof AbsItem)) continue;
        		
        		child.getHitRect(hitRect);
        		hitRect.offset(tmpLocation[0], tmpLocation[1]);
        		
        		if(hitRect.contains(touchX, touchY)) {
        			touchDownX = touchX;
        			touchDownY = touchY;
        			pressedIndex = i;
        			// Only records the press and returns false, so the child still receives the
        			// down event.
        			return false;
        		}
        	}
        } else if(action == MotionEvent.ACTION_MOVE) {
        	if(pressedIndex >= 0) {
        		int x = (int)event.getX();
        		int y = (int)event.getY();
        		int dx = touchDownX - x;
				int dy = touchDownY - y;
				
				// Either axis alone can pass the slop: with a slop of 24 px, a move of dx = -30,
				// dy = 5 starts a drag because |dx| is 30.
				if(Math.abs(dx) >= touchSlop || Math.abs(dy) >= touchSlop) {
					View child = favoriteGrid.getChildAt(pressedIndex);
					
					startDrag(child);
					pressedIndex = -1;
					return false;
				}
        	}
        } else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
    		// A lift or cancel before the slop was passed drops the pending press, so no drag
    		// starts.
    		pressedIndex = -1;
    		return false;
        }
        
        return super.onInterceptTouchEvent(event);
    }
	
	@Override
	public boolean onSwipe(int direction) {
		// Reports the swipe as handled only while editing.
		return editMode;
	}
	
	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		// refresh when it moved to this page
		if(changedView instanceof AppDrawerRootView && visibility == View.VISIBLE) {
			// Posted rather than run at once, so the rebuild happens after the current visibility
			// dispatch finishes; only the drawer root becoming visible triggers it.
			post(this::rebuildFavorites);
		}
	}
	
	@Override
	public View getDropTargetView() {
		return this;
	}
	
	/**
	 * Order matters: updateDeleteButton re-enables the badge, so the badge is switched off after
	 * it. The add tile is removed so it can't act as a drop slot, and then the helper hides the
	 * tile and starts the drag.
	 */
	public final void startDrag(View dragView) {
		updateDeleteButton(dragView, false, false);
        IconLabelView sources = (IconLabelView) dragView.findViewById(R.id.app_icon);
        if (sources != null) sources.setEnableBadge(false);

		final View child = favoriteGrid.findViewWithTag(ADD_BUTTON_TAG);
		if(child != null)
			favoriteGrid.removeView(child);
		
		dragDropHelper.hideDraggedView(dragController, dragView, dragView.getTag());
	}
	
	@Override
	public void addFavoriteApp(ApplicationItem applicationItem) 
		throws AlreadyExistException, MaxCountReachedException {
		
		// The 12 limit matches the add-tile check in rebuildFavorites. It is tested before the
		// duplicate check, so on a full grid even a duplicate reports MaxCountReachedException.
		if(this.favoriteApps.getChildCount() >= 12) {
			throw new MaxCountReachedException();
		}
		
		ComponentName componentName = applicationItem.getComponentName();
		if(this.favoriteApps.isExist(componentName)) {
			throw new AlreadyExistException();
		}
		
		// The app is stored as a shortcut, saved through the DAO and registered with the badge
		// tracker for this container before the grid is rebuilt.
		ShortcutItem shortcutItem = applicationItem.convertToShortcut();
        this.favoriteApps.addChild(shortcutItem);
		LauncherApplication.getInstance2().getItemDao().save(shortcutItem);
		ContainerBadgeTracker containerBadgeRegistry = LauncherApplication.getInstance2().containerBadgeRegistry;
        containerBadgeRegistry.addItem(ContainerType.FAVORITE_APPS, shortcutItem);
        containerBadgeRegistry.scheduleRefresh();

        rebuildFavorites();
	}
	
	@Override
	public void onItemRemoved(AbsItem item) {
		if(item instanceof ApplicationItem) {
			ComponentName itemComponentName = ((ApplicationItem)item).getComponentName();
			
			for(AbsItem child : favoriteApps.children(AbsItem.class)) {
				ComponentName componentName = ContainerBadgeTracker.getComponentName(child);
				if(componentName != null && componentName.equals(itemComponentName)) {
					favoriteApps.removeChild(child);
                    saveOrder();
					rebuildFavorites();

					return;
				}
			}
			
			if(suggestedApps != null && suggestedApps.contains(item)) {
                reloadSuggestions();
			}
		}
	}
	
	@Override
	public void onItemAdded(AbsItem item) {
		if(item instanceof ApplicationItem) {
            reloadSuggestions();
		}
	}
	
	@Override
	public void onItemUpdated(AbsItem item) {
        // Favorites are updated in place, icon and title only, without a rebuild; a tile whose
        // root is not a LinearLayout is left as is.
        if (item.getParent() == favoriteApps) {
            View view = favoriteGrid.findViewWithTag(item);
            if (view instanceof LinearLayout) {
                ShortcutItem shortcutItem = (ShortcutItem) item;
                LinearLayout linearLayout = (LinearLayout) view;
                IconLabelView iconLabelView = (IconLabelView) linearLayout.findViewById(R.id.app_icon);
                TextView textView = (TextView) linearLayout.findViewById(R.id.app_text);

				Drawable icon = shortcutItem.getIcon();
				iconLabelView.setIcon(icon);
                textView.setText(shortcutItem.getTitle());
            }
        } else if (item instanceof ApplicationItem) {
            if (suggestedApps != null && suggestedApps.contains(item)) {
                reloadSuggestions();
            }
        }
	}

	@Override
	public void onBadgesChanged(List<BadgeItem> badgeItems) {
		for (BadgeItem badgeItem : badgeItems) {
			View view = findViewWithTag(badgeItem);
			if (view != null) {
				if (!(view instanceof IconLabelView))
					view = view.findViewById(R.id.app_icon);
				if (view != null) {
					view.invalidate();
				}
			}
		}
	}
	
	/**
	 * Handles three things in turn: delete button visibility and scale, its position at the icon's
	 * top-left corner, and the icon's tilt. Running animations are cancelled first so they cannot
	 * overwrite the new state.
	 */
	public final void updateDeleteButton(final View view, boolean editMode, boolean anim) {
		final ImageView deleteButton = (ImageView) view.findViewById(R.id.app_delete);
		deleteButton.animate().cancel();
		if (editMode) {
			if (anim) {
				// If the button is already visible, for example partway through a hide, it scales
				// back to 1 from its current scale instead of restarting from 0.
				if (deleteButton.getVisibility() == VISIBLE) {
					float fromScale = deleteButton.getScaleX();
					deleteButton.setScaleX(fromScale);
					deleteButton.setScaleY(fromScale);
					deleteButton.animate().scaleX(1.0f).scaleY(1.0f).start();
				} else {
					deleteButton.setScaleX(0);
					deleteButton.setScaleY(0);
					deleteButton.setVisibility(VISIBLE);
					deleteButton.animate().scaleX(1.0f).scaleY(1.0f).start();
				}
			} else {
				deleteButton.setScaleX(1);
				deleteButton.setScaleY(1);
			}
		} else {
			if (deleteButton.getVisibility() == VISIBLE) {
				if (anim) {
					// The listener is cleared on end because the view's property animator is
					// reused, and a leftover listener would hide the button after later show
					// animations.
					deleteButton.animate().scaleX(0.0f).scaleY(0.0f)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									deleteButton.setVisibility(GONE);
									deleteButton.animate().setListener(null);
								}
							}).start();
				} else {
					deleteButton.setVisibility(GONE);
				}
			}
		}
		
		// update position
		final int margin = getResources().getDimensionPixelSize(R.dimen.favoriteapp_delete_button_margin);
        final IconLabelView iconView = (IconLabelView) view.findViewById(R.id.app_icon);
        iconView.setEnableBadge(true);
		Rect iconRect = iconView.getIconBounds();
		// Icon bounds stay empty until the icon is laid out, so positioning waits for a global
		// layout and the listener removes itself once bounds exist. With bounds left 12, top 8 and
		// margin 4, the button moves by (8, 4).
		if(iconRect.isEmpty()) {
            iconView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect iconRect = iconView.getIconBounds();
					if(!iconRect.isEmpty()) {
                        iconView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						deleteButton.setTranslationX(iconRect.left - margin);
						deleteButton.setTranslationY(iconRect.top - margin);
					}
				}
			});
		} else {
			deleteButton.setTranslationX(iconRect.left - margin);
			deleteButton.setTranslationY(iconRect.top - margin);
		}

		iconView.animate().cancel();
		if (editMode) {
			// Tilts to 15 degrees over 400 ms with overshoot; the map check keeps repeated
			// rebuilds from restarting the tilt.
			if (!iconAnimators.containsKey(view)){
				ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0f, 15f);
				rotationAnimator.setInterpolator(new OvershootInterpolator());
				rotationAnimator.setDuration(400);
				rotationAnimator.start();
				iconAnimators.put(view, rotationAnimator);
			}
		} else {
			Animator iconAnimator = iconAnimators.remove(view);
			if (iconAnimator != null) {
				iconAnimator.cancel();
			}
            // Rotates back with animation only when tilted and anim is true; otherwise it snaps to
            // 0.
            if (iconView.getRotation() != 0 && anim) {
                iconView.animate().rotation(0.0f).start();
            } else {
                iconView.setRotation(0.0f);
            }
		}
	}
	
	/**
	 * Builds one tile from a ShortcutItem or an ApplicationItem. isDraggable decides whether long
	 * press starts a drag, and hasFlexibleText chooses a single-line title over a fixed two-line
	 * one.
	 */
	public final View createIconView(AbsItem item, boolean isDraggable, boolean hasFlexibleText) {
		View favoriteItemView = LayoutInflater.from(getContext())
				.inflate(R.layout.favorite_app_icon, favoriteGrid, false);
		
		Drawable icon = null;
		String appTitle = null;
        if (item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) item;
            Icon originalIcon = shortcutItem.getOriginalIcon();
            if (originalIcon instanceof Icon.ResourceIcon) {
                final Icon.ResourceIcon resourceIcon = (Icon.ResourceIcon) originalIcon;
                String srcPackage = resourceIcon.getPackageName();
                ApplicationDataCache applicationDataCache = LauncherApplication.getInstance2().getApplicationDataCache();
                PackageManager packageManager = getContext().getPackageManager();
                // A resource icon from a system package with no cached app data triggers a cache
                // refresh, and a failed refresh sets the icon's error state; every other case
                // clears that state.
                if (SystemUtil.isSystemPackage(packageManager, srcPackage)
                        && applicationDataCache.getAppDataListByPackageName(srcPackage, 1) == null) {
                    boolean isStorageLowOrMissing = !applicationDataCache.refresh(srcPackage);
                    if (isStorageLowOrMissing) {
                        resourceIcon.setSDCardErrorState(true);
                    } else {
                        resourceIcon.setSDCardErrorState(false);
                    }
                } else {
                    resourceIcon.setSDCardErrorState(false);
                }
            }
            icon = shortcutItem.getIcon();
            appTitle = shortcutItem.getTitle();
        } else if (item instanceof ApplicationItem) {
        	ApplicationItem appItem = (ApplicationItem)item;
			appTitle = appItem.getAppTitle();
			icon = appItem.getIcon();
		}

		if(icon instanceof ApplicationData.AppIconDrawable) {
			icon = (Drawable) ((ApplicationData.AppIconDrawable)icon).clone();
		}
		
		favoriteItemView.setTag(item);
		IconLabelView iconView = (IconLabelView) favoriteItemView.findViewById(R.id.app_icon);
		View deleteButton =  favoriteItemView.findViewById(R.id.app_delete);

		// Only ShortcutItem tiles react, so the delete button does nothing on suggestion tiles,
		// which hold ApplicationItems; the rebuild then redraws from the model's current children.
		deleteButton.setOnClickListener(v -> {
            if (item instanceof ShortcutItem) {
                ShortcutItem shortcutItem = (ShortcutItem) item;
                shortcutItem.delete();

                LauncherApplication.getInstance2().containerBadgeRegistry.removeItem(ContainerType.FAVORITE_APPS, shortcutItem);

                rebuildFavorites();
            }
        });

		iconView.setIcon(icon);
        iconView.setLabelEnabled(false);
		iconView.setTag(item);
		TextView titleView = (TextView) favoriteItemView.findViewById(R.id.app_text);
		
        // Suggestion tiles pass false and get exactly two title lines so tiles with long and short
        // names line up.
        titleView.setSingleLine(hasFlexibleText);
        if (!hasFlexibleText) {
            titleView.setMaxLines(2);
            titleView.setLines(2);
        }
        
        titleView.setText(appTitle);
		
		favoriteItemView.setOnClickListener(appClickListener);
        // Only favorite tiles are draggable; suggestion tiles get no long-click listener.
        favoriteItemView.setOnLongClickListener(isDraggable ? itemLongClickListener : null);
        return favoriteItemView;
	}
	
	/**
	 * Old tiles are mapped by tag, so model items found by equals and hashCode, plus
	 * ADD_BUTTON_TAG, are reused and only new items get inflated. With 12 favorites no add tile is
	 * added.
	 */
	public final void rebuildFavorites() {
        Map<Object, View> existingViews = new HashMap<Object, View>();
        for (int i = 0; i < favoriteGrid.getChildCount(); ++i) {
            View aview = favoriteGrid.getChildAt(i);
            existingViews.put(aview.getTag(), aview);
        }

        favoriteGrid.removeAllViews();
        
        for (AbsItem item : favoriteApps.children(AbsItem.class)) {
            View view = existingViews.remove(item);
            if (view == null)
            	view = createIconView(item, true, true);

            // Applies the current edit mode to every tile, reused or new, with animation.
            updateDeleteButton(view, editMode, true);
        	favoriteGrid.addView(view);
        }
		if (favoriteApps.getChildCount() < 12) {
			View favoriteItemView = existingViews.remove(ADD_BUTTON_TAG);
			if (favoriteItemView == null) {
				favoriteItemView = LayoutInflater.from(getContext())
						.inflate(R.layout.favorite_app_icon, favoriteGrid, false);
				favoriteItemView.setTag(ADD_BUTTON_TAG);

				IconLabelView iconView = (IconLabelView) favoriteItemView.findViewById(R.id.app_icon);
				iconView.setIcon(getResources().getDrawable(R.drawable.ic_favorite_app_add));

				TextView titleView = (TextView) favoriteItemView.findViewById(R.id.app_text);
				titleView.setSingleLine();

				favoriteItemView.setOnClickListener(appClickListener);
			}
			favoriteGrid.addView(favoriteItemView);

		}

        // Whatever is left in the map has been dropped from the grid, so its tilt animator is
        // cancelled and forgotten.
        for (View removed: existingViews.values()) {
        	Animator iconAnimator = iconAnimators.remove(removed);
        	if (iconAnimator != null) {
        		iconAnimator.cancel();
        	}
        }

        reloadSuggestions();
	}
	
    /**
     * Leaves out apps already in favorites (matched by component) and apps excluded by
     * RecommendationState, sorts the rest with LaunchTimeComparator and keeps the first four. For
     * example, 30 apps with 5 favorites and 2 excluded leave 23 to sort, of which 4 are shown.
     */
    public final void reloadSuggestions() {

        suggestionGrid.removeAllViews();

        List<ApplicationItem> appList = new ArrayList<ApplicationItem>();
        List<ApplicationItem> allItems = allApps.getAllApplicationItems();
        ApplicationItem item;
        for(int i = 0; i < allItems.size(); i++){
            item = allItems.get(i);

            ShortcutItem shortcutItem;
            for(Iterator<AbsItem> it = favoriteApps.children(AbsItem.class).iterator(); it.hasNext();){
                AbsItem data = it.next();
                ComponentName itemComponentName = item.getComponentName();
                // Every child of favoriteApps is cast to ShortcutItem here, so the container is
                // expected to hold only shortcuts.
                shortcutItem = (ShortcutItem)data;
                if (itemComponentName.equals(shortcutItem.getComponentName())) {
                    appList.add(item);
                    break;
                }
            }

            if(RecommendationState.isExcluded(item.getComponentName()))
              appList.add(item);
        }

        // An app that is both a favorite and excluded is listed twice; the second remove finds
        // nothing and changes nothing.
        for (ApplicationItem excluded : appList) {
            allItems.remove(excluded);
        }

        Collections.sort(allItems, new LaunchTimeComparator());
        if (allItems.size() > 4)
            allItems = allItems.subList(0, 4);

        // Copied into a new list so suggestedApps does not stay tied to the subList view of
        // allItems.
        suggestedApps = new ArrayList<ApplicationItem>(allItems);

        for(Iterator<ApplicationItem> it = suggestedApps.iterator(); it.hasNext();){
            ApplicationItem data = it.next();
			View favoriteItemView = createIconView(data, false, false);
			if (editMode) {
				favoriteItemView.setAlpha(0.3f);
			}
            suggestionGrid.addView(favoriteItemView);
        }
    }
    
    /**
     * The add tile is detected by reference, which works because its tag is the same constant
     * string object. It opens the popup on the Recommend tab and logs the section. Item clicks are
     * ignored in edit mode. Otherwise the click is passed on, logged as USE_OFTEN for a favorite
     * shortcut or WANT_USE for a suggestion, and counted as a launch; all of this happens only
     * when itemClickListener is set.
     */
    public OnClickListener appClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
        	if(view.getTag() == ADD_BUTTON_TAG) { // display add popup
        		if(addFavoriteAppPopup != null) {
					addFavoriteAppPopup.addAppPopup.selectTab(AddFloatingAppPopupView.TabItem.Recommend);
					((PopupLayerView.PopupFrame) addFavoriteAppPopup.popupHost).show();
        		}

				UltTracker.logSection(FavoriteAppsView.this.getContext(), UltConst.PageType.APPDRAWER, UltConst.Sec.A_A_F);

        		return;
        	}

            if (editMode) {
            	return;
            }
            
            if(itemClickListener != null) {
                itemClickListener.onClick(view);

				Object tag = view.getTag();
				UltConst.Slk slk = (tag instanceof ShortcutItem && ((ShortcutItem) tag).getParent() instanceof FavoriteApps) ?
						UltConst.Slk.USE_OFTEN : UltConst.Slk.WANT_USE;

				UltTracker.logSectionSlk(FavoriteAppsView.this.getContext(), UltConst.PageType.APPDRAWER, UltConst.Sec.A_R_A_F, slk);

				AppLaunchAnalyticsHelper.increaseLaunchCount(FavoriteAppsView.this.getContext(), (AbsItem) view.getTag(), FavoriteApps.class);
            }
        }
    };

	/**
	 * Unregisters itself on the first completed load, so later load completions reach this view
	 * only through onDataChanged.
	 */
	public final AllAppsManager.AllAppsListener allAppsLoadListener = new AllAppsManager.AllAppsListener() {
		@Override
		public void onChanged() {
			suggestionsLoaded = true;
			suggestionProgress.setVisibility(GONE);

            allAppsManager.listeners.listeners.remove(this);

            reloadSuggestions();
        }

		@Override
		public void onRangeChanged(int progress, int total) {
			// Progress and maximum come straight from the loader's counts.
			suggestionProgress.setProgress(progress);
			suggestionProgress.setMax(total);
		}

		@Override
		public void onInvalidated() {
			// Goes back to the loading state, showing the progress bar and hiding the favorites
			// container.
			suggestionsLoaded = false;
			suggestionProgress.setVisibility(VISIBLE);
			favoriteContainer.setVisibility(INVISIBLE);
		}
	};
	
	/**
	 * Puts the add popup back on its Recommend tab and recomputes the suggestions.
	 */
	public final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (addFavoriteAppPopup != null) {
				AddFloatingAppPopupView floatingAppPopupView = addFavoriteAppPopup.addAppPopup;
				if (floatingAppPopupView != null) {
					floatingAppPopupView.selectTab(AddFloatingAppPopupView.TabItem.Recommend);
				}
			}

			reloadSuggestions();
		}
	};
	public boolean pendingRefresh = false;
	
	/**
	 * Debounced: each change cancels the pending run and posts a new one, so a burst of changes
	 * produces one reload one second after the last change.
	 */
	@Override
	public void onDataChanged() {
		if (suggestionsLoaded) {
			removeCallbacks(refreshRunnable);
			postDelayed(refreshRunnable, 1000);
		}
	}
}
