/*
 * Widget provider variant identical to WidgetApp except that widgetType is 3.
 */
package net.cyneria.android.meteo;

public class WidgetApp14 extends WidgetApp {

	public WidgetApp14() {
		super();
		widgetType = 3;
	}

}
