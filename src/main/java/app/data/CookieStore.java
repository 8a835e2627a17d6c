/*
 * Persists a string-to-string map as a tab-separated text file in app storage, one key and value
 * per line. getStoreFile creates the folder and file on demand. read parses the whole file into a
 * mutable map, write replaces the whole file from a map, and delete removes one key by reading,
 * changing and rewriting the entire file.
 */
package app.data;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import app.wallpaper.folder.FolderDeleter;

public final class CookieStore implements FolderDeleter {

    public Context context;

    public CookieStore(Context context) {
        this.context = context;
    }

    /**
     * read and write both go through this method, so the first access on a fresh install creates
     * an empty file and read returns an empty map.
     */
    public final File getStoreFile() {
        try {
            File directory = new File(this.context.getFilesDir(), "wallpaper/original");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = new File(new File(this.context.getFilesDir(), "wallpaper/original"), "pair.tsv");
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final Map read() {
        Iterable lines = kotlin.io.FilesKt.readLines(getStoreFile(), kotlin.text.Charsets.UTF_8);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(lines, 10));
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            // Splitting on every tab keeps only the first two parts, so text after a second tab is
            // dropped, and a line with no tab makes parts.get(1) throw. When keys repeat, toMap
            // keeps the last line's value.
            List parts = StringsKt.split((String) it.next(), new String[]{"\t"}, false, 0);
            arrayList.add(new Pair(parts.get(0), parts.get(1)));
        }
        return MapsKt.toMutableMap(MapsKt.toMap(arrayList));
    }

    public final void write(Map map) {
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        ArrayList arrayList = new ArrayList(entrySet.size());
        for (Map.Entry<String, String> entry : entrySet) {
            StringBuilder builder = new StringBuilder();
            builder.append(entry.getKey());
            builder.append('\t');
            builder.append(entry.getValue());
            arrayList.add(builder.toString());
        }
        String lineSeparator = System.lineSeparator();
        // Lines are joined with the platform line separator, with no trailing separator and no
        // length limit.
        String text = CollectionsKt.joinToString(arrayList, lineSeparator, "", "", -1, "...", null);
        File storeFile = getStoreFile();
        kotlin.io.FilesKt.writeText(storeFile, text, kotlin.text.Charsets.UTF_8);
    }

    @Override
    public void delete(String key) {
        Map read = read();
        read.remove(key);
        write(read);
    }

    /**
     * This constructor leaves context null, so it must be assigned before any file method is
     * called.
     */
    public CookieStore() {
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
