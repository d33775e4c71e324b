package net.cyneria.android.digitalclock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import net.cyneria.android.meteo.R;

/**
 * Drawing surface in logical coordinates; negative x or y count from the right or bottom edge.
 */
public class ClockSurface {
  private int width;
  private int height;
  private Bitmap buffer = null;
 
  public Canvas canvas;
  public Paint paint;
  public TimeInfo time;
  
	/** Create a display surface with a bitmap output buffer
	  */
  public ClockSurface(Context context, int logicWidth, int logicHeight) {
	  DisplayMetrics dm = new DisplayMetrics();
	  WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	  Display display = wm.getDefaultDisplay();
	  display.getMetrics(dm);
	  
	  width = logicWidth;
	  height = logicHeight;
	  
	  // On screens narrower than 640 px the buffer shrinks by widthPixels/640 and the canvas is
	  // scaled to match, so templates always use a 640-wide logic. At 480 px a 640x200 canvas gets
	  // a 480x150 buffer at scale 0.75.
	  if (dm.widthPixels < 640) {
		float scale = dm.widthPixels / 640f;
		int bwidth = (width * dm.widthPixels) / 640;
		int bheight = (height * dm.widthPixels) / 640;		  
	    this.buffer = Bitmap.createBitmap(bwidth, bheight,
	    		                          Bitmap.Config.ARGB_8888);
	    this.canvas = new Canvas(buffer);
	    this.canvas.scale(scale, scale);
	  } else {	 
        this.buffer = Bitmap.createBitmap(width, height,
                                          Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(buffer);
	  }
    this.paint = new Paint();
    this.paint.setDither(true);
    this.paint.setAntiAlias(true);

    this.time = new TimeInfo();
  }
  
	/** Create a clock surface for rendering on a layout widget 
	  */
  public ClockSurface(Resources r, int bitmapId) {
    this.buffer = BitmapFactory.decodeResource(r, bitmapId);
    // Decoded resources may be immutable; a mutable ARGB copy is needed for a Canvas.
    this.buffer = this.buffer.copy(Bitmap.Config.ARGB_8888, true);
    this.canvas = new Canvas(buffer);
    
    this.paint = new Paint();
    this.paint.setDither(true);
    this.paint.setAntiAlias(true);
    
    // width and height here are the real bitmap size, not logical units.
    this.width = this.buffer.getWidth();
    this.height = this.buffer.getHeight();
  }
  
  /** Draw a bitmap stretched into the given rectangle; negative coordinates count from the far edge
   */
  private void drawBitmapRect(int x, int y, 
		                   int width, int height,
		                   Bitmap image) {
    if (image==null) return;
	if (x<0) x+=this.width;
	if (y<0) y+=this.height;
    int width2 = image.getWidth();
    int height2 = image.getHeight();
    Rect src = new Rect(0,0,width2,height2);
    // The bitmap is stretched to width by height in logical units, not drawn at its own size.
    Rect dst = new Rect(x,y,x+width,y+height);
    canvas.drawBitmap(image, src, dst, paint);    
  }
  
  /** Draw a bitmap stretched over the whole buffer
   */
  private void drawBitmapScaled(Bitmap image) {
    if (image==null) return;
    int width2 = image.getWidth();
    int height2 = image.getHeight();
    Rect src = new Rect(0,0,width2,height2);
    Rect dst = new Rect(0,0,this.buffer.getWidth(),this.buffer.getHeight());
    canvas.drawBitmap(image, src, dst, paint);  	
  }
  
  /** Get rendered bitmap, and deallocate internal buffer
    */
  public Bitmap finish() {
    // The copy is returned because the buffer is recycled right after; the surface cannot draw
    // afterwards.
    Bitmap out = Bitmap.createBitmap(this.buffer);
    this.buffer.recycle();
    this.buffer = null;
    this.canvas = null;
    this.paint = null;
    return out;
  }  
  
  /**  Draw a digital clock using a Text 
    */
  public void drawClock(int x, int y) {
	// "%2d" pads single-digit hours with a space, e.g. " 9:05", which the digit renderers rely on.
	String t = String.format("%2d:%02d",time.hour24, time.minute);
	if (x<0) x+=this.width;
	if (y<0) y+=this.height;
    canvas.drawText(t,x,y,paint);
  }
  
  /**  Draw date information using text, in small lines 
    */  
  public void drawDate(int x, int y, int lineHeight) {
	if (x<0) x+=this.width;
	if (y<0) y+=this.height;
    // weekday is 1..7 and dayNames has an empty slot at 0; month is 0-based, matching monthNames.
    String t = String.format("%s", TimeInfo.dayNames[time.weekday]);
    canvas.drawText(t,x,y,paint);
    t = String.format("%d", time.day);
    y+=lineHeight;
    canvas.drawText(t,x,y,paint);
    t = String.format("%s", TimeInfo.monthNames[time.month]);
    y+=lineHeight;
    canvas.drawText(t,x,y,paint);
    t = String.format("%d", time.year);
    y+=lineHeight;        
    canvas.drawText(t,x,y,paint);
    // Four lines are drawn, each lineHeight below the previous.
    y+=lineHeight;
  }
  
  /** Draw a stack of bitmap resources into the same rectangle
   */
  public void drawBitmaps(int x, int y, int width, int height,
		            Resources r,
		            int[] resources) {

	if (x<0) x+=this.width;
	if (y<0) y+=this.height;
    Bitmap image;
    for(int i=0; i < resources.length; i++) {
      // A zero id means an empty layer and is skipped.
      if (resources[i] == 0) continue; // TODO Dejar huecos en blanco?

      image = BitmapFactory.decodeResource(r, resources[i]);
      drawBitmapRect(x,y,width,height,image);
    }
    return;
  }
  
  /** Draw the parameter text on this display surface
   */  
  public void drawText(int x, int y, String text) {
	if (x<0) x+=this.width;
	if (y<0) y+=this.height;	  
	canvas.drawText(text, x, y, paint);
  }
  
  /** Draw the clock time using a known bitmap mosaic
   */
  public void drawDigitsLarge(Context context, int x, int y, int width, int height) {
	String s = String.format("%2d:%02d",time.hour24, time.minute);
	DigitRenderer dr = new DigitRenderer(context,context.getResources(),R.drawable.digi2_bke);
	dr.drawLargeText(s);
	drawBitmapRect(x,y,width,height,dr.finish());
  }
  
  /** Draw the clock time using a known bitmap mosaic
   */
  public void drawDigitsSmall(Context context, int x, int y, int width, int height) {
	String s = String.format("%2d:%02d",time.hour24, time.minute);
	DigitRenderer dr = new DigitRenderer(context,context.getResources(),R.drawable.digi1_bk);
    dr.drawSmallText(s);
	drawBitmapRect(x ,y, width, height, dr.finish());
  }
  
  /** Draw date information in a single line
   */  
  public void drawDateLine(int x, int y) {
	  String t = String.format("%s, %d-%s-%d", 
			  TimeInfo.dayNames[time.weekday],
			  time.day,
			  TimeInfo.monthNames[time.month],
			  time.year);
	  if (x<0) x+=this.width;
	  if (y<0) y+=this.height;	  
	   
	  canvas.drawText(t,x,y,paint);	    
  }
  
  /** Set font for text drawing
   */
  public void setFont(Context context, boolean useClockopia) {
	Typeface tf;
	if (useClockopia) tf = Typeface.createFromAsset(context.getAssets(),"fonts/Clockopia.ttf");
	else tf = Typeface.DEFAULT;
	paint.setTypeface(tf);
    paint.setDither(true);
    paint.setAntiAlias(true);
	return;
  }
  
  /** Draw images on full size of drawing surface 
   */
  public void drawBitmapList(Resources r, int[] resources) {
    Bitmap image;
    for(int i=0; i < resources.length; i++) {
      if (resources[i] == 0) continue; // TODO Dejar huecos en blanco?
      image = BitmapFactory.decodeResource(r, resources[i]);
      drawBitmapScaled(image);
    }
    return;
  }  
}
