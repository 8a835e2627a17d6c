/*
 * Runs the launcher's home menu overlay: a FrameLayout whose main buttons, edit and setting
 * submenus, quick buttons, search bar and update-card area are wired up in onFinishInflate and
 * animated in and out. show() and dismiss() move a StateBasedAnimatorController between the Show
 * and Hide states. The show set's end listener lights new-feature dots and requests an inline ad
 * before loading update cards; the hide set's start listener reverses the slides and stops the ad
 * spot. All clicks pass through one internal listener keyed on view tags, and a button that closes
 * the menu is handed to the outer listener only after the hide animation ends. Touch handling
 * closes the menu on downs outside the main panel and any visible submenu.
 */
package com.quabevik.aqua.launcher.app.view.homemenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.ImobileAdsHelper;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPrefs;
import com.quabevik.aqua.launcher.app.controller.MemOptimizerController;
import com.quabevik.aqua.launcher.app.controller.SearchServiceController;
import com.quabevik.aqua.launcher.app.newfeature.ImobileAdCard;
import com.quabevik.aqua.launcher.app.newfeature.NewFeaturable;
import com.quabevik.aqua.launcher.app.newfeature.NewFeatureController;
import com.quabevik.aqua.launcher.app.newfeature.NewFeatureControllerImpl;
import com.quabevik.aqua.launcher.app.newfeature.NewFeatureLoadListener;
import com.quabevik.aqua.launcher.app.newfeature.NewFeaturePagedView;
import com.quabevik.aqua.launcher.app.newfeature.NewFeatureView;
import com.quabevik.aqua.launcher.app.view.HomeMenu;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditPref;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.util.LauncherUtils;
import com.quabevik.aqua.launcher.util.StateBasedAnimatorController;
import com.quabevik.aqua.launcher.view.SystemUIViewController;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.common.analytics.UserEventTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeAdData;

/**
 * Implements HomeMenu. The inflated layout must contain every id looked up in onFinishInflate,
 * because only the main and submenu button lookups are null-checked.
 */
public class HomeMenuView extends FrameLayout implements HomeMenu {

    /**
     * Durations in milliseconds for the show and hide AnimatorSets; SHOW_ANI_DURATION also times
     * the submenu slide-up.
     */
    private static final long SHOW_ANI_DURATION = 300;
    private static final long DISMISS_ANI_DURATION = 200;
    /**
     * State names given to StateBasedAnimatorController; getAnimator, isShowing and
     * handleBackPresesed compare against these exact strings.
     */
    private static final String STATE_SHOW = "Show";
    private static final String STATE_HIDE = "Hide";

    private View mainPanel;
    private View subMenuSetting;
    private View subMenuEdit;
    private View appDrawerMenu;
    private View helpMenu;
    private View homepackbuzzMenu;
    private TextView memoryStatusTextView;
    /**
     * Left compound drawable of memoryStatusTextView; changeMemoryStatus sets its level together
     * with the label background's level so both switch at once.
     */
    private Drawable memoryStatusDrawable;
    private View showDownloadedFenrevio;
    private FrameLayout updateViewContainer;
    private View search;
    private View mainContainer;
    /**
     * Helper for the latest ad request. A new one replaces it on each setupNewfeaturesView and it
     * is nulled when the hide animation starts, so callbacks from an older request see a different
     * instance and do nothing.
     */
    private ImobileAdsHelper adsHelper;

    private MemOptimizerController memController;

    /**
     * Mutated background whose alpha the show and hide animators drive from 0 to 255 and back.
     */
    private Drawable bgDrawable;
    /**
     * Maps each main ButtonItem key to its inflated container; filled by setupMainButtons and read
     * for arrows, dots, staggered slides and getButtonByKey.
     */
    private Map<String, View> mainButtons = new HashMap<String, View>();

    private HomeMenu.Callback homeMenuCallback;

    public HomeMenuView(Context context) {
        this(context, null);
    }

    public HomeMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. init() calls getBackground().mutate(), so the view needs a
     * background from attrs or the style before init runs.
     */
    public HomeMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shows a memory level on the icon, the label background, the label text and its color. Levels
     * 3 and 4 also start the repeating pulse; level 4 uses white text and every other level gray.
     * Example: level 4 sets both drawables to level 4, turns the text white and schedules the
     * pulse.
     */
    private void changeMemoryStatus(int level) {
        memoryStatusDrawable.setLevel(level);
        memoryStatusTextView.getBackground().setLevel(level);
        memoryStatusTextView.setText(memController.levelToText(getContext(), level));
        if (level == 4) {
            memoryStatusTextView.setTextColor(getResources().getColor(R.color.white));
            setMemoryStatePoorAnimation();
        } else if (level == 3) {
            memoryStatusTextView.setTextColor(getResources().getColor(R.color.gray_e6777780));
            setMemoryStatePoorAnimation();
        } else {
            memoryStatusTextView.setTextColor(getResources().getColor(R.color.gray_e6777780));
        }
    }

