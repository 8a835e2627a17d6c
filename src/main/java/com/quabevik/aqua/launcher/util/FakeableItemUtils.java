package com.quabevik.aqua.launcher.util;

import android.content.ComponentName;
import android.content.Context;

import app.cache.FakeAppUtil;

import com.quabevik.aqua.launcher.app.view.FakeAppIconDrawable;
import com.quabevik.aqua.launcher.model.AbsItem;

/**
 * The names the item code calls for fake-item lookups; FakeAppUtil does the work.
 */
public final class FakeableItemUtils {
    private FakeableItemUtils() {
    }

    public static boolean isFake(AbsItem item) {
        return FakeAppUtil.isFakeItem(item);
    }

    /** Component of an application shortcut or a widget's provider; null for anything else. */
    public static ComponentName getAppComponentName(AbsItem item) {
        return FakeAppUtil.getComponentName2(item);
    }

    public static String getAppPackageName(AbsItem item) {
        return FakeAppUtil.getPackageName(item);
    }

    /** The app a fake item stands for; null for items that are not fake. */
    public static ComponentName getFakeItemAppComponentName(AbsItem item) {
        return FakeAppUtil.getFakeComponentName(item);
    }

    public static String getFakeItemAppPackageName(AbsItem item) {
        return FakeAppUtil.getFakePackageName(item);
    }

    public static FakeAppIconDrawable.FakeType getFakeTypeFromFakeItem(Context context, AbsItem item) {
        return FakeAppUtil.getFakeType(context, item);
    }
}
