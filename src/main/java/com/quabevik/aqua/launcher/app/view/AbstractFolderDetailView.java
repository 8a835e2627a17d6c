/*
 * A folder popup that shows a folder's items in a fixed-size grid, grows out of the tapped icon
 * and shrinks back into it. setPopupLayer must be called before showPopup, computePopupRect or
 * setNumRowsByAvaialableHeight, because each of them measures against the popup layer. showPopup
 * records the origin view and creates a popup in that layer. It then runs updateLayout, which
 * places the content vertically and refills originBounds, and builds matching in and out animators
 * between the icon and the full popup. Grid clicks and long clicks are passed on to listeners set
 * from outside, and the dismiss callback clears popup so isPopupShowing turns false.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.aqua.launcher.view.drag.DragController;

public abstract class AbstractFolderDetailView extends FrameLayout implements FixedGridAdapterView.OnListItemClickListener, FixedGridAdapterView.OnListItemLongClickListener {

    public ViewGroup contentView;
    public FixedGridAdapterView gridView;

    public TextView nameView;

    public View topArea;
    public View bottomArea;
    /**
     * Content height of a one-row grid, from the smallContentHeight attribute (100 px if absent).
     * Each extra row adds rowSpacing.
     */
    public int itemHeight;
    public View editView;
    /**
     * Height added for each grid row after the first. setNumRowsByAvaialableHeight divides by it,
     * so it must be positive before that method runs.
     */
    public int rowSpacing;
    public int gridViewResId;

    /**
     * Number of folder items, set through setChildCount. It picks the row count and whether the
     * page indicator shows.
     */
    public int childCount;
    public int footerHeight;
    /**
     * When positive, computePopupRect snaps a non-centered popup to the top or bottom edge if both
     * gaps are smaller than this.
     */
    public int minSpacing;
    /**
     * Space kept free below the popup when a non-centered popup would overrun the bottom of the
     * visible area.
     */
    public int bottomMargin;

    public PopupLayerView popupLayerView;
    public View originView;
    public PopupLayerView.Popup popup;

    /**
     * Cleared by dismissRunnable once it has dismissed the popup.
     */
    public boolean isDismissing;
    public boolean centered;

    /**
     * Reused buffer. computePopupRect fills it with the origin view's global bounds, and showPopup
     * then shifts it into popup-layer coordinates and narrows it to the visible icon.
     */
    public final Rect originBounds = new Rect();
    /**
     * Vertical placement from computePopupRect. Left and right are always 0, so only top and
     * height are used.
     */
    public final Rect contentBounds = new Rect();

    public com.quabevik.aqua.launcher.view.LayoutChangeAnimator layoutHelper = new com.quabevik.aqua.launcher.view.LayoutChangeAnimator();

    public FolderDetailView.OnDismissListener dismissListener;
    public FixedGridAdapterView.OnListItemClickListener onItemClickListener;
    public OnLongClickListener onItemLongClickListener;
    public DragController dragController;

    public AbstractFolderDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractFolderDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemDetailView, defStyle, 0);
        itemHeight = a.getDimensionPixelSize(R.styleable.ItemDetailView_smallContentHeight, 100);
        rowSpacing = a.getDimensionPixelSize(R.styleable.ItemDetailView_lineContentHeight, 0);
        gridViewResId = a.getResourceId(R.styleable.ItemDetailView_gridViewResource, 0);
        a.recycle();

        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_detail, this, true);
        contentView = (ViewGroup) findViewById(jp.co.weltalin.android.customlog.R.id.content);
        gridView = (FixedGridAdapterView) findViewById(R.id.gridview);
        topArea = findViewById(R.id.top_area);
        // The bottom area is the grid itself, so setBottomAreaBackground paints the grid.
        bottomArea = gridView;

        // An id of 0 means the attribute was absent, and the grid keeps its default resource.
        if (gridViewResId != 0) {
            gridView.setGridViewResourceId(gridViewResId);
        }
        gridView.setOnListItemClickListener(this);
        gridView.setOnListItemLongClickListener(this);

        nameView = (TextView) findViewById(R.id.name);

        editView = findViewById(R.id.edit);
    }

    /**
     * Takes the popup layer's on-screen visible rect and moves its top down by the larger of the
     * delete zone height and the layer's top content padding. For example, with a padding of 48
     * and a zone of 64, the top drops by 64. The bottom moves up by the bottom padding.
     */
    private Rect getVisibleRectWithoutDeleteZone() {
        Rect bound = new Rect();
        popupLayerView.getGlobalVisibleRect(bound);
        int deleteZoneHeight = getResources().getDimensionPixelSize(R.dimen.delete_zone_height);
        bound.top += Math.max(deleteZoneHeight, popupLayerView.getContentPadding().top);
        bound.bottom -= popupLayerView.getContentPadding().bottom;

        return bound;
    }

    /**
     * Called by DetailAnimatorListener when an animation ends or is cancelled, so the grid lays
     * out its children again.
     */
    public void restoreChildLayout() {
        FixedGridAdapterView gridView = getGridView();

        gridView.setDoNotLayoutChildren(false);
    }

    /**
     * INVISIBLE rather than GONE keeps the edit view's space, so the header layout does not shift.
     */
    public void setVisibilityEditView(boolean visible) {
        if (visible) {
            editView.setVisibility(View.VISIBLE);
        } else {
            editView.setVisibility(View.INVISIBLE);
        }
    }

    public void showPopup(View originView, boolean centered) {
        this.originView = originView;
        popup = popupLayerView.createPopup(this);
        ((PopupLayerView.PopupFrame) popup).listeners.add(new PopupLayerView.EmptyPopupListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }

                popup = null;
            }
        });

        this.centered = centered;
        // Must come before the offset below, because computePopupRect refills originBounds with
        // the origin view's global bounds.
        updateLayout(false, childCount, centered);

        final PopupLayerView.Popup popup = this.popup;
        Rect contentPadding = popupLayerView.getContentPadding();
        int width = popupLayerView.getWidth();
        int height = popupLayerView.getHeight();
        int paddingLeft = getPaddingLeft() + contentPadding.left;
        int paddingTop = getPaddingTop() + contentPadding.top;
        int paddingRight = getPaddingRight() + contentPadding.right;
        int paddingBottom = getPaddingBottom() + contentPadding.bottom;
        // The open popup's size: the layer's size minus this view's padding and the layer's
        // content padding. The scale animation grows the view from the icon to this size.
        final int paddingW = width - paddingLeft - paddingRight;
        final int paddingH = height - paddingBottom - paddingTop;

        final Rect gbounds = new Rect();
        measureGlobalBounds(popupLayerView, gbounds);

        // Moves the origin bounds from screen coordinates into coordinates relative to the popup
        // layer.
        originBounds.offset(-gbounds.left, -gbounds.top);

        final Rect clippedOriginBounds;
        final Rect ibounds;
        // For an IconLabelView, the popup grows from the icon's clipped area only, not from its
        // label. Other views use their area inside the padding.
        if (originView instanceof IconLabelView) {
            clippedOriginBounds = ((IconLabelView) originView).getIconClipBounds();
            ibounds = ((IconLabelView) originView).getIconBounds();
        } else {
            clippedOriginBounds = new Rect(originView.getPaddingLeft(), originView.getPaddingTop(), originView.getWidth() - originView.getPaddingRight(), originView.getHeight() - originView.getPaddingBottom());
            ibounds = clippedOriginBounds;
        }

        Rect visibleIconBounds = new Rect(clippedOriginBounds);
        // If the two rects do not intersect, setIntersect leaves the rect unchanged, so
        // visibleIconBounds stays as the clip bounds.
        visibleIconBounds.setIntersect(clippedOriginBounds, ibounds);

        originBounds.left += visibleIconBounds.left;
        originBounds.top += visibleIconBounds.top;
        originBounds.right = originBounds.left + visibleIconBounds.width();
        originBounds.bottom = originBounds.top + visibleIconBounds.height();

        // Start scale is icon size over open size. A 96x96 icon with a 960x1440 open area gives
        // scaleX 0.1 and scaleY about 0.067.
        float scaleX = (float) originBounds.width() / paddingW;
        float scaleY = (float) originBounds.height() / paddingH;
        // Places the view so its center lies on the icon's center. With left 100, width 96 and
        // paddingW 960, startX = 100 + 48 - 480 = -332. The center pivot set below keeps the
        // scaled view on that point.
        float startX = originBounds.left + (originBounds.width() / 2) - paddingW / 2;
        float startY = originBounds.top + (originBounds.height() / 2) - paddingH / 2;

        setPivotX(paddingW / 2);
        setPivotY(paddingH / 2);

        // Show animation: the view moves from the icon to the layer origin, scales up to 1 and
        // fades in together over 250 ms with deceleration.
        ObjectAnimator animX = ObjectAnimator.ofFloat(null, View.X, startX, gbounds.left);
        ObjectAnimator animY = ObjectAnimator.ofFloat(null, View.Y, startY, gbounds.top);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(null, View.SCALE_X, scaleX, 1f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(null, View.SCALE_Y, scaleY, 1f);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(null, View.ALPHA, 0f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(250);
        animSet.playTogether(animScaleX, animScaleY, animX, animY, animAlpha);
        PopupLayerView.PopupFrame popupView = (PopupLayerView.PopupFrame) popup;
        popupView.inAnimator = animSet;
        animSet.addListener(popupView.new ShowAnimationListener((Animator.AnimatorListener) null));

        // Dismiss animation: the exact reverse, ending at the icon's position and scale at alpha
        // 0.
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(null, View.X, gbounds.left, startX);
        ObjectAnimator animY2 = ObjectAnimator.ofFloat(null, View.Y, gbounds.top, startY);
        ObjectAnimator animScaleX2 = ObjectAnimator.ofFloat(null, View.SCALE_X, 1f, scaleX);
        ObjectAnimator animScaleY2 = ObjectAnimator.ofFloat(null, View.SCALE_Y, 1f, scaleY);
        ObjectAnimator animAlpha2 = ObjectAnimator.ofFloat(null, View.ALPHA, 1f, 0f);
        AnimatorSet animSet2 = new AnimatorSet();
        animSet2.setInterpolator(new DecelerateInterpolator());
        animSet2.setDuration(250);
        animSet2.playTogether(animScaleX2, animScaleY2, animX2, animY2, animAlpha2);
        popupView.outAnimator = animSet2;
        animSet2.addListener(popupView.new DismissAnimationListener((Animator.AnimatorListener) null));

        final int dimColor = getResources().getColor(R.color.bg_simple_dim_window_background);
        popupView.setBackgroundColor(dimColor);
        popupView.show();
    }

    /**
     * Applies contentBounds to contentView's top margin and height. The page indicator shows only
     * when the items exceed one page: with 4 columns and 3 rows, 12 items hide it and 13 show it.
     */
    public void updateLayout(boolean scaleIfNeeded, int childCount, boolean centered) {
        computePopupRect(scaleIfNeeded, childCount, centered, contentBounds);

        FrameLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.topMargin = contentBounds.top;
        lp.height = contentBounds.height();

        final FixedGridAdapterView gridView = getGridView();
        int columnCount = gridView.getNumColumns();
        int rowCount = gridView.getNumRows();
        int maxCount = columnCount * rowCount;
        if (childCount > maxCount) {
            gridView.getPageIndicatorView().setVisibility(VISIBLE);
        } else {
            gridView.getPageIndicatorView().setVisibility(GONE);
        }

        requestLayout();
    }

    public void setContentBackground(int resId) {
        contentView.setBackgroundResource(resId);
    }

    public void setTopAreaBackground(int resId) {
        topArea.setBackgroundResource(resId);
    }

    public void setBottomAreaBackground(int resId) {
        bottomArea.setBackgroundResource(resId);
    }

    public void setTitle(String title) {
        this.nameView.setText(title);
    }

    public void setOnItemLongClickListener(OnLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onLongClick(view);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, position);
        }
    }

    public void setOnItemClickListener(FixedGridAdapterView.OnListItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public FixedGridAdapterView getGridView() {
        return gridView;
    }

    /**
     * The content height is itemHeight plus rowSpacing for each extra row. Centered mode puts the
     * content in the middle of the visible area. Otherwise the content starts a third of its
     * height above the origin's top. For example, a height of 600, an origin top of 900 and a
     * padding of 48 give popupTop = 900 - 200 - 48 = 652. That value is then clamped to the top,
     * or pushed up if it overruns the bottom.
     */
    public final void computePopupRect(boolean scaleIfNeeded, int childCount, boolean centered, Rect popupRect) {
        final Rect popupPadding = popupLayerView.getContentPadding();
        int popupTop = popupPadding.top;
        int popupBottom = popupPadding.bottom;
        final Rect parentBounds = getVisibleRectWithoutDeleteZone();

        int itemHeight = this.itemHeight;
        int contentHeight = itemHeight + ((gridView.getNumRows() - 1) * rowSpacing);

        final Rect clippedOriginBounds = originBounds;
        // Side effect: overwrites originBounds, which showPopup relies on.
        measureGlobalBounds(getOriginView(), clippedOriginBounds);

        if (centered) {
            popupTop = (parentBounds.height() - contentHeight) / 2;
            if (popupTop < parentBounds.top) {
                popupTop = parentBounds.top - popupPadding.top;
            }
        } else {
            int topSpace = contentHeight / 3;
            popupTop = clippedOriginBounds.top - topSpace - popupPadding.top;
            int popupContentBottom = popupTop + contentHeight;

            if (popupTop < parentBounds.top) {
                popupTop = parentBounds.top - popupPadding.top;
            } else {
                int bottomMargin = this.bottomMargin;
                if (popupContentBottom > parentBounds.height() - bottomMargin) {
                    popupTop = parentBounds.height() - contentHeight - bottomMargin;
                }
            }

            if (minSpacing > 0) {
                int topSpace2 = popupTop - parentBounds.top - popupPadding.top;
                int bottomSpace = parentBounds.height() - (popupTop + contentHeight) - bottomMargin - popupBottom;
                // Both gaps are too small. The popup snaps to the top when the icon is in the
                // upper half of the area, and to the bottom otherwise.
                if (topSpace2 < minSpacing && bottomSpace < minSpacing) {
                    if (clippedOriginBounds.top < parentBounds.height() / 2) {
                        popupTop = parentBounds.top - popupPadding.top;
                    } else {
                        popupTop = parentBounds.height() - contentHeight - bottomMargin;
                    }
                }
            }
        }

        popupRect.set(0, popupTop, 0, popupTop + contentHeight);
    }

    public View getOriginView() {
        return originView;
    }

    public void setOriginView(View originView) {
        this.originView = originView;
    }

    /**
     * Gets the view's on-screen visible rect and trims it by the popup layer's top and bottom
     * content padding. It is used both for the origin view and for the layer itself.
     */
    public final void measureGlobalBounds(final View view, final Rect bounds) {
        view.getGlobalVisibleRect(bounds);
        bounds.top += popupLayerView.getContentPadding().top;
        bounds.bottom -= popupLayerView.getContentPadding().bottom;
    }

    /**
     * Available rows = available height / rowSpacing + 1, because itemHeight already pays for the
     * first row. For example, 10 items plus an empty child in 4 columns need 3 rows, and 500 px at
     * 200 spacing allows 3 rows, so 3 rows are set. The result is at least 1 even with no items.
     */
    public void setNumRowsByAvaialableHeight(boolean appendEmptyChild) {
        int availableHeight = getVisibleRectWithoutDeleteZone().height() - footerHeight - getPaddingTop() - getPaddingBottom() - itemHeight;
        if (appendEmptyChild) {
            childCount = childCount + 1;
        }
        int columnWidth = gridView.getNumColumns();
        int rowCount = (childCount / columnWidth) + (childCount % columnWidth != 0 ? 1 : 0);
        int availableRows = availableHeight / rowSpacing + 1;
        int visibleRow = Math.max(1, Math.min(rowCount, availableRows));
        gridView.setNumRows(visibleRow);

        // Undoes the temporary increment, so childCount keeps its stored value.
        if (appendEmptyChild) {
            childCount = childCount - 1;
        }
    }

    /**
     * Does nothing when no popup is shown. Otherwise the frame runs its dismiss, and the onDismiss
     * listener clears popup.
     */
    public void dismissPopup() {
        if (!isPopupShowing()) {
            return;
        }

        ((PopupLayerView.PopupFrame) popup).startDismiss();
    }

    /**
     * Removes the popup's out animation and out animator before dismissing, so the dismiss has no
     * out animation to run.
     */
    public void resetPopup() {
        if (popup != null) {
            ((PopupLayerView.PopupFrame) popup).outAnimation = null;
            ((PopupLayerView.PopupFrame) popup).setOutAnimator(null);
        }

        dismissPopup();
    }

    public boolean isPopupShowing() {
        return (popup != null);
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setEditButtonVisibility(boolean visibile) {
        if (visibile) {
            editView.setVisibility(View.VISIBLE);
        } else {
            editView.setVisibility(INVISIBLE);
        }
    }

    public void setPopupLayer(PopupLayerView popupLayerView) {
        this.popupLayerView = popupLayerView;
    }

    public void setOnDismissListener(FolderDetailView.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setNameViewClickListener(OnClickListener onClickListener) {
        nameView.setOnClickListener(onClickListener);
    }

    /**
     * Can be posted to dismiss the popup later. It clears isDismissing after dismissing.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissPopup();
            isDismissing = false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            dismissPopup();
            return true;

        default:
            break;
        }

        return false;
    }

    public int lastClickedPosition = -1;
    public int[] screenLocation = new int[2];
    public int[] windowLocation = new int[2];

}
