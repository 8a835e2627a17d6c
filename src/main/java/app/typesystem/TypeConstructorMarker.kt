package app.typesystem

/**
 * The constructor of a type (its class or type parameter), compared with isEqualTypes.
 */
interface TypeConstructorMarker
