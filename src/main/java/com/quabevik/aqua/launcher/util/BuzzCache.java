/*
 * Keeps serialized objects in two levels: an in-memory map with its own LRU limit, backed by one
 * value file per key plus a fixed-slot index file from which a new instance rebuilds the file
 * level. put updates memory first and rewrites the file only when the value changed or has no file
 * yet; get tries memory, then loads from file and copies the value back into memory. Both levels
 * expire entries by time since put and evict the least recently accessed entry when over their
 * limit. Private helpers take no lock and are reached only from the synchronized public methods or
 * the constructor.
 */
package com.quabevik.aqua.launcher.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * BuzzCache : 2 level cache(local & file) for objects.
 *
 *  - Do not perform any cache operations on UI threads.
 *  - BuzzCache can be accessed from several threads but does not support multiprocess access.
 *  - All put&get methods of BuzzCache are thread-safe
 *  - BuzzCache uses Java object serialization to store keys and values.
 *    You should consider the file format compatibility between versions of your objects's serialVersionUIDs.
 *
 * Usage
 * <pre>
 *new BuzzCache(getCacheDir(), new BuzzCache.Configuration().maxFileEntries(100)).put("test_key", "test_value");
 *
 *BuzzCache cache = new BuzzCache(getCacheDir(), new BuzzCache.Configuration()
 *        .maxLocalEntries(10)
 *        .maxFileEntries(100)
 *        .timeToLiveSeconds(3600)
 *        .keyCoder(new BuzzCache.DefaultBase64SerializedKeyCoder()) // Base64 & Object serialization
 *        .valueCoder(new BuzzCache.DefaultSerializedValueCoder())); // Object serialization
 *
 *cache.put("test_key", "test_value");
 *System.out.println(cache.get("test_key"));
 *cache.clear();
 * </pre>
 */
public class BuzzCache {
    /**
     * A slot is a 16-byte header (index, putTime, key length) plus room for a key of up to 256
     * UTF-8 bytes; slot n starts after the 3-byte signature at 3 + n * 272, so slot 2 begins at
     * byte 547.
     */
    static final private int INDEX_FILE_ENTRY_BYTES = 256 + 16;
    static final private byte[] INDEX_FILE_SIGNATURE = "BZC".getBytes();
    /**
     * The empty pattern has -1 as index, putTime and key length, then zeros; loadIndexFile skips
     * any slot whose index is -1.
     */
    static final private byte[] INDEX_FILE_EMPTY_ENTRY;
    static { ByteBuffer bb = ByteBuffer.allocate(INDEX_FILE_ENTRY_BYTES); bb.putInt(-1); bb.putLong(-1); bb.putInt(-1); INDEX_FILE_EMPTY_ENTRY = bb.array(); };

    static final private String INDEX_FILENAME = "__index__";

    private File dir;

    private int maxLocalEntries;
    private int maxFileEntries;
    /**
     * Milliseconds; zero or less disables expiry in localGet, fileGet and loadIndexFile alike.
     */
    private long entriesTimeToLive;

    private KeyCoder keyCoder = new DefaultBase64SerializedKeyCoder();
    private ValueCoder valueCoder = new DefaultSerializedValueCoder();

    private Map<Object,LocalEntry> localEntries = new HashMap<Object,LocalEntry>();
    private Map<Object,FileEntry> fileEntries = new HashMap<Object,FileEntry>();
    /**
     * Sorted set of occupied index-file slots, kept in step with fileEntries so filePut can find
     * the lowest free slot.
     */
    private TreeSet<Integer> fileEntryIndices = new TreeSet<Integer>();

    /**
     * BuzzCache.Configuration : use builder pattern for chainable configuration
     */
    public static class Configuration {
        private int maxLocalEntries;
        private int maxFileEntries;
        private int timeToLiveSeconds;
        private KeyCoder keyCoder;
        private ValueCoder valueCoder;

