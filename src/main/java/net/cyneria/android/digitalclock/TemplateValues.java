/*
 * Builds the $-keyed map that a template reads, taking readings from the Observation, the station
 * name and clock style from the WidgetHolder, and colour strings chosen by colour set. When d is
 * null the map stays empty, so every lookup in TemplateParser resolves to "" or 0.
 */
package net.cyneria.android.digitalclock;

import java.util.Map;
import java.util.TreeMap;

import net.cyneria.android.weather.Observation;
import net.cyneria.android.weather.WidgetHolder;

public class TemplateValues {
	Map values = new TreeMap();
	
	public TemplateValues(WidgetHolder d, Observation o) {
		if (d != null) {
		  values.put("$temperatura", o.temperature);
		  values.put("$presion", o.pressure);
		  values.put("$humedad", o.humidity);
		  values.put("$viento", o.wind);
		  // Stored as a string because the bitmap command reads it with Integer.parseInt.
		  values.put("$imagen", "" + o.image);
		  values.put("$local", o.localTime);
		  values.put("$lugar", d.station.name);
		  values.put("$clock_tipo","" + d.getClockStyle());
		  // Transparent black, which parseValue reads as 0.
		  values.put("$background", "0x00000000");
		   
		  // Colour sets 0..2 are known; any other value leaves the colour keys unset, so
		  // parseValue reads them as 0.
		  switch(d.getColorSet()) {
		    case 0:
		      values.put("$amarillo1","0xFFFFFF00");
		      values.put("$amarillo2","0xFFA0A000");
		      values.put("$blanco1", "0xFFFFFFFF");
		      values.put("$blanco2", "0xFFC0C0C0");
		      break;
		    case 1:
		      values.put("$amarillo1", "0xFF0000FF");
		      values.put("$amarillo2", "0xFF0000A0");
		      values.put("$blanco1", "0xFF000000");
		      values.put("$blanco2", "0xFF404040");
		      break;
		    case 2:
		      values.put("$amarillo1","0xFFFFC000");
		      values.put("$amarillo2","0xFFC08000");
		      values.put("$blanco1", "0xFFFFFFFF");
		      values.put("$blanco2", "0xFFC0C0C0");
		      break;
		    default:
		      break;
		  }
		}
	}
}
