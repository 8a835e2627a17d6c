/*
 * Supplies the launcher's controller implementations by overriding GlobalControllerLoader's
 * factory methods, most of which return anonymous or nested classes built on the defrag and search
 * library classes. Several factories take a Context that the returned object keeps and uses later.
 * Preference reads and writes, the memory analyzer and alarm setup therefore act on the context
 * given at creation, not on any context passed to their methods. The update controller's
 * first-install hook seeds gesture, app drawer and notification preferences after the default
 * first-install work has run.
 */
package com.quabevik.aqua.launcher.app.yj;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.controller.AllAppsController;
import com.quabevik.aqua.launcher.app.controller.FloatingLauncherController;
import com.quabevik.aqua.launcher.app.controller.IconStyleSnackBarPolicy;
import com.quabevik.aqua.launcher.app.controller.BrineLorController;
import com.quabevik.aqua.launcher.app.controller.IntentController;
import com.quabevik.aqua.launcher.app.controller.LauncherUpdateController;
import com.quabevik.aqua.launcher.app.controller.MemOptimizerController;
import com.quabevik.aqua.launcher.app.controller.SearchServiceController;
import com.quabevik.aqua.launcher.app.controller.WorkspaceItemPopupMenuController;
import com.quabevik.aqua.launcher.app.controller.YahooJapanDefragLibCorePrefsController;
import com.quabevik.aqua.launcher.app.controller.YahooJapanWidgetLibCorePrefsController;
import com.quabevik.aqua.launcher.app.controller.impl.DefaultLauncherUpdateController;
import com.quabevik.aqua.launcher.app.global.GlobalControllerLoader;
import com.quabevik.aqua.launcher.app.brinelor.IntroView;
import com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState;
import com.quabevik.aqua.launcher.yjcore.R;
import com.quabevik.common.util.PrefsHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.weltalin.android.saloon.defrag.MemoryAnalyzer;
import jp.co.weltalin.android.saloon.defrag.MemoryNotificationManager;
import jp.co.weltalin.android.saloon.defrag.MemoryOperator;
import jp.co.weltalin.android.saloon.defrag.MemoryPrefs;
import jp.co.weltalin.android.saloon.defrag.MemoryStatus;
import jp.co.weltalin.android.saloon.defrag.MemoryStatusUtil;
import jp.co.weltalin.android.saloon.defrag.ui.DefragActivity;
import jp.co.weltalin.android.saloon.ui.SearchActivity;
import jp.co.weltalin.android.saloon.util.SearchPrefs;

public class YJControllerLoader extends GlobalControllerLoader {

    private static final PrefsHelper.BoolKey REAL_AFFILIATE_CPA_PASSED = new PrefsHelper.BoolKey("real_affiliate_cpa_passed", false);

    @Override
    public SearchServiceController createSearchServiceController() {
        return new YJSearchServiceController();
    }

