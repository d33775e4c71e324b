/*
 * Checks the place lists of ListaCfg, where the tipo extra selects predefined places (1),
 * favourites (2) or user places (3), and the place editor UserEdit. A choice made in a list is
 * written to the same storage that Main and a later launch read. User places are created and
 * edited through UserEdit, which is started from the list, and deleted through a confirmation
 * dialog. Each test starts with an emptied data folder, no widgets in memory and the version
 * notice already seen, and it clears the static state of Main and UserEdit at the end.
 */
package net.cyneria.android.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Place lists: predefined places, favourites, choosing a place for Main, user places.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Before
    public void setUp() throws Exception {
        AppRun.serve();
        AppRun.freshProcess();
        AppRun.versionSeen();
    }

    @After
    public void tearDown() {
        // Main and UserEdit keep static fields that outlive the activities, so they are reset here
        // for the next test.
        Main.instance = null;
        UserEdit.sharedStation = null;
        UserEdit.lastSelected = null;
    }

    /**
     * setup runs create, start and resume, so the list is filled and on screen when the controller
     * is returned.
     */
    private static ActivityController<ListaCfg> list(int tipo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListaCfg.class).putExtra("tipo", tipo);
        return Robolectric.buildActivity(ListaCfg.class, intent).setup();
    }

    private static String item(ListaCfg lista, int k) {
        // The toString of each adapter item is the text the user sees, such as "LEZG Zaragoza".
        return lista.getListAdapter().getItem(k).toString();
    }

    private static int indexOf(ListaCfg lista, String text) {
        for (int k = 0; k < lista.getListAdapter().getCount(); k++)
            if (item(lista, k).equals(text)) return k;
        // Fails the test at once when the text is absent, instead of clicking a wrong row.
        throw new AssertionError(text + " not listed");
    }

    /**
     * Opens a fresh list, taps the row with that text, and asserts that the list closes, as a
     * choice does.
     */
    private static void choose(int tipo, String text) {
        ListaCfg lista = list(tipo).get();
        ListView view = lista.getListView();
        view.performItemClick(null, indexOf(lista, text), 0);
        assertTrue(lista.isFinishing());
    }

    @Test
    public void choosingPredefinedPlaceShowsItInMainAndKeepsIt() throws Exception {
        AppRun.report("metar", "LEMD", "LEMD 121030Z 02005KT 9999 OVC020 06/04 Q1019");
        Main main = AppRun.launch();
        ListaCfg lista = list(1).get();
        // The predefined list starts with Zaragoza, which is also the default place the other
        // tests rely on.
        assertEquals("Lugares predefinidos", lista.getTitle());
        assertEquals("LEZG Zaragoza", item(lista, 0));

        // Choosing from the list updates the Main that is already running; settle waits for its
        // fetch of the Madrid report.
        choose(1, "LEMD Madrid");
        AppRun.settle();
        String page = AppRun.text(AppRun.page(main));
        assertTrue(page, page.contains("Madrid"));
        assertTrue(page, page.contains("Temperatura 6 ºC"));
        assertTrue(page, page.contains("Cubierto"));

        // The saved place is the one a new start opens on when asked to
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("init_lugar", "2").commit();
        Main.instance = null;
        assertTrue(AppRun.text(AppRun.page(AppRun.launch())).startsWith("Madrid"));
    }

    @Test
    public void favouritesListRecentChoicesFirst() throws Exception {
        ListaCfg empty = list(2).get();
        // With no favourites yet, list 2 falls back to the predefined places and shows their
        // title.
        assertEquals("Lugares predefinidos", empty.getTitle());

        choose(1, "LEMD Madrid");
        choose(1, "LEBL Barcelona");
        choose(1, "LEPA Palma");
        // Choosing Madrid again from favourites moves it to the front without adding a second
        // entry, so the order becomes Madrid, Palma, Barcelona and the count stays at 3.
        choose(2, "LEMD Madrid");
        ListaCfg favoritos = list(2).get();
        assertEquals("Lugares favoritos", favoritos.getTitle());
        assertEquals(3, favoritos.getListAdapter().getCount());
        assertEquals("LEMD Madrid", item(favoritos, 0));
        assertEquals("LEPA Palma", item(favoritos, 1));
        assertEquals("LEBL Barcelona", item(favoritos, 2));
    }

    /** Opens the place editor as the list does and accepts it under the given name. */
    private static void edit(ListaCfg lista, String name) throws Exception {
        // The list starts UserEdit by intent, and that same intent is used to build the editor, as
        // the system would.
        Intent started = shadowOf(lista).getNextStartedActivity();
        assertEquals(UserEdit.class.getName(), started.getComponent().getClassName());
        UserEdit editor = Robolectric.buildActivity(UserEdit.class, started).setup().get();
        // The editor fills its spinners on its own threads, so accept before settle could be
        // refused.
        AppRun.settle();
        ((EditText) editor.findViewById(R.id.editNombre)).setText(name);
        editor.onClickBoton(editor.findViewById(R.id.btnAceptar));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void userPlacesNewEditAndDelete() throws Exception {
        ActivityController<ListaCfg> controller = list(3);
        ListaCfg lista = controller.get();
        // User places start empty because setUp emptied the data folder.
        assertEquals(0, lista.getListAdapter().getCount());

        lista.findViewById(R.id.btnNew).performClick();
        edit(lista, "Casa");
        // Pause and resume make the list reload the places from storage, so the new entry shows
        // up.
        controller.pause().resume();
        assertEquals("LEZG Casa", item(lista, 0));
        File dir = lista.getDir("sitios", 0);
        // Each user place is saved as its own file in the sitios folder, with the first one named
        // usu0.txt.
        assertTrue(new File(dir, "usu0.txt").exists());

        // Edit mode is armed first, and the next row tap then opens the editor on that place
        // instead of choosing it.
        lista.findViewById(R.id.btnEdit).performClick();
        lista.getListView().performItemClick(null, 0, 0);
        edit(lista, "Oficina");
        controller.pause().resume();
        // Editing replaces the entry in place, so the count stays at 1 and only the name changes.
        assertEquals(1, lista.getListAdapter().getCount());
        assertEquals("LEZG Oficina", item(lista, 0));

        // Delete mode turns the next row tap into a confirmation dialog; only the positive button
        // removes the place and its file.
        lista.findViewById(R.id.btnDelete).performClick();
        lista.getListView().performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertEquals(0, lista.getListAdapter().getCount());
        assertFalse(new File(dir, "usu0.txt").exists());
    }

    @Test
    public void placeEditorOffersStationsForecastPlacesAndRadars() throws Exception {
        // Only create has run, so the editor's lists are still empty when accept is pressed.
        ActivityController<UserEdit> opening = Robolectric.buildActivity(UserEdit.class).create();
        UserEdit editor = opening.get();
        // Accept pressed before the editor has filled its lists is not taken
        editor.onClickBoton(editor.findViewById(R.id.btnAceptar));
        // Accept without filled lists is ignored, and the editor stays open.
        assertFalse(editor.isFinishing());
        // The remaining lifecycle steps start the loading of the lists, and settle waits for it.
        opening.start().resume().visible();
        AppRun.settle();
        Spinner observatorio = editor.findViewById(R.id.selObservatorio);
        Spinner prediccion = editor.findViewById(R.id.selPrediccion);
        Spinner radar = editor.findViewById(R.id.selRadar);
        // All three spinners default to Zaragoza, the default place.
        assertEquals("LEZG Zaragoza", observatorio.getSelectedItem().toString());
        assertEquals("Zaragoza", prediccion.getSelectedItem().toString());
        assertTrue(prediccion.getCount() > 1);
        assertEquals("Zaragoza", radar.getSelectedItem().toString());

        // One selection event per choice, as a user makes them (the host here can repeat them)
        Spinner tipo = editor.findViewById(R.id.selTipodatos);
        Spinner provincia = editor.findViewById(R.id.selTipopred);
        // With the listeners removed, selection events reach the editor only through the explicit
        // onItemSelected calls below, one per choice.
        for (Spinner s : new Spinner[] {tipo, observatorio, provincia, prediccion, radar})
            s.setOnItemSelectedListener(null);

        // A region lists its stations, its highlighted one selected
        tipo.setSelection(2);
        AppRun.settle();
        editor.onItemSelected(tipo, null, 2, 2);
        AppRun.settle();
        assertEquals("9434 Zaragoza Aeropuerto", observatorio.getSelectedItem().toString());

        // A province lists its places, its capital selected
        provincia.setSelection(10);
        AppRun.settle();
        editor.onItemSelected(provincia, null, 10, 10);
        AppRun.settle();
        assertEquals("A Coruña", prediccion.getSelectedItem().toString());
        editor.onItemSelected(prediccion, null, prediccion.getSelectedItemPosition(), 0);

        editor.onClickBoton(editor.findViewById(R.id.btnAceptar));
        // The station id joins the station number and its region code, in the same form
        // StationLookup uses.
        assertEquals("9434,ar", UserEdit.lastSelected.icao);
        // The place name comes from the forecast choice, since the name field was never edited.
        assertEquals("15030", UserEdit.lastSelected.forecastCode);
        assertEquals("A Coruña", UserEdit.lastSelected.name);
    }

    /**
     * At xhdpi one dp is two pixels, so the 800 by 640 dp box measures 1600 by 1280 px.
     */
    private static void assertBoxInDp(Activity screen) {
        ViewGroup.LayoutParams box = screen.findViewById(R.id.RelativeLayoutAll).getLayoutParams();
        assertEquals(1600, box.width);
        assertEquals(1280, box.height);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
    public void tabletScreensShowTheirBoxAt800By640Dp() throws Exception {
        assertBoxInDp(AppRun.launch());
        assertBoxInDp(list(3).get());
        assertBoxInDp(Robolectric.buildActivity(UserEdit.class).setup().get());
        // Waits for the threads started by the screens above, so they do not run into the next
        // test.
        AppRun.settle();
    }
}
