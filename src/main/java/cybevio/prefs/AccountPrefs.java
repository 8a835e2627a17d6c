/*
 * Opens a SharedPreferences file for one client and names the keys under which its token data is
 * kept. The two-argument constructor, and the three-argument one for any flag other than 2, use a
 * file named from a fixed prefix and the lower-cased client id. Flag 2 instead opens one fixed
 * file and makes the key names per client by appending a suffix. clearSecrets removes a fixed set
 * of entries from whichever file was opened.
 */
package cybevio.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import ads.banner.MiscUtils;

public class AccountPrefs extends EncryptedPrefs {
    public String accessTokenExpKeyName = "bd61241f476845ca9c0c2d68004ae8c1857848c8b0804e552cd4b3fb780a735f";
    public String ivAccessTokenKeyName = "60d2b401ce74af5ea13dd550c705eb8519d593ae701bc4178857ab0a68134360";
    public String ivRefreshTokenKeyName = "9d9ba333493245abd5fdb28dbfeb1e2d5bce6eca1ddd21097a314295ba44e61c";
    public String ivIdTokenKeyName = "e0d2d2afac0065e465784b88d4a47a49d71606e6196f72b565e774328fc6d49d",
            ivUserIdKeyName = "f713c51b10784570d39c32960d245cf23814a9fd17e82f081361bc09df727530";

    public String keySuffix = "";

    public AccountPrefs(Context context, String clientId) {
        openForClient(context, clientId);
    }

    public void clearSecrets() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("f029e50fcd09f511f8ca991cde2a36568dd18f8e021939e4ddbd46079e021e06");
        editor.remove("4275d71e90f7f09f9dcbba2aeeaafb3f30576780bc4d5419ff086d1c6f02a654");
        editor.remove("d0f3f382b3d0f6d3db67b02a71c6cfe5500c1b78bd078d890ed3495ac393273e");
        editor.remove("nonce");
        editor.remove("dd7a946de80abf41797036335be60bf207f3262c6429f4993005d91f174ecf07");
        editor.remove("3df05ba6053db552571d26c662c79f7363a804a352f6e0187c1d9a9382cdbaae");
        // apply updates memory at once and writes to disk asynchronously.
        editor.apply();
    }

    public final void openForClient(Context context, String clientId) {
        // clientId must be non-null; "AbC" and "abc" open the same file.
        String name = "YConnectSecret4" + clientId.toLowerCase();
        open(context, name);
    }

    public AccountPrefs(Context context, String clientId, int dummy) {
        if (dummy == 2) {
            prefs = context.getSharedPreferences("d9e396d683af4a394e2a36d34b930c071eb653395296d6b204e893b76941728", Context.MODE_PRIVATE);
            keySuffix = MiscUtils.concat("_",clientId);
            // Field initializers run before this body, so each += extends the default name;
            // keySuffix stays empty in the other branch.
            accessTokenExpKeyName += keySuffix;
            ivAccessTokenKeyName += keySuffix;
            ivRefreshTokenKeyName += keySuffix;
            ivIdTokenKeyName+= keySuffix;
            ivUserIdKeyName += keySuffix;
        } else {
            openForClient(context, clientId);
        }
    }
}
