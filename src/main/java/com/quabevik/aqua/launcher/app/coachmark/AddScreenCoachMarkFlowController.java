/*
 * Runs a step-by-step coach-mark tutorial inside a popup: a start title, three description panels,
 * then a two-finger pinch practice. showCoachmark picks the view for a step number, and each
 * step's button calls showNextStep, which advances the shared currentCoachStep by one; any number
 * outside 1 to 5 dismisses the popup. The three view groups are looked up once by init and toggled
 * so that only the current one shows. The gesture step wires listeners on a
 * CoachMarkMultiGestureView: the pinch scale sizes the touch markers, and a failed attempt replays
 * the demo. A passed attempt stores the passed-step preference, records an analytics event, blows
 * the pointers away and dismisses the popup.
 */
package com.quabevik.aqua.launcher.app.coachmark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.util.gesture.MultiTouchGestureDetector;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.aqua.launcher.view.ViewOnSingleClickListener;
import com.quabevik.common.analytics.UserEventTrackingHelper;

import java.util.ArrayList;
import java.util.List;

public class AddScreenCoachMarkFlowController {
    private Context context;
    private PopupLayerView.Popup popup;
    private CoachMarkHoldView coachMarkHoldView;
    private CoachMarkPopupFactory.CoachMarkCallback coachMarkCallback;

    private Handler handler;
    /**
     * Starts at 0, which is not a valid step; showCoachmark(0) would just dismiss the popup.
     */
    private int currentCoachStep = 0;


    private View tutorialStartCoachGroup;
    private View addscreenTutorialGroup;
    private View addscreenGestureGroup;



    /**
     * The values are consecutive so that showNextStep's +1 walks the tutorial in order;
     * STEP_COMPLETE has no view and falls into the dismiss branch.
     */
    public final static int STEP_TUTORIAL_START = 1;
    public final static int STEP_DESC_STEP1 = 2;
    public final static int STEP_DESC_STEP2 = 3;
    public final static int STEP_DESC_STEP3 = 4;
    public final static int STEP_GESTURE = 5;
    public final static int STEP_COMPLETE = 6;


    public AddScreenCoachMarkFlowController(Context context,
                                            PopupLayerView.Popup popup,
                                            CoachMarkHoldView coachMarkHoldView,
                                            CoachMarkPopupFactory.CoachMarkCallback coachMarkCallback) {

        this.context = context;
        this.popup = popup;
        this.coachMarkHoldView = coachMarkHoldView;
        this.coachMarkCallback = coachMarkCallback;

        // The hold view's background is set once here, and the steps later only change its alpha.
        int bgColor = context.getResources().getColor(R.color.bg_simple_homescreen_coachmark_background_dark);
        coachMarkHoldView.setBgDrawable(new ColorDrawable(bgColor));

        // new Handler() binds to the looper of the constructing thread, so the delayed start runs
        // on that thread.
        handler = new Handler();

        // Must run before any show method, because each step reads the three group fields that
        // init fills.
        init();
    }


    public void showCoachmark(int step) {
        this.currentCoachStep = step;

        if (currentCoachStep == STEP_TUTORIAL_START) {
            showTutorialStartView();

        } else if (currentCoachStep == STEP_DESC_STEP1) {
            showDescStep1View();

        } else if (currentCoachStep == STEP_DESC_STEP2) {
            showDescStep2View();

        } else if (currentCoachStep == STEP_DESC_STEP3) {
            showDescStep3View();

        } else if (currentCoachStep == STEP_GESTURE) {
            showGestureView();

        } else {
            // Covers STEP_COMPLETE, 0 and any out-of-range number alike.
            popup.dismiss();

        }
    }

    /**
     * For example, from STEP_DESC_STEP3 (4) this goes to 5 and shows the gesture practice; from
     * STEP_GESTURE it would reach 6 and dismiss.
     */
    private void showNextStep() {
        currentCoachStep += 1;
        showCoachmark(currentCoachStep);
    }


