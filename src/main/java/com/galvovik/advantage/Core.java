/*
 * Hosts a banner or interstitial ad inside a RelativeLayout and carries it from setup to teardown.
 * showAd and showInterstitial first call initAd, which resets the ad properties, registers two
 * built-in plugins and posts the child views (background, ad web view, close area, loading
 * animation). An AsyncTask then requests a license off the UI thread, and on success the ad server
 * URL is built from the license plus URL-encoded adserver parameters and loaded into the active
 * web view. Expand, resize, close, browser, dialog and video requests become Messages handled by a
 * CoreHandler, while state, size, orientation and visibility changes are relayed to the active
 * plugin. The STATES value gates most actions: HIDDEN blocks reshowing and is the only state in
 * which destroy tears the view down, and isPreload switches between the inline and interstitial
 * paths.
 */
package com.galvovik.advantage;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovik.advantage.objects.ExpandProperties;
import com.galvovik.advantage.objects.OrientationProperties;
import com.galvovik.advantage.objects.ResizeProperties;
import com.galvovik.advantage.objects.Size;
import com.galvovik.advantage.plugin.Plugin;
import com.galvovik.advantage.util.AdvantageColor;
import com.galvovik.advantage.util.ENUM.AD_TYPES;
import com.galvovik.advantage.util.ENUM.PLACEMENT_TYPES;
import com.galvovik.advantage.util.ENUM.SIZE_MEASURES;
import com.galvovik.advantage.util.ENUM.STATES;
import com.galvovik.advantage.util.Log;
import com.galvovik.advantage.util.Messages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Deprecation and JavaScript lint warnings are suppressed for the whole class because it uses
 * deprecated view calls and adds JavaScript bridges to its web views.
 */
@SuppressWarnings("deprecation")
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
class Core extends RelativeLayout {

    private SF toolBox;
    private Helper helper;
    // Receives every Message built by openBrowser, showDialog, expand, resize, close, playVideo
    // and the interstitial send methods, so dialog and window work is done by that handler rather
    // than directly in these methods.
    private CoreHandler handler;

    private EventHandler eventHandler;
    private Activity activity;
    private String licenseKey;
    private License license;
    private String siteId;
    private String positionName;
    // Name/value pairs that getUrl appends to the ad server URL; getAdserverParameters returns
    // this field as a HashMap<String, String>, so the map API (put, remove, entrySet) works on it
    // directly.
    private AdServerParams adserverParams;
    // Plugins whose JavaScript bridges are attached to the ad web view; initAd walks this list to
    // attach the bridges again when it has to replace a destroyed web view.
    private ArrayList<Plugin> registeredPlugins;
    // The plugin that receives state, size, orientation, visibility and command callbacks; every
    // inform method and callBackHandler does nothing while it is null.
    private Plugin activePlugin;
    private AdWebView adWebView;
    // Used instead of adWebView whenever the ad type is TWO_PART; see getActiveWebView and
    // injectJavaScript.
    private AdWebView twoPartAdWebView;
    private CloseArea closeArea;
    // Filled by initAd with a plain LinearLayout when none was set; it is added first, so it is
    // drawn beneath the ad web view.
    private ViewGroup defaultBackgroundViewGroup;
    private LoadingAnimationImageView loadingAnimationImageView;

    private String webViewContent;
    // Both built-in plugins are created lazily in initAd and kept, so repeated showAd calls on one
    // core do not register them twice.
    private AdvantagePlugin aPlugin;
    private MraidPlugin mPlugin;

    private Dialog dialog;
    private DialogCallbackHandler dc;

    // When set to true, setUseCustomClose hides a visible close area so the creative can provide
    // its own close control.
    private boolean useCustomClose;
    private ResizeProperties resizeProperties;
    private ResizeProperties defaultResizeProperties;
    private ExpandProperties expandProperties;
    private OrientationProperties orientationProperties;

    private PLACEMENT_TYPES placementType;
    private AD_TYPES adType;
    // Null until initAd first sets LOADING; setState ignores null and repeated values.
    private STATES state;

    protected boolean aspectRatio = false;

    private boolean allowAdWebViewToHandleScrollEvent = true;

    protected final String GET_BANNER_HEIGHT_JS_CALL = "Android_ADvantage_GetCreativeHeight();";

    // Last result of checkVisibility; it starts true, so the plugin is first told when the core
    // moves off the screen rather than when it is already on it.
    private boolean isInsideOfScreen = true;

    // Set to true by showInterstitial; while true, initAd chooses INTERSTITIAL placement, close
    // dismisses instead of destroying, and onError closes the ad.
    protected boolean isPreload = false;

    // When true, onVisibilityChanged shows or hides the dialog rather than cancelling it.
    protected boolean isPreloadShowing = false;

    // Programmatic constructor: stores the license key, activity and ad slot identifiers, then
    // builds the helpers and child views through initCore. The activity is needed later by
    // setRequestedOrientation, getRequestedOrientation and destroy.
    Core(Activity a, String licenseKey, String siteId, String position) {
        super(a);

        setLicenseKey(licenseKey);
        setActivity(a);
        setSiteId(siteId);
        setPositionName(position);

        initCore();
    }

    // Layout-inflation constructor: no activity is attached, so getRequestedOrientation returns -2
    // and setRequestedOrientation does nothing.
    Core(Context c, AttributeSet attrs) {
        super(c, attrs);

        activity = null;
        webViewContent = null;

        // TODO: implement set License/LicenseKey from within xml layout
        String licenseKeyFromAttributes = "from attributes";
        setLicenseKey(licenseKeyFromAttributes);

        initCore();
    }

