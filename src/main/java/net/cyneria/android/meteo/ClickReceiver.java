package net.cyneria.android.meteo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

class ClickReceiver extends AppWidgetProvider
{
    /**
     * Enlaza el click del widget con el intent para lanzar la aplicación principal.
     * @param context - el contexto que tiene la referencia al widget
     * @param remoteViews - las remoteviews que hay que actualizar
     * @param widId - el widgetId
     */
    public static void setClickPendingIntent(Context context, RemoteViews remoteViews, int widId)
    {
        Intent configIntent = new Intent(context, WidgetApp.class);
        // The widget id goes into the action so each widget gets its own PendingIntent. With
        // request code 0 and no flags, intents differing only in extras would share the first
        // one's extras.
        configIntent.setAction("net.cyneria.android.meteo.CLICK" + widId);
        Bundle bundle = new Bundle();
        bundle.putInt("net.cyneria.android.meteo.WID", widId);
        configIntent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, configIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.WidgetLayout, pendingIntent);
    }
    
    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Throws if the action is null or shorter than the prefix.
        if (intent.getAction().substring(0, "net.cyneria.android.meteo.CLICK".length()).equals("net.cyneria.android.meteo.CLICK"))
        {
            //Si hay una instancia de Main lanzada, la cerramos.
            if (Main.instance != null)
                Main.instance.finish();   
            Intent configIntent = new Intent(context, Main.class);
            // Only the widget id is copied into the new intent. The original extras are not
            // forwarded.
            int widId = intent.getExtras().getInt("net.cyneria.android.meteo.WID");
            Bundle bundle = new Bundle();
            bundle.putInt("net.cyneria.android.meteo.WID", widId);
            configIntent.putExtras(bundle);
            // Needed because the context here is not an Activity.
            configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(configIntent);
        }
        else
        {
            super.onReceive(context, intent);
        }
    }
}
