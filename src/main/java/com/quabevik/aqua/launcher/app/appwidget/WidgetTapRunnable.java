package com.quabevik.aqua.launcher.app.appwidget;

import app.function.ThrowingRunnable;
import app.widget.loader.WidgetResolverConfig;

import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.FakePackageData;
import com.quabevik.aqua.launcher.model.dao.FakePackageDataDao;

/**
 * Widget steps run as rx Actions; kind picks the step. 0: binds a fake widget item of the theme
 * chooser's workspace to its installed provider. 1: the widget sync of a DefaultWidgetLoader has
 * finished, so its loader is ready. 2: stores a fake package unless one of that name is stored.
 */
public final class WidgetTapRunnable implements ThrowingRunnable {
    public final Object target;
    public final Object arg;
    public final int kind;

    public WidgetTapRunnable(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((ThemeChooserPanel) target).resolveFakeAppWidget((AppWidgetItem) arg);
                return;
            case 1:
                ((WidgetResolverConfig) arg).setEnabled(true);
                return;
            default:
                FakePackageDataDao dao = (FakePackageDataDao) target;
                FakePackageData fakePackageData = (FakePackageData) arg;
                if (dao.findOne(fakePackageData.getPackageName()) == null) {
                    dao.add(fakePackageData);
                }
        }
    }
}