    // Builds the helper objects, the CoreHandler and an empty plugin list, then the close area and
    // the first ad web view. None of the children is attached here; initAd posts that work, so a
    // core can be constructed and configured before any ad is shown.
    private void initCore() {
        helper = new Helper(getContext());
        toolBox = new SF(this);
        handler = new CoreHandler(this);
        registeredPlugins = new ArrayList<Plugin>();

        // A software layer type (API 11 and up) makes this view group render without hardware
        // acceleration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // software layer for the core
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // setting core background
        setBackgroundColor(AdvantageColor.CORE);
        // The close area and the ad web view both receive a reference to this core.
        setCloseArea(new CloseArea(getContext(), this));
        setAdWebView(new AdWebView(getContext(), this));

        // setting background for AdWebView
        getAdWebView().setBackgroundColor(AdvantageColor.ADWEBVIEW);
        // Created last, after the web view exists, with a reference to this core.
        adserverParams = new AdServerParams(this);
    }

    // A static call, so the switch is held by Helper rather than by this core instance.
    protected void setDebugEnable(boolean enable) {
        Helper.setDebugEnable(enable);
    }

    protected SF getToolBox() {
        return toolBox;
    }

    protected Helper getHelper() {
        return helper;
    }

    private void setActivity(Activity _activity) {
        activity = _activity;
    }

    protected Activity getActivity() {
        return activity;
    }

    public void setLicenseKey(String _licenseKey) {
        licenseKey = _licenseKey;
    }

    protected String getLicenseKey() {
        return licenseKey;
    }

    private void setLicense(License _license) {
        license = _license;
    }

    protected License getLicense() {
        return license;
    }

    public void setSiteId(String _siteId) {
        siteId = _siteId;
    }

    protected String getSiteId() {
        return siteId;
    }

    public void setAllowAdWebViewToHandleScrollEvent(boolean _allowAdWebViewToHandleScrollEvent) {
        allowAdWebViewToHandleScrollEvent = _allowAdWebViewToHandleScrollEvent;
    }

    public boolean getAllowAdWebViewToHandleScrollEvent() {
        return allowAdWebViewToHandleScrollEvent;
    }

    public void setPositionName(String _positionName) {
        positionName = _positionName;
    }

    protected String getPositionName() {
        return positionName;
    }

    // HashMap put semantics: an existing name is overwritten. Values are URL-encoded only when
    // getUrl builds the request, so parameters added after loading affect only the next showAd.
    protected void addAdserverParameter(String name, String value) {
        getAdserverParameters().put(name, value);
    }

    // Returns true only when the name was present and has been removed; an unknown name leaves the
    // map unchanged and returns false.
    protected boolean removeAdserverParameter(String name) {
        boolean success = false;

        if (getAdserverParameters().containsKey(name)) {
            getAdserverParameters().remove(name);
            success = true;
        }

        return success;
    }

    protected HashMap<String, String> getAdserverParameters() {
        return adserverParams;
    }

    // The argument must not be null, because the log line reads its unique id right after the
    // field is assigned.
    protected void setActivePlugin(Plugin _activePlugin) {
        activePlugin = _activePlugin;
        Log.i("setActivePlugin(): active plugin set. (UniqueId=" + activePlugin.getUniqueId() + ")");
    }

    protected Plugin getActivePlugin() {
        return activePlugin;
    }

    private void setAdWebView(AdWebView _adWebView) {
        adWebView = _adWebView;
    }

    protected AdWebView getAdWebView() {
        return adWebView;
    }

    protected void setTwoPartAdWebView(AdWebView _twoPartAdWebView) {
        twoPartAdWebView = _twoPartAdWebView;
    }

    protected AdWebView getTwoPartAdWebView() {
        return twoPartAdWebView;
    }

    private void setCloseArea(CloseArea _closeArea) {
        closeArea = _closeArea;
    }

    protected CloseArea getCloseArea() {
        return closeArea;
    }

    // Does nothing when no close area exists.
    protected void setCloseIndicator(int id) {
        if (getCloseArea() != null) {
            getCloseArea().setCloseIndicator(id);
        }
    }

    protected void setDialog(Dialog _dialog) {
        dialog = _dialog;
    }

    protected Dialog getDialog() {
        return dialog;
    }

    // For PX the divisor is 1; for any other unit the pixel size is divided by the helper's
    // density and truncated. For example, a 480x320 px web view at density 1.5 gives 320x213,
    // since 320/1.5 = 213.33 is cut to 213.
    protected Size getActiveAdWebViewSize(SIZE_MEASURES size_unit) {
        Size adWebViewSize = null;
        float density = 1;
        if (size_unit == SIZE_MEASURES.PX) {
            density = 1;
        } else {
            density = getHelper().getDensity();
        }
        // Measures the active web view, which is the two-part view for TWO_PART ads, not
        // necessarily adWebView.
        adWebViewSize = new Size((int) (getActiveWebView().getWidth() / density), (int) (getActiveWebView()
                .getHeight() / density));
        return adWebViewSize;
    }

    protected ArrayList<Plugin> getRegisteredPlugins() {
        return registeredPlugins;
    }

    protected void informPluginStateChanged(STATES state) {
        if (state != null && getActivePlugin() != null) {
            getActivePlugin().onStateChanged(state);
        }
    }

    protected void informPluginSizeChanged(Size size) {
        if (size != null && getActivePlugin() != null) {
            getActivePlugin().onSizeChanged(size);
        }
    }

