package jp.co.weltalin.cybevio.sso;

/**
 * Authentication methods asked for in the amr_values request parameter (SWK: a software key,
 * i.e. FIDO).
 */
public enum AmrValues {
    SWK("swk");

    private final String value;

    AmrValues(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
