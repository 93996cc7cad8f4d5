package at.wetter.wetterpro;

import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class WWebChromeClient extends WebChromeClient {
	
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
		Log.i("Wetter.at", "permission: " + origin); 
		// only the site's own pages get the location, not the frames of others (ads) within them
		callback.invoke(origin, Helper.isSiteUrl(origin, null), false);
	}	
	
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {		
		    Log.d("Wetter.at", message + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
		super.onConsoleMessage(message, lineNumber, sourceID);
	}	
	
	@Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
		Log.d("Wetter.at", cm.message() + " -- From line "
                + cm.lineNumber() + " of "
                + cm.sourceId() );
        return true;        
    }    
	
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
	    quotaUpdater.updateQuota(estimatedSize*2);
	}	
	
	@Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		
		boolean return_value=false;
		
		try{			 
			 return_value=super.onJsAlert(view, url, message, result);
		}catch(Exception ex){
			Log.e("Wetter.at", "onJsAlert(): context might not be from type \"Activity\". Exception=" + ex.getMessage());
		}
		return return_value;
   }
	
	/*
	 * view -- the WebView that initiated the callback
	 * dialog -- true if the new window should be a dialog, rather than a full-size window
	 * userGesture -- true if the window was triggered by an explicit user gesture,false if there was no user interaction
	 * resultMsg -- the message to send when once a new WebView has been created. resultMsg.obj is a WebViewTransport object. This should be used to transport the new WebView, by calling WebView.WebViewTransport.setWebView(WebView) .
	 */
	@Override
    public boolean onCreateWindow(WebView view, boolean dialog,boolean userGesture, Message resultMsg) 
	{          
	    final WebView newWindow = new WebView(view.getContext());
	    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
	    transport.setWebView(newWindow);	    
	    resultMsg.sendToTarget();
	    
	    return true;
	}

 }
