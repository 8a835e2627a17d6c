/*
 * Runnable that does one of two unrelated jobs chosen by kind. Its six Object slots are cast to
 * types that depend on that kind, so callers must fill them in the order each branch expects or
 * the casts throw ClassCastException. Kind 0 builds an ImageExpander for a timeline item and
 * animates the expanding image from the original thumbnail's place and size to its own, growing
 * the drawable overlay alongside it. Any other kind records the current time under a prefs key,
 * sends a fixed sequence of home-screen events and reports, and finally invokes the page-view
 * callback.
 */
package com.quabevik.aqua.launcher.app.homepacktimeline;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeStyle;
import com.quabevik.aqua.launcher.app.toucheffect.TouchEffectType;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppDrawerScrollType;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.FenrevioData;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.aqua.launcher.util.ExpandAnimatorListener;
import com.quabevik.aqua.launcher.util.ExpandUpdateListener;
import com.quabevik.aqua.launcher.util.ImageExpander;
import com.quabevik.aqua.launcher.util.PeriodOfUse;
import com.quabevik.aqua.launcher.view.DrawableWrapper;
import com.quabevik.aqua.launcher.view.ViewUtils;
import com.quabevik.common.util.PrefsHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Objects;

import app.telnodex.ClickHandler;
import app.animation2.FeatureFlags;
import kotlin.jvm.functions.Function0;
import logging.ErrorLogger;
import app.remote.types.StringMapTypeToken;
import app.quasalio.UltTracker;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.cybevio.YJLoginManager;

import kotlinx.coroutines.c0_2;

