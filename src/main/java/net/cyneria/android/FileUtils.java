/*
 * Reads and writes a whole file as UTF-8 text, and reports I/O errors through Logger instead of
 * throwing them. write replaces whatever the file held before, and read returns null when the file
 * cannot be opened or read.
 */
package net.cyneria.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file text reads and writes, in UTF-8 both ways.
 */
public class FileUtils {

    /**
     * Errors are logged, not thrown.
     */
    public static void write(File file, String text) {
        // FileOutputStream without append truncates an existing file, so the new text replaces the
        // old content completely.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            Logger.log("FileUtils", ex.getMessage());
        }
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file's length at open time, so a file larger than
            // Integer.MAX_VALUE bytes cannot be held this way.
            final byte[] data = new byte[(int) file.length()];
            int len = 0;
            // A single read may return fewer bytes than asked, so the loop keeps reading until the
            // buffer is full.
            while (len < data.length) {
                final int n = in.read(data, len, data.length - len);
                // End of stream comes early only if the file shrank after its length was taken;
                // the loop stops and keeps what arrived.
                if (n < 0) break;
                len += n;
            }
            // Only the len bytes actually read are decoded, so a short read leaves no trailing
            // zero characters.
            return new String(data, 0, len, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Logger.log("FileUtils", ex.getMessage());
            // Callers must treat null as "no content", which is not the same as an empty string
            // from an empty file.
            return null;
        }
    }
}
