/*
 * Declares the callbacks a concrete plugin supplies; Plugin forwards each of its events to these
 * methods, and they are reachable because both classes share this package.
 */
package com.galvovik.advantage.plugin;

import android.content.res.Configuration;

import com.galvovik.advantage.Advantage;
import com.galvovik.advantage.SF;
import com.galvovik.advantage.objects.Size;
import com.galvovik.advantage.util.ENUM;

import java.util.HashMap;

public abstract class PluginFunctions {

    /**
     * Nothing in Plugin assigns this field, so an implementation that reads it must have it set
     * elsewhere.
     */
    protected Plugin parentPlugin;

    protected abstract void init(SF _toolBox);

    /**
     * The boolean result is returned as-is by Plugin.handleCommand.
     */
    public abstract boolean handleCommand(String command, HashMap<String, String> params);

    protected abstract void onStateChanged(ENUM.STATES newState);

    protected abstract void onSizeChanged(Size size);

    protected abstract void onOrientationChanged(Configuration newConfig);

    protected abstract void onActivityStateChanged(Advantage.ActivityState state);

    protected abstract void onVisibilityChanged(boolean isVisible);

}
