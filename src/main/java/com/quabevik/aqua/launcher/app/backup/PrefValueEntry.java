/*
 * Holds one preference as an XML record. The key name, type label and null and empty flags are
 * stored as attributes, and the value's string form is stored as element text.
 * createPrefValueEntry builds an entry from any object.
 */
package com.quabevik.aqua.launcher.app.backup;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class PrefValueEntry {
    @Attribute
    private String keyName;
    @Attribute
    private String type;
    @Attribute
    private boolean nullValue = false;
    @Attribute
    private boolean emptyValue = false;

    private String valueText;

    public static final String EMPTY_VALUE = "";

    /**
     * The XML serializer needs this no-argument constructor to create entries when reading.
     */
    public PrefValueEntry() {
    }

    public String getKeyName() {
        return keyName;
    }

    public String getType() {
        return type;
    }

    @Text(required = false)
    public String getValueText() {
        return valueText;
    }

    public boolean isEmptyValue() {
        return emptyValue;
    }

    public boolean isNullValue() {
        return nullValue;
    }

    public void setEmptyValue(boolean emptyValue) {
        this.emptyValue = emptyValue;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setNullValue(boolean nullValue) {
        this.nullValue = nullValue;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Text(required = false)
    public void setValueText(String valueText) {
        this.valueText = valueText;
    }

    public static PrefValueEntry createPrefValueEntry(String key, Object value, String type) {
        PrefValueEntry prefValueEntry = new PrefValueEntry();


        prefValueEntry.setKeyName(key);
        // String.valueOf turns null into the text "null", so only nullValue tells a real null
        // apart.
        prefValueEntry.setValueText(String.valueOf(value));
        prefValueEntry.setType(type);
        prefValueEntry.setNullValue(value == null);
        // True only for a String equal to ""; values such as 0 or false are never flagged empty.
        prefValueEntry.setEmptyValue(EMPTY_VALUE.equals(value));

        return prefValueEntry;
    }
}
