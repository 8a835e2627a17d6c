/*
 * Mutable holder for one string; the int constructor argument is ignored.
 */
package app.cookie;

public class TextValue {
    public String value;

    public TextValue() {
    }

    public TextValue(String value, int i) {
        this.value = value;
    }
}
