/*
 * Holds the latest readings of one station as display-ready strings plus an image code and a tick,
 * and moves them to and from a per-station text file through PropertyStore. load and save use the
 * same path, datos/<station>.txt. read and write must keep the same key for each field so that a
 * saved file reads back unchanged. The static helpers work on a bit-packed observation code:
 * describeSky turns it into Spanish text, toIconCode reduces it to an icon code, and iconResources
 * turns that icon code into up to four drawables to stack.
 */
package net.cyneria.android.weather;

import android.content.Context;

import net.cyneria.android.PropertyStore;
import net.cyneria.android.meteo.R;

public class Observation {

    public String temperature = "";
    public String pressure = "";
    public String tendency = "";
    public String humidity = "";
    public String wind = "";
    public String gust = "";
    public String precipitation = "";
    public int image = 0;
    public String localTime = "";
    public String date = "";
    public int tick = 0;

    /**
     * Sixteen compass points clockwise from N, then N again and VRB; most entries are padded to
     * three characters.
     */
    public static final String[] windDirections = {
            "N  ", "NNE",
            "NE ", "ENE",
            "E  ", "ESE",
            "SE ", "SSE",
            "S  ", "SSW",
            "SW ", "WSW",
            "W  ", "WNW",
            "NW", "NNW", "N  ",
            "VRB"
    };

    private Observation() {
    }

    /**
     * Always returns an instance: a null station, a station shorter than four characters, or a
     * file that PropertyStore fails to load leaves every field at its default of "" or 0.
     */
    public static Observation load(final Context context, final String station) {
        final Observation result = new Observation();
        if (station != null && station.length() >= 4) {
            final PropertyStore store = new PropertyStore();
            if (store.load(PropertyStore.getFile(context, "datos", station + ".txt"))) {
                result.read(store);
            }
        }
        return result;
    }

    /**
     * Each key here must match the one write uses for the same field; a missing key falls back to
     * "" or 0, the same defaults as a fresh instance.
     */
    private void read(final PropertyStore store) {
        temperature = store.getString("temp", "");
        pressure = store.getString("pres", "");
        tendency = store.getString("tend", "");
        humidity = store.getString("cp", "");
        wind = store.getString("viento", "");
        gust = store.getString("racha", "");
        precipitation = store.getString("precip", "");
        image = store.getInt("img", 0);
        localTime = store.getString("local", "");
        date = store.getString("fecha", "");
        tick = store.getInt("tick", 0);
    }

    /**
     * True for any date shorter than eleven characters, including the empty default left by a
     * failed load.
     */
    public boolean isDateIncomplete() {
        return date.length() < 11;
    }

    private void write(final PropertyStore store) {
        store.putString("temp", temperature);
        store.putString("pres", pressure);
        store.putString("tend", tendency);
        store.putString("cp", humidity);
        store.putString("viento", wind);
        store.putString("racha", gust);
        store.putString("precip", precipitation);
        store.putInt("img", image);
        store.putString("local", localTime);
        store.putString("fecha", date);
        store.putInt("tick", tick);
    }

    public void save(final Context context, final String station) {
        final PropertyStore store = new PropertyStore();
        write(store);
        store.save(PropertyStore.getFile(context, "datos", station + ".txt"));
    }

    /**
     * True when any bit of flag is set in codigo, so a multi-bit mask such as 0x03000000 passes if
     * either of its bits is present.
     */
    public static boolean hasFlag(int codigo, int flag) {
        return (codigo & flag) != 0;
    }

    /**
     * Spanish description of the sky and weather flags of an observation code.
     */
    public static String describeSky(int code) {
        String result = "";
        // The first two tests take precedence: with bit 0x80 the text is empty, and with
        // 0x00800000 it is Despejado whatever else is set.
        if (hasFlag(code, 0x00000080)) {
            result = "";
        } else if (hasFlag(code, 0x00800000)) {
            result = "Despejado";
        } else {
            // Each later test overwrites the earlier result, so the last matching flag wins; for
            // 0x00000010 | 0x00010000 the text ends as Lluvia, not Muy nuboso.
            if (hasFlag(code, 0x00000001) || hasFlag(code, 0x00000002)) result = "Despejado";
            if (hasFlag(code, 0x00000004)) result = "Nubosidad escasa";
            if (hasFlag(code, 0x00000008)) result = "Nubosidad dispersa";
            if (hasFlag(code, 0x00000010)) result = "Muy nuboso";
            if (hasFlag(code, 0x00000020) || hasFlag(code, 0x00000040)) result = "Cubierto";
            if (hasFlag(code, 0x00080000)) {
                if (hasFlag(code, 0x00200000)) result = "Calima";
                else result = "Bruma";
            }
            if (hasFlag(code, 0x00040000)) result = "Niebla";
            if (hasFlag(code, 0x00010000)) {
                if (hasFlag(code, 0x00004000)) result = "Chubasco de agua";
                else if (hasFlag(code, 0x00100000)) result = "Llovizna";
                else result = "Lluvia";
            }
            if (hasFlag(code, 0x00020000)) {
                if (hasFlag(code, 0x00004000)) result = "Chubasco de nieve";
                else result = "Nieve";
            }
            // Intensity suffixes are appended to whatever text was chosen, even an empty one,
            // which then starts with a space, and with both bits set both words are added;
            // 0x00014000 | 0x00001000 gives Chubasco de agua fuerte.
            if (hasFlag(code, 0x00001000)) result += " fuerte";
            if (hasFlag(code, 0x00002000)) result += " debil";
        }

        return result;
    }

