package app.typesystem

/**
 * A list of type arguments; a simple type stands for its own argument list.
 */
interface TypeArgumentListMarker
