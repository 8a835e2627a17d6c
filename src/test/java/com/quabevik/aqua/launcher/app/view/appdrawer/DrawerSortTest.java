package com.quabevik.aqua.launcher.app.view.appdrawer;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Panel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 9 (app drawer): the saved sort order decides the drawer's list; folders give up their apps.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerSortTest {

    private static ApplicationItem launched(int count) {
        ApplicationItem item = new ApplicationItem();
        item.setLaunchCount(count);
        return item;
    }

    @Test
    public void byAppFrequencyListsMostLaunchedFirst() {
        Application app = RuntimeEnvironment.getApplication();
        SortBy.saveCurrentSortBy(app, SortBy.BY_APP_FREQUENCY);

        ApplicationItem rare = launched(1), mid = launched(5), often = launched(9);
        Folder folder = new Folder();
        folder.addChild(mid);
        Panel panel = new Panel();
        panel.addChild(rare);
        panel.addChild(folder);
        panel.addChild(often);
        AllApps allApps = new AllApps();
        allApps.addChild(panel);

        AppDrawerViewModel model = new AppDrawerViewModel(app);
        model.setAllApps(allApps);
        assertEquals(SortBy.BY_APP_FREQUENCY, SortBy.getCurrentSortBy(app));
        assertEquals(Arrays.asList(often, mid, rare), model.getSortedItems(true));
    }
}
