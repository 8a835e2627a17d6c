package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the log library's small files (such as the first-launch record) in the app's
 * private file area, opened with the given mode.
 */
public class CustomLogFileManager {
    public final Context context;
    public final int mode;

    public CustomLogFileManager(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /** The file's text, or null when it does not exist or cannot be read. */
    public static String readFile(Context context, String name) {
        try (FileInputStream in = context.openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            Log.e("CustomLogFileManager", "readFile " + name, e);
            return null;
        }
    }

    /** Replaces the file's content; false when it cannot be written. */
    public static boolean writeFile(Context context, String name, String content) {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e("CustomLogFileManager", "writeFile " + name, e);
            return false;
        }
    }
}
