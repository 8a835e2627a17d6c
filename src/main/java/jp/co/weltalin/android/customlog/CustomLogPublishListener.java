package jp.co.weltalin.android.customlog;

import java.util.Observer;

/**
 * A listener for the logs LogNotifier publishes (the JSON of each log is passed to update).
 */
public interface CustomLogPublishListener extends Observer {
}
