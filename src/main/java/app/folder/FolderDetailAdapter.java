/*
 * Presents a folder's children to a list widget during a drag, hiding the dragged child and
 * opening an empty slot where it would drop. getCount and getItem translate adapter positions
 * through the two drag indices, and getView renders the empty slot as an invisible cell. The
 * iterator yields the icons of the real items in displayed order and skips the slot;
 * FolderIconDrawable uses it to build previews.
 */
package app.folder;

import app.cache.FakeAppUtil;
import app.text.TextBuilders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.FakeAppIconDrawable;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.util.Iterator;

public class FolderDetailAdapter extends BaseAdapter implements Iterable<Drawable> {
    public Context context;
    public Folder folder;

    /**
     * Folder index of the child being dragged out, or -1. That child is left out of the adapter.
     */
    public int dragOriginIndex = -1;
    /**
     * Adapter position of the empty drop slot, or -1.
     */
    public int dropPosition = -1;

    public int itemLayoutId = R.layout.folder_detail_item;

    public FolderDetailAdapter(Context context, Folder folder) {
        this.context = context;
        this.folder = folder;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public AbsItem getItem(int position) {
        // Maps an adapter position to a folder index. Example with four children, dragOriginIndex
        // 1 and dropPosition 3: position 3 is the slot, position 2 stays 2 and then skips the
        // dragged child to 3, position 1 becomes 2, and position 0 stays 0. The list shows
        // children 0, 2 and 3, then the slot.
        if (dropPosition == position)
            return null;
        if (dropPosition != -1 && position >= dropPosition)
            --position;
        if (dragOriginIndex != -1 && position >= dragOriginIndex)
            ++position;

        try {
            return folder.getChildAt(position);
        } catch (Exception ex) {
            TextBuilders.startBuilder(String.format("[dropPosition:%d]", dropPosition))
                    .append(String.format("[dragOriginIndex:%d]", dragOriginIndex));
            String.format("[folder childCount:%d]", folder.getChildCount());
            String.format("[adapter count:%d]", getCount());
            LauncherApplication.getInstance();
        }
        return null;
    }

    public final Drawable iconOf(AbsItem item) {
        if (item instanceof ShortcutItem) {
            ShortcutItem s = (ShortcutItem) item;
            if (!s.isFake()) {
                return s.getIcon();
            }

            // A fake shortcut is drawn from its fake icon, wrapped with the fake type that
            // FakeAppUtil reports for it.
            FakeAppIconDrawable.FakeType fakeType = FakeAppUtil.getFakeType(context, s);
            return new FakeAppIconDrawable(context, s.getFakeIcon(), fakeType);
        }

        if (item instanceof ApplicationItem) {
            ApplicationItem ai = (ApplicationItem) item;
            return ai.getIcon();
        }
        // Reached for any other item type, including null.
        throw new AssertionError("unsupported item detected : "+item);
    }

    public void setDragOriginIndex(int dragOriginIndex) {
        // Notifies only on a real change, so repeated calls with the same index don't rebind the
        // views.
        if (this.dragOriginIndex != dragOriginIndex) {
            this.dragOriginIndex = dragOriginIndex;
            notifyDataSetChanged();
        }
    }

    public void setDropPosition(int dropPosition) {
        if (this.dropPosition != dropPosition) {
            this.dropPosition = dropPosition;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Example: four children with both indices set give 4 - 1 + 1 = 4 positions.
        int count = folder.getChildCount();
        if (dragOriginIndex != -1)
            --count;

        if (dropPosition != -1)
            ++count;
        return count;
    }

    @Override
    public long getItemId(int position) {
        AbsItem item = getItem(position);
        if (item != null)
            return item.getId();
        return -1L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconLabelView iconView;
        if (convertView != null)
            iconView = (IconLabelView) convertView;
        else
            iconView = (IconLabelView) LayoutInflater.from(context).inflate(itemLayoutId, parent, false);

        parent.setTag(folder);

        AbsItem item = getItem(position);
        if (item != null) {
            iconView.setVisibility(View.VISIBLE);
            String title;
            if (item instanceof ShortcutItem) {
                title = ((ShortcutItem) item).getTitle();
            } else if (item instanceof ApplicationItem) {
                title = ((ApplicationItem) item).getTitle();
            } else {
                throw new AssertionError("unsupported item detected : "+item);
            }

            iconView.setText(title);
            iconView.setIcon(iconOf(item));
            iconView.setIconScaleMode(IconLabelView.IconScaleMode.FIXED);
            iconView.setTag(item);
        } else {
            // The drop slot is made INVISIBLE, not GONE, so it still takes up its cell.
            iconView.setVisibility(View.INVISIBLE);
        }
        return iconView;
    }

    @Override
    public Iterator<Drawable> iterator() {
        return new Iterator<Drawable>() {
            private int index = 0;
            @Override
            public boolean hasNext() {
                // Skips null positions such as the drop slot, so after a true result next returns
                // the item at index straight away.
                while (index < getCount() && getItem(index) == null)
                    ++index;
                return index < getCount();
            }

            @Override
            public Drawable next() {
                AbsItem item = null;
                while (item == null) {
                    item = getItem(index++);
                }
                return iconOf(item);
            }

            @Override
            public void remove() {
                throw new Error();
            }
        };
    }
}
