/*
 * Caches serializable key/value pairs in two tiers: an in-memory map and a directory holding one
 * value file per key, named "e_" plus the URL-safe Base64 of the serialized key. A fixed-record
 * index file "__index__" begins with MAGIC and holds one record per slot at offset MAGIC.length +
 * slot * ENTRY_SIZE. The constructor rebuilds diskEntries and usedSlots from that index and clears
 * records that are expired or have no file. put goes through touchMemoryEntry, then storeEntry
 * when the value changed or is not yet on disk. get tries memory, then disk, and copies a disk hit
 * back into memory; a positive ttlMillis expires entries in both tiers.
 */
package app.cache;

import android.util.Base64;

import ads.banner.MiscUtils;
import app.text.TextBuilders;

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
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class DiskCache {
    // Index record: slot (int), timestamp (long), key length (int), key bytes
    private static final int ENTRY_SIZE = 272;
    /**
     * Keyed by the caller's key object; when maxMemoryEntries is positive, touchMemoryEntry evicts
     * the entry with the oldest accessed time once the size goes over it.
     */
    public Map<Object, MemoryEntry> memoryCache = new HashMap();
    /**
     * Entries known to be on disk, keyed by the deserialized key; each one owns exactly one slot
     * in usedSlots.
     */
    public Map<Object, FileEntry> diskEntries = new HashMap();
    /**
     * Sorted, so storeEntry can walk it in ascending order to find the lowest free slot.
     */
    public TreeSet<Integer> usedSlots = new TreeSet<>();
    public int maxMemoryEntries;
    public KeyCodec keyCodec;
    public CacheHandler serializer;
    /**
     * Zero or negative disables expiry in both memory and disk.
     */
    public long ttlMillis;
    /**
     * Written as the first bytes of a new index; the constructor rejects an existing index whose
     * first bytes differ.
     */
    public static final byte[] MAGIC = "BZC".getBytes();
    /**
     * A full-size record with slot, timestamp and key length all -1; the constructor skips records
     * whose slot is -1, so writing this record frees a slot.
     */
    public static final byte[] emptySlot;
    public File directory;

    static {
        // The key bytes are left zero; 272 is the 16 header bytes (4 + 8 + 4) plus the 256-byte
        // key limit that storeEntry enforces.
        ByteBuffer buffer = ByteBuffer.allocate(ENTRY_SIZE);
        buffer.putInt(-1);
        buffer.putLong(-1L);
        buffer.putInt(-1);
        emptySlot = buffer.array();
    }

    public static class CacheConfig {
        public int maxEntries;
        public int ttlSeconds;
    }

    public static class MemoryEntry {
        public long accessed;
        public long created;
        public boolean dirty;
        public Object key;
        public Object value;

        public MemoryEntry() {
        }
    }

    public static class FileEntry {
        public String fileName;
        public Object key;
        public long lastAccess;
        public long lastModified;
        public int slot;

        public FileEntry() {
        }
    }

    public DiskCache(String directoryPath, CacheConfig config) {
        this.keyCodec = new Base64KeyCodec();
        this.serializer = new DefaultCacheHandler();
        File directory = new File(directoryPath);
        this.directory = directory;
        directory.mkdirs();
        this.maxMemoryEntries = config.maxEntries;
        // The int is multiplied by a long literal, so the product is computed in long; 3600
        // seconds gives 3600000.
        this.ttlMillis = config.ttlSeconds * 1000L;
        this.diskEntries.clear();
        this.usedSlots.clear();
        RandomAccessFile raf = null;
        try {
            File indexFile = new File(this.directory, "__index__");
            boolean exists = indexFile.exists();
            raf = new RandomAccessFile(indexFile, "rw");
            // A new index gets only the prefix, while an existing one must start with it; a
            // mismatch throws into the catch, which wipes the cache.
            if (exists) {
                byte[] magic = new byte[MAGIC.length];
                raf.read(magic);
                if (!Arrays.equals(magic, MAGIC)) {
                    throw new IllegalStateException();
                }
            } else {
                raf.write(MAGIC);
            }
            long now = System.currentTimeMillis();
            byte[] record = new byte[ENTRY_SIZE];
            // Reads whole records after the prefix; any shorter read, such as a trailing partial
            // record, ends the loop.
            while (raf.read(record) == ENTRY_SIZE) {
                ByteBuffer buf = ByteBuffer.wrap(record);
                int slot = buf.getInt();
                long lastAccess = buf.getLong();
                int keyLength = buf.getInt();
                if (slot == -1) {
                    continue;
                }
                boolean remove = true;
                // Expiry uses the stored last-access time; with ttlMillis 60000, a record last
                // touched 90000 ms ago fails the test and is cleared.
                if (this.ttlMillis <= 0 || now - lastAccess <= this.ttlMillis) {
                    // The key string starts right after the 16-byte header, so buf.position() is
                    // 16 here.
                    String keyString = new String(record, buf.position(), keyLength, "UTF-8");
                    String fileName = "e_" + keyString;
                    File file = new File(this.directory, fileName);
                    // A record whose value file no longer exists is cleared instead of loaded.
                    if (file.exists()) {
                        // If the key cannot be deserialized, the IllegalArgumentException reaches
                        // the catch below and the whole cache is cleared.
                        Object key = ((Base64KeyCodec) this.keyCodec).decode(keyString);
                        FileEntry fileEntry = new FileEntry();
                        fileEntry.slot = slot;
                        fileEntry.fileName = fileName;
                        fileEntry.key = key;
                        fileEntry.lastAccess = lastAccess;
                        fileEntry.lastModified = file.lastModified();
                        this.diskEntries.put(key, fileEntry);
                        this.usedSlots.add(Integer.valueOf(slot));
                        remove = false;
                    }
                }
                if (remove) {
                    // Overwrite the record just read with an empty slot
                    raf.seek(raf.getFilePointer() - ENTRY_SIZE);
                    // After this write the file pointer is back at the start of the next record,
                    // so the read loop stays in step.
                    raf.write(emptySlot);
                }
            }
            raf.close();
        } catch (Exception e) {
            // An unreadable index discards the whole cache
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e2) {
                }
            }
            // clearAll also deletes the index file, so the next storeEntry writes a new prefix.
            clearAll();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Empties both maps and the slot set and deletes every file in the directory, index included.
     */
    public synchronized void clearAll() {
        this.memoryCache.clear();
        this.diskEntries.clear();
        this.usedSlots.clear();
        for (File child : this.directory.listFiles()) {
            child.delete();
        }
    }

    /**
     * Removes the disk side of an entry: its map entry, its slot, its value file and its index
     * record, which is overwritten with emptySlot. memoryCache is left untouched, and index I/O
     * failures are swallowed, so the maps change even when the record write fails.
     */
    public final void removeEntry(FileEntry entry) {
        this.diskEntries.remove(entry.key);
        this.usedSlots.remove(Integer.valueOf(entry.slot));
        new File(this.directory, entry.fileName).delete();
        RandomAccessFile raf = null;
        try {
            try {
                raf = new RandomAccessFile(new File(this.directory, "__index__"), "rw");
                raf.seek(MAGIC.length + (entry.slot * ENTRY_SIZE));
                raf.write(emptySlot);
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e2) {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e3) {
                }
            }
        }
    }

    /**
     * Serializes the key to build the file name, then reuses the disk entry for an equal key or
     * allocates a slot for a new key, and writes both the index record and the value file. If the
     * key cannot be serialized, an IllegalArgumentException is thrown. Any later failure removes
     * the entry again, but it is still returned.
     */
    public final FileEntry storeEntry(Object key, Object value) {
        long now = System.currentTimeMillis();
        String keyString;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            new ObjectOutputStream(baos).writeObject(key);
            // URL_SAFE keeps '/' out of the string so it can be used in a
            // file name after the e_ prefix.
            keyString = new String(Base64.encode(baos.toByteArray(), Base64.URL_SAFE));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        byte[] keyBytes;
        try {
            keyBytes = keyString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not expected to run.
            throw new AssertionError(e);
        }
        // The limit is the record space left after the 16-byte header.
        if (keyBytes.length > 256) {
            StringBuilder sb = new StringBuilder();
            sb.append("Key size exceeds 256 bytes!!");
            sb.append(key != null ? key.toString() : "");
            throw new IllegalArgumentException(sb.toString());
        }
        FileEntry entry = this.diskEntries.get(key);
        if (entry == null) {
            entry = new FileEntry();
            entry.fileName = MiscUtils.concat("e_", keyString);
            entry.key = key;
            // Lowest slot not in use, or -1 when the used slots have no gap
            int slot = 0;
            // With used slots {0, 1, 3}, the walk stops at 2 because the next slot is 3; with {0,
            // 1, 2}, it runs out and yields -1.
            Iterator<Integer> it = this.usedSlots.iterator();
            while (true) {
                if (!it.hasNext()) {
                    slot = -1;
                    break;
                }
                if (slot != it.next().intValue()) {
                    break;
                }
                slot++;
            }
            // With no gap, the slot is diskEntries.size() taken before this entry is added; slots
            // {0, 1, 2} give 3.
            entry.slot = slot == -1 ? this.diskEntries.size() : slot;
            this.diskEntries.put(key, entry);
            this.usedSlots.add(Integer.valueOf(entry.slot));
        }
        // An existing entry also gets both times reset to now, which restarts its disk TTL.
        entry.lastModified = now;
        entry.lastAccess = now;
        RandomAccessFile raf = null;
        try {
            try {
                byte[] metaBytes = new byte[ENTRY_SIZE];
                ByteBuffer buffer = ByteBuffer.wrap(metaBytes);
                buffer.putInt(entry.slot);
                buffer.putLong(entry.lastAccess);
                buffer.putInt(keyBytes.length);
                buffer.put(keyBytes);
                File indexFile = new File(this.directory, "__index__");
                boolean indexExists = indexFile.exists();
                raf = new RandomAccessFile(indexFile, "rw");
                // After clearAll the index is gone, so the prefix is written before any record.
                if (!indexExists) {
                    raf.write(MAGIC);
                }
                // The record offset depends only on the slot; slot 2 lands at 3 + 2 * 272 = 547.
                raf.seek(MAGIC.length + (entry.slot * ENTRY_SIZE));
                raf.write(metaBytes);
                // The index is closed before the value file is written; if writeValue fails, the
                // catch removes the entry and blanks the record just written.
                raf.close();
                writeValue(entry, value);
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
            removeEntry(entry);
        }
        return entry;
    }

    /**
     * Deserializes the entry's whole value file, closing the stream whether or not readObject
     * succeeds.
     */
    public final Object readValue(FileEntry entry) throws IOException, ClassNotFoundException {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(this.directory, entry.fileName));
            return new ObjectInputStream(in).readObject();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Replaces the entry's value file with the serialized value and closes the stream even on
     * failure.
     */
    public final void writeValue(FileEntry entry, Object value) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(this.directory, entry.fileName));
            new ObjectOutputStream(out).writeObject(value);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Creates or updates the memory entry for the key, marks it dirty when the value differs from
     * the one held, and evicts one entry if the limit is exceeded.
     */
    public final MemoryEntry touchMemoryEntry(Object key, Object value) {
        long now = System.currentTimeMillis();
        MemoryEntry cachedEntry = this.memoryCache.get(key);
        if (cachedEntry == null) {
            cachedEntry = new MemoryEntry();
            cachedEntry.key = key;
            cachedEntry.value = value;
            cachedEntry.dirty = true;
            this.memoryCache.put(key, cachedEntry);
        } else {
            // Old null with new "a" is dirty; old "a" with new "a" is clean; old "a" with new null
            // is dirty because equals(null) is false; old null with new null is clean.
            cachedEntry.dirty = (cachedEntry.value == null && value != null) || !(cachedEntry.value == null || cachedEntry.value.equals(value));
            cachedEntry.value = value;
        }
        cachedEntry.accessed = now;
        // created is reset on every touch, so memory expiry counts from the last put; a disk read
        // sets it back to the disk entry's store time.
        cachedEntry.created = now;
        if (this.maxMemoryEntries > 0 && this.memoryCache.size() > this.maxMemoryEntries) {
            // Evict the least recently accessed entry
            MemoryEntry removeTarget = null;
            // This is a linear scan over every entry; the smallest accessed time wins, and on a
            // tie the first entry found wins.
            for (MemoryEntry entry : this.memoryCache.values()) {
                if (removeTarget == null || entry.accessed < removeTarget.accessed) {
                    removeTarget = entry;
                }
            }
            this.memoryCache.remove(removeTarget.key);
        }
        return cachedEntry;
    }

    /**
     * Returns null on a miss and otherwise a wrapper, so a stored null value is told apart from a
     * miss.
     */
    public synchronized <K, V> CacheValue<V> get(K key) {
        MemoryEntry cachedEntry = this.memoryCache.get(key);
        if (cachedEntry != null) {
            long now = System.currentTimeMillis();
            // Memory expiry counts from created, not from accessed.
            if (this.ttlMillis <= 0 || now - cachedEntry.created <= this.ttlMillis) {
                cachedEntry.accessed = now;
            } else {
                this.memoryCache.remove(cachedEntry.key);
                cachedEntry = null;
            }
        }
        if (cachedEntry == null) {
            FileEntry fileEntry = this.diskEntries.get(key);
            if (fileEntry != null) {
                long now = System.currentTimeMillis();
                // Disk expiry uses lastAccess, which only storeEntry sets, so reads here do not
                // extend a disk entry's life.
                if (this.ttlMillis <= 0 || now - fileEntry.lastAccess <= this.ttlMillis) {
                    fileEntry.lastModified = now;
                    new File(this.directory, fileEntry.fileName).setLastModified(now);
                } else {
                    removeEntry(fileEntry);
                    fileEntry = null;
                }
            }
            if (fileEntry != null) {
                try {
                    // touchMemoryEntry may mark the entry dirty, but nothing is written back here;
                    // only put writes to disk.
                    cachedEntry = touchMemoryEntry(key, readValue(fileEntry));
                    cachedEntry.created = fileEntry.lastAccess;
                } catch (Exception e) {
                    // An unreadable value counts as a miss
                }
            }
        }
        if (cachedEntry == null) {
            return null;
        }
        return new CacheValue<>(cachedEntry.value);
    }

    /**
     * Writes to disk when the value changed in memory or has no disk entry.
     */
    public synchronized <K, V> void put(K key, V value) {
        // touchMemoryEntry runs first, so dirty reflects the comparison with the previous memory
        // value; a key already evicted from memory comes back dirty and is rewritten.
        MemoryEntry cachedEntry = touchMemoryEntry(key, value);
        if (cachedEntry.dirty || this.diskEntries.get(key) == null) {
            storeEntry(key, value);
        }
    }

    public static class DefaultCacheHandler implements CacheHandler {
    }

    public interface CacheHandler {
    }

    public interface KeyCodec {
    }

    /**
     * Lets get return null for a miss while still returning a stored null as a value.
     */
    public static class CacheValue<V> {
        public final V v;

        public CacheValue(Object v) {
            this.v = (V) v;
        }

        @Override
        public String toString() {
            return TextBuilders.startBuilder("BuzzCache.Entry(").append(this.v).append(")").toString();
        }
    }

    public static class Base64KeyCodec implements KeyCodec {
        /**
         * Reverses the key encoding used by storeEntry; any decoding or deserialization failure
         * becomes an IllegalArgumentException.
         */
        public Object decode(String string) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(string, Base64.URL_SAFE));
                return new ObjectInputStream(bais).readObject();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
