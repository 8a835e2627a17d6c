/*
 * Declares storage for FavoriteMyIconData looked up by a URI string: add, update, lookup by URI,
 * listing, counting, clearing, and a delete that returns a boolean.
 */
package com.quabevik.aqua.launcher.model.dao;

import com.quabevik.aqua.launcher.model.FavoriteMyIconData;

import java.util.List;

public interface FavoriteMyIconDao {

    public void add(FavoriteMyIconData data);
    public boolean delete(String uri);
    public List<FavoriteMyIconData> findAll();
    public FavoriteMyIconData findByUri(String uri);
    public void update(FavoriteMyIconData data);
    public int count();
    public void clear();
}
