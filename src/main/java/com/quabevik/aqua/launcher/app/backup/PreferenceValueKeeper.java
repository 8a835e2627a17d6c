/*
 * Snapshots chosen preference values in memory, writes them to a file as XML using the Simple XML
 * Persister, and later writes them back into the default SharedPreferences. The flow is that
 * backupKeyValue is called once per key to capture its current value, then writeValues turns the
 * snapshots into typed entries and serializes them. Later, the static restorePersistantPrefValues
 * reads that file, applies every entry through the setter that matches its type, and deletes the
 * file. The type tag that is written (the simple class name, such as "Long") is the same string
 * restore matches on, so the two sides must stay in step.
 */
package com.quabevik.aqua.launcher.app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quabevik.common.util.PrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class PreferenceValueKeeper {
    /**
     * Holds one snapshot per key, so backing up the same key twice keeps only the later value;
     * writeValues empties it.
     */
    private Map<PrefsHelper.Key<?>, Object> valuesMap = new HashMap<PrefsHelper.Key<?>, Object>();
    private Context context;


    public PreferenceValueKeeper(Context context) {
        this.context = context;
    }


    /**
     * Returns quietly when the file is absent. Any failure while reading, parsing or applying is
     * printed and swallowed, and the finally block deletes the file whatever the outcome.
     */
    public static void restorePersistantPrefValues(Context context, File targetFile) {
        if (targetFile.exists() == false)
            return ;

        try {
            FileInputStream is = new FileInputStream(targetFile);

            Serializer serializer = new Persister();
            PersistentPrefsValues persistantPrefs;
            try {
                // The inner finally closes the stream even when parsing throws, before the outer
                // catch handles the error.
                persistantPrefs = serializer.read(PersistentPrefsValues.class, is);
            } finally {
                is.close();
            }

            List<PrefValueEntry> entries = persistantPrefs.getPrefValues();
            if (entries != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();

                for (PrefValueEntry entry : entries) {
                    String key = entry.getKeyName();
                    String valueType = entry.getType();
                    String valueText = entry.getValueText();

                    // Tags are compared with simple class names; an entry whose tag is none of the
                    // four is skipped. A malformed number makes valueOf throw, which skips the
                    // commit below, so no entry from that file is stored.
                    if (valueType.equals(Long.class.getSimpleName())) {
                        editor.putLong(key, Long.valueOf(valueText));
                    } else if (valueType.equals(Integer.class.getSimpleName())) {
                        editor.putInt(key, Integer.valueOf(valueText));
                    } else if (valueType.equals(Boolean.class.getSimpleName())) {
                        editor.putBoolean(key, Boolean.valueOf(valueText));
                    } else if (valueType.equals(String.class.getSimpleName())) {
                        // Null and empty strings are told apart by flags on the entry rather than
                        // by the stored text.
                        if (entry.isNullValue()) {
                            editor.putString(key, null);
                        } else if (entry.isEmptyValue()) {
                            editor.putString(key, "");
                        } else {
                            editor.putString(key, valueText);
                        }
                    }
                }

                // Commits once after the loop, so either all parsed entries land together or, if
                // the loop throws, none do.
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            targetFile.delete();
        }
    }

    /**
     * Reads the value at call time; later changes to the preference are not reflected unless this
     * is called again.
     */
    public void backupKeyValue(PrefsHelper.Key<?> key) {
        this.valuesMap.put(key, key.getValue(context));
    }

    /**
     * Derives each entry's type tag from the key's subclass and drops keys of any other kind.
     * Serialization errors propagate to the caller.
     */
    public void writeValues(File targetFile) throws Exception {
        Set<PrefsHelper.Key<?>> keys = this.valuesMap.keySet();
        if (keys != null) {
            List<PrefValueEntry> prefValueEntries = new ArrayList<PrefValueEntry>();
            for (PrefsHelper.Key<?> key : keys) {
                Object value = valuesMap.get(key);
                String type = null;
                if (key instanceof PrefsHelper.LongKey) {
                    type = Long.class.getSimpleName();
                } else if (key instanceof PrefsHelper.IntKey) {
                    type = Integer.class.getSimpleName();
                } else if (key instanceof PrefsHelper.BoolKey) {
                    type = Boolean.class.getSimpleName();
                } else if (key instanceof PrefsHelper.StringKey) {
                    type = String.class.getSimpleName();
                }

                if (type != null) {
                    PrefValueEntry entry = PrefValueEntry.createPrefValueEntry(key.getName(), value, type);
                    prefValueEntries.add(entry);
                }
            }
            // The map is cleared before the file is written, so if saving throws, the snapshots
            // are gone.
            this.valuesMap.clear();

            // When nothing qualifies, no file is created, and a later restore simply finds no file
            // and returns.
            if (prefValueEntries.isEmpty() == false) {
                savePersistantPrefsValueToFile(prefValueEntries, targetFile);
            }
        }
    }

    /**
     * Opening a FileOutputStream on the target replaces any existing content. The creation time is
     * stored as the current time's default string form.
     */
    private void savePersistantPrefsValueToFile(List<PrefValueEntry> values, File targetFile) throws Exception {
        PersistentPrefsValues persistantPrefs = new PersistentPrefsValues();
        persistantPrefs.setPrefValues(values);
        persistantPrefs.setDateCreated(Calendar.getInstance().getTime().toString());

        FileOutputStream os = new FileOutputStream(targetFile);

        Serializer serializer = new Persister();
        try {
            serializer.write(persistantPrefs, os);
        } finally {
            os.close();
        }
    }

    private void test() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.commit();
    }
}
