/*
 * Maps Option instances to chosen values and acts as a cache Key. equals and hashCode come from
 * the map, and updateDigest feeds each entry into a MessageDigest through its option's Updater.
 */
package app.option;

import app.text.TextBuilders;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import com.bumptech.glide.util.CachedHashCodeArrayMap;
import option.Key;

import java.security.MessageDigest;

public final class Options implements Key {
    public final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    public void putAll(Options other) {
        // Entries from other replace any existing entry with an equal key.
        this.values.putAll((SimpleArrayMap<Option<?>, Object>) other.values);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options)o;
            return this.values.equals(other.values);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public void updateDigest(MessageDigest md) {
        // Each option's Updater decides what enters the digest, so an option using EMPTY_UPDATER
        // affects equality but adds nothing to the digest.
        for (int i = 0; i < this.values.size(); ++i) {
            Option key = (Option) this.values.keyAt(i);
            Object value = this.values.valueAt(i);
            Option.Updater updater = key.updater;
            // The key's bytes are computed once and cached on the option.
            if (key.keyBytes == null) {
                key.keyBytes = key.key.getBytes(Key.CHARSET);
            }
            updater.update(key.keyBytes, value, md);
        }
    }


    public <T> T get(Option<T> option) {
        // indexOfKey tells a stored null apart from an absent key: a stored null returns null,
        // while an absent option returns its default value.
        return this.values.indexOfKey(option) >= 0 ? (T) this.values.getOrDefault(option, null) : option.value;
    }

    @Override
    public String toString() {
        return TextBuilders.startBuilder("Options{values=").append(this.values).append('}').toString();
    }
}
