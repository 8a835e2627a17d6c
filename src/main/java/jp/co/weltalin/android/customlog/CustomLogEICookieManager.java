/*
 * Wraps YJPvLibrary to request, read and sync the cookie this code calls the EI cookie. Errors
 * never reach the caller: each method catches any Throwable and logs its stack trace through
 * CustomLogUtils.logError. The constructor fixes the context and the test flag used by every later
 * call. It also passes CustomLogConfig's custom user agent to the library when one is set.
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;
import common.Clock;

import java.io.PrintWriter;
import java.io.StringWriter;

import jp.co.weltalin.customlogpv.YJPvLibrary;

public class CustomLogEICookieManager {
  private final YJPvLibrary yjPvLibrary = YJPvLibrary.getInstance();

  private Context context;
  private boolean test = false;

  /**
   * The context becomes the application context if one is given, then CustomLogConfig's context,
   * and otherwise stays null. If logDestination is null, equals throws and the error is logged. In
   * that case test stays false and the user agent is not set.
   */
  public CustomLogEICookieManager(Context context) {
    try {
      this.context = context;
      if (context != null) {
        this.context = context.getApplicationContext();
      } else if( CustomLogConfig.getInstance().context != null ) {
        this.context = CustomLogConfig.getInstance().context;
      }

      // Any destination other than exactly "production" switches the library calls into test mode.
      if (!CustomLogConfig.getInstance().logDestination.equals("production")) {
        test = true;
      }

      if (CustomLogUtils.isNotEmpty(CustomLogConfig.getInstance().customUserAgent)) {
        yjPvLibrary.setExtraUAString(CustomLogConfig.getInstance().customUserAgent);
      }
    } catch (Throwable e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      CustomLogUtils.logError(sw.toString());
    }
  }

  /**
   * Sends the library's no-page-view request with the stored context and test flag.
   */
  public void generateEICookie() {
    try {
      this.yjPvLibrary.requestNopv(this.context, test);
    } catch (Throwable e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      CustomLogUtils.logError(sw.toString());
    }
  }

  /**
   * The in-memory cookie from the library is preferred. When it is null, the cookie stored in
   * preferences under this context is read. Any failure returns null.
   */
  public final String getEICookie() {
    try {
      String bcookie = yjPvLibrary.getBCookie();
      if (bcookie == null) {
        bcookie = yjPvLibrary.getSharedBCookieFromPreferences(this.context);
      }
      return bcookie;
    } catch (Throwable e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      CustomLogUtils.logError(sw.toString());
      return null;
    }
  }

  public final void setCustomLogEICookieManagerListener(CustomLogEICookieManagerListener listener) {
    try {
      // Clock forwards the SDK's start, success and failure callbacks to the given listener.
      yjPvLibrary.setYJPvRequestListener(new Clock(listener, 3));
    } catch (Throwable e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      CustomLogUtils.logError(sw.toString());
    }
  }

  /**
   * Start and stop both pass the context resolved in the constructor, so they should come from the
   * same manager to refer to the same context.
   */
  public final void startEICookieSync() {
    try {
      this.yjPvLibrary.startBcookieSync(context);
    } catch (Throwable e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      CustomLogUtils.logError(sw.toString());
    }
  }

  public final void stopEICookieSync() {
    try {
      this.yjPvLibrary.stopBcookieSync(context);
    } catch (Throwable e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      CustomLogUtils.logError(sw.toString());
    }
  }
}
