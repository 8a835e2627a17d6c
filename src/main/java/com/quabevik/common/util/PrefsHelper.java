/*
 * Typed keys read and write values in the app's default SharedPreferences, with a process-wide
 * lock that lets one thread batch several writes into a single editor. Each key subclass supplies
 * only the typed get and put, and AbsKey routes reads through getPrefs and writes into either the
 * open batch editor or a fresh editor of its own. beginEdit must precede endEdit on the same
 * thread, because the lock taken in beginEdit stays held until endEdit releases it. Change
 * listeners are wrapped in platform listeners and remembered in a map so they can be unregistered
 * later.
 */
package com.quabevik.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

/**
 * {@link SharedPreferences}의 Getter/Setter를 간단하게 하기위해 사용한다.
 */
public class PrefsHelper {

    /**
     * Holds a key's name and default, and builds the Context-based calls on top of the two
     * abstract SharedPreferences and Editor methods that each subclass supplies.
     */
    public static abstract class AbsKey<T> implements Key<T> {
        private final String name;
        private final T defaultValue;

        public AbsKey(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public String getName() {
            return name;
        }

        public T getDefaultValue() {
            return defaultValue;
        }

        public boolean contains(Context context) {
            return getPrefs(context).contains(getName());
        }

        public T getValue(Context context) {
            // getPrefs looks up the default preferences on every call, so nothing is kept between
            // reads.
            return getValue(getPrefs(context));
        }
        public abstract T getValue(SharedPreferences preferences);

        public void setValue(Context context, T value) {
            setValue(context, value, false);
        }

        /**
         * While this thread has a batch edit open, the value goes into the shared editor and commit
         * is ignored; endEdit writes it. Other threads wait until the batch ends. Otherwise each
         * call writes on its own, with apply unless commit is true.
         */
        public void setValue(Context context, T value, boolean commit) {
            sLock.lock();
            try {
                // sEditor is read under the lock, and it is set and cleared only while the lock is
                // held, so a non-null value here belongs to the batch this thread opened.
                if (sEditor != null) {
                    setValue(sEditor, value);
                } else {
                    SharedPreferences.Editor editor = getPrefs(context).edit();
                    setValue(editor, value);
                    if (commit) {
                        editor.commit();
                    } else {
                        editor.apply();
                    }
                }
            } finally {
                sLock.unlock();
            }
        }

        public abstract void setValue(SharedPreferences.Editor editor, T value);

    }

    public static class IntKey extends AbsKey<Integer> {
        public IntKey(PrefsKey key, Integer defaultValue) {
            // The name comes from key.getValue(); the String overload takes the name directly.
            super(key.getValue(), defaultValue);
        }

        public IntKey(String name, Integer defaultValue) {
            super(name, defaultValue);
        }

        @Override
        public Integer getValue(SharedPreferences prefs) {
            // A key that has never been written yields the default.
            return prefs.getInt(getName(), getDefaultValue());
        }

        @Override
        public void setValue(SharedPreferences.Editor editor, Integer value) {
            editor.putInt(getName(), value);
        }
    }

    public static class LongKey extends AbsKey<Long> {
        public LongKey(PrefsKey key, Long defaultValue) {
            super(key.getValue(), defaultValue);
        }

        public LongKey(String name, Long defaultValue) {
            super(name, defaultValue);
        }

        @Override
        public Long getValue(SharedPreferences prefs) {
            return prefs.getLong(getName(), getDefaultValue());
        }

        @Override
        public void setValue(SharedPreferences.Editor edit, Long value) {
            edit.putLong(getName(), value);
        }
    }

    public static class BoolKey extends AbsKey<Boolean> {
        public BoolKey(PrefsKey key, Boolean defaultValue) {
            super(key.getValue(), defaultValue);
        }

        public BoolKey(String name, Boolean defaultValue) {
            super(name, defaultValue);
        }

        @Override
        public Boolean getValue(SharedPreferences prefs) {
            return prefs.getBoolean(getName(), getDefaultValue());
        }

        @Override
        public void setValue(SharedPreferences.Editor edit, Boolean value) {
            edit.putBoolean(getName(), value);
        }
    }

    public static class StringKey extends AbsKey<String> {
        public StringKey(PrefsKey key, String defaultValue) {
            super(key.getValue(), defaultValue);
        }

