/*
 * Turns a click into one of many unrelated UI actions, chosen by the integer id given at
 * construction and applied to the object stored with it. Each case casts the stored target to the
 * type it expects and then calls that object's own fields and methods, so an id paired with the
 * wrong kind of target throws ClassCastException only when the view is clicked. Ids 0 through 28
 * have their own cases, and every other id goes to the default case. Several cases log the click
 * through UltTracker before or after acting, and some of them first check a listener or callback
 * for null. The shared locals declared at the top of onClick are read by only one case each.
 */
package com.quabevik.appwidget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.activity.ComponentActivity;

import app.quatalio.AppPreferenceActivityHolder;
import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;
import app.dialog.ListDialog;
import app.cache.DialogUtils;
import app.eltaza.BrowserWidgetDialogActions;
import app.util.LauncherUtils;
import oneshot.SingleUseValue;
import app.settings.row.NotificationWarningItem;
import app.quasalio.EltaZaLinks;
import app.quasalio.UltTracker;
import widget.style.HeaderFooterText;

import com.quabevik.appwidget.colorpicker.ColorPickerActivity;
import com.quabevik.appwidget.imagecropper.ImageCropperActivity;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.appwidget.view.ActionRunnable;
import com.quabevik.appwidget.view.DialogClickHandler;
import com.quabevik.appwidget.view.EditorDetailEditFooterView;
import com.quabevik.appwidget.view.EditorDetailRotateSubView;
import com.quabevik.appwidget.view.EditorView;
import com.quabevik.aqua.launcher.app.AppSettingsState;
import com.quabevik.aqua.launcher.app.BottomPanelController;
import com.quabevik.aqua.launcher.app.BriroZoAppDialog;
import com.quabevik.aqua.launcher.app.BriroZoYBrowserSearchDialog;
import com.quabevik.aqua.launcher.app.HomeActivity;
import com.quabevik.aqua.launcher.app.HomeRestoreCallback;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity;
import com.quabevik.aqua.launcher.app.crop.CropActivity;
import com.quabevik.aqua.launcher.app.fake.dialog.FakeApp;
import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioDialog;
import com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineActivity;
import com.quabevik.aqua.launcher.app.iconedit.util.IconPickerDialog;
import com.quabevik.aqua.launcher.app.search.guide.SearchGuideActivity;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.settings.FloatingIconSettingsActivity;
import com.quabevik.aqua.launcher.app.settings.TelvaTraSettingsActivity;
import com.quabevik.aqua.launcher.app.view.PopupMenuController;
import com.quabevik.aqua.launcher.app.view.DockCoachmarkAnimatorListener;
import com.quabevik.aqua.launcher.app.view.PanelSettingScaleResetListener;
import com.quabevik.aqua.launcher.app.view.PanelSettingView;
import com.quabevik.aqua.launcher.app.view.PopupMenuAdapter;
import com.quabevik.aqua.launcher.app.view.PopupMenuItemClickListener;
import com.quabevik.aqua.launcher.app.view.PreviousItemContainerView;
import com.quabevik.aqua.launcher.app.view.SearchBarView;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AppsRecyclerAdapter;
import com.quabevik.aqua.launcher.app.view.homemenu.ServiceNoticePanelView;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.IconChooserFragment;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preset.IconChooserAdapter;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditView;
import com.quabevik.aqua.launcher.app.wallpaper.AppliedWallpaperItem;
import com.quabevik.aqua.launcher.app.wallpaper.FolderType;
import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment;
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperAppListFragment;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.notification.TelvaTraDesign;
import com.quabevik.common.ui.view.ClearableEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;