    // Waits for the next global layout pass, so the plugin sees the layout after rotation. In
    // EXPANDED state it also swaps the active web view's layout width and height (800x480 becomes
    // 480x800). The listener then removes itself, so it runs once per configuration change.
    // Exceptions in the swap are ignored, so the listener is still removed.
    protected void informPluginOrientationChanged(final Configuration newConfig) {
        if (newConfig != null && getActivePlugin() != null) {
            ViewTreeObserver vto = getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        getActivePlugin().onOrientationChanged(newConfig);

                        if (getState() == STATES.EXPANDED) {
                            try {
                                WebView wv = getActiveWebView();
                                if (wv != null) {
                                    // swap width and height for the new orientation
                                    int tempHeight = wv.getLayoutParams().height;
                                    wv.getLayoutParams().height = wv.getLayoutParams().width;
                                    wv.getLayoutParams().width = tempHeight;
                                    wv.invalidate();
                                    wv.requestLayout();

                                }

                            } catch (Exception ex) {
                            }
                        }

                        // removeGlobalOnLayoutListener is the pre-API-16 name of the same removal;
                        // removeOnGlobalLayoutListener exists only from API 16.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            @SuppressWarnings("deprecation")
                            ViewTreeObserver obs = getViewTreeObserver();
                            obs.removeGlobalOnLayoutListener(this);
                        } else {
                            ViewTreeObserver obs = getViewTreeObserver();
                            obs.removeOnGlobalLayoutListener(this);
                        }

                    }
                });
            }
        }

    }

    // Without an activity this does nothing; exceptions thrown by the activity are logged, not
    // rethrown.
    protected void setRequestedOrientation(int screenOrientation) {
        if (getActivity() != null) {
            try {
                getActivity().setRequestedOrientation(screenOrientation);
            } catch (Exception ex) {
                Log.e(ex.getMessage());
            }
        }
    }

    protected int getRequestedOrientation() {
        if (getActivity() != null) {
            return getActivity().getRequestedOrientation();
        } else {
            // Without an activity the value -2 is returned, so callers can recognise that case by
            // this number.
            return -2;
        }

    }

    // Ignores null and unchanged values, so the log shows only real transitions. It does not
    // notify plugins; callers pair it with informPluginStateChanged where needed, as close does.
    protected void setState(STATES _state) {
        if (_state != null && (state == null || !state.equals(_state))) {
            state = _state;
            Log.l("STATE CHANGED => " + _state.name());
        }
    }

    protected STATES getState() {
        return state;
    }

    // Duplicates are detected with contains, which uses equals, and skipped. The bridge is
    // attached only when the bridge and its name are non-null, a web view exists and the API level
    // is 17 or higher; otherwise the plugin is still listed and a warning is logged. The method
    // returns true in every case.
    protected boolean registerPlugin(Plugin p) {
        if (!registeredPlugins.contains(p)) {
            registeredPlugins.add(p);

            // below API 17 a page could reach any method of a bridge by reflection
            if (p.getJSBridge() != null && p.getJsiName() != null && getAdWebView() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getAdWebView().addJavascriptInterface(p.getJSBridge(), p.getJsiName());
                Log.i("Registered Plugin (uniqueId=" + (p.getUniqueId() != null ? p.getUniqueId() : "") + ", protocol="
                        + (p.getProtocolName() != null ? p.getProtocolName() : "") + "), "
                        + "and with JSBridge (jsiName=" + p.getJsiName() + ")!");
            } else {
                Log.w("Registered Plugin (uniqueId=" + (p.getUniqueId() != null ? p.getUniqueId() : "") + ", protocol="
                        + (p.getProtocolName() != null ? p.getProtocolName() : "") + "), "
                        + "and without any JSBridge!");
            }
        }

        return true;
    }

    // Removes the plugin from the list and, on API 14 and up, detaches its bridge by name. It
    // returns true whether or not the plugin was registered.
    @SuppressLint("NewApi")
    protected boolean unregisterPlugin(Plugin p) {
        if (registeredPlugins.contains(p)) {
            registeredPlugins.remove(p);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getAdWebView() != null) {
                getAdWebView().removeJavascriptInterface(p.getJsiName());
            }
        }

        return true;
    }

    public void setEventHandler(EventHandler _eventHandler) {
        eventHandler = _eventHandler;
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public void removeEventHandler() {
        eventHandler = null;
    }

    protected String getWebViewContent() {
        return webViewContent;
    }

    // Loads into the active web view chosen by ad type, so a TWO_PART ad loads into the second web
    // view.
    protected void load(String url) {
        getActiveWebView().loadUrl(url);
    }

    // Prepares the core for a new ad. Site id and position name must be non-null; empty strings
    // are only logged. It replaces a destroyed web view, resets placement, ad type, custom close
    // and the expand and resize properties, sets LOADING and queues the child views. It returns
    // true only when both identifiers passed the checks, and showAd and showInterstitial start
    // authentication only then.
    private boolean initAd() {

        boolean success = false;

        if (getSiteId() == null) {
            Log.e("SiteId is null. SiteId cannot be null. SiteId must be set before calling showAd() or showInterstitial().");
        } else {
            if (getSiteId().equals("")) {
                Log.i("SiteId is empty (empty string \"\").");
            }
            if (getPositionName() == null) {
                Log.e("PositionName is null. PositionName cannot be null. PositionName must be set before calling showAd() or showInterstitial().");
            } else {
                if (getPositionName().equals("")) {
                    Log.i("PositionName is empty (empty string \"\").");
                }
                // A destroyed web view cannot be reused, so a fresh one gets the same background
                // colour and the bridges of every registered plugin.
                if (getAdWebView().isDestroyed) {
                    setAdWebView(new AdWebView(getContext(), this));
                    getAdWebView().setBackgroundColor(AdvantageColor.ADWEBVIEW);
                    for (Plugin p : registeredPlugins) {
                        // Bridges are added only on API 17 and up, the same level registerPlugin
                        // requires.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            getAdWebView().addJavascriptInterface(p.getJSBridge(), p.getJsiName());
                    }
                    Log.i("Re-register Plugin(s) ...");

                }

                // showInterstitial sets isPreload before calling here, so an interstitial always
                // gets INTERSTITIAL placement and showAd gets INLINE.
                if (isPreload) {
                    setPlacementType(PLACEMENT_TYPES.INTERSTITIAL);
                } else {
                    setPlacementType(PLACEMENT_TYPES.INLINE);
                }
                setAdType(AD_TYPES.NONE);

                setUseCustomClose(false);
                // setExpandProperties also applies the new object's useCustomClose flag through
                // setUseCustomClose, which is why it follows the explicit false above.
                setExpandProperties(new ExpandProperties());
                setResizeProperties(new ResizeProperties());

                // New web view and chrome clients are set on each init; the web view client
                // receives this core.
                getAdWebView().setWebViewClient(new AdWebViewClient(this));
                getAdWebView().setWebChromeClient(new AdWebChromeClient());
                getAdWebView().setHorizontalScrollBarEnabled(false);
                getAdWebView().setVerticalScrollBarEnabled(false);
                getAdWebView().setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                if (aPlugin == null) {
                    aPlugin = new AdvantagePlugin();
                    registerPlugin(aPlugin);
                }

                if (mPlugin == null) {
                    mPlugin = new MraidPlugin();
                    registerPlugin(mPlugin);
                }

                setState(STATES.LOADING);
                // A click on the close area goes through close, which picks the collapse, dismiss
                // or destroy path from the current state.
                getCloseArea().setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });

                if (getDefaultBackgroundViewGroup() == null) {
                    LinearLayout db = new LinearLayout(getContext());
                    db.setBackgroundColor(AdvantageColor.DEFAULT_BACKGROUND);
                    setDefaultBackgroundViewGroup(db);
                }

                // Child views are added on the UI queue, after the current call returns. The order
                // is background, web view, close area, loading animation; RelativeLayout draws
                // later children above earlier ones, so the close control and animation sit on
                // top. Each step has its own try block, so one failure does not stop the rest.
                post(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            if (getDefaultBackgroundViewGroup() != null) {
                                RelativeLayout.LayoutParams dbParams;
                                dbParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                                getDefaultBackgroundViewGroup().setLayoutParams(dbParams);
                                // Adding a view that already has a parent throws
                                // IllegalStateException, so each child is added only when
                                // detached; this lets a core run initAd more than once.
                                if (getDefaultBackgroundViewGroup().getParent() == null) {
                                    addView(getDefaultBackgroundViewGroup());
                                }

                            }

                        } catch (Exception e) {

                            Log.w("initAd(): could not add default background view to core. Exception=" + e.getMessage());
                        }

                        try {
                            if (getAdWebView() != null) {
                                // The web view starts GONE, so only the background and loading
                                // animation show while the ad loads.
                                getAdWebView().setVisibility(View.GONE);
                                if (getAdWebView().getParent() == null) {
                                    addView(getAdWebView());
                                }
                            }
                        } catch (Exception e) {
                            Log.w("initAd(): could not add adwebview to core. Exception=" + e.getMessage());
                        }

                        try {
                            if (getCloseArea() != null) {
                                RelativeLayout.LayoutParams caParams;
                                caParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                                // These two rules pin the close area to the top-right corner of
                                // the core.
                                caParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                caParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                getCloseArea().setLayoutParams(caParams);
                                // Hidden at start; setUseCustomClose and
                                // onAuthenticationSuccessful also hide it.
                                getCloseArea().hideCloseArea();
                                if (getCloseArea().getParent() == null) {
                                    addView(getCloseArea());
                                }
                            }
                        } catch (Exception e) {
                            Log.w("initAd(): could not add closearea to core. Exception=" + e.getMessage());
                        }

                        try {
                            if (getLoadingAnimationImageView() != null) {
                                getLoadingAnimationImageView().setVisibility(View.VISIBLE);

                                RelativeLayout.LayoutParams ciParams;
                                ciParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                ciParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                getLoadingAnimationImageView().setLayoutParams(ciParams);

                                if (getLoadingAnimationImageView().getParent() == null) {
                                    addView(getLoadingAnimationImageView());
                                }
                            }
                        } catch (Exception e) {
                            Log.w("initAd(): could not add loading animation to core. Exception=" + e.getMessage());
                        }
                    }
                });

                success = true;
            }
        }
        return success;
    }

    // Runs inside AuthenticationProcess.doInBackground, so the license request happens off the UI
    // thread; error reports are posted so onError and the event handler run on the UI thread. It
    // returns true only when the license is authenticated and carries an ad server URL, which is
    // rewritten with the app id, site id and position name.
    private boolean isAuthenticated(Plugin p) {
        boolean success = false;

        if (getLicenseKey() == null || getLicenseKey().equals("")) {
            Log.e("No LicenseKey set.");
            post(new Runnable() {

                @Override
                public void run() {
                    onError("No LicenseKey set.");
                }
            });

        } else {
            if (p != null) {
                // The plugin, when given, is passed along with the license request.
                setLicense(ConnectionModule.requestLicense(getContext(), getLicenseKey(), p));
            } else {
                setLicense(ConnectionModule.requestLicense(getContext(), getLicenseKey()));
            }

            if (getLicense() == null || !getLicense().isAuthenticated()) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        onError("Your request is not authenticated. "
                                + (getLicense() != null ? getLicense().getError() : ""));
                    }
                });

            } else {
                // An authenticated license without an ad server URL leaves the result false; the
                // failure is then reported by onAuthenticationUnSuccessful.
                if (getLicense().getAdServerURL() != null) {
                    String adaptedAdServerUrl = Helper.parseAdServerUrl(getLicense().getAdServerURL(), getLicense()
                            .getAdvantageAppId(), getSiteId(), getPositionName());

                    getLicense().setAdServerURL(adaptedAdServerUrl);
                    success = true;
                }
            }
        }

        return success;
    }

    // Returns null when there is no license or URL. Otherwise it appends the encoded parameters,
    // adding the license's separator first unless the URL already ends with "?" or that separator.
    // For a base ending in a=1, separator "&" and one parameter k mapped to "v w", the result is
    // the base followed by &k=v+w.
    private String getUrl() {
        String theUrl = null;
        if (getLicense() != null && getLicense().getAdServerURL() != null) {
            theUrl = getLicense().getAdServerURL();

            String adserverParams = getAdserverParametersAsString();

            if (adserverParams != null && !adserverParams.equals("")) {
                if (!theUrl.endsWith("?") && !theUrl.endsWith(getLicense().getAdserverSeparator())) {
                    theUrl += getLicense().getAdserverSeparator();
                }
                theUrl += adserverParams;
            }
        }

        return theUrl;
    }

    // Builds name=value pairs, each followed by the separator, then strips the final separator.
    // Example with separator "&": {a="1", b="x y"} gives "a=1&b=x+y&", then "a=1&b=x+y". HashMap
    // iteration order is unspecified, so pair order can vary. It returns null without a license or
    // separator and "" for an empty map.
    private String getAdserverParametersAsString() {
        String adserverParamsString = null;

        if (getLicense() == null || getLicense().getAdserverSeparator() == null) {
            Log.l("getAdserverParametersAsString(): no license or license.adserverSeparator set.");
        } else {
            adserverParamsString = "";
            for (Map.Entry<String, String> current : getAdserverParameters().entrySet()) {
                try {
                    // Key and value are encoded as UTF-8; if encoding throws, for instance on a
                    // null value, that entry is logged and left out while the loop continues.
                    adserverParamsString += URLEncoder.encode(current.getKey(), "UTF-8") + "="
                            + URLEncoder.encode(current.getValue(), "UTF-8") + getLicense().getAdserverSeparator();
                } catch (UnsupportedEncodingException ex) {
                    Log.e("getAdserverParametersAsString() Exception: " + ex.getMessage());

                } catch (Exception ex) {
                    Log.e("getAdserverParametersAsString() Exception: " + ex.getMessage());
                }
            }

            if (adserverParamsString.endsWith(getLicense().getAdserverSeparator())) {
                adserverParamsString = adserverParamsString.substring(0, adserverParamsString.length()
                        - getLicense().getAdserverSeparator().length());
            }
        }

        return adserverParamsString;
    }

    // The plugin given to execute may be null when showAd() was called without one; it is kept in
    // a field so onPostExecute, which runs on the UI thread, can register it.
    private class AuthenticationProcess extends AsyncTask<Plugin, Void, Boolean> {

        Plugin plugin;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Plugin... params) {
            plugin = params[0];
            return isAuthenticated(plugin);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                onAuthenticationSuccessful(plugin);
            } else {
                onAuthenticationUnSuccessful();
            }
        }
    }

    // Runs on the UI thread after a successful license check. It attaches the caller's plugin
    // bridge to the web view built by initAd, loads the composed ad URL, and keeps the close area
    // hidden while the ad loads.
    private void onAuthenticationSuccessful(Plugin p) {

        Log.i("onAuthenticationSuccessful(): authentication and initialization successful.");

        if (p != null) {
            registerPlugin(p);
        }

        load(getUrl());

        getCloseArea().hideCloseArea();

    }

    // For an interstitial the dismiss message is sent first; onError then also calls close because
    // isPreload is set.
    private void onAuthenticationUnSuccessful() {
        Log.e("onAuthenticationUnSuccessful(): initialization failed.");
        if (isPreload)
            sendDismissInterstitial();
        onError("onAuthenticationUnSuccessful(): initialization failed.");
    }

    public void showAd() {
        showAd(null);
    }

    // EXPANDED or RESIZED ads first cancel an open dialog and reload in place; HIDDEN refuses,
    // because a closed ad must be recreated. A null state, as on the first call, goes straight to
    // initAd, and the license check runs in the background only when initAd succeeds.
    public void showAd(Plugin p) {
        if (getState() != null) {
            switch (getState()) {
            case EXPANDED:
            case RESIZED:
                if (getDialog() != null && getDialog().isShowing()) {
                    try {
                        getDialog().cancel();
                    } catch (Exception e) {
                        Log.e("showAd(): could not cancel dialog. Exception=" + e.getMessage());
                    }
                }
                break;
            case HIDDEN:
                Log.e("showAd(): state is HIDDEN. Ad already closed. It has to be recreated before calling showAd() again.");
                return;
            default:
                break;
            }
        }

        boolean initSuccessful = initAd();

        if (initSuccessful) {
            new AuthenticationProcess().execute(p);
        } else {
            Log.e("showAd(): initialization failed.");
        }
    }

    public void showInterstitial() {
        showInterstitial(null);
    }

    // Works once per core: isPreload is set before initAd, so any later call is refused even if
    // initialization failed. The open message is sent before authentication, so the interstitial
    // opens while the license is still being requested.
    public void showInterstitial(Plugin p) {
        if (isPreload) {
            Log.e("showInterstitial(): preload already showing. It has to be recreated before calling showInterstitial() again.");
        } else {
            isPreload = true;
            boolean initSuccessful = initAd();
            if (initSuccessful) {
                sendShowInterstitial();

                new AuthenticationProcess().execute(p);
            } else {
                Log.e("showInterstitial(): initialization failed.");
            }
        }

    }

    // Both send methods queue a bare message; the CoreHandler decides what opening and dismissing
    // involve.
    private void sendShowInterstitial() {
        Message start_loading_msg = handler.obtainMessage(Messages.MESSAGE_OPEN_INTERSTITIAL);
        handler.sendMessage(start_loading_msg);
    }

    private void sendDismissInterstitial() {
        Message stop_loading_msg = handler.obtainMessage(Messages.MESSAGE_DISMISS_INTERSTITIAL);
        handler.sendMessage(stop_loading_msg);
    }

    // Loads the given URL into a new plain WebView that takes the place of the ad web view; no
    // plugin bridges are attached, and the event handler is removed, so no callbacks follow. A
    // HIDDEN ad is refused, and an open dialog is cancelled only for non-interstitial ads. The
    // view swap is posted to the UI queue.
    public void showOfflineAd(final String url) {
        if (getState() != null && getState().equals(STATES.HIDDEN)) {
            Log.e("State is HIDDEN. Ad already closed. It has to be recreated before calling showOfflineAd() again.");
        } else {
            if (!isPreload) {
                if (getDialog() != null && getDialog().isShowing()) {
                    try {
                        getDialog().cancel();
                    } catch (Exception e) {
                        Log.e("showOfflineAd(): could not cancel dialog. Exception=" + e.getMessage());
                    }
                }
            }
            setState(STATES.OFFLINE);
            removeEventHandler();
            post(new Runnable() {

                @Override
                public void run() {
                    final WebView wv = new WebView(getContext());
                    RelativeLayout.LayoutParams wvParameters;
                    wvParameters = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    wvParameters.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    wvParameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    wv.setLayoutParams(wvParameters);
                    wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                    try {
                        removeView(getAdWebView());
                        addView(wv);
                    } catch (Exception e) {
                        Log.e("showOfflineAd(): (Ad)WebView replacement failed. Exception=" + e.getMessage());
                    }
                    wv.loadUrl(url);
                }
            });
        }
    }

    // The URL travels in the message bundle under "open_url".
    protected void openBrowser(String url) {
        Message msg = handler.obtainMessage(Messages.MESSAGE_OPEN_BROWSER);

        Bundle data = new Bundle();
        data.putString("open_url", url);

        msg.setData(data);

        handler.sendMessage(msg);
    }

    // Type, title and text travel as bundle strings; the callback is stored with putSerializable,
    // so DialogCallbackHandler must be Serializable.
    protected void showDialog(String type, String title, String text, DialogCallbackHandler dc) {
        Message msg = handler.obtainMessage(Messages.MESSAGE_SHOW_DIALOG);

        Bundle data = new Bundle();
        data.putString("dialog_type", type);
        data.putString("dialog_title", title);
        data.putString("dialog_text", text);
        data.putSerializable("dialog_callback", dc);
        msg.setData(data);

        handler.sendMessage(msg);

    }

    // The state is read without a null check, so this is meant to run after initAd has set
    // LOADING. EXPANDED and RESIZED ads are collapsed through the handler without changing state
    // here; HIDDEN does nothing; any other state becomes HIDDEN, the plugin is informed, and an
    // interstitial is dismissed while an inline ad is destroyed.
    protected void close() {
        if (getState().equals(STATES.HIDDEN)) {
            Log.i("Close(): ad has already been closed.");
        } else if (getState().equals(STATES.EXPANDED)) {
            Message msg = handler.obtainMessage(Messages.MESSAGE_CLOSE_EXPANDABLE);
            handler.sendMessage(msg);
        } else if (getState().equals(STATES.RESIZED)) {
            Message msg = handler.obtainMessage(Messages.MESSAGE_CLOSE_RESIZABLE);
            handler.sendMessage(msg);
        } else {

            setState(STATES.HIDDEN);
            informPluginStateChanged(STATES.HIDDEN);

            if (isPreload) {
                Message msg = handler.obtainMessage(Messages.MESSAGE_DISMISS_INTERSTITIAL);
                handler.sendMessage(msg);
            } else {
                destroy();
            }
        }
    }

    protected void expand() {
        expand(null);
    }

    // Copies the current ExpandProperties into the message bundle; the expand_url key is present
    // only when url is non-null.
    protected void expand(String url) {

        if (getExpandProperties() == null) {
            Log.e("expand(): No ExpandProperties set. Quitting...");
        } else {
            Message msg = handler.obtainMessage(Messages.MESSAGE_EXPAND);

            Bundle data = new Bundle();
            data.putInt("expand_width", getExpandProperties().width);
            data.putInt("expand_height", getExpandProperties().height);
            data.putBoolean("expand_usecustomclose", getExpandProperties().useCustomClose);
            data.putBoolean("expand_isModal", getExpandProperties().isModal);
            if (url != null) {
                data.putString("expand_url", url);
                Log.l("expand() with url=" + url);
            }
            msg.setData(data);

            handler.sendMessage(msg);
        }
    }

    // Copies every ResizeProperties field into the bundle; the custom close position is stored
    // with putSerializable.
    protected void resize() {
        ResizeProperties rp = this.getResizeProperties();
        if (rp == null) {
            Log.e("resize(): No ResizeProperties set. Quitting...");
        } else {
            Message msg = handler.obtainMessage(Messages.MESSAGE_RESIZE);

            Bundle data = new Bundle();
            data.putInt("resize_width", rp.width);
            data.putInt("resize_height", rp.height);
            data.putInt("resize_offsetx", rp.offsetX);
            data.putInt("resize_offsety", rp.offsetY);
            data.putSerializable("resize_customcloseposition", rp.customClosePosition);
            data.putBoolean("resize_allowoffscreen", rp.allowOffscreen);

            msg.setData(data);

            handler.sendMessage(msg);
        }
    }

    // Moves the dialog window to x, y through its window attributes; it does nothing unless a
    // dialog is showing.
    protected void updateExpandedViewPosition(int x, int y) {
        if (getDialog() != null && getDialog().isShowing()) {
            WindowManager.LayoutParams dialogParam = getDialog().getWindow().getAttributes();
            dialogParam.y = y;
            dialogParam.x = x;
            getDialog().getWindow().setAttributes(dialogParam);
        }
    }

    // The argument must be non-null, because its useCustomClose flag is read right away and
    // applied to the close area.
    protected void setExpandProperties(ExpandProperties _expandProperties) {
        expandProperties = _expandProperties;
        setUseCustomClose(expandProperties.useCustomClose);
    }

    protected ExpandProperties getExpandProperties() {
        return expandProperties;
    }

    protected void setResizeProperties(ResizeProperties _resizeProperties) {
        resizeProperties = _resizeProperties;
    }

    protected ResizeProperties getResizeProperties() {
        return resizeProperties;
    }

    protected void setDefaultResizeProperties(ResizeProperties _defaultResizeProperties) {
        defaultResizeProperties = _defaultResizeProperties;
    }

    protected ResizeProperties getDefaultResizeProperties() {
        return defaultResizeProperties;
    }

    protected void setOrientationProperties(OrientationProperties _orientationProperties) {
        orientationProperties = _orientationProperties;
    }

    protected OrientationProperties getOrientationProperties() {
        return orientationProperties;
    }

    // Turning the flag on hides a visible close area; turning it off does not show the area again.
    protected void setUseCustomClose(boolean _useCustomClose) {
        useCustomClose = _useCustomClose;

        if (_useCustomClose && getCloseArea() != null && getCloseArea().getVisibility() == View.VISIBLE) {
            getCloseArea().hideCloseArea();
        }

    }

    protected boolean getUseCustomClose() {
        return this.useCustomClose;
    }

    protected void setPlacementType(PLACEMENT_TYPES _placementType) {
        placementType = _placementType;
    }

    protected PLACEMENT_TYPES getPlacementType() {
        return placementType;
    }

    protected void setAdType(AD_TYPES _adType) {
        adType = _adType;
    }

    protected AD_TYPES getAdType() {
        return adType;
    }

    protected void playVideo(String url) {
        Message msg = handler.obtainMessage(Messages.MESSAGE_PLAY_VIDEO);

        Bundle data = new Bundle();
        data.putString("video_url", url);

        msg.setData(data);

        handler.sendMessage(msg);
    }

    // Runs the script in the web view chosen by ad type, checked when the call is made; getAdType
    // must be non-null here. The script is wrapped in a JavaScript try/catch, so errors go to
    // console.warn. API 19 and up use evaluateJavascript; older versions load a javascript: URL.
    // The call is posted to the UI thread and skipped if the view has been destroyed.
    protected void injectJavaScript(final String str) {
        if (!TextUtils.isEmpty(str)) {

            AdWebView _webView;

            if (getAdType().equals(AD_TYPES.TWO_PART)) {
                _webView = getTwoPartAdWebView();

            } else {
                _webView = getAdWebView();
            }

            if (_webView != null) {
                final AdWebView webView = _webView;
                post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (!webView.isDestroyed) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    webView.evaluateJavascript("try{ " + str + " } catch(err){console.warn(err);}", null);
                                } else {
                                    webView.loadUrl("javascript:try{ " + str + " } catch(err){console.warn(err);}");
                                }
                            }

                        } catch (Exception ex) {
                            Log.e("injectJavaScript(): " + ex.getMessage());
                        }
                    }
                });

                // Scripts beginning with "console" are not logged.
                if (!str.startsWith("console")) {
                    Log.l("JS INJECT: " + str);
                }
            }
        }
    }

    // Returns true only when an active plugin exists and its handleCommand reports the command as
    // handled.
    protected boolean callBackHandler(String call, HashMap<String, String> params) {
        boolean isHandled = false;

        if (getActivePlugin() != null) {
            Log.l("callBackHandler(): core calls handleCommand() on for active plugin (" + getActivePlugin().getUniqueId()
                    + ")");
            isHandled = getActivePlugin().handleCommand(call, params);
        }

        return isHandled;
    }

    protected void setDialogCallback(DialogCallbackHandler _dc) {
        dc = _dc;
    }

    protected DialogCallbackHandler getDialogCallback() {
        return dc;
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        Log.l("onConfigurationChanged():" + newConfig.orientation);
        informPluginOrientationChanged(newConfig);
    }

    // Reports the message to the event handler, if any. An interstitial is then closed, which for
    // a non-expanded, non-resized ad marks it HIDDEN and sends the dismiss message.
    protected void onError(final String msg) {
        Log.e("Core.onError(): " + msg);
        if (getEventHandler() != null) {

            getEventHandler().adError(msg);
        }

        if (isPreload)
            close();
    }

    protected void notify(Object object) {
        if (getEventHandler() != null) {
            getEventHandler().adNotify(object);
        }
    }

    // A null ad type falls back to adWebView, so this is usable before initAd sets the type.
    protected WebView getActiveWebView() {
        return (getAdType() != null && getAdType().equals(AD_TYPES.TWO_PART) ? getTwoPartAdWebView() : getAdWebView());
    }

    // The argument must be non-null. initAd creates a default group only when none is set and adds
    // a group only when it has no parent, so a group set here is placed on the next initAd.
    public void setDefaultBackgroundViewGroup(ViewGroup _defaultBackgroundViewGroup) {
        _defaultBackgroundViewGroup.setTag("DEFAULT_BG");
        defaultBackgroundViewGroup = _defaultBackgroundViewGroup;
    }

    protected ViewGroup getDefaultBackgroundViewGroup() {
        return defaultBackgroundViewGroup;
    }

    // With the default 0 no loading view exists, getLoadingAnimationImageView returns null, and
    // initAd skips that step.
    private int loadingAnimationImageViewResourceId = 0;

    // Each call builds a new LoadingAnimationImageView whose background is the given resource and
    // replaces the stored one.
    public void setLoadingAnimationImageViewResourceId(int id) {
        loadingAnimationImageViewResourceId = id;
        createLoadingAnimationImageViewResourceId();
    }

    private int getLoadingAnimationImageViewResourceId() {
        return loadingAnimationImageViewResourceId;
    }

    private void createLoadingAnimationImageViewResourceId() {
        LoadingAnimationImageView lv = new LoadingAnimationImageView(getContext());
        lv.setBackgroundResource(getLoadingAnimationImageViewResourceId());
        setLoadingAnimationImageView(lv);
    }

    private void setLoadingAnimationImageView(LoadingAnimationImageView _loadingAnimationImageView) {
        loadingAnimationImageView = _loadingAnimationImageView;
    }

    protected LoadingAnimationImageView getLoadingAnimationImageView() {
        return loadingAnimationImageView;
    }

    // Does nothing when the helper has no features object.
    public void setPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature pasf,
            boolean b) {
        if (helper.getPermittedAndSupportedFeatures() != null) {
            helper.getPermittedAndSupportedFeatures().setPermittedAndSupportedFeature(pasf, b);
        }
    }

    // When this core is not VISIBLE its own visibility wins; otherwise the reported value of the
    // changed view is used. For example, a VISIBLE core under a parent that turns GONE counts as
    // hidden. The plugin is told either way; a preload dialog is shown or hidden, and any other
    // showing dialog is cancelled when the core becomes hidden.
    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        int newVisibility = (getVisibility() != View.VISIBLE ? getVisibility() : visibility);

        if (newVisibility == View.VISIBLE) {

            if (getActivePlugin() != null) {
                getActivePlugin().onVisibilityChanged(true);
            }

            if (isPreloadShowing) {
                try {
                    getDialog().show();
                } catch (Exception e) {
                    Log.e("onVisibilityChanged(): could not show dialog. Exception=" + e.getMessage());
                }
            }
        } else {

            if (getActivePlugin() != null) {
                getActivePlugin().onVisibilityChanged(false);
            }

            if (isPreloadShowing) {
                try {
                    getDialog().hide();
                } catch (Exception e) {
                    Log.e("onVisibilityChanged(): could not hide dialog. Exception=" + e.getMessage());
                }
            } else if (getDialog() != null && getDialog().isShowing()) {
                try {
                    getDialog().cancel();
                } catch (Exception e) {
                    Log.e("onVisibilityChanged(): could not cancel dialog. Exception=" + e.getMessage());
                }
            }
        }

    }

    // Treats the core as on screen when a rectangle 1/20 of its size at its top-left corner lies
    // within the screen. Example on a 1080x1920 screen: a 600x100 core at (0,1800) gives
    // (0,1800)-(30,1805), which is inside; at (0,1918) the bottom is 1923, which is outside. The
    // plugin is told only when the answer changes, exceptions skip a single check, and the method
    // reschedules itself each time until destroy removes the callback.
    protected void checkVisibility() {

        if (getActivePlugin() != null) {

            try {

                int[] location = new int[2];

                // Get current View location on the screen.
                getLocationOnScreen(location);

                Size screenSize = getHelper().getScreenSize(SIZE_MEASURES.PX);
                Rect rScreen = new Rect(0, 0, screenSize.width, screenSize.height);

                Rect rView;
                // only the top-left 1/20 of the core's width and height has to lie on the screen
                rView = new Rect(location[0], location[1], location[0] + this.getWidth() / 20,
                        location[1] + this.getHeight() / 20);

                boolean visible;
                visible = rScreen.contains(rView);

                if (visible != isInsideOfScreen) {
                    isInsideOfScreen = visible;

                    getActivePlugin().onVisibilityChanged(visible);
                }
            } catch (Exception e) {
            }
        }

        // Reschedules even when no plugin is active, so checking continues until destroy removes
        // the callback.
        VisibilityHandler.postDelayed(VisibilityCheckRunnable, Constants.VIEWABLE_CHECK_INTERVAL);
    }

    // A Handler made with no arguments is bound to the looper of the thread that constructs the
    // core, so checks run on that thread.
    Handler VisibilityHandler = new Handler();
    Runnable VisibilityCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkVisibility();
        }
    };

    // Any transition passed in is replaced by null, so adding and removing children is never
    // animated.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setLayoutTransition(LayoutTransition transition) {
        super.setLayoutTransition(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        Log.l("Core.onSizeChanged(): w=" + w + ", h=" + h);

    }

    // Copies the core's width and height onto the ad web view, creating plain
    // ViewGroup.LayoutParams when it has none, then asks it to lay out again; exceptions are
    // ignored, and the core's own params are already set when they happen.
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);

        try {
            if (params != null) {
                if (getAdWebView().getLayoutParams() == null) {
                    getAdWebView().setLayoutParams(new ViewGroup.LayoutParams(params.width, params.height));
                } else {
                    getAdWebView().getLayoutParams().height = params.height;
                    getAdWebView().getLayoutParams().width = params.width;
                }

                getAdWebView().requestLayout();
            }

        } catch (Exception e) {

        }
    }

    // Acts only in HIDDEN state. On the UI thread it removes every child, clears the web view's
    // children, destroys the web view in a later posted step after its removal, and detaches the
    // core from its parent. It then stops the visibility checks and reports adClosed to the event
    // handler.
    public void destroy() {
        if (getState() == STATES.HIDDEN) {

            try {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        final AdWebView webView = getAdWebView();

                        removeAllViews();

                        if (webView != null) {
                            if (webView.getParent() != null) {
                                removeView(webView);
                            }
                            webView.removeAllViews();
                            // The web view is destroyed in a later UI step, after the view
                            // removals above have been processed.
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    webView.destroy();
                                }
                            });
                        }
                        ViewGroup coreParent = (ViewGroup) getParent();
                        if (coreParent != null) {
                            try {
                                coreParent.removeView(Core.this);
                            } catch (Exception e) {
                                Log.e("destroy(): (re)moving views failed. Exception=" + e.getMessage());
                            }
                        }
                        requestLayout();

                    }
                });

                VisibilityHandler.removeCallbacks(VisibilityCheckRunnable);

            } catch (Exception e) {
                Log.e("destroy(): (re)moving views failed. Exception=" + e.getMessage());
            }

            if (getEventHandler() != null) {
                getEventHandler().adClosed();
            }

            // System.gc only asks the VM to run a collection; it does not force one.
            System.gc();
        }

    }

}
