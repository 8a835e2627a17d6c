/*
 * Reorders a ViewGroup's children by drag and drop, keeping a placeholder at the index the
 * callback computes. Calls run in this order: startDrag detaches the dragged child and records its
 * index, onDragEnter decides acceptance, and each onDragOver repositions the placeholder. onDrop
 * then inserts the dragged view, or a new view for another source, at the last placeholder index.
 * alignMoveAnimationFinish reveals a hidden new view, and onDropCompleted restores the original
 * child if the drop failed.
 */
package com.quabevik.aqua.launcher.view.drag;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;


public class SimpleDragDropViewGroupTemplate {
	public interface Callback {
		public int findDropIndex(DragOperation dragInfo, int dropViewIndex);
		public View createDropView(DragOperation dragInfo);
		public View createNewViewFromOtherSource(DragOperation dragInfo);
	}

	private final Callback cb;
	private final ViewGroup viewGroup;
	
	private final DropTargetListener dragSource;
	private final DropTarget dropTarget;
	
	/**
	 * Stays -1 until a drag-over places the placeholder; ViewGroup.addView treats -1 as append.
	 */
	private int dropIndex = -1;

	private View dragOriginView;
	private int dragOriginIndex;

	private boolean dropAccepted;
	private View dropView;
	private View finalDropView;
	
	public SimpleDragDropViewGroupTemplate(ViewGroup viewGroup, DropTargetListener dragSource, DropTarget dropTarget, Callback cb) {
		this.viewGroup = viewGroup;
		this.dragSource = dragSource;
		this.dropTarget = dropTarget;
		this.cb = cb;
	}
	
	public SimpleDragDropViewGroupTemplate(ViewGroup viewGroup, Callback cb) {
		// The ViewGroup must implement both DropTargetListener and DropTarget, or the casts throw.
		this(viewGroup, (DropTargetListener)viewGroup, (DropTarget)viewGroup, cb);
	}
	
	public void startDrag(DragController dragController, View view, Object dragInfo) {
		dragOriginView = view;
		dragOriginIndex = viewGroup.indexOfChild(view);
		
		dragController.startDragFromView(view, dragSource, dragInfo);
		
		// The child is hidden and detached after the controller starts the drag, so the other
		// children close the gap; the recorded index lets a failed drop put it back.
		dragOriginView.setVisibility(View.INVISIBLE);
		viewGroup.removeView(dragOriginView);
	}
	
	public void onDropCompleted(boolean success) {
		dragOriginView.setVisibility(View.VISIBLE);
		
		if (!success) {
			// The child is re-added only when nothing else has attached it, because ViewGroup
			// rejects a child that already has a parent.
			int index = viewGroup.indexOfChild(dragOriginView);
			if (index < 0) {
				viewGroup.addView(dragOriginView, dragOriginIndex);
			}
		}
		
		dragOriginView = null;
	}
	
	public void onDragEnter(DragOperation dragInfo) {
		dropAccepted = dropTarget.canAcceptDrop(dragInfo);
	}

	public void onDragOver(DragOperation dragInfo) {
		if (!dropAccepted)
			return;
		
		Context context = viewGroup.getContext();
		
		int newIndex;
		if (dropView != null) {
			int dropViewIndex = viewGroup.indexOfChild(dropView);
			
			newIndex = cb.findDropIndex(dragInfo, dropViewIndex);
			
			if (dropViewIndex != -1) {
				// If the placeholder is already at the wanted index, or already last when the end
				// (-1) is wanted, returning avoids a remove, add and relayout on every move.
				if (newIndex == dropViewIndex || (newIndex == -1 && dropViewIndex == viewGroup.getChildCount() - 1)) {
					return;
				} else {
					viewGroup.removeView(dropView);
				}
			}
		} else {
			newIndex = cb.findDropIndex(dragInfo, -1);
			
			dropView = cb.createDropView(dragInfo);
		
			// Invisible placeholder when the callback supplies no drop view
			if (dropView == null) {
				dropView = new View(context);
				dropView.setBackgroundColor(Color.BLACK);
				dropView.setVisibility(View.INVISIBLE);
			}
		}
		
		viewGroup.addView(dropView, newIndex);
		viewGroup.requestLayout();
		
		dropIndex = newIndex;
	}
	
	public View onDrop(DragOperation dragInfo) {
		// A drop from this group's own drag reuses the detached original; a drop from elsewhere
		// gets a new view, hidden until alignMoveAnimationFinish.
		if (dragInfo.source == dragSource) {
			finalDropView = dragOriginView;
		} else {
			finalDropView = cb.createNewViewFromOtherSource(dragInfo);
			finalDropView.setVisibility(View.INVISIBLE);
		}
		
		viewGroup.addView(finalDropView, dropIndex);
		
		return finalDropView;
	}
	
	public void alignMoveAnimationFinish() {
		if (finalDropView != null) {
			finalDropView.setVisibility(View.VISIBLE);
			finalDropView = null;
		}
	}

	public void onDragExit(DragOperation dragInfo) {
		if (dropView != null && viewGroup.indexOfChild(dropView) != -1) {
			viewGroup.removeView(dropView);
			dropView = null;
		}
	}

	public int getDragOriginIndex() {
		return dragOriginIndex;
	}
	
	public int getDropIndex() {
		return dropIndex;
	}
}