        public Configuration maxLocalEntries(int val) { maxLocalEntries = val; return this; }
        public Configuration maxFileEntries(int val) { maxFileEntries = val; return this; }
        public Configuration timeToLiveSeconds(int val) { timeToLiveSeconds = val; return this; }
        public Configuration keyCoder(KeyCoder val) { keyCoder = val; return this; }
        public Configuration valueCoder(ValueCoder val) { valueCoder = val; return this; }
    }

    /**
     * BuzzCache.KeyCoder : used to convert Object key to String for file name
     */
    public static interface KeyCoder {
        String encode(Object key);
        Object decode(String string);
    }

    /**
     * BuzzCache.ValueCoder : used to serialize/deserialize Objects
     */
    public static interface ValueCoder {
        void encode(OutputStream out, Object value) throws Exception;
        Object decode(InputStream in) throws Exception;
    }

    public BuzzCache(String path, Configuration config) {
        this(new File(path), config);
    }
    /**
     * Values a missing or partial configuration leaves at zero mean no local limit, no file limit
     * and no expiry; the index is then read so entries stored by earlier instances on the same
     * directory become available.
     */
    public BuzzCache(File path, Configuration config) {
        dir = path;
        dir.mkdirs();

        if (config != null) {
            maxLocalEntries = config.maxLocalEntries;
            maxFileEntries = config.maxFileEntries;
            entriesTimeToLive = config.timeToLiveSeconds * 1000L;
            if (config.keyCoder != null)
                keyCoder = config.keyCoder;
            if (config.valueCoder != null)
                valueCoder = config.valueCoder;
        }

        loadIndexFile();
    }

    private LocalEntry localGet(Object key) {
        LocalEntry entry = localEntries.get(key);
        if (entry != null) {
            long now = System.currentTimeMillis();
            // Expiry counts from putTime, not access, so reading does not extend an entry's life;
            // with 3600 seconds configured, an entry put more than 3,600,000 ms ago is dropped.
            if (entriesTimeToLive > 0 && now - entry.putTime > entriesTimeToLive) {
                localEvict(entry);
                entry = null;
            } else {
                entry.accessTime = now;
            }
        }
        return entry;
    }
    private LocalEntry localPut(Object key, Object value) {
        long now = System.currentTimeMillis();
        LocalEntry entry = localEntries.get(key);
        if (entry == null) {
            entry = new LocalEntry();
            entry.key = key;
            entry.value = value;
            entry.valueChanged = true;
            localEntries.put(key, entry);
        } else {
            // A change is a null turning non-null or a non-null value not equal to the new one;
            // put uses this to skip rewriting an unchanged value to disk.
            entry.valueChanged = entry.value == null && value != null || entry.value != null && !entry.value.equals(value);
            entry.value = value;
        }
        entry.accessTime = now;
        entry.putTime = now;

        // One entry is removed per put, found by a linear scan for the oldest accessTime.
        if (maxLocalEntries > 0 && localEntries.size() > maxLocalEntries) {
            LocalEntry LRUEntry = null;
            for (LocalEntry e : localEntries.values())
                if (LRUEntry == null || e.accessTime < LRUEntry.accessTime)
                    LRUEntry = e;

            localEvict(LRUEntry);
        }

        return entry;
    }
    private void localEvict(LocalEntry entry) {
        localEntries.remove(entry.key);
    }
    private void localEvict(Object key) {
        localEntries.remove(key);
    }