        public StringKey(String name, String defaultValue) {
            super(name, defaultValue);
        }

        @Override
        public String getValue(SharedPreferences prefs) {
            return prefs.getString(getName(), getDefaultValue());
        }

        @Override
        public void setValue(SharedPreferences.Editor edit, String value) {
            edit.putString(getName(), value);
        }
    }

    public static interface Key<T> {
        String getName();
        T getDefaultValue();

        boolean contains(Context context);

        T getValue(Context context);
        void setValue(Context context, T value);
        void setValue(Context context, T value, boolean commit);
    }

    public static interface OnPrefsChangeListener<T> {
        void onPrefsChange(Context context, Key<T> key);
    }

    /**
     * Held by one thread for the whole span from beginEdit to endEdit, and briefly by single
     * writes and by listener registration and removal.
     */
    private static final Lock sLock = new ReentrantLock();
    /**
     * Non-null only while a batch is open.
     */
    private static SharedPreferences.Editor sEditor;
    /**
     * Maps each caller's listener to the platform wrapper registered for it; SharedPreferences
     * does not keep strong references to its listeners, so this map also keeps the wrappers
     * reachable.
     */
    private static final Map<OnPrefsChangeListener<?>, SharedPreferences.OnSharedPreferenceChangeListener>
            sChangeListeners =
            new HashMap<OnPrefsChangeListener<?>, SharedPreferences.OnSharedPreferenceChangeListener>();

    /**
     * Creates a new instance on each call, used only to reach getPrivatePreference.
     */
    private static PrefsHelper getInstance() {
        return new PrefsHelper();
    }

    private static SharedPreferences getPrefs(Context context) {
        return getInstance().getPrivatePreference(context);
    }

    public static synchronized void beginEdit(Context context) {
        // The check runs before waiting for the lock, so a second beginEdit while any batch is
        // open throws instead of waiting.
        if (sEditor != null) {
            throw new IllegalStateException("edit already has begun!");
        }
        // The lock is taken before the editor is created and is still held after return; only
        // endEdit on this same thread can release it, because a ReentrantLock can be unlocked only
        // by its holder.
        sLock.lock();
        sEditor = getPrefs(context).edit();
    }

    public static synchronized void endEdit() {
        endEdit(false);
    }

    public static synchronized void endEdit(boolean commit) {
        if (sEditor == null) {
            throw new IllegalStateException("edit has not begun yet!");
        }

        // sEditor is cleared before the unlock, so the next holder of the lock never sees a
        // finished editor; the finally block releases the lock even when commit throws.
        try {
            if (commit) {
                sEditor.commit();
            } else {
                sEditor.apply();
            }
            sEditor = null;
        } finally {
            sLock.unlock();
        }
    }

    public static <T> void addOnPrefsChangeListener(final Context context,
            final Collection<? extends Key<T>> keys,
            final OnPrefsChangeListener<T> listener) {

        sLock.lock();
        try {
            // A listener that is already registered is left as it is, even if the new key
            // collection differs.
            if (sChangeListeners.containsKey(listener)) {
                return;
            }

            // The wrapper reports only changes whose name matches one of the given keys, passing
            // the first matching Key, and ignores every other preference change.
            final SharedPreferences.OnSharedPreferenceChangeListener listener2 = (prefs, key) -> {

                for (final Key<T> k : keys) {
                    if (k.getName().equals(key)) {
                        listener.onPrefsChange(context, k);
                        break;
                    }
                }
            };
            PrefsHelper.getPrefs(context).registerOnSharedPreferenceChangeListener(listener2);
            sChangeListeners.put(listener, listener2);

        } finally {
            sLock.unlock();
        }
    }

    public static <T> void removeOnPrefsChangeListener(Context context,
                                                                    OnPrefsChangeListener<T> listener) {

        sLock.lock();
        try {
            // Removing a listener that was never added does nothing.
            SharedPreferences.OnSharedPreferenceChangeListener listener2 = sChangeListeners.remove(listener);
            if (listener2 != null) {
                SharedPreferences prefs = getPrefs(context);
                prefs.unregisterOnSharedPreferenceChangeListener(listener2);
            }
        } finally {
            sLock.unlock();
        }
    }

    public SharedPreferences getPrivatePreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
