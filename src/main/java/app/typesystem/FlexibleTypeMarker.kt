/*
 * Marker interface with no members; flexible types extend the simple-type marker.
 */
package app.typesystem

interface FlexibleTypeMarker : SimpleTypeMarker