    /**
     * Pulse state for the memory label; dismiss() reads the handler and runnable to stop the loop.
     */
    private Animation mMemoryAnimation;
    private Handler mMemoryAnimationHandler;
    private Runnable mMemoryAnimationRunnable;
    /**
     * Starts the pulse loop: the first run comes after 1000 ms, and each run clears and reapplies
     * the animation and then reposts itself 3000 ms later, until dismiss() removes the callbacks.
     */
    private void setMemoryStatePoorAnimation() {

        mMemoryAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.memory_state_poor_animation);
        mMemoryAnimationHandler = new Handler();
        mMemoryAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                memoryStatusTextView.clearAnimation();
                // Drops any pending copy before reposting, so at most one run stays queued on this
                // handler.
                mMemoryAnimationHandler.removeCallbacks(mMemoryAnimationRunnable);
                memoryStatusTextView.setAnimation(mMemoryAnimation);
                mMemoryAnimationHandler.postDelayed(mMemoryAnimationRunnable, 3000);
            }
        };
        mMemoryAnimationHandler.postDelayed(mMemoryAnimationRunnable, 1000);
    }

    /**
     * Creates the memory controller and the animator controller. The adapter builds each
     * AnimatorSet on first request and returns null for any state other than Show or Hide.
     */
    private void init() {
        memController = LauncherApplication.getInstance().getControllerLoader()
                .createMemOptimizerController(getContext());

        // mutate() gives this view its own drawable state, so the alpha changes don't reach other
        // users of the same background resource.
        bgDrawable = getBackground().mutate();

        animationController = new StateBasedAnimatorController(new StateBasedAnimatorController.AnimatorAdapter() {

            @Override
            public boolean canTouchableWhileAnimating(String state) {
                // No state permits touches while animating; onInterceptTouchEvent intercepts
                // whenever the controller reports isTouchable() as false.
                return false;
            }

            // Last background alpha written by either animator. The hide fade starts from it, so a
            // hide that interrupts a show fades from where the show stopped. Example: a show
            // stopped at 128 makes the hide run from 128 to 0.
            private int lastBgAlpha = 0;
            private Animator showAnimator;
            private Animator hideAnimator;
            private ValueAnimator hideBgAnimator;

            @Override
            public Animator getAnimator(String newState, String lastState) {
                Animator animator = null;
                if (TextUtils.equals(newState, STATE_SHOW)) {
                    // Both animators are built on first use and then reused. The hide animator's
                    // starting background alpha is refreshed each time it is requested.
                    if (showAnimator == null) {
                        // View alpha stays at 1 for the whole show; only the background fades in,
                        // while showAnimListener's onAnimationStart slides the other parts.
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(HomeMenuView.this, View.ALPHA, 1.0f, 1.0f);
                        ValueAnimator bgAnimator = ValueAnimator.ofInt(0, 255);
                        bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                lastBgAlpha = (Integer) animation.getAnimatedValue();
                                bgDrawable.setAlpha(lastBgAlpha);
                            }
                        });
                        AnimatorSet sets = new AnimatorSet();
                        sets.setInterpolator(new DecelerateInterpolator());
                        sets.setDuration(SHOW_ANI_DURATION);
                        sets.addListener(showAnimListener);
                        sets.playTogether(alphaAnimator, bgAnimator);
                        showAnimator = sets;
                    }
                    animator = showAnimator;
                } else if (TextUtils.equals(newState, STATE_HIDE)) {
                    if (hideAnimator == null) {
                        // The start alpha comes from getAlpha() when this set is first built, and
                        // later hides reuse that value.
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(HomeMenuView.this, View.ALPHA, getAlpha(), 0.0f);
                        ValueAnimator bgAnimator = hideBgAnimator = ValueAnimator.ofInt(lastBgAlpha, 0);
                        bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                lastBgAlpha = (Integer) animation.getAnimatedValue();
                                bgDrawable.setAlpha(lastBgAlpha);
                            }
                        });
                        AnimatorSet sets = new AnimatorSet();
                        sets.setInterpolator(new DecelerateInterpolator());
                        // The second call replaces the first, so the hide set accelerates.
                        sets.setInterpolator(new AccelerateInterpolator());
                        sets.setDuration(DISMISS_ANI_DURATION);
                        sets.addListener(dismissAnimListener);
                        sets.playTogether(alphaAnimator, bgAnimator);
                        hideAnimator = sets;
                    }
                    // Resets the background fade to start from the current alpha on every hide
                    // request, because the cached set would otherwise keep its first start value.
                    hideBgAnimator.setIntValues(lastBgAlpha, 0);
                    animator = hideAnimator;
                }
                return animator;
            }
        });
    }

    /**
     * Keys of the two main buttons that toggle submenus instead of closing the menu; they double
     * as the view tags compared in internalButtonClickListener.
     */
    private final String KEY_INTERNAL_BUTTON_EDIT = "edit";
    private final String KEY_INTERNAL_BUTTON_SETTING = "setting";

    /**
     * Layout ids paired by index with MAIN_BUTTON_LIST; both arrays hold five entries, so id i is
     * configured from item i.
     */
    private final static int[] MAIN_BUTTON_ID = {R.id.mainitem_1, R.id.mainitem_2, R.id.mainitem_3, R.id.mainitem_4, R.id.mainitem_5};
    /**
     * Only edit and setting set supportSubDepth, which makes their arrow visible; the other keys
     * close the menu and are forwarded when clicked.
     */
    private final ButtonItem[] MAIN_BUTTON_LIST = new ButtonItem[] {
            new ButtonItem("add_app_widget", R.drawable.ic_buzzmenu_add_app, R.string.home_menu_add, false),
            new ButtonItem("wallpaper", R.drawable.ic_buzzmenu_wallpaper, R.string.home_menu_wallpaper, false),
            new ButtonItem(KEY_INTERNAL_BUTTON_EDIT, R.drawable.ic_buzzmenu_edit, R.string.home_menu_edit, true),
            new ButtonItem("upload", R.drawable.ic_buzzmenu_upload, R.string.home_menu_upload, false),
            new ButtonItem(KEY_INTERNAL_BUTTON_SETTING, R.drawable.ic_buzzmenu_settings, R.string.home_menu_setting, true),
    };

    /**
     * Row slots in a submenu layout, indexed like the submenu item lists; the two-item setting
     * list fills only the first two slots.
     */
    private final static int[] SUB_BUTTON_ID = {R.id.submenu_item_1, R.id.submenu_item_2, R.id.submenu_item_3, R.id.submenu_item_4, R.id.submenu_item_5};
    private final static int[] SUB_BUTTON_DIVIDER_ID = {R.id.submenu_item_divider_1, R.id.submenu_item_divider_2, R.id.submenu_item_divider_3, R.id.submenu_item_divider_4};
    
    /**
     * Edit submenu rows. Their keys become row tags, which setInitalState and showAnimListener use
     * with findViewWithTag to reach each row's dot.
     */
    private final ButtonItem[] SUB_EDIT_BUTTON_LIST = new ButtonItem[] {
            new ButtonItem("add_screen", R.drawable.ic_buzzmenu_sub_add_screen, R.string.home_menu_add_screen, false),
            new ButtonItem("badge_style", R.drawable.ic_buzzmenu_sub_badgestyle, R.string.home_menu_badge_style, false),
            new ButtonItem("touch_effect", R.drawable.ic_buzzmenu_sub_toucheffect, R.string.home_menu_touch_effect, false),
            new ButtonItem("homescreen_transition", R.drawable.ic_buzzmenu_sub_transition, R.string.home_menu_sub_transition, false),
            new ButtonItem("homescreen_preference", R.drawable.ic_buzzmenu_sub_edit_layout, R.string.home_menu_homescreen_preference, false),
    };

    private final ButtonItem[] SUB_SETTING_BUTTON_LIST = new ButtonItem[] {
            new ButtonItem("buzz_preference", R.drawable.ic_buzzmenu_sub_settings_launcher, R.string.home_menu_preference, false),
            new ButtonItem("system_preference", R.drawable.ic_buzzmenu_sub_settings_system, R.string.home_menu_system_preference, false),
    };

    /**
     * Click waiting to be forwarded once the hide animation ends. While it is non-null, further
     * closing clicks are ignored until dismissAnimListener's post clears it.
     */
    private View lastClickedButton;
    /**
     * Dispatches on the view tag. Edit and setting toggle their submenus, the downloaded-fenrevio
     * button closes an open submenu while shifted left, and search starts a web search without
     * closing. Cards and every other tag close the menu and queue the view for forwarding.
     */
    private final OnClickListener internalButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag().equals(KEY_INTERNAL_BUTTON_EDIT)) {
                if (!editSubMenuShowing)
                    showEditSubMenu();
                else
                    hideEditSubMenu();
            } else if (v.getTag().equals(KEY_INTERNAL_BUTTON_SETTING)) {
                if (!settingSubMenuShowing)
                    showSettingSubMenu();
                else
                    hideSettingSubMenu();
            } else if (v.getTag().equals("downloaded_fenrevio") && v.getX() < 0) {
                if (settingSubMenuShowing) {
                    hideSettingSubMenu();
                } else {
                    hideEditSubMenu();
                }
            } else if ("search".equals(v.getTag())) {
                UserEventTrackingHelper.pushGeneralEvent(getContext(), "ue_press", "homemenu_websearch");
                LauncherApplication.getInstance().getControllerLoader().createSearchServiceController()
                        .startSearch(getContext(), SearchServiceController.StartingPoint.BuzzMenu);
            } else if (v.getTag() instanceof NewFeaturable) {
                // The snow-settings card removes its own card from the paged view and is forwarded
                // at once, without closing the menu.
                if ("action_snow_settings".equals(((NewFeaturable) v.getTag()).getAction())) {
                    View snowCardView = (View) v.getParent();
                    if (snowCardView != null) {
                        ViewGroup pagedView = (ViewGroup) snowCardView.getParent();
                        pagedView.removeView(snowCardView);
                    }
                    // Called directly, so buttonClickListener must already be set here; the
                    // deferred forward in dismissAnimListener checks for null.
                    buttonClickListener.onClick(v);
                } else if (lastClickedButton == null) {
                    dismiss();
                    lastClickedButton = v;
                }
            } else if (lastClickedButton == null) {
                dismiss();
                lastClickedButton = v;
            }
        }
    };

    private OnClickListener buttonClickListener;
    @Override
    public void setOnMenuButtonClickListener(OnClickListener listener) {
        // Receives forwarded clicks; the view passed in carries the tag that names the button.
        buttonClickListener = listener;
    }

    /**
     * Toggle state of each submenu; each show method clears the other flag, so at most one is
     * true.
     */
    private boolean editSubMenuShowing = false;
    private boolean settingSubMenuShowing = false;

    /**
     * Looks up the child views, gives each clickable one a tag and attaches the shared listener;
     * those tags are the keys both the internal dispatch and the outer listener see.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mainPanel = findViewById(R.id.main_panel);
        subMenuSetting = findViewById(R.id.home_menu_submenu_setting);
        subMenuEdit = findViewById(R.id.home_menu_submenu_edit);
        setupMainButtons(this, MAIN_BUTTON_LIST, mainButtons);
        for (View v : mainButtons.values())
            v.setOnClickListener(internalButtonClickListener);

        // buzz fenrevio
        homepackbuzzMenu = findViewById(R.id.home_menu_homepackbuzz_text);
        homepackbuzzMenu.setTag("homepackbuzz");
        homepackbuzzMenu.setOnClickListener(internalButtonClickListener);

        // app drawer
        appDrawerMenu = findViewById(R.id.home_menu_appdrawer);
        // The click target is the row that contains the app-drawer view, while the view itself is
        // what the show animation fades in.
        View appDrawerParent = (View) appDrawerMenu.getParent();
        appDrawerParent.setTag("app_drawer");
        appDrawerParent.setOnClickListener(internalButtonClickListener);

        // help
        helpMenu = findViewById(R.id.home_menu_help_text);
        helpMenu.setTag("help");
        helpMenu.setOnClickListener(internalButtonClickListener);

        setupSubMenuButtons(subMenuEdit, SUB_EDIT_BUTTON_LIST);
        setupSubMenuButtons(subMenuSetting, SUB_SETTING_BUTTON_LIST);

        showDownloadedFenrevio = findViewById(R.id.show_downloaded_fenrevio);
        showDownloadedFenrevio.setTag("downloaded_fenrevio");
        showDownloadedFenrevio.setOnClickListener(internalButtonClickListener);

        memoryStatusTextView = (TextView) findViewById(R.id.memory_status);
        memoryStatusTextView.setTag("optimze_memory");
        memoryStatusTextView.setOnClickListener(internalButtonClickListener);
        // Index 0 of getCompoundDrawables() is the left drawable; changeMemoryStatus sets its
        // level.
        memoryStatusDrawable = memoryStatusTextView.getCompoundDrawables()[0];

        search = findViewById(R.id.search);
        search.setTag("search");
        search.setOnClickListener(internalButtonClickListener);
        updateViewContainer = (FrameLayout) findViewById(R.id.update_view_container);

        // Same id as mainPanel. This reference is the one the show and hide listeners and
        // setInitalState move vertically.
        mainContainer = findViewById(R.id.main_panel);
    }
    
    /**
     * Clears the card area and starts an inline ad request. On data, on failure, or when the
     * request does not start, the collected list (empty, or one ad card) goes to loadUpdateCards.
     * showAnimListener calls this when the show animation ends.
     */
    private void setupNewfeaturesView() {
        updateViewContainer.removeAllViews();
        final List<NewFeaturable> newFeaturableList = new ArrayList<NewFeaturable>();

        // currentAdsHelper pins this request's helper. Each callback compares it with the field,
        // so a result that arrives after a newer request, or after dismiss has nulled the field,
        // is ignored.
        final ImobileAdsHelper currentAdsHelper = adsHelper = new ImobileAdsHelper();
        boolean running = adsHelper.registerSpotInlineAndStart(LauncherApplication.getInstance().getHomeActivity(), new ImobileSdkAdListener() {
            @Override
            public void onNativeAdDataReciveCompleted(List<ImobileSdkAdsNativeAdData> nativeAdDataList) {
                if (adsHelper == currentAdsHelper) {
                    adsHelper.stopSpotInline(getContext());
                    if (nativeAdDataList != null && nativeAdDataList.size() > 0) {
                        Iterator<ImobileSdkAdsNativeAdData> iterator = nativeAdDataList.iterator();
                        // only the first ad is shown
                        if (iterator.hasNext()) {
                            ImobileAdsHelper.LAST_SHOWN_TIME_IMOBILE_ADS.setValue(getContext(), System.currentTimeMillis());
                            UserEventTrackingHelper.pushGeneralEvent(getContext(), "imobile_ad", "shown_imobile_ad");
                            // With blur off in the settings, blur is forced on for the ad card;
                            // dismissAnimListener turns it back off through the forced call.
                            if (!HomePrefs.SettingsPrefs.BLUR_ENABLED.getValue(getContext())) {
                                homeMenuCallback.requestEnableBlurWorkspaceForcirbly(true);
                            }
                            ImobileSdkAdsNativeAdData nativeAdData = iterator.next();
                            newFeaturableList.add(new ImobileAdCard(nativeAdData, getContext().getResources()
                                    .getString(R.string.show_imobile_ads_detail_page), homeMenuCallback));
                        }
                    }
                    loadUpdateCards(newFeaturableList);
                }
            }

            @Override
            public void onFailed(FailNotificationReason failNotificationReason) {
                super.onFailed(failNotificationReason);
                if (adsHelper == currentAdsHelper) {
                    loadUpdateCards(newFeaturableList);
                }
            }
        });
        // When registration reports that it is not running, the cards load now without an ad card.
        if (!running) loadUpdateCards(newFeaturableList);
    }
    
    /**
     * Loads new-feature cards after preList through a new controller. It builds their view with
     * card clicks routed to internalButtonClickListener and adds it to the container at the card
     * height, centered vertically.
     */
    private void loadUpdateCards(List<NewFeaturable> preList) {
        final NewFeatureController controller = new NewFeatureControllerImpl();
        controller.loadNewFeatures(getContext(), preList, new NewFeatureLoadListener() {
            @Override
            public void onLoadCompleted(List<NewFeaturable> newFeaturableList) {
                final View view = controller.getView(getContext(), newFeaturableList, internalButtonClickListener);
                final int height = getContext().getResources().getDimensionPixelSize(R.dimen.newfeature_cardview_height);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                lp.gravity = Gravity.CENTER_VERTICAL;
                view.setLayoutParams(lp);
                // The container stays invisible until the posted runnable decides whether to
                // reveal it.
                updateViewContainer.setVisibility(View.INVISIBLE);
                updateViewContainer.addView(view);
                // Runs after the new child is attached. The pager is hidden without animation and
                // then shown only when no submenu is visible, so cards stay hidden under an open
                // submenu until animateSubMenuHiding shows them.
                updateViewContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        hideUpdateContainer(false);
                        if (!isShowingSubMenus()) {
                            updateViewContainer.setVisibility(View.VISIBLE);
                            showUpdateContainer();
                        }
                    }
                });
            }
        });
    }
    
    @Override
    public void setInitalState() {
        subMenuSetting.setVisibility(View.INVISIBLE);
        subMenuEdit.setVisibility(View.INVISIBLE);

        editSubMenuShowing = false;
        settingSubMenuShowing = false;

        for (String key : mainButtons.keySet()) {
            View buttonContainer = mainButtons.get(key);
            View arrow = buttonContainer.findViewById(R.id.mainitem_arrow);
            if (arrow.getVisibility() == View.VISIBLE) { // 2depth
                // setStartDelay(0) clears the 150 ms delay a returning arrow may have left, since
                // the ViewPropertyAnimator keeps it for later animations.
                arrow.animate().setStartDelay(0).cancel();
                arrow.setRotation(0);
            }
        }

        // These literal keys match KEY_INTERNAL_BUTTON_SETTING and KEY_INTERNAL_BUTTON_EDIT.
        View settingView = mainButtons.get("setting");
        View settingNewDot =settingView.findViewById(R.id.item_dot_noti);
        settingNewDot.setVisibility(View.INVISIBLE);
        View subSettingMenuView = subMenuSetting.findViewWithTag("buzz_preference");
        View subSettingMenuViewDot = subSettingMenuView.findViewById(R.id.item_dot_noti);
        subSettingMenuViewDot.setVisibility(View.INVISIBLE);

        View editView = mainButtons.get("edit");
        View editNewDot = editView.findViewById(R.id.item_dot_noti);
        editNewDot.setVisibility(View.INVISIBLE);

        View addScreenView = subMenuEdit.findViewWithTag("add_screen");
        View addScreenNewDot = addScreenView.findViewById(R.id.item_dot_noti);
        addScreenNewDot.setVisibility(View.INVISIBLE);

        View touchEffectView = subMenuEdit.findViewWithTag("touch_effect");
        View touchEffectNewDot = touchEffectView.findViewById(R.id.item_dot_noti);
        touchEffectNewDot.setVisibility(View.INVISIBLE);

        View badgeStyleView = subMenuEdit.findViewWithTag("badge_style");
        View badgeStyleNewDot = badgeStyleView.findViewById(R.id.item_dot_noti);
        badgeStyleNewDot.setVisibility(View.INVISIBLE);

        int searchHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.websearch_bar_height_in_homemenu);
        search.setTranslationY(-searchHeight);
        int mainContainerHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.homemenu_maincontent_height) + getContext().getResources().getDimensionPixelOffset(R.dimen.homemenu_bottomcontent_height);
        mainContainer.setTranslationY(mainContainerHeight);

        final int temporaryWidth = getResources().getDimensionPixelSize(R.dimen.quickbar_temporary_width_in_homemenu);
        final float margin = getResources().getDimensionPixelSize(R.dimen.homemenu_quick_button_margin);
        // Uses at least the fixed temporary width because getWidth() is 0 before the first layout.
        // Example: width 0, temporary width 80 and margin 8 give -88.
        final float leftTranslationX = -(Math.max(temporaryWidth, showDownloadedFenrevio.getWidth()) + margin);
        showDownloadedFenrevio.setTranslationX(leftTranslationX);
        final float rightTranslationX = Math.max(temporaryWidth, memoryStatusTextView.getWidth()) + margin;
        memoryStatusTextView.setTranslationX(rightTranslationX);

        updateViewContainer.removeAllViews();
    }

    /**
     * Makes the edit submenu the only visible one, flips its arrow and slides it up.
     */
    private void showEditSubMenu() {
        subMenuSetting.setVisibility(INVISIBLE);
        subMenuEdit.setVisibility(VISIBLE);

        animateMainItemArrows("edit");
        animateSubMenuShowing(subMenuEdit);

        editSubMenuShowing = true;
        settingSubMenuShowing = false;
    }

    /**
     * Returns every arrow and slides the panel down; the panel turns INVISIBLE only when the slide
     * ends.
     */
    private void hideEditSubMenu() {
        animateMainItemArrows(null);
        animateSubMenuHiding(subMenuEdit);

        editSubMenuShowing = false;
    }

    private void showSettingSubMenu() {
        subMenuEdit.setVisibility(INVISIBLE);
        subMenuSetting.setVisibility(VISIBLE);

        animateMainItemArrows("setting");
        animateSubMenuShowing(subMenuSetting);

        settingSubMenuShowing = true;
        editSubMenuShowing = false;
    }

    private void hideSettingSubMenu() {
        animateMainItemArrows(null);
        animateSubMenuHiding(subMenuSetting);

        settingSubMenuShowing = false;
    }

    /**
     * Only the arrows of submenu buttons are VISIBLE. The named key rotates to 180 at once and the
     * others return to 0 after 150 ms; null returns all of them. Example: opening setting while
     * edit is open flips setting now and edit back 150 ms later.
     */
    private void animateMainItemArrows(String showingItemKey) {
        for (String key : mainButtons.keySet()) {
            View buttonContainer = mainButtons.get(key);
            View arrow = buttonContainer.findViewById(R.id.mainitem_arrow);
            if (arrow.getVisibility() == View.VISIBLE) { // 2depth
                arrow.animate().cancel();
                if (key.equals(showingItemKey)) {
                    arrow.animate().setStartDelay(0).rotation(180).setDuration(150).start();
                } else {
                    arrow.animate().setStartDelay(150).setDuration(150).rotation(0).start();
                }
            }
        }
    }

    /**
     * Hides the quick buttons and cards, slides the panel up with a slight overshoot, and drops
     * each row icon in with a stagger.
     */
    private void animateSubMenuShowing(final View subMenuView) {
        hideQuickLaunchButton();
        hideUpdateContainer(true);

        // A panel resting at 0 is first moved down by its height so it slides in from below; a
        // panel caught mid-hide keeps its offset and slides from there.
        if (subMenuView.getTranslationY() == 0)
            subMenuView.setTranslationY(subMenuView.getHeight());
        // Removes the INVISIBLE-on-end listener left by animateSubMenuHiding before cancelling; a
        // cancelled animation still reports its end, and that listener would hide the panel now
        // being shown.
        subMenuView.animate().setListener(null).cancel();
        subMenuView.animate().translationY(0).setListener(null).setDuration(SHOW_ANI_DURATION).setInterpolator(new OvershootInterpolator(1.1f)).start();

        long delay = 100;
        // Slots that the panel lacks are skipped and don't advance the delay. Example: five rows
        // start their icon drops at 100, 150, 200, 250 and 300 ms.
        for (int i = 0; i < SUB_BUTTON_ID.length; i++) {
            View button = subMenuView.findViewById(SUB_BUTTON_ID[i]);
            if (button != null) {
                final View iconView = button.findViewById(R.id.submenu_icon);
                iconView.setTranslationY(-iconView.getHeight());
                iconView.animate().setStartDelay(delay).setDuration(250).translationY(0).start();
                delay += 50;
            }
        }

    }

    /**
     * Slides both quick buttons back to their layout positions.
     */
    private void showQuickLaunchButton() {
        showDownloadedFenrevio.animate().translationX(0).start();
        memoryStatusTextView.animate().translationX(0).start();
    }

    /**
     * Shifts the left button off the left side and the memory label off the right side by width
     * plus margin, using their current widths.
     */
    private void hideQuickLaunchButton() {
        final float margin = getResources().getDimensionPixelSize(R.dimen.homemenu_quick_button_margin);
        final float leftTranslationX = -(showDownloadedFenrevio.getWidth() + margin);
        showDownloadedFenrevio.animate().translationX(leftTranslationX).start();
        final float rightTranslationX = memoryStatusTextView.getWidth() + margin;
        memoryStatusTextView.animate().translationX(rightTranslationX).start();
    }

    /**
     * Brings back the quick buttons and cards, then slides the panel down by its height in 150 ms
     * and makes it INVISIBLE at the end. Until then isShowingSubMenus and the hit tests still
     * count it.
     */
    private void animateSubMenuHiding(final View subMenuView) {
        showQuickLaunchButton();
        showUpdateContainer();

        subMenuView.animate().setListener(null).cancel();
        subMenuView.animate().translationY(subMenuView.getHeight()).setDuration(150).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                subMenuView.setVisibility(View.INVISIBLE);
            }
        }).start();
    }
    
    /**
     * Does nothing until loadUpdateCards has added a child. The cast requires child 0 to be a
     * NewFeatureView.
     */
    private void showUpdateContainer() {
        final NewFeatureView newFeatureView = (NewFeatureView) updateViewContainer.getChildAt(0);
        if (newFeatureView != null) {
            if (updateViewContainer.getVisibility() != View.VISIBLE) {
                updateViewContainer.setVisibility(View.VISIBLE);
            }
            final NewFeaturePagedView pagedView = newFeatureView.getPagedView();
            pagedView.show();
        }
    }

    /**
     * Hides the pager, with or without animation, when a card view is present.
     */
    private void hideUpdateContainer(boolean animate) {
        final NewFeatureView newFeatureView = (NewFeatureView) updateViewContainer.getChildAt(0);
        if (newFeatureView != null) {
            final NewFeaturePagedView pagedView = newFeatureView.getPagedView();
            pagedView.hide(animate);
        }
    }

    /**
     * True when the point lies inside the content of either visible submenu, in this view's
     * coordinates.
     */
    private boolean hitInSubMenu(int x, int y) {
        boolean hitInSubMenu = inInSubMenu(subMenuSetting, x, y);
        if (!hitInSubMenu) {
            hitInSubMenu = inInSubMenu(subMenuEdit, x, y);
        }
        return hitInSubMenu;
    }

    /**
     * Must be set before show(): the show and hide listeners and the ad callback call it without a
     * null check.
     */
    public void setHomeMenuCallback(HomeMenu.Callback homeMenuCallback) {
        this.homeMenuCallback = homeMenuCallback;
    }

    private SystemUIViewController systemUIcontroller;
    /**
     * show() and dismiss() set and clear the dim overlays through it, so it must be set before
     * either runs.
     */
    public void setSystemUIViewController(SystemUIViewController controller) {
        this.systemUIcontroller = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        boolean isInUpdateContainer = isInUpdateContainer(x, y);
        if (isInUpdateContainer) {
            final NewFeatureView newFeatureView = (NewFeatureView) updateViewContainer.getChildAt(0);
            if (newFeatureView != null) {
                final NewFeaturePagedView newFeaturePagedView = (NewFeaturePagedView) newFeatureView.getChildAt(0);
                if (newFeaturePagedView != null && (isShowingSubMenus() || newFeaturePagedView.getChildCount() == 0)) {
                    if (!hitInSubMenu(x, y)) {
                        return true;
                    }
                }
            }
        }

        return animationController.isTouchable() ? false : true;
    }

    /**
     * Fixed description of one menu row. The key becomes its view tag, and supportSubDepth shows
     * the arrow that marks a submenu opener.
     */
    class ButtonItem {
        private final String key;
        private final int iconResId;
        private final int textResId;
        private final boolean supportSubDepth;

        public ButtonItem(String key, int iconResId, int textResId, boolean supportSubDepth) {
            this.key = key;
            this.iconResId = iconResId;
            this.textResId = textResId;
            this.supportSubDepth = supportSubDepth;
        }

        String getKey() {
            return key;
        }

        int getIconResId() {
            return iconResId;
        }

        int getTextResId() {
            return textResId;
        }
        public boolean isSupportSubDepth() {
            return supportSubDepth;
        }
    }

    /**
     * Configures the container at MAIN_BUTTON_ID[i] from MAIN_BUTTON_LIST[i]; an id not found is
     * skipped and gets no mainButtons entry.
     */
    private void setupMainButtons(ViewGroup parent, ButtonItem[] buttonItems, Map<String, View> buttonViewCache) {
        for (int i = 0; i < MAIN_BUTTON_ID.length; i++) {
            final View buttonContainer = findViewById(MAIN_BUTTON_ID[i]);
            if (buttonContainer != null) {
                setupMenuButton(buttonContainer, MAIN_BUTTON_LIST[i], buttonViewCache);
            }
        }
    }

    /**
     * Tags the container with the key, caches it and fills the icon and label; the arrow is GONE
     * for rows without a submenu.
     */
    private void setupMenuButton(View buttonGroup, ButtonItem item, Map<String, View> buttonViewCache) {
        final String key = item.getKey();
        buttonGroup.setTag(key);
        buttonViewCache.put(key, buttonGroup);

        final View arrowView = buttonGroup.findViewById(R.id.mainitem_arrow);
        final ImageView iconView = (ImageView) buttonGroup.findViewById(R.id.mainitem_icon);
        final TextView labelView = (TextView) buttonGroup.findViewById(R.id.mainitem_label);

        iconView.setImageResource(item.getIconResId());
        labelView.setText(item.getTextResId());
        arrowView.setVisibility(item.isSupportSubDepth() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills slot i from buttonList[i] and picks a background by position: top for the first,
     * bottom for the last, mid otherwise. Example: the setting list gets top then bottom; the edit
     * list gets top, mid, mid, mid, bottom. A one-item list takes the top branch.
     */
    private void setupSubMenuButtons(View contentView, ButtonItem[] buttonList) {
        for (int i = 0; i < buttonList.length; i++) {
            ButtonItem item = buttonList[i];
            View buttonContainer = contentView.findViewById(SUB_BUTTON_ID[i]);
            if (buttonContainer != null) {
                final ImageView iconView = (ImageView) buttonContainer.findViewById(R.id.submenu_icon);
                final TextView labelView = (TextView) buttonContainer.findViewById(R.id.submenu_label);
                iconView.setImageResource(item.getIconResId());
                labelView.setText(item.getTextResId());

                buttonContainer.setTag(item.getKey());
                buttonContainer.setOnClickListener(internalButtonClickListener);

                if (i == 0)
                    buttonContainer.setBackgroundResource(R.drawable.buzzmenu_sub_menu_popup_top);
                else if (i == buttonList.length - 1)
                    buttonContainer.setBackgroundResource(R.drawable.buzzmenu_sub_menu_popup_bottom);
                else
                    buttonContainer.setBackgroundResource(R.drawable.buzzmenu_sub_menu_popup_mid);
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            boolean hitInSubMenu = hitInSubMenu(x, y);
            boolean hitInMainPanel = false;

            if (!hitInSubMenu) {
                mainPanel.getHitRect(hitTestRect);
                hitInMainPanel = hitTestRect.contains(x, y);
            }

            if (!(hitInSubMenu || hitInMainPanel)) {
                cancel();
                consumed = true;
            } else {
                consumed = super.onTouchEvent(event);
            }

        } else {
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    /**
     * One Rect reused by every hit test; each call overwrites it, so a result must be read before
     * the next test runs.
     */
    private final Rect hitTestRect = new Rect();
    /**
     * The rect is moved to (0,0) so it holds only the content's size before
     * ViewUtils.mapRectToView places it against this view. An INVISIBLE submenu never counts as
     * hit.
     */
    private boolean inInSubMenu(View subMenuView, int x, int y) {
        if (subMenuView.getVisibility() == View.VISIBLE) {
            View contentView = subMenuView.findViewById(R.id.buzzmenu_popup_content);
            contentView.getHitRect(hitTestRect);
            hitTestRect.offset(-hitTestRect.left, -hitTestRect.top);
            ViewUtils.mapRectToView(contentView, this, hitTestRect);
            return hitTestRect.contains(x, y);
        }
        return false;
    }

    /**
     * Same mapping as inInSubMenu but with no visibility check, so an INVISIBLE card area still
     * counts.
     */
    private boolean isInUpdateContainer(int x, int y) {
        updateViewContainer.getHitRect(hitTestRect);
        hitTestRect.offset(-hitTestRect.left, -hitTestRect.top);
        ViewUtils.mapRectToView(updateViewContainer, this, hitTestRect);
        return hitTestRect.contains(x, y);
    }
    
    /**
     * Reads visibility instead of the flags, so a submenu still sliding down counts as showing
     * until its hide ends.
     */
    private boolean isShowingSubMenus() {
        return (subMenuEdit.getVisibility() == View.VISIBLE || subMenuSetting.getVisibility() == View.VISIBLE) ? true : false;
    }

    /** animation related **/
    private StateBasedAnimatorController animationController;

    /**
     * Always resets to the initial layout, then asks for the Show state; the overlays and the view
     * event happen only when setState returns true.
     */
    public void show() {
        setInitalState();
        if (animationController.setState(STATE_SHOW)) {
            final Drawable statusSystemUIDrawable = new ColorDrawable(getResources().getColor(R.color.bg_simple_dim_blur_background));
            final Drawable systemUIDrawable = new ColorDrawable(getResources().getColor(R.color.bg_simple_dim_blur_background));
            systemUIcontroller.setOvelayDrawable(statusSystemUIDrawable, systemUIDrawable, true);
            UserEventTrackingHelper.pushAppView(getContext(), "BuzzMenu");
        }
    }

    /**
     * Outside taps and back presses land here.
     */
    public void cancel() {
        dismiss();
    }

    /**
     * Requests Hide; overlay clearing and the view event need setState to return true, but the
     * memory pulse is stopped on every call.
     */
    public void dismiss() {
        if (animationController.setState(STATE_HIDE)) {
            systemUIcontroller.clearOvelayDrawable(true);
            UserEventTrackingHelper.pushAppView(getContext(), "Homescreen");
        }
        memoryStatusTextView.clearAnimation();
        if (mMemoryAnimationHandler != null) mMemoryAnimationHandler.removeCallbacks(mMemoryAnimationRunnable);
    }

    public boolean isShowing() {
        return TextUtils.equals(animationController.getCurState(), STATE_SHOW);
    }

    /**
     * onAnimationStart shows the view and starts the slides; onAnimationEnd lights the dots and
     * starts card loading.
     */
    private Animator.AnimatorListener showAnimListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            // Each check lights both the main button's dot and the matching submenu row's dot. The
            // edit dot is lit by any of three checks.
            if (!LauncherUtils.wasAlreadyDefaultLauncherSettingBuzzLauncher(getContext())) {
                View v = mainButtons.get(KEY_INTERNAL_BUTTON_SETTING);
                View dot =v.findViewById(R.id.item_dot_noti);
                dot.setVisibility(View.VISIBLE);

                View subMenuView = subMenuSetting.findViewWithTag("buzz_preference");
                View subMenuViewDot = subMenuView.findViewById(R.id.item_dot_noti);
                subMenuViewDot.setVisibility(View.VISIBLE);
            }

            if (CoachMarkPrefs.isNeedToShowAddScreenCoachMark(getContext())) {
                View v = mainButtons.get(KEY_INTERNAL_BUTTON_EDIT);
                View dot = v.findViewById(R.id.item_dot_noti);
                dot.setVisibility(View.VISIBLE);

                View subMenuView = subMenuEdit.findViewWithTag("add_screen");
                View subMenuViewDot = subMenuView.findViewById(R.id.item_dot_noti);
                subMenuViewDot.setVisibility(View.VISIBLE);
            }

            if (!WorkspaceEditPref.IS_ENTERED_BADGE_STYLE.getValue(getContext())) {
                View v = mainButtons.get(KEY_INTERNAL_BUTTON_EDIT);
                View dot = v.findViewById(R.id.item_dot_noti);
                dot.setVisibility(View.VISIBLE);

                View subMenuView = subMenuEdit.findViewWithTag("badge_style");
                View subMenuViewDot = subMenuView.findViewById(R.id.item_dot_noti);
                subMenuViewDot.setVisibility(View.VISIBLE);
            }


            if (!WorkspaceEditPref.IS_ENTERED_TOUCH_EFFECT.getValue(getContext())) {
                View v = mainButtons.get(KEY_INTERNAL_BUTTON_EDIT);
                View dot = v.findViewById(R.id.item_dot_noti);
                dot.setVisibility(View.VISIBLE);

                View subMenuView = subMenuEdit.findViewWithTag("touch_effect");
                View subMenuViewDot = subMenuView.findViewById(R.id.item_dot_noti);
                subMenuViewDot.setVisibility(View.VISIBLE);
            }

            // Cards load only after the show ends, after setInitalState has emptied the container.
            setupNewfeaturesView();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Made visible first so the slides that follow are drawn.
            setVisibility(VISIBLE);
            homeMenuCallback.requestEnableBlurWorkspace(true);
            // Main buttons drop from a quarter of the main content height, 50 ms apart from 100
            // ms: the five buttons start at 100, 150, 200, 250 and 300 ms.
            int animateHeight = getResources().getDimensionPixelSize(R.dimen.homemenu_maincontent_height) / 4;
            long delay = 100;
            long duration = 150;
            for (ButtonItem item : MAIN_BUTTON_LIST) {
                final String key = item.getKey();
                final View buttonContainer = mainButtons.get(key);
                buttonContainer.setTranslationY(-animateHeight);
                buttonContainer.animate().setDuration(duration).translationY(0).setStartDelay(delay).start();
                delay += 50;
            }

            // Bottom items start 50 ms apart: help at 150, app drawer at 200 and homepackbuzz at
            // 250 ms.
            delay = 150;
            animateHeight = getResources().getDimensionPixelSize(R.dimen.homemenu_bottomcontent_height);
            setupBottomButtonAni(helpMenu, animateHeight, delay);
            delay += 50;
            setupBottomButtonAni(appDrawerMenu, animateHeight, delay);
            delay += 50;
            setupBottomButtonAni(homepackbuzzMenu, animateHeight, delay);

            Interpolator interpolator = new DecelerateInterpolator();
            search.animate().translationY(0).setInterpolator(interpolator).start();
            mainContainer.animate().translationY(0).setInterpolator(interpolator).start();
            showQuickLaunchButton();

            // Analysis runs on each show; its result reaches changeMemoryStatus through
            // mAnalyzerCallback.
            memController.operateMemAnalyzer(mAnalyzerCallback);
        }

        // Sets the view to alpha 0, then fades it in and moves translationY to 0 after the delay.
        private void setupBottomButtonAni(View v, int value, long delay) {
            v.setAlpha(0);
            v.animate().alpha(1).translationY(0).setStartDelay(delay).start();
        }
    };

    private Animator.AnimatorListener dismissAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // With blur off in the settings, blur can only be on because it was forced for an ad
            // card, so the forced call turns it off.
            if (HomePrefs.SettingsPrefs.BLUR_ENABLED.getValue(getContext())) {
                homeMenuCallback.requestEnableBlurWorkspace(false);
            } else {
                homeMenuCallback.requestEnableBlurWorkspaceForcirbly(false);
            }
            search.animate().translationY(-search.getHeight()).start();
            mainContainer.animate().translationY(mainContainer.getHeight()).start();
            hideUpdateContainer(true);
            hideQuickLaunchButton();

            // stop spot inline
            if (adsHelper != null) {
                adsHelper.stopSpotInline(getContext());
                // Nulling the field makes callbacks from the stopped request fail their helper
                // check.
                adsHelper = null;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // INVISIBLE keeps layout sizes, so setInitalState can read real widths on the next
            // show.
            setVisibility(View.INVISIBLE);
            // Posted so the outer listener runs after this end callback returns. lastClickedButton
            // is cleared even without a listener, which allows closing clicks again.
            post(new Runnable() {
                @Override
                public void run() {
                    if (buttonClickListener != null && lastClickedButton != null)
                        buttonClickListener.onClick(lastClickedButton);
                    lastClickedButton = null;
                }
            });
        }
    };

    /**
     * Last level from a successful analysis. It starts at Integer.MAX_VALUE, so a failure before
     * any success passes that value on, and changeMemoryStatus treats it like any level other than
     * 3 or 4.
     */
    private int memoryStatusLevel = Integer.MAX_VALUE;

    /**
     * Both outcomes refresh the display; a failure shows the last known level again.
     */
    private final MemOptimizerController.OperatorCallback mAnalyzerCallback = new MemOptimizerController.OperatorCallback() {

        @Override
        public void onSuccess(int status) {
            memoryStatusLevel = status;
            changeMemoryStatus(memoryStatusLevel);
        }

        @Override
        public void onFailure() {
            changeMemoryStatus(memoryStatusLevel);
        }

    };

    /**
     * Returns null for keys without a main button, including submenu keys.
     */
    @Override
    public View getButtonByKey(String key) {
        return mainButtons.get(key);
    }

    /**
     * Consumes back while the view is on screen and not in or entering Hide; during the hide
     * animation back passes through.
     */
    public boolean handleBackPresesed() {
        if (isShown() && !TextUtils.equals(animationController.getCurState(), STATE_HIDE)) {
            cancel();
            return true;
        }
        return false;
    }
}
