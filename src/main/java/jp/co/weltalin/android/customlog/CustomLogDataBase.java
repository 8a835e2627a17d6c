/*
 * Stores an event's key-value parameters in a thread-safe map and turns them into JSON. Values
 * enter through the put overloads: _put takes any object whose string form is non-empty,
 * putInternal validates key and value and stores the string form, and putAll copies maps without
 * any check. toJSONObject walks the map and expands nested parameter objects and record lists into
 * JSON; subclasses such as CustomLogDefault share all of this.
 */
package jp.co.weltalin.android.customlog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class CustomLogDataBase {

    private ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<String, Object>();

    /**
     * Rejects an empty key and a null or empty-string value by returning null. Otherwise it stores
     * the object itself, not its string form, and returns it.
     */
    public Object _put(String key, Object obj) {
        if (CustomLogUtils.isNotEmpty(key) == false) {
            return null;
        }
        String val = obj == null ? "" : obj.toString();
        if (CustomLogUtils.isNotEmpty(val) == false) {
            return null;
        }
        params.put(key, obj);
        return obj;
    }

    public void clear() {
        params.clear();
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return params.entrySet();
    }

    /**
     * Two objects are equal when their classes match and their maps are equal, or, failing that,
     * when both maps print the same string.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CustomLogDataBase other = (CustomLogDataBase) obj;
        if (params == null) {
            if (other.params != null) {
                return false;
            }
        } else if (!params.equals(other.params)) {
            if (!this.toString().equals(other.toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the live map, so changes made by callers show up in this object.
     */
    public ConcurrentHashMap<String, Object> get() {
        return params;
    }

    public Object getByKey(String key) {
        if (CustomLogUtils.isNotEmpty(key) == false) {
            return null;
        }
        if (params.containsKey(key)) {
            return params.get(key);
        }
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((params == null) ? 0 : params.hashCode());
        return result;
    }

    /**
     * The number is stored as its decimal string; for example, 42 becomes "42".
     */
    public Object put(String key, long l) {
        return putInternal(key, Long.toString(l));
    }

    public Object put(String key, Object obj) {
        return _put(key, obj);
    }

    public Object put(String key, String val) {
        return putInternal(key, val);
    }

    /**
     * Copies entries without validating keys or values.
     */
    public void putAll(HashMap<String, String> dic) {
        params.putAll(dic);
    }

    public void putAll(ConcurrentHashMap<String, Object> dic) {
        params.putAll(dic);
    }

    /**
     * Keys other than cs_unixtime_ms must pass isValidKey; == compares references, so only that
     * exact string instance skips the check. A null value becomes an empty string before
     * validation, and the string form is what gets stored.
     */
    public Object putInternal(String key, Object obj) {
        boolean isOk = (key == "cs_unixtime_ms")
                       ? true
                       : CustomLogULTUtil.isValidKey(key);
        if (isOk == false) {
            return null;
        }
        String val = obj == null ? "" : obj.toString();
        if (CustomLogULTUtil.isValidValue(val) == false) {
            return null;
        }
        params.put(key, val);
        return obj;
    }

    public int size() {
        return params.size();
    }

    public String toJSON() {
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject() {
        return toJSONObject(params);
    }

    /**
     * A JSONObject is returned as is. Parameter objects and concurrent or linked maps are walked
     * entry by entry, and any other type yields an empty object.
     */
    public JSONObject toJSONObject(Object obj) {
        JSONObject result = new JSONObject();
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }
        try {
            Map<String, Object> map = null;
            if ((obj instanceof CustomLogPageData) || (obj instanceof EventRecord)
                    || (obj instanceof CustomLogDefault)) {
                map = ((CustomLogDataBase) obj).get();
            } else if ((obj instanceof ConcurrentHashMap) || (obj instanceof LinkedHashMap)) {
                map = (Map<String, Object>) obj;
            }

            if (map != null) {
                Iterator<?> it = map.entrySet().iterator();
                while (it.hasNext()) {
                    @SuppressWarnings("unchecked") Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it
                                    .next();
                    Object key = null;
                    Object value = null;
                    Object val = map.get(entry.getKey());
                    // Strings stay strings, record lists become JSON arrays, nested parameter
                    // objects become JSON objects recursively, and other values go in unchanged.
                    if (val instanceof String) {
                        key = entry.getKey();
                        value = val.toString();
                    } else if (val instanceof EventRecordList) {
                        key = entry.getKey();
                        value = ((EventRecordList) (val)).toJsonArray();
                    } else if (val instanceof CustomLogDataBase) {
                        key = entry.getKey();
                        value = this.toJSONObject(val);
                    } else {
                        key = entry.getKey();
                        value = val;
                    }
                    result.put((String) key, value);
                }
            }
        } catch (Exception e) {
            // Any failure discards the partial output and returns an empty object.
            String sError = CustomLogUtils.getStackTraceString(e);
            CustomLogUtils.logError(sError);
            result = new JSONObject();
        }
        return result;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}

/**
 * The click parameters of a click event (module, link, index, position and the like); sent as the
 * event's "click" object.
 */
class CustomLogDefault extends CustomLogDataBase {
}
