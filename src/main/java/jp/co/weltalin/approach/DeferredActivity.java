/*
 * An Android activity that logs each lifecycle callback with its hash code and finishes as soon as
 * any result comes back. onCreate binds the shared session through ApproachInitializer. onStop
 * sets deepLinkPending, so a result with request code 200 that arrives after the activity was
 * stopped is logged as a completed deferred deep link.
 */
package jp.co.weltalin.approach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.text.TextBuilders;

import java.util.Objects;

public class DeferredActivity extends Activity {

    public ApproachSession approachContext;

    /**
     * This is set to true only in onStop and is never cleared, so it stays true for the rest of
     * this instance's life.
     */
    public boolean deepLinkPending;

    public DeferredActivity() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // approachContext is assigned in onCreate; requireNonNull throws if it is still null here.
        Objects.requireNonNull(this.approachContext);
        Log.d("DeferredActivity " + hashCode(), "onActivityResult()");

        // A result with any other request code, or one that arrives before onStop has run, skips
        // the completion log but still finishes.
        if (requestCode == 200
                && deepLinkPending) {
            Log.d(TextBuilders.startBuilder("DeferredActivity ").append(hashCode()).toString(), "Deferred DeepLink completed.");
        }

        // The activity finishes whatever the request and result codes were.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TextBuilders.startBuilder("DeferredActivity ").append(hashCode()).toString(), "onCreate()");
        ApproachInitializer.initialize(getApplicationContext());

        // This reads the static instance, which is the same object that initialize returned.
        this.approachContext = ApproachSession.instance;
        Objects.requireNonNull(this.approachContext);

        // The warning is written unconditionally on each onCreate.
        Log.w("DeferredActivity " + hashCode(), " Unexpected Error: DeferredActivity may be recreated.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TextBuilders.startBuilder("DeferredActivity ").append(hashCode()).toString(), "onDestroy()");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TextBuilders.startBuilder("DeferredActivity ").append(hashCode()).toString(), "onNewIntent()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TextBuilders.startBuilder("DeferredActivity ").append(hashCode()).toString(), "onPause()");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d(TextBuilders.startBuilder("DeferredActivity ").append(hashCode()).toString(), "onRestart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TextBuilders.startBuilder("DeferredActivity ").append(hashCode()).toString(), "onResume()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TextBuilders.startBuilder("DeferredActivity ").append(hashCode()).toString(), "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        // This marks that the activity has left the foreground; only after this does
        // onActivityResult treat request 200 as a completed deep link.
        this.deepLinkPending = true;
        Log.d(TextBuilders.startBuilder("DeferredActivity ").append(hashCode()).toString(), "onStop()");
    }
}
