/*
 * Turns raw touch events on a floating icon into tap, drag, snap-to-edge and delete-zone
 * callbacks. A shared DragCondition holds the screen metrics, the down point, the dragging and
 * delete-zone flags, and the persisted position. A down records the start point, and a move past
 * the touch slop starts a drag that follows the finger. Release snaps the icon to the nearer side
 * and saves the position, then reports either a tap or a drag end. Every branch returns false, so
 * the event is never consumed here.
 */
package jp.co.weltalin.android.saloon.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import floatingicon.DragCondition;

import kotlin.Pair;
import kotlin.Unit;

public final class FloatingIconTouchListener implements View.OnTouchListener {
    /**
     * Mutable state shared across events; downX and downY from ACTION_DOWN must be set before any
     * move is measured.
     */
    public final DragCondition condition;
    public final Function1<? super Boolean, Unit> setIsDragging;
    public final Function0<Unit> onTap;
    public final Function0<Unit> onDragEnd;
    public final Function3<? super Boolean, ? super Float, ? super Float, Unit> setPosition;
    public final Function1<? super Boolean, Unit> setOnDragDeleteZone;

    public FloatingIconTouchListener(DragCondition condition, Function1<? super Boolean, Unit> setIsDragging, Function0<Unit> onTap, Function0<Unit> onDragEnd, Function3<? super Boolean, ? super Float, ? super Float, Unit> setPosition, Function1<? super Boolean, Unit> setOnDragDeleteZone) {
        this.condition = condition;
        this.setIsDragging = setIsDragging;
        this.onTap = onTap;
        this.onDragEnd = onDragEnd;
        this.setPosition = setPosition;
        this.setOnDragDeleteZone = setOnDragDeleteZone;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int translationX = (int) view.getTranslationX();
        int translationY = (int) view.getTranslationY();
        // The icon's bounds in translation space; for example, translation (100, 200) and size
        // 60x80 give Rect(100, 200, 160, 280).
        Rect area = new Rect(translationX, translationY, view.getWidth() + translationX, view.getHeight() + translationY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                condition.downX = event.getRawX();
                condition.downY = event.getRawY();
                return false;
            case MotionEvent.ACTION_UP:
                // Clears the flag without calling setOnDragDeleteZone.
                condition.onDeleteZone = false;
                // Snap to the nearer horizontal edge and clamp the vertical position
                int x;
                // The horizontal centre is compared with half the screen width: with the rect
                // above and screenWidth 1080, 130 < 540, so x = -edgeOffset.
                if ((area.left + area.right) / 2 < condition.screenWidth / 2) {
                    x = -condition.edgeOffset;
                } else {
                    x = condition.rightEdgeX;
                }
                int top = area.top;
                int minTop = -condition.edgeOffset;
                // With edgeOffset 10 and maxTop 1500, a top of -40 becomes -10, a top of 1600
                // becomes 1500, and 700 stays 700.
                Pair<Integer, Integer> position = new Pair<>(x, top >= minTop ? top > condition.maxTop ? condition.maxTop : top : minTop);
                // The snapped position is persisted before any tap or drag-end callback runs; the
                // first setPosition argument is true on release and false while moving.
                Context context = condition.contextProvider.invoke();
                condition.savedX.setValue(context, position.getFirst());
                condition.savedY.setValue(context, position.getSecond());
                setPosition.invoke(Boolean.TRUE, Float.valueOf(position.getFirst().intValue()), Float.valueOf(position.getSecond().intValue()));
                if (condition.dragging) {
                    setIsDragging.invoke(Boolean.FALSE);
                    condition.dragging = false;
                    // A drag counts as ending in the delete zone when the icon's top is above
                    // deleteZoneHeight; a release without a drag counts as a tap.
                    if (area.top < condition.deleteZoneHeight) {
                        onDragEnd.invoke();
                    }
                } else {
                    onTap.invoke();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Slop is checked per axis from the down point. With touchSlop 8, down (500, 500)
                // and raw (505, 510), dx 5 is within it but dy 10 is not, so the move counts as a
                // drag. A later move back within the slop leaves the position unchanged.
                if (!(Math.abs(condition.downX - event.getRawX()) <= ((float) condition.touchSlop)) || !(Math.abs(condition.downY - event.getRawY()) <= ((float) condition.touchSlop))) {
                    if (!condition.dragging) {
                        setIsDragging.invoke(Boolean.TRUE);
                        condition.dragging = true;
                    }
                    // Callbacks fire only on entering or leaving the zone, not on every move; the
                    // test uses the icon's top before this move's new position.
                    if (area.top < condition.deleteZoneHeight) {
                        if (!condition.onDeleteZone) {
                            setOnDragDeleteZone.invoke(Boolean.TRUE);
                            condition.onDeleteZone = true;
                        }
                    } else if (condition.onDeleteZone) {
                        setOnDragDeleteZone.invoke(Boolean.FALSE);
                        condition.onDeleteZone = false;
                    }
                    // Centres the icon horizontally on the finger and puts its bottom edge at it;
                    // raw (500, 900) with a 60x80 icon gives (470, 820).
                    setPosition.invoke(Boolean.FALSE, Float.valueOf(event.getRawX() - ((area.right - area.left) / 2)), Float.valueOf(event.getRawY() - (area.bottom - area.top)));
                    return false;
                }
                return false;
            default:
                // Any other action, including ACTION_CANCEL, clears dragging and the delete-zone
                // state, notifying the callbacks when either was set.
                if (condition.dragging) {
                    setIsDragging.invoke(Boolean.FALSE);
                }
                condition.dragging = false;
                if (condition.onDeleteZone) {
                    setOnDragDeleteZone.invoke(Boolean.FALSE);
                    condition.onDeleteZone = false;
                }
                return false;
        }
    }
}
