/*
 * Empty interface for type arguments returned by getArgument.
 */
package app.typesystem

interface TypeArgument
