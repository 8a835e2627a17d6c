package com.quabevik.aqua.launcher.model.dao;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.LoaderListener;

import java.util.List;

/**
 * Stores the model items (desktop, panels, dock, folders, shortcuts, widgets).
 */
public interface ItemDao {
    /**
     * Inserts a new item (id -1) or updates a stored one; with property names, only those are
     * written.
     */
    void save(AbsItem item, String... onlyProperties);

    void delete(AbsItem item);

    void clear();

    Query query();

    /**
     * Filters for reading items; nothing is read until count, list or load.
     */
    interface Query {
        Query id(long id);

        Query type(Class<?> clazz);

        Query containerId(long containerId);

        Query matches(String key, Object value);

        Query orderBy(String orderBy);

        Query ascending();

        Query descending();

        int count();

        <T extends AbsItem> List<T> list(String... onlyProperties);

        <T extends AbsItem> void load(LoaderListener<T> listener, String... onlyProperties);
    }
}
