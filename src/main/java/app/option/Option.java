/*
 * Names one typed setting by a non-empty key and holds a default value and an Updater that writes
 * the key bytes and a value into a MessageDigest. Options uses it as a map key and falls back to
 * value when no entry is set.
 */
package app.option;

import android.text.TextUtils;

import app.text.TextBuilders;

import java.security.MessageDigest;
import java.util.Objects;

public final class Option<T> {

    public static final Updater<Object> EMPTY_UPDATER = new Option.EmptyUpdater();

    public final String key;
    public final T value;
    public final Updater<T> updater;

    /**
     * Filled lazily by Options.updateDigest from key; volatile, so a value written by one thread
     * is seen by others.
     */
    public volatile byte[] keyBytes;

    public static <T> Option<T> of(String key, T value) {
        return new Option<T>(key, value, (Updater<T>) EMPTY_UPDATER);
    }

    public Option(String key, T value, Updater<T> updater) {
        // TextUtils.isEmpty is also true for null, so a null or empty key throws.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Must not be null or empty");
        } else {
            this.key = key;
            this.value = value;
            Objects.requireNonNull(updater, "Argument must not be null");
            this.updater = updater;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only key, so options with the same key but different defaults or
        // updaters count as one map entry.
        if (o instanceof Option) {
            Option<?> other = (Option)o;
            return this.key.equals(other.key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return TextBuilders.startBuilder("Option{key='").append(this.key).append('\'').append('}').toString();
    }

    private static final class EmptyUpdater implements Option.Updater<Object> {
        private EmptyUpdater() {
        }

        @Override
        public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
        }
    }

    public interface Updater<T> {
        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }
}
