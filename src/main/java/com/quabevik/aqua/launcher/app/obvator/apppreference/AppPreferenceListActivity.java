/*
 * Shows the app-preference settings list, with one row for each app-kind entry read from the
 * ObvaTor prefs DAO, plus the global on/off switch. onCreate creates the AddAppPopupController
 * side menu and starts a MatchingLoader reload when needed. It then builds the list, whose
 * AppPreferenceRow items capture that side menu. Choosing an app for a row writes the component to
 * the prefs DAO, the result DAO and the usage stats, and may apply it to the workspace at once.
 * Choosing any other item asks the user to confirm unregistering instead. Widget-picker requests
 * and activity results all pass through one ActivityResultDelegate.
 */
package com.quabevik.aqua.launcher.app.obvator.apppreference;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevik.appwidget.ActionClickListener;
import com.quabevik.appwidget.view.DialogClickListener;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.TouchConsumer;
import com.quabevik.aqua.launcher.app.settings.AddAppPopupController;
import com.quabevik.aqua.launcher.app.settings.AppLinkRowBinder;
import com.quabevik.aqua.launcher.app.settings.SettingsListActivity;
import com.quabevik.aqua.launcher.app.view.BuzzActionBarLayout;
import com.quabevik.aqua.launcher.app.view.PopupEntry;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Workspace;

import app.settings.row.FooterItem;
import app.settings.row.HelpHeaderItem;
import app.settings.row.PrefSwitchItem;
import app.settings.row.SettingsItem;
import app.settings.row.SpaceItem;

import app.quatalio.AppMatchItem;
import app.quatalio.CheckedChangeListener;
import app.quatalio.MatchingLoader;
import app.quatalio.PrefsKeys;
import app.quatalio.RefreshAllCallback;
import app.quatalio.SaveResultCallback;

import app.obvator.ObvaTorApplier;
import app.obvator.DefaultAppKinds;

import app.launcher.kind.IntPair;

import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;

import app.cache.DialogUtils;

import app.quasalio.UltTracker;

import app.widget.ActivityResultDelegate;
import app.widget.ActivityResultRequest;
import app.widget.WidgetPicker;
import app.widget.WidgetResultListener;


import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.ual.ScreenName;

public class AppPreferenceListActivity extends SettingsListActivity implements WidgetPicker {
    /**
     * Set to 0 in the static block below and passed as the first argument of both PopupEntry menu
     * items.
     */
    public static final int DEFAULT_VALUE;
    /**
     * Created in onCreate before the list is built, because each AppPreferenceRow is given this
     * controller. onBackPressed dereferences it directly.
     */
    public AddAppPopupController sideMenu;
    /**
     * Shared MatchingLoader instance; its state field is one of the triggers for reloading in
     * onCreate.
     */
    public MatchingLoader dataLoader;

    public final PopupEntry obvaTorMenuItem = new PopupEntry(DEFAULT_VALUE, R.string.appprefs_menu_setting_obvator_popup);
    public final PopupEntry resetMenuItem = new PopupEntry(DEFAULT_VALUE, R.string.appprefs_menu_reset_appprefs);
    
    /**
     * Both widget-picker methods and onActivityResult use this single instance, so a pick it
     * starts is completed by the same object that receives the result.
     */
    public final ActivityResultDelegate activityResultDelegate = new ActivityResultDelegate(this);

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public ActivityResultRequest startWidgetPickerWithHost(AppWidgetHost appWidgetHost, int requestCode, final Intent pickIntent, int launcherCode, final WidgetResultListener listener) {
        return activityResultDelegate.startWidgetPickerWithHost(appWidgetHost, requestCode, pickIntent, launcherCode, listener);
    }

    @Override
    public ActivityResultRequest startWidgetPicker(final Intent pickIntent, int requestCode, final WidgetResultListener listener) {
        return activityResultDelegate.startWidgetPicker(pickIntent, requestCode, listener);
    }

    /**
     * Rows are always inflated in getView from obvator_preference_reset_row, not from the
     * resource id passed to super.
     */
    public class AppListAdapter extends ArrayAdapter<AppMatchItem> {
        public static final int VIEW_TYPE;

