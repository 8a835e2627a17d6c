/*
 * Declares a one-argument function that maps a value of T to R.
 */
package app.function;

public interface ValueMapper<T, R> {
    R apply(T t);
}
