/*
 * Mutable pair of ints whose public fields can be reassigned after construction.
 */
package app.launcher.kind;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
