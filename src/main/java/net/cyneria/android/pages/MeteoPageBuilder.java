/*
 * Builds each screen of the in-app web view by filling HTML templates from the assets and loading
 * them through the WebPageClient. doPage is the single dispatcher, reached from PageController's
 * handler for every page number. The almanac and report pages draw at once with placeholder text,
 * start a worker thread that fills rawData, and the worker posts a *_OK page number so the page is
 * redrawn with the result on the handler's thread. The weather page mixes the stored observation
 * with a wind chill figure and a cached icon PNG, while the image pages build hourly GMT file
 * names.
 */
package net.cyneria.android.pages;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.cyneria.android.Logger;
import net.cyneria.android.digitalclock.ClockSurface;
import net.cyneria.android.meteo.ListaCfg;
import net.cyneria.android.meteo.Main;
import net.cyneria.android.meteo.R;
import net.cyneria.android.weather.Observation;
import net.cyneria.android.weather.StationLookup;
import net.cyneria.android.weather.WidgetHolder;
import net.cyneria.android.weather.WidgetUpdater;

public class MeteoPageBuilder extends PageController {
	Context context;
	WidgetHolder settings;
	WebPageClient webClient;
	
	/**
	 * Written by the worker threads and read when the page is redrawn, hence volatile; startTime
	 * is epoch milliseconds for the almanac.
	 */
	volatile String rawData;
	volatile long startTime;

	public MeteoPageBuilder(Context context, WebPageClient client, WidgetHolder settings)
	{
		this.context = context;
		webClient = client;
		this.settings = settings;
	}
	
	/**
	 * Returns the wind-chill temperature as a rounded string, or the input unchanged when either
	 * value fails to parse or the result is not colder. Example: t=0 and wind "NE 20" gives
	 * 20^0.16 ≈ 1.615, w ≈ 13.12 - 18.36 = -5.24, so "-5" is returned.
	 */
	private String windChill(String temperature, String wind)
	{
		double t;
		int v;
		try {
			t = Double.parseDouble(temperature);
			// The speed is the last space-separated token of the wind text; with no space the
			// whole text is parsed.
			int i = wind.lastIndexOf(' ');
	        String s = wind.substring(i+1);
			v = Integer.parseInt(s);
		} catch (Exception e) { return temperature; }
		
        double vp = Math.pow(v,0.16);
        double w = 13.12+0.6215*t-11.37*vp+0.3965*t*vp;
        // With no wind (v=0) w is 13.12+0.6215t, which is above t for any t above about -34.7, so
        // a still-air reading normally keeps the measured value.
        if (w<t) temperature = String.valueOf(Math.round(w));
        return temperature;		
	}
	
	private String fillTemplate(String html, Observation o) {
		
		String localName = settings.station.name;
		String areaName = StationLookup.findAlertName(context, localName);

		html = html.replace("/Ciudad/", localName);
		html = html.replace("/AREA/", areaName);
		// /VAREA/ becomes a CSS rule that hides the alert area block when the station has no alert
		// area name.
		if (areaName.length()>0)
			html = html.replace("/VAREA/", "");
		else				
			html = html.replace("/VAREA/", "display: none;");
		html = html.replace("/Hora/", o.localTime);
		html = html.replace("/Fecha/", o.date);
		html = html.replace("/T/", o.temperature);
		html = html.replace("/H/", o.humidity);
		html = html.replace("/P/", o.pressure);
		html = html.replace("/I/", o.tendency);
		html = html.replace("/D/", "");
		// Spaces become non-breaking so a value such as "NE 20" stays on one line.
		html = html.replace("/V/", o.wind.replace(" ", "&nbsp;"));
		html = html.replace("/G/", o.gust.replace(" ", "&nbsp;"));
		html = html.replace("/R/", o.precipitation);
		html = html.replace("/Imagen/", iconUri(o.image));
		html = html.replace("/S/", windChill(o.temperature, o.wind) );
		html = html.replace("/Claro/", Observation.describeSky(o.image));
		
		return html;
	}
	
