/*
 * Groups the library's enum types as nested members of a single uninstantiable-by-subclass final
 * class.
 */
package com.galvovik.advantage.util;

public final class ENUM {

    public enum AD_TYPES {
        NONE, ONE_PART, TWO_PART
    };

    public enum ConnectionType {
        UNKNOWN, ETHERNET, CELL, CELL_2G, CELL_3G, CELL_4G
    }

    /**
     * These are the values Plugin.onStateChanged passes to its delegate. Reordering the constants
     * would change ordinal(), so any code that stores ordinals would be affected.
     */
    public enum STATES {
        LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN, ERROR, OFFLINE
    };

    public enum PLACEMENT_TYPES {
        INLINE, INTERSTITIAL
    };

    public enum LOADING_STATUS {
        LOAD_WITHOUT_ERROR, LOAD_WITH_ERROR, LOAD_WITHOUT_CAMPAIGN
    };

    public enum SIZE_MEASURES {
        PX, DIP
    };

    public enum RESIZE_CUSTOM_CLOSE_POSITION{
        TOP_LEFT, TOP_RIGHT, TOP_CENTER, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT ,BOTTOM_CENTER
    };

    public enum FORCE_ORIENTATION_PROPERTIES{ 
        PORTRAIT, LANDSCAPE, NONE
    };

}
