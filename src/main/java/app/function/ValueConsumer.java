package app.function;

/**
 * Takes one value and returns nothing; used only for effects. It is an Rx Consumer, so an
 * implementation can be handed to subscribe as the success or error callback.
 */
public interface ValueConsumer<T> extends io.reactivex.functions.Consumer<T> {
    @Override
    void accept(T value);
}
