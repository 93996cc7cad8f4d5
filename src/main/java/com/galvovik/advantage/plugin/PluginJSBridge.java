package com.galvovik.advantage.plugin;

/**
 * The base of a plugin's JavaScript interface: the subclass holds the @JavascriptInterface
 * methods and hands the commands to its parent plugin.
 */
public class PluginJSBridge {

    protected Plugin parentPlugin;

    protected PluginJSBridge() {
    }
}