    private void init() {
        tutorialStartCoachGroup = coachMarkHoldView.findViewById(R.id.coachmark_addscreen_tutorial_start_title_group);
        addscreenTutorialGroup = coachMarkHoldView.findViewById(R.id.coachmark_addscreen_tutorial_group);
        addscreenGestureGroup = coachMarkHoldView.findViewById(R.id.coachmark_addscreen_gesture_group);
    }

    private void showTutorialStartView() {
        UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "addscreen_tutorial_start");

        // The background is made fully transparent at once (the false flag), and every group is
        // hidden until the delayed reveal below.
        coachMarkHoldView.setBgAlpha(0.0f, false);

        tutorialStartCoachGroup.setVisibility(View.INVISIBLE);
        addscreenTutorialGroup.setVisibility(View.INVISIBLE);
        addscreenGestureGroup.setVisibility(View.INVISIBLE);

        // After 1500 ms the background fades in and the title group fades from 0 to 1. The button
        // listener is attached only inside this runnable, so the user cannot advance before the
        // title appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                coachMarkHoldView.setBgAlpha(1.0f, true);

                tutorialStartCoachGroup.setVisibility(View.VISIBLE);

                tutorialStartCoachGroup.setAlpha(0.0f);
                tutorialStartCoachGroup.animate().alpha(1.0f).start();

