package net.cyneria.android.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import net.cyneria.android.meteo.R;
import net.cyneria.android.weather.Station;
import net.cyneria.android.weather.WidgetHolder;
import net.cyneria.android.weather.WidgetUpdater;

public class BaseActivity extends Activity implements Runnable
{
	public static boolean landscape = false;
	public static boolean largeScreen = false;
	protected WidgetHolder widgetInfo = null;
	protected WebPageClient webController;

	//**************************************************
	// Recoge el identificador del widget
	//**************************************************
	private int widgetIdFrom(Context context, Intent intent)
	{
		int widgetId = 0;
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			// 0 means no widget id was passed in.
			widgetId = extras.getInt("net.cyneria.android.meteo.WID");
		}
		return widgetId;
	}

	
	//**************************************************
	// Comprueba si es la primera vez que se ejecuta la aplicacion tras una actualizacion
	//**************************************************
	public static boolean isFirstRunOfVersion(Context context)
	{
		boolean versionChanged = false;
		
		// Recoge informacion sobre la ultima ejecucion
		String PREFS_NAME = "meteo";
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// 0 on a first install so the version counts as changed; a failed package lookup also
		// gives 0.
		int lastRunVersionCode = settings.getInt("version", 0);

		// Version de la aplicacion actual
		int thisVersionCode = 0;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try
		{
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			thisVersionCode = packInfo.versionCode;
		}
		catch (Exception e)
		{
		}
		
		// Compara con la version guardada
		if (lastRunVersionCode != thisVersionCode)
		{
			// Guarda la ultima version en las preferencias
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("version", thisVersionCode);
			editor.commit();
			
			// Prepara el informe para mostrar
			versionChanged = true;
		}
		return versionChanged;
	}

	//**************************************************
	// Prepara la orientacion y el contenido de la ventana
	//**************************************************
	public void setupLayout()
	{
		// Determina la resolucion de la pantalla
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Sizes in density-independent pixels: a 1080x1920 screen at density 3 gives 360x640.
		int altoVentana = (int) (dm.heightPixels / dm.density); // Calcula a 160dpi
		int anchoVentana = (int) (dm.widthPixels / dm.density); // Calcula a 160dpi
		// Landscape only when wider than tall and at least 480 dp high, so phones stay in
		// portrait.
		landscape = (anchoVentana > altoVentana) && (altoVentana > 479);
		
		// Fija la orientacion de la pantalla
		this.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Ventana a pantalla completa sin titulo
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		largeScreen = anchoVentana >= 800 && altoVentana >= 640;
		if (largeScreen)
		{
			setContentView(R.layout.main);
			RelativeLayout rll = (RelativeLayout)findViewById(R.id.RelativeLayoutAll);
			rll.getLayoutParams().width = (int) (800 * dm.density);
			rll.getLayoutParams().height = (int) (640 * dm.density);
		}
		else
		{
			setContentView(R.layout.main);
		}
	}

	//**************************************************
	// Actualiza la informacion de datos del widget
	//**************************************************
	public void updateWidgetPlace(Station station)
	{
		if (widgetInfo != null)
		{
			widgetInfo.station = station;
			// Widget 0 is the in-app default, saved separately and not pushed to the home screen.
			if (widgetInfo.widgetId != 0)
			{
				// Salva al fichero la informacion nueva
				WidgetHolder.saveWidget(this, widgetInfo);
				
				WidgetUpdater.pushWidgetUpdate(this, widgetInfo);
			}
			else
			{
				WidgetHolder.saveFakeWidget(this, widgetInfo);
			}
		}
		
		// Recoge la informacion del tiempo de los parseadores
		(new Thread(this)).start();
	}

	//**************************************************
	// Recoge la informacion del widget que se muestra
	//**************************************************
	protected void initWidget()
	{
		// Recibe la informacion que envio el usuario
		widgetInfo = null;
		int newId = widgetIdFrom(this, getIntent());
		if (newId != 0)
		{
			widgetInfo = WidgetHolder.findById(newId);
		}
		
		// Averigua si se está usando un Widget
		if (widgetInfo == null)
		{
			widgetInfo = WidgetHolder.defaultWidget(this);
		}

		// Completa las coordenadas de la estacion
		if (widgetInfo.station.hasIcao())
		{
			WidgetUpdater.copyCoordinates(this, widgetInfo.station);
		}

		// Recoge la informacion del tiempo de los parseadores
		(new Thread(this)).start();
	}

	//**************************************************
	// Recoge informacion adicional a traves de la red
	//**************************************************
	@Override
	public void run()
	{
		// Secuencia de ejecuciones independientes
		try
		{
			// Short delay before the network work, which blocks this thread and must not run on
			// the UI thread.
			Thread.sleep(333);
		}
		catch (Exception e)
		{
		}
		
		// Actualiza las informaciones de tiempo actual
		WidgetUpdater.refreshLocation(this, widgetInfo.station.icao, 5, true);
		
		// Para evitar saturar la interfaz de usuario
		try
		{
			Thread.sleep(33);
		}
		catch (Exception e)
		{
		}

		// Recoge la prediccion del lugar
		WidgetUpdater.fetchForecast(this, widgetInfo.station.forecastCode);
	}
}
