package geometry;

/**
 * Offset arithmetic for placing a drawable inside a span.
 */
public final class OffsetMath {
    /**
     * The start of a piece of the given size placed in a span of total length starting at offset,
     * with the spare room split by divisor: (total - size) / divisor + offset. A divisor of 2
     * centres the piece; for example total 40, size 10 and offset 5 give 20.
     */
    public static int divideOffset(int total, int size, int divisor, int offset) {
        return (total - size) / divisor + offset;
    }
}
