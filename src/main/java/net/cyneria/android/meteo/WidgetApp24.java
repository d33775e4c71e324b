/*
 * Widget provider variant identical to WidgetApp except that widgetType is 2.
 */
package net.cyneria.android.meteo;

public class WidgetApp24 extends WidgetApp {

	public WidgetApp24() {
		super();
		widgetType = 2;
	}

}
