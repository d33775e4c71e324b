/*
 * Tests the three static steps from image flags to what is shown: describeSky gives the Spanish
 * sky text, toIconCode reduces the flags to those the icon uses, and iconResources turns that code
 * into four drawable layers padded with 0. The constants name the flag bits as these tests use
 * them.
 */
package net.cyneria.android.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.cyneria.android.meteo.R;

/**
 * How observation codes become the sky text and the stacked weather icon.
 */
public class ObservationTest {
    /**
     * The day, night and CAVOK bits sit above all the weather bits.
     */
    private static final int DAY = 0x01000000, NIGHT = 0x02000000, CAVOK = 0x00800000;
    private static final int FEW = 0x200, BKN = 0x400, OVC = 0x800;
    private static final int HEAVY = 0x1000, LIGHT = 0x2000, SHOWER = 0x4000, STORM = 0x8000;
    private static final int RAIN = 0x10000, SNOW = 0x20000, FOG = 0x40000, MIST = 0x80000;

    @Test
    public void skyTextTakesTheStrongestWeather() {
        // Each case shows which flag decides the text: CAVOK wins over rain, fog over mist, the
        // drizzle flag over fog, snow over rain with LIGHT adding "debil", and HEAVY with SHOWER
        // giving a strong shower.
        assertEquals("Despejado", Observation.describeSky(CAVOK | 0x20 | RAIN));
        assertEquals("", Observation.describeSky(0x80 | CAVOK));
        assertEquals("Nubosidad escasa", Observation.describeSky(0x04));
        assertEquals("Cubierto", Observation.describeSky(0x04 | 0x40));
        assertEquals("Calima", Observation.describeSky(MIST | 0x00200000));
        assertEquals("Niebla", Observation.describeSky(MIST | FOG));
        assertEquals("Llovizna", Observation.describeSky(RAIN | 0x00100000 | FOG));
        assertEquals("Chubasco de agua fuerte", Observation.describeSky(RAIN | SHOWER | HEAVY));
        assertEquals("Nieve debil", Observation.describeSky(RAIN | SNOW | LIGHT));
        assertEquals("Chubasco de nieve", Observation.describeSky(SNOW | SHOWER));
    }

    @Test
    public void iconCodeKeepsSkyDayNightAndOnePrecipitation() {
        // At most one precipitation flag survives: snow drops rain, FEW and shower in the sample,
        // fog drops BKN, rain drops fog, and overcast drops the night bit; some inputs collapse to
        // 0x80, which iconResources draws as the single na layer.
        assertEquals(0x80, Observation.toIconCode(OVC | RAIN));
        assertEquals(DAY, Observation.toIconCode(CAVOK | DAY));
        assertEquals(NIGHT, Observation.toIconCode(CAVOK | NIGHT));
        assertEquals(0x80, Observation.toIconCode(DAY | RAIN));
        assertEquals(DAY | BKN | SNOW, Observation.toIconCode(DAY | FEW | BKN | SNOW | RAIN | SHOWER));
        assertEquals(OVC | SHOWER | STORM, Observation.toIconCode(NIGHT | OVC | SHOWER | RAIN | STORM));
        assertEquals(DAY | FOG, Observation.toIconCode(DAY | BKN | FOG));
        assertEquals(NIGHT | MIST, Observation.toIconCode(NIGHT | FEW | MIST));
        assertEquals(DAY | BKN | RAIN, Observation.toIconCode(DAY | BKN | FOG | RAIN));
    }

    @Test
    public void iconLayersStackSkyPrecipitationAndThunder() {
        // The first layer is the sky, chosen with day or night, followed by precipitation and then
        // thunder, and unused slots stay 0.
        assertArrayEquals(new int[] {R.drawable.na, 0, 0, 0}, Observation.iconResources(0x80));
        assertArrayEquals(new int[] {R.drawable.ra, R.drawable.ts, 0, 0}, Observation.iconResources(OVC | RAIN | STORM));
        assertArrayEquals(new int[] {R.drawable.ovc, 0, 0, 0}, Observation.iconResources(OVC));
        assertArrayEquals(new int[] {R.drawable.d_bkn, 0, 0, 0}, Observation.iconResources(DAY | BKN));
        assertArrayEquals(new int[] {R.drawable.noche, R.drawable.sn, 0, 0}, Observation.iconResources(NIGHT | BKN | SNOW));
        assertArrayEquals(new int[] {R.drawable.d_br, R.drawable.fg, 0, 0}, Observation.iconResources(DAY | FOG));
        assertArrayEquals(new int[] {R.drawable.n_few, R.drawable.sh, 0, 0}, Observation.iconResources(NIGHT | FEW | SHOWER));
    }
}
