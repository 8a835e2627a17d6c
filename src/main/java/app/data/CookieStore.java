package app.data;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt___CollectionsKt;
import kotlin.collections.a0_2;
import kotlin.collections.n_2;
import kotlin.text.m_2;

import app.wallpaper.folder.FolderDeleter;

/**
 * Keeps string pairs in wallpaper/original/pair.tsv under the app's files directory, one key, tab
 * and value per line.
 */
public final class CookieStore implements FolderDeleter {

    public Context context;

    public CookieStore(Context context) {
        this.context = context;
    }

    /**
     * Creates the directory and an empty file when they are absent, so read always has a file to
     * open. I/O errors are rethrown unchanged.
     */
    public final File getStoreFile() {
        try {
            Context context = this.context;
            File directory = new File(context.getFilesDir(), "wallpaper/original");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            Context context2 = this.context;
            File file = new File(new File(context2.getFilesDir(), "wallpaper/original"), "pair.tsv");
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Each line is expected in the key, tab, value form that write produces; parts.get(1) needs a
     * second part.
     */
    public final Map read() {
        Iterable lines = kotlin.io.c_2.o0(getStoreFile(), null, 1);
        ArrayList arrayList = new ArrayList(n_2.g0(lines, 10));
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            List parts = m_2.O0((String) it.next(), new String[]{"\t"}, false, 0, 6);
            arrayList.add(new Pair(parts.get(0), parts.get(1)));
        }
        return a0_2.U1(a0_2.R1(arrayList));
    }

    /**
     * Rewrites the whole file from the map, joining lines with the platform line separator.
     */
    public final void write(Map map) {
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        ArrayList arrayList = new ArrayList(entrySet.size());
        for (Map.Entry<String, String> entry : entrySet) {
            StringBuilder builder = new StringBuilder();
            builder.append((Object) entry.getKey());
            builder.append('\t');
            builder.append((Object) entry.getValue());
            arrayList.add(builder.toString());
        }
        String lineSeparator = System.lineSeparator();
        String text = CollectionsKt___CollectionsKt.A0(arrayList, lineSeparator, null, null, 0, null, null, 62);
        File storeFile = getStoreFile();
        kotlin.io.c_2.p0(storeFile, text, null, 2);
    }

    @Override
    public void delete(String str) {
        // Read, remove, write: the whole file is rewritten even when the key is absent.
        Map read = read();
        read.remove(str);
        write(read);
    }

    public CookieStore() {
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
