/*
 * Runs the edit screen for the floating launcher's item set. show2 copies the given apps into
 * editingApps and fades out the rotating circle. It lays temporary icons over the circle's slots,
 * then after 300 ms animates them onto the grid cells and reveals the grid, title and buttons.
 * While editing, items are reordered by drag, removed with their delete badge or added through the
 * slide-up popup, and each change rebuilds the grid through refreshGrid. Confirm or cancel runs
 * hideEditor, which animates the icons back onto the circle and then either persists editingApps
 * or restores the copy before calling completeListener.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import app.widget.WidgetPicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeViewModelController;
import com.quabevik.aqua.launcher.app.floatinglauncher.theme.RotatingChildView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.FloatingLauncherApps;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.view.FixedGridLayout;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.LayoutChangeAnimator;
import com.quabevik.aqua.launcher.view.drag.DragController;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.aqua.launcher.view.drag.DragLayer;
import com.quabevik.aqua.launcher.view.drag.DragOperation;
import com.quabevik.aqua.launcher.view.drag.DropPlaceholderManager;
import com.quabevik.aqua.launcher.view.drag.GridPlaceholderProvider;
import com.quabevik.aqua.launcher.view.drag.DropTarget;
import com.quabevik.aqua.launcher.view.drag.DropTargetListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatingAppEditView extends FrameLayout implements DropTargetListener, DropTarget {
    /**
     * Circle handed in by show2. It is faded out while editing, and the positions of its icon
     * container's children are where the temporary icons start and end.
     */
    public FloatingRotatingView rotatingView;
    /**
     * Edit cells, each tagged with its AbsItem, in the same order as editingApps, optionally
     * followed by one view tagged "add_button".
     */
    public FixedGridLayout gridLayout;
    /**
     * Set passed to show2. It is left as is while editing, serves as the source to restore on
     * cancel, and its items are the rows deleted on commit.
     */
    public FloatingLauncherApps originalApps;
    /**
     * Working copy that every add, delete and reorder changes.
     */
    public FloatingLauncherApps editingApps;
    public OnCompleteListener completeListener;
    /**
     * True from show2 until hideEditor. It stops repeated confirm or cancel handling and keeps the
     * opening animation from revealing the grid once closing has begun.
     */
    public boolean editing = false;
    /**
     * Extra items shown on the circle after the editing apps. They are wrapped with flag true and
     * never appear in the grid.
     */
    public List<AbsItem> floatingItems;
    public DragController dragController;
    public DropPlaceholderManager dragHelper;
    /**
     * Coordinates of the ACTION_DOWN that landed on a grid item, in this view's space, compared
     * against touchSlop on later moves.
     */
    public int downX;
    public int downY;
    public int touchSlop;
    /**
     * Buffer holding the grid's offset inside this view, refilled on each ACTION_DOWN.
     */
    public int[] windowOffset = new int[2];
    public Rect hitRect = new Rect();
    /**
     * Index of the grid child under the last ACTION_DOWN, or -1. It is reset when a drag starts
     * and on up or cancel, so a drag starts at most once per press.
     */
    public int pressedIndex = -1;
    public InfoBadgeViewModelController infoBadgeController;
    /**
     * Scratch map for refreshGrid, keyed by view tag. It also carries the add button removed at
     * drag start into the next refreshGrid, and it is cleared at the end of every refreshGrid.
     */
    public Map<Object, View> viewsByTag = new HashMap<Object, View>();
    /**
     * Passed to the add popup every time it is shown.
     */
    public WidgetPicker resultTemplate;

    /**
     * Second step of opening, posted from show2 with a delay so the grid has been laid out. It
     * animates each temporary icon from its circle slot to the matching grid cell over 500 ms.
     */
    private static class IconReturnRunnable implements Runnable {
        private AnimatorSet set;
        private FrameLayout layout;
        private boolean showPopup;
        private List animators;
        private FloatingAppEditView ui;

        private IconReturnRunnable(FloatingAppEditView ui, FrameLayout layout, List animators, AnimatorSet set, boolean showPopup) {
            this.ui = ui;
            this.layout = layout;
            this.animators = animators;
            this.set = set;
            this.showPopup = showPopup;
        }

        @Override
        public void run() {
            int[] location = new int[2];

            // Icons with no grid cell at their index, such as circle padding or floating items,
            // are set GONE by positionChild and do not get a new location.
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                ui.positionChild(location, i, child);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(child, "translationX", location[0]), ObjectAnimator.ofFloat(child, "translationY", location[1]));
                animators.add(set);
            }
            // The listener is attached before the animation starts, so the swap to the real grid
            // happens exactly when the icons arrive.
            set.addListener(new IconReturnEndListener(this));
            set.playTogether(animators);
            set.setDuration(500);
            set.start();
        }

        /**
         * When the icons reach the grid, it hides the temporary layer, shows the real grid, fades
         * in the title and buttons, and opens the add popup if show2 was called with animated set.
         */
        private static class IconReturnEndListener extends AnimatorListenerAdapter {
            private final IconReturnRunnable runnable;

            public IconReturnEndListener(IconReturnRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener detaches itself so the set keeps no reference to it once it has
                // finished.
                runnable.set.removeListener(this);
                // If hideEditor already ran during the opening animation, the grid stays hidden
                // and the close sequence keeps control of the views.
                if (runnable.ui.editing) {
                    runnable.layout.setVisibility(View.INVISIBLE);
                    runnable.ui.gridLayout.setVisibility(View.VISIBLE);
                    titleViewOf(runnable.ui).setVisibility(View.VISIBLE);
                    buttonContainerOf(runnable.ui).setVisibility(View.VISIBLE);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(ObjectAnimator.ofFloat(titleViewOf(runnable.ui), "alpha", 0, 1), ObjectAnimator.ofFloat(buttonContainerOf(runnable.ui), "alpha", 0, 1));
                    set.start();
                    if (runnable.showPopup) {
                        runnable.ui.showAddPopup();
                    }
                }
            }
        }
    }

    /**
     * Second stage of closing. Once the icons are back on the circle, it shows the circle at its
     * restored position and fades it in. When that fade ends, the nested listener persists or
     * discards the edits and notifies completeListener.
     */
    private static class CloseAnimationListener extends AnimatorListenerAdapter {
        private final FloatingAppEditView ui;
        private final AnimatorSet set;
        private final boolean commit;

        public CloseAnimationListener(FloatingAppEditView ui, AnimatorSet set, boolean commit) {
            this.ui = ui;
            this.set = set;
            this.commit = commit;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            set.removeListener(this);
            ObjectAnimator animator = ObjectAnimator.ofFloat(ui.rotatingView, "alpha", 0, 1);
            ui.rotatingView.setVisibility(View.VISIBLE);
            ui.rotatingView.restorePosition();
            animator.addListener(new CloseAnimationEndListener(this, animator));
            animator.start();
        }

        private static class CloseAnimationEndListener extends AnimatorListenerAdapter {
            private final ObjectAnimator animator;
            private final CloseAnimationListener listener;

            public CloseAnimationEndListener(CloseAnimationListener listener, ObjectAnimator animator) {
                this.listener = listener;
                this.animator = animator;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator.removeListener(this);

                // On confirm, the listener receives editingApps after it has been saved. On
                // cancel, editingApps is reset from originalApps and the listener receives null.
                if (listener.commit) {
                    listener.ui.commitChanges();
                    listener.ui.completeListener.onComplete(listener.ui.editingApps);
                } else {
                    listener.ui.editingApps.copyFrom(listener.ui.originalApps);
                    listener.ui.completeListener.onComplete(null);
                }
            }
        }
    }

    /**
     * The argument is the edited set on confirm and null on cancel.
     */
    public interface OnCompleteListener {
        void onComplete(FloatingLauncherApps apps);
    }

    public FloatingAppEditView(Context context) {
        this(context, null);
    }

    public FloatingAppEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingAppEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Wires the grid, add popup, confirm, cancel and dim views by id, so the inflated layout has
     * to contain all of them.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        gridLayout = (FixedGridLayout) findViewById(R.id.floating_edit_grid);
        gridLayout.addOnLayoutChangeListener(new LayoutChangeAnimator());
        final AddFloatingAppPopupView view = getAddFloatingItemView();
        view.setExcludeLauncherActions(true);
        // Picked apps become shortcuts. A duplicate, as judged by isExist, shows a toast and
        // leaves the popup open. Otherwise the item is appended, the popup closes and the grid is
        // rebuilt.
        view.setOnItemSelectedListener(item -> {
            if (item == null)
                return;

            final ShortcutItem shortcut;
            if (item instanceof ApplicationItem)
                shortcut = ((ApplicationItem)item).convertToShortcut();
            else
                shortcut = (ShortcutItem)item;

            if (editingApps.isExist(shortcut)) {
                Toast.makeText(getContext(), R.string.toast_favorite_apps_already_exist, Toast.LENGTH_SHORT).show();
                return;
            }

            editingApps.addChild(shortcut);
            hideAddPopup();
            refreshGrid();
        });

        // The popup starts below view by its own layout height. onInterceptTouchEvent treats a
        // translationY of exactly 0 as fully shown.
        view.setTranslationY(view.getLayoutParams().height);
        final View confirm = findViewById(R.id.confirm);
        final View cancel = findViewById(R.id.cancel);
        // Confirm and cancel share one listener. Any view other than confirm counts as cancel, and
        // clicks after closing has begun are ignored.
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editing)
                    return;

                hideEditor(v == confirm);
            }
        };
        confirm.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);

        // This view acts as both the drop listener and the drop target for placeholder handling in
        // the grid.
        dragHelper = new DropPlaceholderManager(gridLayout, this, this, new GridPlaceholderProvider(gridLayout, this));
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Tapping the dim layer behind the popup closes the popup.
        findViewById(R.id.dim).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAddPopup();
            }
        });
    }

    /**
     * Creates the drag controller that onInterceptTouchEvent hands to the placeholder manager, and
     * registers this view as a drop target.
     */
    public void setDragLayer(DragLayer dragLayer) {
        this.dragController = new DragController(dragLayer);
        this.dragController.addDropTarget(this);
    }

    public void setAllApps(AllApps allApps) {
        getAddFloatingItemView().setAllApps(allApps);
    }

    public void setAllAppsManager(AllAppsManager allAppsManager) {
        getAddFloatingItemView().setAllAppsManager(allAppsManager);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The add popup is fully shown, so leave the touches to it
        if (getAddFloatingItemView().getTranslationY() == 0)
            return false;

        // Only watches the gesture to start a drag. Every shown branch returns false, so children
        // still get the touches.
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                int x = (int)ev.getX();
                int y = (int)ev.getY();

                // The grid's offset is measured again on each press. Child hit rects are in grid
                // coordinates and have to be shifted into this view's space before being compared
                // with ev.getX and getY.
                ViewUtils.getOffsetInView(gridLayout, this, windowOffset);

                for (int i = 0; i < gridLayout.getChildCount(); i++) {
                    View child = gridLayout.getChildAt(i);
                    // The add button carries a String tag, so it cannot be pressed for dragging.
                    if (!(child.getTag() instanceof AbsItem))
                        continue;

                    child.getHitRect(hitRect);
                    hitRect.offset(windowOffset[0], windowOffset[1]);

                    if (hitRect.contains(x, y)) {
                        downX = x;
                        downY = y;
                        pressedIndex = i;
                        return false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (pressedIndex < 0)
                    break;

                int x = (int)ev.getX();
                int y = (int)ev.getY();
                int xOffset = downX - x;
                int yOffset = downY - y;

                // With touchSlop at 8, a move of (5, 3) stays a press. A move of (10, 0) starts
                // the drag because one axis reaches the slop.
                if (Math.abs(xOffset) < touchSlop && Math.abs(yOffset) < touchSlop)
                    break;

                final View rootView = gridLayout.getChildAt(pressedIndex);
                // The add button leaves the grid while an item is dragged
                View addButton = gridLayout.findViewWithTag("add_button");
                if (addButton != null) {
                    // The button is stashed under its tag so the refreshGrid after the drop puts
                    // the same view back.
                    viewsByTag.put("add_button", addButton);
                    gridLayout.removeView(addButton);
                }

                // Starts dragging the pressed cell. pressedIndex is cleared so the following moves
                // do not start another drag.
                dragHelper.hideDraggedView(dragController, rootView, rootView.getTag());
                pressedIndex = -1;
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressedIndex = -1;
                return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Consumes every touch that reaches this view, so nothing beneath the editor receives it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Rebuilds the grid from editingApps, reusing a cached view when its AbsItem tag matches a
     * HashMap key, so AbsItem equality decides reuse. With 15 items the add button is appended for
     * 16 children. With 16 or more items no add button is shown.
     */
    public final void refreshGrid() {
        // Keep the current views so that unchanged items reuse them
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View child = gridLayout.getChildAt(i);
            Object tag = child.getTag();
            viewsByTag.put(tag, child);
        }

        // All views are cached before removal so that unchanged items come back as the same views.
        gridLayout.removeAllViews();

        if (editingApps != null) {
            for (final AbsItem absItem : editingApps.children(AbsItem.class)) {
                View view = viewsByTag.get(absItem);
                if (view == null) {
                    final FloatingChildItem wrapper = FloatingChildItem.createFloatingChildItem(absItem, false);
                    view = LayoutInflater.from(getContext()).inflate(R.layout.floating_item_edit_icon, gridLayout, false);
                    View deleteView = view.findViewById(R.id.delete);
                    // Delete takes the item out of its own parent container and rebuilds, which
                    // reshapes the grid at once.
                    deleteView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AbsItem item = wrapper.getAbsItem();
                            ItemContainer parent = item.getParent();
                            parent.removeChild(item);
                            refreshGrid();
                        }
                    });

                    AbsItem item = wrapper.getAbsItem();
                    IconLabelView iconLabelView = (IconLabelView) view.findViewById(R.id.app_icon);
                    TextView textView = (TextView) view.findViewById(R.id.app_text);

                    final String title;
                    if (item instanceof ShortcutItem)
                        title = ((ShortcutItem) item).getTitle();
                    else if (item instanceof Folder)
                        title = ((Folder) item).getTitle();
                    else
                        title = null;

                    // A non-deletable item keeps an invisible badge, so it still takes its space
                    // in the cell.
                    if (!FloatingItemUtils.isDeletableItem(wrapper))
                        deleteView.setVisibility(INVISIBLE);

                    textView.setText(title);
                    iconLabelView.setIcon(FloatingItemUtils.getIconDrawable(getContext(), wrapper));
                    view.setOnClickListener(null);
                    // Tagging with the item lets the next refreshGrid find this view and lets the
                    // touch code treat it as draggable.
                    view.setTag(item);
                }
                gridLayout.addView(view);
            }
        }

        if (gridLayout.getChildCount() < 16) {
            // Removing the button from the map reuses the stashed or cached button, and clearing
            // the map at the end cannot drop it.
            View addButton = viewsByTag.remove("add_button");
            if (addButton == null) {
                addButton = new ImageView(getContext());
                int size = getContext().getResources().getDimensionPixelSize(R.dimen.floating_sub_menu_diameter);
                addButton.setLayoutParams(new FrameLayout.LayoutParams(size, size));
                ((ImageView)addButton).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ((ImageView)addButton).setImageResource(R.drawable.floating_addapps_btn);
                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddPopup();
                    }
                });
                addButton.setTag("add_button");
            }
            gridLayout.addView(addButton);
        }

        // Cleared so the map holds no views of deleted items until the next rebuild.
        viewsByTag.clear();
    }

    private FrameLayout getTemporaryRotatingView() {
        return (FrameLayout) findViewById(R.id.temporary_rotating_view);
    }

    private View getButtonContainer() {
        return findViewById(R.id.button_container);
    }

    /**
     * Accepts every drop anywhere over this whole view, so the drag always ends here while the
     * editor is shown.
     */
    @Override
    public View getDropTargetView() {
        return this;
    }

    @Override
    public boolean isDropDeferred(DragOperation dragOperation) {
        return false;
    }

    @Override
    public boolean canAcceptDrop(DragOperation dragOperation) {
        return true;
    }

    @Override
    public boolean isDragOver(DragOperation dragOperation) {
        return true;
    }

    @Override
    public void onDropEnd() {
    }

    @Override
    public void onDragEnter2(DragOperation dragOperation) {
        // The placeholder manager is active only while its dragged object reports being over the
        // grid.
        dragHelper.active = dragHelper.dragObject.isDragOver(dragOperation);
    }

    @Override
    public void onDragOver(DragOperation dragOperation) {
        dragHelper.showPlaceholder(dragOperation);
    }

    @Override
    public void onDragLeave(DragOperation dragOperation) {
        dragHelper.removePlaceholder();
    }

    /**
     * Points the drop animation at the cell at the insert index, in window coordinates. With no
     * insert index (-1), the last grid child is used.
     */
    @Override
    public void drop(DragOperation dragOperation) {
        int[] bounds = new int[2];

        int index = dragHelper.insertIndex;
        if (index < 0)
            index = gridLayout.getChildCount() - 1;
        View view = gridLayout.getChildAt(index);
        view.getLocationInWindow(bounds);
        Rect rect = new Rect(bounds[0], bounds[1], bounds[0] + view.getWidth(), bounds[1] + view.getHeight());
        dragOperation.dragView.setDropAreaRect(rect);

        dragHelper.addDropView(dragOperation);
    }

    /**
     * Applies a successful in-grid drop to editingApps. Grid indexes match editingApps indexes
     * because the add button is out of the grid during the drag. For example, moving from 2 to 0
     * turns [A, B, C] into [C, A, B]. The grid is rebuilt in every case, which also brings the add
     * button back.
     */
    @Override
    public void notifyDrop(DropTarget target, DragOperation dragOperation, boolean success) {
        // The source index is read before restoreDraggedView runs.
        int sourceIndex = dragHelper.draggedIndex;
        dragHelper.restoreDraggedView(success);

        if (success && target == this) {
            int targetIndex = dragHelper.insertIndex;
            if (sourceIndex != targetIndex) {
                AbsItem item = editingApps.getChildAt(sourceIndex);
                editingApps.removeChildAt(sourceIndex);
                editingApps.addChildAt(item, targetIndex);
            }
        }

        refreshGrid();
    }

    private AddFloatingAppPopupView getAddFloatingItemView() {
        return (AddFloatingAppPopupView)findViewById(R.id.add_floating_app_popupview);
    }

    private View getTitleView() {
        return findViewById(R.id.title);
    }

    /**
     * Slides the popup up to translationY 0 and fades in the dim layer. The template is set again
     * on each show.
     */
    public final void showAddPopup() {
        final AddFloatingAppPopupView view = getAddFloatingItemView();
        view.setShowing(true);

        view.setActivityResultTemplate(resultTemplate);
        view.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                addPopupOf(FloatingAppEditView.this).onShowStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A ViewPropertyAnimator keeps its listener for later animations, so it is cleared
                // here so it does not fire on the next slide.
                view.animate().setListener(null);
            }
        }).start();

        final View dim = findViewById(R.id.dim);
        dim.setVisibility(VISIBLE);
        ObjectAnimator.ofFloat(dim, "alpha", 0, 1).start();
    }

    public final void hideAddPopup() {
        getAddFloatingItemView().setShowing(false);
        // Stops a slide-in that is still running before the slide-out starts.
        getAddFloatingItemView().animate().cancel();

        getAddFloatingItemView().animate().translationY(getAddFloatingItemView().getLayoutParams().height).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                addPopupOf(FloatingAppEditView.this).animate().setListener(null);
            }
        }).start();

        final View dim = findViewById(R.id.dim);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(dim, "alpha", 1, 0);
        // The dim layer is made visible so the fade-out can be seen even if it was already hidden.
        dim.setVisibility(VISIBLE);
        // When the fade ends the dim layer is hidden, so it no longer takes touches.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.removeListener(this);
                dim.setVisibility(INVISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Fills location with the offset, inside this view, of the icon in grid cell index, or of the
     * whole cell if it has no icon. An index past the grid hides the given view and leaves
     * location as it was.
     */
    public void positionChild(int[] location, int index, View view) {
        if (index >= gridLayout.getChildCount()) {
            if (view != null)
                view.setVisibility(GONE);
            return;
        }

        View child = gridLayout.getChildAt(index);
        View icon = child.findViewById(R.id.app_icon);
        if (icon != null)
            child = icon;

        // Horizontal scroll on the measured view is cleared before its offset is read.
        child.setScrollX(0);
        ViewUtils.getOffsetInView(child, this, location);
    }

    /**
     * Replaces the stored set wholesale. Every original item's row and badge are removed, then
     * every edited item is saved with its id reset to ID_UNDEFINED and badged again. The badge
     * controller is notified once per saved item.
     */
    public void commitChanges() {
        final ItemDao dao = LauncherApplication.getInstance().getItemDao();
        for (final AbsItem item : originalApps.children(AbsItem.class)) {
            dao.delete(item);
            infoBadgeController.removeBadgeItemAndNotify(InfoBadgeViewModelController.ContainerType.FloatingApps, item);
        }
        for (final AbsItem item : editingApps.children(AbsItem.class)) {
            item.setId(AbsItem.ID_UNDEFINED);
            dao.save(item);
            infoBadgeController.addBadgeItem(InfoBadgeViewModelController.ContainerType.FloatingApps, item);
            infoBadgeController.notifyChanged();
        }
    }

    /**
     * Closing sequence. On cancel, editingApps is reset first, so the temporary icons show the
     * original set. The circle is rebuilt with the new items only on confirm, because initItem is
     * commit. The temporary icons start on their grid cells, and the grid, title and buttons fade
     * out.
     */
    public void hideEditor(boolean commit) {
        if (!editing)
            return;

        editing = false;
        if (!commit)
            editingApps.copyFrom(originalApps);

        layoutRotatingIcons(commit, true);
        gridLayout.setVisibility(INVISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(titleViewOf(this), "alpha", 1, 0), ObjectAnimator.ofFloat(buttonContainerOf(this), "alpha", 1, 0));
        set.start();


        final FrameLayout layout = getTemporaryRotatingView();
        layout.setVisibility(VISIBLE);
        final FrameLayout iconCircleContainer = rotatingView.getIconCircleContainer();
        int[] location = new int[2];
        ViewUtils.getOffsetInView(iconCircleContainer, (ViewGroup) rotatingView.getParent(), location);
        final int size = getContext().getResources().getDimensionPixelSize(R.dimen.floating_sub_menu_diameter);
        // The circle container's centre, minus half an icon, gives the origin that slot
        // translations are added to. A container at (100, 200) of size 300x300 with 60 px icons
        // gives (220, 320). A slot translated by (-90, 0) then lands at (130, 320).
        final int initialX = location[0] + iconCircleContainer.getWidth()/2 - size/2;
        final int initialY = location[1] + iconCircleContainer.getHeight()/2 - size/2;

        final AnimatorSet animatorSet = new AnimatorSet();
        final List<Animator> animators = new ArrayList<Animator>();

        layout.setVisibility(View.VISIBLE);

        // Move every temporary icon back onto its place on the rotating circle
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Temporary icon i flies to circle child i, so both layers must keep the same slot
            // order.
            final ImageView target = (ImageView) iconCircleContainer.getChildAt(i);
            final View child = layout.getChildAt(i);
            AnimatorSet set1 = new AnimatorSet();
            set1.playTogether(ObjectAnimator.ofFloat(child, "translationX", target.getTranslationX() + initialX), ObjectAnimator.ofFloat(child, "translationY" ,target.getTranslationY() + initialY));
            animators.add(set1);
        }

        animatorSet.setDuration(500);
        animatorSet.playTogether(animators);
        animatorSet.addListener(new CloseAnimationListener(this, animatorSet, commit));
        animatorSet.start();
    }

    /**
     * Fills the temporary layer in circle order: editing apps, then floating items, then one add
     * button if there are fewer than 16 apps, then add buttons until apps plus add buttons reach
     * 7. Floating items are not counted. With 3 apps and 2 floating items the layer holds 3 + 2 +
     * 1 + 3 = 9 icons.
     */
    public final void layoutRotatingIcons(boolean initItem, boolean usePrevPosition) {
        FrameLayout layout = getTemporaryRotatingView();
        layout.removeAllViews();
        int count = editingApps.getChildCount();
        int iconCount = 0;

        List<FloatingChildItem> items = new ArrayList<FloatingChildItem>();
        for (int i = 0; i < count; i++) {
            AbsItem absItem = editingApps.getChildAt(i);
            if (absItem == null)
                continue;

            FloatingChildItem wrapper = FloatingChildItem.createFloatingChildItem(absItem, false);
            ImageView imageView = createIcon(wrapper);
            layout.addView(imageView);
            items.add(wrapper);
            iconCount++;
        }

        if (floatingItems != null) {
            for (int i = 0; i < floatingItems.size(); i++) {
                FloatingChildItem wrapper = FloatingChildItem.createFloatingChildItem(floatingItems.get(i), true);
                ImageView imageView = createIcon(wrapper);
                layout.addView(imageView);
                // Floating items have no grid cell. They start hidden when opening and are shown
                // when closing, when they fly back from grid positions.
                if (usePrevPosition)
                    imageView.setVisibility(VISIBLE);
                else
                    imageView.setVisibility(INVISIBLE);
                items.add(wrapper);
            }
        }

        if (iconCount < 16) {
            ImageView imageView = createIcon("add_button");
            layout.addView(imageView);
            iconCount++;
        }

        // Pad the circle with add buttons up to seven slots
        if (iconCount < 7) {
            for (int i = 0; i < 7 - iconCount; i++) {
                ImageView imageView = createIcon("add_button");
                layout.addView(imageView);
            }
        }

        // The circle's adapter receives only real items, with floatingItemCount telling it how
        // many trailing entries are floating items.
        if (initItem) {
            int floatingItemCount = 0;
            if (floatingItems != null)
                floatingItemCount = floatingItems.size();
            rotatingView.setItems(new FloatingItemAdapter(getContext(), items, null, null), floatingItemCount);
            rotatingView.restorePosition();
        }

        final FrameLayout iconCircleContainer = rotatingView.getIconCircleContainer();
        // When true, the icons are placed on their grid cells as the start of the closing flight.
        // Otherwise, they are placed on the circle slots as the start of opening.
        if (usePrevPosition) {
            int[] location = new int[2];
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                positionChild(location, i, iconCircleContainer.getChildAt(i));
                child.setTranslationX(location[0]);
                child.setTranslationY(location[1]);
            }
            return;
        }

        int index = 0;
        int[] location = new int[2];
        ViewUtils.getOffsetInView(iconCircleContainer, (ViewGroup) rotatingView.getParent(), location);
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.floating_sub_menu_diameter);
        final int initialX = location[0] + iconCircleContainer.getWidth() / 2 - size / 2;
        final int initialY = location[1] + iconCircleContainer.getHeight() / 2 - size / 2;
        while (index < layout.getChildCount()) {
            ImageView child = (ImageView) iconCircleContainer.getChildAt(index);
            View targetChild = layout.getChildAt(index);
            targetChild.setTranslationX(child.getTranslationX() + initialX);
            targetChild.setTranslationY(child.getTranslationY() + initialY);
            index++;
        }
    }

    /**
     * Any tag other than a FloatingChildItem yields the add-button image. The tag is not stored on
     * the view.
     */
    public final ImageView createIcon(Object tag) {
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.floating_sub_menu_diameter);
        ImageView imageView = new RotatingChildView(getContext());
        if (tag instanceof FloatingChildItem)
            imageView.setImageDrawable(FloatingItemUtils.getIconDrawable(getContext(), (FloatingChildItem)tag));
        else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.floating_addapps_btn);
        }
        imageView.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        return imageView;
    }

    /**
     * Opens the editor. editingApps, floatingItems and rotatingView are assigned before
     * refreshGrid and layoutRotatingIcons, which read them. The grid stays hidden until
     * IconReturnRunnable runs 300 ms later, and animated decides whether the add popup opens
     * afterwards.
     */
    public void show2(WidgetPicker resultTemplate, FloatingLauncherApps apps, List<AbsItem> floatingItems, FloatingRotatingView rotatingView, boolean animated) {
        editing = true;
        this.resultTemplate = resultTemplate;

        setVisibility(View.VISIBLE);

        this.rotatingView = rotatingView;
        ObjectAnimator animator = ObjectAnimator.ofFloat(rotatingView, "alpha", 1, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.removeListener(this);
                FloatingAppEditView.this.rotatingView.setVisibility(INVISIBLE);
            }
        });
        animator.start();

        originalApps = apps;
        editingApps = new FloatingLauncherApps();
        editingApps.copyFrom(apps);

        this.floatingItems = floatingItems;
        refreshGrid();

        getTitleView().setVisibility(INVISIBLE);
        getButtonContainer().setVisibility(INVISIBLE);

        layoutRotatingIcons(false, false);

        AnimatorSet set = new AnimatorSet();
        List<Animator> animators = new ArrayList<Animator>();

        FrameLayout layout = getTemporaryRotatingView();

        gridLayout.setVisibility(INVISIBLE);
        gridLayout.postDelayed(new IconReturnRunnable(this, layout, animators, set, animated), 300);
    }

    /**
     * Returns false after closing an open add popup. Returns true when no popup was showing and
     * nothing was done here.
     */
    public boolean handleBackPress() {
        final AddFloatingAppPopupView addPopup = getAddFloatingItemView();
        if (addPopup.isShowing()) {
            hideAddPopup();
            return false;
        }

        return true;
    }

    /**
     * Static accessors used by the static nested listener classes.
     */
    private static AddFloatingAppPopupView addPopupOf(FloatingAppEditView ui) {
        return ui.getAddFloatingItemView();
    }

    private static View buttonContainerOf(FloatingAppEditView ui) {
        return ui.getButtonContainer();
    }

    private static View titleViewOf(FloatingAppEditView ui) {
        return ui.getTitleView();
    }

    public void setInfoBadgeController(InfoBadgeViewModelController infoBadgeController) {
        this.infoBadgeController = infoBadgeController;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }
}
