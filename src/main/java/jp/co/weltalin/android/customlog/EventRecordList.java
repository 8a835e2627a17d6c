/*
 * A list of EventRecord maps that converts to and from a JSON array of objects: fromJson copies
 * each object's keys into a new record, and toJsonArray emits each record's toJSONObject.
 */
package jp.co.weltalin.android.customlog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class EventRecordList extends ArrayList<EventRecord> {
    /**
     * Empty input gives an empty list. An error on the array itself, such as invalid JSON or a
     * non-object element, is logged and returns the records built so far. An error inside one
     * element still adds that partly filled record.
     */
    public static EventRecordList fromJson(String data) {
        EventRecordList localRecords = new EventRecordList();
        try {
            if (CustomLogUtils.isNotEmpty(data)) {
                JSONArray jArray = new JSONArray(data);
                for (int i=0; i<jArray.length(); i++) {
                    String moduleString = jArray.getJSONObject(i).toString();
                    EventRecord eventRecord = new EventRecord();
                    try {
                        if (CustomLogUtils.isNotEmpty(moduleString)) {
                            JSONObject jy = new JSONObject(moduleString);
                            for(Iterator<String> e = jy.keys(); e.hasNext();) {
                                String k = e.next();
                                // Values are stored as JSONObject.get returns them, so nested
                                // objects and arrays stay JSON types.
                                eventRecord.put(k, jy.get(k));
                            }
                        }
                    } catch (Exception e) {
                        CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
                    }
                    localRecords.add(eventRecord);
                }
            }
        } catch (Exception e) {
            CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
        }
        return localRecords;
    }

    public EventRecordList() {
    }

    public JSONArray toJsonArray() {
        JSONArray jArray = new JSONArray();
        Integer eventsSize = size();
        for(Integer i = 0; i < eventsSize; i++) {
            EventRecord eventRecord = get(i);
            JSONObject jy = eventRecord.toJSONObject();
            jArray.put(jy);
        }
        return jArray;
    }
}
