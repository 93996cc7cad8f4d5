/*
 * Holds the license server's answer: the ad server URL, its separator, the app id, the no-campaign
 * value and an error text. A License counts as authenticated only when its error is empty and its
 * ad server URL is not.
 */
package com.galvovik.advantage;

import com.galvovik.advantage.util.Log;

class License {
	/**
	 * Default and error-only instances start with this non-empty error, so they cannot
	 * authenticate until the error is cleared.
	 */
	private final String DEFAULT_ERROR							= "not_initialized";
	
	private String error										= DEFAULT_ERROR;
	private String adServerURL = "";
	private String adserverSeparator = "";
	private String advantageAppId = "";
	private String noCampaign = "";
	
	
	License(){
		error=DEFAULT_ERROR;
	}
	
	License(String _adServerURL, String _adserverSeparator, String _noCampaign, String _advantageAppId, String _error){
		this.adServerURL=_adServerURL;
		this.adserverSeparator = _adserverSeparator;
		this.advantageAppId = _advantageAppId;
		this.noCampaign = _noCampaign;
		this.error=_error;
	}
	
	/**
	 * Runs the default constructor first, then replaces the default error with the given text.
	 */
	License(String _error){
		this();
		this.error=_error;
	}
	
	/**
	 * As a side effect, an empty error combined with an empty URL is replaced by "AdServerURL is
	 * empty", so later getError calls explain the failure.
	 */
	protected boolean isAuthenticated() {
		boolean authenticated = false;
		//Check Authentication
		if(this.error.equals(""))
		{
			if(!this.adServerURL.equals(""))
			{
				//all data available, authenticated
				authenticated = true;
				Log.i("Authentication succeeded!");
				
			}else
			{
					//not Authenticated due to empty adserverURL!
					this.error= "AdServerURL is empty";
					Log.l("Authentication failed!");
			}
			
		}else
		{
			//not Authenticated due to errors!
			Log.l("Authentication failed!");
		}
		
		return authenticated;
		
	}
	
	protected void setAdServerURL(String _adServerURL){
		this.adServerURL=_adServerURL;
	}
	
	protected String getAdServerURL(){
		return this.adServerURL;
	}
	
	
	protected void setAdserverSeparator(String _adserverSeparator){
		this.adserverSeparator=_adserverSeparator;
	}
	
	protected String getAdserverSeparator(){
		return this.adserverSeparator;
	}
	
	
	protected void setAdvantageAppId(String _advantageAppId){
		this.advantageAppId=_advantageAppId;
	}
	
	protected String getAdvantageAppId(){
		return this.advantageAppId;
	}
	
	
	protected void setNoCampaign(String _noCampaign){
		this.noCampaign=_noCampaign;
	}
	
	protected String getNoCampaign(){
		return this.noCampaign;
	}
	
	
	
	protected void setError(String _error){
		this.error=_error;
	}
	
	protected String getError(){
		return this.error;
	}

}
