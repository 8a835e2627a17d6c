/*
 * Runs a deep-link login: onPostCreate reads dlToken, snonce and isForce from the launch extras,
 * parses the token, and compares its user id with the stored login. Invalid input or the same user
 * ends at once. A different user opens ShowUserSelectViewActivity for a choice unless isForce is
 * set. Otherwise requestLoginToken starts a loader whose SloginCallback drives the next step.
 * Success fetches shared data and starts authorization, and most failure paths call startLogout
 * with REQUEST_LOGOUT, whose return completes the login in onActivityResult. loginManager and
 * ultLogger are set in onPostCreate, so every later method relies on that having run first.
 */
package jp.co.weltalin.cybevio.sso.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.loader.app.LoaderManager;
import app.launcher.LauncherHelper;
import app.oidc.IdToken;
import app.sharedata.SharedDataCallback;
import app.sharedata.SharedDataGetter;
import account.store.AccountStore;
import slogin.SloginCallback;
import slogin.SloginClientLoaderCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.cybevio.YJLoginManager;
import jp.co.weltalin.cybevio.core.oidc.idtoken.IdTokenException;
import jp.co.weltalin.cybevio.core.ult.EventLogger;
import jp.co.weltalin.cybevio.core.ult.StringPair;
import jp.co.weltalin.cybevio.core.ult.CybeVioUlt;
import jp.co.weltalin.cybevio.sdk.SharedData;
import jp.co.weltalin.cybevio.sso.AuthorizationController;
import jp.co.weltalin.cybevio.sso.BaseLoginActivity;
import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail;
import jp.co.weltalin.cybevio.sso.SsoLoginListener;
import jp.co.weltalin.cybevio.sso.SsoTracker;
import jp.co.weltalin.cybevio.sso.YJLoginException;
import app.data.LevelLogger;

public class DeepLinkLoginActivity extends BaseLoginActivity implements SloginCallback {

  /**
   * Request codes that let onActivityResult tell the user-selection screen apart from the logout
   * screen.
   */
  private static final int REQUEST_SELECT_USERID = 200;
  private static final int REQUEST_LOGOUT = 201;

  /**
   * Holds the dlToken extra; it and snonce are the only fields kept across recreation via
   * onSaveInstanceState.
   */
  public String idToken;
  public String snonce;
  public String statusBarColor2;
  /**
   * Read only from the launch extras on a fresh start; it is not saved, and after recreation it
   * keeps its default of false.
   */
  public boolean isForce;
  public YJLoginManager loginManager;
  /**
   * Kept as a field so onKeyUp can reach the controller's WebView for back navigation.
   */
  public AuthorizationController authorizationController;
  public EventLogger ultLogger;

  /**
   * ログイン種別詳細を提供する
   * @return ログイン種別詳細
   */
  @Override
  public SSOLoginTypeDetail getLoginTypeDetail(){
    return SSOLoginTypeDetail.DEEP_LINK_LOGIN;
  }

  @Override
  public void onLoginStart() {
    // Completes immediately with (true, true, null); the deep-link flow starts from onPostCreate
    // instead.
    completeLogin(true, true, null);
  }

  /**
   * Packs the deep-link token, snonce, client settings and login type into loader arguments; the
   * loader reports back through onSloginSuccess or onSloginFailure.
   */
  public final void requestLoginToken() {
    Bundle bundle = new Bundle();
    bundle.putString("idToken", this.idToken);
    bundle.putString("snonce", this.snonce);
    bundle.putString("loginType", "deeplink");
    bundle.putString("redirectUri", this.loginManager.getCustomUriScheme());
    bundle.putString("clientId", this.loginManager.getClientId());
    bundle.putString("sdk", "6.7.4");
    bundle.putSerializable("loginTypeDetail", SSOLoginTypeDetail.DEEP_LINK_LOGIN);
    // SSOバージョン
    bundle.putInt("version",2);

    SloginCallback sloginCallback = this;
    SloginClientLoaderCallback loader =
      new SloginClientLoaderCallback(getApplicationContext(), sloginCallback);
    LoaderManager manager = LoaderManager.getInstance(this);
    // initLoader with id 0 reuses an existing loader of that id instead of starting a new one, so
    // both callbacks destroy id 0 when they finish.
    manager.initLoader(0, bundle, loader);
  }

  /**
   * Reports the chosen user id to the host's listener and sends a click event for component and
   * position. It returns false when there is no notification tracker or no listener, and otherwise
   * returns whatever onUserIdSelected answers.
   */
  public final boolean selectUserAccount(
    String yid,
    boolean isSkip,
    String component,
    String position
  ){
    if (this.loginManager.getNotification() == null) {
      return false;
    }

    SsoTracker notification = this.loginManager.getNotification();
    SsoLoginListener listener = notification.listener;
    // The click event below is sent whether or not a listener exists; only the return value
    // depends on it.
    boolean overridden = listener != null && listener.onUserIdSelected(yid, isSkip);
    this.loginManager.getNotification().sendClick(component, position, "0");
    return overridden;
  }

