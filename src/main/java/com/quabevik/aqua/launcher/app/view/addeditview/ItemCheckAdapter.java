/*
 * Grid adapter that lists apps, folders and shortcuts as titled ListEntry rows and keeps the
 * checked ones in the inherited items list. buildItems turns the input into entries, moves the
 * shortcut and app children of an optional folder to the front, pre-checks them and hands the
 * whole list to setItems in OrderedListAdapter. onItemClick toggles an entry in items and tells
 * every CheckChangeListener. getView draws each entry and derives its check box from membership in
 * items.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import android.content.ComponentName;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.quabevik.aqua.launcher.app.settings.AddAppViewDelegate;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.aqua.launcher.view.IconLabelView;

import app.addeditview.support.ListEntry;
import app.folder.FolderIconDrawable;
import ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemCheckAdapter extends OrderedListAdapter<AbsItem> implements FixedGridAdapterView.OnListItemClickListener {

    public static interface CheckChangeListener {
        void onCheckChanged(ItemCheckAdapter adapter);
    }

    public static interface ViewProvider {
    }

    public Context context;
    /**
     * When set, the provider gets the first chance to supply a view in getView and adds one view
     * type reserved for position 0.
     */
    public ViewProvider customProvider;
    public Folder folder;
    /**
     * Created lazily by ChildViewFactory; while null, onItemClick notifies nobody.
     */
    public List<CheckChangeListener> checkListeners;

    /**
     * When true, onItemClick refuses to check more entries once 100 are checked; unchecking still
     * works.
     */
    public boolean limitItems;

    public final boolean checkable;

    public ItemCheckAdapter(Context context, Folder folder, List<? extends AbsItem> items, boolean checkable) {
        this.context = context;
        this.checkable = checkable;
        this.folder = folder;
        // buildItems reads folder, so folder must be assigned before this call.
        buildItems(items);
    }

    public ItemCheckAdapter(Context context, List<? extends AbsItem> items, boolean checkable) {
        this.context = context;
        this.checkable = checkable;
        this.folder = null;
        buildItems(items);
    }

    @Override
    public void onItemClick(View view, int position) {

        if (checkable) {
            ListEntry<AbsItem> item = getItem(position);
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            // The limit blocks only checking: at 100 checked entries a click on an unchecked cell
            // shows a toast and returns, while a click on a checked cell falls through and
            // unchecks it.
            if (limitItems && items.size() >= 100) {
                if (!viewHolder.checkBox.isChecked()) {
                    ToastUtils.showToast(view, R.string.folder_items_exceeds_limit);
                    return;
                }
            }

            viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());

            // Removing first and re-adding only when now checked moves a re-checked entry to the
            // end of items, so items follows click order and a toggle never adds a second copy.
            items.remove(item);

            if (viewHolder.checkBox.isChecked())
                items.add(item);

            // Listeners receive the adapter itself and can call getCheckedItems; the grid is not
            // refreshed here, only the tapped cell's check box changed.
            if (checkListeners != null) {
                for (CheckChangeListener listener : checkListeners) {
                    listener.onCheckChanged(this);
                }
            }
        }
    }

    /**
     * Copies the value of each checked entry in the order items holds them.
     */
    public List<AbsItem> getCheckedItems() {
        List<AbsItem> result = new ArrayList<AbsItem>();
        for (ListEntry<AbsItem> entry : items) {
            result.add(entry.value);
        }
        return result;
    }

    public final void buildItems(List<? extends AbsItem> itemList) {

        // unordered items
        List<ListEntry<AbsItem>> unorderedList = new ArrayList<>();
        if (itemList != null) {
            for (AbsItem item : itemList) {
                // Entries are labelled with the item's title; any type other than app, folder or
                // shortcut gets a null label.
                if (item instanceof ApplicationItem)
                    unorderedList.add(new ListEntry(((ApplicationItem) item).getTitle(), item));
                else if (item instanceof Folder)
                    unorderedList.add(new ListEntry(((Folder) item).getTitle(), item));
                else if (item instanceof ShortcutItem)
                    unorderedList.add(new ListEntry(((ShortcutItem) item).getTitle(), item));
                else
                    unorderedList.add(new ListEntry<AbsItem>(null, item));
            }
        }

        // set previous folder items
        if (folder != null) {
            List<ListEntry<AbsItem>> folderItems = new ArrayList<>();

            // Only shortcut and app children are carried over; each one replaces its matching
            // entry from itemList so it is not listed twice, and it is pre-checked by going into
            // items. For example, folder children B and C over itemList A, B, D give entries B, C,
            // A, D with B and C checked.
            for (int i = 0; i < folder.getChildCount(); i++) {
                AbsItem value = folder.getChildAt(i);

                if (value instanceof ShortcutItem) {
                    ShortcutItem shortcutItem = (ShortcutItem) value;
                    removeMatchingItem(unorderedList, value);
                    folderItems.add(new ListEntry<>(shortcutItem.getTitle(), shortcutItem));
                } else if (value instanceof ApplicationItem) {
                    ApplicationItem applicationItem = (ApplicationItem) value;
                    removeMatchingItem(unorderedList, value);
                    folderItems.add(new ListEntry<>(applicationItem.getTitle(), applicationItem));
                }
            }

            if (folderItems.size() > 0) {
                // items also receives the folder entries at index 0, ahead of anything already
                // checked.
                unorderedList.addAll(0, folderItems);
                items.addAll(0, folderItems);
            }
        }

        // set new items
        setItems(unorderedList);
    }

    /**
     * Removes the first entry whose application component name equals the component of the given
     * shortcut or app; later duplicates stay, and with no match the list is unchanged.
     */
    public final void removeMatchingItem(List<ListEntry<AbsItem>> unorderedList, AbsItem value) {
        int index = -1;
        for (int i = 0; i < unorderedList.size(); i++) {
            AbsItem tempItem = unorderedList.get(i).value;
            ApplicationData applicationData = ((ApplicationItem) tempItem).getApplicationData();
            ComponentName toRemove = null;
            if (value instanceof ShortcutItem)
                toRemove = ((ShortcutItem) value).getComponentName();
            else if (value instanceof ApplicationItem)
                toRemove = ((ApplicationItem) value).getComponentName();

            if (toRemove != null && toRemove.equals(applicationData.getComponentName())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            unorderedList.remove(index);
        }
    }

    /**********************************************************************************************
     * Adapter overrides
     **/

    @Override
    public int getViewTypeCount() {
        // the custom provider adds one view type
        if (customProvider != null)
            return super.getViewTypeCount() + 1;
        else
            return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (customProvider != null) {
            // the custom provider's view type is used at position 0 only
            int customViewTypeIndex = position == 0 ? 0 : -1;
            if (customViewTypeIndex >= 0)
                return super.getViewTypeCount() + customViewTypeIndex;
            else
                return super.getItemViewType(position);
        } else
            return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is an IconLabelView; otherwise a fresh cell is
        // inflated and tagged with the ViewHolder that the code below reads.
        if (convertView == null || !(convertView instanceof IconLabelView)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_popup_check_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.icon = (IconLabelView) convertView.findViewById(R.id.item_icon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
            convertView.setTag(holder);
        }

        convertView.setEnabled(true);

        if (customProvider != null) {
            // A non-null view from the delegate is returned as is, skipping the icon binding
            // below.
            View customView = ((AddAppViewDelegate) customProvider).createUnlinkView(position, convertView);

            if (customView != null)
                return customView;
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ListEntry<AbsItem> item = getItem(position);
        Object value = item.value;
        holder.icon.setVisibility(View.VISIBLE);

        if (value instanceof ApplicationItem) {
            ApplicationItem applicationItem = (ApplicationItem) value;
            holder.icon.applyDefaultIconSize();

            ApplicationData.AppIconDrawable iconDrawable = (ApplicationData.AppIconDrawable) applicationItem.getIcon();
            if (iconDrawable != null) {
                // The app's bitmap is rewrapped in a BitmapIconDrawable; a null icon leaves
                // whatever icon the recycled cell already had.
                holder.icon.setIcon(new FolderIconIterable.BitmapIconDrawable(iconDrawable.getBitmap()));
            }
            holder.icon.setText(applicationItem.getTitle());
            holder.icon.setTag(value);
        } else if (value instanceof Folder) {
            Folder tmpFolder = (Folder) value;
            FolderIconDrawable folderIconDrawable = new FolderIconDrawable(context);
            FolderIconIterable folderIconIterable = new FolderIconIterable(context, tmpFolder);
            folderIconDrawable.updateFolder(tmpFolder, folderIconIterable);
            holder.icon.setIcon(folderIconDrawable);
            holder.icon.setText(tmpFolder.getTitle());
            holder.icon.setTag(value);

            // A folder with id -1 keeps its cell slot but its icon view is hidden.
            if (tmpFolder.getId() == -1L) {
                holder.icon.setVisibility(View.INVISIBLE);
            }
        } else if (value instanceof ShortcutItem) {
            ShortcutItem tmpShortcut = (ShortcutItem) value;
            holder.icon.applyDefaultIconSize();
            holder.icon.setIcon(tmpShortcut.getIcon());
            holder.icon.setText(tmpShortcut.getTitle());
            holder.icon.setTag(value);
        }

        // The check state is recomputed from items on every bind, so recycled cells never carry
        // another entry's check.
        holder.checkBox.setChecked(items.contains(item));

        holder.icon.setEnableBadge(false);

        if (checkable) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Clearing items drops all checks before rebuilding; buildItems then re-checks the folder's
     * children.
     */
    public void replaceItems(List<? extends AbsItem> items) {
        this.items.clear();
        buildItems(items);
    }

    /**
     * getView stores this as the cell's tag, and onItemClick reads it back to toggle the tapped
     * cell's box.
     */
    public class ViewHolder {
        public IconLabelView icon;
        public CheckBox checkBox;
    }
}
