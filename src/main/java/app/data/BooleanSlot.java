/*
 * Holds a boolean value tagged with a fixed kind; set stores the given value the same way whatever
 * the kind is.
 */
package app.data;

public class BooleanSlot {

    public final int kind;

    public boolean value;

    public BooleanSlot(int kind) {
        this.kind = kind;
    }

    public void set(boolean value) {
        switch (this.kind) {
            case 0:
                this.value = value;
                return;
            default:
                this.value = value;
                return;
        }
    }
}
