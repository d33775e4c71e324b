package net.cyneria.android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads an asset line by line, one line ahead so hasLine can tell when the asset ends.
 */
public class LineReader {
    private BufferedReader reader;
    private String next;

    public void open(Context context, String assetPath) throws IOException {
        reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath), "UTF-8"));
        // Reads ahead at once, so hasLine is right before the first readLine; an empty asset gives
        // hasLine false.
        next = reader.readLine();
    }

    public boolean hasLine() {
        return next != null;
    }

    /**
     * Past the end this returns null, and keeps returning null.
     */
    public String readLine() throws IOException {
        final String line = next;
        next = reader.readLine();
        return line;
    }

    public void close() throws IOException {
        reader.close();
    }
}
