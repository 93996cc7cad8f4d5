/*
 * Lets page JavaScript in a WebView drive the native app. It can toggle the progress bar, store
 * and remove key/value pairs through DLL, reload the page, maintain the tab navigation history,
 * send tracking values through SpringMobile, open a live-cam video and configure and show ad
 * views. The constructor stores the context and SpringMobile instance in static fields, so it must
 * run before any bridge method is called, and the most recent instance's context serves every
 * instance. WebView calls these methods off the UI thread, so view changes are posted with
 * runOnUiThread.
 */
package at.wetter.wetterpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import de.spring.mobile.SpringMobile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

public class JavaScriptInterface {

    /**
     * Static, so each new bridge replaces the context used by every instance and by AsyncDownload;
     * most methods check it for null.
     */
    static Context context;
    public static SpringMobile spring;

    JavaScriptInterface(Context c) {
        context = c;

        // Tablets and phones report to SpringMobile under different app ids.
        String appId = !Helper.isTablet(context) ? "a1-oe24" : "a2-oe24";
        spring = new SpringMobile(appId, "wetter.at" ,context);

        spring.setTimeout(30);

        spring.setDebug(false);
    }

    @JavascriptInterface
    public void ShowLoadingDialog(boolean isVisible) {
        Log.i("Wetter.at", "ShowLoadingDialog(): " + isVisible);
        // UI work can be posted only through a live Activity; in any other case the call is just
        // logged.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            // Copied into a final local because the anonymous Runnable can only capture final
            // variables.
            final boolean visible = isVisible;
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    if(visible) {
                        TabLayoutActivity.setProgressBarVisibility(View.VISIBLE);
                    } else {
                        TabLayoutActivity.setProgressBarVisibility(View.GONE);
                    }
                }
            });
        } else {
            Log.i("Wetter.at", "ShowLoadingDialog(): Activity is finishing ...");
        }
    }

    @JavascriptInterface
    public void receiveLocalStorageValueFromJs(String key, String value) {
        // Values go into the "localstorage" group, the same group deleteLocalStorageValueFromJs
        // removes from.
        new DLL(context).SaveData(key, value, "localstorage");
    }

    @JavascriptInterface
    public void deleteLocalStorageValueFromJs(String key) {
        new DLL(context).RemoveData(key, "localstorage");
    }

    @JavascriptInterface
    public void reload() {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    HomeActivity.Reload("http://" + Helper.getDomain(context));
                }
            });
        } else {
            Log.i("Wetter.at", "ShowLoadingDialog(): Activity is finishing ...");
        }
    }

    @JavascriptInterface
    public void commitSpring(final String key, final String value) {
        // The commit runs on its own thread so the bridge call returns at once. Failures are only
        // logged.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Each call sends a map with exactly one key/value pair.
                    Map<String, Object> customParams = new HashMap<String, Object>();
                    customParams.put(key, value);
                    spring.commit(customParams);
                    Log.i("Wetter.at", key + " : " + value);
                } catch(Exception ex) {
                    Log.e("Wetter.at", "commitSpring(): " + ex.getMessage());
                }
            }
        };
        thread.start();
    }

    @JavascriptInterface
    public void saveJSCallbackMethod(String uniqueName) {
        Log.i("Wetter.at", "saveJSCallbackMethod: " + uniqueName);
        if(context != null) {
            String url = "http://" + Helper.getDomain(context) + "/" + uniqueName;
            // The new URL is compared with the entry before the last one, not with the last entry.
            int position = TabLayoutActivity.history.size();
            // Fewer than two entries leaves "|", which no "http:"-prefixed URL can equal, so the
            // URL is then added.
            String lasturl = "|";
            if(position > 1) {
                lasturl = TabLayoutActivity.history.get(position - 2).getName().replace("/", "");
            }

            if(!url.replace("/", "").equalsIgnoreCase(lasturl)) {
                TabLayoutActivity.addToHistory(url);
                Log.i("Wetter.at", url);
            }
        }
    }

    @JavascriptInterface
    public void backButtonTap(String uniqueName) {
        Log.i("Wetter.at", "backButtonTap: " + uniqueName);
        if(context != null) {
            String url = "http://" + Helper.getDomain(context) + "/" + uniqueName;
            int position = TabLayoutActivity.history.size();
            // When the target page is the entry before the last, only the last entry is dropped,
            // so that page becomes the top of history.
            if(position > 1 && url.replace("/", "").equalsIgnoreCase(TabLayoutActivity.history.get(position - 2).getName().replace("/", ""))) {
                TabLayoutActivity.history.remove(position - 1);
                Log.i("Wetter.at", url);
            }
        }
    }

    @JavascriptInterface
    public void showLiveCam(String Url) {
        try {
            // A null URL or a missing context does nothing. Exceptions are swallowed.
            if (context != null && Url != null) {
                AsyncDownload asyncDownload = new AsyncDownload();
                asyncDownload.execute(Url);
            }
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void setInterstitialAdTarget(final String position,final String parameters){
        try{
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // Without a position name or a preload view, nothing is configured or
                        // shown.
                        if(!TextUtils.isEmpty(position) && TabLayoutActivity.preload != null){
                            TabLayoutActivity.preload.setPositionName(position);
                            if(!TextUtils.isEmpty(parameters)) {
                                // Parameters arrive Base64-encoded as "k=v&k2=v2". A pair counts
                                // only if split("=") gives exactly two parts. For example,
                                // "a=1&b&c=2=3&d=" adds only a/1, because "d=" loses its trailing
                                // empty part and yields one part.
                                String decodedParameters = new String(Base64.decode(parameters, Base64.DEFAULT));
                                for (String value : decodedParameters.split("&")){
                                    if(value.split("=").length == 2) {
                                        TabLayoutActivity.preload.addAdserverParameter(value.split("=")[0],value.split("=")[1]);
                                    }
                                }
                            }
                            TabLayoutActivity.preload.showInterstitial();
                            TabLayoutActivity.preload.setVisibility(View.GONE);
                        }
                    }
                });
            }
            else {
                Log.i("Wetter.at","setInterstitialAdTarget(): Activity is not available");
            }
        } catch (Exception ex) {

        }
    }

    @JavascriptInterface
    public void setInterstitialAdBackfill(final String position, final String parameters) {

    }

    @JavascriptInterface
    public void setAttentionAdTarget(final String position, final String parameters) {
        try {
            if(context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // This follows the same decode-and-configure steps as the interstitial,
                        // but for the cube view.
                        if (!TextUtils.isEmpty(position) && HomeActivity.cube != null) {
                            HomeActivity.cube.setPositionName(position);
                            if (!TextUtils.isEmpty(parameters)) {
                                String decodedParameters = new String(Base64.decode(parameters, Base64.DEFAULT));
                                for (String value : decodedParameters.split("&")){
                                    if(value.split("=").length == 2) {
                                        HomeActivity.cube.addAdserverParameter(value.split("=")[0], value.split("=")[1]);
                                    }
                                }
                            }

                            // While the preload ad is showing, defer the cube ad
                            if(TabLayoutActivity.isPreloadShowing) {
                                // The queued Callable shows the cube when it is invoked and
                                // returns true.
                                TabLayoutActivity.advertCommandStack.add(new Callable<Boolean>() {
                                    @Override
                                    public Boolean call(){
                                        HomeActivity.cube.showAd();
                                        return true;
                                    }
                                });
                            } else {
                                HomeActivity.cube.showAd();
                            }
                        }
                    }
                });
            }
            else {
                Log.i("Wetter.at", "setAttentionAdTarget(): Activity not available");
            }
        } catch (Exception ex) {

        }
    }

    @JavascriptInterface
    public void setStickyAdTarget(final String position,final String parameters){
        try {
            if(context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // The sticky ad is shown at once, with no check for a showing preload.
                        if (!TextUtils.isEmpty(position) && HomeActivity.ad != null) {
                            HomeActivity.ad.setPositionName(position);
                            if (!TextUtils.isEmpty(parameters)) {
                                String decodedParameters = new String(Base64.decode(parameters, Base64.DEFAULT));
                                for (String value : decodedParameters.split("&")) {
                                    if (value.split("=").length == 2) {
                                        HomeActivity.ad.addAdserverParameter(value.split("=")[0], value.split("=")[1]);
                                    }
                                }
                            }
                            HomeActivity.ad.showAd();
                        }
                    }
                });
            }
            else {
                Log.i("Wetter.at", "setStickyAdTarget(): Activity is not available");
            }
        } catch(Exception ex) {

        }
    }

    @JavascriptInterface
    public void setStickyAdBackfill(final String position, final String parameters) {

    }

    /**
     * Runs the live-cam flow. The page is fetched in the background, then scanned on the UI
     * thread. The loading indicator is shown before the fetch and hidden after parsing.
     */
    public class AsyncDownload extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String result = null;
                // This can be called from the background thread because ShowLoadingDialog posts
                // its view change to the UI thread.
                ShowLoadingDialog(true);
                try {
                    // An HttpException, ClientProtocolException or IOException is printed and
                    // produces a null result.
                    result = Helper.getHtml(params[0], context, false);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                return result;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // A null or empty page skips parsing, but the indicator is still hidden below.
            if(result != null && !result.isEmpty()) {
                // The last 'file': "..." entry in the page holds the video stream URL
                Pattern fileEntry = Pattern
                        .compile("'( )*file( )*'( )*:( )*\"(?:[^\\\"]+|\\.)*\"");
                Matcher m = fileEntry.matcher(result);
                String videoUrl = null;
                // Each match overwrites the previous one.
                while (m.find())
                    videoUrl = m.group();

                if (videoUrl != null) {
                    videoUrl = videoUrl.replaceAll("'( )*file( )*'( )*:", "");
                    videoUrl = videoUrl.replace("\"", "").trim();

                    try {
                        Intent mediaCall = new Intent();
                        mediaCall.setAction(Intent.ACTION_VIEW);
                        mediaCall.setDataAndType(Uri.parse(videoUrl), "video/*");
                        context.startActivity(mediaCall);
                    } catch (Exception e) {
                        Log.e("Wetter.at", "showLiveCam(): " + e.getMessage());
                    }
                }
            }
            // This runs on every path, so the indicator shown in doInBackground is always hidden.
            ShowLoadingDialog(false);
        }
    }
}
