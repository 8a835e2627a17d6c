/*
 * Declares storage for AppMatchItem entries looked up by an app kind string, each with a default
 * ComponentName and a title. refreshAll takes a whole list, and entries can also be deleted by
 * package name.
 */
package com.quabevik.aqua.launcher.model.dao;

import android.content.ComponentName;

import app.quatalio.AppMatchItem;

import java.util.List;

public interface ObvaTorPrefsDao {

    public int count();
    public List<AppMatchItem> findAll();
    public void refreshAll(List<AppMatchItem> dataArray);

    public void deleteByPackageName(String packageName);

    public void updatePrefsValue(String appKind, ComponentName defaultComp);
    public ComponentName getComponentName(String appKind);
    public String getAppKindTitle(String appKind);
    public void clear();

    public void delete(String appKind);

    public boolean hasContainsAppkind(String appKind);
}
