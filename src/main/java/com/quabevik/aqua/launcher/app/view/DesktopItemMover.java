/*
 * Animates desktop item views toward new cells during a rearrangement without changing the layout
 * until the move is settled. Each view gets one MovedItem in a map keyed by the view, and the item
 * records the origin cell from the first request. While the move is pending, the view is offset
 * only by translation: it slides to the target cell, then bounces there until told otherwise.
 * completeMove writes the new cells into the model and the layout params, while cancelMove
 * animates the views back to their origin. Both return the affected views and empty the map.
 */
package com.quabevik.aqua.launcher.app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.CellRect;
import com.quabevik.aqua.launcher.view.CellLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DesktopItemMover {
    
    /**
     * Used for the slide, for each half-cycle of the bounce and for the animated restore.
     */
    private static final long DURATION_TRANSANI_MS = 250;
    
    private DesktopPanelView panelView;
    /**
     * Holds one entry per view, and the origin rect stays fixed while the entry exists.
     */
    private final Map<View, MovedItem> movedItemMap = new HashMap<View, MovedItem>();


    public DesktopItemMover(DesktopPanelView panelView) {
        this.panelView = panelView;
    }

    public void moveItems(List<MovedItem> movedItems) {
        for(MovedItem item : movedItems)
            moveItem(item);
    }
    
    /**
     * A repeated request with the same target is ignored. A new target overwrites the stored
     * entry's target and reuses that entry, so the origin is kept: a view moved from (0,0) to
     * (1,0) and then to (2,0) ends two cells right of its origin.
     */
    public void moveItem(MovedItem item) {
        View targetView = item.targetView;
        MovedItem searchedItem = movedItemMap.get(targetView);
        
        boolean isExist = searchedItem != null;
        
        if (isExist) {
            if (searchedItem.newCellRect.equals(item.newCellRect))
                return;
            else {
                searchedItem.newCellRect.set(item.newCellRect);
                item = searchedItem;
            }
        }
        
        // The running animator is cancelled first so two animators do not fight over the
        // translation.
        item.cancelAnim();
        startItemMoveAnimation(item);
        
        movedItemMap.put(targetView, item);
    }
    
    private void startItemMoveAnimation(MovedItem item) {
        
        View targetView = item.targetView;
        
        int cellX = item.originCellRect.getCellX();
        int cellY = item.originCellRect.getCellY();
        // Cell size is the gap between the first two columns and rows; it only sets how far the
        // bounce reaches.
        int cellWidth = panelView.computeColumnLeft(1, panelView.getWidth()) - panelView.computeColumnLeft(0, panelView.getWidth());
        int cellHeight = panelView.computeRowTop(1, panelView.getHeight()) - panelView.computeRowTop(0, panelView.getHeight());
        
        int originLeft = panelView.computeColumnLeft(cellX, panelView.getWidth());
        int originTop = panelView.computeRowTop(cellY, panelView.getHeight());
        
        cellX = item.newCellRect.getCellX();
        cellY = item.newCellRect.getCellY();
        
        int newLeft = panelView.computeColumnLeft(cellX, panelView.getWidth());
        int newTop = panelView.computeRowTop(cellY, panelView.getHeight());
        
        // Translation is measured from the origin cell because the layout still places the view
        // there until completeMove.
        int dstTransX = newLeft - originLeft;
        int dstTransY = newTop - originTop;
        
        // Starting from the current translation lets a redirected item continue from wherever it
        // is mid-animation.
        PropertyValuesHolder tranxHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 
                targetView.getTranslationX(), dstTransX);
        PropertyValuesHolder tranyHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 
                targetView.getTranslationY(), dstTransY);
        ObjectAnimator transAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, tranxHolder, tranyHolder);
        transAnimator.setDuration(DURATION_TRANSANI_MS);
        
        // The delta points from the new cell back to the origin and is cut to -1, 0 or 1 per axis.
        // For origin (3,1) and new cell (1,1), (2,0) becomes (1,0), so the bounce swings a quarter
        // cell back toward the origin.
        int[] deltaVector = {
                item.originCellRect.getCellX() - item.newCellRect.getCellX(), 
                item.originCellRect.getCellY() - item.newCellRect.getCellY()};
        
        if (deltaVector[0] != 0)
            deltaVector[0] /= Math.abs(deltaVector[0]);
        if (deltaVector[1] != 0)
            deltaVector[1] /= Math.abs(deltaVector[1]);
        
        PropertyValuesHolder boundXProperty = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 
                dstTransX, dstTransX + deltaVector[0] * cellWidth / 4);
        PropertyValuesHolder boundYProperty = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 
                dstTransY, dstTransY + deltaVector[1] * cellHeight / 4);
        ObjectAnimator bounceAnim = ObjectAnimator.ofPropertyValuesHolder(targetView, boundXProperty, boundYProperty);
        bounceAnim.setDuration(DURATION_TRANSANI_MS);
        // The bounce reverses forever and stops only when cancelAnim cancels the set.
        bounceAnim.setRepeatCount(ObjectAnimator.INFINITE);
        bounceAnim.setRepeatMode(ObjectAnimator.REVERSE);
        
        AnimatorSet anis = new AnimatorSet();
        anis.playSequentially(transAnimator, bounceAnim);
        anis.start();
        
        item.animator = anis;
    }
    
    /**
     * Returns the map's live key set, which changes as items are moved and is emptied by
     * completeMove or cancelMove.
     */
    public final Set<View> getMovedItemsView() {
        return movedItemMap.keySet();
    }
    public final CellRect getLatestMovedRect(View view) {
        MovedItem movedItem = movedItemMap.get(view);
        return movedItem == null ? null : movedItem.newCellRect;
    }
    
    /**
     * A copy is returned because the map is cleared right after.
     */
    public Set<View> completeMove() {
        applyNewPosition();
        
        Set<View> itemKey = new HashSet<View>();
        itemKey.addAll((movedItemMap.keySet()));
        movedItemMap.clear();
        
        return itemKey;
    }
    public Set<View> cancelMove() {
        return cancelMove(true);
    }
    /**
     * With false, the restore runs with a duration of 0 and so snaps the views back.
     */
    public Set<View> cancelMove(boolean doingAnimation) {
        cancelAnimations(doingAnimation);
        
        Set<View> itemKey = new HashSet<View>();
        itemKey.addAll((movedItemMap.keySet()));
        movedItemMap.clear();
        
        return itemKey;
    }
    
    /**
     * Keeps each item's span, moves it to the target cell and updates the layout params so the
     * next layout places it there. The animation is cancelled before the translation is zeroed,
     * otherwise the looping bounce would set it again.
     */
    private void applyNewPosition() {
        
        for(View view : movedItemMap.keySet()) {
            
            MovedItem item = movedItemMap.get(view);
            
            CellRect cr = new CellRect(item.cellItem.getCellRect());
            int newCellX = item.newCellRect.getCellX();
            int newCellY = item.newCellRect.getCellY();
            cr.moveTo(newCellX, newCellY);
            item.cellItem.setCellRect(cr);
            
            CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams)view.getLayoutParams();
            lp.cellX = newCellX;
            lp.cellY = newCellY;
            
            item.cancelAnim();
            view.setTranslationX(0);
            view.setTranslationY(0);
        }
    }
    
    private void cancelAnimations(boolean doingAnimation) {
        for(View view : movedItemMap.keySet()) {
            
            MovedItem item = movedItemMap.get(view);
            item.cancelAnim();
            
            if (doingAnimation)
                startRestoreAnimation(item);
            else
                startRestoreAnimation(item, 0);
        }
    }
    
    private void startRestoreAnimation(MovedItem item) {
        startRestoreAnimation(item, DURATION_TRANSANI_MS);
    }
    
    /**
     * Animates both translations from their current values back to 0, returning the view to its
     * laid-out origin cell.
     */
    private void startRestoreAnimation(MovedItem item, long duration) {
        View targetView = item.targetView;
        
        PropertyValuesHolder tranxHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 
                targetView.getTranslationX(), 0);
        PropertyValuesHolder tranyHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 
                targetView.getTranslationY(), 0);
        ObjectAnimator transAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, tranxHolder, tranyHolder);
        transAnimator.setDuration(duration);
        transAnimator.start();
        
        item.animator = transAnimator;
    }
    
    /**
     * Package-level fields are read directly by the mover; animator holds whichever animation last
     * ran for this view.
     */
    public static class MovedItem {
        View targetView;
        CellItem cellItem;
        CellRect originCellRect;
        CellRect newCellRect;
        Animator animator;
        
        public MovedItem(View targetView, CellRect newRect) {
            this.targetView = targetView;
            // The view's tag must be a CellItem; its current rect becomes the origin.
            this.cellItem = (CellItem)targetView.getTag();
            // Both rects are new objects filled with set, so later changes to the source rects do
            // not reach this item.
            this.originCellRect = new CellRect();
            this.newCellRect = new CellRect();
            this.originCellRect.set(cellItem.getCellRect());
            this.newCellRect.set(newRect);
        }
        
        public void cancelAnim() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }
    }
}
