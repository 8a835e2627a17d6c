/*
 * Marker interface with no members, tagging captured types as TypeMarker subtypes.
 */
package app.typesystem

interface CapturedTypeMarker : TypeMarker
