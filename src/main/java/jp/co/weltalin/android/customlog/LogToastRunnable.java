/*
 * Shows a long toast with the app name, a hierarchy id and a summary text, and provides static
 * helpers that build such a summary from a CustomLogList. buildSummary groups link entries by
 * module through collectModuleLinks. That method gives each link name a list of positions through
 * collectLinkPositions, and compressPositions then turns each list into ranges. Each result
 * becomes one summary line per module and link. Failures inside the helpers are swallowed, so they
 * give "" or partial results rather than throwing.
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LogToastRunnable implements Runnable {

    public Context context;
    public long hierarchyId;
    public String appName;
    public String summary;

    public LogToastRunnable(Context context, long hierarchyId, String appName, String summary) {
        this.context = context;
        this.hierarchyId = hierarchyId;
        this.appName = appName;
        this.summary = summary;
    }

    /**
     * Does nothing without a context. Toast.makeText throws on a thread that has no Looper, so run
     * this on one such as the main thread.
     */
    @Override
    public void run() {
        if (context != null) {
            String mes = appName + "ログ（HierarchyId: " + hierarchyId + "）\n" + summary;
            Toast.makeText(context, mes, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lines follow HashMap iteration order, not insertion order; for example {a=1} gives "a =
     * 1\n", and a null map gives "".
     */
    public static String mapToString(HashMap<String, String> map) {
        // "key1 = value1\nkey2 = value2\n"
        String result = "";
        try {
            if (map != null) {
                String lines = "";
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    lines += entry.getKey() + " = " + entry.getValue() + "\n";
                }
                result = lines;
            }
        } catch (Exception ex) {
            // nop
        }
        return result;
    }

    /**
     * The module key is _cl_module when it is a String, or that map's "name" when it is a map;
     * otherwise the key stays "", so links without a module share one empty-named group.
     */
    public static void collectModuleLinks(Object target, CustomLogMap ret) {
        try {
            if (target != null && target instanceof CustomLogMap) {
                Object modu = ((CustomLogMap) target).get("_cl_module");
                String key = "";
                try {
                    if (modu instanceof String) {
                        key = modu.toString();
                    } else if (modu instanceof CustomLogMap && ((CustomLogMap) modu).get("name") != null) {
                        modu = ((CustomLogMap) modu).get("name");
                        key = modu.toString();
                    }
                } catch (Exception ex) {
                    // nop
                }

                if (ret.get(key) == null) {
                    ret.put(key, new CustomLogMap()); // key of module.
                }
                collectLinkPositions(((CustomLogMap) target).get("links"), (CustomLogMap) ret.get(key));
            }
        } catch (Exception ex) {
            // nop
        }
    }

    /**
     * Usage:
     * collects the positions of links into a map of link name to position list
     * @param target Object that contain items
     * @param ret map that receives the results
     */
    public static void collectLinkPositions(Object target, CustomLogMap ret) {
        try {
            if (ret == null) {
                ret = new CustomLogMap();
            }
            if (target == null || !(target instanceof CustomLogList) || ((CustomLogList) target).size() == 0) {
                return;
            }
            for (Object obj : (CustomLogList) target) {
                String name = "";
                String position = "";
                if (obj == null || !(obj instanceof CustomLogMap)) { continue; }

                try {
                    if (((CustomLogMap) obj).get("name") != null) {
                        name = ((CustomLogMap) obj).get("name").toString();
                    }
                } catch (Exception ex) {
                    // nop
                }
                // Registering the name before the position check lets a link with no _cl_position
                // still show up in the summary, as a line without positions.
                if (!name.equals("") && ret.get(name) == null) {
                    ret.put(name, new ArrayList<String>());
                }

                if (name.equals("")) continue;

                try {
                    Object params = ((CustomLogMap) obj).get("params");
                    // Any position object is taken through toString, so an Integer 3 is stored as
                    // "3".
                    if (params != null && params instanceof CustomLogMap && ((CustomLogMap)params).get("_cl_position") != null) {
                        position = ((CustomLogMap)params).get("_cl_position").toString();
                    }
                } catch (Exception ex) {
                    // nop
                }

                if (!position.equals("")) {
                    ((List<String>)ret.get(name)).add(position);
                }
            }
        } catch (Exception ex) {
            // nop
        }
    }

    /**
     * Sorts the list in place as strings, so the caller's list is reordered and "10" sorts before
     * "2". Trace for ["2","3","10","5"]: sorted to "10","2","3","5", which gives "10", then the
     * run "2..3", then "5", joined as "10,2..3,5".
     */
    public static String compressPositions(Object target) {
        try {
            if (target == null || !(target instanceof List)) { return ""; }
            // A List that is not an ArrayList fails this cast, and the catch returns "".
            ArrayList<String> list = (ArrayList<String>) target;
            Collections.sort(list);

            String start = "";
            String prev = "";
            List<String> ret = new ArrayList<>();

            for (String pos : list) {
                // Only "0" or an optional minus followed by a digit string without a leading zero
                // counts as numeric. Anything else, such as "01" or "a", closes the open run and
                // is emitted on its own.
                boolean b = pos.equals("0") ? true : Pattern.compile("^[-]?[1-9][0-9]*$").matcher(pos).find();
                if (!b) {
                    if (!start.equals("")) {
                        if (!start.equals(prev)) {
                            start += ".." + prev;
                        }
                        ret.add(start);
                        start = prev = "";
                    }
                    ret.add(pos);
                    continue;
                }

                if (start.equals("")) {
                    start = pos;
                    prev = pos;
                    continue;
                }

                try {
                    // A digit string beyond int range throws here; the catch skips that entry and
                    // leaves the current run open.
                    int iPos = Integer.parseInt(pos);
                    int iPrev = Integer.parseInt(prev);
                    if (iPrev + 1 == iPos) {
                        prev = pos;
                        continue;
                    }

                    // 連続していない場合
                    if (start.equals(prev)) {
                        ret.add(start);
                    } else {
                        ret.add(start + ".." + prev);
                    }
                    start = pos;
                    prev = pos;
                } catch (Exception ex) {
                    // nop
                }
            }

            // Emits the last open run after the loop, as one value or as "start..end".
            if (!start.equals("")) {
                if (start.equals(prev)) {
                    ret.add(start);
                } else {
                    ret.add(start + ".." + prev);
                }
            }

            return CustomLogUtils.joinValues(ret, ','); // "0,1,3..5,8"

        } catch (Exception ex) {
            // nop
        }
        return "";
    }

    /**
     * Each line is "module, link, positions", or "module, link" when the link has no positions, or
     * just "module" when the module has no links. For example, links named banner at positions 1,
     * 2 and 3 in module top give "top, banner, 1..3\n". A null list throws and yields "".
     */
    public static String buildSummary(CustomLogList loglist) {
        try {
            String ret = "";
            CustomLogMap links_tmp = new CustomLogMap();
            for (Object obj : loglist) {
                collectModuleLinks(obj, links_tmp);
            }
            for (Map.Entry<String, Object> module : links_tmp.entrySet()) {
                String moduleName = module.getKey();
                if (module.getValue() instanceof CustomLogMap && ((CustomLogMap) module.getValue()).size() != 0) {
                    // for each (link & positions)
                    for (Map.Entry<String, Object> linkName : ((CustomLogMap) module.getValue()).entrySet()) {
                        String linkNameStr = linkName.getKey();
                        String positions = compressPositions(linkName.getValue());
                        if (!positions.equals("")) {
                            ret += moduleName + ", " + linkNameStr + ", " + positions + "\n";
                        } else {
                            ret += moduleName + ", " + linkNameStr + "\n";
                        }
                    }
                } else {
                    ret += moduleName + "\n";
                }
            }

            return ret;
        } catch (Exception ex) {
            return "";
        }
    }
}
