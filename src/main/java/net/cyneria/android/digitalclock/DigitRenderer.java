/*
 * Renders a time string such as " 9:05" or "21:47" onto a mutable copy of a background drawable,
 * drawing one bitmap per character. drawLargeText places glyphs left to right at their natural
 * size, with offsetX tracking where the next one starts. drawSmallText places the minutes around
 * three quarters of the width and the hours around one quarter through drawAligned. Call one draw
 * method, then finish, which returns the image and recycles the internal bitmap, so the renderer
 * cannot draw again afterwards.
 */
package net.cyneria.android.digitalclock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import net.cyneria.android.meteo.R;

public class DigitRenderer {
  Resources resources;
  private Bitmap bitmap;
  public Canvas canvas;
  public Paint paint;
  public int width;
  public int height;
  /**
   * Left edge for the next glyph from appendDigit; starts at 0 and grows by each glyph's width.
   */
  public int offsetX;
  
  /**
   * Indexed in step with digitChars, so entries 10 and 11 are the space and colon, which reuse the
   * same resources as the large set.
   */
  private static final int smallDigitIds[] = {
    R.drawable.digi1_0,
    R.drawable.digi1_1,
    R.drawable.digi1_2,
    R.drawable.digi1_3,
    R.drawable.digi1_4,
    R.drawable.digi1_5,
    R.drawable.digi1_6,
    R.drawable.digi1_7,
    R.drawable.digi1_8,
    R.drawable.digi1_9,
    R.drawable.digi2__,
    R.drawable.digi2_sep,
  };
	  
  private static final int largeDigitIds[] = {
    R.drawable.digi2_0,
    R.drawable.digi2_1,
    R.drawable.digi2_2,
    R.drawable.digi2_3,
    R.drawable.digi2_4,
    R.drawable.digi2_5,
    R.drawable.digi2_6,
    R.drawable.digi2_7,
    R.drawable.digi2_8,
    R.drawable.digi2_9,
    R.drawable.digi2__,
    R.drawable.digi2_sep,
  };

  /**
   * The position of each character here is the index used into both id tables, for example ':' is
   * 11.
   */
  private static final char[] digitChars = {
	'0','1','2','3','4','5','6','7','8','9',' ',':',  
  };
  
  /** Convierte un caracter en la posicion de su bitmap. 
    */
  private int indexOfChar(char c) {
	// Linear search; the loop index at the break is the returned position.
	int i;
    for(i=0; i < digitChars.length; i++) { 
      if (digitChars[i] == c) break;
    }
    return i;
  }  

  public DigitRenderer(Context context, Resources r, int resourceId) {
    this.resources = r;
    this.bitmap = BitmapFactory.decodeResource(r, resourceId);
    // A Canvas can only draw on a mutable bitmap, and decoded resources are immutable by default,
    // hence the ARGB_8888 copy.
    this.bitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
    this.canvas = new Canvas(this.bitmap);
    this.paint = new Paint();
    this.width = this.bitmap.getWidth();
    this.height = this.bitmap.getHeight();
    this.offsetX = 0;
  }

  public Bitmap finish() {
	// The copy is taken before the recycle so the returned bitmap stays valid.
	Bitmap b = Bitmap.createBitmap(this.bitmap);
	this.bitmap.recycle();
	this.bitmap = null;
	this.canvas = null;
	this.paint = null;
    return b;
  }
  
  /** Draw a digit right after the previous one
   */
  public void appendDigit(int id) {
	Bitmap digit = BitmapFactory.decodeResource(resources,id);
	digit = digit.copy(Bitmap.Config.ARGB_8888, true);
	
    if (digit==null) return;
    int width2 = digit.getWidth();
    int height2 = digit.getHeight();
    Rect src = new Rect(0,0,width2,height2);
    // Glyphs are top-aligned and unscaled, so each one keeps its source size.
    Rect dst = new Rect(this.offsetX,0,this.offsetX+width2,height2);
    canvas.drawBitmap(digit, src, dst, paint);
    
    this.offsetX += width2;
  }

  /** Draw a digit in a single line with alignment
   */
  public void drawAligned(int res, int x, int right) {
	  Bitmap digit = BitmapFactory.decodeResource(resources,res);
	  digit = digit.copy(Bitmap.Config.ARGB_8888, true);
	 
      if (digit==null) return;
      int width2 = digit.getWidth();
      int height2 = digit.getHeight();
      
      Rect src = new Rect(0,0,width2,height2);
      Rect dst = new Rect();
      // right > 0 right-aligns at x, right < 0 left-aligns and 0 centres; for example a 40 px
      // glyph at x=100 with right=1 spans 60 to 100.
      if (right > 0) { dst.left = x-width2; dst.right = x; }
      if (right < 0) { dst.left = x; dst.right = x+width2; }
      if (right == 0) { dst.left = x-width2/2; dst.right = width2/2+x; }
      // The top is the centred top scaled to 85%, so with height 100 and a 60 px glyph it spans 17
      // to 80, stretching it 3 px upward.
      dst.top = (this.height/2 - height2/2) * 85/100; 
      dst.bottom = this.height/2 + height2/2;
      
      canvas.drawBitmap(digit, src, dst, paint);
  }
  
  public void drawLargeText(String t) {
	// Only a string of exactly five characters is drawn, so "9:05" is padded to " 9:05".
	if (t.length() < 5) t= " " + t;
	if (t.length() == 5) {
      for(int i=0; i < 5; i++) {
        char c = t.charAt(i);
        int res = largeDigitIds[indexOfChar(c)];
        appendDigit(res);
      }
	}
  }
  
  /** Draw the hour digits around the left quarter and the minute digits around the right quarter
   */
  public void drawSmallText(String t) {
    char c;
	// A four-character time gets a leading space, so positions 0 and 1 hold the hour, 2 the colon
	// and 3 and 4 the minutes.
	boolean iscolon = (t.length() < 5); 
	// [x]x:xx
	// xx:[x]x
	if (iscolon) t= " " + t;
	
	if (t.length() == 5) {
	  boolean firstSpace = (t.charAt(0) == ' ');

	  // The minute digits meet at the three-quarter line, with the last digit to its right and the
	  // tens digit to its left; the colon is not drawn.
	  int right = this.width*3/4;
	  c = t.charAt(4);
	  drawAligned(smallDigitIds[indexOfChar(c)],right, -1);
	  c = t.charAt(3);
	  drawAligned(smallDigitIds[indexOfChar(c)],right, 1);
	  
	  int left = this.width/4;
	  c = t.charAt(1);
	  // A single hour digit is centred on the quarter line; otherwise the two hour digits meet
	  // there like the minutes.
	  drawAligned(smallDigitIds[indexOfChar(c)],left,  firstSpace ? 0 : -1);
	  
	  c = t.charAt(0);
	  if (!firstSpace) drawAligned(smallDigitIds[indexOfChar(c)],left, 1);
	}	
  }  	
}
