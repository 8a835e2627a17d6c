/*
 * Presents a grid of items as a popup on a PopupLayerView. The popup opens from an origin view and
 * is animated to grow out of that view's icon and shrink back into it on dismiss. The popup layer
 * must be set before show, because positioning and animation read its size, visible rect and
 * content padding. show creates the popup, places the content panel through
 * updateViewHeightAndPosition and calculatePosition, builds the animators in setupAnimations and
 * then shows it. The popup field doubles as the showing flag and is cleared by the dismiss
 * listener, while the stored child count and exclude areas feed the row and position calculations.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.LayoutChangeAnimator;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.aqua.launcher.view.drag.DragController;

public abstract class ItemDetailView extends FrameLayout
        implements FixedGridAdapterView.OnListItemClickListener, FixedGridAdapterView.OnListItemLongClickListener {
    protected static final String TAG = "DetailView";
    private static final boolean DEBUG = true;
    private static final boolean DEBUG_ITEM_ORDER = false;
    /**
     * Duration in milliseconds of both the show and the dismiss animator sets.
     */
    private static final long SHOW_ANI_DURATION = 250;

    /**
     * Delay in milliseconds that scheduleHideTimeout passes to postDelayed; it starts at -1 and is
     * protected so a subclass can set it.
     */
    protected int hideOnDragOutTimeoutMillis = -1;

    protected ViewGroup contentView;
    private FixedGridAdapterView gridView;
    protected View topAreaView;
    /**
     * Assigned the grid view itself in setupViews, so setBottomAreaBackground styles the grid.
     */
    protected View bottomAreaView;
    private TextView nameView;
    protected View editButton;

    /**
     * The view the popup was opened from; calculatePosition anchors to its on-screen rect and
     * setupAnimations to its icon rect.
     */
    private View originView;
    protected DragController dragController;

    protected PopupLayerView popupLayerView;
    /**
     * Non-null exactly while a popup is open: set in show and cleared by the dismiss listener,
     * which is what isShowing and hide rely on.
     */
    private PopupLayerView.Popup popup;
    private FolderDetailView.OnDismissListener dismissListener;

    protected FixedGridAdapterView.OnListItemClickListener itemClickListener;
    protected View.OnLongClickListener itemLongClickListener;

    protected LayoutChangeAnimator viewsAnimator = new LayoutChangeAnimator();
    /**
     * Guards hideRunnable so it is posted at most once; reset when it runs or is cancelled.
     */
    private boolean hideScheduled;

    protected int[] tmpPoints = new int[2];
    protected int[] tmpLocation = new int[2];
    /**
     * Scratch rect shared by calculatePosition and setupAnimations: calculatePosition leaves the
     * origin view's padded global rect here and setupAnimations converts it into layer
     * coordinates, so their order in show matters.
     */
    private final Rect tempRect = new Rect();

    private int childCount;
    /**
     * bottomExcludeArea is kept clear at the bottom of the visible area, dropArea is the free
     * space wanted above or below the panel, and excludeTotalArea is their sum, removed from the
     * height available for rows.
     */
    private int bottomExcludeArea;
    private int dropArea;
    private int excludeTotalArea;
    /**
     * Posted by scheduleHideTimeout; hides the popup and clears the flag so another hide can be
     * scheduled.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
            hideScheduled = false;
        }
    };
    /**
     * Remembered from show so updatePositionWithAnimation recomputes with the same centering
     * choice.
     */
    private boolean alignCenterForcibly;

    /**
     * Output of calculatePosition; only its top and height are used, and its left and right are
     * always zero.
     */
    private final Rect positionRect = new Rect();

    /**
     * Panel height for a single row (default 100 px); each extra row adds lineContentHeight, and
     * it is also subtracted as the first row in setNumRowsByAvaialableHeight.
     */
    private int smallContentHeight;
    private int lineContentHeight;
    /**
     * Optional replacement layout resource for the grid, 0 when the attribute is absent.
     */
    private int gridViewResId;

    public ItemDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray extAttr = context.obtainStyledAttributes(attrs, R.styleable.ItemDetailView, defStyle, 0);
        smallContentHeight = extAttr.getDimensionPixelSize(R.styleable.ItemDetailView_smallContentHeight, 100);
        lineContentHeight = extAttr.getDimensionPixelSize(R.styleable.ItemDetailView_lineContentHeight, 0);
        gridViewResId = extAttr.getResourceId(R.styleable.ItemDetailView_gridViewResource, 0);
        extAttr.recycle();

        // init runs only after the styled attributes are read, because setupViews applies
        // gridViewResId.
        init();
    }

    public ItemDetailView(Context context) {
        this(context, null);
    }

    public ItemDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * show, calculatePosition and setupAnimations all dereference this layer, so it has to be set
     * before the popup is shown.
     */
    public void setPopupLayer(PopupLayerView popupLayerView) {
        this.popupLayerView = popupLayerView;
    }


    public void setOnItemClickListener(FixedGridAdapterView.OnListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setContentBackground(int resId) {
        contentView.setBackgroundResource(resId);
    }

    public void setTopAreaBackground(int resId){
        topAreaView.setBackgroundResource(resId);
    }

    public void setBottomAreaBackground(int resId){
        bottomAreaView.setBackgroundResource(resId);
    }

    /**
     * Dismisses only while showing; the dismiss listener registered in show then notifies
     * dismissListener and clears popup.
     */
    public void hide() {
        if(isShowing())
            popup.dismiss();
    }

    /**
     * Removes both dismiss animation hooks from the current popup before dismissing it, so the
     * dismiss animator built in setupAnimations is dropped for this dismissal.
     */
    public void hideWithoutAnimation() {
        if (popup != null) {
            popup.setOnDismissAnimation(null);
            popup.setOnDismissAnimator(null);
        }
        hide();
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the edit button keeps its space in the layout.
     */
    protected void setVisibilityEditView(boolean isVisible) {
        if (isVisible)
            editButton.setVisibility(View.VISIBLE);
        else
            editButton.setVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        return popup != null;
    }

    /**
     * Builds matching show and dismiss animator sets that move, scale and fade the panel between
     * the origin icon's rect and the full content area. Expects tempRect to already hold the
     * origin view's padded global rect from calculatePosition.
     */
    private void setupAnimations(PopupLayerView.Popup popup, boolean centerAlignForcibly) {

        Rect contentPadding = popupLayerView.getContentPadding();

        int popupWidth = popupLayerView.getWidth();
        int popupHeight = popupLayerView.getHeight();

        // Total padding combines this view's own padding with the layer's content padding; the
        // content box is what remains of the layer's size.
        int paddingLeft = getPaddingLeft() + contentPadding.left;
        int paddingTop = getPaddingTop() + contentPadding.top;
        int paddingRight = getPaddingRight() + contentPadding.right;
        int paddingBottom = getPaddingBottom() + contentPadding.bottom;

        // Example: a 1080 by 1920 layer with 40 px total padding on every side leaves a 1000 by
        // 1840 content box.
        int contentWidth = popupWidth - paddingLeft - paddingRight;
        int contentHeight = popupHeight - paddingBottom - paddingTop;

        Rect popupLayerVisibleRect = new Rect();
        getVisibleRectWithContentPadding(popupLayerView, popupLayerVisibleRect);

        // Converts tempRect from screen coordinates to coordinates relative to the layer's padded
        // visible area.
        tempRect.offset(-popupLayerVisibleRect.left, -popupLayerVisibleRect.top);

        // get icon-rect
        Rect originIconClipBounds;
        Rect originIconBounds;
        // An IconLabelView reports where its icon sits; any other view uses its padded content box
        // as both the clip and the icon bounds.
        if(originView instanceof IconLabelView){
            IconLabelView iconLabelView = (IconLabelView)originView;
            originIconClipBounds = iconLabelView.getIconClipBounds();
            originIconBounds = iconLabelView.getIconBounds();
        }else{
            originIconClipBounds = new Rect(originView.getPaddingLeft(), originView.getPaddingTop(),
                originView.getWidth() - originView.getPaddingRight(),
                originView.getHeight() - originView.getPaddingBottom());
            originIconBounds = originIconClipBounds;
        }
        Rect originIconRect = new Rect(originIconClipBounds);
        // Only the part of the icon inside the clip bounds is used, so a partly clipped icon
        // animates from its visible portion.
        originIconRect.setIntersect(originIconClipBounds, originIconBounds);
        // The icon rect is in the origin view's own coordinates, so its offset is added to the
        // view's top-left and its size replaces the whole view's size.
        tempRect.left += originIconRect.left;
        tempRect.top +=  originIconRect.top;
        tempRect.right = tempRect.left + originIconRect.width();
        tempRect.bottom = tempRect.top + originIconRect.height();


        ObjectAnimator animator1, animator2, animator3, animator4, animator5;
        // Scales shrink the content box to the icon size; a 100 by 100 icon against 1000 by 1840
        // content gives 0.1 and about 0.054.
        float scaleX = (float) tempRect.width() / (float) contentWidth;
        float scaleY = (float) tempRect.height() / (float) contentHeight;

        int centerOfOriginX = tempRect.left + tempRect.width() / 2;
        int centerOfOriginY = tempRect.top + tempRect.height() / 2;

        int centerOfFixedX = contentWidth / 2;
        int centerOfFixedY = contentHeight / 2;

        // Offsets that put the content centre on the icon centre; an icon centre of (150, 300)
        // against a content centre of (500, 920) gives (-350, -620).
        float translationX = centerOfOriginX - centerOfFixedX;
        float translationY = centerOfOriginY - centerOfFixedY;


        // Pivot at the content centre, so scaling happens around the same point the translation
        // aligns with the icon.
        setPivotX(centerOfFixedX);
        setPivotY(centerOfFixedY);
        // The animators carry no target; X and Y run from the icon-alignment offsets to the
        // layer's visible top-left while scale grows to 1 and alpha fades in.
        animator1 = ObjectAnimator.ofFloat(null, View.X, translationX ,popupLayerVisibleRect.left);
        animator2 = ObjectAnimator.ofFloat(null, View.Y, translationY, popupLayerVisibleRect.top);
        animator3 = ObjectAnimator.ofFloat(null, View.SCALE_X, scaleX, 1.0f);
        animator4 = ObjectAnimator.ofFloat(null, View.SCALE_Y, scaleY, 1.0f);
        animator5 = ObjectAnimator.ofFloat(null, View.ALPHA, 0.0f, 1.0f);
        AnimatorSet showAnimator = new AnimatorSet();
        showAnimator.setInterpolator(new DecelerateInterpolator());
        showAnimator.setDuration(SHOW_ANI_DURATION);
        showAnimator.playTogether(animator3, animator4, animator1, animator2, animator5);
        popup.setOnShowAnimator(showAnimator);

        // for dismiss animation
        animator1 = ObjectAnimator.ofFloat(null, View.X, popupLayerVisibleRect.left, translationX);
        // The dismiss set is the exact reverse of the show set, with the same duration and
        // interpolator, so the panel shrinks back toward the icon.
        animator2 = ObjectAnimator.ofFloat(null, View.Y, popupLayerVisibleRect.top, translationY);
        animator3 = ObjectAnimator.ofFloat(null, View.SCALE_X, 1.0f, scaleX);
        animator4 = ObjectAnimator.ofFloat(null, View.SCALE_Y, 1.0f, scaleY);
        animator5 = ObjectAnimator.ofFloat(null, View.ALPHA, 1.0f, 0.0f);
        AnimatorSet dismissAnimator = new AnimatorSet();
        dismissAnimator.setInterpolator(new DecelerateInterpolator());
        dismissAnimator.setDuration(SHOW_ANI_DURATION);
        dismissAnimator.playTogether(animator3, animator4, animator1, animator2, animator5);
        popup.setOnDismissAnimator(dismissAnimator);
    }


    /**
     * Forwards grid clicks to the external listener; with none set, clicks are ignored.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (itemClickListener != null)
            itemClickListener.onItemClick(view, position);
    }

    /**
     * Only the view is forwarded because View.OnLongClickListener takes no position, and its
     * boolean result is dropped.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        if (itemLongClickListener != null)
            itemLongClickListener.onLongClick(view);
    }

    /**
     * Posts hideRunnable once; repeated calls while a hide is pending neither restart nor extend
     * the delay.
     */
    protected void scheduleHideTimeout() {
        if (!hideScheduled) {
            postDelayed(hideRunnable, hideOnDragOutTimeoutMillis);
            hideScheduled = true;
        }
    }

    /**
     * Removes a pending hide, if any, so a later scheduleHideTimeout starts a fresh delay.
     */
    protected void cancelScheduledHideTimeout() {
        if (hideScheduled) {
            removeCallbacks(hideRunnable);
            hideScheduled = false;
        }
    }

    public void setOnDismissListener(FolderDetailView.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * A down event that no child consumed hides the popup and is claimed; every other action
     * returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hide();
            handled = true;
        }

        return handled;
    }

    /**
     * Order matters: the popup must exist before its listener is added, the position is computed
     * before setupAnimations because calculatePosition fills tempRect with the origin rect, and
     * show comes last once animators and background are set.
     */
    public void show(final View v, boolean forceCenter) {
        originView = v;

        popup = popupLayerView.createPopup(this);
        // Notifies the external listener first and then clears popup, which is what makes
        // isShowing false.
        popup.addListener(new PopupLayerView.EmptyPopupListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) dismissListener.onDismiss();
                popup = null;
            }
        });

        this.alignCenterForcibly = forceCenter;
        // Passes the stored childCount, which decides the page indicator's visibility against
        // columns times rows.
        updateViewHeightAndPosition(false, childCount,forceCenter);

        setupAnimations(popup, forceCenter);

        // The layer behind the popup is tinted with a dim colour resource.
        int color = getResources().getColor(R.color.bg_simple_dim_window_background);
        popup.setLayerBackgroundColor(color);
        popup.show();
    }

    protected void init() {
        setupViews();
    }

    /**
     * Inflates item_detail into this view and caches its parts; the grid reports clicks and long
     * clicks to this view, which forwards them.
     */
    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_detail, this, true);
        contentView = (ViewGroup)findViewById(R.id.content);
        gridView = (FixedGridAdapterView)findViewById(R.id.gridview);
        topAreaView = findViewById(R.id.top_area);
        bottomAreaView = gridView;

        // With 0 the grid keeps its own layout resource.
        if (gridViewResId != 0)
            gridView.setGridViewResourceId(gridViewResId);

        gridView.setOnListItemClickListener(this);
        gridView.setOnListItemLongClickListener(this);

        nameView = (TextView)findViewById(R.id.name);
        editButton = findViewById(R.id.edit);
    }

    protected void setTitle(String title) {
        nameView.setText(title);
    }

    public void setEditButtonVisibility(boolean isVisible) {
        if (isVisible)
            editButton.setVisibility(View.VISIBLE);
        else
            editButton.setVisibility(View.INVISIBLE);
    }

    /**
     * setNumRowsByAvaialableHeight may later replace the row count set here.
     */
    protected void setGridSize(int columnCount, int rowCount) {
        gridView.setNumRows(rowCount);
        gridView.setNumColumns(columnCount);
    }

    protected void setOriginView(View v) {
        this.originView = v;
    }

    protected View getOriginView(){
        return originView;
    }

    public FixedGridAdapterView getGridView() {
        return gridView;
    }

    protected void setNameViewClickListener(OnClickListener clickListener) {
        nameView.setOnClickListener(clickListener);
    }

    /**
     * Sets the row count to the smaller of the rows the items need and the rows that fit, but
     * never below one. Example: visible height 1600, excludeTotalArea 200, no padding and
     * smallContentHeight 300 leave 1100; lineContentHeight 250 gives 1100 / 250 + 1 = 5 rows that
     * fit, while 13 items in 4 columns need 4, so 4 rows are set.
     */
    protected void setNumRowsByAvaialableHeight(boolean isDragging){

        Rect windowRect = getVisibleRectWithoutDeleteZone();
        int windowHeight =  windowRect.height();


        // The first row's height is removed here because availableRowCount adds that row back as
        // the +1.
        int availabeAreaOfContentHeight = windowHeight - excludeTotalArea - getPaddingTop() - getPaddingBottom();

        int indicatorHeight = smallContentHeight;
        availabeAreaOfContentHeight -= indicatorHeight;

        // While dragging, one extra slot is counted for the dragged item, and the count is
        // restored at the end so the stored value is unchanged.
        if(isDragging){
            childCount++;
        }

        int childCountOfRow = gridView.getNumColumns();
        // Ceiling division: 13 items in 4 columns give 3 full rows plus 1 partial row, so 4.
        int totalRowCount = childCount / childCountOfRow;
        if(childCount % childCountOfRow != 0){
            totalRowCount++;
        }

        int availableRowCount = availabeAreaOfContentHeight / lineContentHeight + 1;
        int numRows = Math.max(1, Math.min(totalRowCount, availableRowCount));
        gridView.setNumRows(numRows);

        if(isDragging){
            childCount--;
        }
    }

    /**
     * Returns the layer's on-screen visible rect with its top pushed down by the delete zone
     * height or the top content padding, whichever is larger, and its bottom raised by the bottom
     * content padding.
     */
    private Rect getVisibleRectWithoutDeleteZone() {
        Rect windowRect = new Rect();
        popupLayerView.getGlobalVisibleRect(windowRect);
        int deleteZoneHeight = getResources().getDimensionPixelSize(R.dimen.delete_zone_height);
        windowRect.top += Math.max(deleteZoneHeight, popupLayerView.getContentPadding().top);
        windowRect.bottom -= popupLayerView.getContentPadding().bottom ;
        return windowRect;
    }

    /**
     * Fills outRect with targetView's on-screen visible rect trimmed by the layer's top and bottom
     * content padding; left and right are left as they are.
     */
    private void getVisibleRectWithContentPadding(View targetView, Rect outRect){
        targetView.getGlobalVisibleRect(outRect);
        outRect.top += popupLayerView.getContentPadding().top;
        outRect.bottom -= popupLayerView.getContentPadding().bottom;
    }

    /**
     * Applies the top and height from calculatePosition to the content panel and updates the page
     * indicator.
     */
    public void updateViewHeightAndPosition(boolean isDragging, int childCount, boolean forceCenter) {
        calculatePosition(isDragging, childCount, forceCenter, positionRect);
        // The existing layout params are changed in place; the requestLayout at the end makes the
        // change take effect.
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
        contentParams.topMargin = positionRect.top;
        contentParams.height = positionRect.height();
        // show the page indicator only when the items don't fit on one page
        FixedGridAdapterView gridView = getGridView();
        // A 4 by 3 grid holds 12 items, so 13 items turn the indicator on and 12 or fewer turn it
        // off.
        int maxChild = gridView.getNumColumns() * gridView.getNumRows();

        if(childCount > maxChild)
            gridView.getPageIndicatorView().setVisibility(VISIBLE);
        else
            gridView.getPageIndicatorView().setVisibility(GONE);

        requestLayout();
    }

    /**
     * Computes only the vertical placement of the panel, using the grid's current row count. As a
     * side effect tempRect is left holding the origin view's padded global rect, which
     * setupAnimations relies on.
     */
    private void calculatePosition(boolean isDragging, int childCount, boolean forceCenter, Rect outPosition){
        Rect popupContentPadding = popupLayerView.getContentPadding();
        int popupContentPaddingTop = popupContentPadding.top;
        int popupContentPaddingBottom = popupContentPadding.bottom;

        int displayedChildCount = childCount;
        if(isDragging)
            displayedChildCount++;

        Rect visibleRect = getVisibleRectWithoutDeleteZone();

        // Example: 3 rows with smallContentHeight 300 and lineContentHeight 250 give 300 + 2 * 250
        // = 800.
        int contentHeight = smallContentHeight + (gridView.getNumRows() - 1) * lineContentHeight;

        getVisibleRectWithContentPadding(getOriginView(), tempRect);

        int top;
        // Centred within the visible height, such as top 350 for a height of 1500 and content of
        // 800; if that falls above the visible top, it is pinned to the top minus the content
        // padding.
        if(forceCenter){
            top =  (visibleRect.height() - contentHeight) / 2;
            if(top < visibleRect.top)
                top = visibleRect.top - popupContentPaddingTop;
        }else{
            // The panel starts a third of its height above the origin's top; an origin top of 900
            // and a height of 600 give 700 minus the top padding.
            top = tempRect.top - (contentHeight / 3) - popupContentPaddingTop;
            int bottom = top + contentHeight;
            // Clamped to the visible top first; otherwise, when the bottom would pass the visible
            // height less bottomExcludeArea, the panel is moved up to end exactly there.
            if(top < visibleRect.top){
                top = visibleRect.top - popupContentPaddingTop;
            }else if(bottom > visibleRect.height() - bottomExcludeArea){
                top = visibleRect.height() - contentHeight - bottomExcludeArea;
            }

            // When neither the space above nor below the panel reaches dropArea, the panel snaps
            // to the top if the origin lies in the upper half of the visible height, otherwise to
            // the bottom limit, so the free space collects on one side.
            if(dropArea > 0){
                bottom = top + contentHeight;
                int availableTopArea = top - visibleRect.top - popupContentPaddingTop;
                int availableBottomArea = visibleRect.height() - bottom
                        - bottomExcludeArea - popupContentPaddingBottom;

                if(availableTopArea < dropArea && availableBottomArea < dropArea){
                    if(tempRect.top < visibleRect.height() / 2){
                        top = visibleRect.top - popupContentPaddingTop;
                    }else{
                        top = visibleRect.height() - contentHeight - bottomExcludeArea;
                    }
                }
            }
        }

        outPosition.set(0, top, 0, top + contentHeight);
    }

    /**
     * Takes effect only when show, updatePositionWithAnimation or setNumRowsByAvaialableHeight
     * next runs.
     */
    protected void setChildCount(int childCount){
        this.childCount = childCount;
    }

    /**
     * The sum stored here is what setNumRowsByAvaialableHeight takes off the available height.
     */
    public void setItemRowSizeAndExcludeAreaSize(int bottomExcludeArea, int dropArea){
        this.bottomExcludeArea = bottomExcludeArea;
        this.dropArea = dropArea;
        excludeTotalArea = bottomExcludeArea + dropArea;
    }

    /**
     * Recomputes the position without a drag slot and, if the top or height changed, moves the
     * content panel's top margin and height linearly from the current values to the new ones over
     * the default ValueAnimator duration.
     */
    protected void updatePositionWithAnimation(){

        calculatePosition(false, childCount, alignCenterForcibly, positionRect);

        final FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
        // With nothing to move, the start and end hooks still run back to back, so overrides of
        // both are called in either case.
        if(contentParams.topMargin == positionRect.top &&
                contentParams.height == positionRect.height() ){

            onStartLayoutAnimation();
            onEndLayoutAnimation();

        }else{

            // Example: top margin 400 to 300 and height 600 to 800 give dy -100 and dHeight 200;
            // halfway the panel sits at 350 with height 700.
            final int dy = positionRect.top - contentParams.topMargin;
            final int dHeight = positionRect.height() - contentParams.height;

            final int originY = contentParams.topMargin;
            final int originHeight = contentParams.height;
            int scrollWRapY = positionRect.top;
            int scrollWrapHeight = positionRect.height();
            ValueAnimator animator = ValueAnimator.ofFloat(0 , 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = animation.getAnimatedFraction();
                    float curTop = originY + dy * t;
                    float curHeight = originHeight + dHeight * t;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                    // Values are truncated to int; the final frame has fraction 1, so the target
                    // values are reached exactly.
                    params.topMargin = (int) curTop;
                    params.height = (int) curHeight;
                    contentView.requestLayout();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                // Ensures onEndLayoutAnimation runs once, since a cancelled animator reports both
                // cancel and end.
                boolean endCalled = false;
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!endCalled) {
                        endCalled = true;
                        onEndLayoutAnimation();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (!endCalled) {
                        endCalled = true;
                        onEndLayoutAnimation();
                    }
                }
            });

            // The start hook runs before start, so the grid's child layout is already frozen for
            // the first frame.
            this.onStartLayoutAnimation();
            animator.start();
        }
    }

    /**
     * Stops the grid laying out its children while the panel is being resized;
     * onEndLayoutAnimation turns it back on.
     */
    protected void onStartLayoutAnimation(){
        getGridView().setDoNotLayoutChildren(true);
    }

    protected void onEndLayoutAnimation(){
        getGridView().setDoNotLayoutChildren(false);
    }

}
