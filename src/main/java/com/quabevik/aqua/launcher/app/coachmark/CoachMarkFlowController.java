/*
 * Runs a step-by-step first-run coach-mark tutorial inside a popup layer. An integer step picks
 * which overlay group in the CoachMarkHoldView is visible and how much the background dims, and
 * the callback object is asked to open or close the app drawer and home menu. showCoachmark is the
 * public entry point. Button clicks and recognised fling gestures move on through showNextStep,
 * which adds one to the shared step counter. Steps that depend on the host UI are posted on a
 * Handler with delays, and some of them re-post every 500 ms until favourite-app suggestions have
 * loaded. The geometry helpers share one scratch coordinate array.
 */
package com.quabevik.aqua.launcher.app.coachmark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.view.ActionBarView2;
import com.quabevik.aqua.launcher.app.view.HomeMenu;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsAndAppWidgetView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerRootView;
import com.quabevik.aqua.launcher.app.view.appdrawer.FavoriteAppsView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.util.gesture.SingleTouchGestureDetector;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.aqua.launcher.view.ViewOnSingleClickListener;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.common.analytics.UserEventTrackingHelper;

import java.util.HashSet;
import java.util.Set;

public class CoachMarkFlowController {

    /**
     * Step numbers are consecutive because showNextStep advances by adding one. Going from
     * STEP_BUZZMENU_HELP1 reaches STEP_TUTORIAL_COMPLETE, and showCoachmark handles that value by
     * dismissing the popup.
     */
    public static final int STEP_TUTORIAL_START = 0;
    public static final int STEP_APPDRAWER_GESTURE = 1;
    public static final int STEP_APPDRAWER_HELP1 = 2;
    public static final int STEP_APPDRAWER_HELP2 = 3;
    public static final int STEP_BUZZMENU_GESTURE = 4;
    public static final int STEP_BUZZMENU_HELP1 = 5;
    public static final int STEP_TUTORIAL_COMPLETE = 6;

    private View tutorialStartCoachGroup;
    private View appDrawerGestureCoachGroup;
    private View appDrawerActionBarCoachGroup;
    private View buzzMenuGestureCoachGroup;
    private View buzzMenuButtonCoachGroup;
    private View tutorialCompleteCoachGroup;
    
    private Context context;
    private PopupLayerView.Popup popup;

    /**
     * Holds every overlay group that showCoachGroupView switches on or off. It is filled once in
     * init, and each step shows at most the groups it passes in.
     */
    private final Set<View> tutorialViews = new HashSet<View>();
    /**
     * Starts at STEP_TUTORIAL_START, and showCoachmark overwrites it on each call. showNextStep
     * increments it before dispatching, so getCurrentStep reports the last step that was
     * requested.
     */
    private int currentCoachStep = STEP_TUTORIAL_START;
    private CoachMarkHoldView coachMarkHoldView;
    private CoachMarkPopupFactory.CoachMarkCallback coachMarkCallback;
    
    private Handler handler;
    private AppDrawerRootView appDrawerRootView;
    
    /**
     * Fields are assigned before init() runs because init reads coachMarkHoldView and popup. The
     * no-argument Handler binds to the calling thread's Looper, so construction must happen on a
     * thread that has one, normally the UI thread.
     */
    public CoachMarkFlowController(Context context, PopupLayerView.Popup popup, CoachMarkHoldView coachMarkHoldView,
            CoachMarkPopupFactory.CoachMarkCallback coachMarkCallback,  AppDrawerRootView appDrawerRootView, HomeMenu homeMenu) {
        this.context = context;
        this.popup = popup;
        this.coachMarkHoldView = coachMarkHoldView;
        this.coachMarkCallback = coachMarkCallback;
        handler = new Handler();
        this.appDrawerRootView = appDrawerRootView;
        this.homeMenu = homeMenu;
        
        init();
    }
    
    /**
     * Dispatches on the stored step. STEP_TUTORIAL_COMPLETE and any number outside 0 to 5 fall
     * through to popup.dismiss(), which also fires the dismiss listener registered in init.
     */
    public void showCoachmark(int step) {
        currentCoachStep = step;
        if (currentCoachStep == STEP_TUTORIAL_START) {
            showTutorialStartView();
        } else if (currentCoachStep == STEP_APPDRAWER_GESTURE) {
            showAppDrawerGestureView();
        } else if (currentCoachStep == STEP_APPDRAWER_HELP1) {
            showAppDawerHelp1View();
        } else if (currentCoachStep == STEP_APPDRAWER_HELP2) {
            showAppDawerHelp2View();
        } else if (currentCoachStep == STEP_BUZZMENU_GESTURE) {
            showBuzzMenuGestureView();
        } else if (currentCoachStep == STEP_BUZZMENU_HELP1) {
            showBuzzMenuHelp1View();
        } else {
            popup.dismiss();
        }
    }
    
