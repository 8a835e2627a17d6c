/*
 * Declares a two-argument function that returns a result from apply.
 */
package app.function;

public interface BiFunction<T1, T2, R> {
    R apply(T1 arg1, T2 arg2);
}
