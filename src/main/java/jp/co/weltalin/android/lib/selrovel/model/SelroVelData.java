/*
 * Serializable record of one campaign: its id, a validity window in epoch milliseconds with text
 * forms, a target package and app version, plus dialog and notification content. Being
 * Serializable lets it travel as an Intent extra between the receiver, the service and the dialog
 * activity.
 */
package jp.co.weltalin.android.lib.selrovel.model;

import java.io.Serializable;

public class SelroVelData implements Serializable {
    public String id;
    public long startDate;
    public String startDateString;
    public long endDate;
    public String endDateString;
    public String packageName;
    public int appVersion;
    public boolean hasDialog = false;
    public DialogData dialog = new DialogData();
    /**
     * shouldSkip only lets a campaign through when this is true; false makes it skip every time.
     */
    public boolean hasNotification = false;
    public NotificationData notification = new NotificationData();

    public static class DialogData implements Serializable {
        public String imageUrl;
        public String positiveButtonLabel;
        public String negativeButtonLabel;
        public String neutralButtonLabel;
        public String iconUrl;
        public String title;
        public String message;
        public String linkUrl;
        public String showTiming;
    }

    public static class NotificationData implements Serializable {
        public String iconUrl;
        public int smallIcon;
        public String title;
        public String summary;
        public String message;
        public String ticker;
        public String linkUrl;
    }
}
