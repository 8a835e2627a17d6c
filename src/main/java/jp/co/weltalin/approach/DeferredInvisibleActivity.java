/*
 * An activity that reads the fallbackUrl, expire and packageName extras from its launching intent,
 * initializes the shared session, and then reads the session's accessor and package name while
 * holding the session lock.
 */
package jp.co.weltalin.approach;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import jp.co.weltalin.approach.accessor.ApproachDataAccessor;

import java.util.Objects;

public class DeferredInvisibleActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DeferredInvActivity", "onCreate");

        String fallbackUrl = getIntent().getStringExtra("fallbackUrl");
        // expire defaults to 0 when the extra is absent; a missing string extra comes back as
        // null.
        int expire = getIntent().getIntExtra("expire", 0);
        String packageName = getIntent().getStringExtra("packageName");

        ApproachInitializer.initialize(getApplicationContext());
        ApproachSession instance = ApproachSession.instance;
        // This is the same lock ApproachInitializer holds while it fills the session, so the
        // accessor read here is the one that was set there.
        synchronized (ApproachSession.lock) {
            ApproachDataAccessor accessor = instance.accessor;
            instance.appContext.getPackageName();
            Objects.requireNonNull(accessor);
            throw null;
        }
    }

    @Override
    public void onDestroy() {
        // The log line is written before super.onDestroy runs.
        Log.d("DeferredInvActivity", "onDestroy");
        super.onDestroy();
    }
}
