/*
 * Callbacks for events raised by the web pages. Composite lets one listener pass each call on to
 * many registered ones, and Adapter gives empty bodies so a subclass overrides only the calls it
 * needs.
 */
package com.quabevik.aqua.launcher.app.service.web;

/**
 * 홈팩버즈 웹에서 발생된 이벤트를 수신하기 위한 리스너.
 *
 */
public interface HomepackbuzzEventListener {

    public void onUserLogin();

    public void onUserLogout();

    public void onUserSignupCompleted();

    /**
     * 사용자 인증 성공시 호출됨
     */
    public void onUserLoginSuccess();

    /**
     * The receiver passes null when the broadcast carries no usable Throwable, so implementations
     * must accept null.
     */
    public void onWebError(Throwable error);

    public void onDismiss();

    /**
     * Iterating a Composite yields its registered listeners, which each callback is meant to
     * reach.
     */
    public interface Composite extends HomepackbuzzEventListener, Iterable<HomepackbuzzEventListener>{
        public void addListener(HomepackbuzzEventListener listener);
        public void removeListener(HomepackbuzzEventListener listener);
    }

    public static class Adapter implements HomepackbuzzEventListener {

        @Override
        public void onUserLogin() {
        }

        @Override
        public void onUserLogout() {
        }

        @Override
        public void onUserSignupCompleted() {
        }

        @Override
        public void onUserLoginSuccess() {
        }

        @Override
        public void onWebError(Throwable error) {
        }

        @Override
        public void onDismiss() {
        }
        
    }
}
