package net.cyneria.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Properties kept in a private file of the app, with typed getters that fall back to a default.
 */
public class PropertyStore extends Properties {

    /**
     * The file name in the app's private folder dir.
     */
    public static File getFile(Context context, String dir, String name) {
        // getDir creates the folder when it does not exist yet.
        return new File(context.getDir(dir, Context.MODE_PRIVATE), name);
    }

    /**
     * Returns false when the file is absent or cannot be read.
     */
    public boolean load(File file) {
        try (InputStream in = new FileInputStream(file)) {
            load(in);
            return true;
        } catch (IOException | IllegalArgumentException ex) {
            return false;
        }
    }

    public void save(File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            // With a null comment, store still writes its date comment line before the entries.
            store(out, null);
        } catch (IOException ex) {
            Logger.log("PropertyStore", ex.getMessage());
        }
    }

    public int getInt(String key, int def) {
        try {
            // An absent key makes getProperty return null, and parseInt(null) throws
            // NumberFormatException, so absent and non-numeric values both give def.
            return Integer.parseInt(getProperty(key));
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public String getString(String key, String def) {
        // def is used only for an absent key; a stored empty value comes back as "".
        return getProperty(key, def);
    }

    public void putInt(String key, int value) {
        setProperty(key, String.valueOf(value));
    }

    public void putString(String key, String value) {
        // A null value throws NullPointerException, as with any Properties entry.
        setProperty(key, value);
    }
}
