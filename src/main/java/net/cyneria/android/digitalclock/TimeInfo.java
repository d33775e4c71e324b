/*
 * Captures the current local date and time once, at construction. For the 12-hour value 0 and 12
 * both become 12. Calendar.MONTH is 0-based and indexes monthNames directly, while DAY_OF_WEEK is
 * 1-based, so dayNames has an empty entry 0.
 */
package net.cyneria.android.digitalclock;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeInfo {
  public int year;
  public int month;
  public int day;
  public int weekday;  // 1..7 Sun..Sat
  public boolean pm;
  public int hour24;
  public int hour12;  
  public int minute;
  
  public static final String monthNames[] = { 
	"ENE","FEB","MAR","ABR","MAY","JUN","JUL","AGO","SEP","OCT","NOV","DIC",""  
  };

  public static final String dayNames[] = { 
	"","Dom","Lun","Mar","Mie","Jue","Vie","Sab",""  
  };

  public TimeInfo() {
	  Calendar s = new GregorianCalendar();
	  
	  this.pm = false;
	  this.hour24 = s.get(Calendar.HOUR_OF_DAY);
	  this.minute = s.get(Calendar.MINUTE);
	  
	  // For example 13 gives pm with hour12 1, and 0 gives hour12 0, which becomes 12.
	  if (this.hour24 > 11) { 
		  this.pm = true;
		  this.hour12 = this.hour24 - 12;
	  } else {
		  this.pm = false;
		  this.hour12 = this.hour24;
	  }
	  if (this.hour12 == 0) this.hour12 = 12;
	  
	  this.year = s.get(Calendar.YEAR);
	  this.month = s.get(Calendar.MONTH);
	  this.day = s.get(Calendar.DATE);
	  this.weekday = s.get(Calendar.DAY_OF_WEEK);
  }
}
