/*
 * Turns screen events into calls on one CustomLogSenderImpl held in mSender. These events include
 * session start, page in and out, links coming into and out of view, clicks, custom events and
 * views. The click and view methods ending in Async wrap the same calls in a Runnable for
 * SerialExecutor.INSTANCE. The static logStart builds its own short-lived tracker and touches no
 * instance. The link queues, viewtime flushes and session reset all act on state inside mSender,
 * so they only affect each other when made on the same CustomLogSender.
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Facade over CustomLogSenderImpl; each call catches and reports any Throwable. If the tracker
 * constructor fails, mSender stays null and later calls only report the resulting exception.
 */
public class CustomLogSender {
    /**
     * Public field: resetSession and the Ssv1 methods read and write its fields, such as asid,
     * options and interval, directly.
     */
    public CustomLogSenderImpl mSender;

    /**
     * Both short constructors go through the two-argument one with "" as hierarchy id. This one
     * also passes a null context.
     */
    public CustomLogSender() {
        this(null, "");
    }

    public CustomLogSender(Context context) {
        this(context, "");
    }

    @Deprecated
    public CustomLogSender(Context context, String hierarchyId) {
        try {
            mSender = new CustomLogSenderImpl(context, hierarchyId);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.CustomLogSender", e);
        }
    }

    @Deprecated
    public CustomLogSender(Context context, String hierarchyId, String path) {
        try {
            mSender = new CustomLogSenderImpl(context, hierarchyId, path);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.CustomLogSender", e);
        }
    }

    public static void logStart(Context context) {
        logStart(context, null, null);
    }

    /**
     * Builds a fresh tracker on each call, with "" as hierarchy id and CustomLogConfig's
     * appHierarchyId as path. The hierarchyId argument here is used only for sendStart.
     */
    public static void logStart(Context context, String hierarchyId, HashMap<String, String> pageView) {
        try {
            CustomLogSenderImpl tracker = new CustomLogSenderImpl(context, "", CustomLogConfig.getInstance().appHierarchyId);
            tracker.sendStart(hierarchyId, pageView);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logStart", e);
        }
    }

    public void logStart() {
        logStart(null, null);
    }

    public void logStart(String hierarchyId, HashMap<String, String> pageView) {
        try {
            mSender.sendStart(hierarchyId, pageView);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logStart", e);
        }
    }

    /**
     * Returns mSender.asid. When mSender is null, the NullPointerException is reported and null is
     * returned.
     */
    public String getPsid() {
        String ret = null;
        try {
            ret = mSender.asid;
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.getPsid", e);
        }
        return ret;
    }

