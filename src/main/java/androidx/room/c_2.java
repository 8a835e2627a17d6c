/*
 * Adapts one target object to a dozen listener and function interfaces, so a single small instance
 * can be handed to loaders, views, dialogs and RxJava streams. The constructor stores the target
 * and an integer kind. accept, onItemClick and onValueChanged switch on kind to choose how to cast
 * the target and argument, and the other callbacks ignore kind and cast the target straight to the
 * one type they serve. The two final fields are the only state. A target whose runtime type does
 * not match the called method and kind fails with a ClassCastException at the first cast.
 */
package androidx.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.appwidget.ServiceListFragment;
import com.quabevik.appwidget.ThumbnailLoader;
import com.quabevik.appwidget.WidgetPickerFragment;
import com.quabevik.appwidget.imagecropper.ImageCropperActivity;
import com.quabevik.appwidget.imagecropper.LoadImageFromMediaStore;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.DateDayNumber_01_31_Data;
import com.quabevik.appwidget.object.DateDayNumber_1_31_Data;
import com.quabevik.appwidget.object.DateDayOfWeekTextLongData;
import com.quabevik.appwidget.object.DateDayOfWeekTextLongLocaleData;
import com.quabevik.appwidget.object.DateDayOfWeekTextShortData;
import com.quabevik.appwidget.object.DateDayOfWeekTextShortLocaleData;
import com.quabevik.appwidget.object.DateDayOrdinalData;
import com.quabevik.appwidget.object.DateDayTextData;
import com.quabevik.appwidget.object.DateMonthNumber_01_12_Data;
import com.quabevik.appwidget.object.DateMonthNumber_0_12_Data;
import com.quabevik.appwidget.object.DateMonthTextLongData;
import com.quabevik.appwidget.object.DateMonthTextShortData;
import com.quabevik.appwidget.object.DateYearNumber_00_99_Data;
import com.quabevik.appwidget.object.DateYearNumber_1900_2100_Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_00_12Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_00_24Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_0_12Data;
import com.quabevik.appwidget.object.DigitalClockHourNumber_0_24Data;
import com.quabevik.appwidget.object.DigitalClockHourTextData;
import com.quabevik.appwidget.object.DigitalClockMinuteNumber_00_60_Data;
import com.quabevik.appwidget.object.DigitalClockMinuteNumber_0_60_Data;
import com.quabevik.appwidget.object.DigitalClockMinuteTextData;
import com.quabevik.appwidget.object.DigitalClockSetData;
import com.quabevik.appwidget.object.TextData;
import com.quabevik.appwidget.view.EditorDetailArcBezelView;
import com.quabevik.appwidget.view.EditorDetailBatteryArcBgView;
import com.quabevik.appwidget.view.EditorDetailDigitalClockSetSubView;
import com.quabevik.appwidget.view.EditorDetailFontView;
import com.quabevik.appwidget.view.EditorDetailRotateView;
import com.quabevik.appwidget.view.EditorDetailSizeSubView;
import com.quabevik.appwidget.view.EditorView;
import com.quabevik.appwidget.view.FocusableWidgetView;
import com.quabevik.appwidget.view.FontSelectorView;
import com.quabevik.appwidget.view.SeekBarSelectorView;
import com.quabevik.appwidget.view.SubTabBar;
import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedImage;
import com.quabevik.aqua.launcher.app.fenrevio.FenreVioHolder;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioDataHolder;
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioLoadCallback;
import com.quabevik.aqua.launcher.app.fenrevio.MyPrivateFenrevioCallback;
import com.quabevik.aqua.launcher.app.fenrevio.works.IconCacheTask;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorController;
import com.quabevik.aqua.launcher.app.loader.LoaderCallbacks;
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListPopupView;
import com.quabevik.aqua.launcher.app.myicon.MyIconCopyrightListView;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditUtils;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleViewModel;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.common.ui.PageableListAdapter;

import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