    private FileEntry fileGet(Object key) {
        FileEntry entry = fileEntries.get(key);
        if (entry != null) {
            long now = System.currentTimeMillis();
            if (entriesTimeToLive > 0 && now - entry.putTime > entriesTimeToLive) {
                fileEvict(entry);
                entry = null;
            } else {
                entry.accessTime = now;
                new File(dir, entry.filename).setLastModified(now); // save access time on disk to preserve LRU order between class loads
            }
        }
        return entry;
    }
    private FileEntry filePut(Object key, Object value) {
        long now = System.currentTimeMillis();
        String keyString = keyCoder.encode(key);
        FileEntry fileEntry = fileEntries.get(key);
        if (fileEntry == null) {
            fileEntry = new FileEntry();
            fileEntry.filename = "e_" + keyString;
            fileEntry.key = key;

            // reuse the lowest free index slot
            int index = -1;
            int i = 0;
            // Counts up from 0 along the sorted indices and takes the first number missing, so
            // occupied {0, 1, 3} yields 2; with no gap, as in {0, 1, 2}, the map size 3 is used,
            // which is the next slot because the new entry is not yet in the map.
            for (int idx : fileEntryIndices) {
                if (i != idx) {
                    index = i;
                    break;
                }
                i++;
            }
            if (index == -1)
                index = fileEntries.size();
            fileEntry.index = index;

            fileEntries.put(key, fileEntry);
            fileEntryIndices.add(fileEntry.index);
        }
        fileEntry.accessTime = now;
        fileEntry.putTime = now;

        // save index info in index file
        boolean success = false;
        byte[] keyBytes;
        try {
            keyBytes = keyString.getBytes("UTF-8");

            // Keys whose encoded form exceeds the 256 bytes a slot reserves are dropped from both
            // maps and rejected before the index or value file is touched.
            if (keyBytes.length > 256) {
                fileEntries.remove(key);
                fileEntryIndices.remove(fileEntry.index);
                throw new IllegalArgumentException("Key size exceeds 256 bytes!!");
            }
        } catch (UnsupportedEncodingException e) { throw new AssertionError(e); }

        RandomAccessFile RAF = null;
        try {
            byte[] entry = new byte[INDEX_FILE_ENTRY_BYTES];

            // format - index(4), putTime(8), keyLength(4), key(bytes), padding(empty bytes)
            ByteBuffer bb = ByteBuffer.wrap(entry);
            bb.putInt(fileEntry.index);
            bb.putLong(fileEntry.putTime);
            bb.putInt(keyBytes.length);
            bb.put(keyBytes);

            RAF = new RandomAccessFile(new File(dir, INDEX_FILENAME), "rw");
            // Only this entry's slot is overwritten, and it is written before the value file; a
            // failure in either step leads to fileEvict below, which deletes the file and blanks
            // the slot again.
            RAF.seek(INDEX_FILE_SIGNATURE.length + fileEntry.index * INDEX_FILE_ENTRY_BYTES);
            RAF.write(entry);
            RAF.close();

            // write file
            writeValue(fileEntry, value);
            success = true;
        } catch (Exception e) { /* ignore */
        } finally {
            if (RAF != null)
                try { RAF.close(); } catch (IOException e) { /* ignore */ }
        }

        if (!success) {
            fileEvict(fileEntry);
        }

        // Each put adds at most one entry, so removing one least recently accessed entry brings
        // the count back to the limit.
        if (maxFileEntries > 0 && fileEntries.size() > maxFileEntries) {
            fileLruEvict();
        }

        return fileEntry;
    }
    private void fileLruEvict() {
        FileEntry entry = null;
        for (FileEntry e : fileEntries.values())
            if (entry == null || e.accessTime < entry.accessTime)
                entry = e;
        fileEvict(entry);
    }
    /**
     * Removes the entry from memory, deletes its value file and blanks its slot so a later load
     * does not restore it; errors writing the index are ignored.
     */
    private void fileEvict(FileEntry entry) {
        fileEntries.remove(entry.key);
        fileEntryIndices.remove(entry.index);

        new File(dir, entry.filename).delete();

        // reset index entry
        RandomAccessFile RAF = null;
        try {
            RAF = new RandomAccessFile(new File(dir, INDEX_FILENAME), "rw");
            RAF.seek(INDEX_FILE_SIGNATURE.length + entry.index * INDEX_FILE_ENTRY_BYTES);
            RAF.write(INDEX_FILE_EMPTY_ENTRY);
        } catch (Exception e) { /* ignore */
        } finally {
            if (RAF != null)
                try { RAF.close(); } catch (IOException e) { /* ignore */ }
        }
    }
    private void fileEvict(Object key) {
        FileEntry entry = fileEntries.get(key);
        if (entry != null)
            fileEvict(entry);
    }

