/*
 * Saves a shared snonce and a v1 ID token, gives the app one signature built from a test value,
 * then binds SharedDataService in-process and calls its read, save and clear through the AIDL
 * interface. The test expects the service to treat that signature as not the maker's, so the read
 * returns nothing and both stored values come through unchanged.
 */
package jp.co.weltalin.cybevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.store.AccountStore;
import jp.co.weltalin.cybevio.sdk.ISharedDataService;
import jp.co.weltalin.cybevio.sdk.SharedData;
import jp.co.weltalin.cybevio.sdk.SharedDataService;

/** The shared login data service refuses a caller that lacks the maker's signature. */
@RunWith(RobolectricTestRunner.class)
public class SharedDataServiceTest {

    @Test
    public void callerWithoutMakersSignatureGetsNothingAndChangesNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AccountStore store = AccountStore.getInstance();
        store.saveSnonce(app, "snonce-1");
        store.saveV1SharedIdToken(app, "v1-token");
        // The caller the service checks is this same package, so replacing its signatures in
        // Robolectric's package manager sets what that check finds.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};

        // asInterface on a binder from the same process returns the local stub, so these calls run
        // directly on the test thread.
        ISharedDataService service = ISharedDataService.Stub.asInterface(Robolectric.buildService(SharedDataService.class,
                new Intent(SharedDataService.class.getName())).create().get().onBind(new Intent(SharedDataService.class.getName())));
        assertNull(service.getSharedData());
        service.saveSharedData(new SharedData("v1-other", "snonce-other", "", ""));
        service.clearSharedData();
        // Reading both values back after the save and the clear shows neither call touched the
        // store.
        assertEquals("snonce-1", store.getSharedSnonce(app));
        assertEquals("v1-token", store.getV1SharedIdToken(app));
    }
}
