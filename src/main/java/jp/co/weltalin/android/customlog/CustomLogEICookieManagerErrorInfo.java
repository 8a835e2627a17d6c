package jp.co.weltalin.android.customlog;

import jp.co.weltalin.customlogpv.YJPvErrorInfo;

/** Why an EI cookie could not be generated. */
public class CustomLogEICookieManagerErrorInfo {
  private final String errorMessage;

  public CustomLogEICookieManagerErrorInfo(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  /** Wraps the page-view library's failure report; its text becomes the error message. */
  public static CustomLogEICookieManagerErrorInfo fromYJPvErrorInfo(YJPvErrorInfo errorInfo) {
    return new CustomLogEICookieManagerErrorInfo(String.valueOf(errorInfo));
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
