package net.cyneria.android.pages;

import android.os.Bundle;
import android.webkit.WebView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import net.cyneria.android.meteo.R;

//**************************************************
//Pagina de prediccion con anuncios
//**************************************************
public class ForecastActivity extends BaseActivity
{
	boolean versionChanged;
	AdView adView = null;

	//**************************************************
	// Atributos de inicio
	//**************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Determina si es la primera ejecucion de esta version
		versionChanged = isFirstRunOfVersion(this);

		// Prepara la ventana y el widget
		setupLayout();
		initWidget();

		// Atributos propios de la vista
		WebView wView = (WebView) findViewById(R.id.webView);
		webController = new WebPageClient(this, wView, widgetInfo);

		// Genera la ventana de anuncios
		adView = (AdView) findViewById(R.id.adViewId);
		if (adView != null)
		{
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
	}

	@Override
	protected void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
			adView = null;
		}
		// The ad view is released before the activity is torn down.
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
	    super.onPause();
	}

	//**************************************************
	// Reaccion a la entrada en la actividad
	//**************************************************
	@Override
	protected void onResume()
	{
		super.onResume();
		// The first resume after an upgrade shows page 10 once; later resumes show page 1.
		if (versionChanged)
		{
			versionChanged = false;
			webController.controller.doPage(PageController.AVISO_1A);
		}
		else
		{
			webController.controller.doPage(PageController.METEO);
		}
	}
}
