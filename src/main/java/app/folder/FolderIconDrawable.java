/*
 * Draws a folder's icon as its background with up to four child icons in a 2x2 grid on top.
 * attachFolder passes a FolderDetailAdapter to updateFolder, which copies the first four icons
 * through loadIcons and swaps in the folder's background. This drawable becomes the callback of
 * those icons and the background, so their invalidations trigger a redraw. draw, updateFolder and
 * loadIcons lock the instance, so the icons and background are not swapped in the middle of a
 * draw.
 */
package app.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.quabevik.aqua.launcher.app.myicon.MyIconErrorDrawable;
import com.quabevik.aqua.launcher.app.view.FakeAppIconDrawable;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.view.IconStyleDrawable;
import com.quabevik.aqua.launcher.view.AsyncIconDrawable;

import app.fenrevio.icons.IconUtils;
import app.fenrevio.icons.ResIconError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderIconDrawable extends Drawable implements Drawable.Callback {
	public Context context;
	public Folder folder;

	public final List<Drawable> previousIcons = new ArrayList<Drawable>();
	
	/**
	 * Four density-independent pixels converted to screen pixels, computed by the first
	 * constructor and shared by every instance. At density 2 the value is 8.
	 */
	public static int spacing = -1;
	/**
	 * Filled from the background's padding on each draw. When no background is drawn it keeps the
	 * last reported value, which is zero at first.
	 */
	public final Rect padding = new Rect();
	public final Rect cellBounds = new Rect();
	public Drawable background;
	
	public int alpha;
	public ColorFilter colorFilter;

    public List<Drawable> icons = new ArrayList<>();

    public int[] offsets = new int[2];

    // TODO: this is not element of Drawable
    public boolean hideBackground = false;

    public FolderIconDrawable(Context context) {
        this.context = context;

        alpha = 255;

        if (spacing == -1) {
            spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        }
    }
	 
   @Override
	public void setAlpha(int a) {
		this.alpha = a;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.colorFilter = cf;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

    /**
     * Binds the folder when d is a FolderIconDrawable, or an IconStyleDrawable wrapping one
     * directly, and returns whether it did. Deeper nesting is not unwrapped.
     */
    public static boolean bindIfFolderIcon(Drawable d, Folder folder) {
        FolderIconDrawable folderIcon = null;
        if (d instanceof FolderIconDrawable) {
            folderIcon = (FolderIconDrawable) d;
        } else if (d instanceof IconStyleDrawable) {
            d = ((IconStyleDrawable) d).drawable;
            if (d instanceof FolderIconDrawable) {
                folderIcon = (FolderIconDrawable) d;
            }
        }

        if (folderIcon != null) {
            folderIcon.attachFolder(folder);
            return true;
        }
        return false;
    }

    /**
     * Gives the preview its own drawable for the known types, because draw resets bounds, alpha
     * and filter and replaceIcons takes over the callback. Error icons are rebuilt from their
     * source, a fake-app icon is rebuilt around a copy of its source with the fake-type drawing
     * turned off, and app icons are cloned. Any other icon is used as is.
     */
    public final Drawable copyIcon(Drawable icon) {
        if (icon instanceof AsyncIconDrawable) {
            if (icon instanceof MyIconErrorDrawable) {
                MyIconErrorDrawable copy = new MyIconErrorDrawable(((MyIconErrorDrawable) icon).source, false);
                return copy;
            } else if (icon instanceof ResIconError) {
                ResIconError copy = new ResIconError(((ResIconError) icon).source, false);
                return copy;
            }
        } else if (icon instanceof FakeAppIconDrawable) {
            Drawable source = copyIcon(((FakeAppIconDrawable) icon).sourceIcon);
            FakeAppIconDrawable copy = new FakeAppIconDrawable(context, source, FakeAppIconDrawable.FakeType.DownloadApp);
            copy.enableFakeTypeDraw = false;
            return copy;
        } else if (icon instanceof ApplicationData.AppIconDrawable) {
            ApplicationData.AppIconDrawable appIconDrawable = (ApplicationData.AppIconDrawable) icon;
            return (Drawable) appIconDrawable.clone();
        }

        return icon;
    }

    public final void loadIcons(Iterable<Drawable> iconDrawables) {
        Iterator<Drawable> icons = iconDrawables.iterator();
        synchronized (this) {
            this.icons.clear();
            // Takes only the first four icons, one per grid cell.
            while (icons.hasNext() && this.icons.size() < 4) {
                Drawable icon = icons.next();
                icon = copyIcon(icon);
                this.icons.add(icon);
            }

            replaceIcons(this.icons);
            invalidateSelf();
        }
    }

    public void attachFolder(Folder folder) {
        updateFolder(folder, new FolderDetailAdapter(context, folder));
    }

	public synchronized void updateFolder(Folder folder, Iterable<Drawable> iconDrawables) {
        this.folder = folder;
        loadIcons(iconDrawables);

        Drawable background = folder.getBgIconDrawable();
        // Detaches the old background only if this drawable is still its callback, so a callback
        // set by another owner is not cleared.
        if (this.background != background) {
            if (this.background != null && this.background.getCallback() == this) {
                this.background.setCallback(null);
            }

            this.background = background;
            if (background != null) {
                background.setCallback(this);
            }
            invalidateSelf();
        }
	}

	 @Override
    public synchronized void draw(Canvas canvas) {
         if (background instanceof AsyncIconDrawable) {
             if (!hideBackground) {
                 AsyncIconDrawable request = (AsyncIconDrawable) background;
                 // An async background with neither a bitmap nor a delegate counts as not loaded
                 // and is asked to reload. A hidden background is not reloaded.
                 boolean loaded = request.bitmap != null || request.delegate != null;
                 if (!loaded) {
                     request.reload();
                 }
             }
         }

         boolean isDefaultThemeIcon = !IconUtils.isCustomized(folder);
         Rect bounds = getBounds();
         int bw = bounds.width();
         int bh = bounds.height();

         canvas.save();
        canvas.translate(bounds.left, bounds.top);

        if (background != null && !hideBackground) {
            // TODO: consider background.bounds
            background.getPadding(padding);
            background.setBounds(0, 0, bw, bh);
            background.setAlpha(alpha);
            background.setColorFilter(colorFilter);
            background.draw(canvas);
        }

        if (isDefaultThemeIcon) {
             // Each cell gets half of the padded area, less the gap between cells. Example: with
             // 100x100 bounds, padding of 10 all round and spacing 8, w = h = (100 - 20 - 8) / 2 =
             // 36.
             int w = (bw - padding.left - padding.right - spacing) / 2;
             int h = (bh - padding.top - padding.bottom - spacing) / 2;
             
             int count = icons.size();
             for (int i = 0; i < count; ++i) {
                 Drawable cur = icons.get(i);
                 if (cur == null) {
                     continue;
                 }

                 int bounds_w = cur.getIntrinsicWidth();
                 int bounds_h = cur.getIntrinsicHeight();
                 int scaled_w;
                 // Fits the icon into the w by h cell and keeps its aspect ratio. With the 36x36
                 // cell, a 48x48 icon becomes 36x36, and a 60x30 icon becomes 36 wide and 30 * 36
                 // / 60 = 18 high.
                 if (bounds_h < bounds_w) {
                     scaled_w = w;
                 } else if (bounds_h == 0) {
                     scaled_w = bounds_w;
                 } else {
                     scaled_w = bounds_w * h / bounds_h;
                 }

                 if (bounds_h > bounds_w) {
                     bounds_h = h;
                 } else if (bounds_w == 0) {
                     // ignore
                 } else {
                     bounds_h = bounds_h * w / bounds_w; 
                 }

                 cellBounds.set(0, 0, scaled_w, bounds_h);

                 // 2x2 grid: first row for the first two icons
                 if (i < 2) {
                     offsets[1] = 0;
                 } else {
                     offsets[1] = h + 0 + spacing;
                 }

                 // Icons 0 and 1 fill the top row and icons 2 and 3 the bottom row, with even i in
                 // the left column. In the example above, icon 3 sits at (44, 44) before padding.
                 offsets[0] = (i % 2) * (w + spacing);

                 canvas.save();

                 int cellWidth = cellBounds.right;
                 int cellHeight = cellBounds.bottom;
                 // Centres the fitted icon in its cell, so a 36x18 icon moves down by (36 - 18) /
                 // 2 = 9.
                 canvas.translate(offsets[0]+padding.left+((w-cellWidth)/2.0f), offsets[1]+padding.top+((h-cellHeight)/2.0f));
                 canvas.clipRect(cellBounds);

                 cur.setBounds(cellBounds);
                 cur.setAlpha(alpha);
                 cur.setColorFilter(colorFilter);

                 cur.draw(canvas);
                 canvas.restore();
             }
         }
         canvas.restore(); 
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		// Lets a child icon or the background that invalidates itself cause a redraw of the whole
		// folder icon.
		invalidateSelf();
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
	}
	

	public final void replaceIcons(List<Drawable> icons) {
		// Detaches only the old icons that still point at this drawable. Null entries in the new
		// list are skipped.
		for (Drawable old : previousIcons) {
			if (old.getCallback() == this) {
				old.setCallback(null);
			}
		}

		previousIcons.clear();

        if (icons != null) {
            for (Drawable icon : icons) {
                if (icon != null) {
                    icon.setCallback(this);
                    previousIcons.add(icon);
                }
            }
        }
	}

    @Override
    public int getIntrinsicHeight() {
        // Takes its size from the background. Without one, the Drawable default of -1 applies,
        // meaning no intrinsic size.
        if (background != null)
            return background.getIntrinsicHeight();

        return super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        if (background != null)
            return background.getIntrinsicWidth();

        return super.getIntrinsicWidth();
    }
}
