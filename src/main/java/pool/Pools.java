package pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

/**
 * Creates pools that build new instances through a {@link Factory} when they are empty and
 * mark {@link Poolable} instances as released or in use.
 */
public final class Pools {
    
    public interface Factory<T> {
        T create();
    }
    
    public interface Resetter<T> {
        void reset(T instance);
    }
    
    public interface Poolable {
        PoolStatus getPoolStatus();
    }
    
    /**
     * Creates a {@code Pool<T>} backed by a {@link SimplePool} of the given size that creates
     * new instances with the factory when the pool is empty.
     * 
     * @param poolSize The maximum size of the pool
     * @param factory The {@link Factory} to use to generate new instances on demand.
     * @param <T> The type that the pool will create instances of.
     * @return A non-null {@code Pool} instance.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Poolable> Pool<T>	create(int poolSize, Factory<T> factory) {
        // The double cast through the raw type lets the one shared Object resetter serve any T;
        // its reset ignores the instance, so the unchecked cast cannot fail at runtime.
        return new FactoryPool<T>(new SimplePool<T>(poolSize), factory, (Resetter<T>) (Resetter) noOpResetter);
    }

    public static final Resetter<Object> noOpResetter = new Resetter<Object>() {
        @Override
        public void reset(Object instance) {
            // Don't do anything.    
        }
    };

    /**
     * Wraps a Pool so acquire never returns null and each element is reset and flagged as released
     * on the way back in.
     */
    public static final class FactoryPool<T> implements Pool<T> {
        public final Pool<T> delegate;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public FactoryPool(Pool<T> delegate, Factory<T> factory, Resetter<T> resetter) {
            this.delegate = delegate;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public boolean release(T element) {
            // Assumes every Poolable returns a PoolStatus.DefaultPoolStatus; any other status type
            // throws ClassCastException here and in acquire.
            if (element instanceof Poolable) {
                ((PoolStatus.DefaultPoolStatus) ((Poolable) element).getPoolStatus()).released = true;
            }
            // Reset runs before the delegate stores the element, so anything acquired from the
            // pool is already reset. If the pool is full, the element is still reset but the
            // delegate returns false and drops it.
            resetter.reset(element);
            return delegate.release(element);
        }

        @Override
        public T acquire() {
            T result = delegate.acquire();
            // An empty pool falls back to the factory, so acquire never returns null unless the
            // factory does.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // The flag is cleared for pooled and newly created instances alike.
            if (result instanceof Poolable) {
                ((PoolStatus.DefaultPoolStatus) ((Poolable) result).getPoolStatus()).released = false;
            }
            return result;
        }
    }
}
