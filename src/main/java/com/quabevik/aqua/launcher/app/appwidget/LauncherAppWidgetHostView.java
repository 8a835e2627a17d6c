/*
 * Widget view that detects long presses over the whole widget, reports its bounds to the provider,
 * lets the host veto RemoteViews updates and tells the framework its size in dp. Every touch
 * passes through a gesture detector before normal dispatch, so a long press fires performLongClick
 * even when widget content handles the touch. Layout changes send an ordered broadcast addressed
 * to the provider with the new bounds. Size changes recompute padding-adjusted dp sizes, but only
 * for views tagged with an AppWidgetItem that has an id.
 */
package com.quabevik.aqua.launcher.app.appwidget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.Panel;

public class LauncherAppWidgetHostView extends AppWidgetHostView {
    private static final String TAG = "LauncherAppWidgetHostView";
    private static final boolean DEBUG = false;
    private static final int APPWIDGET_MIN_SIZE = 16;
    private AppWidgetUpdateCallback widgetUpdateCallback;
    private GestureDetector gestureDetector;
    /**
     * onDown returns true so the detector keeps tracking the gesture and can report a long press;
     * on a long press the pressed state is cleared before the long-click handlers run.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
        @Override
        public void onLongPress(MotionEvent ev) {
            dispatchSetPressed(false);
            performLongClick();
        }
    };
    
	public LauncherAppWidgetHostView(Context context, AppWidgetUpdateCallback widgetUpdateCallback) {
	    super(context);
	    this.widgetUpdateCallback = widgetUpdateCallback;
	    gestureDetector = new GestureDetector(context, gestureListener);
	    // Double-tap callbacks are turned off; only down and long press are used.
	    gestureDetector.setOnDoubleTapListener(null);
	    
	    addOnLayoutChangeListener(new OnLayoutChangeListener() {
            // Last bounds broadcast; it starts empty, so the first layout with any non-zero edge
            // sends.
            private Rect boundary = new Rect();
            
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                if (boundary.left != left || boundary.top != top || boundary.right != right || boundary.bottom != bottom) {
                    boundary.set(left, top, right, bottom);
                    try {
                        int id = getAppWidgetId();
                        final AppWidgetProviderInfo info = getAppWidgetInfo();
                        // Sends only when there is a widget id or a known provider. The intent is
                        // addressed to that provider and carries the id and the view's
                        // parent-relative bounds as source bounds.
                        if (id != 0 || (info != null && info.provider != null)) {
                            final Intent intent = new Intent("com.quabevik.aqua.appwidget.CHANGE_SOURCE_BOUNDS");
                            intent.setComponent(info != null ? info.provider : null);
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                            intent.setSourceBounds(boundary);
                            getContext().sendOrderedBroadcast(intent, null);
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        });
	}
	
	@Override
	protected View getErrorView() {
	    return super.getErrorView();
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Every event reaches the detector before normal dispatch, so long presses are seen even
	    // when a child consumes the touch.
	    gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Consumes any touch no child took, so the rest of the gesture keeps arriving at this
	    // view.
	    return true;
	};

    @Override
    public void updateAppWidget(RemoteViews remoteViews) {
        // The host callback returns true during a background restart, and the update is then
        // dropped.
        if (!widgetUpdateCallback.updateAppWidget(this, remoteViews))
            super.updateAppWidget(remoteViews);
    }
    
    @SuppressLint("NewApi")
    public void updateAppWidgetHostView(int w, int h) {
        // updateAppWidgetSize exists only from API 16, so older releases report nothing.
        if(Build.VERSION.SDK_INT >= 16) {
            Resources r = getResources();
            DisplayMetrics metrics = r.getDisplayMetrics();
            float density = metrics.density;
            int xPaddingDips = 0;
            int yPaddingDips = 0;
            // Pixels become dp by dividing by density and truncating. Example: 300 px at density 2
            // gives 150 dp.
            int widthDips = (int)(w / density);
            int heightDips = (int)(h / density);
            Rect padding = new Rect();
            
            int left, top, right, bottom;
            Object tag = getTag();
            // Tagged items use the framework's per-provider default padding. Other views look up
            // the platform padding dimens by name and fall back to this library's own dimens when
            // a name is not found (identifier 0).
            if (tag instanceof AppWidgetItem) {
                padding = getDefaultPaddingForWidget(getContext(), ((AppWidgetItem)tag).getProviderName(), padding);
                
                left = padding.left;
                top = padding.top;
                right = padding.right;
                bottom = padding.bottom;
            } else {
                int left_id = r.getIdentifier("default_app_widget_padding_left", "dimen", "android");
                int top_id = r.getIdentifier("default_app_widget_padding_top", "dimen", "android");
                int right_id = r.getIdentifier("default_app_widget_padding_right", "dimen", "android");
                int bottom_id = r.getIdentifier("default_app_widget_padding_bottom", "dimen", "android");
                
                if (left_id != 0)
                    left = r.getDimensionPixelSize(left_id);
                else 
                    left = r.getDimensionPixelSize(R.dimen.default_app_widget_padding_left);
                if (top_id != 0)
                    top = r.getDimensionPixelSize(top_id);
                else 
                    top = r.getDimensionPixelSize(R.dimen.default_app_widget_padding_top);
                if (left_id != 0)
                    right = r.getDimensionPixelSize(right_id);
                else 
                    right = r.getDimensionPixelSize(R.dimen.default_app_widget_padding_right);
                if (left_id != 0)
                    bottom = r.getDimensionPixelSize(bottom_id);
                else 
                    bottom = r.getDimensionPixelSize(R.dimen.default_app_widget_padding_bottom);
            }
            
            // Padding is converted the same way; for example, 16 + 16 px at density 2 gives 16 dp.
            xPaddingDips = (int)((left+right)/ density);
            yPaddingDips = (int)((top+bottom)/ density);
            
            int preCalculatedWidth = widthDips - xPaddingDips;
            int preCalculatedHeight = heightDips - yPaddingDips;
            
            // Keeps at least 16 dp of content after padding. Example: 40 px wide at density 2 is
            // 20 dp; minus 16 dp of padding that leaves 4, so the width becomes 16 + 16 = 32 dp.
            if (preCalculatedWidth < APPWIDGET_MIN_SIZE) {
                widthDips = xPaddingDips + APPWIDGET_MIN_SIZE;
            }
            if (preCalculatedHeight < APPWIDGET_MIN_SIZE) {
                heightDips = yPaddingDips + APPWIDGET_MIN_SIZE;
            }
            
            // Reports the same value as min and max on each axis, with no extra options.
            updateAppWidgetSize(null, widthDips, heightDips, widthDips, heightDips);
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Object tag = getTag();
        if (tag instanceof AppWidgetItem) {
            AppWidgetItem item = (AppWidgetItem)tag;
            
            // Only items with an id other than -1 report a size.
            if (item.getAppWidgetId() != -1) {
                updateAppWidgetHostView(w, h);
            }
        }
    }
    
    
	/**
	 * Builds a debug description, or null for a null item. The parent must be a Panel, or the cast
	 * throws.
	 */
	String getWidgetItemDescriptionString(final AppWidgetItem item) {
	    String ret;
	    
        if (item == null) {
            ret = null;
        } else {
            ret = "";
            ItemContainer panel = item.getParent();
            ret += "provider : " + item.getProviderName().getPackageName();
            ret += ", panel index : " + ((Panel)panel).getOrder();
            ret += ", item position  :" + item.getCellRect();
        }
        
        return ret;
	}
	
}
