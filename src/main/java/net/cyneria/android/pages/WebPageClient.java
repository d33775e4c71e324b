/*
 * WebViewClient that owns the app's web view: it sets the view up, enables JavaScript and exposes
 * a MeteoPageBuilder to page scripts under the name "java". It also provides the asset-loading
 * helpers that the builder calls back to draw every page. A progress dialog is shown while a page
 * loads and removed when loading finishes or stops. Cancelling that dialog stops loading and sends
 * the builder back a page.
 */
package net.cyneria.android.pages;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

import net.cyneria.android.weather.WidgetHolder;

public class WebPageClient  extends WebViewClient {
	Context context;
    ProgressDialog progressDialog = null;
    public MeteoPageBuilder controller;
    WebView webView;
    
    public WebPageClient(Context context, WebView w, WidgetHolder config) {
    	this.context = context;
    	webView = w;
    	configure(config);
    }
    
    private void configure(WidgetHolder settings) {
        webView.setBackgroundColor(Color.BLACK);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        
        controller  = new MeteoPageBuilder(context, this, settings);
        // Page scripts reach the builder's public methods through this name, such as onClickPage
        // to request a page.
        webView.addJavascriptInterface(controller, "java");
        webView.setWebViewClient(this);    	
    }
    
	private void resetState() {
	}

	public String readAsset(String fn)
	{
    	String s = null;
    	try {
			InputStream is = context.getAssets().open(fn, AssetManager.ACCESS_BUFFER);
			// Reads the asset as UTF-8 with one read of the available byte count; an empty asset
			// or any exception returns null.
			byte[] buffer = new byte[is.available()];
			int l = is.read(buffer);
			if (l>0) s = new String(buffer, 0, l, "UTF8");
			is.close();
		} catch (Exception e) {}
		return s;
	}
	
	public void stop()
	{
   		showProgress(false);
   		webView.stopLoading();
	}
	
	public void setZoomControls(boolean enabled)
	{
		webView.getSettings().setBuiltInZoomControls(enabled);
	}
		
	public void loadHtml(String s) {
		// The asset base URL lets templates refer to images, scripts and styles in the assets by
		// relative path.
		webView.loadDataWithBaseURL("file:///android_asset/", s,"text/html","utf-8",null);
		resetState();
	}
	
	
	public void showProgress(boolean show)
	{
		if (show)
		{
			// At most one dialog exists at a time; it is cancelable, and cancelling it runs
			// CancelListener.
			if (progressDialog == null) 
				progressDialog = ProgressDialog.show(context, "Meteo Widget", "Actualizando ...", true, true, new CancelListener(this));
		}
		else
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Outside pages open in the browser, so their scripts never reach the "java" interface.
		if (!url.startsWith("http:") && !url.startsWith("https:"))
			return false;
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
	
	@Override
    public void onLoadResource (WebView view, String url) {
	}
	
	@Override
    public void onPageStarted (WebView view, String url, Bitmap favicon)
	{
		// Each page start shows the dialog and each finish or stop hides it, so rapid loads reuse
		// one dialog.
		showProgress(true);
	}
	
	@Override
    public void onPageFinished(WebView view, String url) {
		showProgress(false);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }    
}
