package jp.co.weltalin.android.customlog;

/** Told when CustomLogEICookieManager.generateEICookie starts, succeeds or fails. */
public interface CustomLogEICookieManagerListener {
  void onGenerateStart();

  void onGenerateSuccess();

  void onGenerateFail(CustomLogEICookieManagerErrorInfo errorInfo);
}