    /**
     * For example, at step 2 this stores 3 and shows the second app-drawer help. At step 5 it
     * stores 6, which closes the popup.
     */
    private void showNextStep() {
        currentCoachStep++;
        showCoachmark(currentCoachStep);
    }
    
    /**
     * Looks up the six groups once so later steps can toggle them without searching the view tree
     * again.
     */
    private void init() {
        tutorialStartCoachGroup = coachMarkHoldView.findViewById(R.id.firstinstall_toturial_start_group);
        appDrawerGestureCoachGroup = coachMarkHoldView.findViewById(R.id.firstinstall_appdrawer_gesture_group);
        appDrawerActionBarCoachGroup = coachMarkHoldView.findViewById(R.id.firstinstall_appdrawer_actionbar_group);
        buzzMenuGestureCoachGroup = coachMarkHoldView.findViewById(R.id.firstinstall_buzzmenu_gesture_group);
        buzzMenuButtonCoachGroup = coachMarkHoldView.findViewById(R.id.firstinstall_buzzmenu_button_group);
        tutorialCompleteCoachGroup = coachMarkHoldView.findViewById(R.id.firstinstall_tutorial_complete_group);
        
        tutorialViews.add(tutorialStartCoachGroup);
        tutorialViews.add(appDrawerGestureCoachGroup);
        tutorialViews.add(appDrawerActionBarCoachGroup);
        tutorialViews.add(buzzMenuGestureCoachGroup);
        tutorialViews.add(buzzMenuButtonCoachGroup);
        tutorialViews.add(tutorialCompleteCoachGroup);
        
        // On dismiss, the home menu background is reset to the dim-blur colour, which undoes the
        // darker transition set in showHomeMenuCoachRunnable. The listener then unregisters
        // itself, so it runs for one dismissal only.
        popup.addListener(new PopupLayerView.EmptyPopupListener() {
            @Override
            public void onDismiss() {
                if (CoachMarkFlowController.this.homeMenu instanceof View) {
                    ColorDrawable bgDrawable = 
                        new ColorDrawable(context.getResources().getColor(R.color.bg_simple_dim_blur_background));
                    ((View)CoachMarkFlowController.this.homeMenu).setBackgroundDrawable(bgDrawable);
                }
                
                popup.removeListener(this);
            }
        });
    }
    
