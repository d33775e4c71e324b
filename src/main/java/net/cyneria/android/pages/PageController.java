/*
 * Base page controller that routes page changes through an Android Handler, so callers on any
 * thread, including page scripts, only post a page number. The handler then calls doPage,
 * doPageReload or doPageBack on the thread that owns it. pagina holds the current page, and
 * timeOffset and areaCode carry the extra value for the next page message.
 */
package net.cyneria.android.pages;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import net.cyneria.android.meteo.Main;

public class PageController implements Handler.Callback {

    public void Toast(Context ctx, String msg, boolean isLong)
    {
    	Toast.makeText(ctx, msg, (isLong? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
    }

    protected static String appName = "WebNavega";
    
    /**
     * Created with the object, so it posts to the Looper of the thread that constructs the
     * controller; that thread must have one.
     */
    Handler handler = new Handler(this);
    protected long timeOffset;
    protected String areaCode;
    
	public void doPage(int p) { }
	public boolean doPageReload() {
		doPage(pagina);
		return true;
	}
	public boolean doPageBack() {
		// From the weather page, back closes the app after destroying the web view; from any other
		// page it returns to the weather page.
		if (pagina == PageController.METEO)
		{
   			Main.instance.webController.webView.destroy();
   			Main.instance.finish();
		}
		else
			doPage(PageController.METEO);
		return true;
	}
	
    /**
     * Negative numbers mean back, 0 means reload of the current page, and any positive number is a
     * page for doPage.
     */
    public boolean handleMessage(Message msg) {
        if (msg.what < 0)
        	doPageBack();
        else if (msg.what == 0)
    		doPageReload();
        else
        	doPage(msg.what);
        return false;
    }
    
	public void onClickPage(int n) {
		handler.sendEmptyMessage(n);
	}
	
	/**
	 * The value is stored before the message is sent so the handler sees it when the page runs; a
	 * second call before then overwrites it.
	 */
	public void onClickPageInt(int n, long val) {
		timeOffset = val;
		handler.sendEmptyMessage(n);
	}
	public void onClickPageString(int n, String s) {
		areaCode = s;
		handler.sendEmptyMessage(n);
	}
	
	public void pageBack() {
		handler.sendEmptyMessage(ATRAS);
	}
	public void pageReload(int n) {
		// Reloads only when the caller names the current page or passes 0; other page numbers are
		// ignored.
		if ((n==pagina)|(n==0)) handler.sendEmptyMessage(0);
	}
	
	public int pagina = METEO;
	
	public static final int ATRAS = -1;
	public static final int METEO = 1;
	public static final int PREDICCION = 2;
	public static final int RADAR = 3;

	public static final int AYUDA = 4;
	public static final int ACERCA = 5;
	public static final int FAVORITOS = 6;
	public static final int NEWUSER = 7;
	public static final int NEWUSER_NEW = 8;
	public static final int AVISO_1A = 10;
	public static final int LINK_MAS = 11;
	public static final int LINK_CFG = 12;
	public static final int EFEMERIDES = 13;
	public static final int EFEMERIDES_RE = 14;
	public static final int EFEMERIDES_OK = 15;
	public static final int METARYTAFOR = 16;
	public static final int METARYTAFOR_OK = 17;
	public static final int ALERTA = 18;
	public static final int PORHORAS = 22;
}
