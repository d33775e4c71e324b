package net.cyneria.android.meteo;

/**
 * 
 * Widget de tamaño por defecto
 *
 */
public class DefaultSizeWidgetApp extends WidgetApp
{
    /**
     * Constructor
     */
    public DefaultSizeWidgetApp()
    {
        super();
        // Assigned after super() so that any value set by the base constructor is overwritten.
        widgetType = 4;
    }
}