    /**
     * Makes exactly the passed groups VISIBLE and every other registered group INVISIBLE. A call
     * with no arguments passes an empty array rather than null, so nothing matches and every group
     * is hidden, the same result as the null branch. INVISIBLE rather than GONE keeps the groups
     * laid out, so their sizes stay available to later steps.
     */
    private void showCoachGroupView(View... views) {
        if (views == null) {
            for(View groupView : tutorialViews) {
                groupView.setVisibility(View.INVISIBLE);
            }
            return;
        }
        
        // Views are matched by identity, and a passed view that is not in tutorialViews is
        // ignored.
        for(View groupView : tutorialViews) {
            boolean target = false;
            for (View v : views) {
                if (v == groupView) {
                    target = true;
                    break;
                }
            }
            groupView.setVisibility(target ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /**
     * Runs when the start screen's cancel button is pressed. It hides all groups and fades the
     * background to transparent, and only after that fade ends does it cancel the popup, so the
     * overlay does not vanish mid-animation.
     */
    private Runnable hideTutorialRunnable = new Runnable() {
        @Override
        public void run() {
            showCoachGroupView();
            CoachMarkFlowController.this.coachMarkHoldView.setBgAlpha(0.0f, true, 
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animation.removeListener(this);
                            popup.cancel();
                        }
                    });
        }
    };
    
    /**
     * Builds the opening screen. The button bar slides up from one bar-height below, and the
     * contents fade in. After 1200 ms a looping demo plays: the hand fades in, slides up and fades
     * out, then the app drawer mock slides up and two glitter images blink.
     */
    private Runnable tutorialStartRunnable = new Runnable() {
        @Override
        public void run() {
            coachMarkCallback.requestHideAll(false);
            
            coachMarkHoldView.setBgAlpha(0.5f, true);
            showCoachGroupView(tutorialStartCoachGroup);
            
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The OK button moves from step 0 to STEP_APPDRAWER_GESTURE and logs an
                    // analytics event. Any other view using this listener, here only the cancel
                    // button, ends the tutorial through hideTutorialRunnable.
                    if (v.getId() == R.id.ok_button) {
                        showNextStep();
                        UserEventTrackingHelper.pushGeneralEvent(context, "ue_press", "show_appdrawer_tutorial", "true");
                    } else {
                        (new Handler()).post(hideTutorialRunnable);
                    }
                }
            };
            
            final ViewGroup buttonGroup = (ViewGroup)tutorialStartCoachGroup.findViewById(R.id.ask_bottom_popup);
            View completeButton = buttonGroup.findViewById(R.id.ok_button);
            View cancelButton = buttonGroup.findViewById(R.id.cancel_button);
            
            // getHeight is read here and for the hand and mock below. These groups were only
            // INVISIBLE beforehand, so they already have measured sizes by the time this posted
            // runnable runs.
            buttonGroup.setTranslationY(buttonGroup.getHeight());
            buttonGroup.animate().translationY(0).start();
            completeButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
            
            final View contents = tutorialStartCoachGroup.findViewById(R.id.contents);
            contents.setAlpha(0.0f);
            contents.animate().alpha(1).start();
            
            final View glitter0 = contents.findViewById(R.id.glitter_0);
            final View glitter1 = contents.findViewById(R.id.glitter_1);

            glitter0.setAlpha(0f);
            glitter1.setAlpha(0f);
            
            int delay = 1000;
            ObjectAnimator glitterAnimator0 = ObjectAnimator.ofFloat(glitter0, "alpha", 0f, 1f);
            // Two repeats in REVERSE mode make three 1000 ms passes, 0 to 1, 1 to 0 and 0 to 1.
            // That is 3000 ms per glitter, ending fully visible until the restart fades it out.
            glitterAnimator0.setRepeatCount(2);
            glitterAnimator0.setDuration(delay);
            glitterAnimator0.setRepeatMode(ObjectAnimator.REVERSE);
            ObjectAnimator glitterAnimator1 = ObjectAnimator.ofFloat(glitter1, "alpha", 0f, 1f);
            glitterAnimator1.setRepeatCount(2);
            glitterAnimator1.setDuration(delay);
            glitterAnimator1.setRepeatMode(ObjectAnimator.REVERSE);
            
            final View hand = tutorialStartCoachGroup.findViewById(R.id.hand);
            hand.setAlpha(0f);
            hand.setTranslationY(hand.getHeight());
            
            ObjectAnimator handShowAnimator = ObjectAnimator.ofFloat(hand, "alpha", 0f, 1f);
            // A single-value ObjectAnimator animates from the property's current value. The hand
            // therefore rises from its height offset to 0, and the mock later does the same.
            ObjectAnimator handTranslateAnimator = ObjectAnimator.ofFloat(hand, "translationY", 0f);
            
            final View appDrawerMock = tutorialStartCoachGroup.findViewById(R.id.app_drawer_mock);
            appDrawerMock.setTranslationY(appDrawerMock.getHeight());
            
            ObjectAnimator appDrawerTranslateAnimator = ObjectAnimator.ofFloat(appDrawerMock, "translationY", 0f);
            
            ObjectAnimator handHideAnimator = ObjectAnimator.ofFloat(hand, "alpha", 0f);
            
            final AnimatorSet glitterAnimSet = new AnimatorSet();
            glitterAnimSet.playTogether(glitterAnimator0, glitterAnimator1);
            
            final AnimatorSet animSet = new AnimatorSet();
            animSet.playSequentially(handShowAnimator, handTranslateAnimator, handHideAnimator, appDrawerTranslateAnimator, glitterAnimSet);
            animSet.setStartDelay(1200);

            // Replays the whole sequence after each end until repeatCount reaches 4, which gives
            // five runs. The first four ends increment to 1 through 4 and restart, and the fifth
            // end sees 4, detaches the listener and stops.
            animSet.addListener(new AnimatorListenerAdapter() {
                
                int repeatCount = 0;
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (repeatCount == 4) {
                        animSet.removeListener(this);
                        return;
                    }
                    repeatCount++;

                    // Resets the demo between runs. The mock fades out over 1000 ms and is then
                    // moved back down and made opaque, and the hand is pushed back below. The
                    // restarted set waits its 1200 ms start delay, so the reset finishes before
                    // the hand reappears.
                    appDrawerMock.animate().alpha(0f).setDuration(delay).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            appDrawerMock.animate().setListener(null);
                            appDrawerMock.setTranslationY(appDrawerMock.getHeight());
                            appDrawerMock.setAlpha(1f);
                            hand.setTranslationY(hand.getHeight());
                        }
                    }).start();
                    glitter0.animate().alpha(0f).start();
                    glitter1.animate().alpha(0f).start();
                    animSet.start();
                }
            });
            
            animSet.start();
        }
    };
    
    /**
     * Polls every 500 ms until the favourite-apps view reports suggestions loaded. removeCallbacks
     * first keeps at most one copy queued. The popup is then dismissed and the host shows its
     * snackbar in place of a further coach step.
     */
    private final Runnable showAppDrawerOpenCoachRunnable = new Runnable() {
        @Override
        public void run() {
            if (!appDrawerRootView.getFavoriteAppsView().suggestionsLoaded) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 500);
                return;
            }
            popup.dismiss();
            coachMarkCallback.requestShowAppDrawerSnackBar();
        }
    };
    
    /**
     * Step 1 finishes here instead of in showNextStep. The overlay goes transparent with no group
     * visible while the drawer opens, and the first check is posted after 1000 ms.
     */
    private void showAppDrawerOpenCoachMark() {
        coachMarkHoldView.setBgAlpha(0.0f, true);
        coachMarkCallback.requestHideAll(false);
        coachMarkCallback.requestShowAppDrawer();
        showCoachGroupView();
        handler.postDelayed(showAppDrawerOpenCoachRunnable, 1000); //wait until appdrawer is fully opened
    }
    
    /**
     * Step 1 asks the user to fling up. The completion runnable keeps its own executed flag, so
     * repeated successful gestures open the drawer only once.
     */
    private void showAppDrawerGestureView() {
        coachMarkCallback.requestHideHomeMenu();
        coachMarkHoldView.setBgAlpha(0.5f, true);
        showCoachGroupView(appDrawerGestureCoachGroup);

        final CoachMarkSingleGestureView gestureView =
                (CoachMarkSingleGestureView) appDrawerGestureCoachGroup.findViewById(R.id.gesture_appdrawer_coachmark_view);
        
        View gestureTitleView = appDrawerGestureCoachGroup.findViewById(R.id.coachmark_appdrawer_gesture_title_group);
        gestureTitleView.setVisibility(View.VISIBLE);
        
        setupFlingUpDownGestureCoachMarkView(
                gestureView, 
                gestureTitleView, 
                new Runnable() {
                    private boolean executed = false;
                    @Override
                    public void run() {
                        if (!executed) {
                            showAppDrawerOpenCoachMark();
                            executed = true;
                        }
                    }
                }, 
                FlingUpDownGestureAnimation.AnimationType.FlingUp);
    }

    /**
     * Records the app-drawer coach mark as passed as soon as the tutorial starts. The background
     * is cleared without animation and every group is hidden before the delayed start runnable
     * builds the first screen. Removing pending callbacks first stops a second call from queueing
     * the start twice.
     */
    private void showTutorialStartView() {
        CoachMarkPrefs.COACHMARK_APPDRAWER_PASSED.setValue(context, true);
        coachMarkHoldView.setBgAlpha(0.0f, false);
        showCoachGroupView();
        handler.removeCallbacks(tutorialStartRunnable);
        handler.postDelayed(tutorialStartRunnable, 0);
    }
    
    /**
     * Rounds showingWidth up to a whole number of drawable tiles so a repeating background ends on
     * a tile edge. For example, a tile 24 px wide and a width of 100 give 100 / 24 = 4 with
     * remainder 4, so 5 tiles and 120 px. The drawable must report a positive intrinsic width,
     * because a zero width would make the division throw.
     */
    private int getClosedSizeForPattern(Drawable d, int showingWidth) {

        int dWidth = d.getIntrinsicWidth();
        int multiply = showingWidth / dWidth;
        if (showingWidth % dWidth != 0)
            multiply++;

        return dWidth * multiply;
    }
    
    /**
     * Step 2 highlights the favourite-apps add button, or the action bar if that button cannot be
     * found by its tag. It uses the same 500 ms polling as the drawer-open step.
     */
    private final Runnable showFavoriteAppsCoachRunnable = new Runnable() {
        @Override
        public void run() {
            if (!appDrawerRootView.getFavoriteAppsView().suggestionsLoaded) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 500);
                return;
            }
            
            showCoachGroupView(appDrawerActionBarCoachGroup);
            
            View completeButton = appDrawerActionBarCoachGroup.findViewById(R.id.coach_complete_button);
            // Pressing complete moves to step 3. The background fades clear and this group fades
            // to alpha 0, and showAppdrawerActionBarCoachRunnable sets the alpha back to 1 when it
            // reuses the group.
            completeButton.setOnClickListener(new ViewOnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showNextStep();
                    
                    coachMarkHoldView.setBgAlpha(0.0f, true);
                    appDrawerActionBarCoachGroup.animate().alpha(0.0f).start();
                }
            });
            
            
            FavoriteAppsView favoriteAppsView = appDrawerRootView.getFavoriteAppsView();
            View addButton = favoriteAppsView.findViewWithTag("add_button_tag");
            
            View actionbarSpace = 
                    appDrawerActionBarCoachGroup.findViewById(R.id.actionbar_space);
            
            View indicatorView = appDrawerActionBarCoachGroup.findViewById(R.id.coach_indicator);
            View coachArrow = appDrawerActionBarCoachGroup.findViewById(R.id.coach_balloon_arrow);
            //화면위 윗부분 공백 영역
            positionInLocalView[0] = 0;
            // The spacer is sized to end at the bottom edge of the highlighted view. The converted
            // y offset of that view within actionbarSpace is added to its height. For example, an
            // offset of 80 and a height of 56 give 136 px.
            positionInLocalView[1] = 0;
            if (addButton != null) {
                ViewUtils.convertCoordinates(addButton, actionbarSpace, positionInLocalView);
                actionbarSpace.getLayoutParams().height = 
                        addButton.getHeight() + positionInLocalView[1];
            } else {
                ActionBarView2 actionBarView = appDrawerRootView.getAllAppsAndWidgetView().getActionBar();
                ViewUtils.convertCoordinates(actionBarView, actionbarSpace, positionInLocalView);
                actionbarSpace.getLayoutParams().height = 
                        actionBarView.getHeight() + positionInLocalView[1];        }
            actionbarSpace.requestLayout();
            
            //공백영역 하단에 밀착된 손가락 이미지
            RelativeLayout.LayoutParams indicatorLp = (RelativeLayout.LayoutParams)indicatorView.getLayoutParams();
            // The indicator is widened to whole tiles and centred on the add button. For example,
            // a button at x 200 that is 100 px wide, with 24 px tiles, gives a width of 120 and a
            // left margin of 200 − (120 − 100) / 2 = 190.
            positionInLocalView[0] = 0;
            positionInLocalView[1] = 0;
            if (addButton != null) {
                ViewUtils.convertCoordinates(addButton, indicatorView, positionInLocalView);
                indicatorLp.width = getClosedSizeForPattern(indicatorView.getBackground(), addButton.getWidth());
                indicatorLp.leftMargin = positionInLocalView[0] - ((indicatorLp.width - addButton.getWidth()) / 2);
            }
            indicatorLp.topMargin = 
                    context.getResources().getDimensionPixelSize(R.dimen.coach_mark_appdrawer_favoriteapp_indiciator_margin_top);
            indicatorView.requestLayout();
            
            //말풍선 화살표
            positionInLocalView[0] = 0;
            // The arrow's centre is shifted to the button's centre. For example, a button 100 px
            // wide at x 200 with a 20 px arrow gives (50 − 10) + 200 = 240. With no add button,
            // the arrow keeps whatever translation it already had.
            positionInLocalView[1] = 0;
            if (addButton != null) {
                ViewUtils.convertCoordinates(addButton, coachArrow, positionInLocalView);
                coachArrow.setTranslationX(((addButton.getWidth() / 2) - (coachArrow.getWidth() / 2)) + positionInLocalView[0]);
            }
            
            TextView balloonContentText1 = (TextView)appDrawerActionBarCoachGroup.findViewById(R.id.coach_balloon_content_text1);
            TextView balloonContentText2 = (TextView)appDrawerActionBarCoachGroup.findViewById(R.id.coach_balloon_content_text2);
            TextView completeButtonText = (TextView)appDrawerActionBarCoachGroup.findViewById(R.id.coach_complete_button_text);
            // The texts are set explicitly because step 3 reuses this same group with the other
            // balloon text and button label.
            completeButtonText.setText(R.string.coachmark_appdrawer_actionbar_button_1);
            
            balloonContentText1.setAlpha(1.0f);
            balloonContentText1.setVisibility(View.VISIBLE);
            balloonContentText2.setVisibility(View.GONE);
            
            // Without an add button there is no region to leave out, so the background simply goes
            // to full alpha.
            if (addButton != null) {
                setExceptBgRegionByView(addButton);
            } else {
                coachMarkHoldView.setBgAlpha(1.0f, true);
            }
        }
    };
    
    /**
     * Step 3 reuses the action-bar group for the whole action bar. It resets the pieces step 2
     * changed: the indicator goes full width with no margin, the arrow returns to centre and the
     * second balloon text is shown. Complete closes the drawer and moves on to the buzz-menu
     * gesture.
     */
    private final Runnable showAppdrawerActionBarCoachRunnable = new Runnable() {
        @Override
        public void run() {
            showCoachGroupView(appDrawerActionBarCoachGroup);
            appDrawerActionBarCoachGroup.animate().alpha(1.0f).start();
            
            View completeButton = appDrawerActionBarCoachGroup.findViewById(R.id.coach_complete_button);
            completeButton.setOnClickListener(new ViewOnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    coachMarkCallback.requestHideAppDrawer();
                    showNextStep();
                }
            });
            
            AllAppsAndAppWidgetView allAppsAndWidgetsView = appDrawerRootView.getAllAppsAndWidgetView();
            ActionBarView2 actionBarView = allAppsAndWidgetsView.getActionBar();
            
            View actionbarSpace = 
                    appDrawerActionBarCoachGroup.findViewById(R.id.actionbar_space);
            
            View indicatorView = appDrawerActionBarCoachGroup.findViewById(R.id.coach_indicator);
            View coachArrow = appDrawerActionBarCoachGroup.findViewById(R.id.coach_balloon_arrow);
            
            positionInLocalView[0] = 0;
            positionInLocalView[1] = 0;
            ViewUtils.convertCoordinates(actionBarView, actionbarSpace, positionInLocalView);
            
            actionbarSpace.getLayoutParams().height = 
                    actionBarView.getHeight() + positionInLocalView[1];
            actionbarSpace.requestLayout();
            
            //손가락 이미지를 넓게 펼치고
            RelativeLayout.LayoutParams indicatorLp = (RelativeLayout.LayoutParams)indicatorView.getLayoutParams();
            indicatorLp.leftMargin = 0;
            indicatorLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            indicatorLp.topMargin = 
                    context.getResources().getDimensionPixelSize(R.dimen.coach_mark_appdrawer_actionbar_indiciator_margin_top);
            indicatorView.requestLayout();
            
            //말풍선 화살표를 중앙으로
            coachArrow.setTranslationX(0);
            
            TextView balloonContentText1 = (TextView)appDrawerActionBarCoachGroup.findViewById(R.id.coach_balloon_content_text1);
            TextView balloonContentText2 = (TextView)appDrawerActionBarCoachGroup.findViewById(R.id.coach_balloon_content_text2);
            
            // ics 대응을 위해
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                balloonContentText2.setText(R.string.coachmark_appdrawer_ballon_content_2_for_ics);
            } else {
                balloonContentText2.setText(R.string.coachmark_appdrawer_ballon_content_2);
            }
            TextView completeButtonText = (TextView)appDrawerActionBarCoachGroup.findViewById(R.id.coach_complete_button_text);
            completeButtonText.setText(R.string.coachmark_appdrawer_actionbar_button_2);
            
            balloonContentText1.setVisibility(View.GONE);
            balloonContentText2.setAlpha(1.0f);
            balloonContentText2.setVisibility(View.VISIBLE);
            
            setExceptBgRegionByView(actionBarView);
        }
    };
    
    /**
     * Step 2 opens the drawer behind a cleared, empty overlay. It then waits 1000 ms before the
     * favourite-apps runnable, which may keep re-posting itself until suggestions load.
     */
    private void showAppDawerHelp1View() {
        coachMarkCallback.requestHideAll(false);
        coachMarkCallback.requestShowAppDrawer();
        
        showCoachGroupView();
        
        coachMarkHoldView.setBgAlpha(0.0f, true);
        
        handler.removeCallbacks(showFavoriteAppsCoachRunnable);
        handler.postDelayed(showFavoriteAppsCoachRunnable, 1000); //wait until app drawer is fully opened
    }
    
    /**
     * Step 3 changes no background or visibility here. The drawer is already open from step 2, and
     * the runnable replaces the faded state that step 2's complete button left.
     */
    private void showAppDawerHelp2View() {
        handler.removeCallbacks(showAppdrawerActionBarCoachRunnable);
        handler.postDelayed(showAppdrawerActionBarCoachRunnable, 500); //wait until app drawer is fully opened
    }
    
    /**
     * Step 4 asks for a downward fling over a fully dimmed background. The group fades in over 500
     * ms after a 300 ms delay, and the executed flag advances the flow only once, to
     * STEP_BUZZMENU_HELP1.
     */
    private void showBuzzMenuGestureView() {
        coachMarkHoldView.setBgAlpha(1.0f, true);
        
        showCoachGroupView(buzzMenuGestureCoachGroup);
        
        View gestureGroupView = buzzMenuGestureCoachGroup.findViewById(R.id.buzzmenu_gesture_coach);
        gestureGroupView.setVisibility(View.VISIBLE);

        final CoachMarkSingleGestureView gestureView =
                (CoachMarkSingleGestureView) gestureGroupView.findViewById(R.id.gesture_buzzmenu_coachmark_view);
        View coachTitleGroup = gestureGroupView.findViewById(R.id.coachmark_buzzmenu_gesture_title_group);
        
        View letsTryView = gestureGroupView.findViewById(R.id.gesture_lets_try);
        letsTryView.setVisibility(View.INVISIBLE);

        setupFlingUpDownGestureCoachMarkView(
        		gestureView, 
        		coachTitleGroup, 
                new Runnable() {
                    private boolean executed = false;
                    @Override
                    public void run() {
                        if (!executed) {
                            showNextStep();
                            executed = true;
                        }
                    }
                }, 
                FlingUpDownGestureAnimation.AnimationType.FlingDown);
        
        buzzMenuGestureCoachGroup.setAlpha(0.0f);
        buzzMenuGestureCoachGroup.animate().alpha(1.0f).setStartDelay(300).setDuration(500).start();
    }
    
    /**
     * Step 5 points at the home menu's add button. If the home menu is a View, its background
     * crossfades from the dim-blur colour to a darker one over 250 ms, and the dismiss listener
     * from init restores it.
     */
    private final Runnable showHomeMenuCoachRunnable = new Runnable() {
        @Override
        public void run() {
            showCoachGroupView(buzzMenuButtonCoachGroup);
            View homeMenuView = homeMenu instanceof View ? (View)homeMenu : null;
            if (homeMenuView != null) {
                ColorDrawable fromDrawable = 
                        new ColorDrawable(context.getResources().getColor(R.color.bg_simple_dim_blur_background));
                ColorDrawable toDrawable = 
                        new ColorDrawable(context.getResources().getColor(R.color.black_CC000000));
                TransitionDrawable trDrawable = new TransitionDrawable(new Drawable[] {fromDrawable,  toDrawable});
                trDrawable.startTransition(250);
                homeMenuView.setBackgroundDrawable(trDrawable);
            }
            
            View buzzMenuSpace = buzzMenuButtonCoachGroup.findViewById(R.id.buzzmenu_space);
            View completeButton = buzzMenuButtonCoachGroup.findViewById(R.id.coach_complete_button);
            
            // The button is fetched by key from homeMenu whether or not homeMenu is a View.
            View addAppButtonView = homeMenu.getButtonByKey("add_app_widget");
            
            positionInLocalView[0] = 0;
            positionInLocalView[1] = 0;
            // The spacer height is the negated y offset of the add button relative to
            // buzzMenuSpace, so a button 300 px above the spacer's origin gives a 300 px spacer.
            ViewUtils.convertCoordinates(addAppButtonView, buzzMenuSpace, positionInLocalView);
            buzzMenuSpace.getLayoutParams().height = 
                    - positionInLocalView[1];
            
            buzzMenuSpace.getLayoutParams().height = 
                    -positionInLocalView[1];
            buzzMenuSpace.requestLayout();
            
            // Complete closes the home menu, hides every group and advances to
            // STEP_TUTORIAL_COMPLETE, which dismisses the popup.
            completeButton.setOnClickListener(new ViewOnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    coachMarkCallback.requestHideHomeMenu();
                    
                    showCoachGroupView();
                    showNextStep();
                }
            });
        }
    };
    /**
     * Set in the constructor. It is used as a View only after an instanceof check, but its
     * getButtonByKey is called unconditionally.
     */
    private HomeMenu homeMenu;
    
    /**
     * Opens the home menu behind a cleared overlay and shows the coach group 1000 ms later.
     * Removing pending callbacks keeps repeated calls from stacking.
     */
    private void showBuzzMenuHelp1View() {
        coachMarkCallback.requestShowHomeMenu();
            
        coachMarkHoldView.setBgAlpha(0.0f, true);
        
        showCoachGroupView();
        
        handler.removeCallbacks(showHomeMenuCoachRunnable);
        handler.postDelayed(showHomeMenuCoachRunnable, 1000); //wait until home menu is fully opened
    }
    
    /**
     * Shared scratch coordinates for the layout code. Every user zeroes both entries before
     * convertCoordinates and reads them immediately after, and all users run on the handler's
     * thread.
     */
    private final int[] positionInLocalView = new int[2];
    /**
     * Converts the target's origin into coachMarkHoldView coordinates. It passes the target's
     * rectangle along with full alpha. For example, a 100×60 view at (40, 120) yields left 40, top
     * 120, right 140 and bottom 180.
     */
    private void setExceptBgRegionByView(View targetView) {
        positionInLocalView[0] = 0;
        positionInLocalView[1] = 0;
        ViewUtils.convertCoordinates(targetView, coachMarkHoldView, positionInLocalView);
        coachMarkHoldView.setBgAlpha(1.0f, true, 
            positionInLocalView[0], positionInLocalView[1], 
            positionInLocalView[0] + targetView.getWidth(), positionInLocalView[1] + targetView.getHeight()
        );
    }
    
    /**
     * Shared setup for both fling coach steps. It resets the title's slide and fade, forwards
     * every touch on the gesture view to its detector and consumes it, picks the hand image for
     * the direction, and runs userEventPassedRunnable each time the view reports a passed gesture.
     */
    private void setupFlingUpDownGestureCoachMarkView(
    		final CoachMarkSingleGestureView gestureView, 
    		View titleView, 
            Runnable userEventPassedRunnable, 
            FlingUpDownGestureAnimation.AnimationType aniType) {
        
        titleView.setTranslationY(0f);
        titleView.setAlpha(1f);
        gestureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureView.dispatchTouchEventForGestureDetection(event);
                return true;
            }
        });
        
        // handResId stays 0 for any animation type other than the two fling directions.
        int handResId = 0;
        if (aniType == FlingUpDownGestureAnimation.AnimationType.FlingDown) {
            handResId = R.drawable.buzzmenu_coach_gesture_hand;
        } else if (aniType == FlingUpDownGestureAnimation.AnimationType.FlingUp) {
            handResId = R.drawable.appdrawer_coach_gesture_hand;
        }
        gestureView.setCoachMarkAnimation(new FlingUpDownGestureAnimation(aniType, handResId));
        
        gestureView.setOnEventListener(new CoachMarkSingleGestureView.OnEventListener() {
            @Override
            public void onUserEventPassed() {
                if(userEventPassedRunnable != null)
                    userEventPassedRunnable.run();
            }

            @Override
            public void onUserEventNotPassed() {
            }

            @Override
            public void onCoachAnimationCompleted() {
            }            
        });    
        
        // Only a fling in the configured direction returns true. Flings left, right or in the
        // opposite vertical direction, and double taps, all return false.
        gestureView.setOnGestureListener(new SingleTouchGestureDetector.OnGestureListener() {
            
            @Override
            public boolean onFlingUp(MotionEvent e1, MotionEvent e2) {
                return aniType == FlingUpDownGestureAnimation.AnimationType.FlingUp;
            }
            
            @Override
            public boolean onFlingRight(MotionEvent e1, MotionEvent e2) {
                return false;
            }
            
            @Override
            public boolean onFlingLeft(MotionEvent e1, MotionEvent e2) {
                return false;
            }
            
            @Override
            public boolean onFlingDown(MotionEvent e1, MotionEvent e2) {
                return aniType == FlingUpDownGestureAnimation.AnimationType.FlingDown;
            }
            
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }
        });
    }

    /**
     * Returns the last requested step. This can be STEP_TUTORIAL_COMPLETE after the final button,
     * and during delayed steps it reflects the step before its runnable has run.
     */
    public int getCurrentStep() {
        return currentCoachStep;
    }

}
