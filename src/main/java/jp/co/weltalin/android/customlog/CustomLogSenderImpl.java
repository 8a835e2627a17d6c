/*
 * Turns app calls into log records and hands them to the shared CustomLogger singleton: clicks,
 * named events, screen views with module and link data, session starts, and link visibility
 * timing. Every record carries the interval set at initialization and a per-instance random asid,
 * so initialize must have run (both constructors do this) before anything is sent. Link identity
 * is shared state: getLinkIndex numbers each module's links in first-seen order, and clicks, views
 * and open/close timing all reuse that numbering. Open/close timing collects in viewTimeBuffer and
 * is sent as l_viewtime events, while flushAll closes every open link and drains all pending data.
 */
package jp.co.weltalin.android.customlog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class CustomLogSenderImpl {
    /**
     * Sixty-two symbols, so generateAsid reads each random value as base-62 digits.
     */
    private static final String ASID_CODE_CHARSET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Set in initialize; postLog, logClick, sendEvent and sendView read its enabled and logReport
     * switches.
     */
    public CustomLogConfig config;
    /**
     * Holds the application context rather than the Activity passed in, so the sender does not
     * keep an Activity alive; it stays null if initialize got a null context.
     */
    public Context context;
    public CustomLogMap options;
    /**
     * Parsed from the logInterval string in initialize and passed unchanged to every logger call;
     * it stays 0 when no interval is given.
     */
    public long interval;
    public CustomLogger logger;
    /**
     * The 24-character id from generateAsid, attached to every record sent through the logger.
     */
    public String asid;
    /**
     * Maps a key, either "_global_" or "name:value", to a position string; flushAll turns each
     * entry into a scrnpos event and then clears the map.
     */
    public HashMap<String, String> screenPositions = new HashMap<>();
    /**
     * Per-module lists of LinkKeys built with an empty module; a key's 1-based position in its
     * list is the link index that getLinkIndex hands out.
     */
    public HashMap<String, ArrayList<LinkKey>> linkIndexes = new HashMap<>();
    /**
     * Links that queueLinkOpen has opened and queueLinkClose has not yet closed, which keeps
     * duplicate open or close entries out of the buffer.
     */
    public HashSet<LinkKey> activeLinks = new HashSet<>();
    /**
     * Calling package of the Activity given to initialize; sendStart uses it when no referer is
     * passed.
     */
    public String referer = "";
    /**
     * Accumulates "+module:index#ts" and "+module:index~ts" entries until flushViewTime sends them
     * as one l_viewtime event.
     */
    public String viewTimeBuffer = "";

    /**
     * Value key for a link: module, link and position together identify it in activeLinks, while
     * getLinkIndex builds keys with an empty module so that lookups inside one module's list match
     * on link and position only.
     */
    public class LinkKey {
        public String link;
        public String module;
        public String position;

        public LinkKey(String mod, String ln, String pos) {
            this.module = "";
            this.link = "";
            this.position = "";
            this.module = mod;
            this.link = ln;
            this.position = pos;
        }

        /**
         * Fields compare pairwise, and a null field equals only a null field; the exact class
         * check means a subclass instance never equals a LinkKey. Example: ("m","a","") equals
         * ("m","a","") but not ("m","a",null).
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || LinkKey.class != obj.getClass()) {
                return false;
            }
            LinkKey key = (LinkKey) obj;
            String str = this.module;
            if (str == null && key.module != null) {
                return false;
            }
            String str2 = this.link;
            if (str2 == null && key.link != null) {
                return false;
            }
            String str3 = this.position;
            if (str3 == null && key.position != null) {
                return false;
            }
            String str4 = key.module;
            if (str4 == null && str != null) {
                return false;
            }
            String str5 = key.link;
            if (str5 == null && str2 != null) {
                return false;
            }
            String str6 = key.position;
            if (str6 == null && str3 != null) {
                return false;
            }
            if (str != null && str4 != null && !str.equals(str4)) {
                return false;
            }
            String str7 = this.link;
            if (str7 != null && (str5 = key.link) != null && !str7.equals(str5)) {
                return false;
            }
            String str8 = this.position;
            // By this point each field pair is either both null or both non-null and the earlier
            // pairs matched, so the position comparison decides the result.
            if (str8 == null || (str6 = key.position) == null || str8.equals(str6)) {
                return true;
            }
            return false;
        }

        /**
         * Consistent with equals, since equal fields give equal strings; different keys such as
         * ("ab","c","") and ("a","bc","") can share a hash, which HashSet tolerates because equals
         * still tells them apart.
         */
        public int hashCode() {
            return (this.module + this.link + this.position).hashCode();
        }
    }

    /**
     * Prepares the sender and starts the shared logger if needed, returning 0 on success and -1
     * when the logger could not be started; the constructors discard this result.
     */
    public final int initialize(Context czan, String aid, String logInterval) {
        Context cz = null;
        if (czan != null) {
            // Only an Activity exposes a calling package; other contexts leave referer at its
            // empty default.
            if (czan instanceof Activity) {
                this.referer = ((Activity) czan).getCallingPackage();
            }
            cz = czan.getApplicationContext();
        }
        // A null context leaves the field unchanged, which for a new instance means null.
        if (cz != null) {
            this.context = cz;
        }
        CustomLogger.isEmpty(aid);
        // An empty interval keeps the default 0; a non-numeric one makes Long.parseLong throw out
        // of the constructor.
        if (!CustomLogger.isEmpty(logInterval)) {
            this.interval = CustomLogger.isEmpty(logInterval) ? 0L : Long.parseLong(logInterval);
        }
        // Runs before any record can be sent, so every record carries an asid.
        generateAsid();
        this.logger = CustomLogger.getInstance();
        this.config = CustomLogConfig.getInstance();
        // start is called only when the logger is not already running, so several senders can
        // share one logger; it receives the application context.
        if (this.logger.isStarted() || this.logger.start(this.context, null)) {
            return 0;
        }
        return -1;
    }

    /**
     * Two-argument form: an empty interval, so interval stays 0.
     */
    public CustomLogSenderImpl(Context czan, String aid) {
        initialize(czan, aid, "");
    }

    public CustomLogSenderImpl(Context czan, String aid, String logInterval) {
        initialize(czan, aid, logInterval);
    }

    // Builds a 24-character random id from the charset, falling back to the current time.
    public final void generateAsid() {
        String str;
        try {
            // The product of two clocks seeds the generator; overflow does no harm because any
            // long is a valid seed, and the modulo only bounds its magnitude.
            long time = System.nanoTime() * System.currentTimeMillis();
            Random random = new Random();
            random.setSeed(time % Long.MAX_VALUE);
            int numberBase = ASID_CODE_CHARSET.length();
            String asidCode = "";
            // Six rounds of four base-62 digits make the 24 characters, lowest digit first.
            // Example: a random value of 100 gives 100%62=38 'M', then 1 'b', then 0 'a' twice, so
            // "Mbaa"; only the lowest four digits of each value are used.
            for (int i = 0; i < 6; i++) {
                int random32bit = random.nextInt(Integer.MAX_VALUE);
                for (int j = 0; j < 4; j++) {
                    int remainder = random32bit % numberBase;
                    random32bit /= numberBase;
                    asidCode = asidCode + String.valueOf(ASID_CODE_CHARSET.charAt(remainder));
                }
            }
            str = asidCode;
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogSenderImple.genAsid", e);
            str = String.valueOf(System.currentTimeMillis());
        }
        this.asid = str;
    }

    /**
     * Shows the record on screen only when both enabled and logReport are set; posting to the main
     * looper lets it be called from any thread.
     */
    public final void postLog(String label, String log) {
        if (this.config.enabled && this.config.logReport) {
            new Handler(Looper.getMainLooper()).post(new LogToastRunnable(this.context, this.interval, label, log));
        }
    }

    /**
     * Logs a click on one link and requires a non-null module and link; a null position becomes
     * empty. The click registers the link through getLinkIndex, so a link clicked before any view
     * gets the next free index.
     */
    public void logClick(String id, String module, String link, String position, HashMap<String, String> pageParams) {
        String errorMsg;
        String str = null;
        if (module == null) {
            errorMsg = "CustomLoggerError: Please check module.";
        } else if (link == null) {
            errorMsg = "CustomLoggerError: Please check link.";
        } else {
            if (position == null) {
                position = "";
            }
            // Invalid keys are removed from the caller's own map, so the caller sees the filtered
            // map afterwards.
            if (pageParams != null) {
                Iterator<String> it = pageParams.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (!CustomLogULTUtil.isValidPageParamKey(key)) {
                        it.remove();
                    }
                }
            }
            HashMap<String, String> logMap = new HashMap<>();
            logMap.put("_cl_module", module);
            logMap.put("_cl_link", link);
            logMap.put("_cl_position", position);
            // The same module, link and position always give the same index, matching what
            // sendView and the open/close timing report.
            logMap.put("_cl_index", String.valueOf(getLinkIndex(module, link, position)));
            // Whether a summary is built depends only on logReport here; postLog also requires
            // enabled. A failure while formatting yields an empty message instead of aborting the
            // click.
            if (this.config.logReport) {
                try {
                    String msg = module;
                    if (!link.equals("")) {
                        msg = (("" + module) + ", ") + link;
                    }
                    if (!position.equals("")) {
                        msg = (msg + ", ") + position;
                    }
                    String paramStr = LogToastRunnable.mapToString(pageParams);
                    if (!paramStr.equals("")) {
                        msg = (msg + "\nページパラメータ:\n") + paramStr;
                    }
                    str = msg;
                } catch (Exception e) {
                    str = "";
                }
                postLog("Click", str);
            }
            CustomLogPageData pageData = new CustomLogPageData();
            if (pageParams != null) {
                pageData.putAll(pageParams);
            }
            // Module, link and index go in through putInternal, while position goes through plain
            // put and is sent only when non-empty.
            CustomLogDefault linkParams = new CustomLogDefault();
            String logModule = logMap.get("_cl_module");
            String logLink = logMap.get("_cl_link");
            String logIndex = logMap.get("_cl_index");
            if (logModule != null) {
                linkParams.putInternal("_cl_module", logModule);
            }
            if (logLink != null) {
                linkParams.putInternal("_cl_link", logLink);
            }
            if (logIndex != null) {
                linkParams.putInternal("_cl_index", logIndex);
            }
            if (logMap.get("_cl_position") != null && !"".equals(logMap.get("_cl_position"))) {
                linkParams.put("_cl_position", logMap.get("_cl_position"));
            }
            this.logger.logClick(this.interval, this.asid, pageData, linkParams);
            return;
        }
        // Reached only when module or link is null; nothing is sent.
        CustomLogUtils.logError(errorMsg);
    }

    /**
     * A key is kept only if it passes both isValidKey and isValidPageParamKey; rejected keys are
     * removed from the caller's map before the event is reported and sent.
     */
    public void sendEvent(String eventName, HashMap<String, String> params) {
        // Only null is rejected; an empty name is still sent.
        if (eventName == null) {
            CustomLogUtils.logError("eventName is empty. not sent.");
            return;
        }
        if (params != null) {
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (!CustomLogULTUtil.isValidKey(key) || !CustomLogULTUtil.isValidPageParamKey(key)) {
                    it.remove();
                }
            }
        }
        if (this.config.logReport) {
            String msg = "";
            try {
                String nameStr = "イベント名: " + eventName;
                String paramStr = LogToastRunnable.mapToString(params);
                msg = !paramStr.equals("") ? nameStr + "\nページパラメータ:\n" + paramStr : nameStr;
            } catch (Exception e) {
            }
            // msg stays empty if formatting threw, and the report is still posted.
            postLog("Event", msg);
        }
        sendEventRaw(eventName, params);
    }

    /**
     * Sends one view event for screen from an option map holding "pageData" (a CustomLogMap of
     * page parameters) and "linkData" (a CustomLogList of module entries). A first pass validates
     * linkData into links, and a second pass converts links into an EventRecordList for
     * logger.logView; invalid entries are logged and dropped, and the view is still sent.
     */
    public void sendView(String screen, CustomLogMap option) throws CloneNotSupportedException {
        CustomLogList<CustomLogMap> linkData;
        String errorMsg;
        // The report step reads option before the null check below, so a null option only empties
        // the message through the outer catch.
        if (this.config.logReport) {
            String msg;
            try {
                Object linkDataObj = option.get("linkData");
                try {
                    linkData = new CustomLogList<>();
                    if (linkDataObj != null && (linkDataObj instanceof CustomLogList)) {
                        linkData = (CustomLogList) linkDataObj;
                    }
                } catch (Exception e) {
                    linkData = new CustomLogList<>();
                }
                Object pageDataObj = option.get("pageData");
                HashMap<String, String> pageData;
                try {
                    pageData = new HashMap<>();
                    if (pageDataObj != null && (pageDataObj instanceof HashMap)) {
                        pageData = (HashMap) pageDataObj;
                    }
                } catch (Exception e2) {
                    pageData = new HashMap<>();
                }
                msg = "リンクデータ:\n" + LogToastRunnable.buildSummary(linkData);
                String paramStr = LogToastRunnable.mapToString(pageData);
                if (!paramStr.equals("")) {
                    msg = msg + "ページパラメータ:\n" + paramStr;
                }
            } catch (Exception e3) {
                msg = "";
            }
            postLog("View", msg);
        }
        // pageData3 stays empty unless option carries a CustomLogMap under "pageData", whose
        // invalid keys are removed in place.
        CustomLogMap pageData3 = new CustomLogMap();
        if (option == null) {
            option = new CustomLogMap();
        }
        Object pageDataObj2 = option.get("pageData");
        if (pageDataObj2 instanceof CustomLogMap) {
            pageData3 = (CustomLogMap) pageDataObj2;
            Iterator<String> it = pageData3.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (!CustomLogULTUtil.isValidPageParamKey(key)) {
                    it.remove();
                }
            }
        }
        Object linkDataObj2 = option.get("linkData");
        CustomLogList<CustomLogMap> links = new CustomLogList<>();
        // A missing or wrongly typed linkData is logged, and the view is still sent with no links.
        if (!(linkDataObj2 instanceof CustomLogList)) {
            CustomLogUtils.logError("CustomLoggerError: Please check linkData.");
            links = null;
        } else {
            // Each element is a module entry: "_cl_module" is a name string or a map with "name"
            // and optional "params", and "links" must be a non-empty list. Every failure path sets
            // errorMsg and falls through to the single logError at the end of the loop body, while
            // the success path continues past it.
            Iterator it2 = ((CustomLogList) linkDataObj2).iterator();
            while (it2.hasNext()) {
                Object objData = it2.next();
                if (!(objData instanceof CustomLogMap)) {
                    errorMsg = "CustomLoggerError: Please check linkData's element.";
                } else {
                    CustomLogMap data = (CustomLogMap) objData;
                    Object objMd = data.get("_cl_module");
                    if (objMd == null) {
                        errorMsg = "CustomLoggerError: Please check module key's value.";
                    } else {
                        String module = "";
                        if (objMd instanceof String) {
                            module = (String) objMd;
                        } else if (objMd instanceof CustomLogMap) {
                            // Module params are cloned and filtered to valid custom keys, and the
                            // filtered copy (empty when no params map was given) replaces "params"
                            // in the caller's module map.
                            CustomLogMap mod = (CustomLogMap) objMd;
                            Object objModule = mod.get("name");
                            if (objModule instanceof String) {
                                module = (String) objModule;
                            }
                            Object memParam = mod.get("params");
                            CustomLogMap modifyParam = new CustomLogMap();
                            if (memParam instanceof CustomLogMap) {
                                CustomLogMap memParam2 = (CustomLogMap) memParam;
                                modifyParam = (CustomLogMap) memParam2.clone();
                                Iterator<String> it3 = modifyParam.keySet().iterator();
                                while (it3.hasNext()) {
                                    String key2 = it3.next();
                                    if (!CustomLogULTUtil.isValidCustomKey(key2)) {
                                        it3.remove();
                                    }
                                }
                            }
                            mod.put("params", modifyParam);
                        }
                        // A map module without a string name leaves module empty and is rejected
                        // here.
                        if (module.equals("")) {
                            errorMsg = "CustomLoggerError: Please check module key's format.";
                        } else {
                            CustomLogList<CustomLogMap> resultLinks = new CustomLogList<>();
                            Object linkObj = data.get("links");
                            if (!(linkObj instanceof CustomLogList)) {
                                errorMsg = "CustomLoggerError: Please input \"links\" key.";
                            } else {
                                CustomLogList<Object> ps = (CustomLogList) linkObj;
                                if (ps.size() <= 0) {
                                    errorMsg = "CustomLoggerError: Please check links key's value.";
                                } else {
                                    String link = "";
                                    String position = "";
                                    Iterator it4 = ps.iterator();
                                    while (it4.hasNext()) {
                                        Object objLink = it4.next();
                                        position = "";
                                        CustomLogMap lnk = new CustomLogMap();
                                        CustomLogMap resultModifyParam = new CustomLogMap();
                                        // A plain string link becomes a new map holding only
                                        // "name"; a map link is reused, so the "params" written
                                        // below change the caller's map.
                                        if (objLink instanceof String) {
                                            link = (String) objLink;
                                            lnk.put("name", link);
                                        } else if (objLink instanceof CustomLogMap) {
                                            lnk = (CustomLogMap) objLink;
                                            Object objLinkName = lnk.get("name");
                                            if (!(objLinkName instanceof String)) {
                                                CustomLogUtils.logError("CustomLoggerError: Please input link name with \"name\" key.");
                                                // A link map without a string name is skipped alone,
                                                // without rejecting its module.
                                                continue;
                                            }
                                            link = (String) objLinkName;
                                            Object memLinkParam = lnk.get("params");
                                            if (memLinkParam instanceof CustomLogMap) {
                                                resultModifyParam = (CustomLogMap) ((CustomLogMap) memLinkParam).clone();
                                                Iterator<String> it5 = resultModifyParam.keySet().iterator();
                                                while (it5.hasNext()) {
                                                    String key3 = it5.next();
                                                    if (!CustomLogULTUtil.isValidCustomKey(key3)) {
                                                        it5.remove();
                                                    }
                                                }
                                                // Position comes from the filtered params, so it
                                                // counts only if "_cl_position" passes
                                                // isValidCustomKey; non-string values use toString.
                                                Object objLinkPosition = resultModifyParam.get("_cl_position");
                                                if (objLinkPosition instanceof String) {
                                                    position = (String) objLinkPosition;
                                                } else if (objLinkPosition != null) {
                                                    position = objLinkPosition.toString();
                                                }
                                            }
                                        }
                                        // Every kept link gets its index in params. Example: links
                                        // "a" and "b" of a module seen for the first time get
                                        // "_cl_index" 1 and 2.
                                        resultModifyParam.put("_cl_index", String.valueOf(getLinkIndex(module, link, position)));
                                        lnk.put("params", resultModifyParam);
                                        resultLinks.add(lnk);
                                    }
                                    // The module is forwarded only if at least one link survived;
                                    // objMd is kept as given, so a map module carries its already
                                    // filtered params.
                                    if (resultLinks.size() > 0) {
                                        CustomLogMap info = new CustomLogMap();
                                        info.put("_cl_module", objMd);
                                        info.put("links", resultLinks);
                                        links.add(info);
                                    }
                                    continue;
                                }
                            }
                        }
                    }
                }
                CustomLogUtils.logError(errorMsg);
            }
        }
        long j = this.interval;
        if (links == null) {
            links = new CustomLogList<>();
        }
        CustomLogPageData customLogPageData = new CustomLogPageData();
        Iterator it6 = pageData3.entrySet().iterator();
        while (it6.hasNext()) {
            Map.Entry entry = (Map.Entry) it6.next();
            // Page values are sent as strings, with null becoming empty.
            customLogPageData.put((String) entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : "");
        }
        String str = this.asid;
        EventRecordList eventRecordList = new EventRecordList();
        // Second pass: each validated module entry becomes one LinkModuleCreator, whose module
        // record, with its links attached under "links", is added to the list.
        Iterator it7 = links.iterator();
        while (it7.hasNext()) {
            Object linkDatai = it7.next();
            if (linkDatai instanceof CustomLogMap) {
                CustomLogMap linkDatai2 = (CustomLogMap) linkDatai;
                LinkModuleCreator module2Link = new LinkModuleCreator();
                Object moduleValue = linkDatai2.get("_cl_module");
                if (moduleValue instanceof String) {
                    module2Link.setInternalModule((String) moduleValue, null);
                } else if (moduleValue instanceof CustomLogMap) {
                    CustomLogMap moduleDatai = (CustomLogMap) moduleValue;
                    Object moduleValue2 = moduleDatai.get("name");
                    if (moduleValue2 instanceof String) {
                        Object moduleParam = moduleDatai.get("params");
                        if (moduleParam instanceof CustomLogMap) {
                            CustomLogPageData customLogPageData2 = new CustomLogPageData();
                            for (Map.Entry<String, Object> entry2 : ((CustomLogMap) moduleParam).entrySet()) {
                                customLogPageData2.put(entry2.getKey(), entry2.getValue());
                            }
                            module2Link.setInternalModule((String) moduleValue2, customLogPageData2);
                        } else {
                            module2Link.setInternalModule((String) moduleValue2, null);
                        }
                    }
                } else {
                    // Module values that are neither a string nor a map are skipped entirely.
                    continue;
                }
                Object objLinks = linkDatai2.get("links");
                if (objLinks instanceof CustomLogList) {
                    Iterator it10 = ((CustomLogList) objLinks).iterator();
                    while (it10.hasNext()) {
                        Object objLink = it10.next();
                        if (objLink instanceof String) {
                            module2Link.addInternalLink((String) objLink, null);
                        } else if (objLink instanceof CustomLogMap) {
                            CustomLogMap linki = (CustomLogMap) objLink;
                            Object objLinkName = linki.get("name");
                            if (objLinkName instanceof String) {
                                Object objLinkParam = linki.get("params");
                                if (objLinkParam instanceof CustomLogMap) {
                                    CustomLogPageData linkParamData = new CustomLogPageData();
                                    for (Map.Entry<String, Object> entry3 : ((CustomLogMap) objLinkParam).entrySet()) {
                                        linkParamData.put(entry3.getKey(), entry3.getValue());
                                    }
                                    module2Link.addInternalLink((String) objLinkName, linkParamData);
                                } else {
                                    module2Link.addInternalLink((String) objLinkName, null);
                                }
                            }
                        }
                    }
                }
                // The links are attached to the module record only after all of them were added.
                module2Link.linkModule._put("links", module2Link.linkModules);
                eventRecordList.add(module2Link.linkModule);
            }
        }
        // Only the screen name, interval, asid, string page data and link records reach the
        // logger.
        this.logger.logView(screen, j, str, customLogPageData, eventRecordList);
    }

    /**
     * Ends the current view: closes every open link, sends pending screen positions, the timing
     * buffer and a closing p_viewtime event, then asks the logger to flush. The Handler it creates
     * binds to the calling thread's looper, so it must run on a thread with a Looper, such as the
     * main thread.
     */
    public void flushAll() {
        if (this.activeLinks.size() > 0) {
            // Keys are copied to a list first because queueLinkClose removes them from
            // activeLinks, which would break an iteration over that set.
            ArrayList<HashMap<String, String>> l = new ArrayList<>();
            Iterator<LinkKey> it = this.activeLinks.iterator();
            while (it.hasNext()) {
                LinkKey key = it.next();
                HashMap<String, String> linkInfo = new HashMap<>();
                linkInfo.put("_cl_module", key.module);
                linkInfo.put("_cl_link", key.link);
                linkInfo.put("_cl_position", key.position);
                l.add(linkInfo);
            }
            queueLinkClose(l);
        }
        synchronized (this) {
            for (Map.Entry<String, String> entry : this.screenPositions.entrySet()) {
                String currentScreenPositionKey = entry.getKey();
                HashMap<String, String> pageParams = new HashMap<>();
                pageParams.put("scrnpos", entry.getValue());
                // Keys other than "_global_" add one parameter split at the first colon. Example:
                // key "tab:news" with value "40" sends scrnpos=40 and tab=news; a key without a
                // colon sends only scrnpos.
                if (!"_global_".equals(currentScreenPositionKey)) {
                    String[] modParam = currentScreenPositionKey.split(":", 2);
                    if (modParam.length == 2) {
                        pageParams.put(modParam[0], modParam[1]);
                    }
                }
                sendEventRaw("scrnpos", pageParams);
            }
            this.screenPositions.clear();
        }
        // The close entries queued above leave in their own l_viewtime event before p_viewtime is
        // sent.
        flushViewTime();
        String ts = formatTimestamp();
        HashMap<String, String> pageParams2 = new HashMap<>();
        // Uses the same "~" marker before the timestamp as the link close entries in the buffer.
        pageParams2.put("viewtime", "~" + ts);
        sendEventRaw("p_viewtime", pageParams2);
        // The logger's flush runs 500 ms later on this thread's looper, not immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomLogSenderImpl.this.logger.flush();
            }
        }, 500L);
    }

    /**
     * Wraps page parameters and link data into the option map sendView expects; null parameters
     * become an empty map and null values empty strings, and storing pageData as a CustomLogMap is
     * what lets sendView keep it.
     */
    public void sendViewWithData(String screen, CustomLogList linkData, HashMap<String, String> pageParams) throws CloneNotSupportedException {
        if (pageParams == null) {
            pageParams = new HashMap<>();
        }
        CustomLogMap pageData = new CustomLogMap();
        for (Map.Entry<String, String> entry : pageParams.entrySet()) {
            pageData.put(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }
        CustomLogMap option = new CustomLogMap();
        option.put("linkData", linkData);
        option.put("pageData", pageData);
        sendView(screen, option);
    }

    /**
     * Like sendViewWithData, but values are copied unchanged, so null values stay null until
     * sendView turns them into empty strings.
     */
    @Deprecated
    public void sendViewLegacy(String screen, CustomLogList linkData, CustomLogPageData pageParams) throws CloneNotSupportedException {
        if (pageParams == null) {
            pageParams = new CustomLogPageData();
        }
        CustomLogMap pageData = new CustomLogMap();
        for (Map.Entry entry : pageParams.entrySet()) {
            pageData.put((String) entry.getKey(), entry.getValue());
        }
        CustomLogMap option = new CustomLogMap();
        option.put("linkData", linkData);
        option.put("pageData", pageData);
        sendView(screen, option);
    }

    // Flushes the buffered view time first when it would grow past 300 characters.
    public final synchronized void appendBuffer(String data) {
        // Example: a 290-character buffer plus a 20-character entry (310) is sent first, leaving
        // only the new entry; an entry longer than 300 is still kept whole. flushViewTime takes
        // the same lock, which the current thread already holds.
        String buffer = this.viewTimeBuffer;
        if (buffer.length() + data.length() > 300) {
            flushViewTime();
            buffer = "";
        }
        this.viewTimeBuffer = buffer + data;
    }

    /**
     * Records the moment links become visible. All entries from one call share one timestamp;
     * entries with an empty module or link are logged and skipped, and a link that is already open
     * is ignored until it is closed.
     */
    public void queueLinkOpen(ArrayList<HashMap<String, String>> links) {
        if (links == null) {
            return;
        }
        String ts = formatTimestamp();
        Iterator<HashMap<String, String>> it = links.iterator();
        while (it.hasNext()) {
            HashMap<String, String> hashMap = it.next();
            String module = hashMap.get("_cl_module");
            String link = hashMap.get("_cl_link");
            if (CustomLogger.isEmpty(module) || CustomLogger.isEmpty(link)) {
                CustomLogUtils.logError("Some module(s) or link(s) are empty. not send.");
            } else {
                String position = hashMap.get("_cl_position");
                if (position == null) {
                    position = "";
                }
                LinkKey key = new LinkKey(module, link, position);
                if (!this.activeLinks.contains(key)) {
                    this.activeLinks.add(key);
                    int index = getLinkIndex(module, link, position);
                    // Entry form is "+module:index#timestamp", for example "+top:2#12.345"; the
                    // link name appears only through its index.
                    appendBuffer(String.format(Locale.getDefault(), "+%s:%s%s%s", module, String.valueOf(index), "#", ts));
                }
            }
        }
    }

    /**
     * Sends the start event after removing invalid keys from params, which is the caller's own map
     * when one is given.
     */
    public void sendStart(String referer, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        Iterator<String> it = params.keySet().iterator();
        while (it.hasNext()) {
            if (!CustomLogULTUtil.isValidPageParamKey(it.next())) {
                it.remove();
            }
        }
        // Falls back to the calling package when no referer is given.
        if (CustomLogger.isEmpty(referer)) {
            // When both referers are empty, no _cl_referer is added.
            if (!CustomLogger.isEmpty(this.referer)) {
                referer = this.referer;
                params.put("_cl_referer", referer);
            }
        } else {
            params.put("_cl_referer", referer);
        }
        sendEventRaw("start", params);
    }

    /**
     * Mirror of queueLinkOpen: only a link that is currently open produces a
     * "+module:index~timestamp" entry and is removed from activeLinks; closing an unknown or
     * already closed link does nothing.
     */
    public void queueLinkClose(ArrayList<HashMap<String, String>> links) {
        if (links == null) {
            return;
        }
        String ts = formatTimestamp();
        Iterator<HashMap<String, String>> it = links.iterator();
        while (it.hasNext()) {
            HashMap<String, String> hashMap = it.next();
            String module = hashMap.get("_cl_module");
            String link = hashMap.get("_cl_link");
            if (CustomLogger.isEmpty(module) || CustomLogger.isEmpty(link)) {
                CustomLogUtils.logError("Some module(s) or link(s) are empty. not send.");
            } else {
                String position = hashMap.get("_cl_position");
                if (position == null) {
                    position = "";
                }
                LinkKey key = new LinkKey(module, link, position);
                if (this.activeLinks.contains(key)) {
                    this.activeLinks.remove(key);
                    int index = getLinkIndex(module, link, position);
                    appendBuffer(String.format(Locale.getDefault(), "+%s:%s%s%s", module, String.valueOf(index), "~", ts));
                }
            }
        }
    }

    /**
     * Sends the whole buffer as one l_viewtime event and then empties it; an empty buffer sends
     * nothing. It shares the instance lock with appendBuffer, so no entry can be appended between
     * the send and the reset.
     */
    public synchronized void flushViewTime() {
        if (CustomLogger.isEmpty(this.viewTimeBuffer)) {
            return;
        }
        HashMap<String, String> pageParams = new HashMap<>();
        pageParams.put("viewtime", this.viewTimeBuffer);
        sendEventRaw("l_viewtime", pageParams);
        this.viewTimeBuffer = "";
    }

    // Returns the 1-based position of the link within its module, registering it if new.
    public final synchronized int getLinkIndex(String module, String link, String position) {
        int index;
        ArrayList<LinkKey> existLinks = this.linkIndexes.get(module);
        // The module is left empty in the key because the list is already per module, so matching
        // depends on link and position. Example: for module "m", ("a",""), ("b","") and ("a","")
        // give 1, 2 and 1, while ("a","top") then gets 3.
        LinkKey key = new LinkKey("", link, position);
        if (existLinks == null) {
            existLinks = new ArrayList<>();
        }
        if (!existLinks.contains(key)) {
            existLinks.add(key);
            // For a new module this stores the new list; for a known one it puts the same list
            // back.
            this.linkIndexes.put(module, existLinks);
            index = existLinks.size();
        } else {
            index = existLinks.indexOf(key) + 1;
        }
        return index;
    }

    /**
     * Common sending path with no validation and no on-screen report: params go into a
     * CustomLogPageData and are sent with the interval and asid.
     */
    public final void sendEventRaw(String eventName, HashMap<String, String> params) {
        long j = this.interval;
        CustomLogPageData strParam = new CustomLogPageData();
        if (params != null) {
            strParam.putAll(params);
        }
        this.logger.logEvent(eventName, j, this.asid, strParam);
    }

    /**
     * Epoch seconds and milliseconds joined by a dot, with the milliseconds zero-padded to three
     * digits. Example: 12345 ms gives "12.345", and 12005 ms gives "12.005".
     */
    public String formatTimestamp() {
        long now = System.currentTimeMillis();
        int sec = (int) (now / 1000);
        int msec = (int) (now % 1000);
        return String.format(Locale.getDefault(), "%d.%03d", Integer.valueOf(sec), Integer.valueOf(msec));
    }
}