  @Override
  public void onSloginFailure(String errorCode) {
    LevelLogger.logInfo("DeepLinkLoginActivity", "Slogin failed.");

    LoaderManager manager = LoaderManager.getInstance(this);
    // Removing loader 0 lets a later requestLoginToken create a fresh loader instead of reusing
    // this finished one.
    manager.destroyLoader(0);

    // With REQUEST_LOGOUT, onActivityResult completes the login when logout returns.
    this.loginManager.startLogout(this, REQUEST_LOGOUT);
  }

  @Override
  public void onSloginSuccess() {
    LevelLogger.logInfo("DeepLinkLoginActivity", "Slogin success.");

    LoaderManager manager = LoaderManager.getInstance(this);
    manager.destroyLoader(0);

    SharedDataGetter sharedDataGetter = new SharedDataGetter(getApplicationContext());
    SharedDataCallback callback = new SharedDataCallback() {
      @Override
      public void onSharedData(SharedData sharedData) {
        // A null sharedData or an empty snonce leaves extraParam unchanged, but authorization
        // still starts.
        if (sharedData != null && ! TextUtils.isEmpty(sharedData.snonce)){
          loginManager.extraParam = sharedData.snonce;
        }
        DeepLinkLoginActivity activity = DeepLinkLoginActivity.this;
        activity.authorizationController = new AuthorizationController(
          activity, activity, "none", SSOLoginTypeDetail.DEEP_LINK_LOGIN
        );
        DeepLinkLoginActivity.this.authorizationController.startAuthorization();
      }
    };

    // Authorization starts only inside the callback, after the shared data has been fetched.
    sharedDataGetter.start(callback, 0);
  }

  @Override
  public void onLoginFailure(YJLoginException noException) {
    String interactionRequired =
      "interaction_required";
    // The constant is compared first, so a null error code simply falls to logout. For
    // "interaction_required", authorization is retried with an empty string where the other
    // controllers in this flow pass "none"; every other code logs out.
    if (interactionRequired.equals(noException.getErrorCode())) {
      this.authorizationController = new AuthorizationController(
        this, this, "", SSOLoginTypeDetail.DEEP_LINK_LOGIN
      );
      this.authorizationController.startAuthorization();
    } else {
      this.loginManager.startLogout(this, REQUEST_LOGOUT);
    }
  }

