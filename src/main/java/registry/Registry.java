/*
 * Registers a listener for a type. The listener may accept any supertype of that type.
 */
package registry;

public interface Registry {
    <T> void register( Class<T> typeClass, ArcStyleChangeListener<? super T> listener );
}
