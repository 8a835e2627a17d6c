/*
 * Declares a supplier that yields a boolean on each getAsBoolean call.
 */
package app.function;

public interface ConditionSupplier {
    boolean getAsBoolean();
}
