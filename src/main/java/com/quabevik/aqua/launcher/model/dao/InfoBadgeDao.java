/*
 * Declares storage for BadgeRecord entries that are found and deleted by an updater ID string,
 * plus add, update, list and clear.
 */
package com.quabevik.aqua.launcher.model.dao;

import java.util.List;

import app.infobadge.BadgeRecord;

public interface InfoBadgeDao {
    void add(BadgeRecord data);
    void update(BadgeRecord data);
    BadgeRecord find(String updaterId);
    List<BadgeRecord> findAll();
    void deleteByUpdaterId(String updaterId);
    void clear();
}