public final class FenrevioTimelineTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

    public FenrevioTimelineTask(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String name;
        int i = this.kind;
        switch (i) {
            case 0:
                FenrevioTimelineActivity fenrevioTimelineActivity = (FenrevioTimelineActivity) this.first;
                FrameLayout frameLayout = (FrameLayout) this.second;
                ImageView originalImageView = (ImageView) this.third;
                ImageView expandingImageView = (ImageView) this.fourth;
                FenrevioTimelinePagedView fenrevioTimelinePagedView = (FenrevioTimelinePagedView) this.fifth;
                FenrevioItem fenrevioItem = (FenrevioItem) this.sixth;
                // The expander is built with centerCrop and stored on the activity before the
                // attachment check, so the activity holds it even when no animation runs.
                ImageExpander imageExpander = new ImageExpander(frameLayout, originalImageView, expandingImageView, fenrevioTimelineActivity.commonParent, ImageExpander.DrawType.centerCrop, new TimelineExpandCallback(fenrevioTimelineActivity, fenrevioTimelinePagedView, fenrevioItem));
                fenrevioTimelineActivity.imageExpander = imageExpander;
                // Only an attached expanding image is measured and animated; otherwise the task
                // ends here.
                if (imageExpander.expandingImage.getParent() != null) {
                    // Holds the drawable's aspect ratio, width over height: a 400 by 200 drawable
                    // gives 2.0.
                    float intrinsicWidth = (float) imageExpander.originalImage.getDrawable().getIntrinsicWidth() / imageExpander.originalImage.getDrawable().getIntrinsicHeight();
                    // The expanding image's drawable must be a DrawableWrapper, because its bounds
                    // are resized below.
                    imageExpander.overlay = (DrawableWrapper) imageExpander.expandingImage.getDrawable();
                    int[] originalOffset = new int[2];
                    ViewUtils.getOffsetInView(imageExpander.originalImage, imageExpander.anchorView, originalOffset);
                    int[] expandingOffset = new int[2];
                    // Scale and translation are reset before measuring, so neither the offsets nor
                    // the sizes below start from a transform left by an earlier expand.
                    imageExpander.expandingImage.setScaleX(1.0f);
                    imageExpander.expandingImage.setScaleY(1.0f);
                    imageExpander.expandingImage.setTranslationX(0.0f);
                    imageExpander.expandingImage.setTranslationY(0.0f);
                    ViewUtils.getOffsetInView(imageExpander.expandingImage, imageExpander.anchorView, expandingOffset);
                    // The parent's left and top padding are taken off the expanding offset before
                    // it is compared with the original's offset.
                    expandingOffset[0] = expandingOffset[0] - imageExpander.parent.getPaddingLeft();
                    expandingOffset[1] = expandingOffset[1] - imageExpander.parent.getPaddingTop();
                    // This is the content box of the original view with padding removed, and
                    // viewRatio is its aspect; for example, 300 by 100 gives 3.0.
                    int width = (imageExpander.originalImage.getWidth() - imageExpander.originalImage.getPaddingLeft()) - imageExpander.originalImage.getPaddingRight();
                    int height = (imageExpander.originalImage.getHeight() - imageExpander.originalImage.getPaddingTop()) - imageExpander.originalImage.getPaddingBottom();
                    float viewRatio = width / (float) height;
                    ImageExpander.DrawType drawType = imageExpander.scaleType;
                    ImageExpander.DrawType centerInside = ImageExpander.DrawType.centerInside;
                    // For centerCrop the image fills the view, so targetWidth is the view width
                    // when the view is relatively wider than the image, and otherwise the height
                    // times the image ratio; centerInside flips the test. With a 300 by 100 view,
                    // an image ratio of 1.5 gives 300 and a ratio of 4.0 gives 400.
                    int targetWidth = (drawType == centerInside ? !(viewRatio > intrinsicWidth) : viewRatio > intrinsicWidth) ? width : (int) (height * intrinsicWidth);
                    int width2 = imageExpander.expandingImage.getWidth();
                    int height2 = imageExpander.expandingImage.getHeight();
                    // size of the image fitted inside the expanding view
                    int fitWidth;
                    int fitHeight;
                    // Example: a 1000 by 500 expanding view with image ratio 1.5 is wider than the
                    // image, so fitHeight is 500 and fitWidth is 750.
                    if ((float) width2 / height2 > intrinsicWidth) {
                        fitWidth = (int) (height2 * intrinsicWidth);
                        fitHeight = height2;
                    } else {
                        fitHeight = (int) (width2 / intrinsicWidth);
                        fitWidth = width2;
                    }
                    // centerInside scales uniformly so the fitted width shrinks to targetWidth.
                    // Otherwise each axis is scaled so the whole expanding view matches the
                    // original view; with no padding, 300 by 100 over 1000 by 500 gives 0.3 and
                    // 0.2.
                    if (imageExpander.scaleType == centerInside) {
                        float scale = (float) targetWidth / fitWidth;
                        imageExpander.scaleY = scale;
                        imageExpander.scaleX = scale;
                    } else {
                        imageExpander.scaleX = imageExpander.originalImage.getWidth() / (float) width2;
                        imageExpander.scaleY = imageExpander.originalImage.getHeight() / (float) height2;
                    }
                    imageExpander.expandingImage.setScaleX(imageExpander.scaleX);
                    imageExpander.expandingImage.setScaleY(imageExpander.scaleY);
                    // The translation moves the expanding view's center onto the center of the
                    // original's content box. With offsets 50 and 0, width 300 and width2 1000, it
                    // is 50 + 150 - 500 = -300, using integer division.
                    imageExpander.translationX = ((originalOffset[0] - expandingOffset[0]) + (width / 2)) - (width2 / 2);
                    imageExpander.translationY = ((originalOffset[1] - expandingOffset[1]) + (height / 2)) - (height2 / 2);
                    imageExpander.expandingImage.setTranslationX(imageExpander.translationX);
                    imageExpander.expandingImage.setTranslationY(imageExpander.translationY);
                    // The view then animates back to scale 1 and no translation over 200 ms, so it
                    // grows from the thumbnail's spot into its own place.
                    imageExpander.expandingImage.animate().scaleX(1.0f).scaleY(1.0f).setListener(null).setInterpolator(new DecelerateInterpolator()).translationX(0.0f).translationY(0.0f).setDuration(200L).start();
                    if (imageExpander.scaleType == centerInside) {
                        // The overlay bounds are the fitted size, with the height recomputed from
                        // fitWidth, centred in the expanding view. This path returns without a
                        // size animation or a click listener.
                        Rect rect = new Rect(0, 0, fitWidth, (int) (fitWidth / intrinsicWidth));
                        rect.offset((width2 - rect.width()) / 2, (height2 - rect.height()) / 2);
                        imageExpander.overlay.bounds.set(rect);
                        imageExpander.overlay.applyState();
                        return;
                    }
                    // Continuing the example (view 300 by 100, ratio 1.5, fit 750 by 500,
                    // targetWidth 300): viewRatio 3.0 is not below 1.5, so ratio is 750 / 300 =
                    // 2.5. That gives a start size of 300 by 200 and an end size of 750 by 500.
                    float ratio = viewRatio < intrinsicWidth ? fitHeight / (float) height : (float) fitWidth / targetWidth;
                    float fittedHeight = fitWidth / intrinsicWidth;
                    ImageExpander.Size2 size = imageExpander.new Size2((int) (fitWidth / ratio), (int) (fittedHeight / ratio));
                    ImageExpander.Size2 size2 = imageExpander.new Size2(fitWidth, (int) fittedHeight);
                    imageExpander.targetSize = size;
                    imageExpander.currentSize = size2;
                    // The size animation uses the same 200 ms and interpolator as the view
                    // animation, so both finish together; targetSize and currentSize are set
                    // before it starts.
                    final ValueAnimator sizeAnimator = ValueAnimator.ofObject(imageExpander.new SizeEvaluator(), size, size2);
                    sizeAnimator.addUpdateListener(new ExpandUpdateListener(imageExpander));
                    sizeAnimator.addListener(new ExpandAnimatorListener(imageExpander));
                    sizeAnimator.setDuration(200L);
                    sizeAnimator.setInterpolator(new DecelerateInterpolator());
                    sizeAnimator.start();
                    imageExpander.overlay.bounds.set(0, 0, size2.width, size2.height);
                    imageExpander.overlay.applyState();
                    // Only this centerCrop path attaches a click listener to the expanding image.
                    imageExpander.expandingImage.setOnClickListener(new ClickHandler(imageExpander, 2));
                    return;
                }
                return;
            default:
                String logValue = null;
                // In this branch the slots hold, in order, the last-run key, a context, the
                // home-screen-view callback, the workspace, the current fenrevio data and the
                // page-view callback.
                PrefsHelper.LongKey longKey = (PrefsHelper.LongKey) this.first;
                final Context context = (Context) this.second;
                final Function0 sendHomeScreenViewEvent = (Function0) this.third;
                final Workspace workspace = (Workspace) this.fourth;
                FenrevioData fenrevioData = (FenrevioData) this.fifth;
                Function0 sendPv = (Function0) this.sixth;
                try {
                    // The timestamp is written first, so it is stored even when a later step
                    // throws.
                    longKey.setValue(context, Long.valueOf(System.currentTimeMillis()));
                    sendHomeScreenViewEvent.invoke();
                    // A null workspace skips the panel-count and icon-style events but still
                    // passes null to reporter.reportHomescreenItems.
                    Desktop desktop = workspace != null ? workspace.getDesktop() : null;
                    c0_2 reporter = new c0_2();
                    reporter.reportHomescreenItems(context, desktop);
                    if (desktop != null) {
                        // The key is pc_ followed by PeriodOfUse's day value, and the value is the
                        // panel count; a day value of 3 with five panels logs pc_3 and 5.
                        UltTracker.logEventSingle(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.CURRENT_PANEL_COUNT, "pc_" + PeriodOfUse.calculate(context).getDay(), String.valueOf(desktop.getChildCount()));
                        // The icon style counts as on whenever its stored string is non-empty.
                        boolean hasIconStyle = !TextUtils.isEmpty(LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE.getValue(context));
                        UltTracker.logEventSlk(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.FENREVIO_SETTING, UltConst.Key.IC_STYLE, hasIconStyle ? UltConst.Slk.ON : UltConst.Slk.OFF);
                    }
                    // Only the four named effects are logged, each with the effect-enabled flag;
                    // any other value, null included, logs nothing.
                    String seasonEffect = FeatureFlags.seasonEffect.getValue(context);
                    if (Objects.equals(seasonEffect, "SAKURA")) {
                        UltTracker.logEventSingle(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.SEASON_EFFECT, UltConst.Key.H_SAKURA.getValue(), String.valueOf(FeatureFlags.effectEnabled.getValue(context)));
                    } else if (Objects.equals(seasonEffect, "BUBBLE")) {
                        UltTracker.logEventSingle(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.SEASON_EFFECT, UltConst.Key.H_BUBBLE.getValue(), String.valueOf(FeatureFlags.effectEnabled.getValue(context)));
                    } else if (Objects.equals(seasonEffect, "MAPLE")) {
                        UltTracker.logEventSingle(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.SEASON_EFFECT, UltConst.Key.H_MAPLE.getValue(), String.valueOf(FeatureFlags.effectEnabled.getValue(context)));
                    } else if (Objects.equals(seasonEffect, "SNOW")) {
                        UltTracker.logEventSingle(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.SEASON_EFFECT, UltConst.Key.H_SNOW.getValue(), String.valueOf(FeatureFlags.effectEnabled.getValue(context)));
                    }
                    // Login state is sent twice under separate event names: once from the
                    // HomeSettingsHelper client and once from YJLoginManager.
                    UltTracker.logEventSlk(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.LOGIN_USER, UltConst.Key.HB_LOGIN, LauncherApplication.HomeSettingsHelper.requireInstance().getHomepackbuzzClient().isLoggedIn() ? UltConst.Slk.LOGIN : UltConst.Slk.LOGOUT);
                    UltTracker.logEventSlk(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.LOGIN_USER_NATIVE, UltConst.Key.HB_LOGIN, YJLoginManager.isLoggedIn(context) ? UltConst.Slk.LOGIN : UltConst.Slk.LOGOUT);
                    String periodName = PeriodOfUse.calculate(context).name();
                    HashMap hashMap = new HashMap();
                    hashMap.put(periodName, String.valueOf(LauncherApplication.HomeSettingsHelper.requireInstance().getDownloadFenrevioIdDao().count()));
                    String touchEffect = LauncherPrefsKeys.touchEffectType.getValue(context);
                    // An unset touch effect is reported as the name of TouchEffectType.None.
                    UltTracker.logEventKey(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.SCREEN_EDIT_DAILY, UltConst.Key.H_USE_TE, touchEffect == null ? TouchEffectType.None.name() : touchEffect);
                    InfoBadgeStyle.Shape shape = InfoBadgeStyle.getCurrentInfoBadgeStyle().getShape();
                    if (shape != null) {
                        logValue = shape.getLogValue();
                    }
                    // A missing shape or log value is sent as the literal text null.
                    UltTracker.logEventKey(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.SCREEN_EDIT_DAILY, UltConst.Key.H_USE_DS, logValue == null ? "null" : logValue);
                    // These prefs are unboxed with booleanValue; a null value throws, and the
                    // catch then skips every later event in the branch.
                    Boolean indicatorShown = LauncherPrefsKeys.workspaceDisplayOptionIndicator.getValue(context);
                    UltTracker.logEventSlk(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.WORKSPACE, UltConst.Key.MENU_BAR, indicatorShown.booleanValue() ? UltConst.Slk.ON : UltConst.Slk.OFF);
                    Boolean statusbarShown = LauncherPrefsKeys.workspaceDisplayOptionStatusbar.getValue(context);
                    UltTracker.logEventSlk(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.WORKSPACE, UltConst.Key.STATUS_B, statusbarShown.booleanValue() ? UltConst.Slk.ON : UltConst.Slk.OFF);
                    Boolean keepProcess = LauncherPrefsKeys.NotificationPrefs.SETTINGS_PREFS_KEEP_PROCESS_ON_BACKGROUND.getValue(context);
                    UltTracker.logEventSlk(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.ADVANCED_SETTING, UltConst.Key.KEEP_MEM, keepProcess.booleanValue() ? UltConst.Slk.ON : UltConst.Slk.OFF);
                    reporter.reportInstalledApps(context);
                    UltTracker.logEventKey(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.DEVICE_MODEL, UltConst.Key.YJ_APP, Build.MODEL);
                    // The fenrevio id is logged only when data was passed.
                    if (fenrevioData != null) {
                        UltTracker.logEventKey(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.CURRENT_FENREVIO, UltConst.Key.HPK_ID, String.valueOf(fenrevioData.getFenrevioId()));
                    }
                    PrefsHelper.StringKey stringKey = LauncherPrefsKeys.appDrawerCurrentScrollType;
                    String scrollType = stringKey.getValue(context);
                    // Stored scroll types map to horizontal or vertical, and anything else, unset
                    // included, is logged as unknown.
                    if (Objects.equals(scrollType, AppDrawerScrollType.HORIZONTAL.getValue())) {
                        name = "horizontal";
                    } else {
                        name = Objects.equals(scrollType, AppDrawerScrollType.VERTICAL.getValue()) ? "vertical" : "unknown";
                    }
                    UltTracker.logEventKey(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.CURRENT_DRAWER_MODE, UltConst.Key.DRW_SC, name);
                    // Anything other than vertical, unset included, takes the reporter.reportHorizontalGridSize branch.
                    if (Objects.equals(AppDrawerScrollType.VERTICAL.getValue(), stringKey.getValue(context))) {
                        reporter.reportVerticalGridSize(context);
                    } else {
                        reporter.reportHorizontalGridSize(context);
                    }
                    // The stored attribution string is parsed as JSON into a string map; if it
                    // cannot be parsed, readValue throws and the quick-access and referral steps
                    // are skipped.
                    Object attributionParams = new ObjectMapper().readValue(LauncherPrefsKeys.adjustAttributionParams.getValue(context), new StringMapTypeToken());
                    UltTracker.logEvent(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.ADJUST_ATTRIBUTION_DAILY, (java.util.Map<String, String>) attributionParams);
                    reporter.reportQuickAccessDailyUse(context);
                    Boolean referralDialogSuppressed = LauncherPrefsKeys.NoticePrefs.suppressReferralDialog.getValue(context);
                    UltTracker.logEventSlk(context, UltConst.PageType.REFERRAL_DIALOG, UltConst.EventName.NEVER_SHOW_REFERRAL_DIALOG, UltConst.Key.REFERRAL_DIALOG_NEVER_SHOW_CHECK, referralDialogSuppressed.booleanValue() ? UltConst.Slk.ON : UltConst.Slk.OFF);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                // sendPv sits outside the try, so it runs whether reporting finished or failed.
                sendPv.invoke();
                return;
        }
    }
}
