/*
 * Share panel that inflates its own content into itself and routes clicks from three share
 * buttons, a clipboard button and a close button through one listener. Sharing joins the message
 * input and the URL text. setUrl must come after inflation. setActivity and setActionDelegator
 * must be called before any tap, since each Sharer receives the activity and the close button uses
 * the delegator. Hiding the panel resets the message to its default text.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevik.appwidget.ActionDispatcher;
import com.quabevik.aqua.launcher.buzzhome.R;

import kotlinx.coroutines.c0_2;
import share.Sharer;
import util.LauncherUtils;

/**
 * Share panel for a timeline fenrevio: a message plus a short URL, sent through one of three share
 * buttons or copied to the clipboard.
 */
public class FenrevioTimelineShareView extends FrameLayout {
    public TextView progressView;
    public EditText messageInput;
    public TextView urlView;
    public View closeButton;

    public View lineButton;
    public View facebookButton;
    public View twitterButton;
    public View clipboardButton;

    public Activity activity;
    public FenrevioTimelineActivity.ResultListener actionDelegator;
    /**
     * Created on the first clipboard copy and then reused, so repeated copies re-show one toast
     * instead of stacking new ones.
     */
    public Toast toast;

    public FenrevioTimelineShareView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setActionDelegator(FenrevioTimelineActivity.ResultListener actionDelegator) {
        this.actionDelegator = actionDelegator;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // attachToRoot true makes the layout's views children of this FrameLayout, which the
        // findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.share_fenrevio_view, this, true);

        urlView = (TextView) findViewById(R.id.url_view);
        messageInput = (EditText) findViewById(R.id.message_input);
        progressView = (TextView) findViewById(jp.co.weltalin.android.customlog.R.id.progress);

        final TextView maxView = (TextView) findViewById(R.id.max);
        maxView.setText(String.valueOf(144));

        closeButton = findViewById(R.id.close);
        messageInput.addTextChangedListener(new ShareTextWatcher(this));

        lineButton = findViewById(R.id.share_for_line);
        facebookButton = findViewById(R.id.share_for_facebook);
        twitterButton = findViewById(R.id.share_for_twitter);
        clipboardButton = findViewById(R.id.share_for_clipboard);

        lineButton.setOnClickListener(clickListener);
        facebookButton.setOnClickListener(clickListener);
        twitterButton.setOnClickListener(clickListener);
        clipboardButton.setOnClickListener(clickListener);
        // All five buttons share one listener, which tells them apart by comparing the clicked
        // view with these fields.
        closeButton.setOnClickListener(clickListener);

        // Passing null still makes the panel clickable, so taps on its background are consumed
        // instead of reaching views behind it.
        setOnClickListener(null);
    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == closeButton) {
                // With no delegator set, the close button does nothing.
                if (actionDelegator != null) {
                    // The close path expects the delegator to be an ActionDispatcher whose target
                    // is a FenrevioTimelineActivity; any other type throws ClassCastException
                    // here.
                    FenrevioTimelineActivity timelineActivity = (FenrevioTimelineActivity) ((ActionDispatcher) actionDelegator).target;
                    timelineActivity.hideShareView();
                }
            } else {
                try {
                    // The shared text is the input, a newline, then the URL; input Hi and URL abc
                    // give the two lines Hi and abc.
                    String message = messageInput.getText().toString() + "\n" + urlView.getText().toString();
                    // Stays null for the clipboard button, so only the three share buttons reach
                    // action.share.
                    Sharer action = null;

                    if (view == lineButton) {
                        action = new com.quabevik.aqua.launcher.app.shrunk.e_2();
                    } else if (view == facebookButton) {
                        action = new c0_2();
                    } else if (view == twitterButton) {
                        action = new LauncherUtils();
                    } else if (view == clipboardButton) {
                        ClipboardManager clipboardManager = (ClipboardManager) FenrevioTimelineShareView.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text", message);
                        clipboardManager.setPrimaryClip(clip);
                        if (toast == null)
                            toast = Toast.makeText(FenrevioTimelineShareView.this.getContext(), R.string.copy_to_clipboard, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    if (action != null)
                        action.share(activity, message, null);

                } catch (Exception e) {
                    // Any exception in this branch, from a Sharer or from the clipboard, ends in
                    // this one toast.
                    Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    /**
     * urlView is assigned in onFinishInflate, so calling this earlier throws NullPointerException.
     */
    public void setUrl(String url) {
        urlView.setText(url);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The null check covers visibility changes delivered before onFinishInflate assigns
        // messageInput. Only hiding resets the text, so a shown panel keeps the text
        // ShortUrlCallback set.
        if (visibility != View.VISIBLE && messageInput != null) {
            messageInput.setText(R.string.dl_fenrevio_share_msg);
            messageInput.setSelected(true);
        }
    }
}
