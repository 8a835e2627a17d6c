package com.quabevik.aqua.launcher.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherPrefs;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeriodOfUseTest {

    private PeriodOfUse installedDaysAgo(long days) {
        Context context = RuntimeEnvironment.getApplication();
        long installed = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        LauncherPrefs.INSTANCE.getInstalledTime().setValue(context, installed, true);
        return PeriodOfUse.calculate(context);
    }

    @Test
    public void bucketsTheTimeSinceInstallFromTheStoredPreference() {
        assertEquals(PeriodOfUse.ONE_DAY, installedDaysAgo(2));
        assertEquals(PeriodOfUse.OVER_THREE_DAYS, installedDaysAgo(3));
        assertEquals(PeriodOfUse.OVER_ONE_WEEK, installedDaysAgo(10));
        assertEquals(PeriodOfUse.OVER_ONE_MONTH, installedDaysAgo(45));
    }
}