    /**
     * A missing index is created with its signature, and a wrong signature or any exception while
     * reading clears the whole directory. Each used slot becomes a FileEntry unless it has expired
     * or its value file is gone, in which case the slot is blanked in place. The value file's
     * modification time becomes accessTime, restoring the LRU order that fileGet saved.
     */
    private void loadIndexFile() {
        fileEntries.clear();
        fileEntryIndices.clear();

        RandomAccessFile RAF = null;
        try {
            File f = new File(dir, INDEX_FILENAME);

            boolean isExistIndexFile = f.exists();
            RAF = new RandomAccessFile(f, "rw");

            // check or write signature
            if (isExistIndexFile) {
                byte[] signatureBytes = new byte[INDEX_FILE_SIGNATURE.length];
                RAF.read(signatureBytes);

                if (!Arrays.equals(signatureBytes, INDEX_FILE_SIGNATURE))
                    throw new IllegalStateException();
            } else {
                RAF.write(INDEX_FILE_SIGNATURE);
            }

            // read all entries
            long now = System.currentTimeMillis();
            byte[] entry = new byte[INDEX_FILE_ENTRY_BYTES];
            // Reading stops at the first short read, so a trailing partial slot is ignored.
            while (RAF.read(entry) == INDEX_FILE_ENTRY_BYTES) {
                // format - index(4), putTime(8), keyLength(4), key(bytes), padding(empty bytes)
                ByteBuffer bb = ByteBuffer.wrap(entry);

                int index = bb.getInt();
                long putTime = bb.getLong();
                int keyLength = bb.getInt();

                if (index != -1) {
                    // check file exists
                    boolean expired = false;
                    if (entriesTimeToLive > 0 && now - putTime > entriesTimeToLive) {
                       expired = true;
                    } else {
                        // The key begins right after the 16-byte header, where bb.position()
                        // stands after the three reads.
                        String keyString = new String(entry, bb.position(), keyLength, "UTF-8");
                        String filename = "e_" + keyString;
                        File file = new File(dir, filename);

                        if (file.exists()) {
                            Object key = keyCoder.decode(keyString);
                            FileEntry fileEntry = new FileEntry();
                            fileEntry.index = index;
                            fileEntry.filename = filename;
                            fileEntry.key = key;
                            fileEntry.putTime = putTime;
                            fileEntry.accessTime = file.lastModified(); // read last modification date (for LRU ordering)
                            fileEntries.put(key, fileEntry);
                            fileEntryIndices.add(index);
                        } else {
                            expired = true;
                        }
                    }

                    if (expired) {
                        // reset this index entry
                        RAF.seek(RAF.getFilePointer() - INDEX_FILE_ENTRY_BYTES);
                        RAF.write(INDEX_FILE_EMPTY_ENTRY);
                    }
                }
            }

            RAF.close();
        } catch (Exception e) { /* ignore */
            if (RAF != null)
                try { RAF.close(); RAF = null; } catch (IOException e1) { /* ignore */ }
            this.clear();
        } finally {
            if (RAF != null)
                try { RAF.close(); } catch (IOException e) { /* ignore */ }
        }

        // Applies the file limit after loading, because entries written under a larger
        // maxFileEntries can exceed the current one.
        if (maxFileEntries > 0)
            while (fileEntries.size() > maxFileEntries)
                fileLruEvict();
    }

    private Object loadValue(FileEntry fileEntry) throws Exception {
        InputStream is = null;
        try {
            is = new FileInputStream(new File(dir, fileEntry.filename));

            return valueCoder.decode(is);
        } finally {
            if (is != null)
                is.close();
        }
    }
    private void writeValue(FileEntry fileEntry, Object value) throws Exception {
        OutputStream os = null;
        try {
            os = new FileOutputStream(new File(dir, fileEntry.filename));
            valueCoder.encode(os, value);
        } finally {
            if (os != null)
                os.close();
        }
    }

