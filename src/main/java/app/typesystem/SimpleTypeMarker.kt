/*
 * Marker interface with no members for simple types, extending TypeMarker.
 */
package app.typesystem

interface SimpleTypeMarker : TypeMarker
