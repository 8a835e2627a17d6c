/*
 * Imports all MediaStore images of one bucket into an IconManager as a job on a
 * SequentialWorkExecuter, driving a progress dialog. The constructor resets the dialog to 0 of 0.
 * run() then queries the image ids of the bucket, sets the maximum to the row count, and passes
 * each image's content URI with albumPath and albumName to importImage, advancing the count by one
 * per image. A failure ends the job through the WorkState: cancelled is set and error holds the
 * cause.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.dialog.ProgressDialog;

import app.fenrevio.icons.IconManager;

import app.cache.SequentialWorkExecuter;

public class AddNewIconByBucketIdWork implements SequentialWorkExecuter.Work {
	
    public Context context;
    public long bucketId;
    public String albumPath;
    public String albumName;
    public IconManager sink;
    
    public ProgressDialog progress;
	
	
	public AddNewIconByBucketIdWork(Context context, IconManager sink, String albumPath, String albumName, long bucketId, ProgressDialog progress) {
		this.sink = sink; 
		this.context = context;
		this.bucketId = bucketId;
		this.progress = progress;
		this.albumName = albumName;
		this.albumPath = albumPath;
		
		progress.setMax(0);
		progress.setProgressValue(0);			
	}
	
	@Override
	public void run(SequentialWorkExecuter.WorkState state) {
        ContentResolver cr = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[] {
                MediaStore.Images.Media._ID
        };

        final String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
        final String[] selectionArgs = new String[] {String.valueOf(bucketId)};
        
        Cursor cur = cr.query(
                        images,
                        projection,
                        selection,
                        selectionArgs,
                        null);        
	   
        // A null cursor means the query could not run; the job ends cancelled, with an error
        // naming the queried URI, and the dialog keeps its 0 maximum.
        if (cur == null) {
            state.cancelled = true;
            state.error = new NotFoundImageInfoFromMediaStoreException(images.toString());
            return;
        }
        
        progress.setMax(cur.getCount());
        
        int indexCount = 0;
        try {
            // stopped is checked before each row, so a stop keeps the images already imported and
            // skips the rest.
            while (cur.moveToNext() && !state.stopped) {
            	String image_id = cur.getString(0);
                // For an id of 42 this gives the external images URI with 42 appended.
                Uri originalImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(image_id).build();
                sink.importImage(albumPath, originalImageUri, albumName);
                
                progress.setProgressValue(++indexCount);
            }
        } catch (Throwable e) {
        	state.cancelled = true;
        	state.error = e;
        } finally {
        	cur.close();
        }
	}

	
    public class NotFoundImageInfoFromMediaStoreException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public NotFoundImageInfoFromMediaStoreException(String uri) {
            super(uri);
        }
    }
}