    /**
     * Converts an observation code into the icon code used by iconResources.
     */
    public static int toIconCode(int code) {
        int result = 0x01000000;
        // Without bit 0x01000000 or 0x02000000 the code maps to 0x00000080, which iconResources
        // draws as na.
        if (!hasFlag(code, 0x03000000)) {
            result = 0x00000080; // NA
        } else if (hasFlag(code, 0x00800000)) {
            if (!hasFlag(code, 0x01000000)) result = 0x02000000;
        } else {
            // get sky
            int sky;
            // Only the first cloud bit found is kept, testing 0x800, 0x400, 0x200 and 0x100 in
            // that order, and it is paired with the 0x01000000 or 0x02000000 bit; if none of the
            // four is set the result is 0x00000080.
            if (hasFlag(code, 0x00000800)) sky = 0x00000800;
            else if (hasFlag(code, 0x00000400)) {
                if (hasFlag(code, 0x01000000)) sky = 0x01000400;
                else sky = 0x02000400;
            } else if (hasFlag(code, 0x00000200)) {
                if (hasFlag(code, 0x01000000)) sky = 0x01000200;
                else sky = 0x02000200;
            } else if (hasFlag(code, 0x00000100)) {
                if (hasFlag(code, 0x01000000)) sky = 0x01000000;
                else sky = 0x02000000;
            } else {
                return 0x00000080;
            }

            // get status
            if (hasFlag(code, 0x000C0000) && !hasFlag(code, 0x0003C000)) {
                if (hasFlag(code, 0x00000400)) result = hasFlag(code, 0x01000000) ? 0x01040000 : 0x02040000;
                else result = hasFlag(code, 0x01000000) ? 0x01080000 : 0x02080000;
            } else {
                // One overlay bit is kept, by priority 0x20000, then 0x4000, then 0x10000, and
                // 0x8000 is added independently. For example, 0x01010400 gives sky 0x01000400,
                // adds 0x10000 and returns 0x01010400.
                if (hasFlag(code, 0x00020000)) sky |= 0x00020000;
                else if (hasFlag(code, 0x00004000)) sky |= 0x00004000;
                else if (hasFlag(code, 0x00010000)) sky |= 0x00010000;
                if (hasFlag(code, 0x00008000)) sky |= 0x00008000;
                result = sky;
            }
        }

        return result;
    }

    /**
     * Drawables to stack for an icon code; unused slots stay 0.
     */
    public static int[] iconResources(int codigo) {
        int idx = 0;
        int[] res = new int[4];

        for (int i = 0; i < res.length; i++) res[i] = 0;

        // Any bit of 0x0003C000 counts as precipitation, which changes the base layer chosen for
        // 0x800 and 0x400.
        boolean precip = hasFlag(codigo, 0x0003C000);

        if (hasFlag(codigo, 0x00000080)) {
            idx = 0;
            res[idx++] = R.drawable.na;
            return res;
        } else if (hasFlag(codigo, 0x00000800)) { // cubierto
            // With precipitation this branch adds no base layer, so the overlay below lands in
            // slot 0.
            if (!precip) res[idx++] = R.drawable.ovc;
        } else if (hasFlag(codigo, 0x00000400)) { // muynuboso
            if (!precip) {
                if (hasFlag(codigo, 0x01000000)) res[idx++] = R.drawable.d_bkn;
                else res[idx++] = R.drawable.n_bkn;
            } else {
                if (hasFlag(codigo, 0x01000000)) res[idx++] = R.drawable.dia;
                else res[idx++] = R.drawable.noche;
            }
        } else if (hasFlag(codigo, 0x00000200)) { // nuboso
            if (hasFlag(codigo, 0x01000000)) res[idx++] = R.drawable.d_few;
            else res[idx++] = R.drawable.n_few;
        } else if (hasFlag(codigo, 0x00080000)) { // bruma
            if (hasFlag(codigo, 0x01000000)) res[idx++] = R.drawable.d_br;
            else res[idx++] = R.drawable.n_br;
        } else if (hasFlag(codigo, 0x00040000)) { // niebla
            if (hasFlag(codigo, 0x01000000)) res[idx++] = R.drawable.d_br;
            if (hasFlag(codigo, 0x02000000)) res[idx++] = R.drawable.n_br;
            // The d_ or n_ mist layer, each chosen by its own bit, goes under fg.
            res[idx++] = R.drawable.fg;
        } else { // soleado
            if (hasFlag(codigo, 0x01000000)) res[idx++] = R.drawable.dia;
            else if (hasFlag(codigo, 0x02000000)) res[idx++] = R.drawable.noche;
            else {
                res[idx++] = R.drawable.na;
                return res;
            }
        }

        // Overlays follow the same priority as in toIconCode. For example, 0x01010400 takes the
        // 0x400 branch with precipitation, which gives dia and then ra, leaving [dia, ra, 0, 0].
        if (hasFlag(codigo, 0x00020000)) {
            res[idx++] = R.drawable.sn;
        } else if (hasFlag(codigo, 0x00004000)) {
            res[idx++] = R.drawable.sh;
        } else if (hasFlag(codigo, 0x00010000)) {
            res[idx++] = R.drawable.ra;
        }

        if (hasFlag(codigo, 0x00008000)) {
            res[idx++] = R.drawable.ts;
        }

        return res;
    }
}