  @Override
  public void onActivityResult(
    int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request codes other than the two below fall through with only the super call.
    switch (requestCode) {
      case REQUEST_SELECT_USERID:
        // A canceled result that carries data is how the selection screen reports it could not
        // build its page; this is logged as an error and the app logs out.
        if (resultCode == Activity.RESULT_CANCELED && data != null) {
          this.ultLogger.sendLog("select", "error");
          this.loginManager.startLogout(this, REQUEST_LOGOUT);
          break;
        } else if (data == null) {
          this.ultLogger.sendLog("select", "back");
          LevelLogger.logInfo("DeepLinkLoginActivity", "UserID is not selected. Therefore, do nothing.");
          SsoTracker notification = YJLoginManager.getInstance().getNotification();
          if (notification != null && notification.listener != null) {
            SsoLoginListener listener = notification.listener;
            listener.onPageLoaded();
          }
          completeLogin(false, false, null);
          return;
        }

        Bundle bundle = data.getExtras();
        // "dst_alias" means the user kept the account already logged in to the app, so no token is
        // requested. Any other id, such as "src_alias", is taken as a choice of the deep-link
        // account.
        if ("dst_alias".equals(bundle.getString("id"))){
          this.ultLogger.sendLog("select", "app");
          selectUserAccount(bundle.getString("yid_dst"), false, "contents", "skip");
          LevelLogger.logInfo("DeepLinkLoginActivity", "App userID is selected. Therefore, do nothing.");
          completeLogin(true, false, null);
        } else {
          this.ultLogger.sendLog("select", "web");
          // If the host's listener handles the deep-link user itself (returns true), the login
          // completes; otherwise the token request proceeds behind a progress indicator.
          if (selectUserAccount(bundle.getString("yid_src"), true, "contents", "dllogin")){
            completeLogin(true, true, null);
          } else {
            showProgress();
            requestLoginToken();
          }
        }
        break;

      // Logout is always the last step, so it completes with (true, true, null) whatever its
      // result code.
      case REQUEST_LOGOUT:
        completeLogin(true, true, null);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    switch (keyCode) {
      // Back goes through the authorization WebView's history first. When no controller or WebView
      // exists, the method returns false without calling super.
      case KeyEvent.KEYCODE_BACK:
        WebView webView = null;
        if (this.authorizationController != null) {
          webView = this.authorizationController.getWebView();
        }
        if (null == webView) {
          return false;
        }

        if (webView.canGoBack()) {
          webView.goBack();
        } else {
          // With no history left, Back starts a logout, which ends the login when it returns.
          this.loginManager.startLogout(this, REQUEST_LOGOUT);
        }
        return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    this.statusBarColor2 = (getIntent().getStringExtra("StatusBarColor"));
    this.loginManager = YJLoginManager.getInstance();
    this.ultLogger = new EventLogger(this, this.loginManager.getClientId());

    // Only a fresh start reads the extras and decides the flow. After recreation, only the token
    // and snonce are restored and no step is restarted.
    if (savedInstanceState == null) {
      Bundle bundle = getIntent().getExtras();
      this.idToken = bundle.getString("dlToken");
      this.snonce = bundle.getString("snonce");
      this.isForce = bundle.getBoolean("isForce");

      String checkStr1 = this.idToken;
      String checkStr2 = this.snonce;

      // A null or empty value in either field ends the login without contacting the server.
      if ((checkStr1 == null || checkStr2 == null || checkStr1.length() == 0  || checkStr2.length() == 0 )) {
        LevelLogger.logInfo("DeepLinkLoginActivity", "dlToken or dlSnonce is invalid.");
        completeLogin(true, false, null);
      } else {
        AccountStore tokenStore = AccountStore.getInstance();
        IdToken storedIdToken = tokenStore.getIdToken(getApplicationContext());

        IdToken checkIdToken;
        try {
          // A token that cannot be parsed ends the login instead of continuing with an unknown
          // user.
          checkIdToken = new IdToken(this.idToken);
        } catch (IdTokenException e) {
          LevelLogger.logInfo("DeepLinkLoginActivity", e.getMessage());
          completeLogin(true, false, null);
          return;
        }

        boolean hasStoredLogin = YJLoginManager.hasStoredLogin(this);

        if (hasStoredLogin) {
          // User ids are compared without regard to case, so "ABC" and "abc" count as the same
          // user and nothing changes.
          if (checkIdToken.userId.equalsIgnoreCase(storedIdToken.userId)) {
            LevelLogger.logInfo("DeepLinkLoginActivity", "App userID equals DeepLink userID. Therefore, do nothing");
            this.ultLogger.sendLog("compare", "same");
            completeLogin(true, false, null);
            return;
          } else {
            if (!this.isForce) {
              LevelLogger.logInfo("DeepLinkLoginActivity", "App userID is different from DeepLink userID.");
              this.ultLogger.sendLog("compare", "different");
              String src_alias = checkIdToken.alias;
              String src_yid = checkIdToken.userId;
              String dst_alias = storedIdToken.alias;
              String dst_yid = storedIdToken.userId;
              hideProgress();

              // Sends a "select" page view with one "contents" category holding the "dllogin" and
              // "skip" entries, which selectUserAccount later reports clicks on.
              if (this.loginManager.getNotification() != null) {
                HashMap<String, String> params = CybeVioUlt.buildBaseParams(
                  "select", YJLoginManager.hasStoredLogin(this));
                LauncherHelper category = new LauncherHelper("contents");
                ((List) category.secondary).add(new StringPair("dllogin", "0"));
                ((List) category.secondary).add(new StringPair("skip", "0"));
                ArrayList categories = new ArrayList();
                categories.add(category);
                this.loginManager.getNotification().sendPageView(params, categories);
              }

              // Both users' alias and id go to the selection screen, which returns the matching id
              // under "yid_src" or "yid_dst".
              Intent intent = new Intent(this, ShowUserSelectViewActivity.class);
              intent.putExtra("customViewInfo", this.loginManager.getSelectYidViewInfo());
              intent.putExtra("alias_src", src_alias);
              intent.putExtra("yid_src", src_yid);
              intent.putExtra("alias_dst", dst_alias);
              intent.putExtra("yid_dst", dst_yid);
              intent.putExtra("StatusBarColor", this.statusBarColor2);
              startActivityForResult(intent, REQUEST_SELECT_USERID);
              return;
            } else {
              LevelLogger.logInfo("DeepLinkLoginActivity", "Force DeepLink using DeepLink userID.");
              this.ultLogger.sendLog("force", "different");
            }
          }
        } else {
          this.ultLogger.sendLog("compare", "none");
          LevelLogger.logInfo("DeepLinkLoginActivity", "App user is not login.");
        }

        // Reached when no user is stored, or when the users differ and isForce is set.
        requestLoginToken();
      }
    } else {
      this.idToken = savedInstanceState.getString("dlToken");
      this.snonce = savedInstanceState.getString("snonce");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("dlToken", this.idToken);
    outState.putString("snonce", this.snonce);
    super.onSaveInstanceState(outState);
  }
}
