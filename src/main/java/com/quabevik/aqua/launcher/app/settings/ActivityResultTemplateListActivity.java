/*
 * ListActivity that implements ActivityResultTemplate by delegating both starting requests and
 * receiving results to a single ActivityResultTemplateImpl created with this activity, so the two
 * calls share one instance.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.app.ListActivity;
import android.content.Intent;

import com.quabevik.common.art.ActivityResultCallback;
import com.quabevik.common.art.ActivityResultTemplate;
import com.quabevik.common.art.ActivityResultTemplateImpl;
import com.quabevik.common.art.PendingActivityResult;

public class ActivityResultTemplateListActivity extends ListActivity implements ActivityResultTemplate {
    private ActivityResultTemplateImpl impl = new ActivityResultTemplateImpl(this);

    @Override
    public PendingActivityResult startActivityForResultTemplate(Intent intent, int requestCode, ActivityResultCallback callback) {
        return impl.startActivityForResultTemplate(intent, requestCode, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to impl, and super.onActivityResult is not called.
        impl.onActivityResult(requestCode, resultCode, data);
    }
}
