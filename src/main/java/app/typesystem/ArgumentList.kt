package app.typesystem

/**
 * A type argument list held as a plain list of arguments.
 */
class ArgumentList(initialSize: Int) : ArrayList<TypeArgument>(initialSize), TypeArgumentListMarker
