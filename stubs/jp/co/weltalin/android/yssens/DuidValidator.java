// Stand-in for the YSSens analytics SDK's duid check (the SDK is on no served registry). The SDK's
// duid format is not known here; like the custom-log twin (CustomLogDataShareService), a stored
// duid counts when it is not empty.
package jp.co.weltalin.android.yssens;

public final class DuidValidator {
    private DuidValidator() {
    }

    public static boolean isValid(String duid) {
        return duid != null && duid.length() > 0;
    }
}
