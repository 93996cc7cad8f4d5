/*
 * Describes one plugin by a fixed set of identity strings (unique id, JS interface name, protocol
 * name, loading script and an optional ad server URL), and holds a bridge and a PluginFunctions
 * delegate. Every lifecycle, size, visibility and command call is forwarded to that delegate. Each
 * forwarding method checks for a null delegate first, so events sent before setPluginFunctions is
 * called are silently dropped. setPluginFunctions does not assign the delegate's parentPlugin
 * field.
 */
package com.galvovik.advantage.plugin;

import android.content.res.Configuration;

import com.galvovik.advantage.Advantage;
import com.galvovik.advantage.SF;
import com.galvovik.advantage.objects.Size;
import com.galvovik.advantage.util.ENUM;

import java.util.HashMap;

public class Plugin {

    private SF toolBox = null;
    private String uniqueId = null;
    private String jsiName = null;
    private String protocolName = null;
    private String adserverUrl = null;
    private String loadingScript = null;

    private PluginJSBridge bridge = null;
    private PluginFunctions pluginFunctions = null;

    /**
     * Protected, so only subclasses or classes in this package can construct a plugin; with this
     * constructor adserverUrl stays null until setAdServerUrl is called.
     */
    protected Plugin(String _uniqueId,String _jsiName, String _protocolName, String _loadingScript){
        uniqueId = _uniqueId;
        jsiName = _jsiName;
        protocolName = _protocolName;
        loadingScript = _loadingScript;
    }

    /**
     * Chains to the four-argument constructor first, so the identity fields are filled before the
     * ad server URL is stored.
     */
    protected Plugin(String _uniqueId,String _jsiName, String _protocolName, String _loadingScript, String _adserverUrl){
        this(_uniqueId,_jsiName,_protocolName,_loadingScript);
        adserverUrl = _adserverUrl;
    }

    public void setToolBox(SF _toolBox){
        toolBox = _toolBox;
    }

    public SF getToolBox(){
        return toolBox;
    }

    public String getUniqueId(){
        return uniqueId;
    }

    public String getJsiName(){
        return jsiName;
    }

    public String getProtocolName(){
        return protocolName;
    }

    public String getLoadingScript(){
        return loadingScript;
    }

    public void setAdServerUrl(String _adserverUrl){
        adserverUrl = _adserverUrl;
    }

    public String getAdServerUrl(){
        return adserverUrl;
    }

    public void setJSBridge(PluginJSBridge _bridge){
        bridge = _bridge;
    }

    public PluginJSBridge getJSBridge(){
        return bridge;
    }

    public void setPluginFunctions(PluginFunctions _pluginFunctions){
        pluginFunctions = _pluginFunctions;
    }

    public PluginFunctions getPluginFunctions(){
        return pluginFunctions;
    }

    /**
     * Forwards the argument it is given, not the stored toolBox field, so setToolBox and init do
     * not depend on each other; with no delegate the call does nothing.
     */
    public void init(SF toolBox) {
        if (pluginFunctions != null) {
            pluginFunctions.init(toolBox);
        }
    }

    /**
     * Returns false both when no delegate is set and when the delegate declines the command, so a
     * caller cannot tell these two cases apart.
     */
    public boolean handleCommand(String command, HashMap<String,String> params){
       return (pluginFunctions != null) ? pluginFunctions.handleCommand(command, params) : false;
    }

    public void onStateChanged(ENUM.STATES newState) {
        if (pluginFunctions != null) {
            pluginFunctions.onStateChanged(newState);
        }
    }

    public void onSizeChanged(Size size) {
        if (pluginFunctions != null) {
            pluginFunctions.onSizeChanged(size);
        }
    }

    public void onOrientationChanged(Configuration newConfig) {
        if (pluginFunctions != null) {
            pluginFunctions.onOrientationChanged(newConfig);
        }
    }

    /**
     * Like the other event methods, this passes the value through unchanged and performs no
     * deduplication of repeated states.
     */
    public void onActivityStateChanged(Advantage.ActivityState _state) {
        if (pluginFunctions != null) {
            pluginFunctions.onActivityStateChanged(_state);
        }
    }

    public void onVisibilityChanged(boolean isVisible) {
        if (pluginFunctions != null) {
            pluginFunctions.onVisibilityChanged(isVisible);
        }
    }

}
