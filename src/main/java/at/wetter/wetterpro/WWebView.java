/*
 * Sets up a WebView for the site and routes each loadUrl call by the form of its URL. Script and
 * bundled-asset URLs load directly, and URLs containing "/#" load with the app's request headers.
 * Other URLs that Helper.isSiteUrl accepts are fetched off the UI thread by AsyncDownload and
 * injected as HTML. Anything else is handed to another app. A failed download shows the bundled
 * error page and an alert.
 */
package at.wetter.wetterpro;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

@SuppressLint("SetJavaScriptEnabled")
public class WWebView extends WebView {

	/**
	 * Each constructor calls initWebSettings after super, so a view created in code or inflated
	 * from a layout gets the same settings and clients.
	 */
	public WWebView(Context context)
	{
		super(context);	
		initWebSettings();
	}

	public WWebView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initWebSettings();
	}

	public WWebView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initWebSettings();
	}

	@SuppressLint("SdCardPath")
	private void initWebSettings()
	{		
		setBackgroundColor(Color.TRANSPARENT);
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // scroll bars drawn over the content at the view edge

		WebSettings ws = getSettings();    

		ws.setSupportMultipleWindows(true);
		ws.setGeolocationEnabled(true);
		// Geolocation permissions and the web database path below share the databases folder in
		// the app's private data directory.
		ws.setGeolocationDatabasePath("/data/data/" + getContext().getPackageName()
				+ "/databases");
		ws.setLoadsImagesAutomatically(true);
		ws.setSavePassword(false);  
		ws.setSaveFormData(false); 

		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
		ws.setDefaultTextEncodingName("UTF-8");
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE); // always load newest version		
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(true);

		// database
		ws.setDatabaseEnabled(true);
		ws.setDatabasePath("/data/data/" + getContext().getPackageName()
				+ "/databases");
		ws.setDomStorageEnabled(true);

		// Exposed to page scripts as DSR; the script that WWebViewClient injects for writeData
		// calls DSR.receiveLocalStorageValueFromJs.
		addJavascriptInterface(new JavaScriptInterface(this.getContext()), "DSR"); 
		
		// The client keeps this context and later casts it to an Activity to reach the tab host.
		setWebViewClient(new WWebViewClient(this.getContext()));
		setWebChromeClient(new WWebChromeClient());	

	}
	public  class AsyncDownload extends AsyncTask<String, Integer, String>
	{
		/**
		 * Any caught exception is printed and becomes a null result, which onPostExecute treats
		 * like empty HTML. ClientProtocolException has to be caught before IOException, its
		 * superclass.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {			
				try {
					return Helper.getHtml(params[0], WWebView.this.getContext(), true);
				} catch (HttpException e) {
					e.printStackTrace();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}  

		@Override
		protected void onPostExecute(String result) {        
			// Runs on the UI thread. The HTML gets a base URL on the site's domain, so its
			// relative links resolve there. loadDataWithBaseURL does not pass through loadUrl, so
			// this cannot start another download.
			if(result != null && !result.isEmpty())
			{
				String URL = "http://" + Helper.getDomain(getContext()) + "?foo=fake";
				loadDataWithBaseURL(URL, result, "text/html", "UTF-8", "");			
			}
			else
			{							
				stopLoading();	
				// This passes through the overridden loadUrl, whose asset branch loads the page
				// directly.
				loadUrl("file:///android_asset/HTML/error.html");														

				Handler alertHandler = new Handler();
				Runnable alertRunnable = new Runnable() {						
					@Override
					public void run() {	
						WAlert.ShowAlert(getContext(), getContext().getString(R.string.server_problem_message), WWebView.this);
					}
				};									
				// Posting defers the alert until this callback has returned.
				alertHandler.post(alertRunnable);		
			}
		}
	}

	static final DeviceInfo di = new DeviceInfo();

	/**
	 * the app's headers to the site: device, OS, wrapper version, tablet flag and, when saved, the premium key
	 */
	static Map<String, String> getHeaders(Context context) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("X-Wetter-Devicename", di.DeviceName);
		header.put("X-Wetter-Devicetype", di.DeviceType);            
		header.put("X-Wetter-OsVersion", di.OSVersion);
		header.put("X-Wetter-WrapperVersion", "2.0");
		header.put("X-Wetter-SupportsAdition", "true");
		header.put("X-Wetter-Tablet", String.valueOf(Helper.isTablet(context)));

		DLL dll = new DLL(context);
		// The header is left out when no premium value is stored.
		if(dll.RetrieveData("WETTER_PREMIUM_KEY", "premium") != null){
			header.put("X-Wetter-Premium", dll.RetrieveData("WETTER_PREMIUM_KEY", "premium"));
		}
		return header;
	}

	@Override
	public void loadUrl(final String url) {  	
		Log.i("forecast.example", "loadUrl(): " + url);

		// Script and asset URLs are tested first, so injected callbacks and the error page never
		// reach the download or intent branches; "javascript:f()", for example, goes straight to
		// the WebView.
		if(url.startsWith("javascript:")|| url.startsWith("file:///android_asset"))
		{
			super.loadUrl(url);
		}
		else if(url.contains("/#"))
		{
			Map<String, String> header = getHeaders(getContext());
			// These URLs are loaded by the WebView itself, carrying the headers from getHeaders,
			// instead of being downloaded.
			super.loadUrl(url, header);                  
		}

		else
		{	
			if(Helper.isSiteUrl(url, getContext()))
			{
				new AsyncDownload().execute(url);
			}
			else
			{
				// If no app handles ACTION_VIEW for the URL, a toast shows the exception message.
				Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse(url));                            
				try{getContext().startActivity(i);}
				catch(ActivityNotFoundException e){Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();}
			}		
		}
	}
}
