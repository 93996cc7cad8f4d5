package com.galvovik.advantage;

/**
 * Provides global constants and their values.
 * @exclude
 */
class Constants {

	
	/**
	 * This tag is placed in the parent container, while the ad is displayed expanded.
	 */
	static final String EXPAND_CONTAINER_TAG = "ad-expand-container";

	/**
	 * This tag is only placed in the adstack immediately after onLoad.
	 */
	static final String PRELOAD_CONTAINER_TAG = "ad-preload-container";

	/**
	 * This tag is placed in the parent container, while the ad is displayed resized.
	 */
	static final String RESIZE_CONTAINER_TAG = "ad-resize-container";
	
	/**
	 * Property key for the expand command. Defines the expand Url.
	 */
	static final String EXPAND_URL = "expand_url";
	
	
	/**
	 * Property key for resize command. Defines the resize Width.
	 */
	static final String RESIZE_WIDTH = "resize_width";
	
	/**
	 * Property key for resize command. Defines the resize height.
	 */
	static final String RESIZE_HEIGHT = "resize_height";
	
	/**
	 * Property key for resize command. Defines the resize offsetX.
	 */
	static final String RESIZE_OFFSETX= "resize_offsetx";
	
	/**
	 * Property key for resize command. Defines the resize offsetY.
	 */
	static final String RESIZE_OFFSETY= "resize_offsety";
	
	/**
	 * Property key for resize command. Defines the resize customClosePosition.
	 */
	static final String RESIZE_CUSTOMCLOSEPOSITION= "resize_customcloseposition";
	
	/**
	 * Property key for resize command. Defines the resize allowOffscreen.
	 */
	static final String RESIZE_ALLOWOFFSCREEN= "resize_allowoffscreen";
	
	

	/**
	 * Property key for expand command. Defines the expand width.
	 */
	static final String EXPAND_WIDTH = "expand_width";
	
	/**
	 * Property key for expand command. Defines the expand height.
	 */
	static final String EXPAND_HEIGHT= "expand_height";
	
	/**
	 * Property key for expand command. States whether the expanded ad should be displayed modally.
	 */
	static final String EXPAND_IS_MODAL= "expand_isModal";

	/**
	 * Property key for expand command. States whether the expanded ad should use a custom Close-Button.
	 */
	static final String EXPAND_USECUSTOMCLOSE= "expand_usecustomclose";

	/**
	 *  Property key for playVideo command. Defines the url of the video to play.
	 */
	static final String PLAY_VIDEO_URL= "video_url";
	
	/**
	 *  Property key. Defines the open_url.
	 */
	static final String OPEN_URL= "open_url";
	
	
	
	
	
	
	
	/**
	 *  Defines the dialog_title.
	 */
	static final String DIALOG_TITLE= "dialog_title";
	
	/**
	 * Defines the dialog_text.
	 */
	static final String DIALOG_TEXT= "dialog_text";
	
	/**
	 * Defines the dialog callback function.
	 */
	static final String DIALOG_CALLBACK= "dialog_callback";
	
	/**
	 * Defines the dialog type.
	 */
	static final String DIALOG_TYPE= "dialog_type";
	static final String DIALOG_TYPE_NEUTRAL= "neutral";
	static final String DIALOG_TYPE_POSNEG= "posneg";
	
	
	
	static final String CORE_JS=" <script>\n"+
			"function Android_ADvantage_GetCreativeHeight() {\n"+
			"                try {\n"+
			"                    var creativeHeight=document.documentElement.scrollTop +document.documentElement.offsetHeight;\n"+
			"                    var DOMelements= Array.prototype.slice.call(document.body.getElementsByTagName('*'));\n"+
			"                    var DOMabsoluteElements=[];\n"+
			"                    DOMelements.forEach(function(entry) {\n"+
			"                        style = window.getComputedStyle(entry);\n"+
			"                        position= style.getPropertyValue('position');\n"+
			"                        viewable=style.getPropertyValue('visibility');\n"+
			"                        dsplay=style.getPropertyValue('display');\n"+
			"\n"+
			"                        if(position=='absolute' && viewable=='visible' && dsplay!=\"none\")\n"+
			"                          {\n"+
			"                             if(entry.childElementCount==0)\n"+
			"                               creativeHeight=Math.max(creativeHeight,(entry.getBoundingClientRect().top+entry.offsetHeight));\n"+
			"                             else\n"+
			"                               DOMabsoluteElements.push(entry);\n"+
			"                          }\n"+
			"                    });\n"+
			"\n"+
			"                    DOMabsoluteElements.forEach(function(entry) {\n"+
			"\n"+
			"                        Array.prototype.slice.call(entry.getElementsByTagName('*')).forEach(function(element){\n"+
			"                            style = window.getComputedStyle(element);\n"+
			"                            position= style.getPropertyValue('position');\n"+
			"                            viewable=style.getPropertyValue('visibility');\n"+
			"                            dsplay=style.getPropertyValue('display');\n"+
			"\n"+
			"                            if(position!='absolute' && viewable=='visible' && dsplay!=\"none\" && element.childElementCount==0)\n"+
			"                               creativeHeight=Math.max(creativeHeight,(element.getBoundingClientRect().top+element.offsetHeight));\n"+
			"                        });\n"+
			"\n"+
			"                    });\n"+
			"\n"+
			"                    window.CoreJSBridge.setAdHeight(creativeHeight);\n"+
			"                } catch (event) {\n"+
			"                               /*do something*/\n"+
			"                }\n"+
			"}\n"+
			"\n"+
			"</script>\n";
	
	static final int VIEWABLE_CHECK_INTERVAL=1200;
	
	static final int CLOSE_AREA_SIZE=50;
}