    class YJIntentController implements IntentController {
        @Override
        public Intent createNotificationHelpPageIntent(Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(context.getString(R.string.help_web_url)));
            return intent;
        }
    }

    @Override
    public IntentController createIntentController() {
        return new YJIntentController();
    }

    class YJLauncherUpdateController extends DefaultLauncherUpdateController {
        /**
         * Kept from the constructor because onLauncherFirstInstalled() takes no Context but still
         * has to write preferences.
         */
        private Context context;

        public YJLauncherUpdateController(Context context) {
            super(context);

            this.context = context;
        }

        @Override
        public void onLauncherFirstInstalled() {
            // The default first-install work runs first, so any value it wrote for the same keys
            // is overwritten below.
            super.onLauncherFirstInstalled();

            // Each gesture action is stored as an intent URI string from toUri(0); the
            // preferenceSummary extra holds a string resource id (an int), not the text itself.
            Intent showNotiIntent = new Intent("com.quabevik.aqua.launcher.home.intent.action.SHOW_NOTIFICATIONS")
                    .addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
                    .putExtra("preferenceSummary", R.string.action_show_notification);
            // A two-finger downward glide gets the notifications command, and the one-finger
            // downward glide below gets the launcher menu command.
            HomePrefs.GESTURE_TWO_FINGER_DOWN_GLIDE_ACTION.setValue(context, showNotiIntent.toUri(0));

            Intent showMenuIntent = new Intent("com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_MENU")
                    .addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND")
                    .putExtra("preferenceSummary", R.string.action_launcher_menu);
            HomePrefs.GESTURE_DOWN_GLIDE_ACTION.setValue(context, showMenuIntent.toUri(0));

            // Stores 15 as the app drawer transparency value and marks the help page as already
            // entered.
            HomePrefs.APPDRAWER_TRANSPARENCY.setValue(context, 15);

            FenrevioServiceNotiState.NOTIFICATION_IS_HELP_PAGE_ENTERED.setValue(context, true);

        }


    }

    @Override
    public LauncherUpdateController createLauncherUpdateController(final Context context) {
        return new YJLauncherUpdateController(context);
    }

    @Override
    public AllAppsController createAllAppsController() {
        return new AllAppsController() {
            // Appended to the package name in getExcludeComponentNames, so for a package a.b the
            // excluded component is a.b/a.b.LauncherActivity.
            private static final String homeActivityClassName = ".LauncherActivity";

            @Override
            public void onSortAllAppsFirstInstalled(Context context, List<ComponentName> apps) {
                // Moves the search activity to the front only if it is in the list. remove()
                // returns false when it is absent, and the list is then left unchanged. For
                // example, [A, S, B] becomes [S, A, B]. The list passed in must be mutable.
                ComponentName yjSearchActivity = new ComponentName(context.getPackageName(), SearchActivity.class.getCanonicalName());
                if (apps.remove(yjSearchActivity)) {
                    apps.add(0, yjSearchActivity);
                }
            }

            @Override
            public Collection<ComponentName> getExcludeComponentNames(Context context) {
                // Builds a new set of exactly two components to exclude: the home activity and
                // DefragActivity, both in this app's package.
                Set<ComponentName> result = new HashSet<ComponentName>();

                ComponentName cmpName = new ComponentName(context.getPackageName(), context.getPackageName() + homeActivityClassName);
                result.add(cmpName);

                cmpName = new ComponentName(context.getPackageName(),
                        DefragActivity.class.getCanonicalName());
                result.add(cmpName);

                return result;
            }
        };
    }

    @Override
    public BrineLorController createBrineLorController() {
        return new BrineLorController() {
            @Override
            public IntroView createIntroView(Context context) {
                return new YJIntroView(context);
            }

            @Override
            public boolean onCheckCPAPass(Context context) {
                return false;
            }
        };
    }

    @Override
    public WorkspaceItemPopupMenuController createWorkspaceItemPopupMenuController() {
        return new YJWorkspaceItemPopupMenuController();
    }

    @Override
    public IconStyleSnackBarPolicy createIconStyleSnackBarPolicy() {
        return new YJIconStyleSnackBarPolicyImpl();
    }

    @Override
    public FloatingLauncherController createFloatingLauncherController(Context context) {
        // Returns a plain FloatingLauncherController; the context is not used.
        return new FloatingLauncherController();
    }

    @Override
    public MemOptimizerController createMemOptimizerController(final Context context) {
        return new MemOptimizerController() {
            // One analyzer per controller, bound to the factory's context and reused by every
            // operateMemAnalyzer call.
            private MemoryAnalyzer analyzer = new MemoryAnalyzer(context);

            @Override
            public Intent createRunOptimizerIntent(Context context) {
                return new Intent(context, DefragActivity.class);
            }

            @Override
            public String levelToText(Context context, int level) {
                // MemoryStatusUtil maps the level to a string resource id, which is then resolved
                // with the method's context.
                return context.getString(MemoryStatusUtil.levelToText(level));
            }

            @Override
            public void operateMemAnalyzer(final MemOptimizerController.OperatorCallback callback) {
                // Adapts the library callback to the controller's callback: on success only the
                // status level is passed on, and a failure is forwarded unchanged.
                analyzer.operate(new MemoryOperator.OperatorCallback() {
                    @Override
                    public void onSuccess(MemoryStatus status) {
                        callback.onSuccess(status.getLevel());
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onConfigLoaded() {
                // Alarm setup uses the context given to createMemOptimizerController, not a
                // per-call one.
                MemoryNotificationManager.setupAlarmManager(context);
            }
        };
    }

    @Override
    public YahooJapanDefragLibCorePrefsController createDefragLibCorePrefsController(final Context context) {
        // Exposes MemoryPrefs keys and reads or writes the ad targeting gender through the context
        // captured here.
        return new YahooJapanDefragLibCorePrefsController() {
            @Override
            public PrefsHelper.BoolKey getMemoryNotificationSettingPrefsHelper() {
                return MemoryPrefs.MEMORY_NOTIFICATON_SETTING;
            }

            @Override
            public PrefsHelper.StringKey getMemoryAdTargetingGenderPrefsHelper() {
                return MemoryPrefs.MEMORY_AD_TARGETING_GENDER;
            }

            @Override
            public void setValueAdTargetingGender(String value) {
                MemoryPrefs.MEMORY_AD_TARGETING_GENDER.setValue(context, value);
            }

            @Override
            public String getValueAdTargetingGender() {
                return MemoryPrefs.MEMORY_AD_TARGETING_GENDER.getValue(context);
            }

            @Override
            public String getStringFemale() {
                return "female";
            }

            @Override
            public String getStringNonTarget() {
                return "non_target";
            }
        };
    }

    @Override
    public YahooJapanWidgetLibCorePrefsController createWidgetLibCorePrefsController(final Context context) {
        // Exposes only the search browser setting key from SearchPrefs; the context is not used.
        return new YahooJapanWidgetLibCorePrefsController() {
            @Override
            public PrefsHelper.StringKey getSearchBrowserSettingPrefsHelper() {
                return SearchPrefs.SEARCH_BROWSER_SETTING;
            }
        };
    }

}
