/*
 * Collects what one template run produces: the bitmaps from flush=C, D or I, a layout id, and
 * flags set by the clock commands.
 */
package net.cyneria.android.digitalclock;

import android.graphics.Bitmap;

import net.cyneria.android.meteo.R;

public class RenderState {
  public Bitmap bitmapC = null;
  public Bitmap bitmapI = null;
  public Bitmap bitmapD = null;
  public int layoutId = R.layout.widget1;

  public boolean hourVisible = false;
  public boolean analogClock = false;
  public boolean dayVisible = false;
  
}
