/*
 * Starts the refresh service on creation, publishes itself in instance while alive, and forwards
 * reloads and back presses to the inherited page controller; RefreshService keeps refreshing while
 * instance is set.
 */
package net.cyneria.android.meteo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import net.cyneria.android.pages.MenuActivity;
import net.cyneria.android.pages.PageController;

public class Main extends MenuActivity {

	/**
	 * Null before onCreate and after onDestroy; openFaq does nothing while it is null.
	 */
	public static Main instance = null;

	public static void openFaq() {
		if (instance != null) {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.weatherapp.example/android/faq/meteowidget-es.html"));
			instance.startActivity(i);
		}
	}

	/**
	 * Reloads only when the shown widget's station has this ICAO code; otherwise the call is
	 * ignored.
	 */
	public void reloadStation(String icao) {
		if (widgetInfo != null && widgetInfo.station.icao.equals(icao))
			webController.controller.pageReload(PageController.METEO);
	}

	public void reloadStationPage(String forecastCode, int pagina) {
		if (widgetInfo != null && widgetInfo.station.forecastCode.equals(forecastCode))
			webController.controller.pageReload(pagina);
	}

	@Override
	public void onBackPressed() {
		webController.controller.pageBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts the refresh service before the menu is built; start skips it when already
		// running.
		Servicio.start(getApplicationContext());
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

}
