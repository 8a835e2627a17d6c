/*
 * Holds string constants for analytics event fields and a small value holder for desktop and
 * folder app counts. The holder reports its counts through EasyTracker, packing them into the
 * action string and using its id as the label.
 */
package com.quabevik.aqua.launcher.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.quabevik.common.analytics.EasyTracker;

public class EasyTrackerEvent {
    
    public static final String FIRST_FENREVIO_FAKERATE_CATEGORY = "1st HP Matching Rate";
    
    /**
     * Reports how many apps on the desktop and in folders were fake, keyed by fenrevio id.
     */
    public static class FenrevioFakeRate {
        public String fenrevioId;
        public int appCountInDesktop = 0;
        public int fakeAppCountInDesktop = 0;
        public int appCountInFolder = 0;
        public int fakeAppCountInFolder = 0;

        /**
         * Sends nothing when fenrevioId is null or empty. Otherwise it sends the category, an
         * action built from the four counts, and the id as the label. For example, counts of 20,
         * 3, 8 and 1 give the action "D-20-3/F-8-1".
         */
        public void sendEvent(Context context, String category){
            if (!TextUtils.isEmpty(fenrevioId)){
                String action = "D-"+appCountInDesktop +
                        "-"+fakeAppCountInDesktop + "/" +
                        "F-"+appCountInFolder +
                        "-"+fakeAppCountInFolder;
                String label = fenrevioId;
                EasyTracker.sendEvent(context, category, action, label);
            }
        }
    }

    /**
     * Category names meant for the category field of a tracked event.
     */
    public static class Category {
        public static final String SHARE_MAIN = "share_main";

        public static final String NOTIFICATION_SHARE = "noti_share";
        public static final String NOTIFICATION_HELP = "noti_help";
        public static final String NOTIFICATION_HOMEPACKBUZZ = "noti_homepackbuzz";

        public static final String TOUCH_SHARE = "touch_share";
        public static final String TOUCH_HELP = "touch_help";
        public static final String TOUCH_HOMEPACKBUZZ = "touch_homepackbuzz";
    }

    /**
     * Action names meant for the action field of a tracked event.
     */
    public static class Action {
        public static final String DISPLAY = "display";
        public static final String NOTIFICATION_TOUCH = "noti_touch";
    }

    /**
     * Label names meant for the label field of a tracked event.
     */
    public static class Label {
        public static final String URL = "URL";
        public static final String NOTIFICATION_PAGE = "noti_page";
        public static final String NOTIFICATION_TOUCH = "noti_touch";

        public static final String HOMEPACKBUZZ_STRING1 = "string1";
        public static final String HOMEPACKBUZZ_STRING2 = "string2";
        public static final String HOMEPACKBUZZ_STRING3 = "string3";
    }
}