        static {
            VIEW_TYPE = 0;
        }

        public AppListAdapter(Context context, List<AppMatchItem> objects) {
            super(context, VIEW_TYPE, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppMatchItem entry = getItem(position);
            // A recycled convertView is reused as is, which is why the icon and both text lines
            // are set unconditionally below.
            View view = convertView;
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                view = layoutInflater.inflate(R.layout.obvator_preference_reset_row, null, false);
            }

            TextView app_name_textview = (TextView)view.findViewById(R.id.appkind_name);
            TextView app_infomation_textview = (TextView)view.findViewById(R.id.app_infomation);
            ImageView icon = (ImageView) view.findViewById(jp.co.weltalin.android.customlog.R.id.icon);

            String appkind = entry.title;

            String appname = entry.packageName;
            ComponentName componentName = entry.componentName;

            // The cache is consulted only when the entry has a component. With no component, info
            // stays null and the fallback branch is used.
            ApplicationData info = null;
            if (componentName != null){
            	info = LauncherApplication.getInstance().getApplicationDataCache().get(componentName, 1);
            }
            
            Drawable iconDrawable = null;
            String infomation = null;
            
            Resources resources = getContext().getResources();
            // Looked up by the entry's title. The pair's first value is used as the fallback
            // drawable resource; when the title has no pair, list_icon_sample is used.
            IntPair defaultAppKinds = DefaultAppKinds.defaultAppKinds.get(appkind);
            if (info != null) {
            	iconDrawable = info.getIcon();
            	infomation = info.getTitle();
            } else if (null == info) {
                iconDrawable = resources.getDrawable(defaultAppKinds != null 
                													? defaultAppKinds.first 
                													: R.drawable.list_icon_sample);
                // With no cached app data, the description is the default text formatted with the
                // entry's package name.
                infomation = resources.getString(R.string.appprefs_settings_listrow_default_desc, appname);
            }
            
            icon.setImageDrawable(iconDrawable);
            // The name line shows the entry's packageName; the title only selects the fallback
            // icon.
            app_name_textview.setText(appname);
            app_infomation_textview.setText(infomation);

            // The entry is kept as the view's tag so it can be recovered from the row view. All
            // rows share the same static touch listener.
            view.setTag(entry);
            view.setOnTouchListener(TouchConsumer.appPrefTouchConsumer);

            return view;
        }
    }
    
    /**
     * Adapts one AppMatchItem to the AppLinkRowBinder row. bindView computes the label, subtitle,
     * colour, icon and installed flag into fields, and the getters only return those fields.
     * Before the first bind they are null, 0 or false.
     */
    public class AppPreferenceRow extends AppLinkRowBinder {
    	
    	public AppMatchItem appEntry;
    	public String appLabel = null;
        public String subtitle = null;
        public int textColor = 0;
        public Drawable icon = null;
        public boolean isInstalled = false;
        
        public AppPreferenceRow(AddAppPopupController addAppPopupController, AppMatchItem appEntry) {
			super(addAppPopupController);
			this.appEntry = appEntry;
		}

        @Override
        public void bindView(ViewGroup container, View view, SettingsItem item) {
        	Context context = container.getContext();
        	
            String appkind = appEntry.title;

            String appname = appEntry.packageName;
            ComponentName componentName = appEntry.componentName;

            ApplicationData info = null;
            if (componentName != null){
            	info = LauncherApplication.getInstance().getApplicationDataCache().get(componentName, 1);
            }
            
            Drawable iconDrawable = null;
            String infomation = null;
            Resources resources = context.getResources();
            IntPair defaultAppKinds = DefaultAppKinds.defaultAppKinds.get(appkind);
        	
            // Cached app data counts as installed: the row shows that app's icon and title in
            // gray. Otherwise it shows the add-link icon and the default text in orange, and the
            // indicator is unselected.
            if (info != null) {
            	iconDrawable = info.getIcon();
            	infomation = info.getTitle();
            	textColor = context.getResources().getColor(R.color.gray_6c6c74);
            	isInstalled = true;
            } else {
                iconDrawable = context.getResources().getDrawable(R.drawable.ic_app_link_add);
                infomation = resources.getString(R.string.appprefs_settings_listrow_default_desc, appname);
                textColor = context.getResources().getColor(R.color.orange_ff5112);
                isInstalled = false;
            }
            
            // The fields are filled before super.bindView runs, since the getters below read
            // nothing else.
            this.appLabel = appname;
            this.subtitle = infomation;
            this.icon = iconDrawable;
        	
        	super.bindView(container, view, item);
        }
        
