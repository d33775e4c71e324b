/*
 * Starts a places screen from PlacesActivity in a mode read from the launching intent, choosing
 * and sizing its layout before the parent's onCreate runs.
 */
package net.cyneria.android.meteo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import net.cyneria.android.pages.PlacesActivity;

public class ListaCfg extends PlacesActivity {

	/**
	 * onCreate reads tipo as mode; 3 picks listacfg3, anything else listacfg1.
	 */
	public static void start(Context context, int tipo) {
		Intent myIntent = new Intent(context, ListaCfg.class);
		myIntent.putExtra("tipo", tipo);
		context.startActivity(myIntent);
	}

	/**
	 * In dp, landscape needs width above height and height of at least 480; from 800x640 dp up the
	 * root is pinned to 800x640 dp, so 1280x800 px at density 1 gives landscape and an 800x640 px
	 * root.
	 */
	public void applyLayout(int layout) {
		boolean horizontal = false;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int alto = (int)(dm.heightPixels / dm.density);
		int ancho = (int)(dm.widthPixels / dm.density);
		if (ancho > alto && alto > 479)
			horizontal = true;
		setRequestedOrientation(horizontal ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		boolean tablet = false;
		if (ancho >= 800 && alto >= 640)
			tablet = true;

		if (tablet) {
			setContentView(layout);
			RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.RelativeLayoutAll);
			rl.getLayoutParams().width = (int)(800 * dm.density);
			rl.getLayoutParams().height = (int)(640 * dm.density);
		} else {
			setContentView(layout);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mode = getIntent().getIntExtra("tipo", 0);

		int layout = R.layout.listacfg1;
		if (mode == 3)
			layout = R.layout.listacfg3;
		applyLayout(layout);

		super.onCreate(savedInstanceState);
	}
}
