/*
 * Chooses production or development; value holds a lowercase name.
 */
package jp.co.weltalin.android.mfn;

public enum Env {
    Production("production"),
    Develop("development");

    public String value;

    private Env(String val) {
        this.value = val;
    }
}
