package app.metadata2;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;

/**
 * Maps each VersionRequirement Level constant's ordinal to a case number: WARNING 1, ERROR 2,
 * HIDDEN 3. The array has one slot per enum constant, and any unlisted level maps to 0.
 */
public final class VersionLevelMapping {
    public static final int[] $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$VersionRequirement$Level = new int[ProtoBuf.VersionRequirement.Level.values().length];

    static {
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$VersionRequirement$Level[ProtoBuf.VersionRequirement.Level.WARNING.ordinal()] = 1;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$VersionRequirement$Level[ProtoBuf.VersionRequirement.Level.ERROR.ordinal()] = 2;
        $SwitchMap$kotlin$reflect$jvm$internal$impl$metadata$ProtoBuf$VersionRequirement$Level[ProtoBuf.VersionRequirement.Level.HIDDEN.ordinal()] = 3;
    }
}
