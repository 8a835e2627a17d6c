/*
 * Shows a gender-targeting popup and sends the user on to HomepackbuzzActivity according to the
 * choice. onCreate reads the launch extras and the notification state. If the launch came from the
 * guide notification and the user has already entered the buzz screen, it opens that screen at
 * once and finishes. Otherwise it shows the popup and stores the show time that TargetingManager
 * later checks. onStart wires the buttons and fades the popup in. A gender tap saves the targeting
 * values, marks the popup finished, opens the web screen and closes, while skip asks for
 * confirmation first.
 */
package com.quabevik.aqua.launcher.app;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.quabevik.aqua.launcher.app.controller.YahooJapanDefragLibCorePrefsController;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.view.ImageBaseRatioLayout;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.common.analytics.EasyTracker;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;

public class TargetingActivity extends Activity{

    public static final String EVENT_FIRST_HOMEPACKBUZZ_ENTER = "eventFirstHomepackbuzzEnter";

    private final String HOMEPACKBUZZ = null;
    private final String HOMEPACKBUZZ_MALE = "http://m.portal.example/toppage/mensnew";
    private final String HOMEPACKBUZZ_FEMALE = "http://m.portal.example/toppage/girlsnew";

    private YahooJapanDefragLibCorePrefsController mDefragLibCorePrefsController;
    private boolean mEventHomepackbuzzEnter = false;
    private boolean mEventFenrevioGuideNotification = false;
    private String mEventLabel = "";
    private boolean mIsFenrevioBuzzEntered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag and mIsFenrevioBuzzEntered together decide whether skip is offered and which
        // URL each gender button opens.
        mEventHomepackbuzzEnter = getIntent().getBooleanExtra(EVENT_FIRST_HOMEPACKBUZZ_ENTER, false);
        mEventFenrevioGuideNotification = getIntent().getBooleanExtra("event_fenrevio_guide_noti", false);
        mEventLabel = getIntent().getStringExtra("event_fenrevio_guide_noti_str_type");
        mIsFenrevioBuzzEntered = FenrevioServiceNotiState.getInstance().isFenrevioBuzzEntered();

        // The popup is bypassed only when both conditions hold, so a notification launch for a
        // user who never entered the buzz screen still sees the popup.
        if(mEventFenrevioGuideNotification && mIsFenrevioBuzzEntered){
            startActivityHomepackbuzz(HOMEPACKBUZZ);
            finish();
        }else{
            // Analytics
            EasyTracker.setupAnalytics(getApplicationContext());
            UserEventTrackingHelper.loadConatiner(getApplicationContext());

            setContentView(R.layout.targeting_popup);
            // The controller is created only in this branch, which is why the click handlers
            // null-check it.
            mDefragLibCorePrefsController = LauncherApplication.getInstance().getControllerLoader().createDefragLibCorePrefsController(getApplicationContext());

            // 타겟팅 팝업 표시한 시기 설정.
            long curTime = System.currentTimeMillis();
            // TargetingManager.isNeedToShow measures elapsed time from this value and treats 0 as
            // never shown.
            TargetingManager.TARGETING_POPUP_SHOW_TIME.setValue(this, curTime);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setupViews();
    }

    private void setupViews(){
        // 남자,여자 설정.
        View femaleBtn = findViewById(R.id.targeting_btn_female);
        View maleBtn = findViewById(R.id.targeting_btn_male);
        femaleBtn.setOnClickListener(mOnClickListener);
        maleBtn.setOnClickListener(mOnClickListener);

        // Skip 버튼.
        View skipBtn = findViewById(R.id.targeting_skip_button);
        // Skip needs a user who has entered the buzz screen and a launch that is not the
        // first-enter event. getFemaleBtnURL and getMaleBtnURL repeat this condition, so change
        // all three together.
        if(!mEventHomepackbuzzEnter && mIsFenrevioBuzzEntered){
            skipBtn.setOnClickListener(mOnClickListener);
        }else{
            skipBtn.setVisibility(View.GONE);
        }

        // Animation
        ImageBaseRatioLayout targeting_popup = (ImageBaseRatioLayout)findViewById(R.id.targeting_popup);
        // Fades the popup in by raising alpha from 0 to 1 over 500 ms.
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(targeting_popup, View.ALPHA, 0f, 1f);
        showAnimator.setDuration(500);
        showAnimator.start();

    }

