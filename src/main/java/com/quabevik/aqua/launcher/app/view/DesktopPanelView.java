/*
 * Extends the grid cell layout of one desktop panel with drop-cell highlighting, folder drop
 * frames, optional corner guides drawn around each cell, long-press detection on empty cells, and
 * a recursive routine that works out where items pushed aside by a drag would land. At a press and
 * at each move, touch handling records the nearest vacant cell into downCell and lastCell. The
 * long-click handler notifies its listener only when both cells match, meaning the press stayed on
 * one vacant cell. Setting a Panel as the tag reapplies grid size, padding and gaps from resource
 * arrays. The occupancy arrays the helpers take are indexed [row][column].
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.CellLayout;
import com.quabevik.aqua.launcher.view.IconLabelView;
import com.quabevik.aqua.launcher.view.drag.DropCellHighlighter;

import java.util.ArrayList;

import app.folder.FolderBackgroundAnimator;

public class DesktopPanelView extends CellLayout implements View.OnLongClickListener {
	/**
	 * The Rect passed is the view's reused cellRect, so a listener that keeps it must copy it.
	 */
	public static interface OnEmptyCellLongClickListener {
		void onEmptyCellLongClick(DesktopPanelView v, int cellX, int cellY, Rect cellRect);
	}

	public DropCellHighlighter dropDrawer;
	public FolderBackgroundAnimator folderDropDrawer;
	public boolean[][] occupiedCells;

	/**
	 * Each array is {column, row}; downCell holds the vacant cell found at the press and lastCell
	 * the one found at the latest move.
	 */
	public int[] downCell = new int[2];
	public int[] lastCell = new int[2];

	public Rect cellRect = new Rect();

	/**
	 * When false, onInterceptTouchEvent claims every touch, so children receive none.
	 */
	public boolean sendTouchEventToChildren = true;
	
	/**
	 * Set while a drag is in progress; cancelDrag calls expandIcon on it once and clears it.
	 */
	public IconLabelView.IconResizeAnimator pendingCallback;
	
	public OnEmptyCellLongClickListener emptyCellLongClickListener;

    public boolean showsGridGuides;
    public Drawable gridGuideDrawable;

    public DesktopPanelView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        initLayout();
        setFocusable(false);

    }
	
	/**
	 * Cells an item of width x height pixels takes, padding added before rounding up; at least one
	 * cell each way. Example: cell width 70, width 110, padding 30 gives 140 / 70 = 2 columns.
	 */
	public void getSpanForSize(int width, int height, int padding, int[] outSpan) {
		outSpan[0] = Math.max(1, (int) Math.ceil((double) (width + padding) / getCellWidth()));
		outSpan[1] = Math.max(1, (int) Math.ceil((double) (height + padding) / getCellHeight()));
	}

	/**
	 * Scans candidate top-left cells row by row from the top, each row left to right, and returns
	 * the first one where isOccupiedIn reports the span free, written as {x, y}. With a 4x4 grid
	 * and a 2x2 item the candidates run 0..2 both ways. If the span is larger than the grid the
	 * loops never run and false is returned with emptyCell unchanged. The array must have at least
	 * one row.
	 */
	public boolean findEmptyCell(int cellXCount, int cellYCount, int[] emptyCell, boolean[][] occupiedCell) {
	    final int xCount = occupiedCell.length;
	    final int yCount = occupiedCell[0].length;

	    for (int y = 0; y <= xCount - cellYCount; y++) {
	        for (int x = 0; x <= yCount - cellXCount; x++) {
				if (!isOccupiedIn(x, y, cellXCount, cellYCount, occupiedCell)) {
					emptyCell[0] = x;
                    emptyCell[1] = y;
                    return true;
	            }
	        }
	    }
	    
	    return false;
	}
	
	/**
	 * The span is clipped at the right and bottom edges: with 4 columns, cellX 3 and spanX 2, only
	 * column 3 is marked. There is no clipping at the top or left, so cellX and cellY must not be
	 * negative.
	 */
	public void markCells(int cellX, int cellY, int spanX, int spanY, boolean[][] markedCell, boolean value) {
		int xCount = markedCell.length;

		int maxX = Math.min(markedCell[0].length, cellX + spanX);
		int maxY = Math.min(xCount, cellY + spanY);
		for (int x = cellX; x < maxX; x++) {
			for (int y = cellY; y < maxY; y++) {
				markedCell[y][x] = value;
			}
		}
	}

    /**
     * The Rect holds cell coordinates: left and top are the first cell, and width and height are
     * the spans.
     */
    public void markRect(Rect rect, boolean[][] markedCell, boolean value) {
		markCells(rect.left, rect.top, rect.width(), rect.height(), markedCell, value);
	}
    
    /**
     * Clears the drop highlights immediately, fades out the folder frames, and undoes any icon
     * shrink made during the drag.
     */
    public void cancelDrag() {
    	dropDrawer.clearCells(true);
    	folderDropDrawer.fadeOutAll();
    	if (pendingCallback != null) {
    		pendingCallback.expandIcon();
    		pendingCallback = null;
    	}
    }
	
	/**
	 * Works out, without changing any view's layout params, where the children covering startRect
	 * would go if pushed along shiftDelta, and marks those places in newOccupied. Only one axis is
	 * used: horizontal when shiftDelta[0] is nonzero, vertical otherwise. If both are zero the
	 * loops never run. A null intersected moves nothing, because a child is handled only when its
	 * cell is unmarked there.
	 */
	public final void shiftViews(Rect startRect, int[] shiftDelta, boolean[][] newOccupied, boolean[][] intersected, boolean firstIteration) {
		int xStart, xEnd, xDir;
		int yStart, yEnd, yDir;
		
		xStart = xEnd = xDir = yStart = yEnd = yDir = 0;
		
		if (shiftDelta[0] != 0) {
			yStart = startRect.top;
			yEnd = startRect.bottom;
			xDir = shiftDelta[0];
			yDir = 1;
			
			// The scan along the push axis starts at the side facing away from the push direction.
			// A push left starts at the rightmost column and a push right at the leftmost.
			if (shiftDelta[0] < 0) {
				xStart = startRect.right - 1;
				xEnd = startRect.left;
			}
			else if (shiftDelta[0] > 0) {
				xStart = startRect.left;
				xEnd = startRect.right;
			}
		}
		else if (shiftDelta[1] != 0) {
			xStart = startRect.left;
			xEnd = startRect.right;
			yDir = shiftDelta[1];
			xDir = 1;
			
			if (shiftDelta[1] < 0) {
				yStart = startRect.bottom - 1;
				yEnd = startRect.top;
			}
			else if (shiftDelta[1] > 0) {
				yStart = startRect.top;
				yEnd = startRect.bottom;
			}
		}
		
		final int xStartFinal = xStart;
		final int yStartFinal = yStart;
		
		ArrayList<Rect> affectedRects = new ArrayList<Rect>();
		// Each loop condition covers both step signs; a step of 0 stops the loop before it starts.
		for (int y = yStart; (yDir > 0 && y < yEnd) || (yDir < 0 && y >= yEnd); y+=yDir) {
			for (int x = xStart; (xDir > 0 && x < xEnd) || (xDir < 0 && x >= xEnd); x+=xDir) {
				View child = getChildAtCell(x, y);
				if (child != null) {
					// cells already handled are marked in intersected
					boolean found = (intersected != null && !intersected[y][x]);
					if (found) {
						CellLayoutParams lp = (CellLayoutParams)child.getLayoutParams();
						final Rect oldRect = new Rect(lp.cellX, lp.cellY, lp.cellX+lp.spanX, lp.cellY+lp.spanY);
						markRect(oldRect, intersected, true);
						
						final Rect intersectRect = new Rect(oldRect);
						// These are distances from the scan's starting cell. On the first pass
						// they space the pushed items apart by how deep inside startRect they were
						// found.
						int xOffsetCount = Math.abs(x - xStartFinal);
						int yOffsetCount = Math.abs(y - yStartFinal);
						if (shiftDelta[0] < 0) {
							intersectRect.left = (startRect.left - lp.spanX);
							if (firstIteration)
								intersectRect.left -= xOffsetCount;
							intersectRect.right = (intersectRect.left + lp.spanX);
						}
						else if (shiftDelta[0] > 0) {
							// Example of a push right with startRect columns 2..4: a one-cell
							// child found at x=3 has offset 1, so it is first placed at columns
							// 5..6.
							intersectRect.left = startRect.right;
							if (firstIteration)
								intersectRect.left += xOffsetCount;
							intersectRect.right = (intersectRect.left + lp.spanX);
						}
						else if (shiftDelta[1] < 0) {
							intersectRect.top = (startRect.top - lp.spanY);
							if (firstIteration)
								intersectRect.top -= yOffsetCount;
							intersectRect.bottom = (intersectRect.top + lp.spanY);
						}
						else if (shiftDelta[1] > 0) {
							intersectRect.top = startRect.bottom;
							if (firstIteration)
								intersectRect.top += yOffsetCount;
							intersectRect.bottom = (intersectRect.top + lp.spanY);
						}
						
						// Steps the rectangle further along the push until it no longer overlaps
						// anything already placed in newOccupied.
						while (isOccupiedIn(intersectRect.left, intersectRect.top, intersectRect.width(), intersectRect.height(), newOccupied)) {
							intersectRect.offset(shiftDelta[0], shiftDelta[1]);
						}
						
							// On the first pass the rectangle is widened back toward startRect by
							// the offset. In the example above, left returns to 4, so columns 4..6
							// are reserved and recursed on.
							if (firstIteration) {
								if (shiftDelta[0] < 0)
									intersectRect.right += xOffsetCount;
								else if (shiftDelta[0] > 0)
									intersectRect.left -= xOffsetCount;
								else if (shiftDelta[1] < 0)
									intersectRect.bottom += yOffsetCount;
								else if (shiftDelta[1] > 0)
									intersectRect.top -= yOffsetCount;
							}
							
							markRect(intersectRect, newOccupied, true);
							
							affectedRects.add(intersectRect);
					}
				}
			}
		}
		
		// Recursion waits until the scan is complete, so every rectangle pushed in this pass is
		// reserved before any of them pushes further.
		for (Rect affected : affectedRects) {
			shiftViews(affected, shiftDelta, newOccupied, intersected, false);
		}
	}
	
	/**
	 * With a Panel tag, this sets the grid size and then resolves two nested resource arrays. The
	 * out-margin entry gives left, right and top padding at indexes 0, 1 and 2, with bottom
	 * padding set to 0. The in-margin entry gives the horizontal and vertical gaps at indexes 0
	 * and 1. A resource id of 0 leaves the current padding or gaps as they are. Each TypedArray is
	 * recycled once it has been read.
	 */
	public void applyPanelMargins() {
		Object tag = getTag();
		if (tag instanceof Panel) {
			Panel panel = (Panel)tag;
			setGridSize(panel.getNumXCells(), panel.getNumYCells(), null);
			
			int outMarginType = panel.getOutMargin();
			TypedArray typedArray = getResources().obtainTypedArray(R.array.panel_out_margins);
			int resourceId = typedArray.getResourceId(outMarginType, 0);
			typedArray.recycle();
			if (resourceId != 0) {
				typedArray = getResources().obtainTypedArray(resourceId);
				int paddingTop = typedArray.getDimensionPixelSize(2, 0);
				setPadding(typedArray.getDimensionPixelSize(0, 0), paddingTop, typedArray.getDimensionPixelSize(1, 0), 0);
				typedArray.recycle();
			}
			
			int inMarginType = panel.getInMargin();
			typedArray = getResources().obtainTypedArray(R.array.panel_in_margins);
			resourceId = typedArray.getResourceId(inMarginType, 0);
			typedArray.recycle();
			
			if (resourceId != 0) {
				typedArray = getResources().obtainTypedArray(resourceId);
				int hGap = typedArray.getDimensionPixelSize(0, 0);
				int vGap = typedArray.getDimensionPixelSize(1, 0);

				setHorizontalGap(hGap);
				setVerticalGap(vGap);
				typedArray.recycle();
			}
		}
		
	}
	
	/**
	 * Layering: folder frames are drawn below the children, and the grid guides and drop
	 * highlights above them.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		folderDropDrawer.drawFrames(canvas);
		super.dispatchDraw(canvas);
        if (showsGridGuides) {
            Drawable drawable = gridGuideDrawable;

            final int xCount = getNumXCells();
            final int yCount = getNumYCells();
            final int yCountOfLastRow = yCount - 1;
            final int xCountOfLastColumn = xCount - 1;

            for (int y = 0; y < yCount; y++) {
                int rowTop = getRowTop(y);
                // Each cell's box reaches to the middle of the gap next to its neighbours, plus
                // one pixel of overlap. With row 0 ending at 100 and row 1 starting at 120, row
                // 0's box ends at 111 and row 1's starts at 109.
                if (y > 0) {
                    int topRowBottom = getRowBottom(y-1);
                    rowTop = (topRowBottom + rowTop) / 2 - 1;
                }

                int rowBottom = getRowBottom(y);
                if (y < yCountOfLastRow) {
                    int bottomRowTop = getRowTop(y+1);
                    rowBottom = (bottomRowTop + rowBottom) / 2 + 1;
                }
                
                for (int x = 0; x < xCount; x++) {
                    int columnLeft = getColumnLeft(x);
                    if (x > 0) {
                        int leftColumnRight = getColumnRight(x-1);
                        columnLeft = (leftColumnRight + columnLeft) / 2 - 1;
                    }

                    int columnRight = getColumnRight(x);
                    if (x < xCountOfLastColumn) {
                        int rightColumnLeft = getColumnLeft(x+1);
                        columnRight = (rightColumnLeft + columnRight) / 2 + 1;
                    }

                    // A corner is skipped only when the same child also covers both neighbouring
                    // cells on that corner's sides. The top-left corner is skipped when the child
                    // covers the cells to the left and above; the other three corners follow the
                    // same rule with their own sides.
                    View child = getChildAtCell(x, y);
                    boolean leftTop, rightTop, rightBottom, leftBottom;
                    leftTop = rightTop = rightBottom = leftBottom = true;
                    if (child != null) {
                        leftTop = !(x > 0 && child == getChildAtCell(x - 1, y));
                        rightTop = !(y > 0 && child == getChildAtCell(x, y - 1));
                        rightBottom = !(x < xCountOfLastColumn && child == getChildAtCell(x + 1, y));
                        leftBottom = !(y < yCountOfLastRow && child == getChildAtCell(x,y + 1));
                    }

                    // The same drawable is placed at the four corners, turned a quarter turn
                    // further at each one. The translations add up to zero, so the canvas origin
                    // is back where it started for the next cell.
                    canvas.translate(columnLeft, rowTop);
                    if (leftTop || rightTop)
                        drawable.draw(canvas);

                    canvas.translate(columnRight - columnLeft, 0);
                    if (rightTop || rightBottom) {
                        canvas.rotate(90);
                        drawable.draw(canvas);
                        canvas.rotate(-90);
                    }

                    canvas.translate(0, rowBottom - rowTop);
                    if (rightBottom || leftBottom) {
                        canvas.rotate(180);
                        drawable.draw(canvas);
                        canvas.rotate(-180);
                    }

                    canvas.translate(columnLeft - columnRight, 0);
                    if (leftBottom || leftTop) {
                        canvas.rotate(270);
                        drawable.draw(canvas);
                        canvas.rotate(-270);
                    }

                    canvas.translate(-columnLeft, -rowBottom);
                }
            }
        }
        dropDrawer.drawCells(canvas);
	}

	public DropCellHighlighter getDropDrawer() {
		return dropDrawer;
	}

	public FolderBackgroundAnimator getFolderDropDrawer() {
		return folderDropDrawer;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!sendTouchEventToChildren)
			return true;
		
		return super.onInterceptTouchEvent(event);
	}
	
	/**
	 * The listener fires only when the vacant cell at the press matches the one at the latest
	 * move. Returning false reports the long click as not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (lastCell[0] == downCell[0] && lastCell[1] == downCell[1]) {
			if (emptyCellLongClickListener != null) {
				int x = downCell[0];
				int y = downCell[1];
				
				Rect targetRect = this.cellRect;
				getCellRect(x, y, 1, 1, targetRect);
				
				emptyCellLongClickListener.onEmptyCellLongClick(this, x, y, targetRect);
			}
		}

		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the parent DesktopView has item touch disabled, every touch is consumed without
		// updating the cells or calling the superclass.
		if (getParent() instanceof DesktopView && ((DesktopView)getParent()).itemTouchDisabled) return true;
		
		// On a press both arrays get the same nearest vacant 1x1 cell, so a press that never moves
		// passes the long-click check.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
        	pointToCell((int)event.getX(), (int)event.getY(), this.downCell);

        	int tempDownCellX = downCell[0];
        	int tempDownCellY = downCell[1];
        	findNearestVacantCell(tempDownCellX, tempDownCellY, 1, 1, downCell);
        	lastCell[0] = downCell[0];
        	lastCell[1] = downCell[1];
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
        	pointToCell((int)event.getX(), (int)event.getY(), this.lastCell);
        	
        	int tempLastCellX = lastCell[0];
        	int tempLastCellY = lastCell[1];
        	findNearestVacantCell(tempLastCellX, tempLastCellY, 1, 1, lastCell);
        }
		
        return super.onTouchEvent(event);
	}
	

	
	/**
	 * Called from the constructor; it creates the drawers that dispatchDraw and cancelDrag rely on
	 * before any draw happens. The guide drawable's bounds sit at the origin, so the translations
	 * in dispatchDraw alone position it. Children may draw outside their cells.
	 */
	@Override
	public void initLayout() {
		super.initLayout();
		
		dropDrawer = new DropCellHighlighter(this);
		folderDropDrawer = new FolderBackgroundAnimator(this);
		
		setOnLongClickListener(this);
		
		gridGuideDrawable = getResources().getDrawable(R.drawable.desktop_panel_grid_guide_lt);
        gridGuideDrawable.setBounds(0, 0, gridGuideDrawable.getIntrinsicWidth(), gridGuideDrawable.getIntrinsicHeight());
		
		setClipChildren(false);
	} 

	public void setOnEmptyCellLongClickListener(
			OnEmptyCellLongClickListener emptyCellLongClickListener) {
		this.emptyCellLongClickListener = emptyCellLongClickListener;
	}
	
	public void setSendTouchEventToChildren(boolean sendTouchEventToChildren) {
		this.sendTouchEventToChildren = sendTouchEventToChildren;
	}

    /**
     * Nothing is redrawn when the value does not change.
     */
    public void setShowsGridGuides(boolean showsGridGuides) {
        if (this.showsGridGuides == showsGridGuides)
            return;
        this.showsGridGuides = showsGridGuides;
        invalidate();
    }
    
    /**
     * Every setTag reapplies the panel margins; a tag that is not a Panel leaves the layout as it
     * is.
     */
    @Override
    public void setTag(Object tag) {
    	super.setTag(tag);
    	
    	applyPanelMargins();
    }
}
