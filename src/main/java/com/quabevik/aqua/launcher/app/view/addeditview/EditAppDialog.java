/*
 * Shows a tabbed popup for choosing a replacement for a target launcher item: recommended apps,
 * installed apps, drawer folders and shortcuts. Which tabs appear is set by a bit mask derived
 * from the target's type and parent in onCreate, and tabs are laid out in the pager in a fixed
 * order. A pick on any tab becomes an AbsItem handed to the OnItemSelectedListener, either at once
 * or after a confirmation alert once setRecommendedItems has run. When the all-apps model is not
 * ready yet, the app and folder tabs show a loading indicator, register a load-progress callback
 * and fill themselves when loading completes. dismiss removes the app tab's callback and closes
 * any confirmation alert still open.
 */
package com.quabevik.aqua.launcher.app.view.addeditview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.AllAppsManager.AllAppsLoadProgressCallback;
import com.quabevik.aqua.launcher.app.AllAppsManager.AllAppsLoadProgressManager;
import com.quabevik.aqua.launcher.app.LauncherActionAndShortcutAdapter;
import com.quabevik.aqua.launcher.app.LauncherActionsAdapter;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItem;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendItemLoadState;
import com.quabevik.aqua.launcher.app.view.addeditview.AppRecommendView.AppRecommendListener;
import com.quabevik.aqua.launcher.app.view.workspaceedit.ViewPagerTap.TapItem;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Icon.ResourceIcon;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView.OnListItemClickListener;
import com.quabevik.common.art.ActivityResultTemplate;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;
import com.quabevik.common.ui.dialog.BuzzDialog;
import com.quabevik.common.ui.dialog.BuzzDialogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditAppDialog extends BuzzDialog {

    /**
     * Receives the item the user picked. App picks arrive as a new ShortcutItem carrying the app's
     * data, folder picks as the Folder itself, and the remove action as a ShortcutItem holding the
     * empty-action intent.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(AbsItem item);
    }

    private AllApps allApps;
    /**
     * Bit mask of tabs to build: 0x1 recommend, 0x2 app, 0x4 drawer folder, 0x8 shortcut. The
     * initial 0x000F is overwritten by setContentTypeFlags in onCreate.
     */
    private int contentTypeFlags = 0x000F;
    private AbsItem targetItem;
    private OnItemSelectedListener changedTagetItemListner;
    /**
     * Stays false until setRecommendedItems runs. While true, every pick goes through
     * createAppChangeAlertDialog instead of reaching the listener directly.
     */
    private boolean isShowSelectedAskDialog = false;
    /**
     * Alerts shown through this manager are tracked, so dismissAll in dismiss also closes a
     * confirmation alert left open.
     */
    private BuzzDialogManager dialogManager = new BuzzDialogManager();
    /**
     * Both recommendation states are null unless setRecommendedItems was called. They are only
     * used when both are non-null.
     */
    private RecommendItemLoadState briroZoDialogRecommendLocalLoadState;
    private RecommendItemLoadState briroZoDialogRecommendServiceLoadState;
    private ActivityResultTemplate activityResultTemplate;
    /**
     * Set only by getAppView when it has to wait for loading, so dismiss can unregister the app
     * tab's callback if loading has not finished.
     */
    private AllAppsLoadProgressManager appLoadProgressManager;
    private AllAppsLoadProgressCallback appLoadProgressCallback;

    /**
     * The fields are assigned before the null check, so a null template throws
     * IllegalArgumentException. The shortcut tab's adapter receives this template.
     */
    public EditAppDialog(Context context, ActivityResultTemplate activityResultTemplate, AllApps allApps, AbsItem targetItem) {
        super(context, R.style.Theme_EditDialog);

        this.allApps = allApps;
        this.targetItem = targetItem;
        this.activityResultTemplate = activityResultTemplate;

        if (activityResultTemplate == null) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_container_popup_view);

        // Must come before initView, because createContents reads contentTypeFlags to decide which
        // pages exist.
        setContentTypeFlags();
        initView();
    }

    private void initView() {
        final PagerContainerPopupView customView = (PagerContainerPopupView) findViewById(R.id.pager_container_popup_view);
        Map<TapItem, View> contentViews = createContents();

        List<View> titleViewList = new ArrayList<View>();
        // One indicator title view is inflated per page, without a parent, so setupPages gets
        // equal-length page and title collections to pair up.
        for (int i = 0; i < contentViews.size(); i++) {
            final View titleView = getLayoutInflater().inflate(R.layout.pager_indicator_text_view, null);
            titleViewList.add(titleView);
        }
        
        // With a single page the indicator row is hidden entirely.
        if (contentViews.size() == 1) {
            customView.setTitleVisibility(View.GONE);
        }
        
        // The initial tab index is handed to the pager before setupPages builds the pages.
        setInitialTapIfNeeded(contentViews, customView);
        customView.setupPages(contentViews, titleViewList);        
    }

    /**
     * If either state is missing, not yet loaded, or has items, nothing is set and the pager keeps
     * its own starting tab.
     */
    private void setInitialTapIfNeeded(Map<TapItem, View> contentViews, final PagerContainerPopupView customView) {
        // 로컬/서비스 추천앱이 모두 로드되었고 둘 다 비어 있으면 앱 탭을 초기 탭으로 함
        if (briroZoDialogRecommendLocalLoadState != null && briroZoDialogRecommendServiceLoadState != null &&
                briroZoDialogRecommendLocalLoadState.isLoaded() &&
                briroZoDialogRecommendLocalLoadState.getRecommendItems().size() == 0 &&
                briroZoDialogRecommendServiceLoadState.isLoaded() &&
                briroZoDialogRecommendServiceLoadState.getRecommendItems().size() == 0) {
            setInitialTap(contentViews, customView, TapItem.APP);
        }
    }
    
    /**
     * Finds the position of tapItem in the map's iteration order, which for the LinkedHashMap from
     * createContents is insertion order. With mask 0x000B the keys are RECOMMEND, APP, SHORTCUT,
     * so APP gets index 1; with 0x000E APP comes first and gets 0. If the key is absent,
     * setInitialTapIndex is never called.
     */
    private void setInitialTap(Map<TapItem, View> contentViews, PagerContainerPopupView customView, TapItem tapItem) {
        int tapItemIndex = 0;
        Set<TapItem> keys = contentViews.keySet();
        Iterator<TapItem> allTapItems = keys.iterator();
        while (allTapItems.hasNext()) {
            final TapItem thistapItem = allTapItems.next();
            if (thistapItem == tapItem) {
                customView.setInitialTapIndex(tapItemIndex);
                break;
            }

            tapItemIndex++;
        }
    }

    /**
     * The insertion order recommend, app, folder, shortcut fixes both the tab order and the
     * indexes used by setInitialTap.
     */
    private Map<TapItem, View> createContents() {
        final Map<TapItem, View> contentViews = new LinkedHashMap<TapItem, View>();

        if ((contentTypeFlags & 0x0001) == 0x0001) {
            final View recommendView = getRecommendView();
            contentViews.put(TapItem.RECOMMEND, recommendView);
        }

        if ((contentTypeFlags & 0x0002) == 0x0002) {
            final View appView = getAppView(false);
            contentViews.put(TapItem.APP, appView);
        }

        if ((contentTypeFlags & 0x0004) == 0x0004) {
            final View folderView = getFolderView();
            contentViews.put(TapItem.APPDRAWER_FOLDER, folderView);
        }

        if ((contentTypeFlags & 0x0008) == 0x0008) {
            final View shortcutView = getShortcutView();
            contentViews.put(TapItem.SHORTCUT, shortcutView);
        }
        return contentViews;
    }

    /**
     * Starts from all four tabs and narrows them by the target. A Folder target gives 0xF ^ 0x1 =
     * 0xE, which drops the recommend tab. Any other target that is not a ShortcutItem keeps 0xF.
     */
    private void setContentTypeFlags() {
        int flag = 0x000F;
        if (targetItem instanceof Folder) {
            flag ^= 0x0001;
        } else if (targetItem instanceof ShortcutItem) {
            ShortcutItem targetShortcut = (ShortcutItem) targetItem;
            // A shortcut without a component name gets 0x000A (app and shortcut tabs only) when it
            // sits in a Folder, otherwise 0xE. A shortcut with a component name in a Folder gets
            // 0x000B (recommend, app, shortcut). Any other shortcut keeps all four tabs.
            if (targetShortcut.getComponentName() == null) {
                if (targetShortcut.getParent() instanceof Folder) {
                    flag = 0x000A;
                } else {
                    flag = flag ^ 0x0001;
                }
            } else if (targetShortcut.getParent() instanceof Folder) {
                flag = 0x000B;
            }
        }
        contentTypeFlags = flag;
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        changedTagetItemListner = listener;
    }

    private View getRecommendView() {
        // Both callbacks end the same way. With confirmation on they show an alert, otherwise they
        // notify the listener and close this dialog through the manager.
        final AppRecommendListener listener = new AppRecommendListener() {
            @Override
            public void onRemoveClicked() {
                // The remove choice is a ShortcutItem built from the empty-action intent. Its
                // label and icon resource ids are looked up in LauncherActionsAdapter by that
                // intent's action string.
                Intent intent = new Intent("com.quabevik.aqua.launcher.home.intent.action.EMPTY_ACTION")
                        .addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND");
                String title = getContext().getResources().getString(LauncherActionsAdapter.getLabelResId(intent.getAction()));
                Icon icon = new ResourceIcon(getContext(), LauncherActionsAdapter.getIconResId(intent.getAction()));
                
                final ShortcutItem shortcutItem = new ShortcutItem();
                shortcutItem.setOriginalIntent(intent);
                shortcutItem.setOriginalTitle(title);
                shortcutItem.setOriginalIcon(icon);

                if (isShowSelectedAskDialog) {
                    final BuzzAlertDialog dialog = createAppChangeAlertDialog(getContext().getResources().getString(R.string.action_imageicon),
                            shortcutItem);
                    dialogManager.showDialog(dialog);
                } else {
                    if (changedTagetItemListner != null) {
                        changedTagetItemListner.onItemSelected(shortcutItem);
                    }
                    dialogManager.dismissDialog(EditAppDialog.this);
                }
            }

            @Override
            public void onAppClicked(final RecommendItem recommendItem) {
                // The recommendation is converted to a ShortcutItem before either path, so the
                // alert and the listener receive the same object.
                final ShortcutItem shortcutItem = recommendItem.convertToShortcut();
                if (isShowSelectedAskDialog) {
                    final BuzzAlertDialog dialog = createAppChangeAlertDialog(recommendItem.getTitle(), shortcutItem);
                    dialogManager.showDialog(dialog);
                } else {
                    if (changedTagetItemListner != null) {
                        changedTagetItemListner.onItemSelected(shortcutItem);
                    }
                    dialogManager.dismissDialog(EditAppDialog.this);
                }
            }
        };

        View appRecommendView = null;
        // The preloaded local and service states are passed only when both are present. Otherwise
        // the maker's overload without states is used.
        if (briroZoDialogRecommendLocalLoadState != null && briroZoDialogRecommendServiceLoadState != null) {
            appRecommendView = AddEditViewMaker.createAppRecommendView(getContext(), targetItem, briroZoDialogRecommendLocalLoadState, briroZoDialogRecommendServiceLoadState, listener);
        } else {
            appRecommendView = AddEditViewMaker.createAppRecommendView(getContext(), targetItem, listener);
        }

        return appRecommendView;
    }

    private View getAppView(boolean isMultiSelect) {
        // The adapter starts with an empty list. It is filled below, either at once or when the
        // all-apps load completes.
        final List<? extends AbsItem> items = new ArrayList<>();
        final AddAppAdapter adapter = new AddAppAdapter(getContext(), items, isMultiSelect);

        View v = AddEditViewMaker.createAppView(getContext(), adapter, isMultiSelect, false, new  AddEditViewMaker.ButtonClickListener() {
            @Override
            public void onClick(View v, boolean isOkButton) {
                if(isOkButton) {
                    // OK path: each checked item that is an ApplicationItem is wrapped in a new
                    // ShortcutItem and sent to the listener. Checked items of other types are
                    // skipped.
                    final List<AbsItem> itemList = adapter.getConvertCheckedAbsItem();
                    for (AbsItem item : itemList) {
                        if (item instanceof ApplicationItem) {
                            final ApplicationItem appItem = (ApplicationItem) item;
                            final ShortcutItem shortcut = new ShortcutItem();
                            shortcut.setApplicationData(appItem.getApplicationData());
                            if (changedTagetItemListner != null) {
                                changedTagetItemListner.onItemSelected(shortcut);
                            }
                            dialogManager.dismissDialog(EditAppDialog.this);
                        }
                    }
                } else {
                    dialogManager.dismissDialog(EditAppDialog.this);
                }
            }
        }, new OnListItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click may land on a row whose tag is a ViewHolder. In that case the
                // ViewHolder's iconLabel carries the ApplicationItem tag that is checked next.
                if(view.getTag() instanceof AddAppAdapter.ViewHolder) {
                    view = ((AddAppAdapter.ViewHolder) view.getTag()).iconLabel;
                }
                
                if(view.getTag() instanceof ApplicationItem) {
                    ApplicationItem app = (ApplicationItem)view.getTag();
                    final ShortcutItem shortcut = new ShortcutItem();
                    shortcut.setApplicationData(app.getApplicationData());

                    if(isShowSelectedAskDialog) {
                        final BuzzAlertDialog dialog = createAppChangeAlertDialog(shortcut.getTitle(), shortcut);
                        dialogManager.showDialog(dialog);
                    } else {
                        if (changedTagetItemListner != null) {
                            changedTagetItemListner.onItemSelected(shortcut);
                        }
                        // Calls the overridden dismiss directly, so the load-callback cleanup and
                        // dismissAll still run.
                        dismiss();
                    }
                }
            }
        });

        // all apps가 아직 없으면 로드가 끝날 때까지 기다린 뒤 목록을 채움
        if (allApps == null) {
            final LoadBalanceFixedGridAdapterView gridView = (LoadBalanceFixedGridAdapterView) v.findViewById(R.id.grid_adapter_view);
            // The grid shows its loading indicator and is marked as lacking data until
            // onLoadComplete marks it loaded.
            gridView.showLoadingIndicator();
            gridView.markPreDataNotLoaded();

            final AllAppsManager allAppsManager = LauncherApplication.getInstance().getHomeActivity().getAllAppsManager();
            final AllAppsLoadProgressManager allAppsLoadProgressManager = allAppsManager.getAllAppsLoadProgressManager();
            final AllAppsLoadProgressCallback allAppsProgressCallback = new AllAppsLoadProgressCallback() {
                @Override
                public void onLoadStart() {
                    gridView.markPreDataNotLoaded();
                }

                @Override
                public void onLoadProgressUpdate(int current, int max) {
                    // Progress values are written straight into the grid's public fields; nothing
                    // here requests a redraw.
                    gridView.progress = current;
                    gridView.maxProgress = max;
                }

                @Override
                public void onLoadComplete() {
                    // The loaded model is cached in the shared allApps field. The callback
                    // unregisters itself before filling the adapter, so it runs at most once.
                    allApps = LauncherApplication.getInstance().getAllApps();
                    gridView.markPreDataLoaded();
                    allAppsLoadProgressManager.unregisterAllAppsLoadProgressCallback(this);

                    adapter.setItems(allApps.getAllApplicationItems());
                    adapter.notifyDataSetChanged();
                }
            };
            allAppsManager.getAllAppsLoadProgressManager().registerAllAppsLoadProgressCallback(allAppsProgressCallback);
            // Kept so dismiss can unregister this callback if the dialog closes before loading
            // completes.
            appLoadProgressManager = allAppsLoadProgressManager;
            appLoadProgressCallback = allAppsProgressCallback;

        } else {
            adapter.setItems(allApps.getAllApplicationItems());
            adapter.notifyDataSetChanged();
        }
        return v;
    }


    /**
     * Tapping a folder is the only way to pick here. The button listener reacts only to cancel,
     * which closes this dialog.
     */
    private View getFolderView() {
        final List<? extends AbsItem> items = new ArrayList<>();
        final AddAppAdapter adapter = new AddAppAdapter(getContext(), items, false);

        View v = AddEditViewMaker.createFolderView(getContext(), adapter, new  AddEditViewMaker.ButtonClickListener() {
            @Override
            public void onClick(View v, boolean isOkButton) {
                if(!isOkButton) {
                    dialogManager.dismissDialog(EditAppDialog.this);
                }
            }
        }, new OnListItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same tag unwrapping as the app grid: a ViewHolder tag is replaced by its
                // iconLabel, whose tag may hold the Folder.
                if(view.getTag() instanceof AddAppAdapter.ViewHolder) {
                    view = ((AddAppAdapter.ViewHolder) view.getTag()).iconLabel;
                }
                if (view.getTag() instanceof Folder) {
                    final Folder folder = (Folder) view.getTag();
                    if (isShowSelectedAskDialog) {
                        final BuzzAlertDialog dialog = createAppChangeAlertDialog(folder.getTitle(), folder);
                        dialogManager.showDialog(dialog);
                    } else {
                        if (changedTagetItemListner != null) {
                            changedTagetItemListner.onItemSelected(folder);
                        }
                        dismiss();
                    }
                }
            }
        });
        
        // all apps가 아직 없으면 로드가 끝날 때까지 기다린 뒤 폴더 목록을 채움
        if (allApps == null) {
            final LoadBalanceFixedGridAdapterView gridView = (LoadBalanceFixedGridAdapterView) v.findViewById(R.id.grid_adapter_view);
            gridView.showLoadingIndicator();
            gridView.markPreDataNotLoaded();

            final AllAppsManager allAppsManager = LauncherApplication.getInstance().getHomeActivity().getAllAppsManager();
            final AllAppsLoadProgressManager allAppsLoadProgressManager = allAppsManager.getAllAppsLoadProgressManager();
            // This callback is not stored in a field. It removes itself in onLoadComplete.
            final AllAppsLoadProgressCallback allAppsProgressCallback = new AllAppsLoadProgressCallback() {
                @Override
                public void onLoadStart() {
                    gridView.markPreDataNotLoaded();
                }

                @Override
                public void onLoadProgressUpdate(int current, int max) {
                    gridView.progress = current;
                    gridView.maxProgress = max;
                }

                @Override
                public void onLoadComplete() {
                    // Like the ready branch below: with zero folders the none view shows the
                    // no-folders message with its button hidden, and the content goes INVISIBLE so
                    // it keeps its layout space. Otherwise the adapter gets the folder list.
                    allApps = LauncherApplication.getInstance().getAllApps();
                    
                    List<Folder> folderList = allApps.getFolders();
                    View noneView = v.findViewById(R.id.none_view);
                    View contentView = v.findViewById(R.id.contents);
                    
                    if (folderList.size() == 0) {
                        noneView.setVisibility(View.VISIBLE);
                        TextView message = (TextView) noneView.findViewById(R.id.add_app_message);
                        message.setText(R.string.app_drawers_folder_nothing);
                        noneView.findViewById(R.id.add_app_message_btn).setVisibility(View.GONE);
                        contentView.setVisibility(View.INVISIBLE); 
                    } else {
                        noneView.setVisibility(View.INVISIBLE);
                        contentView.setVisibility(View.VISIBLE); 
                        adapter.setItems(folderList);
                        adapter.notifyDataSetChanged();
                    }

                    gridView.markPreDataLoaded();
                    allAppsLoadProgressManager.unregisterAllAppsLoadProgressCallback(this);
                }
            };
            allAppsManager.getAllAppsLoadProgressManager().registerAllAppsLoadProgressCallback(allAppsProgressCallback);
            
        } else {
            // Same empty-versus-filled handling as onLoadComplete above, run at once because the
            // model is already loaded.
            List<Folder> folderList = allApps.getFolders();
            View noneView = v.findViewById(R.id.none_view);
            View contentView = v.findViewById(R.id.contents);
            
            if (folderList.size() == 0) {
                noneView.setVisibility(View.VISIBLE);
                TextView message = (TextView) noneView.findViewById(R.id.add_app_message);
                message.setText(R.string.app_drawers_folder_nothing);
                noneView.findViewById(R.id.add_app_message_btn).setVisibility(View.GONE);
                contentView.setVisibility(View.INVISIBLE); 
            } else {
                noneView.setVisibility(View.INVISIBLE);
                contentView.setVisibility(View.VISIBLE); 
                adapter.setItems(folderList);
                adapter.notifyDataSetChanged();
            }
        }
        return v;
    }
    
    private View getShortcutView() {

        // The adapter lists launcher actions and shortcuts and gets the activity result template
        // the constructor required to be non-null.
        final LauncherActionAndShortcutAdapter adapter = new LauncherActionAndShortcutAdapter(getContext(), R.layout.add_popup_item, activityResultTemplate);

        View v = AddEditViewMaker.createShortcutView(getContext(), adapter, new  AddEditViewMaker.ButtonClickListener() {
            @Override
            public void onClick(View v, boolean isOkButton) {
                if(!isOkButton) {
                    dismiss();
                }

            }
        }, new OnListItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // requestCreateShortcutItem reports its result through a callback rather than a
                // return value, so all handling of the pick happens inside onResult.
                adapter.requestCreateShortcutItem(position, new LauncherActionAndShortcutAdapter.CreateItemResultCallback() {
                    @Override
                    public void onResult(ShortcutItem item) {
                        // A null result closes the dialog without notifying the listener.
                        if (item == null) {
                            dismiss();
                        } else if (isShowSelectedAskDialog) {
                            final BuzzAlertDialog dialog = createAppChangeAlertDialog(item.getTitle(), item);
                            dialogManager.showDialog(dialog);
                        } else {
                            if (item != null && changedTagetItemListner != null) {
                                changedTagetItemListner.onItemSelected(item);
                            }
                            dialogManager.dismissDialog(EditAppDialog.this);
                        }
                    }
                });
            }
        });

        return v;
    }

    /**
     * The message is the string resource formatted with itemName. OK closes the alert, passes the
     * item to the listener, then closes this dialog through the manager. Cancel closes only the
     * alert, so the user can pick again.
     */
    private BuzzAlertDialog createAppChangeAlertDialog(final String itemName, final AbsItem item) {
        final BuzzAlertDialog dialog = new BuzzAlertDialog(getContext());
        dialog.setMessage(getContext().getResources().getString(R.string.recommend_app_change_message, itemName));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();

                if (item != null && changedTagetItemListner != null) {
                    changedTagetItemListner.onItemSelected(item);
                }
                dialogManager.dismissDialog(EditAppDialog.this);
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialogManager.dismissDialog((BuzzAlertDialog)dialog);
            }
        });
        return dialog;
    }

    /**
     * Stores both recommendation states and turns on confirmation for every pick. The states are
     * read only while pages are built in onCreate, so they need to be set before the dialog is
     * created.
     */
    public void setRecommendedItems(RecommendItemLoadState briroZoDialogRecommendLocalLoadState, RecommendItemLoadState briroZoDialogRecommendServiceLoadState) {
        this.briroZoDialogRecommendLocalLoadState = briroZoDialogRecommendLocalLoadState;
        this.briroZoDialogRecommendServiceLoadState = briroZoDialogRecommendServiceLoadState;
        isShowSelectedAskDialog = true;
    }

    /**
     * Runs the base dismiss first. It then unregisters the pending app-tab callback and nulls it,
     * so a second dismiss skips that step, and closes every alert opened through dialogManager.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (appLoadProgressManager != null && appLoadProgressCallback != null) {
            appLoadProgressManager.unregisterAllAppsLoadProgressCallback(appLoadProgressCallback);
            appLoadProgressCallback = null;
        }
        if (dialogManager != null) {
            dialogManager.dismissAll();
        }
    }

}
