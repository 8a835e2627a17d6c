package app.selrovel;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import util.date.PreferenceStore;

/**
 * The power-connect campaign (SelroVel) library's state for this app, one per process: the
 * campaign feed URL, the small icon of its notifications and its preferences. Events are sent as
 * broadcasts of the event action with the campaign id in "key_id", which SelroVelLoggerReceiver
 * logs.
 */
public class SelroVelClient {
    private static SelroVelClient instance;

    public final WeakReference<Context> contextRef;
    public final PreferenceStore settings;
    public String jsonUrl;
    public int smallIcon;

    public SelroVelClient(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.contextRef = new WeakReference<Context>(applicationContext);
        this.settings = new PreferenceStore(applicationContext, "power_connect_preference");
    }

    public static synchronized SelroVelClient getInstance(Context context) {
        if (instance == null) {
            instance = new SelroVelClient(context);
        }
        return instance;
    }

    public void sendEvent(String action, String campaignId) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_id", campaignId);
        context.sendBroadcast(intent);
    }
}
