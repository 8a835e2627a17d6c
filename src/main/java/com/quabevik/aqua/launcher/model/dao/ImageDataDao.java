/*
 * Declares storage for ImageData records looked up by URI. findAll returns a map of strings to
 * records, and other lookups narrow by content type, subtype and folder, with an ASC variant of
 * the folder lookup. count has three overloads: with no filter, by MIME type, and by MIME type and
 * subtype. Two methods return sets of folder names.
 */
package com.quabevik.aqua.launcher.model.dao;

import com.quabevik.aqua.launcher.model.ImageData;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ImageDataDao {
    public void add(ImageData data);
    public boolean delete(String mUri);
    Map<String, ImageData> findAll();
    List<ImageData> findByType(final String contentType);
    ImageData findByUri(final String mUri);
    void update(ImageData imageData);
    void clear();
    public void externalToInternal();
    public List<ImageData> findByTypes(final String contentType, final String subType);
    public List<ImageData> findByTypesAndFolder(final String contentType, final String subType, final String folder);
    public List<ImageData> findByTypesAndFolderASC(final String contentType, final String subType, final String folder);
    public ImageData findByAnimatedUri(String animatedUri);
    public int count();
    public int count(String mimeType);
    public int count(String mimeType, String subType);
    
    public Set<String> getAllFolderNames(String contentSubType);
    public Set<String> getAllFolderNameByContentType(final String contentMimeType, final String contentSubType);
}
