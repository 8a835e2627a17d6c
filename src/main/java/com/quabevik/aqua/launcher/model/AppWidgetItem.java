/*
 * Cell item for a placed app widget, holding its widget id, provider component and an optional
 * fake-data record. An item with fake data counts as fake and draws a preview icon built from that
 * data. copyFrom and newCopy copy all of these fields when the source is also a widget item, and
 * only a real change of fake data bumps the version. The item can also tell whether it should go
 * when its provider's package is removed.
 */
package com.quabevik.aqua.launcher.model;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import com.quabevik.aqua.launcher.model.dao.annotation.Column;
import com.quabevik.aqua.launcher.model.dao.annotation.Entity;
import com.quabevik.aqua.launcher.view.InsetBitmapDrawable;

import app.search.SearchWidgetFilter;

import jp.co.weltalin.android.saloon.widget.OneTouchDialProvider;

@Entity
public class AppWidgetItem extends CellItem implements FakeableItem {
    /**
     * One filter shared by all instances, used to keep search widgets when a package is removed.
     */
    private static final SearchWidgetFilter SEARCH_APP_WIDGET_CHECKER = new SearchWidgetFilter();

    public static final int APPWIDGET_ID_UNDEFINED = -1;

    public static final String PROPERTY_APPWIDGETID = "appWidgetId";

    @Column
    private int appWidgetId = APPWIDGET_ID_UNDEFINED;

    @Column
    private ComponentName providerName;

    @Column
    private long parentFenrevioId;

    @Column
    private FakeItemData fakeData;

    public AppWidgetItem() {
    }

    public AppWidgetItem(int appWidgetId, ComponentName providerName) {
        this.appWidgetId = appWidgetId;
        this.providerName = providerName;
    }

    @Override
    public void copyFrom(AbsItem another) {
        super.copyFrom(another);

        // Widget fields are copied only from another AppWidgetItem; other sources leave them as
        // they were.
        if(another instanceof AppWidgetItem) {
            AppWidgetItem w = (AppWidgetItem)another;
            this.appWidgetId = w.appWidgetId;
            this.providerName = w.providerName;
            this.fakeData = w.fakeData;
            this.parentFenrevioId = w.parentFenrevioId;
        }
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    @Override
    public FakeItemData getFakeData() {
        return fakeData;
    }

    @Override
    public Drawable getFakeIcon() {
        // Needs fake data to be set, as isFake reports; with null fakeData the first field read
        // throws.
        InsetBitmapDrawable icon = new InsetBitmapDrawable(this.fakeData.getIcon(), this.fakeData.getPreviewWidth(), this.fakeData.getPreviewHeight(),
                this.fakeData.getPreviewOffsetX(), this.fakeData.getPreviewOffsetY());
        return icon;
    }

    @Override
    public long getParentFenrevioId() {
        return parentFenrevioId;
    }

    public ComponentName getProviderName() {
        return providerName;
    }

    @Override
    public boolean isFake() {
        return (null != this.fakeData);
    }

    public boolean isOneTouchDialWidget() {
        // This is a substring match on the provider class name, so providerName must be set.
        return providerName.getClassName().contains(OneTouchDialProvider.class.getName());
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    @Override
    public void setFakeData(FakeItemData fakeData) {
        // Null to null is no change. Null to data, or (by the usual equals contract) data to null,
        // counts as a change, as does data that fails equals. So setting an equal record twice
        // bumps the version only once.
        final boolean dataModified = this.fakeData == null ? fakeData != null : !this.fakeData.equals(fakeData);
        if(dataModified) {
            this.fakeData = fakeData;
            updateVersion();
        }
    }

    @Override
    public void setParentFenrevioId(long parentFenrevioId) {
        // Unlike setFakeData, this setter and the other plain setters do not bump the version.
        this.parentFenrevioId = parentFenrevioId;
    }

    public void setProviderName(ComponentName providerName) {
        this.providerName = providerName;
    }

    public boolean shouldRemoveOnPacageRemoved(String packageName) {
        return (getProviderName().getPackageName().equals(packageName)
                && !SEARCH_APP_WIDGET_CHECKER.isSearchWidget(this));
    }

    @Override
    public AppWidgetItem newCopy() {
        AppWidgetItem i = new AppWidgetItem();
        i.copyFrom(this);
        return i;
    }
}
