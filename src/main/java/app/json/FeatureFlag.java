/*
 * Contract for a flag: whether it starts enabled, and the mask FeatureSet ORs into its bits.
 */
package app.json;

public interface FeatureFlag
{
    boolean enabledByDefault();

    int getMask();
}
