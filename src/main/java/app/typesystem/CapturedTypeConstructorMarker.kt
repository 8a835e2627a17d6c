package app.typesystem

/**
 * The constructor of a captured type.
 */
interface CapturedTypeConstructorMarker : TypeConstructorMarker