    /**
     * BuzzCache.Entry : contains a cached value
     */
    public static class Entry<V> {
        private final V value;
        private Entry(V value) {
            this.value = value;
        }
        public V getValue() {
            return value;
        }
        @Override
        public String toString() {
            return "BuzzCache.Entry(" + value + ")";
        }
    }

    /**
     * Fetch cache item
     * @return null will be returned if key is not found in cache (or expired)
     */
    synchronized public <K,V> Entry<V> get(K key) {
        // Stays null on a miss or when loading from file fails; a cached null value still comes
        // back as an Entry holding null, which is how callers tell the two apart.
        Entry<V> result = null;
        LocalEntry localEntry = localGet(key);
        if (localEntry == null) {
            FileEntry fileEntry = fileGet(key);
            if (fileEntry != null) {
                try {
                    Object value = loadValue(fileEntry);
                    localEntry = localPut(key, value);
                    // Keeps the file's put time so expiry in memory continues from the original
                    // put instead of restarting at the load.
                    localEntry.putTime = fileEntry.putTime;
                } catch (Exception e) { /* ignore */ }
            }
        }

        if (localEntry != null) {
            result = new Entry<V>((V) localEntry.value);
        }
        return result;
    }

    /**
     * Put a new value in cache.
     * @param value object to be cached
     */
    synchronized public <K,V> void put(K key, V value) {
        LocalEntry localEntry = localPut(key, value);
        // A new local entry always counts as changed, and a key absent from the file level is
        // written even when unchanged, for example after a file eviction or a failed write.
        if (localEntry.valueChanged || fileEntries.get(key) == null)
            filePut(key, value);
    }

    /**
     * Evicts a specific item from the cache
     * @param key the cache key
     */
    synchronized public <K> void evict(K key) {
        localEvict(key);
        fileEvict(key);
    }
    /**
     * Clear all items in cache
     */
    synchronized public void clear() {
        localEntries.clear();
        fileEntries.clear();
        fileEntryIndices.clear();
        // Every file directly inside the directory is deleted, not only those this cache wrote.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // recreate the index file with its signature
        OutputStream os = null;
        try {
            os = new FileOutputStream(new File(dir, INDEX_FILENAME));
            os.write(INDEX_FILE_SIGNATURE);
        } catch (IOException e) { /* ignore */
        } finally {
            if (os != null)
                try { os.close(); } catch (IOException e) { /* ignore */ }
        }
    }

    private static class LocalEntry {
        Object key;
        Object value;
        long accessTime;
        long putTime;
        boolean valueChanged;
    }
    /**
     * index is the entry's slot in the index file and filename is "e_" plus the encoded key;
     * accessTime is carried across instances through the value file's modification time.
     */
    private static class FileEntry {
        Object key;
        int index;
        String filename;
        long accessTime;
        long putTime;
    }

    /**
     * DefaultBase64SerializedKeyCoder : KeyCoder that converts objects to base64 string.
     */
    public static class DefaultBase64SerializedKeyCoder implements KeyCoder {
        @Override
        public String encode(Object key) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);

                oos.writeObject(key);

                // URL_SAFE Base64 uses '-' and '_' instead of '+' and '/', so the encoded key can
                // follow "e_" in a file name.
                return new String(Base64.encode(bos.toByteArray(), Base64.URL_SAFE));
            } catch (Exception e) {
                // A key that cannot be serialized surfaces here; filePut does not catch it, so put
                // throws after the value is already in memory.
                throw new IllegalArgumentException(e);
            }
        }
        @Override
        public Object decode(String string) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(string, Base64.URL_SAFE));
                ObjectInputStream ois = new ObjectInputStream(bis);

                return ois.readObject();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * DefaultSerializedValueCoder : ValueCoder for standard object serialization
     */
    public static class DefaultSerializedValueCoder implements ValueCoder {
        @Override
        public void encode(OutputStream os, Object value) throws Exception {
            // Writes one serialized object and leaves closing the stream to the caller, as
            // writeValue does.
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(value);
        }
        @Override
        public Object decode(InputStream is) throws Exception {
            ObjectInputStream ois = new ObjectInputStream(is);
            return ois.readObject();
        }
    }
}
