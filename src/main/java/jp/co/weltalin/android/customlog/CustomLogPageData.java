/*
 * Parses a JSON object string into a new CustomLogPageData by copying each top-level key and value
 * through _put. Nested objects and arrays stay as the values org.json returns. Empty input, or
 * text that fails to parse, gives an empty instance, and any error is logged.
 */
package jp.co.weltalin.android.customlog;

import java.util.Iterator;

import org.json.JSONObject;

public class CustomLogPageData extends CustomLogDataBase {
  public static CustomLogPageData fromJSON(String pageData) {
    CustomLogPageData customLogPageData = new CustomLogPageData();
    try {
      if (CustomLogUtils.isNotEmpty(pageData)) {
        JSONObject jsonObj = new JSONObject(pageData);
        Iterator<String> i = jsonObj.keys();
        while (i.hasNext()) {
          String key = i.next();
          customLogPageData._put(key, jsonObj.get(key));
        }
      }
    } catch (Exception e) {
      CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
    }
    return customLogPageData;
  }
}