    /**
     * One listener serves all three buttons and picks the action by view id.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if(viewId == R.id.targeting_btn_female){
                if(mDefragLibCorePrefsController != null) {
                    mDefragLibCorePrefsController.setValueAdTargetingGender(mDefragLibCorePrefsController.getStringFemale());
                    mDefragLibCorePrefsController.getValueAdTargetingGender();
                }
                // Only the female path sets the women ad-target flag.
                ImobileAdsHelper.ADTarget.AD_TARGET_IS_WOMEN.setValue(TargetingActivity.this, true);
                // Once this flag is set, both TargetingManager checks return false from then on.
                TargetingManager.TARGETING_POPUP_FINISH.setValue(getApplicationContext(), true);
                startActivityHomepackbuzz(getFemaleBtnURL());

                UserEventTrackingHelper.pushGeneralEvent(TargetingActivity.this, "targeting_btn", "female");

                finish();

            } else if(viewId == R.id.targeting_btn_male){
                if(mDefragLibCorePrefsController != null) {
                    // The male choice stores the controller's non-target value rather than a male
                    // value.
                    mDefragLibCorePrefsController.setValueAdTargetingGender(mDefragLibCorePrefsController.getStringNonTarget());
                }
                TargetingManager.TARGETING_POPUP_FINISH.setValue(getApplicationContext(), true);
                startActivityHomepackbuzz(getMaleBtnURL());

                UserEventTrackingHelper.pushGeneralEvent(TargetingActivity.this, "targeting_btn", "male");
                finish();

            } else if(viewId == R.id.targeting_skip_button){
                alertbuzz();
            }
        }
    };

    /**
     * A bundle is built only for notification launches. The label is copied into it only when
     * non-empty, but the analytics event sends mEventLabel even when it is empty or null.
     */
    private void startActivityHomepackbuzz(String url){
        Bundle bundle = null;
        if(mEventFenrevioGuideNotification) {
            bundle = new Bundle();
            bundle.putBoolean("event_fenrevio_guide_noti", true);

            // analytics
            if (!TextUtils.isEmpty(mEventLabel)){
                bundle.putString("event_fenrevio_guide_noti_str_type", mEventLabel);
            }
            EasyTracker.sendEvent(this, "touch_homepackbuzz", "noti_touch", mEventLabel, 0L);
        }

        HomepackbuzzActivity.Launcher.openActivity(getApplicationContext(), null, url, bundle);
    }

    private String getFemaleBtnURL(){
        // When the user has entered the buzz screen and this is not a first-enter launch, the
        // female page is used; otherwise HOMEPACKBUZZ is used.
        return (!mEventHomepackbuzzEnter && mIsFenrevioBuzzEntered) ? HOMEPACKBUZZ_FEMALE : HOMEPACKBUZZ;
    }

    private String getMaleBtnURL(){
        return (!mEventHomepackbuzzEnter && mIsFenrevioBuzzEntered) ? HOMEPACKBUZZ_MALE : HOMEPACKBUZZ;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key's down event by returning true, so back cannot dismiss the popup;
        // every other key goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Confirming skip finishes without setting TARGETING_POPUP_FINISH, so TargetingManager can
     * still ask for the popup later. Declining has no effect in this listener.
     */
    private void alertbuzz(){

        BuzzAlertDialog alertDialog = new BuzzAlertDialog(TargetingActivity.this);
        alertDialog.setMessage(getApplicationContext().getString(R.string.targeting_skip_dialog_message));

        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which ==  DialogInterface.BUTTON_POSITIVE) {
                    // YES
                    TargetingActivity.this.finish();
                }
            }
        };

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.yes, clickListener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.no, clickListener);

        DialogUtils.safeShow(alertDialog);
    }


}
