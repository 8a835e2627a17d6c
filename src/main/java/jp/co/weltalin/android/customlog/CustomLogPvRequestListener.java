package jp.co.weltalin.android.customlog;

import jp.co.weltalin.customlogpv.YJPvRequestListener;

/**
 * The listener an app sets on CustomLogPvRequest: it is handed to the page-view SDK as its request
 * listener (request start, success and failure).
 */
public interface CustomLogPvRequestListener extends YJPvRequestListener {
}