                View completeButton = tutorialStartCoachGroup.findViewById(R.id.complete_button);
                completeButton.setOnClickListener(new ViewOnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        showNextStep();
                    }
                });
            }
        }, 1500);
    }

    private void showDescStep1View() {
        tutorialStartCoachGroup.setVisibility(View.INVISIBLE);
        addscreenTutorialGroup.setVisibility(View.VISIBLE);
        addscreenGestureGroup.setVisibility(View.INVISIBLE);

        View step1 = addscreenTutorialGroup.findViewById(R.id.coachmark_tutorial_step1);
        View step2 = addscreenTutorialGroup.findViewById(R.id.coachmark_tutorial_step2);
        View step3 = addscreenTutorialGroup.findViewById(R.id.coachmark_tutorial_step3);

        step1.setVisibility(View.VISIBLE);
        step2.setVisibility(View.INVISIBLE);
        step3.setVisibility(View.INVISIBLE);

        // Alpha is reset to 0 first so the first panel always fades in from nothing.
        step1.setAlpha(0f);
        step1.animate().alpha(1.0f).start();

        View completeButton = addscreenTutorialGroup.findViewById(R.id.coach_complete_button);
        completeButton.setVisibility(View.VISIBLE);
        TextView completeText = (TextView) completeButton.findViewById(R.id.coach_complete_button_text);
        completeText.setText(R.string.coachmark_addscreen_tutorial_button_step1);
        completeButton.setOnClickListener(new ViewOnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showNextStep();
            }
        });
    }

    private void showDescStep2View() {
        tutorialStartCoachGroup.setVisibility(View.INVISIBLE);
        addscreenTutorialGroup.setVisibility(View.VISIBLE);
        addscreenGestureGroup.setVisibility(View.INVISIBLE);

        View step1 = addscreenTutorialGroup.findViewById(R.id.coachmark_tutorial_step1);
        View step2 = addscreenTutorialGroup.findViewById(R.id.coachmark_tutorial_step2);
        View step3 = addscreenTutorialGroup.findViewById(R.id.coachmark_tutorial_step3);

        step1.setVisibility(View.VISIBLE);
        step2.setVisibility(View.VISIBLE);
        step3.setVisibility(View.INVISIBLE);

        // The first panel stays VISIBLE but fades to 0 while the second fades to 1, giving a
        // cross-fade; the second panel's alpha is not reset, so it animates from whatever alpha it
        // currently has.
        step1.animate().alpha(0f).start();
        step2.animate().alpha(1.0f).start();

        View completeButton = addscreenTutorialGroup.findViewById(R.id.coach_complete_button);
        completeButton.setVisibility(View.VISIBLE);
        TextView completeText = (TextView) completeButton.findViewById(R.id.coach_complete_button_text);
        completeText.setText(R.string.coachmark_addscreen_tutorial_button_step2);
        completeButton.setOnClickListener(new ViewOnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showNextStep();
            }
        });
    }

    private void showDescStep3View() {
        tutorialStartCoachGroup.setVisibility(View.INVISIBLE);
        addscreenTutorialGroup.setVisibility(View.VISIBLE);
        addscreenGestureGroup.setVisibility(View.INVISIBLE);

        View step1 = addscreenTutorialGroup.findViewById(R.id.coachmark_tutorial_step1);
        View step2 = addscreenTutorialGroup.findViewById(R.id.coachmark_tutorial_step2);
        View step3 = addscreenTutorialGroup.findViewById(R.id.coachmark_tutorial_step3);

        // The first panel, already faded out, is now hidden outright while the second cross-fades
        // into the third.
        step1.setVisibility(View.INVISIBLE);
        step2.setVisibility(View.VISIBLE);
        step3.setVisibility(View.VISIBLE);

        step2.animate().alpha(0f).start();
        step3.animate().alpha(1.0f).start();

        View completeButton = addscreenTutorialGroup.findViewById(R.id.coach_complete_button);
        // The shared button is hidden because the third panel carries its own button, which starts
        // the gesture practice.
        completeButton.setVisibility(View.INVISIBLE);

        View completeButtonStep3 = step3.findViewById(R.id.coach_complete_button_step3);
        completeButtonStep3.setOnClickListener(new ViewOnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "addscreen_gesture_tutorial_start");
                showNextStep();
            }
        });

        TextView skipView = (TextView) addscreenTutorialGroup.findViewById(R.id.coachmark_addscreen_gesture_skip);
        skipView.setOnClickListener(new ViewOnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Skipping jumps straight to STEP_COMPLETE, which dismisses the popup, then stores
                // the same passed-step value as a successful gesture.
                showCoachmark(STEP_COMPLETE);

                UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "addscreen_tutorial_complete", "skip");
                CoachMarkPrefs.COACHMARK_ADDSCREEN_PASSED_STEP.setValue(context, Integer.valueOf(10000));
            }
        });
    }

    private void showGestureView() {
        // Hides the other coach-mark UI through the callback before the practice begins.
        coachMarkCallback.requestHideAll(false);

        tutorialStartCoachGroup.setVisibility(View.INVISIBLE);
        addscreenTutorialGroup.setVisibility(View.INVISIBLE);
        addscreenGestureGroup.setVisibility(View.VISIBLE);

        final CoachMarkMultiGestureView addScreenGestureView = (CoachMarkMultiGestureView) addscreenGestureGroup.findViewById(R.id.addscreen_gesture_coachmark_view);
        final View gestureTitleView = addscreenGestureGroup.findViewById(R.id.coachmark_addscreen_gesture_title_group);

        List<View> touchViews = new ArrayList<View>();
        // Two pointer views are inflated, one per finger of the pinch demo, without a parent; the
        // gesture view receives them through setTouchViews.
        View touchView = LayoutInflater.from(context).inflate(R.layout.gesture_touch_pointer, null);
        touchViews.add(touchView);
        touchView = LayoutInflater.from(context).inflate(R.layout.gesture_touch_pointer, null);
        touchViews.add(touchView);

        // The demo animation gets the title group's current height as a vertical offset.
        addScreenGestureView.setCoachMarkAnimation(new PinchZoomInGestureAnimation(0, gestureTitleView.getHeight()));
        addScreenGestureView.setZoomOutScaleValue(0.6f);
        addScreenGestureView.setTouchViews(touchViews);


        addScreenGestureView.setOnGestureListener(new MultiTouchGestureDetector.OnGestureListener() {
            // Set once onZoomOut fires, after which onScale no longer resizes the markers for this
            // listener.
            private boolean zoomOutPassed = false;

            @Override
            public boolean onGlideUpTwoFinger() {
                return false;
            }

            @Override
            public boolean onGlideTwoFingerHorizontally() {
                return false;
            }

            @Override
            public boolean onGlideDownTwoFinger() {
                return false;
            }

            @Override
            public boolean onZoomOut() {
                zoomOutPassed = true;
                return true;
            }

            @Override
            public void onScale(float scale) {
                if (zoomOutPassed == false) {
                    int touchViewCount = addScreenGestureView.getTouchViewCount();

                    for (int i = 0; i < touchViewCount; i ++) {
                        View touchView = addScreenGestureView.getTouchViews(i);

                        // Markers grow from nothing to full size as the pinch closes in
                        if (scale > 1f) {
                            scale = 1f;
                        }
                        // Scale is capped at 1 and then mapped into 0..1. For example, scale 1
                        // gives ds 0; scale 0.9 gives ds ≈ 0.5 and a marker scale of ≈ 1.11; scale
                        // 0.8 or lower clamps ds to 1 and the marker to 2.22.
                        float ds = (1f - scale) / 0.19999999f;
                        ds = Math.min(ds, 1f);
                        ds = Math.max(ds, 0f);

                        View marker = touchView.findViewById(R.id.marker);
                        marker.setScaleX(2.22f * ds);
                        marker.setScaleY(2.22f * ds);
                    }

                }
            }
        });
        addScreenGestureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On the first finger down, the background dims to half and the title slides up by
                // its own height while fading.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    coachMarkHoldView.setBgAlpha(0.5f, true);

                    gestureTitleView.animate().alpha(0f).translationY(-gestureTitleView.getHeight()).start();
                }
                // Every event is forwarded for gesture detection and consumed by returning true,
                // so no other handler sees it.
                addScreenGestureView.dispatchTouchEventForGestureDetection(event);
                return true;
            }
        });
        addScreenGestureView.setOnEventListener(new CoachMarkMultiGestureView.OnEventListener() {
            @Override
            public void onResetTouchView(View touchView) {
                View marker = touchView.findViewById(R.id.marker);
                // Restores the marker to its natural size after onScale has shrunk or grown it.
                marker.setScaleX(1f);
                marker.setScaleY(1f);
            }

            @Override
            public void onCoachAnimationCompleted() {
                // Applies the same dim-and-slide-away as a touch-down once the demo animation
                // finishes.
                coachMarkHoldView.setBgAlpha(0.5f, true);
                gestureTitleView.animate().alpha(0f).translationY(-gestureTitleView.getHeight()).start();
            }

            @Override
            public void onUserEventNotPassed() {
                // On a failed attempt, the full background and the title are brought back and the
                // demo is replayed so the user can try again.
                coachMarkHoldView.setBgAlpha(1.0f, true);
                gestureTitleView.animate().alpha(1f).translationY(0).start();
                addScreenGestureView.restartCoachMarkAnimation();
            }

            @Override
            public void onUserEventPassed() {
                coachMarkCallback.requestShowDesktopPanelsPreview();

                CoachMarkPrefs.COACHMARK_ADDSCREEN_PASSED_STEP.setValue(context, Integer.valueOf(10000));
                UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "addscreen_tutorial_complete");

                popup.addListener(new PopupLayerView.PopupListener() {
                    @Override
                    public void onShow() {}

                    @Override
                    public void onDismissStart() {}

                    @Override
                    public void onDismiss() {}

                    @Override
                    public void onDismissing(boolean withBackButton) {}
                });

                int touchViewCount = addScreenGestureView.getTouchViewCount();
                for (int i = 0; i < touchViewCount; i ++) {
                    View touchView = addScreenGestureView.getTouchViews(i);

                    Animator.AnimatorListener animListener = null;
                    // Only the first pointer gets an end listener, so the popup is dismissed once,
                    // when pointer 0's scale-and-fade ends. The other pointers get null, which
                    // clears any listener left on their animators.
                    if (i == 0) {
                        animListener = new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                popup.dismiss();
                            }
                        };
                    }

                    // Each pointer grows to eight times its size while fading to 0.
                    touchView.animate().
                            scaleX(8f).
                            scaleY(8f).
                            setListener(animListener).
                            alpha(0f).
                            start();
                }
            }
        });
    }

}