        @Override
        public boolean isEnabled(Context context) {
        	// Every row follows the same global preference that the switch in buildPreferenceList
        	// is bound to.
        	return PrefsKeys.appPreferenceEnabled.getValue(context);
        }

        @Override
        public void onItemClick(ListView l, View view) {
        	super.onItemClick(l, view);
        }
        
		@Override
		public String getDescription(Context context) {
			return subtitle;
		}

		@Override
		public int getDescriptionColor(Context context) {
			return textColor;
		}

		@Override
		public Drawable getIconDrawable(Context context) {
			return icon;
		}

		@Override
		public String getTitle(Context context) {
			return appLabel;
		}

		@Override
		public boolean isLinkIndicatorSelected(Context context) {
			return isInstalled;
		}

		@Override
		public boolean onItemChosen(Context context, ListView l, AbsItem absItem) {
			// An ApplicationItem becomes the entry's chosen app. Its component is stored on the
			// in-memory entry, in the prefs DAO and as the result DAO candidate, and the usage
			// stats record it by package name and kind title.
			if (absItem instanceof ApplicationItem) {
				ApplicationItem info = (ApplicationItem)absItem;
				
				String title = appEntry.title;
				ComponentName componentName = info.getApplicationData().getComponentName();
				
				appEntry.componentName = componentName;

				LauncherApplication application = LauncherApplication.getInstance();
				application.getObvaTorPrefsDao().updatePrefsValue(title, componentName);
				application.getObvaTorResultDao().updateCandidateComponentName(title, componentName);

				application.getAppUsingStatsHelper().saveAppPreferenceStats(componentName.getPackageName(), title);
				
				// When the result dialog preference is off, the change is applied to the workspace
				// right away. The workspace is taken from the workspace view's tag.
				if (!PrefsKeys.obvaTorResultDialogEnabled.getValue(AppPreferenceListActivity.this)) {
	    			Workspace workspace = (Workspace) LauncherApplication.getInstance().getWorkspaceView().getTag();
	    			new ObvaTorApplier(AppPreferenceListActivity.this, workspace, false).applyChanges();
	    		}
			} else {
				// Any other item opens an OK/Cancel dialog naming the entry's package. Both
				// buttons share one DialogClickListener built from this activity, the entry, the
				// list and 1.
				AppPreferenceListActivity parentActivity = AppPreferenceListActivity.this;
				AppMatchItem entry = appEntry;

				DialogClickListener dia = new DialogClickListener(parentActivity, entry, l, 1);
				AlertController2.Builder builder = new ButtonDialogBuilder(context);

				String message = context.getResources().getString(R.string.appprefs_unregister_app, entry.packageName);
				builder.params.message = message;
				builder.setNegativeButton(R.string.cancel, dia);
				builder.setPositiveButton(R.string.ok, dia);
				DialogUtils.showDialog(builder.create());
			}
			
			// In both branches the list's adapter is notified so rows bind again; the cast
			// requires that adapter to be an ArrayAdapter. The method always reports the choice as
			// handled.
			ArrayAdapter<?> adapter = (ArrayAdapter<?>)l.getAdapter();
			adapter.notifyDataSetChanged();
			
			return true;
		}
    }
    
