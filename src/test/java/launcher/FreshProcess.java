package launcher;

import androidx.core.app.JobIntentService;

import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteInfoBadgeManager;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteTransactionManager;
import com.quabevik.aqua.launcher.notification.FenrevioServiceNotiState;
import com.quabevik.appwidget.AppWidgetHelper;
import com.quabevik.appwidget.AppWidgetViewManager;
import com.quabevik.appwidget.BuzzHomeAppWidgetManager;
import com.quabevik.appwidget.WidgetGlobal;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import account.store.AccountStore;
import app.oblaro.SelroVelPreferences;
import jp.co.weltalin.android.customlog.CustomLogConfig;
import jp.co.weltalin.approach.ApproachSession;

/**
 * A fresh process for each test, as Android starts one for an application: Robolectric keeps one class loader for
 * many test classes, so the process-wide holders would keep an earlier test's application, its databases and drawn
 * views. Robolectric calls this in the sandbox before it sets up each test's application
 * (META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(SQLiteTransactionManager.class, "sInstance", null); // the item store
        ReflectionHelpers.setStaticField(SQLiteInfoBadgeManager.class, "sInstance", null); // the badge store
        ReflectionHelpers.setStaticField(FenrevioServiceNotiState.class, "sNotificationState", null);
        AppWidgetHelper.instance = null; // the widget module: the application and its drawn widgets
        AppWidgetViewManager.instance = null;
        BuzzHomeAppWidgetManager.instance = null;
        WidgetGlobal.instance = null;
        AccountStore.instance = null; // the login SDK's account, on the application's preferences
        SelroVelPreferences.instance = null;
        CustomLogConfig.instance = null;
        ApproachSession.instance = new ApproachSession();
        // each service's enqueuer, with the application's JobScheduler
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }
}
