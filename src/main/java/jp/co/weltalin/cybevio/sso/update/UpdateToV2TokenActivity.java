package jp.co.weltalin.cybevio.sso.update;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import account.store.AccountStore;
import app.util.TokenUpdateCallbacks;
import jp.co.weltalin.cybevio.sso.BaseLoginActivity;
import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail;
import jp.co.weltalin.cybevio.sso.YJLoginException;

/**
 * The login SDK's V2 token update screen: updates the saved tokens of the accounts named by the
 * "updateList" extra through V2TokenUpdateLoader (loader id 0) and finishes once TokenUpdateCallbacks
 * has the result.
 */
public class UpdateToV2TokenActivity extends BaseLoginActivity {

    /** Records a successful update (TokenUpdateCallbacks). */
    public final AccountStore accountUpdater = AccountStore.getInstance();

    @Override
    public SSOLoginTypeDetail getLoginTypeDetail() {
        return SSOLoginTypeDetail.UPDATE_ZERO_TAP_LOGIN;
    }

    /** No login flow runs here: the loader updates the tokens already saved. */
    @Override
    public void onLoginStart() {
    }

    @Override
    public void onLoginFailure(YJLoginException e) {
        completeLogin(false, false, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        sendConfirmationOnCreate = false;
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        args.putStringArrayList("updateList", getIntent().getStringArrayListExtra("updateList"));
        LoaderManager.getInstance(this).initLoader(0, args, new TokenUpdateCallbacks(getApplicationContext(), this));
    }
}