import apps.loader.RecommendedAppsLoader;
import apps.loader.ResultListener;
import kotlin.jvm.internal.Intrinsics;
import app.ads.AppUtils2;
import app.common.AsyncLoadTask;
import app.common.BaseItem;
import app.data.AppDataStore;
import app.dialog.ListDialog;
import app.dialog.ProgressDialog;
import loader.ImageDownloadTask;
import logging.ErrorLogger;
import oneshot.SingleUseValue;
import app.function.ValueConsumer;
import app.function.ValueMapper;
import app.fenrevio.icons.ImageUris;
import app.fenrevio.icons.ThrowableCallback;
import app.logging2.LogHelper;
import app.widget.binding.PageableListSource;
import com.quabevik.appwidget.UrlImageLoader;
import app.cookie.CookieRequestCallback;
import widget.style.FontStyle;
import widget.style.HeaderFooterText;
import widget.style.ShadowStyle;
import widget.style.SizeStyle;
import launcher.update.LauncherUpdateChecker;
import launcher.update.LauncherUpdatePolicy;
import launcher.update.TaskHost;
import launcher.update.TimestampedCheckSource;
import app.deviceid.HomepackbuzzWebView;

// Routes the callbacks of many listener types to one target; kind selects the behaviour.
// (The merged wait-for-all-apps step of AppKindResolver, which nothing creates here, is left out:
// AppKindResolver subscribes with its own lambdas.)
// Also left out, as nothing creates them: kind 19 (a CropActivity load result; CropActivity loads
// on its own thread) and kind 26 (a ThemePreviewApplierService preview bitmap; that service has
// none of the preview/calculator members the case used).
public final class c_2 implements PageableListAdapter.PageLoaderProvider, ValueConsumer, io.reactivex.functions.Consumer, ThumbnailLoader.BitmapProvider, SeekBarSelectorView.ValueChangeListener, ListDialog.ItemClickListener, SubTabBar.OnTabClickListener, WorkspaceEditView.EditListener, WorkspaceEditUtils.WallpaperExportCallback, IconCacheTask.ProgressCallback, ModelTreeUtil.OnTraverseListener, ValueMapper {
    /**
     * Chooses the branch in accept, onItemClick and onValueChanged; a value no case names falls to
     * that method's default branch. The other methods read only target.
     */
    public final int kind;
    /**
     * Receiver of every forwarded call. Its runtime type must match what the invoked method and
     * the current kind cast it to.
     */
    public final Object target;

