/*
 * Presents a folder's children as grid cells during a drag, hiding the dragged child and showing
 * an empty gap at the drop position. getCount and getItem remap adapter positions onto folder
 * child indexes using the two drag indexes. getView renders each mapped child as an IconLabelView,
 * or as an invisible placeholder for the gap. The drag setters notify observers only when a value
 * actually changes, so callers may set them on every move. The iterator walks the same remapped
 * positions and yields icons, skipping gaps.
 */
package com.quabevik.aqua.launcher.app.view.folder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.obvator.ObvaTorUtils;
import com.quabevik.aqua.launcher.app.view.FakeAppIconDrawable;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import app.cache.FakeAppUtil;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.util.Iterator;

public class FolderChildrenAdapter extends BaseAdapter implements Iterable<Drawable> {

    private Context context;
    private Folder folder;
    
    /**
     * Index of the child being dragged out of the folder, or -1 when no child is hidden.
     */
    private int dragOriginIndex = -1;
    /**
     * Adapter position of the empty drop slot, or -1 when no gap is shown.
     */
    private int dropPosition = -1;
    
    
    public FolderChildrenAdapter(Context context, Folder folder) {
        this.context = context;
        this.folder = folder;
    }
    
    /**
     * Sets both indexes together, so a move that changes both triggers one refresh instead of two.
     */
    public void setDragAndDropIndexes(int dragOriginIndex, int dropPosition) {
        if (this.dragOriginIndex != dragOriginIndex || this.dropPosition != dropPosition) {
            this.dragOriginIndex = dragOriginIndex;
            this.dropPosition = dropPosition;
            notifyDataSetChanged();
        }
    }
    
    public void setDragOriginIndex(int dragOriginIndex) {
        if (this.dragOriginIndex != dragOriginIndex) {
            this.dragOriginIndex = dragOriginIndex;
            notifyDataSetChanged();
        }
    }
    
    public int getDragOriginIndex() {
        return dragOriginIndex;
    }

    public void setDropPosition(int dropPosition) {
        if (this.dropPosition != dropPosition) {
            this.dropPosition = dropPosition;
            notifyDataSetChanged();
        }
    }
    
    public int getDropPosition() {
        return dropPosition;
    }
    
    @Override
    public int getCount() {
        // Hiding the dragged child removes one cell and the gap adds one, so with 5 children and
        // both indexes set the count stays 5.
        int count = folder.getChildCount();
        if (dragOriginIndex != -1)
            --count;
        if (dropPosition != -1)
            ++count;
        return count;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public AbsItem getItem(int position) {
        AbsItem item = null;
        if (dropPosition == position) {
            // empty space
        } else {
            // Shifts the position back past the gap, then forward past the hidden child. With 5
            // children, dragOriginIndex 1 and dropPosition 3, positions 0, 1 and 2 map to children
            // 0, 2 and 3. Position 3 is the gap and position 4 maps to child 4, so child 1 never
            // appears.
            int index = position;
            if (dropPosition != -1 && position >= dropPosition)
                --index;
            if (dragOriginIndex != -1 && index >= dragOriginIndex)
                ++index;
            // A failed lookup is reported with both indexes and both counts, and that position
            // then yields null, like the gap.
            try {
                item = folder.getChildAt(index);
            } catch (Exception e) {
                String msg = String.format("[dropPosition:%d]", dropPosition);
                msg += String.format("[dragOriginIndex:%d]", dragOriginIndex);
                msg += String.format("[folder childCount:%d]", folder.getChildCount());
                msg += String.format("[adapter count:%d]", getCount());
                LauncherApplication.getInstance().sendErrorReport(msg, e);
            }
        }
        return item;
    }

    @Override
    public long getItemId(final int position) {
        AbsItem item = getItem(position);
        // The gap and failed positions get id -1.
        return (item != null)?item.getId():-1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconLabelView v;
        if (convertView != null) {
            v = (IconLabelView) convertView;
        } else {
            v = (IconLabelView) LayoutInflater.from(context).inflate(
                    R.layout.folder_detail_item, parent, false);
        }
        
        // Tags the parent with the folder, so code that handles the grid can tell which folder it
        // shows.
        parent.setTag(folder);

        AbsItem item = getItem(position);
        if (item != null) {
            v.setVisibility(View.VISIBLE);
            v.setText(getItemTitle(item));
            v.setIcon(getItemIcon(item));
            v.setIconScaleMode(IconLabelView.IconScaleMode.FIXED);
            v.setTag(item);
        } else {
            // Invisible rather than gone, so the gap keeps its cell space in the grid.
            v.setVisibility(View.INVISIBLE);
        }
        return v;
    }
    
    private Drawable getItemIcon(AbsItem item) {
        Drawable drawable;

        // Shortcuts use their own icon unless they are fake and not matched by ObvaTorUtils. Those
        // get a FakeAppIconDrawable built from the fake icon and the type that FakeAppUtil
        // reports. Application items use their icon, and any other item type throws
        // AssertionError.
        if (item instanceof ShortcutItem) {
            ShortcutItem shortcut = (ShortcutItem)item;
            if (ObvaTorUtils.isMatchedItem(context, shortcut) || !shortcut.isFake()) {
                drawable = shortcut.getIcon();
            } else {
                final FakeAppIconDrawable.FakeType fakeType = FakeAppUtil.getFakeType(context, shortcut);
                drawable = new FakeAppIconDrawable(context, shortcut.getFakeIcon(), fakeType);
            }
        }
        else if (item instanceof ApplicationItem) {
            ApplicationItem app = (ApplicationItem)item;
            drawable = app.getIcon();
        }
        else {
            throw new AssertionError("unsupported item detected : " + item);
        }

        return drawable;
    }

    private String getItemTitle(AbsItem item) {
        String title;
        // Titles follow the same type split as icons: only shortcuts and application items are
        // supported.
        if (item instanceof ShortcutItem) {
            ShortcutItem shortcut = (ShortcutItem)item;
            title = shortcut.getTitle();
        }
        else if (item instanceof ApplicationItem) {
            ApplicationItem app = (ApplicationItem)item;
            title = app.getTitle();
        }
        else {
            throw new AssertionError("unsupported item detected : " + item);
        }
        return title;
    }
    
    private String getItemScaleMode(AbsItem item) {
        String scaleMode = null;
        if (item instanceof ShortcutItem) {
            ShortcutItem shortcut = (ShortcutItem)item;
            scaleMode = shortcut.getScaleMode();
        }
        return scaleMode;
    }
    
    @Override
    public Iterator<Drawable> iterator() {
        return new Iterator<Drawable>() {
            int i = 0;
            
            @Override
            public boolean hasNext() {
                // Skips gap and null positions, so hasNext is true only while a real item remains;
                // the counter is shared with next and keeps this advance.
                while (i < getCount() && getItem(i) == null)
                    ++i;
                return i < getCount();
            }

            @Override
            public Drawable next() {
                AbsItem item;
                while ((item = getItem(i++)) == null);
                return getItemIcon(item);
            }

            @Override
            public void remove() {
                throw new Error();
            }
        };
    }
}
