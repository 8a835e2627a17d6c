package jp.co.weltalin.android.customlog;

/**
 * A CustomLogDataBase with nothing added, used as the element type of EventRecordList.
 */
public class EventRecord extends CustomLogDataBase {
    public EventRecord() {
    }
}
