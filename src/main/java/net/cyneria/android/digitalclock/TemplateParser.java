/*
 * Interprets a template asset made of "command=parameter" lines and draws a widget image from it.
 * create opens the asset, and render reads the lines, strips '#' comments and passes each pair to
 * execute. Drawing commands work on the ClockSurface made by "canvas", and flush moves its image
 * into the RenderState. Parameters may be decimal numbers, 0x hex, or $ keys looked up in the
 * TemplateValues map. render releases the reader and context at the end, so each parser instance
 * runs once.
 */
package net.cyneria.android.digitalclock;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import net.cyneria.android.Logger;
import net.cyneria.android.meteo.R;
import net.cyneria.android.weather.Observation;

public class TemplateParser {
  /**
   * True from an "if" whose operands differ until the next "endif"; nesting is not tracked, so any
   * endif ends the skip.
   */
  boolean skipping = false;
  Context context;
  ClockSurface surface;
  
  /**
   * Shared with TemplateValues; its keys include the leading '$'.
   */
  Map values;
  
  BufferedReader reader;
  
  private TemplateParser(Context context, TemplateValues t, InputStream inputstream) {
    this.context = context;
    this.surface = null; 
	reader = new BufferedReader(new InputStreamReader(inputstream));
	this.values =  t.values;
  }
  
  /** Value in pixels
  */
  private int parseValue(String p) {
    String value = p.trim();
    if (value.substring(0,1).equals("$"))
      value = (String)this.values.get(value);
    if (value==null) value="0";
    // A value of one or two characters cannot carry a hex prefix with digits, so it is read as
    // decimal.
    if (value.length() <= 2) return Integer.parseInt(value);
    if (!value.substring(0,2).equals("0x")) return Integer.parseInt(value);
    return (int) Long.parseLong(value.substring(2),16);
  }
	
  public static TemplateParser create(Context context, 
	                                   TemplateValues t,
	                                   String assetName) {                                   
  	  AssetManager am = context.getAssets();
  	  InputStream i = null;
  	  try {
  		  i = am.open(assetName);
  	  } catch (Exception e) {
  		  Logger.log("Parse", e.getMessage());  		
  	  }
	  // The application context is kept rather than the caller's context.
	  return new TemplateParser(context.getApplicationContext(), t, i);
	
  }
  
  /**
   * Drops the reader, surface and context after render, which leaves the parser unusable.
   */
  private void release() {
	 try {
	   reader.close();
	 } catch (Exception e) {}
	 reader = null;
	 surface = null;
	 context = null;
	 System.gc();
  }  
  
