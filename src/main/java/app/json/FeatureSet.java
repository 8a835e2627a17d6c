/*
 * Keeps flags as an int bitmask: of ORs together the masks of flags enabled by default, and with
 * adds one flag's mask without changing the receiver.
 */
package app.json;

public final class FeatureSet<F extends FeatureFlag>
{
    public int bits;
    
    public FeatureSet(int bits) {
        this.bits = bits;
    }
    
    public static <F extends FeatureFlag> FeatureSet<F> of(F[] onByDefault) {
        if (onByDefault.length > 31) {
            throw new IllegalArgumentException(String.format("Can not use type `%s` with JacksonFeatureSet: too many entries (%d > 31)",
                    onByDefault[0].getClass().getName(), onByDefault.length));
        }
        
        int b = 0;
        for (F f : onByDefault) {
            if (f.enabledByDefault()) {
                // E.g. masks 1, 2 and 4 with the first and third on by default give bits 5.
                b |= f.getMask();
            }
        }
        
        return new FeatureSet<>(b);
    }
    
    public FeatureSet<F> with(F flag) {
        int newBits = this.bits | flag.getMask();
        
        // The flag is already set, so the same instance is returned and nothing is allocated.
        if (newBits == this.bits)
            return this;
        
        return new FeatureSet<>(newBits);
    }
}
