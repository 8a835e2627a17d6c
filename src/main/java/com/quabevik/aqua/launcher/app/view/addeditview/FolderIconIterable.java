/*
 * Walks a folder's children lazily and yields one Drawable per non-null child, skipping empty
 * slots. The iterator reads the folder on every call, so changes made during a walk are seen.
 * Shortcut children give their own icon, or a FakeAppIconDrawable when marked fake. Application
 * children have their icon bitmap wrapped in a BitmapIconDrawable. Any other child type fails with
 * AssertionError when it is reached.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import app.cache.FakeAppUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.app.view.FakeAppIconDrawable;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FolderIconIterable implements Iterable<Drawable> {
    public Context context;
    public Folder folder;

    public FolderIconIterable(Context context, Folder folder) {
        this.context = context;
        this.folder = folder;
    }

    public Iterator<Drawable> iterator() {
        return new Iterator<Drawable>() {
            public int index = 0;

            // Moves index past null slots, so after it returns true index points at a non-null
            // child; calling it again changes nothing. Example: children [null, A, null] leave
            // index at 1 and return true; after next, index 2 is skipped to 3 and it returns
            // false.
            public boolean hasNext() {
                while (index < folder.getChildCount() && folder.getChildAt(index) == null) {
                    index++;
                }
                return index < folder.getChildCount();
            }

            // hasNext has already left index on a non-null child, so the loop returns on its first
            // pass while post-incrementing past that child.
            private AbsItem nextItem() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                for (; ; ) {
                    AbsItem item = folder.getChildAt(index++);
                    if (item != null) {
                        return item;
                    }
                }
            }

            public Drawable next() {
                AbsItem item = nextItem();
                return resolveItemToDrawable(context, item);
            }

            // Removal is not supported: it throws Error, which handlers catching only Exception do
            // not catch.
            public void remove() {
                throw new Error();
            }
        };
    }

    private Drawable resolveItemToDrawable(Context context, AbsItem item) {
        Drawable ret;

        if (item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) item;
            if (shortcutItem.isFake()) {
                FakeAppIconDrawable.FakeType type = FakeAppUtil.getFakeType(this.context, shortcutItem);
                ret = new FakeAppIconDrawable(context, shortcutItem.getFakeIcon(), type);
            } else {
                ret = shortcutItem.getIcon();
            }
        } else if (item instanceof ApplicationItem) {
            ApplicationItem applicationItem = (ApplicationItem) item;
            // The cast requires an application item's icon to be an AppIconDrawable; any other
            // icon type throws ClassCastException.
            ApplicationData.AppIconDrawable appIconDrawable = (ApplicationData.AppIconDrawable) applicationItem.getIcon();
            Bitmap bitmap = appIconDrawable.getBitmap();
            ret = new BitmapIconDrawable(bitmap);
        } else {
            throw new AssertionError("unsupported item detected : " + item);
        }

        return ret;
    }


    /**
     * Draws the bitmap scaled into its bounds with bitmap filtering; alpha and the color filter
     * are applied through the shared paint.
     */
    public static class BitmapIconDrawable extends Drawable {
        public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        public Bitmap bitmap;

        public BitmapIconDrawable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void draw(Canvas canvas) {
            // A null bitmap draws nothing rather than failing.
            if (bitmap == null) {
                return;
            }

            final Rect bounds = getBounds();
            // A null source rect draws the whole bitmap stretched to the bounds.
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }

        @Override
        public void setAlpha(int i) {
            paint.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
