// Stand-in for the YSSens analytics SDK's activity tracker (R8 package b.a.a.a.i; the SDK is on no
// served registry). YSSensActivityLifecycleContentProvider registers it when the process starts;
// the SDK's page and session logs are not rebuilt, so it records nothing.
package b.a.a.a.i;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
