/*
 * Variant of the one-tap login screen that only reports the promotion login type.
 */
package jp.co.weltalin.cybevio.sso;

public class PromotionLoginActivity extends OneTapLoginActivity {

    @Override
    public SSOLoginTypeDetail getLoginTypeDetail() {
        return SSOLoginTypeDetail.PROMOTION_LOGIN;
    }
}
