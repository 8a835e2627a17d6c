package app.typesystem

/**
 * A type of the type system; the concrete kinds (simple, flexible, captured) extend it.
 */
interface TypeMarker