    /**
     * Stores both values without checking them, so a mismatched pair only fails when a callback
     * first runs.
     */
    public c_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        // Most branches are RxJava error consumers that log the throwable and then notify the
        // target. The others deliver a loaded value, and any kind not listed here reaches the
        // default branch, which expects a Pair.
        switch (this.kind) {
            case 3:
                ThumbnailLoader.LoadCallback loadCallback = (ThumbnailLoader.LoadCallback) this.target;
                Throwable thumbnailError = (Throwable) obj;
                // Throws if the captured listener is null, before anything is logged.
                Intrinsics.checkParameterIsNotNull(loadCallback, "$listener");
                ErrorLogger.logError(thumbnailError);
                // Logs first and then lets the listener react, so the failure is recorded even if
                // the listener throws.
                loadCallback.onError(thumbnailError);
                return;
            case 5:
                ImageCropperActivity imageCropperActivity = (ImageCropperActivity) this.target;
                Throwable cropError = (Throwable) obj;
                ImageCropperActivity.Companion companion = ImageCropperActivity.Companion;
                Intrinsics.checkParameterIsNotNull(imageCropperActivity, "this$0");
                // A WebFileException only marks the load as failed, a PicasaFileException shows a
                // short toast, and any other error shows nothing. Every case still logs, dismisses
                // the dialog and finishes the activity.
                if (cropError instanceof LoadImageFromMediaStore.WebFileException) {
                    imageCropperActivity.setLoadFailed(true);
                } else if (cropError instanceof LoadImageFromMediaStore.PicasaFileException) {
                    String message = imageCropperActivity.getString(R.string.error_cannot_load_image);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.error_cannot_load_image)");
                    Toast.makeText(imageCropperActivity, message, Toast.LENGTH_SHORT).show();
                }
                ErrorLogger.logFailure(cropError);
                // The progress dialog may be null when it was never shown, so it is dismissed only
                // when present.
                ProgressDialog progressDialog = imageCropperActivity.progressDialog;
                if (progressDialog != null) {
                    com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(progressDialog);
                }
                // Finishing here ends the crop screen on every load error, so no half-loaded
                // editor is left open.
                imageCropperActivity.finish();
                return;
            case 12:
                HomepackbuzzWebView tokenWebView = (HomepackbuzzWebView) this.target;
                Throwable tokenError = (Throwable) obj;
                Objects.requireNonNull(tokenWebView);
                // Debug output is gated by a static flag on the web view class, so the check reads
                // shared state and not this instance.
                if (HomepackbuzzWebView.loggingEnabled) {
                    Object[] logArgs = {tokenError};
                    ErrorLogger.tag("AquaWebView");
                    ErrorLogger.debug("ERROR on granting token", Arrays.copyOf(logArgs, 1));
                }
                // Only an HttpClientErrorException with status 400 is swallowed. For example a 400
                // response does nothing here, while a 404 response or any non-HTTP throwable goes
                // to the web view client's onLoadError.
                if (!(tokenError instanceof HttpClientErrorException) || HttpStatus.BAD_REQUEST != ((HttpClientErrorException) tokenError).getStatusCode()) {
                    tokenWebView.homepackbuzzWebViewClient.onLoadError(tokenWebView, tokenError);
                }
                return;
            case 15:
                LauncherApplication launcherApplication = (LauncherApplication) this.target;
                Throwable rxError = (Throwable) obj;
                LauncherApplication instance = LauncherApplication.instance;
                Objects.requireNonNull(launcherApplication);
                // RxJava wraps errors it could not deliver, and errors no subscriber handled, in
                // these two exception types. For them the wrapped cause is logged with the
                // wrapper's name as the message, and any other throwable is logged as it is.
                if (rxError instanceof UndeliverableException) {
                    ErrorLogger.logErrorWithMessage(rxError.getCause(), "UndeliverableException:");
                } else if (rxError instanceof OnErrorNotImplementedException) {
                    ErrorLogger.logErrorWithMessage(rxError.getCause(), "OnErrorNotImplementedException:");
                } else {
                    ErrorLogger.logError(rxError);
                }
                return;
            case 17:
                RecommendedAppsLoader recommendedAppsLoader = (RecommendedAppsLoader) this.target;
                // The emitted value is the loaded collection of recommended apps.
                Collection collection = (Collection) obj;
                Intrinsics.checkParameterIsNotNull(recommendedAppsLoader, "this$0");
                // With no listener registered the loaded collection is dropped without notice.
                ResultListener resultListener = recommendedAppsLoader.getCallback();
                if (resultListener != null) {
                    String appKind = recommendedAppsLoader.getAppKind();
                    Intrinsics.checkNotNullExpressionValue(collection, "it");
                    resultListener.onLoaded(appKind, collection);
                    return;
                }
                return;
            case 18:
                CookieRequestCallback cookieRequestCallback = (CookieRequestCallback) this.target;
                LauncherUpdatePolicy launcherUpdatePolicy = (LauncherUpdatePolicy) obj;
                Intrinsics.checkParameterIsNotNull(cookieRequestCallback, "this$0");
                // The opt-out flag is cleared before the new policy is applied.
                cookieRequestCallback.optOut = false;
                // The callback's request must be a TimestampedCheckSource; any other TaskHost
                // fails this cast.
                TimestampedCheckSource timestampedCheckSource = (TimestampedCheckSource) ((TaskHost) cookieRequestCallback.request);
                LauncherUpdateChecker launcherUpdateChecker = timestampedCheckSource.checker;
                // The policy is stored on the checker before the popup check, so the check sees it.
                launcherUpdateChecker.policy = launcherUpdatePolicy;
                // Passes the time stored on the check source, so the popup decision uses the time
                // the check was made and not the current time.
                launcherUpdateChecker.maybeShowPopup(timestampedCheckSource.timeMillis);
                return;
            case 21:
                MyPrivateFenrevioCallback myPrivateFenrevioCallback = (MyPrivateFenrevioCallback) this.target;
                Throwable fenrevioError = (Throwable) obj;
                Intrinsics.checkParameterIsNotNull(myPrivateFenrevioCallback, "$callback");
                // A null throwable is ignored, so the callback hears only real errors.
                if (fenrevioError != null) {
                    ErrorLogger.logError(fenrevioError);
                    myPrivateFenrevioCallback.onError(fenrevioError);
                    return;
                }
                return;
            case 22:
                FenrevioLoadCallback fenrevioLoadCallback = (FenrevioLoadCallback) this.target;
                FenrevioDataHolder fenrevioDataHolder = (FenrevioDataHolder) obj;
                Intrinsics.checkParameterIsNotNull(fenrevioLoadCallback, "$callback");
                // A null holder is skipped, so onSuccess is only called with loaded data.
                if (fenrevioDataHolder != null) {
                    fenrevioLoadCallback.onSuccess(fenrevioDataHolder);
                    return;
                }
                return;
            case 24:
                ImageDownloadTask imageDownloadTask = (ImageDownloadTask) this.target;
                Throwable downloadError = (Throwable) obj;
                Intrinsics.checkParameterIsNotNull(imageDownloadTask, "this$0");
                ErrorLogger.logError(downloadError);
                IconStyleViewModel iconStyleViewModel = imageDownloadTask.owner;
                // A Pair with a null first element and the error second marks a failed icon edit
                // or delete for observers of the view model.
                Pair failure = new Pair<>(null, downloadError);
                Objects.requireNonNull(iconStyleViewModel);
                // The failure pair is wrapped in a SingleUseValue and posted through the view
                // model's mutable result holder.
                iconStyleViewModel.getMutableIconEditDeleteResult().postValue(new SingleUseValue<>(failure));
                return;
            case 25:
                BrineLorController brineLorController = (BrineLorController) this.target;
                Throwable wizardError = (Throwable) obj;
                Objects.requireNonNull(brineLorController);
                ErrorLogger.logError(wizardError);
                // When the controller's failed flag is already set, the error is only logged.
                // Otherwise onFinish runs and loaded is cleared afterwards.
                if (!brineLorController.failed) {
                    brineLorController.onFinish.run();
                    brineLorController.loaded = false;
                    return;
                }
                return;
            case 28:
                LoaderCallbacks loaderCallbacks = (LoaderCallbacks) this.target;
                // The emitted value is an Integer progress step; a null value is skipped.
                Number progress = (Integer) obj;
                Intrinsics.checkParameterIsNotNull(loaderCallbacks, "$wpListener");
                if (progress != null) {
                    loaderCallbacks.onProgress(progress.intValue());
                    return;
                }
                return;
            default:
                ThrowableCallback throwableCallback = (ThrowableCallback) this.target;
                Pair result = (Pair) obj;
                Intrinsics.checkParameterIsNotNull(throwableCallback, "$callback");
                // The second element must be a Boolean; a null there throws when unboxed. When it
                // is true and the icon is present, the copyright list is shown and the progress bar
                // and information area are made invisible (0 is VISIBLE, 4 is INVISIBLE). When it is true and the
                // icon is null, nothing changes. When it is false, onResult receives null.
                if ((Boolean) result.getSecond()) {
                    MyIconCopyrightListView.CategorizedMyIcon categorizedMyIcon = (MyIconCopyrightListView.CategorizedMyIcon) result.getFirst();
                    if (categorizedMyIcon != null) {
                        // The callback's owner is the popup whose views are switched from the
                        // loading state to the list.
                        MyIconCopyrightListPopupView myIconCopyrightListPopupView = ((MyIconCopyrightListPopupView.CopyrightListCallback) throwableCallback).owner;
                        myIconCopyrightListPopupView.copyrightListView.setVisibility(View.VISIBLE);
                        myIconCopyrightListPopupView.loadingProgressBar.setVisibility(View.INVISIBLE);
                        myIconCopyrightListPopupView.informationContainer.setVisibility(View.INVISIBLE);
                        myIconCopyrightListPopupView.copyrightListView.setCategorizedMyIcon(categorizedMyIcon);
                        return;
                    }
                    return;
                }
                ((MyIconCopyrightListPopupView.CopyrightListCallback) throwableCallback).onResult(null);
                return;
        }
    }

    @Override
    public final void onItemClick(int position, ListDialog.ListItem item) {
        // Kind 8 changes the type of the focused digital clock or date object. Every other kind
        // applies a font case type chosen in a list dialog.
        switch (this.kind) {
            case 8:
                EditorDetailDigitalClockSetSubView editorDetailDigitalClockSetSubView = (EditorDetailDigitalClockSetSubView) this.target;
                AbsObjectData focusData = editorDetailDigitalClockSetSubView.widgetData.getFocusData();
                // For a clock set object the list position is stored directly as its type, and the
                // label is taken from entries at the same index, so position must be a valid index
                // into entries.
                if (focusData instanceof DigitalClockSetData) {
                    ((DigitalClockSetData) focusData).setType(position);
                    editorDetailDigitalClockSetSubView.typeButton.setText(editorDetailDigitalClockSetSubView.entries[position]);
                } else {
                    // For any other focused object the chosen label is matched against localized
                    // strings to pick a replacement data class. For example, the label equal to
                    // R.string.number_00_24 creates a DigitalClockHourNumber_00_24Data.
                    String str = editorDetailDigitalClockSetSubView.entries[position];
                    TextData textData = null;
                    editorDetailDigitalClockSetSubView.typeButton.setText(str);
                    Context context = editorDetailDigitalClockSetSubView.getContext();
                    // The text choice depends on the current object: any hour object becomes hour
                    // text, any minute object becomes minute text, and anything else, such as a
                    // date field, leaves textData null.
                    if (str.equals(context.getString(R.string.text))) {
                        // Text form keeps the field: hour stays hour, minute stays minute
                        if ((focusData instanceof DigitalClockHourNumber_00_12Data) || (focusData instanceof DigitalClockHourNumber_00_24Data) || (focusData instanceof DigitalClockHourNumber_0_12Data) || (focusData instanceof DigitalClockHourNumber_0_24Data) || (focusData instanceof DigitalClockHourTextData)) {
                            textData = new DigitalClockHourTextData();
                        } else if ((focusData instanceof DigitalClockMinuteNumber_0_60_Data) || (focusData instanceof DigitalClockMinuteNumber_00_60_Data) || (focusData instanceof DigitalClockMinuteTextData)) {
                            textData = new DigitalClockMinuteTextData();
                        }
                    } else if (str.equals(context.getString(R.string.number_0_24))) {
                        textData = new DigitalClockHourNumber_0_24Data();
                    } else if (str.equals(context.getString(R.string.number_00_24))) {
                        textData = new DigitalClockHourNumber_00_24Data();
                    } else if (str.equals(context.getString(R.string.number_0_12))) {
                        textData = new DigitalClockHourNumber_0_12Data();
                    } else if (str.equals(context.getString(R.string.number_00_12))) {
                        textData = new DigitalClockHourNumber_00_12Data();
                    } else if (str.equals(context.getString(R.string.number_0_60))) {
                        textData = new DigitalClockMinuteNumber_0_60_Data();
                    } else if (str.equals(context.getString(R.string.number_00_60))) {
                        textData = new DigitalClockMinuteNumber_00_60_Data();
                    } else if (str.equals(context.getString(R.string.year_number_short))) {
                        textData = new DateYearNumber_00_99_Data();
                    } else if (str.equals(context.getString(R.string.year_number_long))) {
                        textData = new DateYearNumber_1900_2100_Data();
                    } else if (str.equals(context.getString(R.string.month_number_short))) {
                        textData = new DateMonthNumber_0_12_Data();
                    } else if (str.equals(context.getString(R.string.month_number_long))) {
                        textData = new DateMonthNumber_01_12_Data();
                    } else if (str.equals(context.getString(R.string.month_text_long))) {
                        textData = new DateMonthTextLongData();
                    } else if (str.equals(context.getString(R.string.month_text_short))) {
                        textData = new DateMonthTextShortData();
                    } else if (str.equals(context.getString(R.string.day_ordinal))) {
                        textData = new DateDayOrdinalData();
                    } else if (str.equals(context.getString(R.string.day_number_short))) {
                        textData = new DateDayNumber_1_31_Data();
                    } else if (str.equals(context.getString(R.string.day_number_long))) {
                        textData = new DateDayNumber_01_31_Data();
                    } else if (str.equals(context.getString(R.string.day_text))) {
                        textData = new DateDayTextData();
                    } else if (str.equals(context.getString(R.string.day_of_week_text_long))) {
                        textData = new DateDayOfWeekTextLongData();
                    } else if (str.equals(context.getString(R.string.day_of_week_locale_text_long))) {
                        textData = new DateDayOfWeekTextLongLocaleData();
                    } else if (str.equals(context.getString(R.string.day_of_week_text_short))) {
                        textData = new DateDayOfWeekTextShortData();
                    } else if (str.equals(context.getString(R.string.day_of_week_locale_text_short))) {
                        textData = new DateDayOfWeekTextShortLocaleData();
                    }
                    // With no match the button label has still changed but the focused object is
                    // kept. Only a created object is filled in and swapped in.
                    if (textData != null) {
                        // Initialization runs first, so the values copied below from the old
                        // object are the last ones written and are not reset by it.
                        textData.initialize(editorDetailDigitalClockSetSubView.getContext());
                        textData.setAlpha(focusData.getAlpha());
                        textData.setAnchorType(focusData.getAnchorType());
                        textData.setLeft(focusData.getLeft());
                        textData.setTop(focusData.getTop());
                        textData.setRotate(focusData.getRotate());
                        // These casts require the focused object to implement FontStyle,
                        // ShadowStyle and SizeStyle, or a ClassCastException stops the
                        // replacement.
                        textData.setFont(((FontStyle) focusData).getFont());
                        textData.setFontColor(((FontStyle) focusData).getFontColor());
                        textData.setStringCaseType(((FontStyle) focusData).getStringCaseType());
                        textData.setShadowColor(((ShadowStyle) focusData).getShadowColor());
                        textData.setShadowRadius(((ShadowStyle) focusData).getShadowRadius());
                        textData.setShadowDx(((ShadowStyle) focusData).getShadowDx());
                        textData.setShadowDy(((ShadowStyle) focusData).getShadowDy());
                        textData.setSize(((SizeStyle) focusData).getSize());
                        // Header and footer text are copied only when both the new and the old
                        // object carry them.
                        if ((textData instanceof HeaderFooterText) && (focusData instanceof HeaderFooterText)) {
                            ((HeaderFooterText) textData).setHeader(((HeaderFooterText) focusData).getHeader());
                            ((HeaderFooterText) textData).setFooter(((HeaderFooterText) focusData).getFooter());
                        }
                        // The replacement happens only while a focus listener is set. That
                        // listener must wrap an EditorView, which receives the new object in place
                        // of the focused one.
                        FocusableWidgetView.FocusChangeListener focusChangeListener = editorDetailDigitalClockSetSubView.focusListener;
                        if (focusChangeListener != null) {
                            EditorView.replaceFocusData((EditorView) ((c0_2) focusChangeListener).target, textData);
                        }
                    }
                }
                // Redraws the host after every kind 8 selection, whether or not an object was
                // replaced.
                editorDetailDigitalClockSetSubView.host.invalidate();
                return;
            default:
                // The dialog item's tag must be an Integer case type, and the selector's listener
                // must be an EditorFontListener whose owner applies it.
                FontSelectorView.FontSelectionListener fontSelectedListener = ((FontSelectorView) this.target).listener;
                int caseType = (Integer) item.tag;
                EditorDetailFontView editorDetailFontView = ((EditorDetailFontView.EditorFontListener) fontSelectedListener).owner;
                editorDetailFontView.applyCaseType(caseType);
                return;
        }
    }

    @Override
    public final void onProgress(float progress) {
        // Scales a progress fraction onto a fixed range of 0 to 10000. For example 0.25 gives 2500
        // of 10000, and determinate mode is switched on first so the value is drawn as a bar.
        ProgressDialog progressDialog = (ProgressDialog) this.target;
        int defaultValue = FenreVioHolder.DEFAULT_VALUE;
        progressDialog.setIndeterminateMode(false);
        progressDialog.setProgressValue((int) (progress * 10000.0f));
        progressDialog.setMax(10000);
    }

    @Override
    public final void onExported(Uri uri) {
        // Gives the exported wallpaper URI to each panel of the desktop that has no background
        // yet. Panels that already have one keep it.
        AbsItemContainer desktop = (Desktop) this.target;
        Intrinsics.checkParameterIsNotNull(desktop, "$desktop");
        for (Panel panel : desktop.children(Panel.class)) {
            if (panel.getBackground() == null) {
                panel.setBackground(new Icon.MyIcon(uri));
                // Each changed panel is saved on its own with the "background" field name, through
                // the item dao of the required home settings instance.
                LauncherApplication.HomeSettingsHelper.requireInstance().getItemDao().save(panel, "background");
            }
        }
    }

    @Override
    public final PageableListSource createLoader() {
        // Each call creates a new page source bound to this fragment as an inner-class instance.
        WidgetPickerFragment widgetPickerFragment = (WidgetPickerFragment) this.target;
        return widgetPickerFragment.new WidgetPageSource();
    }

    @Override
    public final void onValueChanged(SeekBarSelectorView seekBarSelectorView, int value, int min, int max) {
        // Kinds 6 and 7 tell apart a view's three sliders by comparing the reporting selector with
        // each field, and a selector that matches none is ignored. Only the default branch also
        // receives min and max.
        switch (this.kind) {
            case 6:
                EditorDetailArcBezelView arcBezelView = (EditorDetailArcBezelView) this.target;
                if (seekBarSelectorView.equals(arcBezelView.opacitySelector)) {
                    arcBezelView.applyOpacity(value);
                } else if (seekBarSelectorView.equals(arcBezelView.radiusSelector)) {
                    arcBezelView.applyRadius(value);
                } else if (seekBarSelectorView.equals(arcBezelView.borderSelector)) {
                    arcBezelView.applyBorder(value);
                }
                return;
            case 7:
                EditorDetailBatteryArcBgView batteryArcBgView = (EditorDetailBatteryArcBgView) this.target;
                if (seekBarSelectorView.equals(batteryArcBgView.opacitySelector)) {
                    batteryArcBgView.setOpacity(value);
                } else if (seekBarSelectorView.equals(batteryArcBgView.radiusSelector)) {
                    batteryArcBgView.setRadius(value);
                } else if (seekBarSelectorView.equals(batteryArcBgView.borderSelector)) {
                    batteryArcBgView.setBorder(value);
                }
                return;
            default:
                EditorDetailSizeSubView.applySeekBarValue((EditorDetailSizeSubView) this.target, seekBarSelectorView, value, min, max);
                return;
        }
    }

    @Override
    public final Bitmap decodeBitmap(String uri) {
        // Runs once for each thumbnail requested by the loader and returns the decoded bitmap.
        Fragment serviceListFragment = (ServiceListFragment) this.target;
        Objects.requireNonNull(serviceListFragment);
        // Local widget URIs are decoded from the repository's preview file. Every other URI is
        // downloaded through the widget service's thumbnail cache.
        return AppUtils2.isWidgetLocalUri(uri) ? BitmapFactory.decodeFile(AppWidgetHelper.getInstance(serviceListFragment.getActivity()).getRepository().getPreviewFile(uri).getAbsolutePath()) : new UrlImageLoader(serviceListFragment.getActivity(), uri).getBitmap();
    }

    @Override
    public final void onTabClick(SubTabBar subTabBar, int index) {
        // Passes the bar and the tapped index on to the rotate view's static handler together with
        // the view.
        EditorDetailRotateView.onTabSelected((EditorDetailRotateView) this.target, subTabBar, index);
    }

    @Override
    public final void onTravel(ModelTreeUtil.TraverseContext traverseContext, AbsItem absItem) {
        // Saves each visited item again after setting its id to -1, through the dao held as the
        // target.
        ItemDao itemDao = (ItemDao) this.target;
        absItem.setId(-1L);
        itemDao.save(absItem);
    }

    @Override
    public final Object apply(Object obj) {
        // Maps each panel to a deferred load: a Maybe built from an AsyncLoadTask over the panel
        // and this data store, in mode 2. With RxJava the callable runs only on subscription, and
        // a null result completes the Maybe with no value.
        AppDataStore appDataStore = (AppDataStore) this.target;
        Panel panel = (Panel) obj;
        Intrinsics.checkParameterIsNotNull(appDataStore, "this$0");
        Intrinsics.checkParameterIsNotNull(panel, "it");
        AsyncLoadTask loadTask = new AsyncLoadTask(panel, appDataStore, 2);
        return new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(loadTask);
    }
}
