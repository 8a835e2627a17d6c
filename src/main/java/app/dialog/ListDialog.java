/*
 * Dialog that shows ListItem rows from a layout inflated in initViews, which wires a ListView to
 * an adapter over the shared items list and stores the view in customView. Row clicks go to
 * itemClickListener with the item at that position and can then close the dialog. The showIcons,
 * showChecks and touchEnabled flags are read each time a row is bound, so they affect rows as they
 * are redrawn.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.TouchConsumer;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends AlertController2 {
	
    /**
     * This is the same list object the adapter reads, so items added here are what the rows and
     * click positions index into.
     */
    public final List<ListItem> items = new ArrayList<ListItem>();

	public ListView listView;
	public ProgressBar progressBar;
	public ItemClickListener itemClickListener;
	/**
	 * When true, a row click closes the dialog after itemClickListener has run.
	 */
	public boolean autoDismiss = false;
	/**
	 * When false, each bound row gets TouchConsumer.defaultTouchConsumer as its touch listener.
	 */
	public boolean touchEnabled = true;
	public boolean showIcons = false;
	public boolean showChecks = false;
	
    public ListDialog(Context context) {
        super(context, R.style.Theme_ListDialog);
    }
    
    /**
     * This must run before any row can show, because it assigns listView, progressBar and the
     * adapter, which stay null until then.
     */
    @Override
    public void initViews() {
    	LayoutInflater inflater = getLayoutInflater();
    	View contentView = inflater.inflate(R.layout.popup_list_dialog, null, false);
    	
        listView = (ListView) contentView.findViewById(R.id.list_dialog_listview);
        progressBar = (ProgressBar) contentView.findViewById(R.id.list_dialog_progress);
        // position is used directly as an index into items, which holds because the adapter maps
        // rows one to one onto that list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
			if (itemClickListener != null)
				itemClickListener.onItemClick(position, items.get(position));
			if (autoDismiss)
				dismiss();
		});
        
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        
        ListAdapter adapter = new ListAdapter(getContext(), items);
        listView.setAdapter(adapter);
        
        customView = contentView;
    }
    
    public class ListAdapter extends BaseAdapter {

    	public static final int DEFAULT_TYPE = 0;
    	
    	public final List<ListItem> items;
    	public final Context context;
    	
    	public ListAdapter(Context context, List<ListItem> items) {
    		this.context = context;
			this.items = items;
    	}
    	
        @Override
        public int getCount() {
			return items.size();
        }

        @Override
        public Object getItem(int position) {
			return items.get(position);
        }

        @Override
        public long getItemId(int position) {
			// Ids are simply the row positions.
			return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	        // Only new rows are inflated here, and a recycled convertView already carries the
	        // ViewHolder tag set in this branch.
	        if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.popup_list_dialog_item, parent, false);
				
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.popup_list_dialog_item_icon);
				holder.title = (TextView) convertView.findViewById(R.id.popup_list_dialog_item_title);
				holder.check = (ImageView) convertView.findViewById(R.id.popup_list_dialog_item_check);
				convertView.setTag(holder);
			}
	        
	        final ListItem item = items.get(position);
	        
	        ViewHolder holder = (ViewHolder) convertView.getTag();

			// INVISIBLE keeps the icon's space when an item has none, so titles line up, while
			// GONE removes that space when icons are off.
			if (showIcons) {
				Drawable drawable = item.getIcon(getContext());
				if (drawable != null) {
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageDrawable(drawable);
				} else {
					holder.icon.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.icon.setVisibility(View.GONE);
			}

	        holder.title.setText(item.getTitle(context));
	        
	        if (showChecks) {
	        	// Unchecked items get INVISIBLE, which keeps the width of the check column the
	        	// same across rows.
	        	holder.check.setVisibility(item.checked ? View.VISIBLE : View.INVISIBLE);
	        } else {
	        	holder.check.setVisibility(View.GONE);
	        }

	        if (!touchEnabled) {
	        	convertView.setOnTouchListener(TouchConsumer.defaultTouchConsumer);
	        } else {
        		// The listener is cleared explicitly because a recycled row may still hold the
        		// consumer from an earlier bind.
        		convertView.setOnTouchListener(null);	        	
	        }
	        
	        return convertView;
        }

    }
    
    public class ViewHolder {
    	public ImageView icon;
    	public TextView title;
    	public ImageView check;
    }

    /**
     * Base class for rows, where subclasses supply the icon and title from a Context. tag is not
     * read here, and checked drives the check mark when showChecks is on.
     */
    public static abstract class ListItem {
    	abstract public Drawable getIcon(Context context);
    	abstract public String getTitle(Context context);
    	public Object tag;
    	public boolean checked = false;
    }
    
    public static class ResourceListItem extends ListItem {
    	
    	public final int resId;
    	private final int iconResId;
    	
    	public ResourceListItem(int resId, int iconResId) {
    		this.resId = resId;
    		this.iconResId = iconResId;
    		checked = false;
    	}
		
    	@Override
		public Drawable getIcon(Context context) {
			// Zero means no icon, and the null returned then leaves the row's icon slot invisible
			// when showIcons is set.
			if (iconResId == 0)
				return null;
			return context.getResources().getDrawable(iconResId);
		}

		@Override
		public String getTitle(Context context) {
			return context.getResources().getString(resId);
		}
		
    }

    /**
     * Row with a fixed title whose getIcon returns null, so its icon slot stays empty.
     */
    public static class TextListItem extends ListItem {

    	public final String text;
    	
    	public TextListItem(String text, Drawable iconDrawable) {
    		this.text = text;
    	}
		
		@Override
		public String getTitle(Context context) {
			return text;
		}

		@Override
		public Drawable getIcon(Context context) {
			return null;
		}
    	
    }

    public interface ItemClickListener {
    	public void onItemClick(int position, ListItem item);
    }

}