  /**
   * "endif" is tested before skipping so it can end a skipped block.
   */
  private void execute(String instruccion, String parametro, RenderState rs) {
	Bitmap b;
    if (instruccion.equals("endif")) {
      skipping = false;
    } else if (skipping) {
    	// Ignorar
    } else if (instruccion.equals("if")) {
      String[] args = parametro.split(",");
      if (args.length == 2) {
        // Compares resolved strings, so "if=$clock_tipo,2" runs the following lines only when the
        // clock style is "2"; a malformed if leaves skipping unchanged.
        skipping = !resolve(args[0]).equals(resolve(args[1])); 
      }
      
    } else if (instruccion.equals("canvas")) {
    	// "canvas=320x100" gives a logical size of 320 by 100.
    	String[] args = parametro.split("x");
    	surface = new ClockSurface(this.context ,
    			             parseValue(args[0]),
    			             parseValue(args[1]));

    } else if (instruccion.equals("flush")) {
    	b = null;
    	if (surface!=null) b = surface.finish();
    	// The first letter of the parameter picks the RenderState slot, and other letters discard
    	// the image. finish clears the surface's canvas and paint, so a new canvas line must come
    	// before further drawing.
    	switch (parametro.charAt(0)) {
    	  case 'C': rs.bitmapC = b; break;
    	  case 'D': rs.bitmapD = b; break;
    	  case 'I': rs.bitmapI = b; break;
    	}
    	
    } else if (instruccion.equals("background")) {
    	surface.canvas.drawColor(parseValue(parametro));
    	
	} else if (instruccion.equals("textsize")) {
		surface.paint.setTextSize(parseValue(parametro));
		
	} else if (instruccion.equals("color")) {
		surface.paint.setColor(parseValue(parametro));
		
	} else if (instruccion.equals("textalign")) {
		// 0 centres, a negative value aligns left and a positive value aligns right, the same
		// convention drawAligned uses.
		int a = parseValue(parametro);
		if (a==0) surface.paint.setTextAlign(Paint.Align.CENTER);
		else surface.paint.setTextAlign(a < 0 ?  Paint.Align.LEFT : Paint.Align.RIGHT);
		
	} else if (instruccion.equals("text")) {			
		// Limit 3 keeps any commas inside the text itself.
		String[] args = parametro.split(",",3);
		if (args.length == 3) {
		  int x = parseValue(args[0]);
		  int y = parseValue(args[1]);	
		  String t = resolve(args[2]);
		  surface.drawText(x, y, t);
		}
	} else if (instruccion.equals("bitmap")) {
    	// Exactly four values x,y,width,height are needed; negative x or y count from the far edge
    	// of the surface.
    	String[] args = parametro.split(",",5);     	
    	if (args.length == 4) {
    	  Resources res = context.getResources();
  	      int x = parseValue(args[0]);
  	      int y = parseValue(args[1]);
  	      String sValue = (String)values.get("$imagen");
  	      int value = Integer.parseInt(sValue);
  	      // The array is passed to drawBitmaps, which skips zero ids and stacks the rest in the
  	      // same rectangle.
  	      int at[] = Observation.iconResources(Observation.toIconCode(value));
  	      surface.drawBitmaps(x,y,
  	    		  parseValue(args[2]),parseValue(args[3]),
  	    		  res,at);
    	}	      		
		
    } else if (instruccion.equals("clockanalog")) {
    	rs.analogClock = (parseValue(parametro) != 0);
    	
	} else if (instruccion.equals("clockhora")) {
		String[] args = parametro.split(",");
		if (args.length ==2) {
		  int x = parseValue(args[0]);
		  int y = parseValue(args[1]);
		  surface.drawClock(x,y);
		  rs.hourVisible = true;
		}
    } else if (instruccion.equals("clockhora1")) {
    	String[] args = parametro.split(",");
    	if (args.length ==4) {
    	  int x = parseValue(args[0]);
    	  int y = parseValue(args[1]); 
    	  // The digit image is stretched into the given width and height.
    	  surface.drawDigitsSmall(context, x,y,
    			          parseValue(args[2]),parseValue(args[3]));
    	  rs.hourVisible = true;
    	}
    } else if (instruccion.equals("clockhora2")) {
    	String[] args = parametro.split(",");
    	if (args.length ==4) {
    	  int x = parseValue(args[0]);
    	  int y = parseValue(args[1]);
    	  surface.drawDigitsLarge(context, x,y,
    			          parseValue(args[2]),parseValue(args[3]));
    	  rs.hourVisible = true;
    	}
    } else if (instruccion.equals("clockdia")) {
    	String[] args = parametro.split(",");
    	if (args.length ==2) {
    	  int x = parseValue(args[0]);
    	  int y = parseValue(args[1]); 
    	  surface.drawDateLine(x,y);
    	  rs.dayVisible = true;
    	}
    } else if (instruccion.equals("clockdiav")) {
    	String[] args = parametro.split(",");
    	if (args.length ==3) {
    	  int x = parseValue(args[0]);
    	  int y = parseValue(args[1]);
    	  surface.drawDate(x,y,parseValue(args[2]));
    	  rs.dayVisible = true;
    	}
    } else if (instruccion.equals("clockopia")) {    	
    	boolean font = (parseValue(parametro) != 0);
    	surface.setFont(context, font);
   	    	
    } else if (instruccion.equals("layout")) {
    	int lid = parseValue(parametro);
    	// Only 1 is recognised; any other value keeps the current layoutId.
    	switch (lid) {
    	  case 1: 
    	      rs.layoutId = R.layout.widget1;
    	      break;    	  
    	}    	
    } else if (instruccion.equals("")) {
    } else if (instruccion.equals("")) {
    } else if (instruccion.equals("")) {    	    	
    } else if (instruccion.equals("")) {
    } else if (instruccion.equals("")) {
    } else if (instruccion.equals("")) {
    } else if (instruccion.equals("")) {
    }
  }	

  /**
   * Works like parseValue but returns the string, with a missing key giving "".
   */
  private String resolve(String p) {
    String value = p.trim();
    if (value.substring(0,1).equals("$")) {
      value = (String) this.values.get(value);
    }
    if (value==null) value="";
    return value;
  }
	
  public void render(RenderState rs) {
    while(true) {
  	  String line = null;
  	  try {
  	    // At end of stream readLine returns null and trim throws; the exception is caught, line
  	    // stays null and the loop ends, as it does on any read error.
  	    line = reader.readLine().trim();
  	  } catch (Exception e) {}
  	      
      if (line==null) break;
      
      // Splits at the first '#', so '#' cannot appear inside a text parameter.
      if (line.indexOf('#') >= 0) {
        String[] commented = line.split("#",2);
        line = commented[0].trim();
      }
            
      // Three characters is the shortest possible command, as in "a=b".
      if (line.length() < 3) continue;
      if (line.charAt(0) == '#') continue;
      
      // Limit 2 splits at the first '=', so the parameter may itself contain '='.
      String[] args = line.split("=",2);
      if (args!=null && args.length == 2) {    	  
          execute(args[0].trim(),args[1].trim(), rs);
      }
    }  	    
    
    release();
    return;
  }
}
