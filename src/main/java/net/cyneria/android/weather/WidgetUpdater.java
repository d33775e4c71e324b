package net.cyneria.android.weather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;

import net.cyneria.android.FileUtils;
import net.cyneria.android.meteo2.MeteoParser;
import net.cyneria.android.digitalclock.RenderState;
import net.cyneria.android.digitalclock.TemplateParser;
import net.cyneria.android.digitalclock.TemplateValues;
import net.cyneria.android.meteo.Main;
import net.cyneria.android.meteo.R;
import net.cyneria.android.meteo.WidgetApp;
import net.cyneria.android.pages.PageController;

public class WidgetUpdater extends WidgetHolder
{
	// Variables globales a la aplicacion
	private static boolean pendingUpdate = false;

	//**************************************************
	// Actualiza todas las instancias de widgets
	//**************************************************
	public synchronized static void updateAll(Context context, AppWidgetManager appWidgetManager)
	{
		// The new list keeps the size of the current one, so at most widgets.length instances
		// survive; extra ids overwrite the last slot.
		WidgetHolder[] newList = new WidgetHolder[widgets.length];
		WidgetHolder holder;
		int count, k, id;
		
		// Elimina instancias antiguas y añade las nuevas
		count = 0;
		for (k = 0; k < widgetClasses.length; k++)
		{
			if (widgetClasses[k] != null)
			{
				int[] wids = appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetClasses[k]));
				for (id = 0; id < wids.length; id++)
				{
					holder = findById(wids[id]);
					if (holder == null)
					{
						holder = create(context, wids[id], k);
					}
					// Once the array is full the counter is held on the last slot, so each further
					// widget replaces the previous one there instead of overflowing.
					if (count == newList.length)
					{
						count--;
					}
					newList[count] = holder;
					count++;
				}
			}
		}
		// Clears the unused tail so the save loop below deletes the matching files.
		for (; count < newList.length; count++)
		{
			newList[count] = null;
		}
		
		// Guarda al fichero las diferencias
		File nf;
		// Slot index doubles as file index: a null slot deletes its file, so files never outlive
		// the instances they describe.
		for (id = 0; id < newList.length; id++)
		{
			nf = widgetFile(context, id);
			if (newList[id] == null)
			{
				nf.delete();
			}
			else
			{
				newList[id].save(nf);
			}
		}
		
		// Toma nuevo contenido de la variable global
		widgets = newList;
	}

	//**************************************************
	// Copia las coordenadas del aeropuerto con el mismo icao
	//**************************************************
	public static boolean copyCoordinates(Context context, Station station)
	{
		// Recupera las coordenadas de una estacion
		Station[] airports = StationLookup.airports(context);
		boolean foundAirport = false;
		for (int k = 0; k < airports.length; k++)
		{
			// Only the first airport with a matching icao is used; the station keeps its
			// coordinates when none matches.
			if (airports[k].icao.equals(station.icao))
			{
				station.latitude = airports[k].latitude;
				station.longitude = airports[k].longitude;
				foundAirport = true;
				break;
			}
		}
		return foundAirport;
	}
	
	//**************************************************
	// Proporciona fichero de cache para un municipio
	//**************************************************
	private static File forecastFile(Context context, String forecastCode)
	{
		File dir = context.getDir("datos", Context.MODE_PRIVATE);
		return new File(dir, forecastCode + ".txt");
	}
	
	//**************************************************
	// Descarga la prediccion de una localidad
	//**************************************************
	public static void fetchForecast(Context context, String forecastCode)
	{
		File forecastFile = forecastFile(context, forecastCode);

		// Descarga la prediccion si el fichero caduco
		boolean needsDownload = !forecastFile.exists() || forecastFile.length() <= 256;
		if (!needsDownload)
		{
			// Whole hours since the last write, truncated: 9h59m gives 9, so the download waits
			// until 10 full hours have passed.
			int deltaT = (int)((System.currentTimeMillis() - forecastFile.lastModified()) / (60 * 60 * 1000));
			needsDownload = deltaT >= 10;
		}
		// Offline with an expired file nothing happens; the old file stays until
		// readCachedForecast stops accepting it after 36 hours.
		if (needsDownload && isOnline(context))
		{
			String report = MeteoParser.fetchForecast(context, forecastCode);
			if (report != null)
			{
				// Almacena la informacion en un fichero
				FileUtils.write(forecastFile, report);

				// Forza recarga de la pagina actual
				Main main = Main.instance;
				if (main != null)
				{
					main.reloadStationPage(forecastCode, PageController.PREDICCION);
				}
			}
		}
	}

	//**************************************************
	// Recoge la prediccion de un lugar desde la cache
	//**************************************************
	public static String readCachedForecast(Context context, String forecastCode)
	{
		String report;
		
		File forecastFile = forecastFile(context, forecastCode);
		if (!forecastFile.exists())
		{
			report = null;
		}
		else
		{
			// Comprueba si el fichero ha caducado
			int deltaT = (int)((System.currentTimeMillis() - forecastFile.lastModified()) / (60 * 60 * 1000));
			// Readers accept data up to 36 hours old, much longer than the 10-hour refresh, so a
			// stale forecast still shows while offline.
			if (deltaT > 36)
			{
				report = null;
			}
			else
			{
				report = FileUtils.read(forecastFile);
			}
		}
		return report;
	}

	//**************************************************
	// Proporciona fichero de cache horario para un municipio
	//**************************************************
	private static File hourlyFile(Context context, String forecastCode)
	{
		File dir = context.getDir("datos", Context.MODE_PRIVATE);
		return new File(dir, forecastCode + "-hh.txt");
	}

	//**************************************************
	// Descarga la prediccion horaria de un lugar
	//**************************************************
	public static void fetchHourlyForecast(Context context, String forecastCode)
	{
		File forecastFile = hourlyFile(context, forecastCode);
		
		// Descarga la prediccion si el fichero caduco
		boolean needsDownload = !forecastFile.exists() || forecastFile.length() <= 256;
		if (!needsDownload)
		{
			// Counts clock-hour boundaries crossed rather than elapsed time: a write at 10:59 and
			// now 11:00 gives 1, so the refresh at 2 happens between one and two real hours later.
			int deltaT = (int)((System.currentTimeMillis() / (60 * 60 * 1000)) - (forecastFile.lastModified() / (60 * 60 * 1000)));
			needsDownload = deltaT >= 2;
		}
		
		// Descarga la informacion si es necesario
		if (needsDownload && isOnline(context))
		{
			String report = MeteoParser.fetchHourly(context, forecastCode);
			if (report != null)
			{
				// Almacena la informacion en un fichero
				FileUtils.write(forecastFile, report);
				
				// Forza la recarga de la pagina actual
				Main main = Main.instance;
				if (main != null)
				{
					main.reloadStationPage(forecastCode, PageController.PORHORAS);
				}
			}
		}
	}

	//**************************************************
	// Recoge la prediccion horaria de un lugar
	//**************************************************
	public static String readCachedHourly(Context context, String forecastCode)
	{
		String report;
		
		File forecastFile = hourlyFile(context, forecastCode);
		if (!forecastFile.exists())
		{
			report = null;
		}
		else
		{
			// Comprueba si el fichero ha caducado
			int deltaT = (int)((System.currentTimeMillis() / (60 * 60 * 1000)) - (forecastFile.lastModified() / (60 * 60 * 1000)));
			// Hourly data is dropped after more than 6 hour boundaries, with the same boundary
			// counting as the fetch.
			if (deltaT > 6)
			{
				report = null;
			}
			else
			{
				report = FileUtils.read(forecastFile);
			}
		}
		return report;
	}

	//**************************************************
	// Actualiza la informacion del tiempo atmosferico
	//**************************************************
	public static void refreshLocation(Context context, String icao, int needMode, boolean doRedraw)
	{
		// Recupera la informacion anterior
		Observation report = Observation.load(context, icao);
		
		// Algunos ordenes no son compatibles con la especialidad del lugar
		if (needMode == 5 && icao.length() != 4)
		{
			needMode = 3;
		}
		
		// Comprueba si es necesario realizar la actualizacion
		if (needMode == 3)
		{
			// Minutes since the epoch, compared in 30- or 60-minute buckets against the minute
			// stored in report.tick.
			int nowMin = (int)(System.currentTimeMillis() / 60000);
			if (icao.length() == 4)
			{
				// Shifting by 5 minutes delays the 30-minute refresh until 5 minutes into each
				// half hour, e.g. 10:35 and 11:05.
				nowMin -= 5;
				if (nowMin / 30 > report.tick / 30)
				{
					needMode = 5;
				}
			}
			else
			{
				// Other places refresh hourly, 49 to 58 minutes after the hour, the random part
				// spreading the requests.
				nowMin -= 49 + (int)(10 * Math.random());
				if (nowMin / 60 > report.tick / 60)
				{
					needMode = 5;
				}
			}
		}
		
		// Decide si es necesario actualizar la informacion
		if (needMode == 5)
		{
			boolean updatesCurrent = MeteoParser.updateWeather(context, icao, report);
			if (updatesCurrent)
			{
				// Similar al redibujado de la aplicacion
				Main main = Main.instance;
				if (main != null)
				{
					main.reloadStation(icao);
				}
				
				// Actualiza la informacion de widgets
				if (doRedraw)
				{
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
					// Only widgets showing this icao are redrawn; others keep their views.
					for (int k = 0; k < widgets.length; k++)
					{
						WidgetHolder holder = widgets[k];
						if (holder != null && holder.station.icao.equals(icao))
						{
							RemoteViews views = buildViews(context, holder);
							appWidgetManager.updateAppWidget(holder.widgetId, views);
						}
					}
				}
			}
		}
	}

	//**************************************************
	// Actualiza la informacion de los widgets
	//**************************************************
	public static synchronized void updateAllWidgets(Context context, boolean throughNetwork)
	{
		// Hay conexion a la red
		if (!isOnline(context))
		{
			// An update wanted while offline is remembered and performed by the next call made
			// while online.
			pendingUpdate |= throughNetwork;
			throughNetwork = false;
		}
		else
		{
			throughNetwork |= pendingUpdate;
			pendingUpdate = false;
		}
		
		// Recorre la liste de instancias para actualizarlas
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		for (int k = 0; k < widgets.length; k++)
		{
			// Comprueba validez de la instancia
			WidgetHolder holder = widgets[k];
			if (holder != null)
			{
				// Actualiza la informacion de tiempo
			    if (throughNetwork)
			    {
			    	// Mode 3 lets refreshLocation skip the download when the stored data is still
			    	// recent.
			    	refreshLocation(context, holder.station.icao, 3, false);
			    }

			    // Actualiza la informacion del widget
			    RemoteViews views = buildViews(context, holder);
				appWidgetManager.updateAppWidget(holder.widgetId, views);
			}
		}
	}

	//**************************************************
	// Busca la estacion que esta mas cerca del usuario
	//**************************************************
	public static Station nearestPlace(Context context)
	{
		// Ultima localizacion posible
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Fallback position used when no network location is available or the lookup throws.
		float latitude = 41.660f;
		float longitude = -1.020f;
		try
		{
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null)
			{
				latitude = (float)location.getLatitude();
				longitude = (float)location.getLongitude();
			}
		}
		catch (Exception e)
		{
		}
		
		// Recorre todos los aeropuertos para buscar el mas proximo
		Station[] airports = StationLookup.airports(context);
		// Squared distance in degrees with longitude weighted by 0.6 to roughly allow for
		// meridians converging; enough for ranking, not a true distance.
		float bestD2 = 1e10f;
		Station bestRecord = null;
		Station defaultStation = null;
		for (int k = 0; k < airports.length; k++)
		{
			Station station = airports[k];
			// A null entry ends the table; later entries are ignored.
			if (station == null)
			{
				break;
			}
			float dx = station.latitude - latitude;
			float dy = station.longitude - longitude;
			float d2 = dx * dx + 0.6f * dy * dy;
			if (d2 < bestD2)
			{
				bestD2 = d2;
				bestRecord = station;
			}
			
			// La estacion por omision es LEZG
			if (station.icao.equals("LEZG"))
			{
				defaultStation = station;
			}
		}
		// LEZG is returned only when no airport was scored, that is, when the scan found none.
		if (bestRecord != null)
		{
			defaultStation = bestRecord;
		}
		return defaultStation;
	}

	//**************************************************
	// Actualiza la informacion del Widget
	//**************************************************
	public synchronized static void pushWidgetUpdate(Context context, WidgetHolder holder)
	{
		// An id of 0 means no home-screen widget is attached, so there is nothing to push.
		if (holder.widgetId != 0)
		{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			RemoteViews views = buildViews(context, holder);
			appWidgetManager.updateAppWidget(holder.widgetId, views);
		}
	}
	
	//**************************************************
	// Genera las vistas remotas de un widget
	//**************************************************
	private static RemoteViews buildViews(Context context, WidgetHolder holder)
	{
		RemoteViews rv;
		if (holder.widgetType == 5)
		{
			String stationName = holder.station.name;
			// Before Honeycomb the widget11 layout is used and widget11b from then on.
			// Names longer than 9 characters are cut to 7 plus "..", at most 9 characters, e.g.
			// "Valladolid" becomes "Vallado..".
			if (stationName.length() > 9)
			{
				stationName = stationName.substring(0, 7) + "..";
			}
			rv = new RemoteViews(context.getPackageName(), Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? R.layout.widget11 : R.layout.widget11b);
			rv.setCharSequence(R.id.label, "setText", stationName);
		}
		else
		{
			RenderState render = new RenderState();
			TemplateValues values;
			values = new TemplateValues(holder, Observation.load(context, holder.station.icao));
			TemplateParser parser = TemplateParser.create(context, values, "layout/" + holder.layout + ".txt");
			parser.render(render);

			rv = new RemoteViews(context.getPackageName(), render.layoutId);
			// Backgrounds 1 to 6 pick a drawable; 1 makes it transparent and any other value falls
			// back to bg11.
			switch (holder.getBackground())
			{
			case 1:
				rv.setInt(R.id.WidgetLayout, "setBackgroundColor", 0);
				break;
			case 2:
				rv.setInt(R.id.WidgetLayout, "setBackgroundResource", R.drawable.bg22);
				break;
			case 3:
				rv.setInt(R.id.WidgetLayout, "setBackgroundResource", R.drawable.bg33);
				break;
			case 4:
				rv.setInt(R.id.WidgetLayout, "setBackgroundResource", R.drawable.bg44);
				break;
			case 5:
				rv.setInt(R.id.WidgetLayout, "setBackgroundResource", R.drawable.bg55);
				break;
			case 6:
				rv.setInt(R.id.WidgetLayout, "setBackgroundResource", R.drawable.bg66);
				break;
			default:
				rv.setInt(R.id.WidgetLayout, "setBackgroundResource", R.drawable.bg11);
				break;
			}
			if (render.bitmapC != null)
			{
				rv.setImageViewBitmap(R.id.Imagen, render.bitmapC);
			}
			if (render.bitmapI != null)
			{
				rv.setImageViewBitmap(R.id.ImagenNO, render.bitmapI);
			}
			if (render.bitmapD != null)
			{
				rv.setImageViewBitmap(R.id.ImagenSE, render.bitmapD);
			}
			rv.setViewVisibility(R.id.wclock_blanco, render.analogClock ? View.VISIBLE : View.INVISIBLE);
		}
		// Applied to both branches so every widget type opens the app when tapped.
		WidgetApp.setClickPendingIntent(context, rv, holder.widgetId);
		return rv;
	}

	//**************************************************
	// Comprueba si hay conexion a la red
	//**************************************************
	public static boolean isOnline(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means no connection.
		return networkInfo != null && networkInfo.isConnected();
	}
}
