/*
 * XML root for a saved preferences snapshot: a creation date as a child element and the list of
 * PrefValueEntry records, with plain accessors for the serializer.
 */
package com.quabevik.aqua.launcher.app.backup;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class PersistentPrefsValues {
    @Element
    private String dateCreated;
    @ElementList
    private List<PrefValueEntry> prefValues;

    public String getDateCreated() {
        return dateCreated;
    }

    public List<PrefValueEntry> getPrefValues() {
        return prefValues;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setPrefValues(List<PrefValueEntry> prefValues) {
        this.prefValues = prefValues;
    }

}
