/*
 * Loads floating launcher items on a background thread and hands them to a listener on the main
 * thread. doInBackground creates an empty FloatingLauncherApps and lets the ModelLoader fill it
 * from the application instance and its data cache. onPostExecute then passes the filled object to
 * Listener.onLoadFavoriteApps.
 */
package com.quabevik.aqua.launcher.app.loader;

import android.os.AsyncTask;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.FloatingLauncherApps;
import com.quabevik.aqua.launcher.model.ModelLoader;

public class FloatingItemsLoader  extends AsyncTask<Void, Runnable, FloatingLauncherApps> {
    
    private final ModelLoader modelLoader;
    private final Listener listener;
    
    public FloatingItemsLoader(ModelLoader modelLoader, Listener listener) {
        this.modelLoader = modelLoader;
        this.listener = listener;
    }

    protected FloatingLauncherApps doInBackground(Void... params) {
        FloatingLauncherApps flos = new FloatingLauncherApps();
        
        final LauncherApplication app = LauncherApplication.getInstance();
        final ApplicationDataCache appDataCache = app.getApplicationDataCache();
        
        modelLoader.loadFloatingItems(app, flos, appDataCache);

        return flos;
    }

    @Override
    protected void onProgressUpdate(Runnable... values) {
    }

    @Override
    protected void onPostExecute(FloatingLauncherApps flo) {
        listener.onLoadFavoriteApps(flo);
    }

    /**
     * A cancelled task runs this method instead of onPostExecute, so the listener is not called
     * and the loaded items are dropped.
     */
    @Override
    protected void onCancelled() {
    }
    
    public interface Listener {
        void onLoadFavoriteApps(FloatingLauncherApps flo);
    }
    
}
