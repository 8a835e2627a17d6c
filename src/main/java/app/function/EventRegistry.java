/*
 * Declares an empty marker interface with two type parameters and no methods.
 */
package app.function;

public interface EventRegistry<T1, T2> { }
