/*
 * Runs the icon picker and icon editor screen. onCreate reads the launch intent (used icons, start
 * mode, current icons, edit flag), builds either an IconEditPagerAdapter or an
 * IconSelectPagerAdapter, and wires it to the tab indicator and the pager. A single image picked
 * in the gallery goes through onActivityResult to CropActivity and back, then a TaskRunner step
 * stores it in the IconManager. A multi-image import skips cropping and stores each image
 * directly. Selection mode is shared state between the edit bar, selectedCount and listFragment:
 * showEditBar sets it up and hideEditBar tears it down. Removal, add and apply work runs as
 * TaskRunner steps that report through context.results, context.failed and context.error.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.appwidget.view.AddFolderClickListener;
import com.quabevik.appwidget.view.CheckClickListener;
import com.quabevik.appwidget.view.EditMenuClickListener;
import com.quabevik.appwidget.view.TrashClickListener;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.TabMarks;
import com.quabevik.aqua.launcher.app.crop.CropActivity;
import com.quabevik.aqua.launcher.app.crop.CropInfo;
import com.quabevik.aqua.launcher.app.myicon.SelectedIcon;
import com.quabevik.aqua.launcher.app.myicon.UsedIcon;
import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.aqua.launcher.app.view.ActionBarView2;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage.LocalItemGalleryFragment;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage.Work;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.ImageData;
import com.quabevik.aqua.launcher.view.CoachmarkBuilder;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.common.ui.view.CustomViewPager;
import com.quabevik.common.ui.view.ViewPagerIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.cache.DialogUtils;
import app.dialog.ProgressDialog;
import app.fenrevio.icons.IconManager;
import app.fenrevio.icons.ImageUris;
import app.quasalio.UltTracker;
import apply.ApplyCallback;
import base.BaseActivity;
import coachmark.BalloonClickListener;
import icon.IconApplier;
import icon.IconStore;
import icon.IndicatorSetupTask;
import jp.co.weltalin.android.ult.UltConst.PageType;
import jp.co.weltalin.android.ult.UltConst.Sec;
import jp.co.weltalin.android.ult.UltConst.Slk;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import listener.DialogCancelListener;
import prefs.CoachmarkPrefs;
import logging.ErrorLogger;
import task.DelayedTouchRunnable;
import util.TaskRunner;
import ui.ToastUtils;


/**
 * The ActionBarView2 callbacks below are left empty. The action bar's buttons are wired directly
 * to their own click listeners in onCreate.
 */
public class ItemIconSelectActivity extends BaseActivity implements ActionBarView2.ActionListener {
    /**
     * Intent extra naming the start mode. onCreate replaces a missing value with
     * "StartMode_Normal". Either of the two SelectIcon modes turns on selectIconMode.
     */
    public static final String EXTRA_STARTMODE = "StartMode";

    /**
     * Page name from the launch intent, handed to pagerAdapter.setDefaultPageIndex. The pager then
     * opens on the index the adapter derives from it.
     */
    public static final String EXTRA_DEFAULT_PAGE = "default_page";

    public static final int defaultSelection = 0;

    /**
     * Sent to CropActivity along with AppWidgetHelper's isDesigner flag, so the crop screen knows
     * the same mode this screen uses to colour its action bar.
     */
    private static final String EXTRA_IS_WIDGET_MANAGER = "is_widget_manager";

    /**
     * Boolean extra for edit mode. When it is true, the add, folder and edit menus are hidden, the
     * title names the app, and IconEditPagerAdapter is used instead of IconSelectPagerAdapter.
     */
    public static final String EXTRA_ICON_EDIT = "IconEdit";

    /**
     * Read from a cancelled crop result. When it is true, an import-failed toast is shown instead
     * of the usual finish in gallery-first mode.
     */
    public static final String EXTRA_IS_CROP_CORRECT = "result_is_crop_correct";

    /**
     * onActivityResult routes on these request codes, so each of the three must stay distinct.
     */
    private static final int REQ_SELECT_LOCAL_ICON = 5555;
    private static final int REQ_CROP = 6666;
    private static final int REQ_IMPORT_GALLERY_IMAGES = 7777;

    /**
     * Marks checked by updateTabMark for whichever tab the adapter reports in newMarkTabIndex.
     */
    public final TabMarks.TabMark[] newMarkTargets = {TabMarks.NEW_TAB_MARK};
    public View editBar;
    public TextView selectedCountText;
    public String customIcon;
    public String customAnimatedIcon;
    public IconPagerAdapter pagerAdapter;
    public String startMode;

    /**
     * Read from "panel_grid_cell_aspect" with a default of 1. It is passed to the crop screen as
     * cellAspect so the cropped image matches the panel cell shape.
     */
    public float panelCellAspect;

    public Button trashButton;
    public View checkButton;
    public CustomViewPager pager;
    public ViewPagerIndicator indicator;
    /**
     * Cleared by updateSelectionUi once the count drops below 1, and by every back press.
     */
    public boolean pendingClose = false;
    public boolean enableRecommendedTab = false;
    public PopupLayerView popupLayer;
    public PopupLayerView.Popup popup;
    public int lastTabIndex = -1;
    public String defaultPage;

    /**
     * Created with the activity on the main thread. It posts the coachmark hide and the delayed
     * touch runnable back to that thread.
     */
    public Handler handler = new Handler();

    /**
     * In select mode this guards showIconDialog so only one preview opens at a time.
     * DialogDismissListener resets it when the dialog goes away.
     */
    public boolean dialogShown = false;

    public ActionBarView2 actionBar;

