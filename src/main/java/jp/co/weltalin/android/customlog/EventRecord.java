package jp.co.weltalin.android.customlog;

/**
 * A LogParams with nothing added, used as the element type of EventRecordList.
 */
public class EventRecord extends LogParams {
    public EventRecord() {
    }
}