    public void logAsyncClick(final String moduleId, final String linkId, final String positionId, final String hierarchyId, final HashMap<String, String> mergeMap) {
        // The task reads mSender when it runs, not when it is queued. Catching inside run keeps
        // failures from surfacing on the executor's thread.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    mSender.logClick(moduleId, linkId, positionId, hierarchyId, mergeMap);
                } catch (Throwable e) {
                    CustomLogUtils.reportException("CustomLogSender.logAsyncClick", e);
                }
            }
        };
        SerialExecutor.INSTANCE.execute(task);
    }

    public void logAsyncClick(String moduleId, String linkId, String positionId, String hierarchyId) {
        logAsyncClick(moduleId, linkId, positionId, hierarchyId, null);
    }

    public void logAsyncClick(String moduleId, String linkId, String positionId) {
        // Defaults the hierarchy id to "" and the merge map to null.
        logAsyncClick(moduleId, linkId, positionId, "", null);
    }

    public void logAsyncView(final String hierarchyId, final CustomLogMap linkData) {
        // No catch is needed here because logView already reports its own exceptions.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                logView(hierarchyId, linkData);
            }
        };
        SerialExecutor.INSTANCE.execute(task);
    }

    public void logAsyncView(final String hierarchyId, final CustomLogList linkData) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                logView(hierarchyId, linkData);
            }
        };
        SerialExecutor.INSTANCE.execute(task);
    }

    public void logAsyncView(final String hierarchyId, final CustomLogList linkData, final HashMap<String, String> mergeValues) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                logView(hierarchyId, linkData, mergeValues);
            }
        };
        SerialExecutor.INSTANCE.execute(task);
    }

    /**
     * Sends raw event "p_viewtime" with one key. For example, a formatted timestamp T is sent as
     * {"viewtime": "#T"}.
     */
    public void logPageIn() {
        try {
            String timestamp = mSender.formatTimestamp();
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("viewtime", "#" + timestamp);
            mSender.sendEventRaw("p_viewtime", data);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logPageIn", e);
        }
    }

    public void flushViewable() {
        try {
            mSender.flushViewTime();
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.flushViewable", e);
        }
    }

    public void logInView(String moduleId, String linkId) {
        logInView(moduleId, linkId, "");
    }

    /**
     * Builds a one-entry list. For example, logInView("m", "l") queues [{"_cl_module": "m",
     * "_cl_link": "l", "_cl_position": ""}].
     */
    public void logInView(String moduleId, String linkId, String positionId) {
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("_cl_module", moduleId);
        value.put("_cl_link", linkId);
        value.put("_cl_position", positionId);
        ArrayList<HashMap<String, String>> values = new ArrayList<HashMap<String, String>>();
        values.add(value);
        logInViews(values);
    }

    public void logInViews(ArrayList<HashMap<String, String>> values) {
        try {
            mSender.queueLinkOpen(values);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logInViews", e);
        }
    }

    public void logOutView(String moduleId, String linkId) {
        logOutView(moduleId, linkId, "");
    }

    /**
     * Builds the same one-entry shape as logInView but hands it to the close queue.
     */
    public void logOutView(String moduleId, String linkId, String positionId) {
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("_cl_module", moduleId);
        value.put("_cl_link", linkId);
        value.put("_cl_position", positionId);
        ArrayList<HashMap<String, String>> values = new ArrayList<HashMap<String, String>>();
        values.add(value);
        logOutViews(values);
    }

    public void logOutViews(ArrayList<HashMap<String, String>> values) {
        try {
            mSender.queueLinkClose(values);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logOutViews", e);
        }
    }

    /**
     * flushAll is delegated entirely to the tracker.
     */
    public void logPageOut() {
        try {
            mSender.flushAll();
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logPageOut", e);
        }
    }

    public void logClick(String moduleId, String linkId, String positionId) {
        logClick(moduleId, linkId, positionId, "");
    }

    public void logClick(String moduleId, String linkId, String positionId, String hierarchyId) {
        logClick(moduleId, linkId, positionId, hierarchyId, null);
    }

    public void logClick(
        final String moduleId,
        final String linkId,
        final String positionId,
        final String hierarchyId,
        final HashMap<String, String> options
    ) {
        try {
            mSender.logClick(moduleId, linkId, positionId, hierarchyId, options);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logClick", e);
        }
    }

    public void logEvent(String eventId, HashMap<String, String> moreOptions) {
        try {
            mSender.sendEvent(eventId, moreOptions);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logEvent", e);
        }
    }

    /**
     * Wraps the list under the key "linkData" and then takes the same sendView path as
     * logView(String, CustomLogMap).
     */
    public void logView(String hierarchyId, CustomLogList links) {
        try {
            CustomLogMap data = new CustomLogMap();
            data.put("linkData", links);
            mSender.sendView(hierarchyId, data);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logView", e);
        }
    }

    public void logView(final String hierarchyId, final CustomLogList links, final HashMap<String, String> options) {
        try {
            mSender.sendViewWithData(hierarchyId, links, options);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logView", e);
        }
    }

    @Deprecated
    public void logView(String hierarchyId, CustomLogList links, CustomLogPageData options) {
        try {
            mSender.sendViewLegacy(hierarchyId, links, options);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logView", e);
        }
    }

    public void logView(String hierarchyId, CustomLogMap data) {
        try {
            mSender.sendView(hierarchyId, data);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logView", e);
        }
    }

    /**
     * Sends whatever options setViewDataSsv1 stored, then clears them. A second call without a new
     * setViewDataSsv1 passes null options.
     */
    @Deprecated
    public void logViewSsv1(String hierarchyId) {
        try {
            mSender.sendView(hierarchyId, mSender.options);
            mSender.options = null;
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.logViewSsv1", e);
        }
    }

    /**
     * When mSender is null, the first assignment throws and nothing changes. A failure partway
     * through leaves only the earlier steps applied. The asid is cleared and the link and position
     * collections are emptied before generateAsid runs.
     */
    public void resetSession() {
        try {
            mSender.asid = null;
            mSender.activeLinks.clear();
            mSender.linkIndexes.clear();
            mSender.screenPositions.clear();
            mSender.generateAsid();
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.resetSession", e);
        }
    }

    /**
     * A String "hierarchyId" sets interval: "12" gives 12 and "" gives 0. A non-numeric string
     * such as "abc" throws before options is assigned, so options keeps its old value and the
     * exception is reported. Non-String values leave interval alone.
     */
    @Deprecated
    public void setViewDataSsv1(CustomLogMap data) {
        try {
            Object hierarchyIdValue = data.get("hierarchyId");
            if (hierarchyIdValue instanceof String) {
                String hierarchyIdString = hierarchyIdValue.toString();
                mSender.interval = CustomLogger.isEmpty(hierarchyIdString) ? 0L : Long.parseLong(hierarchyIdString);
            }
            mSender.options = data;
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.setViewDataSsv1", e);
        }
    }

    /**
     * The body only checks that mSender exists and reports an exception when it is null.
     */
    @Deprecated
    public void setPublishListenerSsv1(CustomLogPublishListener listener) {
        try {
            Objects.requireNonNull(mSender);
        } catch (Throwable e) {
            CustomLogUtils.reportException("CustomLogSender.setPublishListenerSsv1", e);
        }
    }
}
