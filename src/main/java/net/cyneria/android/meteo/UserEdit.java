/*
 * Lets the user pick a station, forecast place, radar and display name, starting from
 * sharedStation or the nearest place and returning the result in lastSelected. Setup and each
 * spinner change run as numbered step chains in run: slow lookups on worker threads, spinner
 * filling on the UI thread through handler, with stations, pendingNames, pendingValue and
 * currentType carrying data between steps.
 */
package net.cyneria.android.meteo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import net.cyneria.android.weather.Station;
import net.cyneria.android.weather.StationLookup;
import net.cyneria.android.weather.WidgetUpdater;

public class UserEdit extends SelectActivity
	implements android.widget.AdapterView.OnItemSelectedListener, Runnable {

	Spinner observatorySpinner;

	Spinner dataTypeSpinner;
	EditText nameField;

	Spinner predictionTypeSpinner;

	Spinner predictionSpinner;

	Spinner radarSpinner;

	Handler handler;

	/**
	 * The station being edited; after accept it is the observatory spinner's selected Station.
	 */
	public Station station = null;

	/**
	 * Input from the caller; when null, onCreate starts from WidgetUpdater.nearestPlace.
	 */
	public static Station sharedStation = null;

	/**
	 * Output: null on cancel or until accept.
	 */
	public static Station lastSelected = null;

	Station selectedStation;

	/**
	 * Spinner position computed on a worker step and applied by the next UI step.
	 */
	int pendingValue;

	/**
	 * Case run will execute next; run increments it, so each handoff continues the chain.
	 */
	int step = 0;

	/**
	 * Stays false until setup ends, so selections made while filling the spinners do not start new
	 * chains, and accept waits for filled spinners.
	 */
	private boolean ready = false;

	String currentType;

	/**
	 * Adds entries until the first null, then selects pos.
	 */
	private void fillStations(Spinner spinner, Station[] list, int pos) {
		StationAdapter sa = new StationAdapter(this);
		for (int i = 0; i < list.length && list[i] != null; i++)
			sa.add(list[i]);
		spinner.setAdapter(sa);
		spinner.setSelection(pos);
	}

	/**
	 * Posts to handler, so the step runs on the UI thread whatever thread calls this.
	 */
	public void nextStep(int n) {
		step = n;
		handler.post(this);
	}

	protected void showName(String name) {
		String res = name;
		// Limit 2 splits at the first comma only: "A,B" shows as "B A" and "A,B,C" as "B,C A";
		// without a comma the name is shown as is.
		String[] parts = name.split(",", 2);
		if (parts.length == 2)
			res = ((parts[1]) + " " + (parts[0])).trim();

		nameField.setText(res);
	}


	/**
	 * Same dp rules as ListaCfg: landscape at width over height with height of 480 dp or more, and
	 * a root pinned to 800x640 dp from that size up.
	 */
	public void applyLayout(int layout) {
		boolean horizontal = false;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int alto = (int)(dm.heightPixels / dm.density);
		int ancho = (int)(dm.widthPixels / dm.density);
		if (ancho > alto && alto > 479)
			horizontal = true;
		setRequestedOrientation(horizontal ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		boolean tablet = false;
		if (ancho >= 800 && alto >= 640)
			tablet = true;

		if (tablet) {
			setContentView(layout);
			RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.RelativeLayoutAll);
			rl.getLayoutParams().width = (int)(800 * dm.density);
			rl.getLayoutParams().height = (int)(640 * dm.density);
		} else {
			setContentView(layout);
		}
	}

	public void onClickBoton(View v) {
		if (v.getId() == R.id.btnCancelar)
			finish();
		else if (v.getId() == R.id.btnAceptar && ready) {
			// The selected Station object itself is edited and returned, with codes from the other
			// two spinners and a fixed name when the field is blank.
			station = (Station)observatorySpinner.getSelectedItem();
			station.forecastCode = selectedCode(predictionSpinner);
			station.radarCode = selectedCode(radarSpinner);
			station.name = nameField.getText().toString().trim();
			if (station.name.length() == 0)
				station.name = "Sin nombre";
			lastSelected = station;
			finish();
		}
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		applyLayout(R.layout.useredit);
		// Cleared so a cancel or back leaves no result from an earlier edit.
		lastSelected = null;

		if (sharedStation == null)
			station = WidgetUpdater.nearestPlace(this);
		else
			station = sharedStation.copy();

		handler = new Handler();
		nameField = (EditText)findViewById(R.id.editNombre);
		dataTypeSpinner = (Spinner)findViewById(R.id.selTipodatos);
		observatorySpinner = (Spinner)findViewById(R.id.selObservatorio);
		predictionTypeSpinner = (Spinner)findViewById(R.id.selTipopred);
		predictionSpinner = (Spinner)findViewById(R.id.selPrediccion);
		radarSpinner = (Spinner)findViewById(R.id.selRadar);
		dataTypeSpinner.setOnItemSelectedListener(this);
		observatorySpinner.setOnItemSelectedListener(this);
		predictionTypeSpinner.setOnItemSelectedListener(this);
		predictionSpinner.setOnItemSelectedListener(this);
		radarSpinner.setOnItemSelectedListener(this);
		fillOptions(dataTypeSpinner, R.array.regiones0, R.array.regiones);
		fillOptions(predictionTypeSpinner, R.array.provincias0, R.array.provincias);
		// Radar and name come from the starting station; the observatory and forecast lists are
		// filled by the setup chain from step 101.
		fillRadars(radarSpinner, station.radarCode);
		showName(station.name);

		nextStep(101);
	}

	@SuppressWarnings("rawtypes")
	public void onItemSelected(android.widget.AdapterView parent, View view, int pos, long id) {
		if (!ready)
			return;

		int viewId = parent.getId();

		if (viewId == R.id.selTipodatos)
			nextStep(71);
		else if (viewId == R.id.selObservatorio) {
			selectedStation = (Station)observatorySpinner.getSelectedItem();
			int select = 0;
			// Stations with an ICAO code use their own radar; others use the nearest radar by
			// position.
			if (selectedStation.hasIcao())
				select = radarIndex(selectedStation.radarCode);
			else
				select = nearestRadarIndex(selectedStation.latitude, selectedStation.longitude);
			radarSpinner.setSelection(select);
			// Moving predictionTypeSpinner back to the first option fires its own selection event,
			// which starts chain 91; returning avoids starting it twice.
			if (predictionTypeSpinner.getSelectedItemPosition() != 0) {
				predictionTypeSpinner.setSelection(0);
				return;
			}
			nextStep(91);
		} else if (viewId == R.id.selTipopred) {
			nextStep(91);
		} else if (viewId == R.id.selPrediccion) {
			// Choosing a forecast place puts its label into the name field.
			SpinnerOption option = (SpinnerOption)parent.getSelectedItem();
			showName(option.label);
		}
	}

	public void onNothingSelected(android.widget.AdapterView parent) {
	}

	// Each step runs either on a worker thread (slow lookups) or on the UI thread
	// through the handler (spinner updates), then hands over to the next step.
	@SuppressWarnings("rawtypes")
	public void run() {
		// Chain 71 to 73 refills observatories for a new data type, chain 91 to 93 refills
		// forecast places, and 101 to 107 is setup.
		switch (step++) {
			case 71:
				currentType = selectedCode(dataTypeSpinner);
				// Types "1" and "2" search near the current observatory; any other code is a
				// region identifier.
				if (currentType.equals("1") || currentType.equals("2"))
					selectedStation = (Station)observatorySpinner.getSelectedItem();
				new Thread(this).start();
				break;
			case 72:
				if (currentType.equals("1"))
					pendingValue = nearestStationIndex(selectedStation.latitude, selectedStation.longitude);
				else if (currentType.equals("2"))
					pendingValue = nearestCityIndex(selectedStation.latitude, selectedStation.longitude);
				else
					pendingValue = stationIndexByName(this.currentType);
				handler.post(this);
				break;
			case 73:
				fillStations(observatorySpinner, stations, pendingValue);
				stations = null;
				new Thread(this).start();
				break;
			case 91:
				currentType = selectedCode(predictionTypeSpinner);
				// Type "0" lists places near the observatory; other codes list names for that
				// code, preselecting its capital.
				if (currentType.equals("0"))
					selectedStation = (Station)observatorySpinner.getSelectedItem();
				new Thread(this).start();
				break;
			case 92:
				if (currentType.equals("0"))
					loadNames(selectedStation);
				else
					loadNamesFor(currentType);
				handler.post(this);
				break;
			case 93:
				if (currentType.equals("0"))
					fillPending(predictionSpinner, selectedStation.forecastCode);
				else
					fillPending(predictionSpinner, StationLookup.capitalName(this, currentType));
				break;
			case 101:
				// A station with an ICAO code starts on the first data type, any other on the
				// second.
				if (station.hasIcao()) {
					dataTypeSpinner.setSelection(0);
				} else
					dataTypeSpinner.setSelection(1);
				new Thread(this).start();
				break;
			case 102:
				if (station.hasIcao())
					pendingValue = stationIndex(station);
				else
					pendingValue = cityIndex(station);
				handler.post(this);
				break;
			case 103:
				fillStations(observatorySpinner, stations, pendingValue);
				stations = null;
				new Thread(this).start();
				break;
			case 104:
				loadNames(station);
				handler.post(this);
				break;
			case 105:
				fillPending(predictionSpinner, station.forecastCode);
				new Thread(this).start();
				break;
			case 106:
				try {
					Thread.sleep(55);
				} catch (Exception e) {
				}
				handler.post(this);
				break;
			case 107:
				nameField.setEnabled(true);
				observatorySpinner.requestFocus();
				ready = true;
				break;
		}
	}

}
