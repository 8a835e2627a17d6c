/*
 * Handles the short-URL work. On success it hides the progress, puts the returned URL and the
 * default message into the activity's share view, gives the view a delegator bound to the activity
 * and shows it. On failure it hides the dim and the progress and shows a toast.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quabevik.appwidget.ActionDispatcher;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.Map;
import java.util.Set;

import app.cache.SequentialWorkExecuter;

public class ShortUrlCallback implements SequentialWorkExecuter.WorkListener {

    public final FenrevioTimelineActivity activity;

    public ShortUrlCallback(FenrevioTimelineActivity activity, long workTimeout, Set retryError) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable throwable) {
        // Only the error path calls hideDim; onComplete leaves the dim as it is.
        activity.hideDim();
        FenrevioTimelineActivity.hideProgress(activity);
        Toast.makeText(activity, R.string.failed_creating_short_url, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(SequentialWorkExecuter.WorkState result) {
        FenrevioTimelineActivity.hideProgress(activity);

        Map results = result.results;
        String shortUrl = (String) (results == null ? null : results.get("key_short_url_result"));
        results = result.results;
        boolean fromShare = ((Boolean) (results == null ? null : results.get("key_should_be_shared"))).booleanValue();

        activity.shareView.setUrl(shortUrl);
        FenrevioTimelineShareView shareView = activity.shareView;
        EditText input = shareView.messageInput;
        if (input != null) {
            input.setText(R.string.dl_fenrevio_share_msg);
            shareView.messageInput.setSelected(true);
        }
        // The share view's close button casts this delegator to ActionDispatcher and its target to
        // FenrevioTimelineActivity, so it has to wrap the activity.
        activity.shareView.setActionDelegator(new ActionDispatcher(activity, 17));
        activity.shareView.setVisibility(View.VISIBLE);
    }
}