    /**
     * Carries the uri of the icon whose dao delete returned false. RemoveIconsCallback stores it
     * as the step error.
     */
    public static class RemoveIconFailedException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public RemoveIconFailedException(String uri) {
            super("Failed icon : " + uri);
        }
    }

    /**
     * Reads the current page's selection into results under "removeItems". When the page is not a
     * selectable list page, getListSelection returns null and no entry is written.
     */
    public class CollectRemoveItemsCallback implements TaskRunner.Step {
        @Override
        public void run(TaskRunner.Context context) {
            EditableImageItem listSelection = getListSelection();
            if (listSelection != null) {
                List<ImageData> removeItems = listSelection.getSelectedItems();
                context.results.put("removeItems", removeItems);
            }
        }
    }

    /**
     * Deletes icons one by one and stops at the first failure. For example, with three items where
     * the second delete returns false, the count is 1 and the error is a RemoveIconFailedException
     * naming the second uri. The first deletion is not undone.
     */
    public class RemoveIconsCallback implements TaskRunner.Step {
        @SuppressWarnings({"unchecked"})
        @Override
        public void run(TaskRunner.Context context) {
            int numberOfRemovedIcons = 0;
            Map<String, Object> params = context.params;
            if (params != null) {
                params.get("workspace");
            }
            Map<String, Object> itemParams = context.params;
            List<ImageData> removeItems = (List<ImageData>) (itemParams == null ? null : itemParams.get("removeItems"));

            if(removeItems!=null) {
                for(ImageData iconData : removeItems) {
                    // Cancellation is checked before each delete, so icons already removed stay
                    // removed and are still counted.
                    if(context.cancelled) {
                        context.cancel();
                        break;
                    }

                    // A false return from the dao ends the loop. The count written below then
                    // covers only the deletions that succeeded.
                    boolean result = iconRepository.dao.delete(iconRepository.normalizeUri(iconData.getUri()));
                    if(result)
                        numberOfRemovedIcons++;
                    else {
                        context.failed = true;
                        context.error = new RemoveIconFailedException(iconData.getUri());
                        break;
                    }
                }
            }

            // Written even after a failure or a cancel, so the completion step always finds the
            // count.
            context.results.put("number_of_removedIcons", numberOfRemovedIcons);
        }
    }

    /**
     * Sends the ids of FenrevioItem entries to the server in batches; entries of other types are
     * skipped. For example, 250 such items produce requests of 100 and 100 inside the loop, then
     * 50 after it. Every failure path returns before the count is put into results.
     */
    public class RemoveHomepacksCallback implements TaskRunner.Step {
        @SuppressWarnings({"unchecked"})
        @Override
        public void run(TaskRunner.Context context) {
            int numberOfRemovedHomepacks = 0;
            Map<String, Object> params = context.params;
            List<IconItem> removeItems = (List<IconItem>) (params == null ? null : params.get("removeItems"));
            List<Long> ids = new ArrayList<Long>();

            if (removeItems != null) {
                numberOfRemovedHomepacks = removeItems.size();
                for (IconItem item : removeItems) {
                    if(!(item instanceof FenrevioItem))
                        continue;

                    try {
                        FenrevioItem fenrevioItem = (FenrevioItem) item;
                        ids.add(fenrevioItem.id);

                        // The id is already queued when cancellation is seen. The step then
                        // returns without sending it and without writing a count.
                        if(context.cancelled) {
                            context.cancel();
                            return;
                        }
                        // ids are sent to the server in batches of 100
                        if (ids.size() >= 100) {
                            // A false answer ends the step with an UnknownError. Batches sent
                            // before it have already been deleted on the server.
                            if (removeDownloadedHomepacks(ids) == false) {
                                Error error = new UnknownError();
                                context.failed = true;
                                context.error = error;
                                return;
                            }
                        }
                    } catch (Throwable e) {
                        ErrorLogger.report(e);
                        context.failed = true;
                        context.error = e;
                        return;
                    }
                }

                // Sends whatever is left below 100 after the loop. Because each full batch clears
                // the list, this request holds only the ids added since the last send.
                try {
                    if (ids.size() > 0) {
                        if(removeDownloadedHomepacks(ids) == false) {
                            Error error = new UnknownError();
                            context.failed = true;
                            context.error = error;
                            return;
                        }
                    }
                } catch (Throwable e) {
                    ErrorLogger.report(e);
                    context.failed = true;
                    context.error = e;
                    return;
                }
            }

            context.results.put("number_of_removed_Homepacks", numberOfRemovedHomepacks);
        }

        /**
         * Clears the list whether or not the server call returned true. Callers therefore never
         * resend a batch.
         */
        public final boolean removeDownloadedHomepacks(List<Long> ids) {
            // The homepackbuzz client API sends the ids as repeated "id" fields (deleteDownloadedHomepacks).
            boolean result = LauncherApplication.getInstance().getHomepackbuzzClient().getApi().deleteDownloadedHomepacks(ids);
            // the sent ids are removed so the list can collect the next batch
            ids.clear();

            return result;
        }

    }

    /**
     * Stores one picked image as a user icon and puts its new uri in results under
     * "added_icon_uri".
     */
    public class AddIconCallback implements TaskRunner.Step {
        public Uri uri;
        public boolean cropped;

        public AddIconCallback(Uri uri, boolean cropped) {
            this.uri = uri;
            this.cropped = cropped;
        }

        @Override
        public void run(TaskRunner.Context context) {
            try {
                Uri addedIconUri = null;
                // A cropped result is a local file. Decoding it to a Bitmap and adding that stores
                // the cropped pixels.
                if (cropped) {
                    File file = new File(uri.getPath());
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap != null)
                        addedIconUri = iconRepository.addBitmap(ImageUris.userType, bitmap);
                }

                // Used when the image was not cropped, or when the file could not be decoded
                // (decodeFile returned null). The original uri is then imported instead.
                if (addedIconUri == null)
                    addedIconUri = iconRepository.importImage(ImageUris.userType, uri, null);

                context.results.put("added_icon_uri", addedIconUri);
            }
            catch (Exception e) {
                context.failed = true;
                context.error = e;
            }
        }
    }

    /**
     * Applies an icon by key through an IconApplier built over the shared IconManager and a new
     * IconStore. It passes the ApplyCallback on to the applier, and any exception becomes the step
     * error.
     */
    public class ApplyIconCallback implements TaskRunner.Step {
        public String primaryKey;
        public String secondaryKey;
        public ApplyCallback callback;

        public ApplyIconCallback(String primaryKey, String secondaryKey, ApplyCallback callback) {
            this.primaryKey = primaryKey;
            this.secondaryKey = secondaryKey;
            this.callback = callback;
        }

        @Override
        public void run(TaskRunner.Context context) {
            try {
                IconApplier applier = new IconApplier(iconRepository, new IconStore(), null);

                if(secondaryKey != null && applier.isAvailable(secondaryKey) == false) {
                    if(applier.isAvailable(secondaryKey) == false)
                        applier.applyWithFallback(primaryKey, secondaryKey, callback);
                } else {
                    if(applier.isAvailable(primaryKey) == false)
                        applier.applyPrimary(primaryKey, callback);
                }
            } catch (Exception e) {
                context.failed = true;
                context.error = e;
            }
        }
    }

    /**
     * Static helper that shows the local icon page. setCurrentItem runs first because
     * updateEditMenuForCurrent reads pager.getCurrentItem. After the page's list is reloaded, the
     * selection count is zeroed.
     */
    public static void moveToTargetPage(ItemIconSelectActivity activity) {
        IconPagerAdapter adapter = activity.pagerAdapter;
        if (adapter != null) {
            int position = adapter.getLocalIconPageIndex();
            activity.pager.setCurrentItem(position, true);
            activity.refreshPage(position);
            activity.resetSelectedCount();
            activity.updateEditMenuForCurrent();
        }
    }

    /**
     * Reloads every page that is an ItemIconListFragment; other page types are left alone. The
     * count reset and edit menu update still run when the pager has no adapter.
     */
    public static void refreshAllPages(ItemIconSelectActivity activity) {
        IconPagerAdapter adapter = (IconPagerAdapter) activity.pager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Fragment fragment = adapter.fragments.get(i);
                if (fragment instanceof ItemIconListFragment) {
                    ((ItemIconListFragment) fragment).reloadItems();
                }
            }
        }
        activity.resetSelectedCount();
        activity.updateEditMenuForCurrent();
    }

    /**
     * The picked image comes back under REQ_SELECT_LOCAL_ICON and is sent on to cropping. With no
     * app to handle ACTION_PICK, code 100 plus the ActivityNotFoundException selects the
     * missing-gallery toast.
     */
    public void openGalleryPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_SELECT_LOCAL_ICON);
        }
        catch (ActivityNotFoundException e) {
            showErrorToast(100, e);
        }
    }

    /**
     * Stores the marks on the badge view's tag and reads them back. The badge is shown only when
     * some mark is needed and not yet marked, and that mark is recorded in the same pass. Only the
     * first mark that qualifies is handled.
     */
    public final void updateTabMark(int tabIndex, TabMarks.TabMark[] markTargets) {
        View markView =  indicator.getTabView(tabIndex).findViewById(R.id.ws_edit_tab_new_mark);
        markView.setTag(markTargets);
        int visibility = View.GONE;

        TabMarks.TabMark[] marks = (TabMarks.TabMark[])markView.getTag();
        if(marks != null){
            for(TabMarks.TabMark mark : marks){
                if(mark.isNeeded() && mark.isMarked(this) == false){
                    visibility = View.VISIBLE;
                    mark.mark(this);
                    break;
                }
            }
        }

        markView.setVisibility(visibility);
    }

    /**
     * Any earlier popup is dismissed first, so only one coachmark balloon is on screen. A tap on
     * the balloon goes to BalloonClickListener.
     */
    public final void showCoachmark(View targetOwner, String message) {
        dismissPopup();

        CoachmarkBuilder builder = new CoachmarkBuilder(this, R.style.Balloon_RecommandedTabCoachmark);

        View balloonLayout = LayoutInflater.from(this).inflate(R.layout.recommanded_tab_coachmark_balloon, popupLayer, false);
        TextView messageTextView = (TextView)balloonLayout.findViewById(R.id.coachmark_message);

        messageTextView.setText(message);

        balloonLayout.setOnClickListener(new BalloonClickListener(this, 3));

        // Both animators are built without a target. The popup frame receives them as its in and
        // out animators below.
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(null, View.ALPHA, 0f, 1f);
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(null, View.ALPHA, 1f, 0f);

        Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };

        int gravity;
        Rect positionHint = new Rect();
        // With an anchor view, the balloon is placed by the anchor's on-screen rectangle. Without
        // one, the builder is set for tab mode and the balloon sits at the bottom centre.
        if(targetOwner != null) {
            targetOwner.getGlobalVisibleRect(positionHint);
            int hint = positionHint.bottom;
            int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
            // Moves the anchor bottom down by the status bar height. For example, a visible bottom
            // of 200 with a status bar of 48 gives 248.
            positionHint.bottom = (statusBarHeight + hint);

            builder.setPosition(1);
            gravity = Gravity.NO_GRAVITY;
        } else {
            builder.show = false;
            builder.inTab = true;
            builder.invalidateSelf();
            gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }

        // The same Rect is passed to attach and then read for create, so create sees whatever
        // values attach leaves in it.
        Rect offset = builder.offset;
        builder.attach(popupLayer, balloonLayout, positionHint, offset);
        popup = builder.create(popupLayer, balloonLayout,
                offset.left,
                offset.top,
                offset.right,
                offset.bottom);
        ((View) popup).setOnKeyListener(CoachmarkKeyListener.INSTANCE);
        ((View) popup).setFocusable(false);

        ((PopupLayerView.PopupFrame)popup).outsideTouchMode = 0;
        ((PopupLayerView.PopupFrame)popup).setInAnimator(showAnim);
        showAnim.addListener(animationListener);
        ((PopupLayerView.PopupFrame)popup).setOutAnimator(hideAnim);
        ((PopupLayerView.PopupFrame)popup).layoutParams.gravity = gravity;
        ((PopupLayerView.PopupFrame)popup).show();
        // The balloon hides itself 3000 ms after it appears.
        handler.postDelayed(new HideCoachmarkRunnable(this, 0), 3000);

        // onCreate only schedules the tab coachmark while this preference is true. Setting it to
        // false here means the balloon is scheduled on one launch only.
        CoachmarkPrefs.coachmarkShown.setValue(this, false);
    }

    public void finishWithOtherIcon(Uri uri) {
        finishWithIcon("other_icon", uri, null);
    }

    /**
     * Returns the pick to the caller as RESULT_OK. "extra_info" holds the container name of the
     * stored image, or null when the uri is not in the repository.
     */
    public void finishWithIcon(String selectedIcon, Uri uri, String appliedResName) {
        ImageData img = iconRepository.findImageByUri(uri.toString());
        String iconType = (img!=null)? img.getContainerName() : null;

        Intent intent = new Intent();
        intent.putExtra("selected_icon", selectedIcon);
        intent.putExtra("extra_info", iconType);
        intent.setData(uri);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * In select mode the preview offers OK and Cancel, and dialogShown blocks a second preview.
     * Outside select mode the preview is read-only with a Close button and has no such guard.
     */
    public void showIconDialog(ImageData imageData) {
        if (selectIconMode) {
            if (!dialogShown) {
                IconPreviewDialog dialog = new IconPreviewDialog(this, iconRepository, imageData, imageData.getType());
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, new DialogOkListener(this, imageData));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, new DialogCancelListener(this, imageData, 1));
                DialogDismissListener dismissListener = new DialogDismissListener(this);
                dialog.dismissListeners.add(dismissListener);
                DialogUtils.showDialog(dialog);
                dialogShown = true;
            }
        } else {
            IconPreviewDialog dialog = new IconPreviewDialog(this, iconRepository, imageData, imageData.getType());
            dialog.selectable = false;
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.close, null);
            DialogUtils.showDialog(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.itemicon_select_activity);

        Intent intent = this.getIntent();
        iconEditMode = intent.getBooleanExtra(EXTRA_ICON_EDIT, false);

        startMode = intent.getStringExtra(EXTRA_STARTMODE);

        panelCellAspect = intent.getFloatExtra("panel_grid_cell_aspect", 1f);

        // A wrong type for "usedIconsId" is turned into an IllegalArgumentException. A missing
        // extra gives null, which is rejected just below, so a launch without the list fails
        // either way.
        try {
            @SuppressWarnings("unchecked")
            List<UsedIcon> icons = (ArrayList<UsedIcon>) intent.getSerializableExtra("usedIconsId");
            usedIcons = icons;
        }
        catch (ClassCastException e) {
            throw new IllegalArgumentException();
        }

        originIcon = intent.getStringExtra("origin_icon");
        customIcon = intent.getStringExtra("custom_icon");
        customAnimatedIcon = intent.getStringExtra("custom_animated_icon");
        enableRecommendedTab = intent.getBooleanExtra("enable_recommended_tab", false);
        selectedRecommendIcon = (SelectedIcon) intent.getParcelableExtra("extra_selected_recommend_icon");
        originAppTitle = intent.getStringExtra("extra_origin_app_title");

        if (usedIcons == null)
            throw new IllegalArgumentException();

        if (startMode == null)
            startMode = "StartMode_Normal";

       // Either SelectIcon mode makes previews selectable (OK/Cancel).
       // "StartMode_SelectIconWithShowGallery" also opens the gallery at the end of onCreate.
       selectIconMode =
                        startMode.equals("StartMode_SelectIcon") ||
                        startMode.equals("StartMode_SelectIconWithShowGallery");

        defaultPage = intent.getStringExtra(EXTRA_DEFAULT_PAGE);

        actionBar = (ActionBarView2) findViewById(R.id.itemicon_select_action_bar_normal);

        // In designer mode the action bar turns orange. The same flag is later forwarded to the
        // crop screen.
        boolean isEnableWidgetManager = AppWidgetHelper.getInstance(this).isDesigner();
        if(isEnableWidgetManager) {
            actionBar.setBackgroundColor(getResources().getColor(R.color.orange_f0ff703c));
        }

        popupLayer = (PopupLayerView)findViewById(R.id.popup_layer);

        TextView title = (TextView)actionBar.findViewById(R.id.itemicon_action_title);
        title.setText(R.string.itemicon_actionbar_title_icon);

        View addMenu = findViewById(R.id.itemicon_action_bar_add_menu);
        addMenu.setOnClickListener(new AddMenuClickListener(this, 0));

        View addFolderMenu = findViewById(R.id.itemicon_action_bar_add_folder_menu);
        addFolderMenu.setOnClickListener(new AddFolderClickListener(this, 3));

        View editMenu = findViewById(R.id.itemicon_action_bar_edit_menu);
        editMenu.setOnClickListener(new EditMenuClickListener(this, 1));

        // Edit mode names the app in the title and hides the three menus. updateEditMenu also does
        // nothing in this mode, so the edit menu stays hidden.
        if(iconEditMode) {
            title.setText(getString(R.string.icon_edit, originAppTitle));
            addMenu.setVisibility(View.GONE);
            addFolderMenu.setVisibility(View.GONE);
            editMenu.setVisibility(View.GONE);
        }

        editBar = findViewById(R.id.itemicon_select_action_bar_edit);
        // The edit bar stays invisible until showEditBar slides it in over the action bar.
        editBar.setVisibility(View.INVISIBLE);

        selectedCountText = (TextView)findViewById(R.id.itemicon_action_bar_edit_selecteditem_count);

        checkButton = findViewById(R.id.itemicon_action_bar_edit_check);
        trashButton = (Button) findViewById(R.id.itemicon_action_edit_trash);

        checkButton.setOnClickListener(new CheckClickListener(this, 4));
        trashButton.setOnClickListener(new TrashClickListener(this, 5));
        selectedCountText.setOnClickListener(SelectedCountClickListener.INSTANCE);

        selectedCountPostfix =  getString(R.string.itemicon_menu_selected_count_postfix);

        // The task steps, dialogs and finishWithIcon below all use this shared IconManager, so it
        // must be set before any of them can run.
        iconRepository = LauncherApplication.getInstance().getIconManager();

        if(iconEditMode)
            UltTracker.startPage(this, PageType.ICON_EDIT);


        // Both adapters take the used icons, the selected recommended icon and the app title. Only
        // the select adapter also takes enableRecommendedTab.
        if(iconEditMode) {
            pagerAdapter = new IconEditPagerAdapter(getApplicationContext(), getSupportFragmentManager(), usedIcons, selectedRecommendIcon, originAppTitle);
        } else {
            pagerAdapter = new IconSelectPagerAdapter(getApplicationContext(), getSupportFragmentManager(), usedIcons, selectedRecommendIcon, originAppTitle, enableRecommendedTab);
        }
        pagerAdapter.setDefaultPageIndex(defaultPage);

        pagerAdapter.setCurrentIconInfos(originIcon, customIcon, null);
        pagerAdapter.customAnimatedIcon = customAnimatedIcon;

        indicator = (ViewPagerIndicator) findViewById(R.id.itemicon_main_indicator);
        pager = (CustomViewPager) findViewById(R.id.itemicon_pager);

        indicator.setTitleStyle(R.layout.icon_edit_pager_tab_indicator, false);

        indicator.setViewPager(pager);
        indicator.setIndicatorResource(R.drawable.tab_indicator_icon);

        indicator.post(new IndicatorSetupTask(this, 1));

        pager.setIndicatorPagerListener(indicator.getPagerListener());
        pager.setTouchIntercept(0);

        // Sets the offscreen limit to the page count, so the pager keeps every page rather than
        // just the neighbours of the current one.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());

        pager.setOnPageChangeListener(new PageChangeListener(this));
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(pagerAdapter.getDefaultPageIndex());

        // Each adapter type exposes its own newMarkTabIndex, and -1 means no tab carries the
        // badge. The coachmark step waits 100 ms and runs only while the coachmark preference is
        // still true.
        if(pagerAdapter instanceof IconSelectPagerAdapter) {
            IconSelectPagerAdapter selectAdapter = ((IconSelectPagerAdapter) pagerAdapter);
            int tabIndex = selectAdapter.newMarkTabIndex;
            if(tabIndex != -1) {
                updateTabMark(tabIndex, newMarkTargets);
                if(CoachmarkPrefs.coachmarkShown.getValue(this).booleanValue()) {
                    pager.postDelayed(new ScrollToTabRunnable(this, tabIndex, 0), 100);
                }
            }
        }

        if(pagerAdapter instanceof IconEditPagerAdapter) {
            IconEditPagerAdapter editAdapter = ((IconEditPagerAdapter) pagerAdapter);
            int tabIndex = editAdapter.newMarkTabIndex;
            if(tabIndex != -1) {
                updateTabMark(tabIndex, newMarkTargets);
                if(CoachmarkPrefs.coachmarkShown.getValue(this).booleanValue()) {
                    pager.postDelayed(new EditTabCoachmarkRunnable(this, tabIndex), 100);
                }
            }
        }

        // Opens the gallery at once. In this mode a cancelled pick or crop finishes the whole
        // activity (see onActivityResult).
        if (startMode.equals("StartMode_SelectIconWithShowGallery"))
            openGalleryPicker();

        // ICON_CHANGE starts in every mode, and ICON_EDIT is added in edit mode. onDestroy ends
        // both.
        UltTracker.startPage(this, PageType.ICON_CHANGE);
    }

    /**
     * The count is kept in step with item checks on the current list page. Each change goes
     * straight to updateSelectionUi.
     */
    public void addOneFromSelectedItemCount() {
        selectedCount++;
        updateSelectionUi();
    }

    public void removeOneFromSelectedItemCount() {
        selectedCount--;
        updateSelectionUi();
    }

    public final void resetSelectedCount() {
        selectedCount = 0;
        updateSelectionUi();
    }

    public boolean isIconEditMode(){
        return iconEditMode;
    }

    /**
     * A count above zero enables trash and selects the check button. For example, a count of 2
     * shows "2 " followed by the postfix string.
     */
    public void updateSelectionUi() {
        trashButton.setEnabled(selectedCount > 0);
        checkButton.setSelected(selectedCount > 0);

        if (selectedCount < 1) {
            pendingClose = false;
        }

        String selectCount = selectedCount + " " + selectedCountPostfix;
        selectedCountText.setText(selectCount);
    }

    /**
     * Returns null when the current page is not a list fragment or is not selectable. Otherwise
     * it is the page's selection (the icons checked in edit mode).
     */
    public final EditableImageItem getListSelection(){
        Fragment fragment = getCurrentFragment();
        if(fragment instanceof ItemIconListFragment == false)
            return null;

        ItemIconListFragment listFragment = (ItemIconListFragment)fragment;
        if(listFragment.isSelectable() == false)
            return null;

        return listFragment.getListEditableItem();
    }

    public final Fragment getCurrentFragment() {
        return getFragmentAt(pager.getCurrentItem());
    }

    /**
     * Returns null when the pager has no adapter. The position must be a valid index into the
     * adapter's fragments list.
     */
    public final Fragment getFragmentAt(int position) {
        IconPagerAdapter adapter = (IconPagerAdapter) pager.getAdapter();
        if (adapter != null) {
            return adapter.fragments.get(position);
        }
        return null;
    }

    public final void refreshPage(int position) {
        Fragment fragment = getFragmentAt(position);
        if (!(fragment instanceof ItemIconListFragment)) {
            return;
        }
        ((ItemIconListFragment) fragment).reloadItems();
    }

    /**
     * A page that cannot select hides the edit menu, and if that page is already in edit mode,
     * selection mode is left.
     */
    public final void updateEditMenu(int position) {
        if(iconEditMode)
            return;

        View actionBarEditMenu = actionBar.findViewById(R.id.itemicon_action_bar_edit_menu);

        Fragment fragment = getFragmentAt(position);
        if(fragment instanceof ItemIconListFragment == false) {
            return;
        }

        ItemIconListFragment listFragment = (ItemIconListFragment)fragment;
        if(listFragment.isSelectable()){
            actionBarEditMenu.setVisibility(View.VISIBLE);
        } else {
            actionBarEditMenu.setVisibility(View.GONE);
            if(listFragment.isEditMode()) {
                hideEditBar();
            }
        }
    }

    public void updateEditMenuForCurrent() {
        updateEditMenu(pager.getCurrentItem());
    }

    /** A tap on an icon outside selection mode previews it (and offers it for choosing). */
    public void onSelectIconItem(ImageData imageData) {
        showIconDialog(imageData);
    }

    public void addImageWithPickIntent() {
        openGalleryPicker();
    }

    /** Opens a page of the theme service, by its path ("/about", "/google/signup" ...). */
    public void showHomepackbuzz(String path) {
        HomepackbuzzActivity.Launcher.openActivity(this, null, path, null);
    }

    public void showHomepackbuzzSingupViewWithUrl(String path) {
        showHomepackbuzz(path);
    }

    public void showHomepackbuzzSignupView() {
        showHomepackbuzz("/signup");
    }

    public void showHomepackbuzzLogin() {
        HomepackbuzzActivity.Launcher.openLogin(this);
    }

    /**
     * Starts selection mode on the current page when it can select: the edit bar slides in over
     * the action bar.
     */
    public final void showEditBar() {
        Fragment fragment = getCurrentFragment();
        if (!(fragment instanceof ItemIconListFragment) || !((ItemIconListFragment) fragment).isSelectable())
            return;
        // The page is remembered so hideEditBar can switch off selection on that same page even
        // after the pager moves.
        listFragment = (ItemIconListFragment) fragment;
        listFragment.setSelectionEnabled(true);
        resetSelectedCount();

        // The height of the action bar's parent is the slide distance. The edit bar starts one bar
        // height above and moves to 0, while the action bar moves up by the same amount.
        int barHeight = ((View) actionBar.getParent()).getHeight();
        editBar.setTranslationY(-barHeight);
        editBar.setVisibility(View.VISIBLE);
        editBar.animate().translationY(0).start();
        actionBar.animate().translationY(-barHeight).start();
    }

    /**
     * Picks images in the gallery and stores each one as an icon. onResult gets a message id and
     * whether the message tells of a failure.
     */
    public void importGalleryImages(Function2<? super Integer, ? super Boolean, Unit> onResult) {
        // Kept in a field because the result arrives later in onActivityResult. It is cleared at
        // once when no app can handle the request.
        galleryImportCallback = onResult;
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, REQ_IMPORT_GALLERY_IMAGES);
        } catch (ActivityNotFoundException e) {
            galleryImportCallback = null;
            onResult.invoke(Work.ADD_ICON.selectMessageID(e), true);
        }
    }

    /**
     * Takes the callback out of the field first, so a later result cannot use it again. Several
     * picks arrive as ClipData and a single pick as getData. When neither gives a uri, the method
     * returns without calling onResult.
     */
    public final void importPickedImages(Intent data) {
        final Function2<? super Integer, ? super Boolean, Unit> onResult = galleryImportCallback;
        galleryImportCallback = null;
        final List<Uri> uris = new ArrayList<>();
        ClipData clipData = data == null ? null : data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++)
                uris.add(clipData.getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty())
            return;

        TaskRunner taskRunner = new TaskRunner();
        // Each uri is imported on its own, and an IOException does not stop the loop. For example,
        // with three uris where one fails, added is 2 and the step does not fail.
        taskRunner.addStep(context -> {
            int added = 0;
            for (Uri uri : uris) {
                if (context.cancelled)
                    break;
                try {
                    if (iconRepository.importImage(ImageUris.userType, uri, null) != null)
                        added++;
                } catch (IOException e) {
                    context.error = e;
                }
            }
            // Nothing stored counts as a failure, with the last error if there was one.
            context.failed = added == 0;
            context.results.put("number_of_added_icons", added);
        });
        // Lists are refreshed before onResult runs. A failure message comes from
        // Work.ADD_ICON.selectMessageID with the last error, which is null when nothing failed
        // with an IOException but nothing was stored either.
        taskRunner.onCompleteStep = context -> {
            refreshAllPages(this);
            // The gallery pages show the stored images too.
            if (pagerAdapter != null)
                for (Fragment page : pagerAdapter.fragments)
                    if (page instanceof LocalItemGalleryFragment && page.getView() != null)
                        ((LocalItemGalleryFragment) page).reload();
            if (onResult == null)
                return;
            if (context.failed)
                onResult.invoke(Work.ADD_ICON.selectMessageID(context.error), true);
            else
                onResult.invoke(R.string.itemicon_toast_complete_add_icon, false);
        };
        taskRunner.execute();
    }

    /** Lets the next preview open once the current one is gone. */
    public static class DialogDismissListener implements DialogInterface.OnDismissListener {
        public final ItemIconSelectActivity activity;

        public DialogDismissListener(ItemIconSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            activity.dialogShown = false;
        }
    }

    /**
     * Reverses the slide from showEditBar and turns off selection on the page remembered there. It
     * then zeroes the count and unselects the check button.
     */
    public final void hideEditBar(){
        int barHeight = ((View)ItemIconSelectActivity.this.actionBar.getParent()).getHeight();
        editBar.animate().translationY(-barHeight).start();
        actionBar.animate().translationY(0).start();
        if(listFragment != null) {
            listFragment.setSelectionEnabled(false);
            listFragment = null;
        }
        resetSelectedCount();

        checkButton.setSelected(false);
    }

    /**
     * Code 102 shows a toast only when a throwable is given. Any code other than 100, 101 or 102
     * shows nothing.
     */
    public void showErrorToast(int whatFailed, Throwable t) {
        String message = null;
        if (whatFailed == 100) {
            if(t instanceof ActivityNotFoundException) {
                message = getString(R.string.itemicon_toast_failed_cause_not_found_gallery_app);
            }
            else {
                message = getString(R.string.itemicon_toast_failed_add_icon);
            }
        }
        else if (whatFailed == 101) {
            message = getString(R.string.itemicon_toast_failed_download_icon);
        }
        else if (whatFailed == 102) {
            if(t != null)
                message = getString(R.string.itemicon_toast_failed_add_icon);
        }

        if (message != null)
            ToastUtils.show(getApplicationContext(), message);
    }

    /**
     * Gallery imports with a result other than OK only drop the stored callback, so onResult is
     * never called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_IMPORT_GALLERY_IMAGES) {
            if (resultCode == RESULT_OK)
                importPickedImages(data);
            else
                galleryImportCallback = null;
        }
        else if (requestCode == REQ_SELECT_LOCAL_ICON) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    // The picked image and the panel cell aspect go to CropActivity. Its result
                    // returns under REQ_CROP.
                    Intent cropIntent = new Intent(this, CropActivity.class);
                    CropInfo cropInfo = new CropInfo();
                    cropInfo.imageUri = uri;
                    cropInfo.cellAspect = panelCellAspect;
                    cropIntent.putExtra("crop_info", cropInfo);
                    cropIntent.putExtra(EXTRA_IS_WIDGET_MANAGER, AppWidgetHelper.getInstance(this).isDesigner());
                    startActivityForResult(cropIntent, REQ_CROP);
                }
                else if (startMode.equals("StartMode_SelectIconWithShowGallery")) {
                    finish();
                }
            }
            else if (startMode.equals("StartMode_SelectIconWithShowGallery")) {
                finish();
            }
        }

        else if (requestCode == REQ_CROP) {
            if(resultCode == RESULT_OK) {
                // A result_type of -1 finishes the screen. A file uri starts an AddIconCallback
                // behind a non-cancelable loading dialog, and targetType 1 marks the file as
                // cropped. Any other uri leaves the screen as it is.
                Uri uri = data.getData();
                int resultType = data.getIntExtra("result_type", -1);
                int targetType = data.getIntExtra("result_target_type", -1);

                if (resultType != -1) {
                    if (uri != null && TextUtils.equals(uri.getScheme(), "file")) {
                        boolean cropped = targetType == 1;
                        final ProgressDialog loadingDialog = new ProgressDialog(this);
                        loadingDialog.setMessage(getString(R.string.loading_msg));
                        loadingDialog.setCancelable(false);
                        DialogUtils.showDialog(loadingDialog);

                        TaskRunner taskRunner = new TaskRunner();
                        taskRunner.addStep(new AddIconCallback(uri, cropped));
                        // ChooseLocalRecommendDialog receives the loading dialog and the uri, so
                        // the completion step can close the dialog and act on the stored icon.
                        taskRunner.onCompleteStep = new ChooseLocalRecommendDialog(this, loadingDialog, uri);
                        taskRunner.execute();
                    }
                } else {
                    finish();
                }
            }
            else if (resultCode == RESULT_CANCELED && data != null && data.getBooleanExtra(EXTRA_IS_CROP_CORRECT, false)) {
                ToastUtils.showError(popupLayer, R.string.itemicon_toast_failed_import_photo);
            }
            else if (startMode.equals("StartMode_SelectIconWithShowGallery")) {
                finish();
            }
        }

        // Called for every request code, so results for requests started by fragments still reach
        // them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first leaves selection mode on the current page. Only when the page is not in edit mode
     * does it close the screen.
     */
    @Override
    public void onBackPressed() {
        pendingClose = false;
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ItemIconListFragment && ((ItemIconListFragment) fragment).isEditMode()) {
            hideEditBar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event schedules a DelayedTouchRunnable 100 ms later, and the event is still
        // dispatched as usual.
        handler.postDelayed(new DelayedTouchRunnable(this, 2), 100);
        return super.dispatchTouchEvent(ev);
    }

    public final void dismissPopup() {
        if(popup != null && popup.isShown()) {
            ((PopupLayerView.PopupFrame)popup).dismiss(false);
        }
    }

    @Override
    public void onBackClick() {

    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public void onActionItemClick(ActionBarView2.ActionItem item) {

    }

    /**
     * The menu key is consumed on key up, so it opens no options menu here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * In edit mode the section depends on the page type and the link is OK or CANCEL; any other
     * page type sends nothing. Otherwise the section is always MY_ICON and the link follows the
     * page type. On LocalIconListFragment pages contentType must be non-null, since switching on a
     * null String throws NullPointerException.
     */
    public final void showEditMenuClickLog(final Fragment fragment, final boolean isPositive, final String contentType) {
        if (iconEditMode) {
            Sec sec = null;
            Slk slk = null;
            PageType pageType = PageType.ICON_EDIT;

            if (isPositive) {
                if (fragment instanceof RecommandIconListFragment) {
                    sec = Sec.ICON_LIST;
                    slk = Slk.OK;
                } else if (fragment instanceof LocalItemGalleryFragment) {
                    sec = Sec.GALLERY;
                    slk = Slk.OK;
                } else if (fragment instanceof FenrevioIconListFragment) {
                    sec = Sec.DOWNLOAD;
                    slk = Slk.OK;
                }
            } else {
                if (fragment instanceof RecommandIconListFragment) {
                    sec = Sec.ICON_LIST;
                    slk = Slk.CANCEL;
                } else if (fragment instanceof LocalItemGalleryFragment) {
                    sec = Sec.GALLERY;
                    slk = Slk.CANCEL;
                } else if (fragment instanceof FenrevioIconListFragment) {
                    sec = Sec.DOWNLOAD;
                    slk = Slk.CANCEL;
                }
            }
            if (sec != null)
                UltTracker.sendClick(this, pageType, sec, slk);

        } else {
            Sec sec = null;
            Slk slk = null;
            PageType pageType = PageType.ICON_EDIT;
            if(fragment instanceof LocalItemGalleryFragment) {
                sec = Sec.MY_ICON;
                slk = isPositive ? Slk.CONF_OK : Slk.CONF_CANCEL;
            } else if(fragment instanceof RecommandIconListFragment) {
                sec = Sec.MY_ICON;
                slk = isPositive ? Slk.RECOM_OK : Slk.RECOM_CANCEL;
            } else if(fragment instanceof LocalIconListFragment) {
                switch (contentType) {
                    case "myicon" :
                        sec = Sec.MY_ICON;
                        slk = isPositive ? Slk.USED_OK : Slk.USED_CANCEL;
                        break;
                    case "original" :
                        sec = Sec.MY_ICON;
                        slk = isPositive ? Slk.DEFAULT_OK : Slk.DEFAULT_CANCEL;
                        break;
                    case "transparent" :
                        sec = Sec.MY_ICON;
                        slk = isPositive ? Slk.TRANSPARENT_OK : Slk.TRANSPARENT_CANCEL;
                        break;
                    default :
                        sec = Sec.MY_ICON;
                        slk = isPositive ? Slk.IMAGE_OK : Slk.IMAGE_CANCEL;
                }
            } else if(fragment instanceof FenrevioIconListFragment) {
                sec = Sec.MY_ICON;
                slk = isPositive ? Slk.DL_OK : Slk.DL_CANCEL;
            } else if(fragment instanceof FenrevioIconListFragment) {
                sec = Sec.MY_ICON;
                slk = isPositive ? Slk.BM_OK : Slk.BM_CANCEL;
            }
            if (sec != null)
                UltTracker.sendClick(this, pageType, sec, slk);
        }
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < pagerAdapter.getCount(); i++)
            getFragmentAt(i);
        // The adapter is dropped here and both tracked pages are ended before the superclass tears
        // the activity down.
        pagerAdapter = null;
        UltTracker.endPage(PageType.ICON_CHANGE);
        UltTracker.endPage(PageType.ICON_EDIT);
        super.onDestroy();
    }

    /**
     * Set in onCreate from LauncherApplication. It is shared by the task steps, the preview
     * dialogs and finishWithIcon.
     */
    public IconManager iconRepository;

    public boolean selectIconMode;
    /**
     * Boxed, but always assigned from getBooleanExtra in onCreate, so it is non-null when
     * isIconEditMode unboxes it.
     */
    public Boolean iconEditMode;

    public SelectedIcon selectedRecommendIcon;

    /**
     * Raised and lowered by the item checks, and zeroed on entering or leaving selection mode and
     * after reloads.
     */
    public int selectedCount;
    public String selectedCountPostfix;

    public String originIcon;
    public String originAppTitle;
    /**
     * Only set while selection mode is on: showEditBar assigns it and hideEditBar clears it.
     */
    public ItemIconListFragment listFragment;
    public List<UsedIcon> usedIcons;
    /**
     * Set only between importGalleryImages and the matching result. It is cleared on every path
     * that ends the import.
     */
    public Function2<? super Integer, ? super Boolean, Unit> galleryImportCallback;
}
