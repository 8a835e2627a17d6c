package jp.co.weltalin.cybevio.sso;

/**
 * Which passport (FIDO) flow an authorization request starts: AUTH signs in with a registered
 * key, REG registers a new one. The value is the passport_flow_type request parameter.
 */
public enum PassportFlowType {
    AUTH("auth"),
    REG("reg");

    private final String value;

    PassportFlowType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
