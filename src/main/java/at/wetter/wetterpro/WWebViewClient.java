package at.wetter.wetterpro;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;

public class WWebViewClient extends WebViewClient {

	Context context;
	DLL dll;
	// read by the timeout threads
	volatile boolean timeout;
	/**
	 * Counts page starts; a timeout thread fires only if this count still equals the value it saw
	 * at its own start.
	 */
	volatile int pagesStarted;

	WWebViewClient(Context c){
		super();
		this.context = c;
		this.timeout = true;
		this.dll = new DLL(c);	
		TabLayoutActivity.setProgressBarVisibility(View.VISIBLE);	
	}

	@Override
	public void onPageStarted(final WebView view, String url, Bitmap favicon){
		super.onPageStarted(view, url, favicon);	
		TabLayoutActivity.setProgressBarVisibility(View.VISIBLE);
		this.timeout = true;
		// Example: this start makes pagesStarted 3. Another page starts 10 seconds later and the
		// count becomes 4. When this thread wakes after 35 seconds it sees 3 against 4 and stays
		// silent, even though timeout is true again.
		final int page = ++this.pagesStarted;

		//timeout handling	
		final Handler alertHandler = new Handler();
		final Runnable alertRunnable = new Runnable() {						
			@Override
			public void run() {	
				// the web view is only to be used on the UI thread
				view.stopLoading();
				view.loadUrl("file:///android_asset/HTML/error.html");														
				WAlert.ShowAlert(context, context.getString(R.string.timeout_message), view);
			}
		};

		final Thread timeoutThread = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();

				try {        		    
					Thread.sleep(35000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}            	  

				// onPageFinished clears timeout; an interrupted sleep still reaches this check.
				if (timeout && page == pagesStarted) 
				{																				
					alertHandler.post(alertRunnable);			
				}                              
			}
		});              
		timeoutThread.start();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		String subString = "";
		String URL = url.replace("androidurl://", "http://" + Helper.getDomain(view.getContext()));
		Log.i("forecast.example", URL);		

		// The scheme is matched case-insensitively, and the commands below are tried in order; the
		// first one found wins.
		if (URL.regionMatches(true, 0, "wetterJS://", 0, "wetterJS://".length()))
		{
			//Geolocation Handling
			final String[] params;
			int iCountGetGeo = URL.split("getGeolocation").length - 1;			

			if (iCountGetGeo > 0)
			{					
				final ArrayList<BasicNameValuePair> retValue = new ArrayList<BasicNameValuePair>();
				final ArrayList<BasicNameValuePair> result = new ArrayList<BasicNameValuePair>();
				try
				{
					LocationManager locManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
					Location location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if(location != null){
						// when last known location is available
						bundleLocationInfo(retValue, result, location);
					}
					else {
						// With no cached GPS fix, LocationManagement is asked for one. gotLocation
						// adds the fix to the same lists and ignores null.
						LocationManagement.LocationResult locationResult = new LocationManagement.LocationResult(){
							@Override
							public void gotLocation(final Location location){
								if(location != null){
									bundleLocationInfo(retValue, result, location);
								}
							}
						};				 
						LocationManagement myLocation = new LocationManagement();
						myLocation.getLocation(this.context, locationResult);
					}
				}
				catch (Exception ex)
				{
					// Any exception from the lookup is reported to the callback as an error with
					// success false.
					retValue.add(new BasicNameValuePair("error", ex.getMessage()));
					retValue.add(new BasicNameValuePair("success", "false"));
				}		

				// the JavaScript callback name follows the command in parentheses
				params = URL.split("getGeolocation");
				// "(onGeo)" becomes "onGeo", and the page then runs onGeo('<json>'); without a
				// name nothing is called back.
				subString = params[1].replace("(", "").replace(")", "");

				if (subString == null || subString.isEmpty())
					return true;

				view.loadUrl("javascript:" + subString + "('" + Helper.getJSon(retValue) + "')");
				Log.i("forecast.example", subString);									
			}

			else if(URL.split("startGeolocationListener").length - 1 > 0)
			{
				// The listener commands are accepted and do nothing.
				return true;
			}
			else if (URL.split("stopGeolocationListener").length - 1 > 0)
			{
				return true;
			}

			else if (URL.split("getOrientation").length - 1 > 0)
			{					
				final ArrayList<BasicNameValuePair> retValue = new ArrayList<BasicNameValuePair>();
				final ArrayList<BasicNameValuePair> result = new ArrayList<BasicNameValuePair>();
				String degree = Helper.getOrientation(this.context);

				// A "_error" prefix marks failure and the rest is the message: "_errorNo sensor"
				// splits into "" and "No sensor".
				if(degree.startsWith("_error")){
					retValue.add(new BasicNameValuePair("error", degree.split("_error")[1]));
					retValue.add(new BasicNameValuePair("success", "false"));
				}
				else
				{
					result.add(new BasicNameValuePair("degrees", degree));				
					// The result list is serialized first and nested as a string value under
					// result, as in the geolocation and connection answers.
					retValue.add(new BasicNameValuePair("result", Helper.getJSon(result)));
					retValue.add(new BasicNameValuePair("success", "true"));
				}

				params = URL.split("getOrientation");
				subString = params[1].replace("(", "").replace(")", "");

				if (subString == null || subString.isEmpty())
					return true;

				view.loadUrl("javascript:" + subString + "('" + Helper.getJSon(retValue) + "')");
				Log.i("forecast.example", subString);			
			}	

			else if (URL.split("getConnection").length - 1 > 0)
			{					
				final ArrayList<BasicNameValuePair> retValue = new ArrayList<BasicNameValuePair>();
				final ArrayList<BasicNameValuePair> result = new ArrayList<BasicNameValuePair>();
				String connectionType = Helper.getConnectionType(this.context);

				if(connectionType.startsWith("_error")){
					retValue.add(new BasicNameValuePair("error", connectionType.split("_error")[1]));
					retValue.add(new BasicNameValuePair("success", "false"));
				}
				else
				{
					result.add(new BasicNameValuePair("connectionType", connectionType));
					retValue.add(new BasicNameValuePair("result", Helper.getJSon(result)));
					retValue.add(new BasicNameValuePair("success", "true"));
				}

				params = URL.split("getConnection");
				subString = params[1].replace("(", "").replace(")", "");

				if (subString == null || subString.isEmpty())
					return true;

				view.loadUrl("javascript:" + subString + "('" + Helper.getJSon(retValue) + "')");
				Log.i("forecast.example", subString);		
			}

			else if (URL.split("setAdTarget").length -1 >0)
			{			// -> ad integration logic
				// Ads are set up only when no premium value is stored and an ad object exists.
				// Otherwise, or if an exception is thrown inside, the command ends at the final
				// return true.
				if(dll.RetrieveData("WETTER_PREMIUM_KEY", "premium") == null && HomeActivity.ad != null){
					try
					{						
						params = URL.split("setAdTarget");																
						subString = params[1].replace("(", "").replace(")", "");	

						// Arguments are positional: the first is skipped, the second sets the site
						// id, the third the position name, and the fourth is Base64 holding
						// key=value pairs joined by "&".
						String[] subStringArray = subString.split(",");
						int counter = 0;
						for (String t : subStringArray)
						{
							switch(counter){
							case 1:
								HomeActivity.ad.setSiteId(t);
								break;

							case 2:
								HomeActivity.ad.setPositionName(t);
								break;

							case 3:
								String decodedParameters = new String (Base64.decode(t, Base64.DEFAULT));
								for (String p : decodedParameters.split("&"))
								{
									// A pair is used only if it splits into exactly two parts: a
									// decoded "a=1&b&c=2" adds a=1 and c=2. Each pair also goes to
									// cube when cube exists.
									if(p.split("=").length == 2){
										HomeActivity.ad.addAdserverParameter(p.split("=")[0], p.split("=")[1]);

										if (HomeActivity.cube != null)
										{
											HomeActivity.cube.addAdserverParameter(p.split("=")[0], p.split("=")[1]);
										}
									}
								}										
								break;	
							default:
								break;
							}
							counter++;
						}						

						// while the preload screen is showing, the ad call is queued
						if(HomeActivity.cube != null){
							// cube takes precedence over ad. While the preload screen shows,
							// cube's showAd is queued in advertCommandStack instead of running
							// now.
							if(TabLayoutActivity.isPreloadShowing){
								TabLayoutActivity.advertCommandStack.add(new Callable<Boolean>() {
									@Override
									public Boolean call() {
										HomeActivity.cube.showAd();		
										return true;
									}
								});								
							}
							else{
								HomeActivity.cube.showAd();	
							}
						}			
						else{
							HomeActivity.ad.showAd();	
						}
						return true;
					} catch (Exception ex){
					}
				}	
			}


			else if (URL.split("writeData").length -1 >0)
			{			
				// The first comma-separated argument is the localStorage key, and at least two
				// arguments are required.
				final String[] localStorageData = URL.split("writeData")[1].replace("(", "").replace(")", "").split(",");

				if (localStorageData.length - 1 > 0)
				{						
					// The injected script reads that key's value inside the page and passes key
					// and value back through the DSR interface.
					view.loadUrl("javascript:var x=window.localStorage['" + 
							localStorageData[0] +
							"']; " + 
							"DSR.receiveLocalStorageValueFromJs(\"" + 
							localStorageData[0] + "\",x);");
				}
			}  
			else if (URL.split("requestPremium").length -1 >0)
			{
				TabLayoutActivity.upgradeToPremium();
			}	
		}
		else if(Helper.isSiteUrl(URL, this.context))
		{													
			Activity a = null;										

			if (this.context instanceof Activity)
				a = (Activity) this.context;	    			

			// Requires the client's context to be an Activity whose parent is a TabActivity.
			TabActivity ta = (TabActivity)(a.getParent());
			TabHost tabhost = ta.getTabHost();

			// Path fragments are tested in this order, each picking a tab index: favoriten 1,
			// suche 2, oesterreich 3, international 4, wetterradar 5, sport-freizeit 6, bio-wetter
			// 7, impressum 8, and any other site URL tab 0.
			if(URL.contains("/favoriten"))
			{
				// If the target tab is not showing, the URL is handed to TabHelper and the tab is
				// switched. If it is showing, the URL is added to history and loaded in this view.
				if(tabhost.getCurrentTab() != 1){
					TabHelper.setURL(URL);						
					tabhost.setCurrentTab(1);					
				}
				else{
					TabLayoutActivity.addToHistory(URL);
					// When the view is a WWebView, this goes through its loadUrl routing.
					view.loadUrl(URL);
				}
			}								
			else if(URL.contains("/suche"))
			{
				if(tabhost.getCurrentTab() != 2){
					TabHelper.setURL(URL);
					tabhost.setCurrentTab(2);							
				}
				else{
					TabLayoutActivity.addToHistory(URL);
					view.loadUrl(URL);
				}								
			}
			else if(URL.contains("/oesterreich"))
			{
				if(tabhost.getCurrentTab() != 3){
					TabHelper.setURL(URL);
					tabhost.setCurrentTab(3);							
				}
				else{
					TabLayoutActivity.addToHistory(URL);
					view.loadUrl(URL);
				}	
			}
			else if(URL.contains("/international"))
			{
				if(tabhost.getCurrentTab() != 4){
					TabHelper.setURL(URL);
					tabhost.setCurrentTab(4);							
				}
				else{
					TabLayoutActivity.addToHistory(URL);
					view.loadUrl(URL);
				}	
			}
			else if(URL.contains("/wetterradar"))
			{
				if(tabhost.getCurrentTab() != 5){
					TabHelper.setURL(URL);
					tabhost.setCurrentTab(5);							
				}
				else{
					TabLayoutActivity.addToHistory(URL);
					view.loadUrl(URL);
				}
			}
			else if(URL.contains("/sport-freizeit"))
			{
				if(tabhost.getCurrentTab() != 6){
					TabHelper.setURL(URL);
					tabhost.setCurrentTab(6);							
				}
				else{
					TabLayoutActivity.addToHistory(URL);
					view.loadUrl(URL);
				}
			}
			else if(URL.contains("/bio-wetter"))
			{
				if(tabhost.getCurrentTab() != 7){
					TabHelper.setURL(URL);
					tabhost.setCurrentTab(7);							
				}
				else{
					TabLayoutActivity.addToHistory(URL);
					view.loadUrl(URL);
				}
			}
			else if(URL.contains("/impressum"))
			{
				if(tabhost.getCurrentTab() != 8){
					TabHelper.setURL(URL);
					tabhost.setCurrentTab(8);							
				}
				else{
					TabLayoutActivity.addToHistory(URL);
					view.loadUrl(URL);
				}
			}
			else
			{					
				if(tabhost.getCurrentTab() != 0){
					TabHelper.setURL(URL);
					tabhost.setCurrentTab(0);						
				}
				else{
					TabLayoutActivity.addToHistory(URL);
					view.loadUrl(URL);
				}				
			}
		}		
		else
		{
			// external links are handed to the system
			Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse(URL));                            

			try
			{
				this.context.startActivity(i);
			}
			catch(ActivityNotFoundException e)
			{
				// Unlike WWebView.loadUrl, a missing handler is only logged here.
				Log.e("forecast.example", "shouldOverrideUrlLoading(): " + e.getMessage());
			}
		}

		// Returning true keeps the WebView from loading the URL itself; any loading was already
		// done by the branches above.
		return true;
	}	

	/**
	 * Fills result with lng and lat, then adds it to retValue as a JSON string with success true.
	 * Both lists belong to the caller.
	 */
	public void bundleLocationInfo(ArrayList<BasicNameValuePair> retValue, ArrayList<BasicNameValuePair> result, Location l){
		result.add(new BasicNameValuePair("lng", String.valueOf(l.getLongitude())));				
		result.add(new BasicNameValuePair("lat", String.valueOf(l.getLatitude())));								

		retValue.add(new BasicNameValuePair("result", Helper.getJSon(result)));
		retValue.add(new BasicNameValuePair("success", "true"));		
	}

	@Override
	public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
	{
		view.stopLoading();						
		// Loading the error page starts a new page, which arms a fresh timeout through
		// onPageStarted.
		view.loadUrl("file:///android_asset/HTML/error.html");		
		WAlert.ShowAlert(context, description, errorCode, view);
		Log.e("forecast.example", "error code:" + errorCode);
		super.onReceivedError(view, errorCode, description, failingUrl);				
	}

	@Override
	public void onPageFinished(WebView view, String url) {	
		// Clearing timeout stops the pending timeout thread from firing. The TabHelper URL is
		// reset once a page completes.
		this.timeout = false;
		super.onPageFinished(view, url);

		TabHelper.setURL("");
		TabLayoutActivity.setProgressBarVisibility(View.GONE);		
	}						
}
