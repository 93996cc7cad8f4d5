package com.galvovik.advantage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvovik.advantage.objects.HtmlObject;
import com.galvovik.advantage.objects.Size;
import com.galvovik.advantage.plugin.Plugin;
import com.galvovik.advantage.util.ENUM;
import com.galvovik.advantage.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class AdWebView extends WebView {

    private DownloadHtmlTask downloadTask = null;
    private ENUM.LOADING_STATUS status = ENUM.LOADING_STATUS.LOAD_WITHOUT_ERROR;
    private Core core = null;
    protected boolean isDestroyed = false;

    protected ENUM.LOADING_STATUS getLoadingStatus() {
        return status;
    }

    private void setLoadingStatus(ENUM.LOADING_STATUS status) {
        this.status = status;
    }

    AdWebView(Context context, Core core) {
        super(context);
        this.core = core;
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings webSettings=getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE );
        webSettings.setAppCacheEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportMultipleWindows(true);
        setLongClickable(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            AdWebView.setWebContentsDebuggingEnabled(true);
        }
        addJavascriptInterface(new CoreJSBridge(this.core), "CoreJSBridge");
        setTag("ADWEBVIEW");
        isDestroyed = false;
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        if(newWidth!=oldWidth || newHeight!=oldHeight) {
            float density=core.getHelper().getDensity();
            core.informPluginSizeChanged(new Size((int)(newWidth/density),(int)(newHeight/density)));
            requestLayout();
        }

        if (!core.isPreload && core.aspectRatio && core.getState()== ENUM.STATES.DEFAULT && newWidth!=oldWidth) {
            postDelayed(new Runnable() {
            @Override
            public void run() {
                try
                {
                    core.injectJavaScript("Android_ADvantage_GetCreativeHeight();");
                }
                catch(Exception e)
                {
                    Log.i("Couldn't calculate the height of creative. "+e.getMessage());
                }

            }
        }, 150);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(core.getAllowAdWebViewToHandleScrollEvent()) {
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void loadUrl(String url) {
        try {
            if(core != null && !isDestroyed) {
                if (url == null) {
                    Log.e("loadUrl(): Invalid URL!");
                } else {
                    invalidate(); //needs to be called to force redrawing the webview
                    // then proceed with loading
                    if (url.startsWith("javascript:") || !URLUtil.isValidUrl(url)) {
                        super.loadUrl(url);
                    } else {
                        if (downloadTask != null && !downloadTask.isCancelled())
                            downloadTask.cancel(true);
                        downloadTask = new DownloadHtmlTask();
                        downloadTask.execute(url);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("LoadUrl():"+e.getMessage());
        }
    }

    @Override
    public void destroy() {
        try
        {
            isDestroyed=true;
            loadData("","text/html","UTF-8");
            if (downloadTask != null && !downloadTask.isCancelled())
                downloadTask.cancel(true);
        }
        catch(Exception e) {
        }
        finally {
            super.destroy();
            Log.i("Ad WebView Is Destroying ...");
        }
    }

    private class DownloadHtmlTask extends AsyncTask<String, Integer, HtmlObject> {

        @Override
        protected HtmlObject doInBackground(String... urls) {
            HtmlObject result = new HtmlObject();

            try {
                result.setUrl(urls[0]);
                Log.i("DownloadHtmlTask: url="+urls[0]);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpParams params = httpClient.getParams();

                if(AdWebView.this.core != null)
                {
                    try
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            params.setParameter("http.useragent", WebSettings.getDefaultUserAgent(AdWebView.this.core.getContext()));
                        } else {
                            params.setParameter("http.useragent", AdWebView.this.getSettings().getUserAgentString());
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("getUserAgentString() Failed");
                    }
                }
                HttpConnectionParams.setConnectionTimeout(params, 5000);
                HttpConnectionParams.setSoTimeout(params, 5000);
                httpClient.setParams(params);
                try {
                    HttpGet httpget = new HttpGet(urls[0]);
                    httpget.setHeader("Cookie", CookieManager.getInstance().getCookie(urls[0]));
                    HttpResponse response = httpClient.execute(httpget);
                    final int statusCode = response.getStatusLine().getStatusCode();

                    if ( statusCode <= 202 &&  statusCode >= 100) {
                        HttpEntity entity = response.getEntity();
                        InputStream instream = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null)
                            sb.append(line + "\n");
                        instream.close();

                        result.setSource(sb.toString());
                        if (!TextUtils.isEmpty(result.getSource())) {
                            if (AdWebView.this.core.getLicense() != null) {

                                if(AdWebView.this.core.getLicense().getNoCampaign().equals(""))
                                {
                                    Log.w("License does not have an NoCampaign String set.");
                                }
                                else
                                {
                                    if(result.getSource().contains(AdWebView.this.core.getLicense().getNoCampaign()))
                                    {
                                        Log.w("WebViews content contains noCampaign string.");
                                        result.setNoCampaign(true);
                                    }
                                }

                                for(final Plugin plugin : AdWebView.this.core.getRegisteredPlugins())
                                {
                                    if(!result.getSource().contains(plugin.getUniqueId())) {
                                        continue;
                                    }

                                    if(AdWebView.this.core.getActivePlugin() == null)
                                    {
                                        AdWebView.this.core.setActivePlugin(plugin);
                                    }

                                    final String loaderScript=plugin.getLoadingScript();
                                    injectLoaderScript(result, loaderScript);
                                    break;
                                }

                                // no plugin matched: inject the default MRAID bridge
                                if(AdWebView.this.core.getActivePlugin() == null)
                                {
                                    injectLoaderScript(result, " console.log=function(log){AdWebView.log(log)};console.debug=console.log;console.info=console.log;console.warn=console.log;console.error=console.log;window.mraid_init=function(){var mraid=window.mraid={};mraid.returnResult=function(call){return call().toString()};mraid.returnInfo=function(call){var info='';var result=call();for(property in result){if(info){info+='&'}info+=encodeURIComponent(property)+'='+encodeURIComponent(result[property])}return info};var EVENTS=mraid.EVENTS={READY:'ready',ERROR:'error',STATE_CHANGE:'stateChange',VIEWABLE_CHANGE:'viewableChange',SIZE_CHANGE:'sizeChange'};var listeners={};mraid.addEventListener=function(event,listener){console.log('addEventListener '+event);var handlers=listeners[event];if(!handlers){listeners[event]=[];handlers=listeners[event]}for(var i=0;i<handlers.length;++i){if(listener===handlers[i]){return}}handlers.push(listener)};mraid.removeEventListener=function(event,listener){console.log('removeEventListener');var handlers=listeners[event];if(handlers){var idx=handlers.indexOf(listener);if(idx!=-1){handlers.splice(idx,1)}else{if(!listener){listeners[event]=[]}}}};mraid.fireChangeEvent=function(event,newValue){console.log('fireChangeEvent handler:'+event+' with:'+newValue);var handlers=listeners[event];if(handlers){for(var i=0;i<handlers.length;++i){handlers[i](newValue)}}};mraid.fireSizeChangeEvent=function(width,height){console.log('fireSizeChangeEvent, with:'+width+', '+height);var handlers=listeners[EVENTS.SIZE_CHANGE];if(handlers){for(var i=0;i<handlers.length;++i){handlers[i](width,height)}}};mraid.fireErrorEvent=function(message,action){console.log('fireErrorEvent handler:'+message+' action:'+action);var handlers=listeners[EVENTS.ERROR];if(handlers){for(var i=0;i<handlers.length;++i){handlers[i](message,action)}}};mraid.fireEvent=function(event){console.log('fireEvent handler:'+event);var handlers=listeners[event];if(handlers){for(var i=0;i<handlers.length;++i){handlers[i]()}}};mraid.getVersion=function(){console.log('getVersion');return('2.0')};var FEATURES=mraid.FEATURES={SMS:'sms',PHONE:'tel',EMAIL:'email',CALENDAR:'calendar',STORE_PICTURE:'storePicture',INLINE_VIDEO:'inlineVideo'};var supportedFeatures={};mraid.setSupports=function(feature,supported){supportedFeatures[feature]=supported};mraid.supports=function(feature){console.log('supports:'+feature);return supportedFeatures[feature]};var STATES=mraid.STATES={LOADING:'loading',DEFAULT:'default',EXPANDED:'expanded',RESIZED:'resized',HIDDEN:'hidden'};var state=STATES.LOADING;mraid.setState=function(newState){var diff=state!=newState;state=newState;if(diff){mraid.fireChangeEvent(EVENTS.STATE_CHANGE,state)}else if(state===STATES.RESIZED){mraid.fireChangeEvent(EVENTS.STATE_CHANGE,state)}};mraid.getState=function(){console.log('getState: value='+state);return state};var PLACEMENT_TYPES=mraid.PLACEMENT_TYPES={INLINE:'inline',INTERSTITIAL:'interstitial'};var placementType=PLACEMENT_TYPES.INLINE;mraid.setPlacementType=function(newPlacementType){placementType=newPlacementType};mraid.getPlacementType=function(){console.log('getPlacementType');return placementType};var isViewable=false;mraid.setViewable=function(viewable){var diff=isViewable!=viewable;isViewable=viewable;if(diff){mraid.fireChangeEvent(EVENTS.VIEWABLE_CHANGE,'true'==isViewable)}};mraid.isViewable=function(){console.log('isViewable: '+isViewable);return isViewable};mraid.open=function(url){console.log('open');AdWebView.open(url)};mraid.close=function(){console.log('close');AdWebView.close()};var ORIENTATION_PROPERTIES_FORCE_ORIENTATION=mraid.ORIENTATION_PROPERTIES_FORCE_ORIENTATION={PORTRAIT:'portrait',LANDSCAPE:'landscape',NONE:'none'};var orientationProperties={allowOrientationChange:true,forceOrientation:ORIENTATION_PROPERTIES_FORCE_ORIENTATION.NONE};mraid.setOrientationProperties=function(properties){console.log('setOrientationProperties'); if(mraid.getState()==mraid.STATES.DEFAULT) if((properties.forceOrientation=='landscape' && currentPosition.height > currentPosition.width)||(properties.forceOrientation=='portrait' && currentPosition.height < currentPosition.width)){var temp=currentPosition.width; currentPosition.width=currentPosition.height;currentPosition.height=temp;}; var writableFields=['allowOrientationChange','forceOrientation'];for(wf in writableFields){var field=writableFields[wf];if(properties[field]!==undefined){orientationProperties[field]=properties[field]}}AdWebView.setOrientationProperties(mraid.returnInfo(mraid.getOrientationProperties))};mraid.getOrientationProperties=function(){console.log('getOrientationProperties');return orientationProperties};var expandProperties={width:0,height:0,useCustomClose:false,isModal:true};mraid.setExpandProperties=function(properties){console.log('setExpandProperties'); if(properties['isModal']!==false){ var writableFields=['width','height','useCustomClose']; for(wf in writableFields){var field=writableFields[wf];if(properties[field]!==undefined){expandProperties[field]=properties[field]}}} AdWebView.setExpandProperties(mraid.returnInfo(mraid.getExpandProperties))};mraid.getExpandProperties=function(){console.log('getExpandProperties');return expandProperties};mraid.useCustomClose=function(useCustomClose){console.log('useCustomClose');var property={useCustomClose:useCustomClose};mraid.setExpandProperties(property)};mraid.expand=function(url){console.log('expand');AdWebView.expand(url)};var RESIZE_PROPERTIES_CUSTOM_CLOSE_POSITION=mraid.RESIZE_PROPERTIES_CUSTOM_CLOSE_POSITION={TOP_LEFT:'top-left',TOP_RIGHT:'top-right',CENTER:'center',BOTTOM_LEFT:'bottom-left',BOTTOM_RIGHT:'bottom-right'};var resizeProperties={width:0,height:0,customClosePosition:RESIZE_PROPERTIES_CUSTOM_CLOSE_POSITION.TOP_RIGHT,offsetX:0,offsetY:0,allowOffscreen:false};mraid.setResizeProperties=function(properties){console.log('setResizeProperties');var writableFields=['width','height','customClosePosition','offsetX','offsetY','allowOffscreen'];for(wf in writableFields){var field=writableFields[wf];if(properties[field]!==undefined){resizeProperties[field]=properties[field]}}AdWebView.setResizeProperties(mraid.returnInfo(mraid.getResizeProperties))};mraid.getResizeProperties=function(){console.log('getResizeProperties');return resizeProperties};mraid.resize=function(toWidth,toHeight){if(typeof toWidth!='undefined'){if(typeof toHeight!='undefined'){console.log('resize with width/height: '+toWidth+', '+toHeight);var rp={width:toWidth,height:toHeight};mraid.setResizeProperties(rp,'true')}else{console.log('resize with width/height: '+width);var rp={width:toWidth};mraid.setResizeProperties(rp,'true')}}else{console.log('mraid style resize')}AdWebView.resize()};var currentPosition={x:0,y:0,width:0,height:0};var maxSize={width:0,height:0};var defaultPosition={x:0,y:0,width:0,height:0};var screenSize={width:0,height:0};var currentOrientation=0;mraid.setCurrentPosition=function(position){var previousSize=mraid.getSize();currentPosition=position;var currentSize=mraid.getSize();if((previousSize.width===currentSize.width)&&(previousSize.height===currentSize.height)){return}mraid.fireSizeChangeEvent(currentPosition.width,currentPosition.height)};mraid.getCurrentPosition=function(){console.log('getCurrentPosition');return currentPosition};mraid.getSize=function(){console.log('getSize');var size={width:currentPosition.width,height:currentPosition.height};return size};mraid.setMaxSize=function(size){maxSize=size};mraid.getMaxSize=function(){console.log('getMaxSize'+maxSize.width+' '+maxSize.height);return maxSize};mraid.setDefaultPosition=function(position){defaultPosition=position};mraid.getDefaultPosition=function(){console.log('getDefaultPosition');return defaultPosition};mraid.setScreenSize=function(size){screenSize=size};mraid.getScreenSize=function(){console.log('getScreenSize');return screenSize};mraid.setOrientation=function(orientation){currentOrientation=orientation};mraid.storePicture=function(url){if(mraid.supports(FEATURES.STORE_PICTURE)){console.log('store picture: '+url);AdWebView.storePicture(url)}else{console.log('store picture: requested but not supported')}};mraid.createCalendarEvent=function(parameters){if(mraid.supports(FEATURES.CALENDAR)){AdWebView.createCalendarEntry(JSON.stringify(parameters))}else{console.log('create calendar event: requested but not supported')}};mraid.playVideo=function(url){console.log('play video: '+url);AdWebView.playVideo(url)}};if(!window.mraid){window.mraid_init();AdWebView.mraidLoaded()}; ");
                                }
                            } else {
                                result.setError("Could not find a valid licence.");
                            }
                        }
                    } else {
                        result.setError("WebView received an error: code " + statusCode);
                    }
                } catch (IOException e) {
                    result.setError("IO exception occurred. " + e.getMessage());
                }
            } catch (Exception e) {
                result.setError("An exception occurred. " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(HtmlObject result) {

            if(downloadTask.isCancelled() || AdWebView.this.core == null || AdWebView.this.core.getState() == ENUM.STATES.HIDDEN) {
                return;
            }
            else if(result.getNoCampaign()) {
                AdWebView.this.setLoadingStatus(ENUM.LOADING_STATUS.LOAD_WITHOUT_CAMPAIGN);
                loadData(result.getSource(),"text/html","UTF-8");
            } else if (TextUtils.isEmpty(result.getError()) && !TextUtils.isEmpty(result.getSource())) {
                String CORE_JS="";
                try
                {
                    if(!core.isPreload)
                        CORE_JS=" <script>\nfunction Android_ADvantage_GetCreativeHeight() {\n                try {\n                    var creativeHeight=document.documentElement.scrollTop +document.documentElement.offsetHeight;\n                    var DOMelements= Array.prototype.slice.call(document.body.getElementsByTagName('*'));\n                    var DOMabsoluteElements=[];\n                    DOMelements.forEach(function(entry) {\n                        style = window.getComputedStyle(entry);\n                        position= style.getPropertyValue('position');\n                        viewable=style.getPropertyValue('visibility');\n                        dsplay=style.getPropertyValue('display');\n\n                        if(position=='absolute' && viewable=='visible' && dsplay!=\"none\")\n                          {\n                             if(entry.childElementCount==0)\n                               creativeHeight=Math.max(creativeHeight,(entry.getBoundingClientRect().top+entry.offsetHeight));\n                             else\n                               DOMabsoluteElements.push(entry);\n                          }\n                    });\n\n                    DOMabsoluteElements.forEach(function(entry) {\n\n                        Array.prototype.slice.call(entry.getElementsByTagName('*')).forEach(function(element){\n                            style = window.getComputedStyle(element);\n                            position= style.getPropertyValue('position');\n                            viewable=style.getPropertyValue('visibility');\n                            dsplay=style.getPropertyValue('display');\n\n                            if(position!='absolute' && viewable=='visible' && dsplay!=\"none\" && element.childElementCount==0)\n                               creativeHeight=Math.max(creativeHeight,(element.getBoundingClientRect().top+element.offsetHeight));\n                        });\n\n                    });\n\n                    window.CoreJSBridge.setAdHeight(creativeHeight);\n                } catch (event) {\n                               /*do something*/\n                }\n}\n\n</script>\n";
                    AdWebView.this.setLoadingStatus(ENUM.LOADING_STATUS.LOAD_WITHOUT_ERROR);
                    loadDataWithBaseURL(java.net.URLDecoder.decode(result.getUrl(),"UTF-8"), result.getSource()+CORE_JS, "text/html", "UTF-8", null);
                }
                catch (Exception e)
                {
                    AdWebView.this.setLoadingStatus(ENUM.LOADING_STATUS.LOAD_WITH_ERROR);
                    loadData("","text/html","UTF-8");
                    core.onError(e.getMessage());
                }
            } else {
                AdWebView.this.setLoadingStatus(ENUM.LOADING_STATUS.LOAD_WITH_ERROR);
                loadData("","text/html","UTF-8");
                core.onError(result.getError());
            }
        }

        private void injectLoaderScript(final HtmlObject result, final String script)
        {
            if (!TextUtils.isEmpty(script)) {
                StringBuilder jsScript = new StringBuilder();
                jsScript.append("<head> ");
                jsScript.append("<script type=\"text/javascript\"  charset=\"UTF-8\"> ");
                jsScript.append(script);
                jsScript.append("</script> ");
                Pattern paternPattern = Pattern.compile( "<( )*head( )*>" );
                Matcher matcher = paternPattern.matcher(result.getSource());

                boolean isInjected = false;

                if(matcher.find()) {
                    result.setSource(result.getSource().replace(matcher.group(), jsScript.toString()));
                    isInjected = true;
                }

                if(!isInjected)
                    result.setSource(jsScript.toString() + result.getSource());

            }
        }
    }
}