	private void showAsset(String fn)
	{
	    String s = webClient.readAsset(fn);
	    webClient.loadHtml(s);
	    webClient.setZoomControls(false);
	}
	
	private void startEfemeridesThread()
	{
		Thread t = new Thread(new EphemerisRunnable(this));
		t.start();
	}
	
	/**
	 * The page is shown first with empty data and the current time, then the worker fills rawData
	 * and posts EFEMERIDES_OK to redraw it.
	 */
	private void startEfemerides()
	{
		rawData = "";
		startTime = System.currentTimeMillis();
		showEfemeridesPage();
		startEfemeridesThread();
	}
	
	private void openFavorites(int p)
	{
		ListaCfg.start(context, 2);
	}
	
	private void showMessage(String s)
	{
	    String s1 = webClient.readAsset("mensaje.html");
	    
	    s = s1.replace("/Mensaje/", s);
	    webClient.loadHtml(s);
	    webClient.setZoomControls(false);
	}
	
	/**
	 * Returns a file URI for the observation icon, rendering it onto the fondo background and
	 * caching it as I<code>.png in the app's private "datos" folder the first time. Later calls
	 * reuse the file; if rendering fails the error is only logged and the same URI is still
	 * returned.
	 */
	private String iconUri(int imageCode)
	{
		int c = Observation.toIconCode(imageCode);
		File f = new File(context.getDir("datos", 0), "I" + c + ".png");
	
		if (!f.exists())
		{
			try {
	    		ClockSurface clockSurface = new ClockSurface(context.getResources(), R.drawable.fondo);
	    		clockSurface.drawBitmapList(context.getResources(), Observation.iconResources(c));
	    		Bitmap bitmap = clockSurface.finish();
	    		FileOutputStream fos = new FileOutputStream(f);
	    		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    		fos.close();
			} catch (Exception e)
			{
				Logger.log("Compress PNG", e.getMessage());
			}
		}
		return "file://" + f.getAbsolutePath();
	}
	
	/**
	 * Moves the almanac time by timeOffset, which onClickPageInt stores just before posting
	 * EFEMERIDES_RE; the old page stays until the worker posts EFEMERIDES_OK.
	 */
	private void shiftTime()
	{
		rawData = "";
		startTime += timeOffset;
		startEfemeridesThread();
	}

	/**
	 * Two-digit zero padding: 7 gives "07", 12 stays "12"; a four-digit year passes through
	 * unchanged.
	 */
	private String pad(int i)
	{
		return i<10 ? "0" + i : "" + i;
	}
	
	private void showEfemeridesPage()
	{
	    String s = webClient.readAsset("efemerides.html");
	    
	    s = s.replace("/RAW/", rawData);
		s = s.replace("/ciudad/", settings.station.name);
		// The template carries the time in milliseconds so the page can show the computed moment
		// and ask for shifts from it.
		s = s.replace("/*milisec*/", startTime+"");
		
	    webClient.loadHtml(s);
	    pagina = EFEMERIDES;
	    webClient.setZoomControls(false);
	}

	private void startMetar()
	{
	    rawData = "Espere mientras se cargan los datos";
	    showMetarPage();
		Thread t =new Thread(new MetarRunnable(this));

		t.start();
	}

	private void showMetarPage()
	{
	    String s = webClient.readAsset("metafor.html");
	    
	    s = s.replace("/RAW/", rawData);
		s = s.replace("/ciudad/", settings.station.name);
		
	    webClient.loadHtml(s);
	    pagina = METARYTAFOR;
	    webClient.setZoomControls(false);
	}
	
	private void newUser() {
	}
	
	private void newUserCreated() {
	}
	
	private void showPrediction()
	{
	    String prediccion = WidgetUpdater.readCachedForecast(context, settings.station.forecastCode);
		Logger.log((prediccion==null) ? "nulo" : prediccion.length() + "");
		
		String fn;
		// A cached forecast shorter than 40 characters, or none at all, is treated as absent and
		// gives the "no forecast" template.
		if ((prediccion!=null)&&(prediccion.length()>=40))
     		fn = "prediccion.html";
		else
		{
      		fn = "prediccion_no.html";
      		prediccion = "";
		}

		String s = webClient.readAsset(fn);

		s = s.replace("/Prediccion/", prediccion);
		s = s.replace("/Ciudad/", settings.station.name);

		webClient.loadHtml(s);
		pagina = PREDICCION;
		webClient.setZoomControls(false);
	}
	
