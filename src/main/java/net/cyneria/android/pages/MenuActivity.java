/*
 * Context menus for the forecast screen: the two menu buttons, the web view and the
 * widget-preferences view each open a menu. The menu's items are chosen by view id when it is
 * built. A selected item either starts a configuration screen, changes the widget's clock style,
 * or asks the page controller behind webController to show a page. widgetInfo and webController
 * are used here but set up by ForecastActivity, so they must exist once super.onCreate has run.
 */
package net.cyneria.android.pages;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import net.cyneria.android.meteo.ListaCfg;
import net.cyneria.android.meteo.Main;
import net.cyneria.android.meteo.PrefApp;
import net.cyneria.android.meteo.PrefWidget;
import net.cyneria.android.meteo.R;
import net.cyneria.android.weather.WidgetHolder;
import net.cyneria.android.weather.WidgetUpdater;

public class MenuActivity extends ForecastActivity
{
	private Handler handler;

	// Same values as the estilo_reloj lists; saved and redrawn as PrefWidget does.
	private void setClockStyle(int style) {
		widgetInfo.setClockStyle(style);
		if (widgetInfo.widgetId != 0) {
			WidgetHolder.saveWidget(this, widgetInfo);
			WidgetUpdater.pushWidgetUpdate(this, widgetInfo);
		}
	}

	/**
	 * Both buttons open their context menu, and onCreateContextMenu picks the menu by the same
	 * view id.
	 */
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.btnMainMenu:
		case R.id.btnMasMenu:
			openContextMenu(v);
			break;
		}
	}
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	switch (item.getItemId())
    	{
		case R.id.preLugar:
			ListaCfg.start(this, 1);
			break;
		case R.id.favLugar:
			ListaCfg.start(this, 2);
			break;
		case R.id.usuLugar:
			ListaCfg.start(this, 3);
			break;
		case R.id.Acerca:
			webController.controller.doPage(PageController.ACERCA);
			break;
		case R.id.onlineAyuda:
			Main.openFaq();
			break;
		case R.id.menuPrefapp:
			PrefApp.start(this);
			break;
		case R.id.menuPrefwidget:
			PrefWidget.open(this, widgetInfo);
			break;
		case R.id.optAnal: setClockStyle(0); break;
		case R.id.optDigi1: setClockStyle(1); break;
		case R.id.optDigi2: setClockStyle(2); break;
		case R.id.optDigi3: setClockStyle(3); break;
    	}
    	switch (item.getItemId())
    	{
    	case R.id.ctxHirlamRain: webController.controller.showHirlam(false); break;
    	case R.id.ctxHirlamPres: webController.controller.showHirlam(true); break;
		case R.id.ctxEfemerides: webController.controller.doPage(PageController.EFEMERIDES); break;
		case R.id.ctxMetarytaf: webController.controller.doPage(PageController.METARYTAFOR); break;
		case R.id.ctxPredice: webController.controller.showPredImage(); break;

		case R.id.ctxRadar:
		case R.id.ctxVisible:
		case R.id.ctxInfrarroja:
		// All four image ids share one call, and showImage tells them apart by the id passed in.
		case R.id.ctxRayos: webController.controller.showImage(item.getItemId()); break;
    	}
		return super.onContextItemSelected(item);
	}
    
	@Override
	protected void onCreate(Bundle icicle) {
		   super.onCreate(icicle);
		   handler = new Handler();
		   // Each view registered here is one of the views onCreateContextMenu handles by id;
		   // without registration a long press opens no menu.
		   registerForContextMenu(webController.webView);
		   registerForContextMenu(findViewById(R.id.btnMainMenu));
		   registerForContextMenu(findViewById(R.id.btnMasMenu));
		   registerForContextMenu(findViewById(R.id.Prefwidgets));
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		switch (v.getId())
		{
		case R.id.btnMainMenu:
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, menu);
			menu.setHeaderTitle("Opciones");
			
			// The widget-preferences item is enabled only for a bound widget whose type is not 5.
			if ((widgetInfo.widgetId!=0)&&(widgetInfo.widgetType!=5))
			{
				menu.findItem(R.id.menuPrefwidget).setEnabled(true);
			}
		} break;
		
		// The More button and the web view share the same "more data" menu.
		case R.id.btnMasMenu: 
		case R.id.webView:
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.masdatos, menu);
			menu.setHeaderTitle("Más información");
		}
		break;
		
		case R.id.Prefwidgets: 
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.prefwiget, menu);
			menu.setHeaderTitle("Preferencias del widget");
			
			// With no bound widget the clock options are left as the menu resource defines them.
			if (widgetInfo.widgetId!=0)
			{
				// typeCodes is a bit mask per widget type: bit 1 shows the analog option and bit 2
				// the three digital ones, so a code of 3 shows all four and 2 hides only the
				// analog one.
				boolean b = (WidgetHolder.typeCodes[widgetInfo.widgetType] & 1) != 0;
				menu.findItem(R.id.optAnal).setVisible(b);
		
				b = (WidgetHolder.typeCodes[widgetInfo.widgetType] & 2) != 0;
				menu.findItem(R.id.optDigi1).setVisible(b);
				menu.findItem(R.id.optDigi2).setVisible(b);
				menu.findItem(R.id.optDigi3).setVisible(b);
			}
			
		}
		break;
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
}
