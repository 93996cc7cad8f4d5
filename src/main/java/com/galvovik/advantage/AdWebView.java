/*
 * Shows ad creatives in a WebView. Ordinary page URLs are not loaded directly: a background task
 * fetches each one and checks it against the license's no-campaign marker. It then adds a loader
 * script, from the first registered plugin whose unique id appears in the page or the MRAID script
 * when no plugin is active, and loads the result as data. The loading status field is written only
 * in onPostExecute and read through getLoadingStatus. Size changes go to the core in
 * density-independent units. In aspect-ratio mode a delayed script call asks the page to report
 * its height back through the JavaScript bridge.
 */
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

    /**
     * Only one download is tracked: loadUrl cancels the previous task before replacing this
     * reference, and onPostExecute checks this field for cancellation.
     */
    private DownloadHtmlTask downloadTask = null;
    /**
     * Starts as LOAD_WITHOUT_ERROR, so getLoadingStatus reports success until a download has
     * finished.
     */
    private ENUM.LOADING_STATUS status = ENUM.LOADING_STATUS.LOAD_WITHOUT_ERROR;
    private Core core = null;
    /**
     * Set by destroy; once true, loadUrl ignores every call.
     */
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
        // JavaScript must be on for the injected loader scripts and for the height function
        // appended in onPostExecute.
        webSettings.setJavaScriptEnabled(true);
        // With no cache, each load fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE );
        webSettings.setAppCacheEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportMultipleWindows(true);
        setLongClickable(false);
        // Remote debugging of web contents is turned on only from KitKat and only for debuggable
        // builds; the call is static, so it applies to every WebView in the process.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            AdWebView.setWebContentsDebuggingEnabled(true);
        }
        // below API 17 a page could reach any method of a bridge by reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            addJavascriptInterface(new CoreJSBridge(this.core), "CoreJSBridge");
        setTag("ADWEBVIEW");
        isDestroyed = false;
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // Pixels are divided by density, and the cast truncates: 720x100 px at density 2.0 gives
        // Size(360, 50), and 721 px also gives 360.
        if(newWidth!=oldWidth || newHeight!=oldHeight) {
            float density=core.getHelper().getDensity();
            core.informPluginSizeChanged(new Size((int)(newWidth/density),(int)(newHeight/density)));
            requestLayout();
        }

        // The height function is appended to the page only when not preloading, which matches the
        // isPreload guard here; the call runs 150 ms after a width change in the default state,
        // and any failure is only logged.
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
        // When the core allows it, this keeps parent views from intercepting the gesture, so
        // scrolls reach the WebView and not an enclosing scroll container.
        if(core.getAllowAdWebViewToHandleScrollEvent()) {
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void loadUrl(String url) {
        try {
            // Calls made with a null core or after destroy are dropped without a log entry.
            if(core != null && !isDestroyed) {
                if (url == null) {
                    Log.e("loadUrl(): Invalid URL!");
                } else {
                    invalidate(); //needs to be called to force redrawing the webview
                    // then proceed with loading
                    if (url.startsWith("javascript:") || !URLUtil.isValidUrl(url)) {
                        super.loadUrl(url);
                    } else {
                        // cancel(true) may interrupt the running download, and onPostExecute will
                        // then discard its result.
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
            // The flag is set first so that loadUrl calls during teardown are ignored; the finally
            // block makes sure super.destroy runs even if clearing the page or cancelling throws.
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

    /**
     * Fetches the page off the UI thread; doInBackground never throws, because every failure is
     * recorded as the HtmlObject's error text.
     */
    private class DownloadHtmlTask extends AsyncTask<String, Integer, HtmlObject> {

        @Override
        protected HtmlObject doInBackground(String... urls) {
            HtmlObject result = new HtmlObject();

            try {
                // Only the first URL passed to execute is used.
                result.setUrl(urls[0]);
                Log.i("DownloadHtmlTask: url="+urls[0]);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpParams params = httpClient.getParams();

                if(AdWebView.this.core != null)
                {
                    try
                    {
                        // From API 17 the static default user agent is used, and before that the
                        // view's own settings; if this fails, the request still goes out without
                        // the header being set here.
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
                // The same timeout is used for the connection and for each socket read.
                HttpConnectionParams.setConnectionTimeout(params, Helper.CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, Helper.CONNECTION_TIMEOUT);
                httpClient.setParams(params);
                try {
                    HttpGet httpget = new HttpGet(urls[0]);
                    // The WebView's cookies for this URL go with the request, so the server gets
                    // the same cookies the WebView would send.
                    httpget.setHeader("Cookie", CookieManager.getInstance().getCookie(urls[0]));
                    HttpResponse response = httpClient.execute(httpget);
                    final int statusCode = response.getStatusLine().getStatusCode();

                    // Only status codes 100 to 202 count as success; a 204, for example, becomes
                    // the error "WebView received an error: code 204".
                    if ( statusCode <= 202 &&  statusCode >= 100) {
                        HttpEntity entity = response.getEntity();
                        InputStream instream = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        // A "\n" is added after each line read, so CRLF endings become LF and the
                        // text always ends with a newline.
                        while ((line = reader.readLine()) != null)
                            sb.append(line + "\n");
                        instream.close();

                        result.setSource(sb.toString());
                        // An empty body sets neither source nor error, so onPostExecute takes its
                        // error branch and passes an empty error to the core.
                        if (!TextUtils.isEmpty(result.getSource())) {
                            if (AdWebView.this.core.getLicense() != null) {

                                // With an empty marker no page is flagged as no-campaign, and
                                // plugin matching still runs.
                                if(AdWebView.this.core.getLicense().getNoCampaign().equals(""))
                                {
                                    Log.w("License does not have an NoCampaign String set.");
                                }
                                else
                                {
                                    // A flagged page still goes through script injection below;
                                    // onPostExecute then loads it as a no-campaign page.
                                    if(result.getSource().contains(AdWebView.this.core.getLicense().getNoCampaign()))
                                    {
                                        Log.w("WebViews content contains noCampaign string.");
                                        result.setNoCampaign(true);
                                    }
                                }

                                // Plugins are checked in the order returned; the first whose
                                // unique id occurs in the page has its script injected, and the
                                // loop stops. An already active plugin is kept, yet the matched
                                // plugin's script is still injected.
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
                                    // If a plugin was already active before this page loaded and
                                    // none matched, no script is injected at all.
                                    injectLoaderScript(result, MraidPlugin.MRAID_JS);
                                }
                            } else {
                                // Without a license the no-campaign check and injection are
                                // skipped, and onPostExecute reports this error.
                                result.setError("Could not find a valid licence.");
                            }
                        }
                    } else {
                        result.setError("WebView received an error: code " + statusCode);
                    }
                } catch (IOException e) {
                    result.setError("IO exception occurred. " + e.getMessage());
                } finally {
                    // The connection manager is shut down whether the request succeeded or threw.
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                result.setError("An exception occurred. " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(HtmlObject result) {

            // Results from a cancelled task, or arriving with a null core or a hidden ad, are
            // discarded and the loading status stays as it was.
            if(downloadTask.isCancelled() || AdWebView.this.core == null || AdWebView.this.core.getState() == ENUM.STATES.HIDDEN) {
                return;
            }
            else if(result.getNoCampaign()) {
                // No error is reported to the core for a no-campaign page, and the height function
                // is not appended.
                AdWebView.this.setLoadingStatus(ENUM.LOADING_STATUS.LOAD_WITHOUT_CAMPAIGN);
                // as data, '#' and '%' in the page would cut or garble it
                loadDataWithBaseURL(null, result.getSource(), "text/html", "UTF-8", null);
            } else if (TextUtils.isEmpty(result.getError()) && !TextUtils.isEmpty(result.getSource())) {
                String CORE_JS="";
                try
                {
                    // When not preloading, the appended function takes the larger of the
                    // document's own height and the bottoms of visible absolutely positioned
                    // elements. It reports the result to CoreJSBridge.setAdHeight. The original
                    // URL is the base, so relative links in the page resolve against it.
                    if(!core.isPreload)
                        CORE_JS=" <script>\nfunction Android_ADvantage_GetCreativeHeight() {\n                try {\n                    var creativeHeight=document.documentElement.scrollTop +document.documentElement.offsetHeight;\n                    var DOMelements= Array.prototype.slice.call(document.body.getElementsByTagName('*'));\n                    var DOMabsoluteElements=[];\n                    DOMelements.forEach(function(entry) {\n                        style = window.getComputedStyle(entry);\n                        position= style.getPropertyValue('position');\n                        viewable=style.getPropertyValue('visibility');\n                        dsplay=style.getPropertyValue('display');\n\n                        if(position=='absolute' && viewable=='visible' && dsplay!=\"none\")\n                          {\n                             if(entry.childElementCount==0)\n                               creativeHeight=Math.max(creativeHeight,(entry.getBoundingClientRect().top+entry.offsetHeight));\n                             else\n                               DOMabsoluteElements.push(entry);\n                          }\n                    });\n\n                    DOMabsoluteElements.forEach(function(entry) {\n\n                        Array.prototype.slice.call(entry.getElementsByTagName('*')).forEach(function(element){\n                            style = window.getComputedStyle(element);\n                            position= style.getPropertyValue('position');\n                            viewable=style.getPropertyValue('visibility');\n                            dsplay=style.getPropertyValue('display');\n\n                            if(position!='absolute' && viewable=='visible' && dsplay!=\"none\" && element.childElementCount==0)\n                               creativeHeight=Math.max(creativeHeight,(element.getBoundingClientRect().top+element.offsetHeight));\n                        });\n\n                    });\n\n                    window.CoreJSBridge.setAdHeight(creativeHeight);\n                } catch (event) {\n                               /*do something*/\n                }\n}\n\n</script>\n";
                    AdWebView.this.setLoadingStatus(ENUM.LOADING_STATUS.LOAD_WITHOUT_ERROR);
                    loadDataWithBaseURL(result.getUrl(), result.getSource()+CORE_JS, "text/html", "UTF-8", null);
                }
                catch (Exception e)
                {
                    // A failure while loading clears the view and hands the exception message to
                    // the core.
                    AdWebView.this.setLoadingStatus(ENUM.LOADING_STATUS.LOAD_WITH_ERROR);
                    loadData("","text/html","UTF-8");
                    core.onError(e.getMessage());
                }
            } else {
                // A download error, or an empty source with no error, clears the view and reports
                // the error text, which may be empty, to the core.
                AdWebView.this.setLoadingStatus(ENUM.LOADING_STATUS.LOAD_WITH_ERROR);
                loadData("","text/html","UTF-8");
                core.onError(result.getError());
            }
        }

        /**
         * Puts the script into the first head tag. The pattern allows spaces inside the brackets,
         * such as "< head >", but not attributes or upper case, so "<head lang=en>" does not
         * match. String.replace changes every occurrence of the matched text, and when nothing
         * matches, the head tag and script are put before the whole source. An empty script leaves
         * the source unchanged.
         */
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
