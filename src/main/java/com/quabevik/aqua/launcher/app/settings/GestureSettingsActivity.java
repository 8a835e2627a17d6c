/*
 * Builds the gesture settings list: a help header, a master switch bound to gestureEnabled, and
 * one GestureActionItem row per gesture, each backed by an on/off boolean preference. A row finds
 * its gesture's action through gestureActionByEnabledKey, where it is stored as an intent URI
 * string. On every bind the row derives its summary, icon and color from that URI. Picking an app
 * or shortcut in the AddAppPopupController popup stores a new URI, may save a shortcut icon under
 * gesture_icons, and turns the gesture on; any other pick turns it off.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quabevik.aqua.launcher.app.ActionResolver;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.common.util.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Set;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.ual.ScreenName;

import app.widget.ActivityResultDelegate;
import app.widget.ActivityResultRequest;
import app.widget.WidgetPicker;
import app.widget.WidgetResultListener;
import logging.ErrorLogger;
import app.quatalio.CheckedChangeListener;
import app.settings.row.FooterItem;
import app.settings.row.HelpHeaderItem;
import app.settings.row.PrefSwitchItem;
import app.settings.row.SettingsItem;
import app.settings.row.SpaceItem;
import app.quasalio.UltTracker;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditUtils;

public class GestureSettingsActivity extends SettingsListActivity implements WidgetPicker {
    public final ActivityResultDelegate intentDelegate = new ActivityResultDelegate(this);
    /**
     * Passed to every GestureActionItem and read by onBackPressed, so it has to be assigned in
     * onCreate.
     */
    public AddAppPopupController gestureHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gestureHelper = new AddAppPopupController();
        // The popup is set up before the rows are built, because each GestureActionItem receives
        // this helper in its constructor.
        gestureHelper.initPopup(this, this, container);
        
        ArrayList<SettingsItem> items = new ArrayList<SettingsItem>();
        items.add(new HelpHeaderItem(getString(R.string.gesture_settings_help_header_description)));
        // The same gestureEnabled preference is returned by each GestureActionItem.isEnabled, so
        // every action row reports disabled while this switch is off.
        PrefSwitchItem prefSwitchItem = new PrefSwitchItem(this, 0, R.string.gesture_settings_global_option_title, R.string.gesture_settings_global_option_summary);
        prefSwitchItem.bindPref(LauncherPrefsKeys.gestureEnabled);
        prefSwitchItem.setCheckedListener(new CheckedChangeListener(this, 2));
        items.add(prefSwitchItem);
        items.add(new SpaceItem());
        items.add(new GestureActionItem(gestureHelper, R.string.homekey_action_title, LauncherPrefsKeys.gestureHomeKeyEnabled) );
        items.add(new GestureActionItem(gestureHelper, R.string.upglide_action_title, LauncherPrefsKeys.gestureUpGlideEnabled));
        items.add(new GestureActionItem(gestureHelper, R.string.downglide_action_title, LauncherPrefsKeys.gestureDownGlideEnabled) );
        items.add(new GestureActionItem(gestureHelper, R.string.doubletouch_action_title, LauncherPrefsKeys.gestureDoubleTouchEnabled) );

        // The long-press menu key row is added only on devices that report a hardware menu key, so
        // the number of rows varies by device.
        if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
            items.add(new GestureActionItem(gestureHelper, R.string.gesture_long_press_menu_key, LauncherPrefsKeys.gestureLongPressedMenuKeyEnabled));
        }

        items.add(new GestureActionItem(gestureHelper, R.string.twofingle_downglide_action_title, LauncherPrefsKeys.gestureTwoFingerDownGlideEnabled) );
        items.add(new GestureActionItem(gestureHelper, R.string.twofingle_upglide_action_title, LauncherPrefsKeys.gestureTwoFingerUpGlideEnabled) );

        LauncherPrefsKeys.disableTwoFingerHorizontalGlideGesture(this);
        items.add(new GestureActionItem(gestureHelper, R.string.twofingle_sideglide_action_title, LauncherPrefsKeys.gestureTwoFingerHorizontalGlideEnabled) );
        items.add(new FooterItem());
        setAdapterItems(items);

        UltTracker.logViewForType(this, UltConst.PageType.GESTURE_SETTINGS);
        ScreenName.SETTING_GESTURE.sendLog();
    }

    /**
     * Starting summaryColor of each GestureActionItem, kept until its first bindView sets a real
     * color.
     */
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        UltTracker.clearSender(UltConst.PageType.GESTURE_SETTINGS);
    }

    /**
     * The getters below only return fields that bindView fills. Before the first bind they return
     * null, 0 or false.
     */
    public class GestureActionItem extends AppLinkRowBinder {
        public int titleResId;
        /**
         * Turns this gesture on or off. It is also the key into gestureActionByEnabledKey and the
         * name of the icon file.
         */
        public PrefsHelper.BoolKey prefKey;
        
        public GestureActionItem(AddAppPopupController helper, int titleResId, PrefsHelper.BoolKey prefKey) {
            super(helper);
            this.titleResId = titleResId;
            this.prefKey = prefKey;
        }

        public int summaryColor = DEFAULT_VALUE;
        public String title = null;
        public String summary = null;
        public Drawable icon = null;
        public boolean hasAction = false;

        @Override
        public void bindView(ViewGroup parent, View convertView, SettingsItem item) {
            Context context = parent.getContext();

            // If the URI fails to parse, the error is logged and actionIntent stays null, so the
            // row is shown as having no action.
            String uriStr = LauncherPrefsKeys.gestureActionByEnabledKey.get(prefKey).getValue(context);
            Intent actionIntent = null;
            try {
                actionIntent = Intent.parseUri(uriStr, 0);
            } catch (URISyntaxException e) {
                ErrorLogger.logException(e);
            }

            String summary = null;
            Drawable iconDrawable = null;
            // Summary and icon are looked up only when the gesture is on and its intent parsed.
            // Otherwise both stay null and the row takes the no-action branch below.
            if(prefKey.getValue(context) && actionIntent != null) {
                Set<String> actionCategories = actionIntent.getCategories();
                if(actionCategories != null) {
                    // Launcher commands, marked by this category, take their title and icon from
                    // ActionResolver by intent action. App launch intents are looked up in the
                    // application data cache by component instead.
                    if(actionCategories.contains("com.quabevik.aqua.launcher.home.intent.category.COMMAND")) {
                        // For launcher commands, ActionResolver returns 0 when it has no title or
                        // icon, and that leaves the value null.
                        int titleId = ActionResolver.getTitleRes(actionIntent.getAction());
                        summary = (titleId != 0 ? context.getString(titleId) : null);

                        int drawableId = ActionResolver.getIconRes(actionIntent.getAction());
                        iconDrawable = (drawableId != 0 ? context.getResources().getDrawable(drawableId) : null);
                    }
                    else if(actionCategories.contains(Intent.CATEGORY_LAUNCHER)) {
                        ComponentName componentName = actionIntent.getComponent();
                        ApplicationData applicationData = LauncherApplication.getInstance2().getApplicationDataCache().get(componentName, 1);
                        if(applicationData != null) {
                            summary = applicationData.getTitle();
                            iconDrawable = (Drawable) applicationData.getIcon().clone();
                        }
                    }
                }
                // If no title was found, the code falls back to the preferenceSummary extra
                // written by onItemChosen. An Integer is read as a string resource id, where 0
                // means none; anything else is read as a string. A saved icon file replaces the
                // icon if it exists. Any exception here is caught with no action, keeping whatever
                // was found so far.
                if(TextUtils.isEmpty(summary)) {
                    try {
                        Object preferenceSummary = actionIntent.getSerializableExtra("preferenceSummary");
                        if(preferenceSummary instanceof Integer) {
                            int resId = actionIntent.getIntExtra("preferenceSummary", 0);
                            if(resId != 0)
                                summary = GestureSettingsActivity.this.getString(resId);
                        } else {
                            summary = actionIntent.getStringExtra("preferenceSummary");
                        }

                        File file = getGestureIconFile(context, prefKey);
                        if(file.exists())
                            iconDrawable = new BitmapDrawable(context.getResources(), file.getAbsolutePath());
                    } catch (Throwable e) {
                    }
                }
            }

            // A non-empty summary marks the row as linked: gray text, hasAction true, and the
            // unlink icon if nothing supplied one. Example: an app pick whose cache entry is
            // missing but whose extra holds "Camera" still shows "Camera", with that default icon.
            if(!TextUtils.isEmpty(summary)) {
                if(iconDrawable == null)
                    iconDrawable = context.getResources().getDrawable(R.drawable.ic_add_apps_unlink);
                this.summaryColor = context.getResources().getColor(R.color.gray_6c6c74);
                this.hasAction = true;
            } else {
                summary = context.getString(R.string.gesture_settings_no_action_description);
                iconDrawable = context.getResources().getDrawable(R.drawable.ic_app_link_add);
                this.summaryColor = context.getResources().getColor(R.color.orange_ff5112);
                this.hasAction = false;
            }

            this.title = context.getString(this.titleResId);
            this.summary = summary;
            this.icon = iconDrawable;
            
            // The getters return these fields, so the fields are filled before the base binding
            // runs.
            super.bindView(parent, convertView, item);
        }
        
        @Override
        public boolean isEnabled(Context context) {
            return LauncherPrefsKeys.gestureEnabled.getValue(context);
        }

        @Override
        public String getDescription(Context context) {
            return summary;
        }

        @Override
        public int getDescriptionColor(Context context) {
            return summaryColor;
        }

        @Override
        public Drawable getIconDrawable(Context context) {
            return icon;
        }

        @Override
        public String getTitle(Context context) {
            return title;
        }

        @Override
        public boolean isLinkIndicatorSelected(Context context) {
            return hasAction;
        }
        
        /**
         * An ApplicationItem becomes a MAIN/LAUNCHER intent for its component. A ShortcutItem's
         * intent is copied unless it is the unlink action, and its icon is kept for saving. Both
         * store their title in preferenceSummary, which bindView falls back to.
         */
        @Override
        public boolean onItemChosen(Context context, ListView parent, AbsItem item) {
            Intent intent = null;
            Drawable iconDrawable = null; 
            if(item instanceof ApplicationItem) {
            	ApplicationItem appItem = (ApplicationItem)item;
                ApplicationData applicationData = appItem.getApplicationData();
                ComponentName componentName = applicationData.getComponentName(); 
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(componentName);
                intent.putExtra("preferenceSummary", appItem.getTitle());
            }
            else if(item instanceof ShortcutItem) {
                ShortcutItem shortcutItem = (ShortcutItem)item;
                Intent temp = shortcutItem.getIntent();
                // Picking the unlink shortcut leaves intent null, which switches the gesture off
                // below.
                if(!"com.quabevik.aqua.launcher.home.intent.action.UNLINK_ACTION".equals(temp.getAction())) {
                    intent = new Intent(temp);
                    intent.putExtra("preferenceSummary", shortcutItem.getTitle());
                    iconDrawable = shortcutItem.getIcon();
                }
            }

            if(intent != null) {
                // Written with toUri(0), the same form bindView reads back with parseUri(uriStr,
                // 0).
                LauncherPrefsKeys.gestureActionByEnabledKey.get(prefKey).setValue(context, intent.toUri(0));

                // Only shortcut picks carry an icon, so only they write the PNG. Write or close
                // failures are logged, and the stored action is kept.
                if(iconDrawable != null) {
                    File file = getGestureIconFile(context, prefKey);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        Bitmap bitmap = WorkspaceEditUtils.toBitmap(iconDrawable);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } catch (Throwable e) {
                        ErrorLogger.logException(e);
                    } finally {
                        if(fos != null) {
                            try {
                                fos.close();
                            } catch (Throwable e) {
                                ErrorLogger.logException(e);
                            }
                        }
                    }
                }
                // Choosing an action also switches the gesture on, so a row picked while off
                // becomes active.
                if(!prefKey.getValue(context)) {
                    prefKey.setValue(context, true);
                }
            } else {
                // Only the flag is cleared here; the stored URI and icon file stay, and bindView
                // ignores them while the flag is false.
                prefKey.setValue(context, false);
            }
            ((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();

            // The adapter refresh above makes the list rebind its rows with the new value. True is
            // returned for every pick, including one that cleared the action.
            return true;
        }
    }

    /**
     * Shared by bindView for reading and onItemChosen for writing, so both use the same path: one
     * file per gesture, named by the key, in a directory created on demand.
     */
    public static File getGestureIconFile(Context context, PrefsHelper.BoolKey key) {
        File dir = new File(context.getFilesDir(), "gesture_icons");
        if(!dir.exists())
            dir.mkdirs();
        return new File(dir, key.getName());
    }

    @Override
    public ActivityResultRequest startWidgetPicker(Intent createWidgetIntent, int widgetId, WidgetResultListener listener) {
        return intentDelegate.startWidgetPicker(createWidgetIntent, widgetId, listener);
    }

    @Override
    public ActivityResultRequest startWidgetPickerWithHost(AppWidgetHost appWidgetHost, int hostId, Intent pickIntent, int widgetId, WidgetResultListener listener) {
        return intentDelegate.startWidgetPickerWithHost(appWidgetHost, hostId, pickIntent, widgetId, listener);
    }

    /**
     * The base class handles the result first, then the delegate receives the same result for any
     * widget pick it started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        intentDelegate.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // A visible popup consumes the back press
        if(gestureHelper.popupContainer.getVisibility() == View.VISIBLE) {
            gestureHelper.hidePopup();
        } else {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
