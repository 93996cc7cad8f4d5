/*
 * Mutable set of expand options (size, custom close, modal flag and url) plus a current
 * webViewSize. toString writes the options as brace-delimited text that toJSONObject parses into a
 * JSONObject. isEqual compares two sets field by field. webViewSize plays no part in either.
 */
package com.galvovik.advantage.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandProperties  {
	public int width,height;
	public boolean useCustomClose=false;
	public boolean isModal=false;
	public String url=null; 
	public Size webViewSize = new Size();
	
	public ExpandProperties(){
		width = 0;
		height = 0;
		useCustomClose=false;
		// The no-argument constructor makes isModal true, overriding the field initializer's
		// false.
		isModal=true;
		url=null; 
		webViewSize = new Size();
	}
	
	public ExpandProperties(int _width, int _height, boolean _useCustomClose, boolean _isModal, String _url, Size _webViewSize){
		width=_width;
		height=_height;
		useCustomClose=_useCustomClose;
		isModal=_isModal;
		url=_url;
		webViewSize=_webViewSize;
		
	}

	/**
	 * Produces text such as {width=320,height=480,useCustomClose=false,isModal=true,url=null}, with a
	 * url quoted ("http://…"), which toJSONObject parses. webViewSize is left out.
	 */
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		sb.append('{');
	    sb.append("width=");sb.append(width);
	    sb.append(",height=");sb.append(height);
	    sb.append(",useCustomClose=");sb.append(String.valueOf(useCustomClose));
	    sb.append(",isModal=");sb.append(String.valueOf(isModal));
	    // A null url is written as the bare word null, which org.json reads as JSONObject.NULL.
	    sb.append(",url="); sb.append(url == null ? null : JSONObject.quote(url));
	    sb.append('}');
	    return sb.toString();
	   
	}
	
	public boolean isEqual(ExpandProperties _expandProperties){
		boolean result = false;
		try{
			// A null argument throws inside the try and yields false. The url matches only when
			// both are null or equal by equals.
			if (_expandProperties.useCustomClose==this.useCustomClose 
					&& _expandProperties.height==this.height
					&& _expandProperties.width==this.width 
					&& _expandProperties.isModal==this.isModal
					&& (_expandProperties.url==null ? this.url==null : _expandProperties.url.equals(this.url)))
				result = true;	
		}
		catch(Exception e){
			
		}

		return result;
	}
	
	public JSONObject  toJSONObject(){
		JSONObject resultObj = null;
		 try{
			 // Relies on org.json accepting the unquoted keys and values from toString (all but the
			 // url); any failure returns null.
			 resultObj = new JSONObject(this.toString());
		 	} 
		 catch (JSONException e) {
             
		 }
		 catch (Exception e) {
        	 
		 }
		return resultObj;
		
	}
}
