/*
 * No-op implementation of SsoLoginListener, so a subclass overrides only the callbacks it needs.
 * Each method here has an empty body, except shouldOverrideUrl, which returns false.
 * onUserIdSelected, onLoginSuccess and onLoginFailure are not overridden, so the interface
 * defaults apply to them.
 */
package jp.co.weltalin.cybevio.sso;

import ult.LinkData;

import java.util.List;
import java.util.Map;

/**
 * <p>
 *     SsoLoginListenerの空実装。
 * </p>
 *
 */
public class SsoLoginListenerAdapter implements SsoLoginListener{
    @Override
    public void onCancel() {}

    /**
     * The interface gives no default for this callback, so this empty body is what subclasses
     * inherit.
     */
    @Override
    public void onLoginSuccessForWebView(final SSOLoginTypeDetail loginTypeDetail, final String serviceUrl) {}

    @Override
    public void onIssueCookieError(final IssueCookieError issueCookieError) {}

    @Override
    public void onClick(String sec, String slk, String pos) {}

    @Override
    public void onLoginStarted() {}

    @Override
    public void onLoginCompleted() {}

    /**
     * Returning false declines to take over the URL for every call.
     */
    @Override
    public boolean shouldOverrideUrl(String url, boolean jumpBackUrl) {return false;}

    @Override
    public void onPageLoaded(){}

    @Override
    public void onConfirmationShown(){}

    @Override
    public void onSessionExpired(){}

    @Override
    public void onLogout(){}

    @Override
    public void onProgressChanged(boolean started){}

    @Override
    public void onLoginEvent(String eventId, Map<String, String> eventDetails){}

    @Override
    public void onPageView(Map<String, String> params, List<LinkData>
            linkDataList){}

    @Override
    public void onSwitchAccountError(SwitchAccountError errorEvent){}

    @Override
    public void onAuthorizationRequired() {}
}