/**
 * One listener class serves widget editors, launcher activities, dialogs and list items alike; the
 * pair of target and id is the whole of its state, and neither field changes after construction.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the switch case in onClick; values 0 to 28 select their own cases, and anything else,
     * negatives included, falls through to the default case.
     */
    public final int actionId;
    /**
     * Kept as a plain Object and cast inside each case, so it must be an instance of the type that
     * the case for actionId expects.
     */
    public final Object target;

    /**
     * Nothing is checked here; an id and target that don't match only fail later, inside onClick,
     * at click time.
     */
    public ActionClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Read only by case 28; it stays true unless the folder header's type turns out to be
        // something other than FolderType.Folder.
        boolean z = true;
        // Read only by case 27, where it stays null unless the clicked view's tag is an ImageData.
        ImageData imageData = null;
        switch (this.actionId) {
            case 0:
                ((AppWidgetConfigureActivity) this.target).showEditFragment(null);
                return;
            case 1:
                ColorPickerActivity colorPickerActivity = (ColorPickerActivity)this.target;
                Intent intent = new Intent();
                // The chosen colour and opacity travel back to the caller as extras, set with
                // RESULT_OK just before finish() so the result is in place when the activity
                // closes.
                intent.putExtra("color", colorPickerActivity.getSelectedColor());
                intent.putExtra("opacity", colorPickerActivity.getOpacity());
                colorPickerActivity.setResult(Activity.RESULT_OK, intent);
                colorPickerActivity.finish();
                return;
            case 2:
                ImageCropperActivity imageCropperActivity = (ImageCropperActivity)this.target;
                // No setResult call is made here, so the caller gets whatever result the cropper
                // activity set earlier, which is RESULT_CANCELED by Android's default if none was
                // set.
                imageCropperActivity.finish();
                return;
            case 3:
                EditorDetailEditFooterView editorDetailEditFooterView = (EditorDetailEditFooterView)this.target;
                AbsObjectData focusData = editorDetailEditFooterView.widgetData.getFocusData();
                // When the focused object is not a HeaderFooterText, no dialog is built and the
                // click does nothing.
                if (focusData instanceof HeaderFooterText) {
                    String footer = ((HeaderFooterText)focusData).getFooter();
                    View inflate = LayoutInflater.from(editorDetailEditFooterView.getContext()).inflate(R.layout.add_text_dialog, null);
                    ClearableEditText clearableEditText = (ClearableEditText)inflate.findViewById(R.id.textEdit);
                    clearableEditText.getEditTextView().setText(footer);
                    // Placing the selection at the text's length puts the cursor after the
                    // existing footer, ready for the user to append to it.
                    clearableEditText.getEditTextView().setSelection(clearableEditText.getEditTextView().length());
                    Context dialogContext = editorDetailEditFooterView.getContext();
                    AlertController2.Builder builder = new ButtonDialogBuilder(dialogContext);
                    String title = editorDetailEditFooterView.getContext().getString(R.string.edit_text_title);
                    AlertController2.Builder.AlertParams params = builder.params;
                    params.title = title;
                    params.customView = inflate;
                    // The OK button hands the same edit field to DialogClickHandler, while Cancel
                    // has a null listener and only closes the dialog.
                    builder.setPositiveButton(R.string.ok, new DialogClickHandler(editorDetailEditFooterView, clearableEditText, 0)).setNegativeButton(R.string.cancel, null).create().show();
                    // Posted on the footer view's handler to run 300 ms after show(), and it is
                    // given the same edit field that the dialog shows.
                    editorDetailEditFooterView.handler.postDelayed(new ActionRunnable(editorDetailEditFooterView, clearableEditText, 0), 300L);
                }
                return;
            case 4:
                EditorDetailRotateSubView editorDetailRotateSubView = (EditorDetailRotateSubView)this.target;
                // Matching is by view identity, so a click from any view other than the two rotate
                // buttons changes nothing; for example, lastRotate 90 becomes 180 after clockwise
                // or 0 after the other button, with no wrapping done in this code.
                if (view == editorDetailRotateSubView.rotateCwButton) {
                    editorDetailRotateSubView.setRotate(editorDetailRotateSubView.lastRotate + 90.0f);
                } else if (view == editorDetailRotateSubView.rotateRcwButton) {
                    editorDetailRotateSubView.setRotate(editorDetailRotateSubView.lastRotate - 90.0f);
                }
                return;
            case 5:
                EditorView editorView = (EditorView)this.target;
                WidgetData widgetData = editorView.widgetData;
                // With no widget data loaded, the click is ignored and no dialog appears.
                if (widgetData != null) {
                    int dataCount = widgetData.getDataCount();
                    ListDialog listDialog = new ListDialog(editorView.getContext());
                    listDialog.showChecks = true;
                    listDialog.autoDismiss = true;
                    listDialog.setTitle(R.string.select_an_object);
                    listDialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, null);
                    AbsObjectData focusData2 = widgetData.getFocusData();
                    // Builds one text row per object, in the data's own index order; a row is
                    // checked only when the focused object equals that row's object.
                    for (int i2 = 0; i2 < dataCount; i2++) {
                        AbsObjectData dataAt = widgetData.getDataAt(i2);
                        String name = dataAt.getName();
                        ListDialog.ListItem textListItem = new ListDialog.TextListItem(name, null);
                        if (focusData2 != null && focusData2.equals(dataAt)) {
                            textListItem.checked = true;
                        }
                        // SelectObjectListData is an inner class of EditorView, so it has to be
                        // created through the editorView instance; it carries the enabled flag and
                        // the object for the click handler to use.
                        EditorView.SelectObjectListData selectObjectListData = editorView.new SelectObjectListData();
                        // The first two objects cannot be selected
                        selectObjectListData.setEnabled(i2 != 0 && i2 != 1);
                        selectObjectListData.setFocusData(dataAt);
                        textListItem.tag = selectObjectListData;
                        listDialog.items.add(textListItem);
                    }
                    // Clicks on list rows go to an ActionDispatcher built for the same editor view
                    // with id 8.
                    listDialog.itemClickListener = new ActionDispatcher(editorView, 8);
                    listDialog.show();
                    // Called once the new list dialog is showing, with that dialog as the
                    // argument.
                    editorView.dismissPreviousDialog(listDialog);
                }
                return;
            case 6:
                BriroZoAppDialog briroZoAppDialog = (BriroZoAppDialog)this.target;
                // With no callback set, neither the click log nor the package hand-off happens,
                // and this code does not dismiss the dialog either.
                if (briroZoAppDialog.callback != null) {
                    UltTracker.logClickWithDefaults(briroZoAppDialog.ultTracker.context, EltaZaLinks.pageType, EltaZaLinks.sec, UltConst.Slk.PLAYSTORE, null, 16);
                    briroZoAppDialog.callback.onReadyWithPackage(briroZoAppDialog, briroZoAppDialog.packageName);
                }
                return;
            case 7:
                BriroZoYBrowserSearchDialog briroZoYBrowserSearchDialog = (BriroZoYBrowserSearchDialog)this.target;
                // The click is logged before the dialog is dismissed and the VIEW intent is
                // launched from the clicked view's context.
                UltTracker.logClickWithDefaults(briroZoYBrowserSearchDialog.getTracker().context, BrowserWidgetDialogActions.pageType, BrowserWidgetDialogActions.sec, UltConst.Slk.PLAYSTORE, null, 16);
                briroZoYBrowserSearchDialog.dismiss();
                Context baseContext = view.getContext();
                String adjustUrl = FakeApp.YBROWSER_APP_WIDGET.getAdjustUrl();
                Uri uri;
                // If there is no adjust URL, the VIEW intent is launched with a null data uri
                // rather than being skipped.
                if (adjustUrl != null) {
                    uri = Uri.parse(adjustUrl);
                } else {
                    uri = null;
                }
                LauncherUtils.launchIntent(baseContext, new Intent("android.intent.action.VIEW", uri), true, null, 8);
                return;
            case 8:
                HomeActivity homeActivity = (HomeActivity)this.target;
                BottomPanelController bottomPanelController = homeActivity.snackbarController;
                // The snackbar is hidden and isActive is cleared before the branch, so both the
                // cancel path and the OK path leave the activity in the same state.
                if (bottomPanelController != null) {
                    bottomPanelController.hide();
                }
                homeActivity.isActive = false;
                // Only the view whose id is R.id.cancel counts as cancel; a click from any other
                // view id follows the OK path and opens the restore dialog.
                if (view.getId() == R.id.cancel) {
                    Context context = view.getContext();
                    UltConst.PageType ultConst$PageType = UltConst.PageType.PREVIOUS_FENREVIO_SNACKBAR;
                    UltTracker.logClickWithDefaults(context, ultConst$PageType, UltConst.Sec.PRV_SNKB, UltConst.Slk.CANCEL, null, 16);
                    UltTracker.clearSender(ultConst$PageType);
                } else {
                    WorkspaceView workspaceView = homeActivity.workspaceView;
                    // Throws NullPointerException when the workspace view is not set, before any
                    // dialog or file object is created.
                    Objects.requireNonNull(workspaceView);
                    // The restore dialog is pointed at the "previous_fenrevio" file in the app's
                    // private files directory and receives a HomeRestoreCallback tied to this
                    // activity.
                    DialogUtils.showDialog(new PreviousFenrevioDialog(homeActivity, workspaceView, new File(homeActivity.getFilesDir(), "previous_fenrevio"), new HomeRestoreCallback(homeActivity)));
                    Context context2 = view.getContext();
                    UltConst.PageType ultConst$PageType2 = UltConst.PageType.PREVIOUS_FENREVIO_SNACKBAR;
                    UltTracker.logClickWithDefaults(context2, ultConst$PageType2, UltConst.Sec.PRV_SNKB, UltConst.Slk.OK, null, 16);
                    // Each path logs its own Slk value and then clears the sender for the snackbar
                    // page type, so both outcomes end with the same tracker state.
                    UltTracker.clearSender(ultConst$PageType2);
                }
                return;
            case 9:
                AppPreferenceListActivity appPreferenceListActivity = (AppPreferenceListActivity)this.target;
                // The order in this list sets the popup order, with the first item added shown on
                // top and the reset item below it.
                ArrayList arrayList = new ArrayList();
                arrayList.add(appPreferenceListActivity.obvaTorMenuItem);
                arrayList.add(appPreferenceListActivity.resetMenuItem);
                AppPreferenceActivityHolder holder = new AppPreferenceActivityHolder(appPreferenceListActivity);
                PopupMenuController contextMenuPopupController = new PopupMenuController(appPreferenceListActivity, holder);
                ListView listView = (ListView)contextMenuPopupController.popupWindow.getContentView();
                listView.setOnItemClickListener(new PopupMenuItemClickListener(contextMenuPopupController, arrayList));
                listView.setAdapter(new PopupMenuAdapter(contextMenuPopupController, appPreferenceListActivity, 0, arrayList));
                contextMenuPopupController.selectedPosition = R.layout.allapps_list_row;
                // showAsDropDown puts the popup below the anchor's left edge, so an x offset equal
                // to the view's width moves it to line up with the anchor's right edge.
                contextMenuPopupController.popupWindow.showAsDropDown(view, view.getWidth(), 0);
                return;
            case 10:
                CropActivity cropActivity = (CropActivity)this.target;
                // Each tap turns the image 90 degrees counterclockwise from its current angle, for
                // example 0 to -90 to -180, with no normalising done here.
                cropActivity.cropView.setImageRotateDegree(cropActivity.cropView.getImageRotateDegree() - 90.0f);
                return;
            case 11:
                FenrevioTimelineActivity fenrevioTimelineActivity = (FenrevioTimelineActivity)this.target;
                // The error view keeps its layout space while homepacks reload.
                fenrevioTimelineActivity.errorView.setVisibility(View.INVISIBLE);
                // The reload begins after the error view is hidden, so a second failure is what
                // makes that view show again.
                fenrevioTimelineActivity.loadHomepacks();
                return;
            case 12:
                IconPickerDialog iconPickerDialog = (IconPickerDialog)this.target;
                iconPickerDialog.dismiss();
                return;
            case 13:
                ComponentActivity searchGuideActivity = (SearchGuideActivity)this.target;
                // Going through the back dispatcher gives the same result as the system back key,
                // including any callbacks registered with it.
                searchGuideActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 14:
                // The target only needs to be a Context; the dialog shows a help message whose
                // single OK button has no listener and just closes it.
                AlertController2.Builder helpDialogBuilder = new AlertController2.Builder((Context)this.target);
                helpDialogBuilder.setMessage(R.string.setting_advanced_appwidget_selfrefresh_help_message);
                helpDialogBuilder.setPositiveButton(R.string.ok, null).createAndShow();
                return;
            case 15:
                ComponentActivity floatingIconSettingsActivity = (FloatingIconSettingsActivity)this.target;
                floatingIconSettingsActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 16:
                TelvaTraSettingsActivity telvaTraSettingsActivity = (TelvaTraSettingsActivity)this.target;
                // This button selects one fixed design; it does not cycle through the available
                // designs.
                telvaTraSettingsActivity.selectDesign(TelvaTraDesign.COLORFUL_DONUT);
                return;
            case 17:
                NotificationWarningItem notificationWarningItem = (NotificationWarningItem)this.target;
                Context context5 = view.getContext();
                Intent intent2 = new Intent();
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen open even when the view's
                // context is not an Activity.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                // The system notification settings screen reads this extra to open the page for
                // this app's own package.
                intent2.putExtra("android.provider.extra.APP_PACKAGE", context5.getPackageName());
                LauncherUtils.launchIntent(context5, intent2, false, null, 12);
                // The item's callback runs once the launch call has returned; what the launch
                // returns is not looked at.
                notificationWarningItem.getOnButtonClick().invoke();
                return;
            case 18:
                PanelSettingView panelSettingView = (PanelSettingView)this.target;
                // While the options are already showing, further clicks do nothing, so the saved
                // snapshot is taken only once, when they open.
                if (!panelSettingView.optionsVisible) {
                    panelSettingView.rollbackVisible = false;
                    panelSettingView.optionsVisible = true;
                    panelSettingView.pagedView.setEnabled(false);
                    // The dock option and display options saved here keep the state from before
                    // editing, so a later rollback can put it back.
                    panelSettingView.savedDockOption = panelSettingView.dockOption;
                    panelSettingView.savedDisplayOptions.copyFrom(panelSettingView.displayOptions);
                    AppSettingsState appSettingsState = panelSettingView.displayOptions;
                    // Every option row is set from the current displayOptions flags before the
                    // group becomes visible.
                    panelSettingView.updateOptionItem(PanelSettingView.DisplayOptions.StatusBar, appSettingsState.showIcons);
                    panelSettingView.updateOptionItem(PanelSettingView.DisplayOptions.Dock, appSettingsState.autoRotate);
                    panelSettingView.updateOptionItem(PanelSettingView.DisplayOptions.MenuBar, appSettingsState.showLabels);
                    // The group's height is read right after this, so it must
                    // already have been laid out.
                    panelSettingView.dispConfigGroup.setVisibility(View.VISIBLE);
                    // The two heights read here drive the pivot and the arrow padding below, so
                    // the group must already have been measured for them to be correct.
                    int height = panelSettingView.pagedView.getHeight();
                    int height2 = panelSettingView.dispConfigGroup.getHeight();
                    // Scale that leaves room for the options group plus 5% padding above and below
                    float height3 = (float)(panelSettingView.pagedView.getHeight() - panelSettingView.dispConfigGroup.getHeight() - ((int)(0.05f * ((float)height))) * 2) / (float)panelSettingView.pagedView.getHeight();
                    ViewGroup viewGroup = panelSettingView.pagedView;
                    // Integer division gives a horizontal pivot at the middle of the width, so the
                    // page shrinks evenly toward its centre.
                    viewGroup.setPivotX((float)(viewGroup.getWidth() / 2));
                    // With the numbers above, pivotY = (700−600)/2/0.4 = 125; scaling by 0.6 about
                    // 125 moves the top edge to 50 and the bottom edge to 650, leaving 350 px
                    // below for the 300 px group plus 50 px padding.
                    viewGroup.setPivotY((height - height2 + 0 - (float)height * height3) / 2.0f / (1f - height3));
                    // ViewPropertyAnimator keeps its listener from one animation to the next, so
                    // the old listener is cleared before the new one is set.
                    panelSettingView.pagedView.animate().setListener(null);
                    // Scaling starts after 150 ms, and the listener is handed the scale factor it
                    // needs when the animation ends.
                    panelSettingView.pagedView.animate().setStartDelay(150L).scaleX(height3).scaleY(height3).setListener(new PanelSettingScaleResetListener(panelSettingView, height3)).start();
                    ViewGroup viewGroup2 = panelSettingView.dispConfigGroup;
                    // The group starts shifted down by its own height and then slides up to rest,
                    // starting 200 ms in, which is 50 ms after the scaling starts.
                    viewGroup2.setTranslationY((float)viewGroup2.getHeight());
                    panelSettingView.dispConfigGroup.animate().setListener(null);
                    panelSettingView.dispConfigGroup.animate().setStartDelay(200L).translationY(0.0f).setListener(new DockCoachmarkAnimatorListener(panelSettingView)).start();
                    View view2 = panelSettingView.configRollbackButton;
                    // The rollback button is moved right by its own width, so it begins off to the
                    // right of where it normally sits.
                    view2.setTranslationX((float)view2.getWidth());
                    panelSettingView.arrowContainer.setVisibility(View.VISIBLE);
                    // This is the horizontal gap the scaled page leaves on each side, minus the
                    // menu padding; for a 1080 px view at scale 0.6 it is (1080−648)/2 = 216 px
                    // minus that dimension.
                    int paddingLeft = ((int)((((float)panelSettingView.getWidth()) - height3 * ((float)panelSettingView.getWidth())) / 2.0f)) - ((int)panelSettingView.getResources().getDimension(R.dimen.content_menu_padding));
                    // The top padding is half the space that is not taken by the group; with the
                    // example heights it is (1000−300)/2 = 350 px.
                    int i14 = (height - (height2 + 0)) / 2;
                    panelSettingView.arrowContainer.setPadding(paddingLeft, i14 + 0, paddingLeft, 0);
                    panelSettingView.updateArrowVisibility();
                }
                return;
            case 19:
                PreviousItemContainerView previousItemContainerView = (PreviousItemContainerView)this.target;
                // The click needs no checks here, because the container view handles the undo
                // itself.
                previousItemContainerView.undo();
                return;
            case 20:
                SearchBarView searchBarView = (SearchBarView)this.target;
                SearchBarView.SearchBarListener searchBarListener = searchBarView.listener;
                // When no listener is set, closing the search does nothing at all.
                if (searchBarListener != null) {
                    searchBarListener.onSearchEnd();
                }
                return;
            case 21:
                AppsRecyclerAdapter appsRecyclerAdapter = (AppsRecyclerAdapter)this.target;
                AppsRecyclerAdapter.AppDrawerActionListener appDrawerActionListener = appsRecyclerAdapter.getListener();
                // Only the clicked view is passed on; with no listener set, the click is dropped.
                if (appDrawerActionListener != null) {
                    appDrawerActionListener.onItemClick(view);
                }
                return;
            case 22:
                AllAppsView allAppsView = (AllAppsView)this.target;
                // Editing is ended with the view's own empty runnable passed as its completion
                // action, so nothing more runs once it finishes.
                allAppsView.finishEditing(allAppsView.emptyRunnable);
                return;
            case 23:
                ServiceNoticePanelView serviceNoticePanelView = (ServiceNoticePanelView)this.target;
                // The tap to the notice list is logged first, and then the fixed notice page
                // address is passed to HomepackbuzzActivity.Launcher.showDelayed along with the
                // panel view.
                UltTracker.logClickWithDefaults(serviceNoticePanelView.getContext(), UltConst.PageType.BUZZMENU, UltConst.Sec.M_NOTICE, UltConst.Slk.TO_LIST, null, 16);
                HomepackbuzzActivity.Launcher.showDelayed(serviceNoticePanelView.getContext(), serviceNoticePanelView, "https://www.homeapp.example/about/notice", null);
                return;
            case 24:
                ((IconChooserFragment)this.target).invokeUpload(view);
                return;
            case 25:
                IconChooserAdapter iconChooserAdapter = (IconChooserAdapter)this.target;
                // Starting the upload is left entirely to the adapter's listener; this case only
                // passes the click on.
                iconChooserAdapter.getListener().startUploadWallpaper();
                return;
            case 26:
                // A static method receives both the edit view and the clicked view, so it can tell
                // which grid choice was tapped.
                WorkspaceEditView.onGridMenuPick((WorkspaceEditView)this.target, view);
                return;
            case 27:
                AppliedWallpaperItem appliedWallpaperItem = (AppliedWallpaperItem)this.target;
                // A missing tag or a tag of any other type leaves imageData null, and then the
                // selection callback is not called.
                Object tag = view.getTag();
                if (tag instanceof ImageData) {
                    imageData = (ImageData)tag;
                }
                if (imageData != null) {
                    appliedWallpaperItem.getOnImageSelected().invoke(imageData, appliedWallpaperItem);
                }
                return;
            case 28:
                GalleryWallpaperFragment.FolderHeaderItem folderHeaderItem = (GalleryWallpaperFragment.FolderHeaderItem)this.target;
                GalleryWallpaperFragment.FolderHeaderItem.FolderItemCallback folderItemCallback = folderHeaderItem.getFolderItemCallback();
                FolderType folderType = folderHeaderItem.getFolderType();
                // The flag passed on is true only for FolderType.Folder; any other folder type,
                // null included, sends false.
                if (folderType != FolderType.Folder) {
                    z = false;
                }
                folderItemCallback.onNameClicked(view, folderHeaderItem, z);
                return;
            default:
                // Any id outside 0 to 28 lands here, so the target must be a
                // WallpaperAppListFragment.AppItem whose listener receives the item's component
                // name.
                WallpaperAppListFragment.AppItem appItem = (WallpaperAppListFragment.AppItem)this.target;
                appItem.getListener().onAppSelected(appItem.getComponentName());
                return;
        }
    }
}
