/*
 * Single-page intro screen that, when constructed, inflates intro_single_page into itself and logs
 * an open-screen event. A tap on its complete button is forwarded to the IntroViewCallback set
 * through setIntroViewCallback.
 */
package com.quabevik.aqua.launcher.app.yj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quabevik.aqua.launcher.app.brinelor.IntroView;
import com.quabevik.aqua.launcher.app.brinelor.IntroViewCallback;
import com.quabevik.aqua.launcher.yjcore.R;
import com.quabevik.common.analytics.UserEventTrackingHelper;

public class YJIntroView extends RelativeLayout implements IntroView {

    private IntroViewCallback introViewCallback;


    public YJIntroView(Context context) {
        // Both shorter constructors delegate to the three-argument one, so init() runs exactly
        // once per instance.
        this(context, null);
    }

    public YJIntroView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YJIntroView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setupViews();
    }

    private void setupViews() {
        setupSinglePageIntro();

        // The intro_step_0 open-screen event is pushed once for each view constructed.
        UserEventTrackingHelper.pushOpenScreenEvent(getContext(), "ue_scroll", "intro_step_0");
    }

    private void setupSinglePageIntro() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflating with this as root attaches the layout and returns this, so the findViewById
        // below searches this view.
        View Page = inflater.inflate(R.layout.intro_single_page, this);

        View completeButton = Page.findViewById(R.id.complete_button);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before a callback has been set does nothing.
                if (introViewCallback != null) {
                    introViewCallback.onIntroCompleteByUserEvent();
                }
            }
        });
    }

    @Override
    public boolean isAllowUserEventForComplete() {
        return true;
    }

    @Override
    public void setIntroViewCallback(IntroViewCallback introViewCallback) {
        this.introViewCallback = introViewCallback;
    }

    @Override
    public View getView() {
        return this;
    }

}
