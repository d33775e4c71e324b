/*
 * Widget provider variant identical to WidgetApp except that widgetType is 1.
 */
package net.cyneria.android.meteo;

public class WidgetApp12 extends WidgetApp {

	public WidgetApp12() {
		super();
		widgetType = 1;
	}

}
