/*
 * Mutable holder for an error text, a source, a url and a noCampaign flag, with a getter and a
 * setter for each. The no-argument constructor keeps the initial "" and false, so the getters
 * return empty strings rather than null unless a caller sets null.
 */
package com.galvovik.advantage.objects;

public class HtmlObject {
	
	 private String error = "";
     private String source = "";
     private String url = "";
     private boolean noCampaign = false;
     
     public HtmlObject(){
    	 
     }
     
     public HtmlObject(String _error, String _source, String _url, boolean _noCampaign){
    	this.error = _error;
    	this.source = _source;
    	this.url = _url;
    	this.noCampaign = _noCampaign;
     }
     
     public void setError(String _error){
    	 this.error = _error;
     }
     
     public void setSource(String _source){
    	 this.source = _source;
     }
     
     public void setUrl(String _url){
    	 this.url = _url;
     }
     
     public void setNoCampaign(boolean _noCampaign){
    	 this.noCampaign = _noCampaign;
     }
     
     public String getError(){
    	 return this.error;
     }
     
     public String getSource(){
    	 return this.source;
     }
     
     public String getUrl(){
    	 return this.url;
     }
     
     public boolean getNoCampaign(){
    	 return this.noCampaign;
     }
}
