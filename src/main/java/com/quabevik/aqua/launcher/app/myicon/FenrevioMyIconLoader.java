/*
 * Downloads icon and thumbnail files into local storage, records their paths in the image
 * database, and reports whether a cached icon or thumbnail can be read back. Each public load call
 * first trims the icon directory, using FenrevioIconFileStorageTimPolicy and the current
 * workspace. It then writes to a freshly created file, updates or creates the record, and deletes
 * the previous file only after that. As a result, a failed download leaves the old file and record
 * in place. loadIcons runs the loads for each URI on a pool of five threads and rethrows the first
 * error the workers collect.
 */
package com.quabevik.aqua.launcher.app.myicon;

import app.fenrevio.icons.IconUtils;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quabevik.aqua.homepackbuzz.client.api.progress.ProgressListener;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.fenrevio.works.FenrevioSource;
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.aqua.launcher.util.legacy.FileHandler;
import com.quabevik.common.util.file.FileStorageTrimmer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FenrevioMyIconLoader {
    
    /**
     * Supplies a separate progress listener for each icon URI passed to loadIcons.
     */
    public interface MultiKeyProgressListener {
        ProgressListener getProgressListener(String iconUriString);
    }
    
    private IconManager iconManager;
    private MyIconDownloader iconDownloader;
    
    /**
     * Maps an image-type icon URI to its conversion source; it is consulted only for URIs that
     * IconUtils reports as image URIs.
     */
    private Map<String, FenrevioSource> convertedIconInfo;
    
    /**
     * Shared by the worker threads of loadIcons; every access is synchronized on the list itself.
     */
    private final List<Exception> loadIconErrorPool = new ArrayList<Exception>();

    public FenrevioMyIconLoader(IconManager iconManager, MyIconDownloader iconDownloader) {
        this(iconManager, iconDownloader, null);
    }
    
    public FenrevioMyIconLoader(IconManager iconManager, MyIconDownloader iconDownloader, 
            Map<String, FenrevioSource> convertedIconInfo) {
        this.iconManager = iconManager;
        this.iconDownloader = iconDownloader;
        this.convertedIconInfo = convertedIconInfo;
    }
    
    public boolean isAvailableIconOnCache(String iconUri) {
        boolean returnValue = false;
        // The query part is removed so the lookup matches records stored under the stripped URI.
        iconUri = iconManager.stripQuery(iconUri);
        ImageDataDao imageDataDao = iconManager.getImageDataDao();
        ImageData imageData = imageDataDao.findByUri(iconUri);
        if (imageData != null && !TextUtils.isEmpty(imageData.getData())) {
            // Any failure while loading the bitmap, errors included, counts as not available
            // rather than being thrown.
            try {
                IconLoaderBase.BitmapResult mipmapBitmap = iconManager.getBitmap(iconUri);
                if (mipmapBitmap != null)
                    returnValue = true;
            } catch (Throwable e) {
            }
        }
        
        return returnValue;
    }
    
    public boolean isAvailableThumbOnCache(String iconUri) {
        boolean returnValue = false;
        ImageDataDao imageDataDao = iconManager.getImageDataDao();
        ImageData imageData = imageDataDao.findByUri(iconUri);
        // Both a non-empty thumbnail path and a readable bitmap are required; an IOException is
        // logged and reported as false.
        if (imageData != null && !TextUtils.isEmpty(imageData.getThumb())) {
            try {
                Bitmap bitmap = iconManager.getThumbnail(iconUri);
                if (bitmap != null)
                    returnValue = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return returnValue;
    }
    
    public void loadIcon(String iconUri, ProgressListener progressListener) throws Exception {
        startTrimIconStorage();
        loadIconWithoutTrimStorage(iconUri, progressListener);
    }
    
    public void loadIcons(List<String> iconUris, final MultiKeyProgressListener progressListener) throws Exception {
        startTrimIconStorage();
        
        // Errors left over from an earlier batch are dropped so they are not rethrown for this
        // one.
        synchronized (loadIconErrorPool) {
            loadIconErrorPool.clear();
        }
        // At most five loads run at a time; each task catches its own exception into the shared
        // pool, so none escapes from run.
        ExecutorService pool = Executors.newFixedThreadPool(5);
        for (String uriString : iconUris) {
            pool.execute(new LoadIconRunnable(uriString, progressListener.getProgressListener(uriString)));
        }
        
        // The pool accepts no further tasks, but tasks already queued still run.
        pool.shutdown();
        
        try {
            // The loop polls once per second. When any worker has recorded an error, the remaining
            // tasks are interrupted and the first error is thrown without waiting for the rest.
            while(!pool.awaitTermination(1, TimeUnit.SECONDS)) {
                Exception exception = null;
                synchronized (loadIconErrorPool) {
                    if (!loadIconErrorPool.isEmpty()) {
                        exception = loadIconErrorPool.get(0);
                    }
                }
                
                if (exception != null) {
                    exception.printStackTrace();
                    pool.shutdownNow();
                    throw exception;
                }
            }
        } catch (InterruptedException e) {
            pool.shutdownNow();
            throw e;
        }
        
        // report errors of tasks that failed before the first wait timed out
        Exception exception = null;
        // After every task has ended, errors recorded since the last poll are thrown here; only
        // the first one is reported.
        synchronized (loadIconErrorPool) {
            if (!loadIconErrorPool.isEmpty()) {
                exception = loadIconErrorPool.get(0);
            }
        }
        if (exception != null) {
            exception.printStackTrace();
            throw exception;
        }
    }
    
    public void loadThumbnail(String iconUri, ProgressListener progressListener) throws Exception{
        startTrimIconStorage();

        ImageDataDao imageDataDao = iconManager.getImageDataDao();
        ImageData imageData = imageDataDao.findByUri(iconUri);
        // A thumbnail can only be refreshed for an icon that already has a record.
        if(imageData == null)
            throw new UnsupportedOperationException("ImageData should be set");
        
        String filePath = imageData.getThumb();
        // The old thumbnail file is removed once the record points at the new one, which is
        // written to a freshly created file, never over the old path.
        
        String myiconId = IconUtils.getFirstSegmentOf(iconUri);
        File loadResult = iconManager.createNewMyIconThumbFile();
        FileHandler.makeDirectoryOnFilename(loadResult);
        try {
            iconDownloader.getFenrevioMyIconThumbnail(myiconId, loadResult, progressListener);
            
            imageData.setThumb(loadResult.getAbsolutePath());
            imageDataDao.update(imageData);
            if (!TextUtils.isEmpty(filePath))
                new File(filePath).delete();
            
        } catch (Exception e) {
            // On failure only the new file is removed, so the previous thumbnail and its record
            // stay as they were.
            loadResult.delete();
            throw e;
        }
    }
    
    private void loadIconWithoutTrimStorage(String iconUri, ProgressListener progressListener) throws Exception {
        iconUri = iconManager.stripQuery(iconUri);
        ImageDataDao imageDataDao = iconManager.getImageDataDao();
        ImageData imageData = imageDataDao.findByUri(iconUri);
        String filePath = null;
        if(imageData != null) {
            // Any existing icon file is deleted after the new file is downloaded and recorded.
            filePath = imageData.getData();
        }
        
        File loadResult = null;
        try {
            // For image URIs, the download id comes from the converted icon's origin URI when it
            // has one, and otherwise from the first segment of the URI itself.
            boolean localIcon = IconUtils.isImageUriString(iconUri);
            if (localIcon) {
                String originId = IconUtils.getFirstSegmentOf(iconUri);
                FenrevioSource convertedIcon = convertedIconInfo.get(iconUri);
                String originUri = convertedIcon.getOriginUri();
                if (originUri != null)
                    originId = IconUtils.getFirstSegmentOf(originUri);
                loadResult = iconManager.createNewLocalIconFile();
                iconDownloader.getLocalMyIcon(originId, loadResult, progressListener);
                
                // A missing record is created with the converted icon's type; an existing record
                // just gets the new path.
                if (imageData == null) {
                    iconManager.addLocalMyIconDataFromFile(iconUri, loadResult, convertedIcon.getType());
                } else {
                    imageData.setData(loadResult.getAbsolutePath());
                    imageDataDao.update(imageData);
                }
            } else {
                loadResult = iconManager.createNewMyIconFile();
                String myiconId = IconUtils.getFirstSegmentOf(iconUri);
                iconDownloader.getFenrevioMyIcon(myiconId, loadResult, progressListener);
                
                if (imageData == null) {
                    iconManager.addNewMyIconData(iconUri, loadResult);
                } else {
                    imageData.setData(loadResult.getAbsolutePath());
                    imageDataDao.update(imageData);
                }
            }
            
            // The old file is deleted only after the record points at the new file, so the record
            // is not left naming a path that is already gone.
            if (!TextUtils.isEmpty(filePath))
                new File(filePath).delete();
        } catch (Exception e) {
            if(loadResult != null)
                loadResult.delete();
            throw e;
        }
    }
    
    /**
     * Returns without trimming when there is no workspace view, or when the view carries no
     * workspace in its tag.
     */
    private void startTrimIconStorage() {
        WorkspaceView workspaceView = LauncherApplication.getInstance().getWorkspaceView();
        if (workspaceView == null) {
            return;
        }
        
        Workspace workspace = (Workspace) workspaceView.getTag();
        if (workspace == null)
            return;
        
        FenrevioIconFileStorageTimPolicy policy = new FenrevioIconFileStorageTimPolicy(iconManager, workspace);
        // A new policy is built on each call, so its path lists reflect the workspace as it is at
        // that moment.
        new FileStorageTrimmer(iconManager.getMyIconDir(), policy).trimStorageIfNeeds();
    }
    
    /**
     * Runs one load without trimming, since loadIcons has already trimmed once for the whole
     * batch, and records any exception instead of throwing it.
     */
    private class LoadIconRunnable implements Runnable {
        private String uriString;
        private ProgressListener progressListener;
        
        public LoadIconRunnable(String uriString, ProgressListener progressListener) {
            this.uriString = uriString;
            this.progressListener = progressListener;
        }

        @Override
        public void run() {
            try {
                loadIconWithoutTrimStorage(uriString, progressListener);
                
            } catch (Exception e) {
                synchronized (loadIconErrorPool) {
                    loadIconErrorPool.add(e);
                }
            }
        }
    }
}
