package jp.co.weltalin.cybevio.sso;

import ult.LinkData;

import java.util.EventListener;
import java.util.List;
import java.util.Map;

/**
 * アプリSSOトラッキングのユーザ側hooksとなるインターフェイス
 *
 */
public interface SsoLoginListener extends EventListener {

    /**
     * Only onLoginSuccess and onLoginFailure have default bodies. Every other hook must be
     * implemented, or the implementation can extend SsoLoginListenerAdapter, which leaves them all
     * empty.
     */
    void onCancel();

    void onClick(String sec, String slk, String pos);

    void onLoginStarted();

    /**
     * The listener decides per URL and per frame whether to take the request over.
     * SsoLoginListenerAdapter always answers false here.
     */
    boolean shouldOverrideUrl(String url, boolean isMainFrame);

    void onPageLoaded();

    /**
     * <p>ログイン確認画面が表示されたときに発行される</p>
     */
    void onConfirmationShown();

    /**
     * <p>セッション失効時に発行される</p>
     */
    void onSessionExpired();

    void onLogout();

    void onProgressChanged(boolean started);

    /**
     * <p>ログイン確認、完了画面等を行き来するたびに呼び出される</p>
     *
     * @param eventId そのときのアクションを示す文字列が格納される
     *
     * @param eventDetails イベントの詳細パラメータ
     */
    void onLoginEvent(String eventId, Map<String, String> eventDetails);

    /**
     * <p>ページビューのログが送られる時に呼び出される</p>
     */
    void onPageView(Map<String, String> params, List<LinkData>
            linkDataList);

    void onLoginCompleted();

    /**
     * <p>アカウントスイッチ時にエラーが発生した時に呼び出される</p>
     *
     * @param errorEvent {@link SwitchAccountError}
     */
    void onSwitchAccountError(SwitchAccountError errorEvent);

    /**
     * Cookie 発行時にエラーが生じた場合呼び出される。
     *
     * @param issueCookieError {@link IssueCookieError}
     */
    void onIssueCookieError(IssueCookieError issueCookieError);

    /**
     * 認可画面に遷移された場合に呼び出される。
     */
    void onAuthorizationRequired();

    /**
     * ディープリンクログインでユーザーIDが選ばれた時に呼び出される。true を返すとリスナーが選択を引き取る
     * @param yid 選ばれたユーザーID
     * @param isSkip ウェブのユーザーが選ばれた時は true
     */
    default boolean onUserIdSelected(String yid, boolean isSkip) {
        return false;
    }

    /**
     * ログインに成功した場合に呼び出される
     * @param loginTypeDetail ログインタイプ
     */
    default void onLoginSuccess(SSOLoginTypeDetail loginTypeDetail) {}

    /**
     * ログインに失敗した場合に呼び出される
     * @param loginTypeDetail ログインタイプ
     */
    default void onLoginFailure(SSOLoginTypeDetail loginTypeDetail) {}

    /**
     * セキュア WebView 内 で ログイン成功した場合に呼び出される
     * @param loginTypeDetail ログインタイプ
     * @param serviceUrl サービスURL
     */
    void onLoginSuccessForWebView(SSOLoginTypeDetail loginTypeDetail, String serviceUrl);
}
