/*
 * Writes any object to a file as UTF-8 JSON with Gson and reads it back as a given class. Both
 * methods close their stream in a finally block, so it is released even when Gson throws.
 */
package ir.tapsell.sdk.storage;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Saves objects as JSON files and reads them back.
 */
public class FileStorage {

    public static void write(Context context, File file, Object object) throws Exception {
        // FileOutputStream truncates an existing file, so the new JSON replaces the old contents
        // rather than being appended.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            new Gson().toJson(object, writer);
        } finally {
            writer.close();
        }
    }

    /**
     * @return null when the file does not exist.
     */
    public static <T> T read(Context context, File file, Class<T> type) throws Exception {
        // A missing file gives null rather than an exception. An existing but empty file also
        // gives null, because Gson returns null at the end of input.
        if (!file.exists()) {
            return null;
        }
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            return new Gson().fromJson(reader, type);
        } finally {
            reader.close();
        }
    }
}
