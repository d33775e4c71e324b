/*
 * Widget provider variant identical to WidgetApp except that widgetType is 5.
 */
package net.cyneria.android.meteo;

public class WidgetApp11 extends WidgetApp {

	public WidgetApp11() {
		super();
		widgetType = 5;
	}

}
