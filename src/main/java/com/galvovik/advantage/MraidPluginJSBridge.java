package com.galvovik.advantage;

import android.webkit.JavascriptInterface;

import com.galvovik.advantage.plugin.Plugin;
import com.galvovik.advantage.plugin.PluginJSBridge;
import com.galvovik.advantage.util.Log;

import java.util.HashMap;

/**
 * The JavaScript Interface that is integrated via an js-event inside the web code. It provides the possibility to build communication channels between js elements and java elements and their methods.
 * Can implement certain protocolJsBridges for protocols like MRAID or EBNER.
 * @exclude
 */
class MraidPluginJSBridge extends PluginJSBridge {

	//--------------------------
	//---- CONSTRUCTOR(S) ------
	//--------------------------
	MraidPluginJSBridge(Plugin _parentPlugin){
		super();
		this.parentPlugin=_parentPlugin;
	}
	
	//--------------------------------------------------------
	//---- METHODS [PUBLIC] ---
	//--------------------------------------------------------

	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * It is used to provide a web pages clickthrough Url.	
	 * @param url 
	 */
	@JavascriptInterface
	public void  open(String url) {
		HashMap<String, String> params= new HashMap<String, String>();
		params.put("url", url);	
		parentPlugin.getPluginFunctions().handleCommand("open", params);
	}

	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * The AD is closed (expand,resize,standard).	
	 * 
	 */
	@JavascriptInterface
	public void  close() {
		parentPlugin.getPluginFunctions().handleCommand("close", null);
	}

	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * It is used to provide a HTML5Banners URl that should be expanded.
	 * @param url
	 */
	@JavascriptInterface
	public void  expand(String url) {
		if(url.equals("undefined"))
		{
			parentPlugin.getPluginFunctions().handleCommand("expand", null);			
		}else
		{
			HashMap<String, String> params= new HashMap<String, String>();
			params.put("url", url);	
			parentPlugin.getPluginFunctions().handleCommand("expand", params);
		}

	}

	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * It is enables the sdk to resize the AD to the page size. Only for 1-part AD Tokens.
	 * 
	 */
	@JavascriptInterface
	public void resize() {
		parentPlugin.getPluginFunctions().handleCommand("resize", null);
	}

	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * It is a MRAID Method to create a calendar Entry.
	 * @param json
	 */
	@JavascriptInterface
	public void createCalendarEntry(String json){
		HashMap<String, String> params= new HashMap<String, String>();
		params.put("params", json);	
		parentPlugin.getPluginFunctions().handleCommand("createcalendarevent", params);
	}



	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * It is a MRAID Method to retrieve a call Back to a certain function to get the current Position of an AD Object.
	 * 
	 */
	@JavascriptInterface
	public void getCurrentPosition() {
		parentPlugin.getPluginFunctions().handleCommand("getCurrentPosition", null);

	}

	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * It is a MRAID Method to retrieve a call Back to a certain function to get the default Position of an AD Object.
	 * 
	 */
	@JavascriptInterface
	public void getDefaultPosition() {
		parentPlugin.getPluginFunctions().handleCommand("getDefaultPosition", null);

	}

	/**
	 * Checks whether the ad is viewable.
	 */
	@JavascriptInterface
	public void isViewable() {
		parentPlugin.getToolBox().isViewable();

	}

	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * It is a MRAID Method to play a video from the given url.
	 * @param url
	 */
	@JavascriptInterface
	public void  playVideo(String url) {
		HashMap<String, String> params= new HashMap<String, String>();
		params.put("url", url);	
		parentPlugin.getPluginFunctions().handleCommand("playvideo", params);
	}

	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * Sets the Expand Properties by passing a string hash.
	 * @param properties
	 */
	@JavascriptInterface
	public void setExpandProperties(final String properties) {

		HashMap<String, String> propertiesHashMap =  parentPlugin.getToolBox().getHashMapFromPropertiesString(properties);
		parentPlugin.getPluginFunctions().handleCommand("setexpandproperties",propertiesHashMap);
	}

	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * Sets the Resize Properties by passing a string hash.
	 * @param properties
	 */
	@JavascriptInterface
	public void setResizeProperties(final String properties) {
		HashMap<String, String> propertiesHashMap =  parentPlugin.getToolBox().getHashMapFromPropertiesString(properties);
		parentPlugin.getPluginFunctions().handleCommand("setresizeproperties",propertiesHashMap);

	}

	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * Stores a picture from an url.
	 * @param url
	 */
	@JavascriptInterface
	public void  storePicture(String url) {
		HashMap<String, String> params= new HashMap<String, String>();
		params.put("url", url);	
		parentPlugin.getPluginFunctions().handleCommand("storepicture", params);
	}
	
	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * Logs a String.
	 * @param log
	 */
	@JavascriptInterface
	public void log(String log) {
		Log.l("log: "+log);
	}
	
	/**
	 * This JavaScipt method is embedded into the ADs HTML code. It enables the communication with the Ads web page code.
	 * Indicates the MRAID is loaded, and it is executed once the page is loaded.
	 */
	@JavascriptInterface
	public void mraidLoaded() {
		Log.l("mraidLoaded()");
	}
	
	@JavascriptInterface
	public void setOrientationProperties(final String properties) {
		HashMap<String, String> propertiesHashMap =  parentPlugin.getToolBox().getHashMapFromPropertiesString(properties);
		
		parentPlugin.getPluginFunctions().handleCommand("setOrientationProperties",propertiesHashMap);
		
		Log.l("setOrientationProperties()");
	}
	
	
	
}
