/*
 * Declares storage for InstallShortcutData looked up by URI. It offers an existence check, a
 * boolean delete, two listings ordered by date updated (one named WithoutData), and a date update
 * that takes a string.
 */
package com.quabevik.aqua.launcher.model.dao;

import com.quabevik.aqua.launcher.model.InstallShortcutData;

import java.util.List;

public interface InstallShortcutDataDao {
	void add(InstallShortcutData data);
	boolean delete(String uri);
	boolean isExist(String uri);
	List<InstallShortcutData> findAllOrderByDateUpdated();
	List<InstallShortcutData> findAllOrderByDateUpdatedWithoutData();
	void clear();
	public void updateDateUpdated(String packageUri, String dateUpdated);
	public int count();
}
