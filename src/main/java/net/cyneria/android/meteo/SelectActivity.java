/*
 * Shared helpers for the location picker: they read radar and option lists from resources, ask
 * StationLookup for stations or forecast names, find the nearest or matching entry, and fill
 * spinners. Index methods leave their list in stations and load methods leave names in
 * pendingNames, so a subclass can do the slow lookup on a worker thread and fill the spinner later
 * on the UI thread.
 */
package net.cyneria.android.meteo;

import android.app.Activity;
import android.widget.Spinner;
import net.cyneria.android.weather.Station;
import net.cyneria.android.weather.StationLookup;

class SelectActivity extends Activity {

	/**
	 * Set by each index lookup; entries after the first null are not used.
	 */
	protected Station[] stations;

	/**
	 * 1024 slots read as name pairs up to the first null; fillPending consumes and clears it, so
	 * each fill needs a fresh load first.
	 */
	protected String[] pendingNames;

	/**
	 * radares is read in triples whose third item is "lat,lon"; distance is squared with longitude
	 * weighted 0.6, and the triple number is returned, e.g. "144000,-10800" is 40.0, -3.0. An
	 * empty list gives 0.
	 */
	protected int nearestRadarIndex(float lat, float lon) {
		String[] radars = getResources().getStringArray(R.array.radares);
		float dist, minDist = 99999;
		int sel = 0;
		for (int j = 0; j < radars.length; j += 3) {
			// Radar coordinates are stored in arc seconds
			String coords[] = radars[j + 2].split(",");
			float dLat = Integer.parseInt(coords[0]) / 3600.0f - lat;
			float dLon = Integer.parseInt(coords[1]) / 3600.0f - lon;
			dist = dLat * dLat + 0.6f * dLon * dLon;
			if (dist < minDist) {
				minDist = dist;
				sel = j / 3;
			}
		}
		return sel;
	}

	protected String selectedCode(Spinner spinner) {
		SpinnerOption so = (SpinnerOption)spinner.getSelectedItem();
		return so.code;
	}

	/**
	 * Both arrays are read as pairs, first one then the other, and the first entry is selected.
	 */
	protected void fillOptions(Spinner spinner, int opt1, int opt2) {
		int i;
		OptionAdapter oa = new OptionAdapter(this);
		String[] arr;

		arr = getResources().getStringArray(opt1);
		for (i = 0; i < arr.length; i += 2)
			oa.add(new SpinnerOption(arr[i], arr[i + 1]));

		arr = getResources().getStringArray(opt2);
		for (i = 0; i < arr.length; i += 2)
			oa.add(new SpinnerOption(arr[i], arr[i + 1]));

		spinner.setAdapter(oa);
		spinner.setSelection(0);
	}

	/**
	 * The last triple whose first item equals selected wins; with no match the first radar is
	 * selected.
	 */
	protected void fillRadars(Spinner spinner, String selected) {
		int i;
		OptionAdapter oa = new OptionAdapter(this);

		int sel = 0;
		String[] arr = getResources().getStringArray(R.array.radares);
		for (i = 0; i < arr.length; i += 3) {
			if (arr[i].equals(selected))
				sel = i / 3;
			oa.add(new SpinnerOption(arr[i], arr[i + 1]));
		}
		spinner.setAdapter(oa);
		spinner.setSelection(sel);
	}

	protected void loadNames(Station station) {
		pendingNames = new String[1024];
		StationLookup.fillNearbyNames(this, station.latitude, station.longitude, pendingNames);
	}

	protected int nearestStationIndex(float orgLat, float orgLon) {
		int i = 0;
		float distLat, distLon, distance;
		float minDistance = 999999;
		int pos = 0;
		// Each visited station's name gets its ICAO code prefixed; the scan stops at the first
		// null and returns 0 when the list is empty.
		stations = StationLookup.airports(this);
		for (i = 0; i < stations.length; i++) {
			Station s = stations[i];

			if (s != null) {
				s.name = s.icao + " " + s.name;
				distLat = s.latitude - orgLat;
				distLon = s.longitude - orgLon;
				distance = distLat * distLat + 0.6f * distLon * distLon;
				if (distance < minDistance) {
					minDistance = distance;
					pos = i;
				}
			} else
				break;
		}
		return pos;
	}

	protected int nearestCityIndex(float orgLat, float orgLon) {
		int i = 0;
		float distLat, distLon, distance;
		float minDistance = 999999;
		int pos = 0;
		stations = StationLookup.nearbyStations(this, orgLat, orgLon);
		for (i = 0; i < stations.length; i++) {
			Station s = stations[i];
			if (s != null) {
				// City codes hold comma-separated parts; only the first part goes before the name.
				s.name = s.icao.split(",")[0] + " " + s.name;
				distLat = s.latitude - orgLat;
				distLon = s.longitude - orgLon;
				distance = distLat * distLat + 0.6f * distLon * distLon;
				if (distance < minDistance) {
					minDistance = distance;
					pos = i;
				}
			} else
				break;
		}
		return pos;
	}

	/**
	 * Besides the index, the matched airport's coordinates are copied onto station; with no match
	 * station keeps its own and 0 is returned.
	 */
	protected int stationIndex(Station station) {
		stations = StationLookup.airports(this);
		int pos = 0;
		for (int i = 0; i < stations.length; i++) {
			Station s = stations[i];
			if (s != null) {
				s.name = s.icao + " " + s.name;
				if (s.icao.equals(station.icao)) {
					station.latitude = s.latitude;
					station.longitude = s.longitude;
					pos = i;
				}
			} else
				break;
		}

		return pos;
	}

	protected int radarIndex(String searched) {
		String[] arr = getResources().getStringArray(R.array.radares);
		int sel = 0;
		for (int i = 0; i < arr.length; i += 3) {
			if (arr[i].equals(searched))
				sel = i / 3;
		}
		return sel;
	}

	protected void fillPending(Spinner spinner, String select) {
		int i;
		OptionAdapter oa = new OptionAdapter(this);

		int sel = 0;
		for (i = 0; i < pendingNames.length; i += 2) {
			if (pendingNames[i] == null)
				break;
			if (pendingNames[i].equals(select))
				sel = i / 2;
			oa.add(new SpinnerOption(pendingNames[i], pendingNames[i + 1]));
		}
		pendingNames = null;
		spinner.setAdapter(oa);
		spinner.setSelection(sel);
	}

	protected int cityIndex(Station station) {
		int i = 0;
		stations = StationLookup.nearbyStations(this, station.latitude, station.longitude);
		int pos = 0;
		for (i = 0; i < stations.length; i++) {
			Station s = stations[i];
			if (s != null) {
				s.name = s.icao.split(",")[0] + " " + s.name;
				if (s.icao.equals(station.icao)) {
					pos = i;
				}
			} else
				break;
		}

		return pos;
	}

	protected void loadNamesFor(String identificador) {
		pendingNames = new String[1024];
		StationLookup.fillNamesByCode(this, identificador, pendingNames);
	}

	protected int stationIndexByName(String identifier) {
		String hilight = StationLookup.highlightedName(this, identifier);
		// City codes are matched whole, as the highlighted name, a comma, then this identifier.
		String selected = hilight + "," + identifier;
		int pos = 0;
		stations = StationLookup.stationsInRegion(this, identifier);
		for (int j = 0; j < stations.length; j++) {
			Station s = stations[j];
			if (s != null) {
				s.name = s.icao.split(",")[0] + " " + s.name;
				if (s.icao.equals(selected)) {
					pos = j;
				}
			} else
				break;
		}
		return pos;
	}

}
