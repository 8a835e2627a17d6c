package app.function;

/**
 * Takes one value and returns nothing; used only for effects.
 */
public interface ValueConsumer<T> {
    void accept(T value);
}
