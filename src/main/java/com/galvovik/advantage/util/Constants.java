/*
 * Collects the string tags and parameter keys that are shared across the library, together with a
 * JavaScript snippet that measures creative height.
 */
package com.galvovik.advantage.util;

public class Constants {

    public static final String PRELOAD_CONTAINER_TAG="ad-preload-container";
    public static final String RESIZE_CONTAINER_TAG="ad-resize-container";
    public static final String EXPAND_CONTAINER_TAG="ad-expand-container";

    public static final String RESIZE_HEIGHT = "resize_height";
    public static final String RESIZE_WIDTH = "resize_width";
    public static final String RESIZE_OFFSETX = "resize_offsetx";
    public static final String RESIZE_OFFSETY = "resize_offsety";
    public static final String RESIZE_CUSTOMCLOSEPOSITION = "resize_customcloseposition";
    public static final String RESIZE_ALLOWOFFSCREEN = "resize_allowoffscreen";
     
    public static final String EXPAND_WIDTH = "expand_width";
    public static final String EXPAND_HEIGHT = "expand_height";
    public static final String EXPAND_URL ="expand_url";
    public static final String EXPAND_IS_MODAL ="expand_isModal";
    public static final String EXPAND_USECUSTOMCLOSE ="expand_usecustomclose";

    public static final String DIALOG_TITLE ="dialog_title";
    public static final String DIALOG_TEXT ="dialog_text";
    public static final String DIALOG_CALLBACK ="dialog_callback";
    public static final String DIALOG_TYPE ="dialog_type";
    public static final String DIALOG_TYPE_POSNEG ="posneg";
    public static final String DIALOG_TYPE_NEUTRAL ="neutral";

    public static final String OPEN_URL = "open_url";
    /**
     * The constant name and its value differ; the key string actually stored is video_url.
     */
    public static final String PLAY_VIDEO_URL = "video_url";

    /**
     * The snippet is wrapped in script tags and only defines a function; nothing in the string
     * calls it. The function starts from scrollTop plus offsetHeight of the document element. In a
     * first pass over every body element, visible, displayed, absolutely positioned leaves raise
     * the height to their bounding top plus offsetHeight, and such elements that have children are
     * queued. A second pass raises the height to the bottom of each visible, displayed,
     * non-absolute leaf inside a queued element. The result goes to
     * window.CoreJSBridge.setAdHeight. For example, a scrollTop of 0 and an offsetHeight of 250,
     * with an absolute leaf at top 200 that is 100 tall, reports 300. Any exception is swallowed,
     * so no height is sent.
     */
    public static final String CORE_JS=" <script>\n" +
    "function Android_ADvantage_GetCreativeHeight() {\n" +
    "                try {\n" +
    "                    var creativeHeight=document.documentElement.scrollTop +document.documentElement.offsetHeight;\n" +
    "                    var DOMelements= Array.prototype.slice.call(document.body.getElementsByTagName('*'));\n" +
    "                    var DOMabsoluteElements=[];\n" +
    "                    DOMelements.forEach(function(entry) {\n" +
    "                        style = window.getComputedStyle(entry);\n" +
    "                        position= style.getPropertyValue('position');\n" +
    "                        viewable=style.getPropertyValue('visibility');\n" +
    "                        dsplay=style.getPropertyValue('display');\n" +
    "\n" +
    "                        if(position=='absolute' && viewable=='visible' && dsplay!=\"none\")\n" +
    "                          {\n" +
    "                             if(entry.childElementCount==0)\n" +
    "                               creativeHeight=Math.max(creativeHeight,(entry.getBoundingClientRect().top+entry.offsetHeight));\n" +
    "                             else\n" +
    "                               DOMabsoluteElements.push(entry);\n" +
    "                          }\n" +
    "                    });\n" +
    "\n" +
    "                    DOMabsoluteElements.forEach(function(entry) {\n" +
    "\n" +
    "                        Array.prototype.slice.call(entry.getElementsByTagName('*')).forEach(function(element){\n" +
    "                            style = window.getComputedStyle(element);\n" +
    "                            position= style.getPropertyValue('position');\n" +
    "                            viewable=style.getPropertyValue('visibility');\n" +
    "                            dsplay=style.getPropertyValue('display');\n" +
    "\n" +
    "                            if(position!='absolute' && viewable=='visible' && dsplay!=\"none\" && element.childElementCount==0)\n" +
    "                               creativeHeight=Math.max(creativeHeight,(element.getBoundingClientRect().top+element.offsetHeight));\n" +
    "                        });\n" +
    "\n" +
    "                    });\n" +
    "\n" +
    "                    window.CoreJSBridge.setAdHeight(creativeHeight);\n" +
    "                } catch (event) {\n" +
    "                               /*do something*/\n" +
    "                }\n" +
    "}\n\n" +
    "</script>\n";
}
