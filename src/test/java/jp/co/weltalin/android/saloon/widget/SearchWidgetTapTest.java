package jp.co.weltalin.android.saloon.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quabevik.aqua.launcher.app.BuzzHomeApplication;

import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.saloon.ui.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 34: the search widget's update broadcast gives it a view whose tap opens SearchActivity, whose searches carry the widget's fr. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuzzHomeApplication.class)
public class SearchWidgetTapTest {

    @Test
    public void tappingTheWidgetOpensSearch() {
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SearchWidgetProvider.class, R.layout.search_widget);
        new SearchWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));

        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        widget.findViewById(R.id.widget_root_layout).performClick();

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
