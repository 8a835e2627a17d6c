/*
 * Shows the image buckets found in the device's external media store and reports the tapped
 * bucket's id and display name. onPreSetupViews builds the list view and its click handling.
 * onStart queries the media store and binds a cursor-backed adapter, and onStop closes that
 * cursor, so the query runs again each time the dialog starts. With no buckets, the dialog shows a
 * message and dismisses itself. Callers supply either a listener that decides whether a tap closes
 * the dialog, or a message callback together with a dismiss callback.
 */
package com.quabevik.aqua.launcher.app.myicon;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;

public class BucketSelectDialog extends BuzzAlertDialog {
    
    /**
     * Column positions in the query result; they follow the order of the projection in
     * getBucketListCursor, so the two must change together.
     */
    private static final int COLUMN_INDEX_BUCKET_NAME = 0;
    private static final int COLUMN_INDEX_BUCKET_ID = 1;
    
    /**
     * May be null, in which case every tapped bucket simply dismisses the dialog.
     */
    private OnBucketSelectListener bucketSelectListener;
    /** Set by the gallery dialogs: takes the string resource of a message instead of the toast. */
    private kotlin.jvm.functions.Function1<? super Integer, kotlin.Unit> onMessage;
    
    private ListView itemListView;
    private BucketListCursorAdapter adapter;

    public BucketSelectDialog(Context context, OnBucketSelectListener bucketSelectListener) {
        super(context, R.style.Theme_ListDialog);
        this.bucketSelectListener = bucketSelectListener;
    }

    /**
     * For the gallery dialogs: a tapped bucket dismisses the dialog, onMessage gets the message's
     * string resource and onDismissed runs when the dialog goes.
     */
    public BucketSelectDialog(Context context, kotlin.jvm.functions.Function1<? super Integer, kotlin.Unit> onMessage,
                              final kotlin.jvm.functions.Function0<kotlin.Unit> onDismissed) {
        // Passing a null listener means every tap dismisses the dialog, and each dismissal then
        // fires onDismissed.
        this(context, null);
        this.onMessage = onMessage;
        setOnDismissListener(dialog -> onDismissed.invoke());
    }

    @Override
    protected void onPreSetupViews() {
        View view = getLayoutInflater().inflate(R.layout.popup_list_dialog, null, false);
        itemListView = (ListView)view.findViewById(R.id.list_dialog_listview);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BucketItem bucketItem = (BucketItem)parent.getItemAtPosition(position);
                
                // Without a listener the dialog closes; with one, its return value decides, so
                // returning false keeps the dialog open for another choice.
                boolean dismiss = true;
                if(bucketSelectListener != null)
                    dismiss = bucketSelectListener.onBucketSelected(BucketSelectDialog.this, bucketItem.bucketId, bucketItem.bucketDisplayName);
                
                if(dismiss)
                    dismiss();
            }
        });
        setCustomView(view);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        Cursor bucketListCursor = getBucketListCursor();
        adapter = new BucketListCursorAdapter(bucketListCursor);
        itemListView.setAdapter(adapter);
        
        if(adapter.getCount() == 0) {
            if (onMessage != null)
                onMessage.invoke(R.string.itemicon_select_no_bucket);
            else
                LauncherUtils.showToastShort(getContext(), R.string.itemicon_select_no_bucket);
            // The dismiss is posted instead of called inside onStart, so it runs on this thread's
            // looper after the start has finished.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.safeDismiss(BucketSelectDialog.this);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // Clearing the adapter makes the next onStart bind a fresh cursor instead of reusing the
        // closed one; the null check covers a stop that had no adapter bound.
        if(adapter != null) {
            adapter.closeCursor();
            adapter = null;
        }
    }
    
    private Cursor getBucketListCursor() {
        ContentResolver cr = getContext().getContentResolver();
        // The distinct flag reaches the media provider as a URI query parameter; no selection or
        // sort order is given, so rows come in the provider's default order.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                .buildUpon().appendQueryParameter("distinct", "true").build();
        String[] projection = {"bucket_display_name", "bucket_id"};

        return cr.query(uri, projection, null, null, null);
    }
    
    /**
     * Reads buckets straight from the cursor on demand; a null cursor, as a failed query can
     * return, counts as zero items.
     */
    class BucketListCursorAdapter extends BaseAdapter {

        private Cursor cursor;
        
        public BucketListCursorAdapter(Cursor c) {
            this.cursor = c;
        }

        @Override
        public int getCount() {
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Each call moves the shared cursor and builds a new BucketItem, so callers keep the
            // returned item rather than rely on the cursor position.
            if (!cursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            
            BucketItem item = new BucketItem();
            item.bucketDisplayName = cursor.getString(COLUMN_INDEX_BUCKET_NAME);
            item.bucketId = cursor.getLong(COLUMN_INDEX_BUCKET_ID);
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            // A recycled row keeps its ViewHolder in the tag, so only new rows are inflated and
            // have their child views looked up.
            if(convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.popup_list_dialog_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.iconView = (ImageView)view.findViewById(R.id.popup_list_dialog_item_icon);
                holder.titleView = (TextView)view.findViewById(R.id.popup_list_dialog_item_title);
                view.setTag(holder);
            } else {
                view = convertView;
            }
            
            BucketItem item = (BucketItem)getItem(position);
            ViewHolder holder = (ViewHolder)view.getTag();
            holder.titleView.setText(item.bucketDisplayName);
            
            return view;
        }
        
        /**
         * A second call does nothing, because the cursor is set to null after the first close.
         */
        public void closeCursor() {
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }
    
    class BucketItem {
        String bucketDisplayName;
        long   bucketId;
    }
    
    private class ViewHolder {
        ImageView iconView;
        TextView  titleView;
    }
    
    /**
     * Return true to dismiss the dialog after the selection, or false to keep it showing.
     */
    public interface OnBucketSelectListener {
        boolean onBucketSelected(Dialog dialog, long bucketId, String bucketDisplayName);
    }
}