    @Override
    public void onBackPressed() {
    	// Back first closes a visible popup and is consumed by that. Only when the popup container
    	// is not visible does the dispatcher's default back handling run.
    	AddAppPopupController popupController = sideMenu;
    	boolean popupClosed;
    	if (popupController.popupContainer.getVisibility() == View.VISIBLE) {
    		popupController.hidePopup();
    		popupClosed = true;
    	} else {
    		popupClosed = false;
    	}
    	if (!popupClosed) {
    		getOnBackPressedDispatcher().onBackPressed();
    	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result also goes to the delegate after super has seen it.
        activityResultDelegate.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sideMenu = new AddAppPopupController();
        sideMenu.initPopup(this, this, container);

        dataLoader = MatchingLoader.getInstance();
        // A reload runs when the loader's state is 1 or the DAO holds no entries. In that case the
        // progress bar is hidden and the list is shown straight away, and RefreshAllCallback
        // receives the result.
        if (dataLoader.state == 1 || loadApplications().size() == 0) {
        	getLoadingProgressBar().setVisibility(View.GONE);
        	getListView().setVisibility(View.VISIBLE);
            
        	dataLoader.load(this, new RefreshAllCallback(this), false, null);
        } else {
        	// Otherwise the stored locale is compared with the device's country code. For example,
        	// a stored "JP" on a device reporting "US" triggers a load with SaveResultCallback;
        	// matching values start no load.
        	String currentLocale = PrefsKeys.appPreferenceLocale.getValue(this);
        	boolean isNewLocale = !currentLocale.equals(Locale.getDefault().getCountry());
        	
        	if (isNewLocale) {
        		getLoadingProgressBar().setVisibility(View.GONE);
        		getListView().setVisibility(View.VISIBLE);
        		
        		dataLoader.load(this, new SaveResultCallback(this), false, null);
        	}
        }
        
		LayoutInflater actionBarInflater = LayoutInflater.from(this);
        View actionBarWidget = actionBarInflater.inflate(
        								R.layout.actionbar_customwidget_apppreference, 
        								null);
        // The custom action bar widget goes into the action bar's widget container. Its settings
        // button gets an ActionClickListener with code 9.
        actionBarLayout.widgetContainer.addView(actionBarWidget);
        actionBarWidget.findViewById(R.id.apppreference_settings)
        				.setOnClickListener(new ActionClickListener(AppPreferenceListActivity.this, 9));

        // The list is built from the DAO as it stands now, whether or not a load was started
        // above.
        List<AppMatchItem> entries = loadApplications();
        buildPreferenceList(entries);

        UltTracker.logViewForType(this, UltConst.PageType.APP_PREFERENCE);

        ScreenName.SETTING_PRIORITY_APP.sendLog();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Clears the sender for the same page type that onCreate logged a view for.
    	UltTracker.clearSender(UltConst.PageType.APP_PREFERENCE);
    }
    
    /**
     * Wraps findAll in a new ArrayList, so the caller gets its own list. Each call reads the DAO
     * again.
     */
    public final List<AppMatchItem> loadApplications() {
        return new ArrayList<AppMatchItem>(LauncherApplication.getInstance().getObvaTorPrefsDao().findAll());
    }
    
    /**
     * Rows are added in a fixed order: help header, global switch, spacer, one row per entry in
     * the given order, then footer. An empty list yields only those four fixed rows.
     * setAdapterItems then receives the whole list.
     */
    public final void buildPreferenceList(List<AppMatchItem> entries) {
        List<SettingsItem> list = new ArrayList<SettingsItem>();
        list.add(new HelpHeaderItem(getString(R.string.appprefs_settings_description)));

        PrefSwitchItem switchItem = new PrefSwitchItem(this, 0,
                R.string.appprefs_settings_global_option_title,
                R.string.appprefs_settings_global_option_description);
        switchItem.bindPref(PrefsKeys.appPreferenceEnabled);
        // The switch is bound to appPreferenceEnabled, the same preference each row's isEnabled
        // reads.
        switchItem.setCheckedListener(new CheckedChangeListener(this, 0));
        list.add(switchItem);

        list.add(new SpaceItem());
        for (AppMatchItem entry : entries) {
            list.add(new AppPreferenceRow(sideMenu, entry));
        }
        
        list.add(new FooterItem());
        setAdapterItems(list);
    }
}
