package jp.co.weltalin.android.saloon.widget;

import static launcher.AddWidgetTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.brinelor.BrineLorActivity;
import com.quabevik.aqua.launcher.buzzhome.LauncherActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.Panel;

import java.util.Map;

import jp.co.weltalin.android.saloon.ui.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** On the running home, the search widget's update broadcast gives it a view whose tap opens SearchActivity, whose searches carry the widget's fr. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class SearchWidgetTapTest {

    @Test
    public void tappingTheWidgetOpensSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the widget, bound to its provider, placed on the running home's current panel
        BrineLorActivity.SKIP_INSTALL_WIZARD_PREF.setValue(app, true);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < 400 && !home.isDesktopLoaded(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, SearchWidgetProvider.class);
        int id = 21; // the id the home's widget host holds it by
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
        AppWidgetItem item = new AppWidgetItem(id, info.provider);
        item.getCellRect().set(0, 0, 4, 1);
        ((Panel) home.workspace.getDesktop().getChildAt(home.workspaceView.getDesktopView().getCurrentPage())).addChild(item);
        LauncherApplication.getInstance().getItemDao().save(item);
        home.bindWorkspace(home.workspace);
        shadowOf(Looper.getMainLooper()).idle();
        new SearchWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));

        // the system's side: the views the provider posted go to the home's view of the widget
        ViewGroup panel = (ViewGroup) home.workspaceView.getDesktopView().getChildAt(home.workspaceView.getDesktopView().getCurrentPage());
        AppWidgetHostView widget = null; // a widget's view is a root namespace, which findViewWithTag passes over
        for (int c = 0; c < panel.getChildCount(); c++) if (panel.getChildAt(c).getTag() == item) widget = (AppWidgetHostView) panel.getChildAt(c);
        widget.updateAppWidget(ReflectionHelpers.getField(ReflectionHelpers.<Map<Integer, Object>>getField(
                shadowOf(AppWidgetManager.getInstance(app)), "widgetInfos").get(id), "lastRemoteViews"));
        shadowOf(Looper.getMainLooper()).idle();
        tap(widget.findViewById(R.id.widget_root_layout));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

        // A search from there is tagged as the widget's.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        EditText box = search.findViewById(R.id.search_box);
        box.setText("weather");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("saloon_widget", shadowOf(search).getNextStartedActivity().getData().getQueryParameter("fr"));
    }
}
