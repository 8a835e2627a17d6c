/*
 * Checks whether a package's signing certificate matches entries of
 * ItemAdapter.ALLOWED_SIGNATURES. isGoogleSignedPackage decides whether all entries or only the
 * first are accepted, and matchSignature compares the package's single signature against them.
 */
package app.playservices;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.errorprone.annotations.RestrictedInheritance;

import javax.annotation.Nullable;

@RestrictedInheritance(allowedOnPath = ".*java.*/com/google/android/gms/common/testing/.*", explanation = "Sub classing of GMS Core's APIs are restricted to testing fakes.", link = "go/gmscore-restrictedinheritance")
public class SignatureVerifier {
    @Nullable
    public static SignatureVerifier instance;

    public SignatureVerifier(final Context context) {
        context.getApplicationContext();
    }

    @Nullable
    public static final AppWidgetHostWrapper matchSignature(final PackageInfo packageInfo, final AppWidgetHostWrapper... array) {
        // Null signatures, or any count other than exactly one, return null.
        if (packageInfo.signatures == null) {
            return null;
        }
        if (packageInfo.signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        // The signature bytes are wrapped in a FrameDecoder, and the first entry whose equals
        // reports a match is returned.
        final FrameDecoder signature = new FrameDecoder(packageInfo.signatures[0].toByteArray());
        for (int i = 0; i < array.length; ++i) {
            if (array[i].equals(signature)) {
                return array[i];
            }
        }
        return null;
    }

    public static final boolean isGoogleSignedPackage(final PackageInfo packageInfo, final boolean matchAll) {
        boolean matchAllSignatures = matchAll;
        // Only when matchAll is set and the package is named com.android.vending or
        // com.google.android.gms does the result depend on install flags. Full matching is kept
        // only if either flag bit in 0x81 is set.
        if (matchAll && packageInfo != null && ("com.android.vending".equals(packageInfo.packageName) || "com.google.android.gms".equals(packageInfo.packageName))) {
            final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo != null && (applicationInfo.flags & 0x81) != 0x0) {
                matchAllSignatures = true;
            }
            else {
                matchAllSignatures = false;
            }
        }
        if (packageInfo == null || packageInfo.signatures == null) {
            return false;
        }
        // Example: matchAll true for a com.google.android.gms package without those flags tests
        // only ALLOWED_SIGNATURES[0], and matchAll false always does.
        return (matchAllSignatures ? matchSignature(packageInfo, ItemAdapter.ALLOWED_SIGNATURES) : matchSignature(packageInfo, ItemAdapter.ALLOWED_SIGNATURES[0])) != null;
    }
}
