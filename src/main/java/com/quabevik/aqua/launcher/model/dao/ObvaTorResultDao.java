/*
 * Declares storage for ComponentRef results that link an app ComponentName to a candidate
 * ComponentName and a kind string, as addObvaTorData takes all three. Candidates can be updated,
 * read or deleted by app component or by package name, and getAppComponentName finds the app
 * component for a package name.
 */
package com.quabevik.aqua.launcher.model.dao;

import android.content.ComponentName;

import app.obvator.ComponentRef;

import java.util.List;

public interface ObvaTorResultDao {

    public List<ComponentRef> findAll();
    public void updateCandidateComponentName(ComponentName appCompName, ComponentName candCompName);
    public void updateCandidateComponentName(String pkgName, ComponentName candCompName);
    public ComponentName getCandidateComponentName(ComponentName appCompName);

    public void addObvaTorData(ComponentName appCompName, ComponentName candCompName, String kind);
    public int count();
    public void delete(ComponentName appCompName);
    public void deleteCandidateComponentName(String pkgName);
    public ComponentName getAppComponentName(String pkgName);
    public String getAppKind(ComponentName appCompName);
    public void clear();
}