	private void showHourly()
	{
	    String prediccion = WidgetUpdater.readCachedHourly(context, settings.station.forecastCode);
		
		String fn;
		if ((prediccion!=null)&&(prediccion.length()>=40))
     		fn = "porhoras.html";
		else
		{
      		fn = "prediccion_no.html";
      		prediccion = "";
			// A missing hourly forecast starts a background fetch; the page shows the "no
			// forecast" template until it is reloaded.
			refreshHourly();
		}
		
		String s = webClient.readAsset(fn);

		s = s.replace("/Prediccion/", prediccion);
		s = s.replace("/Ciudad/", settings.station.name);

		webClient.loadHtml(s);
	    pagina = PORHORAS;
	    webClient.setZoomControls(false);
	}
	
	private static void refreshHourly()
	{
		new Thread(new HourlyRefreshRunnable()).start();
	}

	private void showRadar()
	{
		String radarCode = settings.station.radarCode;
		
	    String s = webClient.readAsset("radar.html");
	    s = s.replace("/CIUDAD/", radarCode);
	    s = s.replace("/CUENTA/", "3");
	    webClient.loadHtml(s);
	    pagina = RADAR;
	    webClient.setZoomControls(true);
	}
	
	private void showRadarDefault()
	{
	    String s = webClient.readAsset("radar.html");
	    s = s.replace("/CIUDAD/", "");
	    s = s.replace("/CUENTA/", "3");
	    webClient.loadHtml(s);
	    pagina = RADAR;
	    webClient.setZoomControls(true);
	}

	private void showMeteo()
	{
		Observation o = settings.loadObservation(context);
		
		// Minutes since the epoch; tick is compared in the same unit, so an observation older than
		// 6×60 = 360 minutes counts as outdated.
		int now = (int)(System.currentTimeMillis()/60000);
		boolean outdated= o.tick< now - 6 * 60;
		
		// Outdated data gives the "no data" template; otherwise an incomplete date chooses the
		// template for report-style data and a complete one the observation template.
		String fn = outdated ? "meteo_no.html" : (o.isDateIncomplete() ? "meteo_met.html" : "meteo_obs.html");
		String html = webClient.readAsset(fn);

		html = fillTemplate(html, o);

		webClient.loadHtml(html);
		pagina = METEO;
	    webClient.setZoomControls(false);
	}
	
	private void showAbout()
	{
    	String version = "";
    	String html = webClient.readAsset("acerca.html");
    	PackageManager pm = context.getPackageManager();
		// If the package lookup fails the version placeholder becomes empty.
		try {
			version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) { /*ignore*/ }
    	html = html.replace("/Version/", version);
		webClient.loadHtml(html);
		webClient.setZoomControls(false);
	}

	/**
	 * Loads the remote alert page for the areaCode stored by onClickPageString just before this
	 * page was posted.
	 */
	private void showAlertMap()
	{
		String url = "http://www.meteoalarm.eu/handheld.php?level=2&area=" + areaCode + "&day=0&lang=ES&mod1=1&mod2=0";
		
		webClient.webView.loadUrl(url);
		pagina = ALERTA;
		webClient.setZoomControls(false);
	}
	
	/**
	 * File name is the GMT hour taken 25 minutes before now, as yyyyMMddHH followed by "00".
	 * Example: at 14:10 GMT the time becomes 13:45, so hour "13" picks the 13:00 image.
	 */
	private String lightningUrl()
	{
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		gc.add(Calendar.MINUTE, -5*5);
		StringBuilder sb = new StringBuilder("http://www.aemet.es/imagenes_d/eltiempo/observacion/rayos/");
		sb.append(pad(gc.get(Calendar.YEAR)));
		// Calendar months start at 0, hence the +1.
		sb.append(pad(gc.get(Calendar.MONTH)+1));
		sb.append(pad(gc.get(Calendar.DATE)));
		sb.append(pad(gc.get(Calendar.HOUR_OF_DAY)));
		sb.append("00_r79g.gif");
		
		return sb.toString();
	}

