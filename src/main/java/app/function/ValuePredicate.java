/*
 * Declares a boolean test on one value of type T, returning the verdict.
 */
package app.function;

public interface ValuePredicate<T> {
    boolean test(T target);
}
