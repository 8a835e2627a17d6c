/*
 * Builds link-tracking data: one module record (linkModule) holding the module name under
 * _cl_module and optional params, plus a list of link records. Each link record copies the given
 * page data, adds _cl_link, and converts every value to a string. Both are public fields that
 * build up across calls for a caller to read. Errors are reported through CustomLogUtils and
 * turned into a false return rather than thrown.
 */
package jp.co.weltalin.android.customlog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LinkModuleCreator {
    public EventRecord linkModule = null;
    public EventRecordList linkModules = null;

    public LinkModuleCreator() {
        linkModule = new EventRecord();
        linkModules = new EventRecordList();
    }

    /**
     * モジュールの定義
     *
     * @param mod モジュール名
     * @param data モジュールのパラメータ
     */
    public final boolean setInternalModule(String mod, CustomLogPageData data) {
        // data may be null
        try {
            if (!CustomLogUtils.isNotEmpty(mod)) {
                return false;
            }
            // Params are written only when data is given, so a call without data leaves earlier
            // params in place while _cl_module is written on every call.
            if (data != null) {
                linkModule.put("params", data);
            }
            linkModule._put("_cl_module", mod);
            return true;
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogLinkModuleCreatorInternal.setInternalMod", e);
            return false;
        }
    }

    /**
     * リンク情報の追加・更新
     *
     * @param link リンク名
     * @param data リンクのパラメータ
     */
    public boolean addInternalLink(String link, CustomLogPageData data) {
        boolean ret = false;
        try {
            // Each successful call appends a new record; an empty name adds nothing and returns
            // false.
            if (CustomLogUtils.isNotEmpty(link)) {
                CustomLogPageData mergedData = new CustomLogPageData();
                if (data != null) {
                    mergedData.putAll(data.get());
                }
                // _cl_link is written after the copy of data.
                mergedData._put("_cl_link", link);
                EventRecord l = new EventRecord();
                l.putAll(convertToStringMap(mergedData));
                linkModules.add(l);
                ret = true;
            }
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogLinkModuleCreatorInternal.addInternalLinks", e);
        }

        return ret;
    }

    /**
     * Null values become "" and others their toString, so 3 becomes "3". On an error, the pairs
     * converted so far are returned.
     */
    public final HashMap<String, String> convertToStringMap(CustomLogPageData src) {
        HashMap<String, String> dst = new HashMap<String, String>();
        try {
            Iterator<?> i = src.entrySet().iterator();
            while (i.hasNext()) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, Object> pair = (Map.Entry<String, Object>)i.next();
                Object v = pair.getValue();
                dst.put(pair.getKey(), (v != null) ? v.toString() : "");
            }
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogLinkModuleCreatorInternal.convertPageDataToHashMap", e);
        }
        return dst;
    }
}