	private String infraredUrl()
	{
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		gc.add(Calendar.MINUTE, -5*5);
		StringBuilder sb = new StringBuilder("http://www.aemet.es/imagenes_d/eltiempo/observacion/satelite/");
		
		sb.append(pad(gc.get(Calendar.YEAR)));
		sb.append(pad(gc.get(Calendar.MONTH)+1));
		sb.append(pad(gc.get(Calendar.DATE)));
		sb.append(pad(gc.get(Calendar.HOUR_OF_DAY)));
		sb.append("00_s93g.gif");
		
		return sb.toString();
	}

	private String visibleUrl()
	{
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		gc.add(Calendar.MINUTE, -5*5);
		StringBuilder sb = new StringBuilder("http://www.aemet.es/imagenes_d/eltiempo/observacion/satelite/");
		
		sb.append(pad(gc.get(Calendar.YEAR)));
		sb.append(pad(gc.get(Calendar.MONTH)+1));
		sb.append(pad(gc.get(Calendar.DATE)));
		sb.append(pad(gc.get(Calendar.HOUR_OF_DAY)));
		sb.append("00_s92g.jpg");
		
		return sb.toString();
	}
	
	public void showPredImage()
	{
	    String s = webClient.readAsset("predimg.html");
	    webClient.loadHtml(s);
	    pagina = RADAR;
	    webClient.setZoomControls(true);
	}

	public void showImage(int type)
	{
		// An id outside the four cases leaves href empty and still loads the image template.
		String href = "";
		
		switch (type)
		{
		case R.id.ctxRadar: 
			showRadarDefault();
			return;
		case R.id.ctxRayos:
			href = lightningUrl();
			break;
		case R.id.ctxVisible:
			href = visibleUrl();
			break;
		case R.id.ctxInfrarroja:
			href = infraredUrl();
			break;
		}
		
	    String s = webClient.readAsset("imagen.html");
	    s = s.replace("/Imagen/", href);
	    webClient.loadHtml(s);
	    pagina = RADAR;
	    webClient.setZoomControls(true);
	}

	public void showHirlam(boolean presure)
	{
	    String s = webClient.readAsset("hirlam.html");
	    
	    // The template's query flags are switched by plain text replacement, so the template must
	    // contain "flag=0" and "lxl=0" for these switches to work.
	    if (presure) s = s.replace("flag=0", "flag=1");
	    if (Main.largeScreen) s = s.replace("lxl=0", "lxl=1");
	    
	    webClient.loadHtml(s);
	    pagina = RADAR;
	    webClient.setZoomControls(true);
	}

	@Override
	public void doPage(int p)
	{
		// pagina keeps the full value, but dispatch uses only the low 8 bits. Several show methods
		// then overwrite pagina with their own page, while showAbout and the others keep p, which
		// is what doPageReload redraws.
		pagina = p;
		switch (p&0xff) {
		case METEO: showMeteo(); break;
		case RADAR: showRadar(); break;
		case PREDICCION: showPrediction(); break;
		case AYUDA: Main.openFaq(); break;
		case ACERCA: showAbout(); break;
		case FAVORITOS: openFavorites(p); break;
		case NEWUSER: newUser(); break;
		case NEWUSER_NEW: newUserCreated(); break;
		case AVISO_1A: showAsset("aviso1a.html"); break;
		case LINK_MAS: showMessage("más madera !"); break;
		case LINK_CFG: showMessage("configura !"); break;
		case EFEMERIDES: startEfemerides(); break;
		case EFEMERIDES_RE: shiftTime(); break;
		case EFEMERIDES_OK: showEfemeridesPage(); break;
		case METARYTAFOR: startMetar(); break;
		case METARYTAFOR_OK: showMetarPage(); break;
		case ALERTA: showAlertMap(); break;
		case PORHORAS: showHourly(); break;
		}
	}
}
