/*
 * Draws a folder's launcher icon: an optional background stretched to the bounds, then, unless
 * IconUtils reports a custom icon for the folder, up to four child icons in a two-by-two grid
 * inside the background's padding. Setting a folder or an explicit drawable sequence copies the
 * first four children and binds their callbacks, and the background's, to this object, so any
 * invalidation from them redraws the whole icon. The static helpers find an instance either
 * directly or wrapped once in a DecoredResizableIconDrawable. The grid margin is a static pixel
 * value computed once from the first constructing context and then shared.
 */
package com.quabevik.aqua.launcher.app.view.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.quabevik.aqua.launcher.app.myicon.IconUtils;
import com.quabevik.aqua.launcher.app.myicon.MyIconDrawable;
import com.quabevik.aqua.launcher.app.myicon.ResIconDrawable;
import com.quabevik.aqua.launcher.app.view.FakeAppIconDrawable;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.view.DecoredResizableIconDrawable;
import com.quabevik.aqua.launcher.view.ResizableIconDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderIconDrawable extends Drawable implements Drawable.Callback {
    
    private static final int MARGIN_BETWEEN_ICONS_IN_DP = 4;
    private static final int MAX_PREVIEW_ICONS = 4;
    /**
     * -1 means not yet computed; initSizes fills it once and every later instance reuses that
     * value.
     */
    private static int sMarginBetweenIcons = -1;
    
    private Context context;
    private Folder folder;
    private Drawable backgroundDrawable;
    /**
     * When true, draw neither refreshes nor paints the background and never rereads its padding,
     * so the grid keeps whatever padding was last read (zero if none was).
     */
    private boolean ignoreBackgroundDrawable;
    
    private List<Drawable> childIcons = new ArrayList<Drawable>();
    /**
     * Scratch output for getTranslationFromIndex, x at index 0 and y at index 1, reused on every
     * draw.
     */
    private int[] tempTranslationValue = new int[2];
    
    private final Rect subIconRect = new Rect();
    private final Rect paddingRect = new Rect();
    /**
     * Drawables whose callback was set to this object, kept so the next rebind can detach them.
     */
    private final List<Drawable> lastRenderDrawables = new ArrayList<Drawable>();

    private ColorFilter colorFilter;
    private int alpha;
    
    public FolderIconDrawable(Context context) {
        this.context = context;
        this.alpha = 255;
        initSizes();
    }
    
    /**
     * Unwraps only one DecoredResizableIconDrawable level; deeper wrapping returns false.
     */
    public static boolean hasFolderIconDrawable(Drawable iconDrawable) {
        if (iconDrawable instanceof FolderIconDrawable)
            return true;
        
        if (iconDrawable instanceof DecoredResizableIconDrawable) {
            iconDrawable = ((DecoredResizableIconDrawable)iconDrawable).getIconDrawable();
            if (iconDrawable instanceof FolderIconDrawable)
                return true;
        }
        
        return false;
    }
    
    /**
     * Uses the same one-level unwrapping as hasFolderIconDrawable; if nothing is found the
     * drawable is left untouched and false is returned.
     */
    public static boolean updateFolder(Drawable iconDrawable, Folder folder) {
        FolderIconDrawable folderIconDrawable = null;
        if (iconDrawable instanceof FolderIconDrawable) {
            folderIconDrawable = (FolderIconDrawable)iconDrawable;
        } else if (iconDrawable instanceof DecoredResizableIconDrawable) {
            iconDrawable = ((DecoredResizableIconDrawable)iconDrawable).getIconDrawable();
            if (iconDrawable instanceof FolderIconDrawable) {
                folderIconDrawable = (FolderIconDrawable)iconDrawable;
            }
        }
        
        if (folderIconDrawable!= null) {
            folderIconDrawable.setFolder(folder);
            return true;
        }
        
        return false;
    }
    
    public FolderIconDrawable(Context context, Folder folder) {
        this(context);
        setFolder(folder);
    }
    
    private void initSizes() {
        if (sMarginBetweenIcons == -1) {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: at density 2.0, 4dp gives 8px; the cast drops any fractional pixel.
            sMarginBetweenIcons = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_BETWEEN_ICONS_IN_DP, metrics);
        }
    }
    
    public void setIgnoreBackgroundDrawable(boolean ignore) {
        this.ignoreBackgroundDrawable = ignore;
    }
    
    public void setFolder(Folder folder) {
        // Only as many drawables as MAX_PREVIEW_ICONS are pulled from the adapter's iterator.
        setFolderWithDrawables(folder, new FolderChildrenAdapter(context, folder));
    }
    
    public synchronized void setFolderWithDrawables(final Folder folder, Iterable<Drawable> drawables) {
        this.folder = folder;
        
        setChildIcons(drawables);
        // Folder must be non-null, since its background drawable is read here.
        setBackgroundDrawable(folder.getBgIconDrawable());
    }
    
    public void setChildIcons(Iterable<Drawable> drawables) {
        setChildIcons(drawables.iterator());
    }
    
    public synchronized void setChildIcons(Iterator<Drawable> drawables) {
        childIcons.clear();
        
        // Stops at four even if more remain, leaving the rest of the iterator unconsumed; a null
        // element passes through cloneDrawable unchanged and is skipped later by binding and
        // drawing.
        while (drawables.hasNext() && childIcons.size()<MAX_PREVIEW_ICONS) {
            Drawable d = drawables.next();
            // Known icon types are copied, so the bounds, alpha and color filter set in draw land
            // on the copy; other drawables are bound and modified directly.
            d = cloneDrawable(d);
            childIcons.add(d);
        }
        
        // bind all drawables.
        updateDrawablsCallback(childIcons);
        invalidateSelf();
    }

    /**
     * MyIconDrawable and ResIconDrawable are rebuilt from their icon URI, FakeAppIconDrawable is
     * rebuilt around a copy of its inner icon, and AppIconDrawable uses clone(); any other type,
     * including other ResizableIconDrawable subclasses, is returned as is.
     */
    private Drawable cloneDrawable(Drawable drawable) {
        Drawable result = drawable;
        
        if (drawable instanceof ResizableIconDrawable) {
            if (drawable instanceof MyIconDrawable) {
                MyIconDrawable originIconDrawable = (MyIconDrawable) drawable;
                result = new MyIconDrawable(originIconDrawable.getIconUri(), false);
            } else if (drawable instanceof ResIconDrawable) {
                ResIconDrawable originIconDrawable = (ResIconDrawable) drawable;
                result = new ResIconDrawable(originIconDrawable.getIconUri(), false);
            }
        } else if (drawable instanceof FakeAppIconDrawable) {
            FakeAppIconDrawable fakeIconDrawble = (FakeAppIconDrawable)drawable;
            
            Drawable iconDrawable = fakeIconDrawble.getIconDrawable();
            Drawable clonedDrawable = cloneDrawable(iconDrawable); // safe recursive call.
            
            // The copy always gets the DownloadApp type whatever the source's type was, and
            // drawing of that type is then turned off.
            FakeAppIconDrawable fakeIconDrawble1 = new FakeAppIconDrawable(context, clonedDrawable, FakeAppIconDrawable.FakeType.DownloadApp);
            fakeIconDrawble1.setEnableFakeTypeDraw(false);
            
            result = fakeIconDrawble1;
        } else if (drawable instanceof ApplicationData.AppIconDrawable) {
        	ApplicationData.AppIconDrawable appIcon = (ApplicationData.AppIconDrawable) drawable;
        	result = (Drawable) appIcon.clone();
        }
        
        return result;
    }
    
    public int getChildIconsCount() {
        return childIcons.size();
    }

    public void setBackgroundDrawable(Drawable drawable) {
        // Setting the same instance does nothing; the old background is detached only if its
        // callback still points here, so a callback set by another owner is kept.
        if (backgroundDrawable != drawable) {
            if (backgroundDrawable != null && backgroundDrawable.getCallback()==this)
                backgroundDrawable.setCallback(null);
            backgroundDrawable = drawable;
            if (backgroundDrawable != null)
                backgroundDrawable.setCallback(this);
            
            invalidateSelf();   
        }
    }
    
    public Drawable getFolderBgDrawable() {
        return backgroundDrawable;
    }
    
    @Override
    public int getIntrinsicWidth() {
        // Without a background this falls back to Drawable's default of -1, meaning no intrinsic
        // size.
        return backgroundDrawable != null ? backgroundDrawable.getIntrinsicWidth() : super.getIntrinsicWidth();
    }
    
    @Override
    public int getIntrinsicHeight() {
        return backgroundDrawable != null ? backgroundDrawable.getIntrinsicHeight() : super.getIntrinsicHeight();
    }

    /**
     * Detaching runs before binding, so a drawable present in both lists ends up bound here.
     */
    private void updateDrawablsCallback(List<Drawable> curDawables) {
        // unbind prevoius drawables.
        for (Drawable d : lastRenderDrawables) {
            if (d.getCallback() == this)
                d.setCallback(null);
        }
        lastRenderDrawables.clear();
        
        // bind current drawables.
        if (curDawables != null) {
            for(Drawable d : curDawables) {
                if (d!=null) {
                    d.setCallback(this);
                    lastRenderDrawables.add(d);
                }
            }
        }
    }
    
    private boolean isNeedToDrawApplication() {
    	return !IconUtils.hasCustomIcon(folder);
    }
    
    public synchronized void draw(Canvas canvas) {
        // A resizable background that is not ready is asked to refresh before it is drawn.
        if (backgroundDrawable instanceof ResizableIconDrawable && !ignoreBackgroundDrawable) {
            ResizableIconDrawable iconDrawable = (ResizableIconDrawable)backgroundDrawable;
            if (!iconDrawable.isReady())
                iconDrawable.refresh();
        }
        
        boolean isNeedToDrawAppIcon = isNeedToDrawApplication();
        
        final Rect bounds = getBounds();
        final int width = bounds.width();
        final int height = bounds.height();
    
        final int saveCount = canvas.save();
        // All drawing below uses local coordinates with the bounds' top-left as origin;
        // restoreToCount at the end undoes this and any nested saves.
        canvas.translate(bounds.left, bounds.top);
        
        if (backgroundDrawable!=null && !ignoreBackgroundDrawable) {
            // Padding is read only here, so the grid follows the background's padding whenever one
            // is drawn.
            backgroundDrawable.getPadding(paddingRect);
            
            backgroundDrawable.setBounds(0, 0, width, height);
            backgroundDrawable.setAlpha(alpha);
            backgroundDrawable.setColorFilter(colorFilter);
            backgroundDrawable.draw(canvas);
        }
        
        if (isNeedToDrawAppIcon) {
            // Two cells and one margin share the padded width; example: width 100, padding 10 each
            // side, margin 8 gives (100-20-8)/2 = 36.
            final int appIconWidth = (width-paddingRect.left-paddingRect.right-sMarginBetweenIcons)/2;
            final int appIconHeight = (height-paddingRect.top-paddingRect.bottom-sMarginBetweenIcons)/2;
            subIconRect.set(0, 0, appIconWidth, appIconHeight);
            
            final int iconCount = childIcons.size();
            for (int i=0; i<iconCount; i++) {
                Drawable icon = childIcons.get(i);
                if (icon != null) {
                    getTranslationFromIndex(i, appIconWidth, appIconHeight, tempTranslationValue);
                    
                    canvas.save();
                    canvas.translate(tempTranslationValue[0]+paddingRect.left, tempTranslationValue[1]+paddingRect.top);
                    // The clip keeps a child from painting outside its cell.
                    canvas.clipRect(subIconRect);
                    icon.setBounds(subIconRect);
                    icon.setAlpha(alpha);
                    icon.setColorFilter(colorFilter);
                    icon.draw(canvas);
                    canvas.restore();
                }
            }
        }
        
        canvas.restoreToCount(saveCount);
    }
    
    @Override
    public int getOpacity() {
        return TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        // Only stored; applied to the background and children on the next draw, with no
        // invalidation here.
        alpha = i;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        colorFilter = cf;
    }

    /**
     * Indices 0 and 1 form the top row and 2 and 3 the bottom, with the column from index%2;
     * example: cell 36, margin 8, index 3 gives x = 44, y = 44.
     */
    private void getTranslationFromIndex(int index, int iconWidth, int iconHeight, int[] outTranslationValue) {
        int iconTopPos = 0;
        
        if (index < 2)
            outTranslationValue[1] = iconTopPos;
        else
            outTranslationValue[1] = iconTopPos + iconHeight + sMarginBetweenIcons;
        
        outTranslationValue[0] = (sMarginBetweenIcons+iconWidth)*(index%2);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }
    
    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }
    
    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }
}
