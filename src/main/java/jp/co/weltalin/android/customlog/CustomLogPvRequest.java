/*
 * Deprecated wrapper around YJPvLibrary that offers the cookie calls of CustomLogEICookieManager
 * plus page-view requests. The constructor resolves the context and test flag that every later
 * call passes to the library. It also forwards CustomLogConfig's custom user agent when one is
 * set. Each method catches any Throwable and logs its stack trace, so no library failure reaches
 * the caller.
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import jp.co.weltalin.customlogpv.YJPvLibrary;

@Deprecated
public class CustomLogPvRequest {
  private final YJPvLibrary yjPvLibrary = YJPvLibrary.getInstance();

  private boolean test = false;
  private Context mContext;

  /**
   * The context becomes the application context when one is given, else CustomLogConfig's context,
   * else null. A null logDestination throws inside the try and is logged. In that case test stays
   * false and the user agent is not set.
   */
  @Deprecated
  public CustomLogPvRequest(Context context) {
    try {
      this.mContext = context;
      if (context != null) {
        this.mContext = context.getApplicationContext();
      } else if( CustomLogConfig.getInstance().context != null ) {
        this.mContext = CustomLogConfig.getInstance().context;
      }

      // Test mode is on for any destination other than exactly "production".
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

  @Deprecated
  public void generateEICookie(String url) {
    try {
      this.yjPvLibrary.requestNopv(mContext, test);
    } catch (Throwable e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      CustomLogUtils.logError(sw.toString());
    }
  }

  @Deprecated
  public final String getEICookie() {
    try {
      String bcookie = yjPvLibrary.getBCookie();
      if (bcookie == null) {
        bcookie = yjPvLibrary.getSharedBCookieFromPreferences(this.mContext);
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

  /**
   * The listener goes to the library directly, with no wrapper between them.
   */
  @Deprecated
  public final void setCustomLogPvRequestListener(CustomLogPvRequestListener listener) {
    try {
      yjPvLibrary.setYJPvRequestListener(listener);
    } catch (Throwable e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      CustomLogUtils.logError(sw.toString());
    }
  }

  @Deprecated
  public final void startEICookieSync() {
    try {
      this.yjPvLibrary.startBcookieSync(mContext);
    } catch (Throwable e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      CustomLogUtils.logError(sw.toString());
    }
  }

  @Deprecated
  public final void stopEICookieSync() {
    try {
      this.yjPvLibrary.stopBcookieSync(mContext);
    } catch (Throwable e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      CustomLogUtils.logError(sw.toString());
    }
  }

  @Deprecated
  public final void pvRequest(String path, String raw) {
    try {
      pvRequest(path, raw, false);
    } catch (Throwable e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      CustomLogUtils.logError(sw.toString());
    }
  }

  @Deprecated
  public final void pvRequest(String path, String raw, boolean isAsync) {
    try {
      yjPvLibrary.requestPv(mContext, isAsync, test);
    } catch (Throwable e) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      CustomLogUtils.logError(sw.toString());
    }
  }
}
