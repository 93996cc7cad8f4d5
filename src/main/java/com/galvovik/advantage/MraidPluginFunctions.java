/*
 * Bridges an MRAID ad creative running in a web view and the native tool box held by the parent
 * plugin. Commands from JavaScript enter through handleCommand, are mapped to an enum and
 * dispatched to private do* handlers. These handlers parse string parameters, validate them, and
 * then either call the tool box or report back through mraid.fireErrorEvent. In the other
 * direction, tool box callbacks for state, size, orientation, lifecycle and visibility changes
 * become injected mraid.* JavaScript calls. init must run first: it installs the tool box that the
 * other methods read, pushes sizes, positions, features and state, and only then fires "ready".
 */
package com.galvovik.advantage;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.galvovik.advantage.objects.CalendarEvent;
import com.galvovik.advantage.objects.ExpandProperties;
import com.galvovik.advantage.objects.OrientationProperties;
import com.galvovik.advantage.objects.ResizeProperties;
import com.galvovik.advantage.objects.Size;
import com.galvovik.advantage.plugin.Plugin;
import com.galvovik.advantage.plugin.PluginFunctions;
import com.galvovik.advantage.util.ENUM;
import com.galvovik.advantage.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class MraidPluginFunctions.
 */
public class MraidPluginFunctions extends PluginFunctions {

    /**
     * The Enum MRAID_COMMANDS.
     */
    private enum MRAID_COMMANDS {/** The open. */
        /**
         * Only the constants that have a case in handleCommand are acted on; SET_SUPPORTED and the
         * position, viewable and screen-size constants are recognized by
         * convertCommandStringToEnum but fall to the switch's default branch.
         */
        OPEN, /** The close. */
        CLOSE, /** The play_video. */
        PLAY_VIDEO, /** The create_calendar_event. */
        CREATE_CALENDAR_EVENT, /** The store_picture. */
        STORE_PICTURE,/** The SET supported. */
        SET_SUPPORTED,/** The expand. */
        EXPAND,/** The SET expand properties. */
        SET_EXPAND_PROPERTIES,/** The resize. */
        RESIZE,/** The SET resize properties. */
        SET_RESIZE_PROPERTIES,/** The get current position. */
        GET_CURRENT_POSITION, /** The set current position. */
        SET_CURRENT_POSITION, /** The get default position. */
        GET_DEFAULT_POSITION, /** The set viewable. */
        SET_VIEWABLE, /** The set screen size. */
        SET_SCREEN_SIZE, /** The set max screen size. */
        SET_MAX_SCREEN_SIZE, /** The set orientation properties. */
        SET_ORIENTATION_PROPERTIES
    }

    /**
     * The is visible.
     */
    private String isVisible = "";

    /**
     * The current requested orientation .
     */
    private int currentRequestedOrientation = -2;


    /**
     * The resize properties as requested by the creative, without the container offset.
     */
    private ResizeProperties defaultResizeProperties = new ResizeProperties();

    /**
     * Instantiates a new mraid plugin functions.
     *
     * @param _parentPlugin
     *            the _parent plugin
     */
    MraidPluginFunctions(Plugin _parentPlugin) {
        // Stores the plugin through which every later call reaches the tool box; the tool box
        // itself is installed in init, not here.
        parentPlugin = _parentPlugin;
    }

    /**
     * Convert command string to enum.
     *
     * @param command
     *            the command
     * @return the mraid command, or null if unknown
     */
    private MRAID_COMMANDS convertCommandStringToEnum(String command) {
        // Matching is exact and case-sensitive, and the expected spelling differs by command:
        // "open", "playvideo" and "setresizeproperties" are all lowercase, while "setSupported",
        // "getCurrentPosition" and "setOrientationProperties" are camel case. So "playVideo" maps
        // to null, and handleCommand returns false for it.
        return command.equals("open") ? MRAID_COMMANDS.OPEN : command.equals("close") ? MRAID_COMMANDS.CLOSE :
            command.equals("playvideo") ? MRAID_COMMANDS.PLAY_VIDEO :
                command.equals("createcalendarevent") ? MRAID_COMMANDS.CREATE_CALENDAR_EVENT :
                    command.equals("setSupported") ? MRAID_COMMANDS.SET_SUPPORTED :
                        command.equals("expand") ? MRAID_COMMANDS.EXPAND :
                            command.equals("setexpandproperties") ? MRAID_COMMANDS.SET_EXPAND_PROPERTIES :
                                command.equals("resize") ? MRAID_COMMANDS.RESIZE :
                                    command.equals("storepicture") ? MRAID_COMMANDS.STORE_PICTURE :
                                        command.equals("setresizeproperties") ? MRAID_COMMANDS.SET_RESIZE_PROPERTIES :
                                            command.equals("getCurrentPosition") ? MRAID_COMMANDS.GET_CURRENT_POSITION :
                                                command.equals("setCurrentPosition") ? MRAID_COMMANDS.SET_CURRENT_POSITION :
                                                    command.equals("getDefaultPosition") ? MRAID_COMMANDS.GET_DEFAULT_POSITION :
                                                        command.equals("setViewable") ? MRAID_COMMANDS.SET_VIEWABLE :
                                                            command.equals("setScreenSize") ? MRAID_COMMANDS.SET_SCREEN_SIZE :
                                                                command.equals("setMaxScreenSize") ? MRAID_COMMANDS.SET_MAX_SCREEN_SIZE :
                                                                    command.equals("setOrientationProperties") ? MRAID_COMMANDS.SET_ORIENTATION_PROPERTIES :
                                                                        null;
    }

    /**
     * Initializes the mraid javascript object with sizes, positions, supported features and state.
     *
     * @param toolBox
     *            the tool box.
     */
    @Override
    protected void init(SF toolBox) {
        // With a null tool box, every step below is skipped, so this call injects nothing and
        // never fires "ready".
        if (toolBox == null) {
            Log.w("MraidPluginFunctions.init(): toolBox is null.");
            return;
        } else {
            Log.l("MraidPluginFunctions.init(): setting SF parentPlugin.getToolBox().");
            // The tool box must be installed before the steps below, because each of them reads it
            // back through parentPlugin.getToolBox().
            parentPlugin.setToolBox(toolBox);
        }

        // Set the screen size.
        setScreenSize();

        // Set the max screen size.
        Point maxScreenSizeOffset = new Point(0, 0);
        // Screen size, max size and both positions are all reported in DIP, so every value the
        // creative receives at load shares one unit.
        setMaxScreenSize();

        // Set the current position
        Point currentAdViewPoint = parentPlugin.getToolBox().getCurrentAdViewPoint(ENUM.SIZE_MEASURES.DIP);
        Size fullAdSize = parentPlugin.getToolBox().getAdWebViewSize(ENUM.SIZE_MEASURES.DIP);
        // The current position pairs the ad view's point with the full web view size, while the
        // default position below uses the container's point and size.
        setCurrentPosition(currentAdViewPoint.x, currentAdViewPoint.y, fullAdSize.width, fullAdSize.height);

        // Set the default position.
        Point defaultContainerPoint = parentPlugin.getToolBox().getDefaultContainerPoint(ENUM.SIZE_MEASURES.DIP);
        Size defaultContainerSize = parentPlugin.getToolBox().getContainerSize(ENUM.SIZE_MEASURES.DIP);
        setDefaultPosition(defaultContainerPoint.x, defaultContainerPoint.y, defaultContainerSize.width, defaultContainerSize.height);

        // Set the supported features
        setSupportedFeatures(parentPlugin.getToolBox().getPermittedAndSupportedFeatures());

        // Set the state
        if (parentPlugin.getToolBox().getState().equals(ENUM.STATES.LOADING)) {
            // A tool box still in LOADING is moved to DEFAULT both natively and in JavaScript, so
            // the creative starts in the default state. Any other state is passed through as is.
            // For DEFAULT, setState also injects the placement type and viewability.
            parentPlugin.getToolBox().setState(ENUM.STATES.DEFAULT);
            setState(ENUM.STATES.DEFAULT);
        } else {
            setState(parentPlugin.getToolBox().getState());
        }

        // Fire ready.
        fireEvent("ready");
    }

    /**
     * Handle mraid commands.
     *
     * @param command command to be processed.
     * @param params  params for the command.
     * @return true, if the command was handled, false if the command is not found.
     */
    @Override
    public boolean handleCommand(String command, HashMap<String, String> params) {
        boolean handled = false;

        Log.l("MraidPluginFunctions.handleCommand():command=" + command);

        MRAID_COMMANDS commandEnum;

        // Without a tool box nothing can be dispatched, so the command is reported as not handled.
        if (parentPlugin.getToolBox() == null) {
            Log.w("MraidPluginFunctions.handleCommand(): toolBox is null.");
            return handled;
        }

        commandEnum = convertCommandStringToEnum(command);

        // Unknown command strings map to null and are reported as not handled before the switch is
        // reached.
        if (commandEnum == null) {
            return handled;
        }

        // handled becomes true once a handler is called, whatever the handler then does. A handler
        // that rejects its parameters fires an error event itself rather than changing this
        // result.
        switch (commandEnum) {
            case OPEN:
                doOpen(params);
                handled = true;
                break;
            case CLOSE:
                doClose();
                handled = true;
                break;
            case PLAY_VIDEO:
                doPlayVideo(params);
                handled = true;
                break;
            case CREATE_CALENDAR_EVENT:
                doCreateCalendarEvent(params);
                handled = true;
                break;
            case STORE_PICTURE:
                doStorePicture(params);
                handled = true;
                break;
            case EXPAND:
                doExpand(params);
                handled = true;
                break;
            case SET_EXPAND_PROPERTIES:
                doSetExpandProperties(params);
                handled = true;
                break;
            case RESIZE:
                doResize(params);
                handled = true;
                break;
            case SET_RESIZE_PROPERTIES:
                doSetResizeProperties(params);
                handled = true;
                break;
            case SET_ORIENTATION_PROPERTIES:
                doSetOrientationProperties(params);
                handled = true;
                break;
            // Reached by SET_SUPPORTED and the position, viewable and screen-size commands, which
            // convert to an enum but have no case here, so handleCommand returns false for them.
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Hook do open.
     *
     * @param params the params
     */
    private void doOpen(HashMap<String, String> params) {
        String open_url = null;
        // A null params map or a missing "url" key leaves open_url null.
        if ((params != null) && params.containsKey("url")) {
            open_url = params.get("url");
        }

        if (open_url != null) {
            parentPlugin.getToolBox().adopenbrowser(open_url);
        } else {
            // Unlike doPlayVideo, a missing url is only logged; no error event goes back to the
            // creative.
            Log.e("doOpen(): invalid url.");
        }
    }

    /**
     * Hook do close.
     */
    private void doClose() {
        // Close is acted on only in DEFAULT, EXPANDED or RESIZED. In any other state, such as
        // LOADING or HIDDEN, the request is ignored and no error event is fired.
        switch (parentPlugin.getToolBox().getState()) {
            case DEFAULT:
            case EXPANDED:
            case RESIZED:
                parentPlugin.getToolBox().adclose();
                break;
        }
    }

    /**
     * Hook do set expand properties.
     *
     * @param params the params
     */
    private void doSetExpandProperties(HashMap<String, String> params) {
        String expand_width = null;
        String expand_height = null;
        String expand_isModal = null;
        String expand_useCustomClose = null;
        ExpandProperties expandProperties = new ExpandProperties();

        if ((params != null) && params.containsKey("width")) {
            expand_width = params.get("width");
        }
        if ((params != null) && params.containsKey("height")) {
            expand_height = params.get("height");
        }
        if ((params != null) && params.containsKey("isModal")) {
            expand_isModal = params.get("isModal");
        }
        if ((params != null) && params.containsKey("useCustomClose")) {
            expand_useCustomClose = params.get("useCustomClose");
        }

        // All four values are parsed in one block, so a missing or non-numeric width or height
        // rejects the whole call, because Integer.valueOf on null or "abc" throws
        // NumberFormatException. The tool box then keeps its previous expand properties. Width and
        // height are converted to pixels, so "320" is stored as convertToPixel(320).
        // Boolean.parseBoolean never throws: anything other than "true" (ignoring case), including
        // null, gives false.
        try {
            expandProperties.width = parentPlugin.getToolBox().convertToPixel(Integer.valueOf(expand_width));
            expandProperties.height = parentPlugin.getToolBox().convertToPixel(Integer.valueOf(expand_height));
            expandProperties.isModal = Boolean.parseBoolean(expand_isModal);
            expandProperties.useCustomClose = Boolean.parseBoolean(expand_useCustomClose);
        } catch (Exception e) {
            fireErrorEvent("Bad values. " + e.getMessage(), "setexpandproperties");
            expandProperties = new ExpandProperties();
            Log.e("doSetExpandProperties(): Exception=" + e.getMessage());
            return;
        }

        // Only a fully parsed set reaches the tool box. doExpand later compares the stored set
        // against a fresh ExpandProperties to decide whether properties were ever set.
        parentPlugin.getToolBox().setExpandProperties(expandProperties);
    }

    /**
     * Hook do expand.
     *
     * @param params the params
     */
    private void doExpand(HashMap<String, String> params) {
        String url = null;

        // Expand properties equal to a default instance count as never set, so expand is refused
        // with a timing error until setexpandproperties has succeeded.
        if (parentPlugin.getToolBox().getExpandProperties().isEqual(new ExpandProperties())) {
            fireErrorEvent("Bad timing, expand properties are not set yet.", "expand");
        } else {
            switch (parentPlugin.getToolBox().getState()) {
                case RESIZED:
                case DEFAULT:
                    // If there is a url expand with that url.
                    if ((params != null) && params.containsKey("url")) {
                        url = params.get("url");
                    }

                    // Inject viewable = false, if needed.
                    if (url != null) {
                        // Only an expand with a url marks this creative not viewable and injects
                        // the "expanded" state here directly, before the tool box's expand is
                        // called.
                        setViewable(false);
                        parentPlugin.getToolBox().injectJavaScript("mraid.setState(\"expanded\");");
                    }

                    // Remember the current web view size in the expand properties.
                    parentPlugin.getToolBox().getExpandProperties().webViewSize = parentPlugin.getToolBox().getAdWebViewSize(ENUM.SIZE_MEASURES.PX);

                    // The pixel web view size is stored on the shared expand properties first, so
                    // the size from before the expand is kept with them. expand then receives the
                    // url, which is null when none was given.
                    parentPlugin.getToolBox().expand(url);
                    break;
                default:
                    // An expand from EXPANDED, HIDDEN, LOADING or any other state is rejected with
                    // an error event.
                    fireErrorEvent("Cannot expand creative in this state.", "expand");
                    break;
            }
        }
    }

    /**
     * Hook do set resize properties.
     *
     * @param params the params
     */
    private void doSetResizeProperties(HashMap<String, String> params) {
        String resize_width = null;
        String resize_height = null;
        String resize_offsetX = null;
        String resize_offsetY = null;
        String resize_customClosePosition = null;
        String resize_allowOffscreen = null;
        ResizeProperties resizeProperties = new ResizeProperties();

        if ((params != null) && params.containsKey("width")) {
            resize_width = params.get("width");
        }
        if ((params != null) && params.containsKey("height")) {
            resize_height = params.get("height");
        }
        if ((params != null) && params.containsKey("offsetX")) {
            resize_offsetX = params.get("offsetX");
        }
        if ((params != null) && params.containsKey("offsetY")) {
            resize_offsetY = params.get("offsetY");
        }
        if ((params != null) && params.containsKey("customClosePosition")) {
            resize_customClosePosition = params.get("customClosePosition");
        }
        if ((params != null) && params.containsKey("allowOffscreen")) {
            resize_allowOffscreen = params.get("allowOffscreen");
        }

        // This conversion runs before the try block because it cannot throw: a null or
        // unrecognized position string falls back to TOP_RIGHT.
        ENUM.RESIZE_CUSTOM_CLOSE_POSITION customClosePosition = MraidPluginFunctions.convertResizeCustomClosePositionStringToEnum(resize_customClosePosition);

        try {
            // The 50 minimum is checked on the raw values before conversion to pixels, so "49"
            // fails and "50" passes at any screen density. A failure also replaces the tool box's
            // resize properties with an empty set, so a later resize is refused as not set.
            if ((Integer.parseInt(resize_width) < 50) || (Integer.parseInt(resize_height) < 50)) {
                fireErrorEvent("A resized ad must be at least 50x50 pixels.", "setresizeproperties");
                parentPlugin.getToolBox().setResizeProperties(new ResizeProperties());
                return;
            }

            // Every integer field goes through Integer.parseInt inside the try, so a missing
            // offsetX or offsetY rejects the call just as a bad width does.
            resizeProperties.width = parentPlugin.getToolBox().convertToPixel(Integer.parseInt(resize_width));
            resizeProperties.height = parentPlugin.getToolBox().convertToPixel(Integer.parseInt(resize_height));
            resizeProperties.offsetX = parentPlugin.getToolBox().convertToPixel(Integer.parseInt(resize_offsetX));
            resizeProperties.offsetY = parentPlugin.getToolBox().convertToPixel(Integer.parseInt(resize_offsetY));
            resizeProperties.customClosePosition = customClosePosition;
            resizeProperties.allowOffscreen = Boolean.parseBoolean(resize_allowOffscreen);

            // Keep the web view size from the previously set resize properties.
            resizeProperties.webViewSize = parentPlugin.getToolBox().getResizeProperties().webViewSize;

            // defaultResizeProperties gets the same converted values but never the container
            // offset added below. onOrientationChanged relies on this to add the container's new
            // position after a rotation.
            defaultResizeProperties.width = parentPlugin.getToolBox().convertToPixel(Integer.parseInt(resize_width));
            defaultResizeProperties.height = parentPlugin.getToolBox().convertToPixel(Integer.parseInt(resize_height));
            defaultResizeProperties.offsetX = parentPlugin.getToolBox().convertToPixel(Integer.parseInt(resize_offsetX));
            defaultResizeProperties.offsetY = parentPlugin.getToolBox().convertToPixel(Integer.parseInt(resize_offsetY));
            defaultResizeProperties.customClosePosition = customClosePosition;
            defaultResizeProperties.allowOffscreen = Boolean.parseBoolean(resize_allowOffscreen);
        } catch (Exception e) {
            fireErrorEvent("Bad values. " + e.getMessage(), "setresizeproperties");
            parentPlugin.getToolBox().setResizeProperties(new ResizeProperties());
            Log.e("doSetResizeProperties(): Exception=" + e.getMessage());
            return;
        }

        // Move the resize area by the container offset and check that it can fit on the screen.
        Point defaultContainerOffset = parentPlugin.getToolBox().getDefaultContainerPoint(ENUM.SIZE_MEASURES.PX);
        // Offsets from the creative are relative to the ad container, so the container's pixel
        // position is added to turn them into screen coordinates. For a container at (0, 200) and
        // an offsetY of 30, the stored offsetY becomes 230.
        resizeProperties.offsetX += defaultContainerOffset.x;
        resizeProperties.offsetY += defaultContainerOffset.y;
        int minAxis_X = resizeProperties.width;
        int minAxis_Y = resizeProperties.height;

        if (resizeProperties.allowOffscreen) {
            // When offscreen placement is allowed, the offset is subtracted from the size before
            // the fit check. For a width of 400 and an offsetX of 100, minAxis_X is 300.
            minAxis_X = minAxis_X - resizeProperties.offsetX;
            minAxis_Y = minAxis_Y - resizeProperties.offsetY;
        }
        Size maxScreenSize = parentPlugin.getToolBox().getMaxScreenSize(ENUM.SIZE_MEASURES.PX);
        // The call is rejected here only when both axes reach the max screen size. A resize that
        // is too wide but not too tall passes this check and goes on to the steps below.
        if ((minAxis_X >= maxScreenSize.width) && (minAxis_Y >= maxScreenSize.height)) {
            fireErrorEvent("Bad values. The width and height of the resize are too big to actually fit on the screen.", "setresizeproperties");
            parentPlugin.getToolBox().setResizeProperties(new ResizeProperties());
            return;
        }

        if (!resizeProperties.allowOffscreen) {
            /*
             * If allowOffscreen is false, the tool box keeps the resize area on screen.
             */
            resizeProperties = parentPlugin.getToolBox().handleResizeOffScreen(resizeProperties);
        } else {
            /*
             * If allowOffscreen is true, the close area must still remain on screen,
             * otherwise an error is fired and the properties are reset.
             */
            // the close area is 50 dp; the regions here are in pixels
            int closeButtonSize = parentPlugin.getToolBox().convertToPixel(Constants.CLOSE_AREA_SIZE);

            // The visible area is the max screen size in pixels, anchored at the origin. A close
            // region with a negative left or top, or one reaching past the max width or height,
            // therefore lies outside it.
            Rect allVisibleArea = new Rect(0, 0, maxScreenSize.width, maxScreenSize.height);

            Rect closeRegion = new Rect();

            // Each position places the top-left corner of a square, closeButtonSize on each side,
            // inside the resized area. For TOP_RIGHT with an offsetX of 100, a width of 300 and a
            // closeButtonSize of 100, left is 100 + 300 - 100 = 300. Centered positions subtract
            // half the button from the midpoint using integer division.
            switch (resizeProperties.customClosePosition) {
                case TOP_LEFT:
                    closeRegion.left = resizeProperties.offsetX;
                    closeRegion.top = resizeProperties.offsetY;
                    break;
                case TOP_RIGHT:
                    closeRegion.left = resizeProperties.offsetX + resizeProperties.width - closeButtonSize;
                    closeRegion.top = resizeProperties.offsetY;
                    break;
                case TOP_CENTER:
                    closeRegion.left = resizeProperties.offsetX + (resizeProperties.width / 2) - (closeButtonSize / 2);
                    closeRegion.top = resizeProperties.offsetY;
                    break;
                case CENTER:
                    closeRegion.left = resizeProperties.offsetX + (resizeProperties.width / 2) - (closeButtonSize / 2);
                    closeRegion.top = resizeProperties.offsetY + (resizeProperties.height / 2) - (closeButtonSize / 2);
                    break;
                case BOTTOM_LEFT:
                    closeRegion.left = resizeProperties.offsetX;
                    closeRegion.top = resizeProperties.offsetY + resizeProperties.height - closeButtonSize;
                    break;
                case BOTTOM_RIGHT:
                    closeRegion.left = resizeProperties.offsetX + resizeProperties.width - closeButtonSize;
                    closeRegion.top = resizeProperties.offsetY + resizeProperties.height - closeButtonSize;
                    break;
                case BOTTOM_CENTER:
                    closeRegion.left = resizeProperties.offsetX + (resizeProperties.width / 2) - (closeButtonSize / 2);
                    closeRegion.top = resizeProperties.offsetY + resizeProperties.height - closeButtonSize;
                    break;
            }

            // right and bottom are derived from left and top here, so each case above only needs
            // to set the corner.
            closeRegion.right = closeRegion.left + closeButtonSize;
            closeRegion.bottom = closeRegion.top + closeButtonSize;

            // A close region outside the visible area does not return early. The properties are
            // replaced with an empty set, which is still stored below, so a following resize is
            // refused as not set.
            if (!allVisibleArea.contains(closeRegion)) {
                fireErrorEvent("Close area of the creative should always remain visible to the end user", "setresizeproperties");
                resizeProperties = new ResizeProperties();
            }
        }

        // Stores the offset-adjusted pixel properties, while defaultResizeProperties keeps the
        // unadjusted copy.
        parentPlugin.getToolBox().setResizeProperties(resizeProperties);
    }

    /**
     * Hook do resize.
     *
     * @param params the params
     */
    private void doResize(HashMap<String, String> params) {
        // As with expand, properties equal to a fresh ResizeProperties mean that
        // setresizeproperties never succeeded or was reset after an error.
        if (parentPlugin.getToolBox().getResizeProperties().isEqual(new ResizeProperties())) {
            fireErrorEvent("Bad timing, resize properties are not set yet.", "resize");
        } else {
            switch (parentPlugin.getToolBox().getState()) {
                // A resize proceeds only from DEFAULT or RESIZED. EXPANDED and every other state
                // return with an error and never reach resize().
                case EXPANDED:
                    fireErrorEvent("State is 'EXPANDED'. Could not change the state from 'EXPANDED' to 'RESIZED'", "resize");
                    return;
                case RESIZED:
                    // A repeated resize leaves webViewSize alone, so the size recorded before the
                    // first resize is preserved.
                    break;
                case DEFAULT:
                    // The first resize from DEFAULT records the current pixel web view size.
                    // doSetResizeProperties copies this value forward whenever the properties are
                    // replaced.
                    parentPlugin.getToolBox().getResizeProperties().webViewSize = parentPlugin.getToolBox().getAdWebViewSize(ENUM.SIZE_MEASURES.PX);
                    break;
                default:
                    fireErrorEvent("Cannot resize creative in this state.", "resize");
                    return;
            }
            parentPlugin.getToolBox().resize();
        }
    }

    /**
     * Hook do set orientation properties.
     *
     * @param params the params
     */
    private void doSetOrientationProperties(HashMap<String, String> params) {
        String allowOrientationChange = null;
        // When the key is absent, forceOrientation stays "none". This converts to NONE, and the
        // switch below then reapplies the saved orientation.
        String forceOrientation = "none";
        OrientationProperties orientationProperties = new OrientationProperties();

        if ((params != null) && params.containsKey("allowOrientationChange")) {
            allowOrientationChange = params.get("allowOrientationChange");
        }
        if ((params != null) && params.containsKey("forceOrientation")) {
            forceOrientation = params.get("forceOrientation");
        }

        ENUM.FORCE_ORIENTATION_PROPERTIES forceOrientationProp = convertForceOrientationPropertiesStringtoEnum(forceOrientation);

        try {
            // Remember the orientation that was requested before the first change, so it can be restored later.
            if (currentRequestedOrientation == -2) {
                currentRequestedOrientation = parentPlugin.getToolBox().getCurrentRequestedOrientation();
            }

            // Only forceOrientation is applied to the activity here. allowOrientationChange is
            // parsed (false unless "true") and is only stored with the properties.
            orientationProperties.allowOrientationChange = Boolean.parseBoolean(allowOrientationChange);
            orientationProperties.forceOrientation = forceOrientationProp;

            // Set the value to the activity
            switch (orientationProperties.forceOrientation) {
                case PORTRAIT:
                    parentPlugin.getToolBox().SetRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case LANDSCAPE:
                    parentPlugin.getToolBox().SetRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    // NONE covers both "none" and any unrecognized string. It reapplies the
                    // orientation captured before the first change, undoing an earlier forced
                    // portrait or landscape.
                    parentPlugin.getToolBox().SetRequestedOrientation(currentRequestedOrientation);
                    break;
            }

        } catch (Exception e) {
            // A failure is only logged; no error event is fired, and the stored orientation
            // properties stay unchanged.
            Log.e("doSetOrientationProperties(): Exception=" + e.getMessage());
            return;
        }

        parentPlugin.getToolBox().setOrientationProperties(orientationProperties);
    }

    /**
     * Hook do create calendar event.
     *
     * @param params the params
     */
    private void doCreateCalendarEvent(HashMap<String, String> params) {
        boolean createCalendarError = false;
        String json = null;
        CalendarEvent ce;
        // The whole event arrives as one JSON string under the "params" key.
        if ((params != null) && params.containsKey("params")) {
            json = params.get("params");
        }

        if (json != null) {
            try {
                JSONObject j = new JSONObject(json);
                // Keys are read with optString, which gives an empty string for a missing key
                // instead of throwing. So only malformed JSON, a short start value, or a refusal
                // from the tool box set the error flag.
                String title = j.optString("description");
                String description = j.optString("summary");
                String startdate = j.optString("start");
                String occurrence = j.optString("recurrence");
                String enddate = j.optString("end");
                String reminder = j.optString("reminder");
                String location = j.optString("location");
                // The time zone is taken as the last six characters of the start value, so a start
                // ending in "+02:00" gives "+02:00". A start shorter than six characters,
                // including a missing one, throws StringIndexOutOfBoundsException, which the
                // general catch below handles.
                String timezone = startdate.substring(startdate.length() - 6, startdate.length());
                ce = new CalendarEvent(title, description, startdate, occurrence, enddate, reminder, location, timezone);

                // adaddcalendar returning false is treated the same as a parse failure.
                if (!parentPlugin.getToolBox().adaddcalendar(ce)) {
                    createCalendarError = true;
                }
            } catch (JSONException e) {
                createCalendarError = true;
            } catch (Exception e) {
                createCalendarError = true;
            }
        } else {
            createCalendarError = true;
        }

        // Every failure path, including a missing params entry, ends in the same generic error
        // event and log line.
        if (createCalendarError) {
            fireErrorEvent("Could not create calendar event.", "createcalendarevent");
            Log.e("doCreateCalendarEvent(): (unknown) error occurred.");
        }
    }

    /**
     * Hook do store picture.
     *
     * @param params the params
     */
    private void doStorePicture(HashMap<String, String> params) {
        String url = null;
        if ((params != null) && params.containsKey("url")) {
            url = params.get("url");
        }
        // The url is forwarded even when the key is missing, in which case it is null; this method
        // makes no check and fires no error event.
        parentPlugin.getToolBox().storePicture(url);
    }

    /**
     * Hook do play video.
     *
     * @param params the params
     */
    private void doPlayVideo(HashMap<String, String> params) {
        String video_url = null;

        if ((params != null) && params.containsKey("url")) {
            video_url = params.get("url");
        }

        // Unlike doOpen, a missing url here also fires an error event to the creative, not just a
        // log line.
        if (video_url != null) {
            parentPlugin.getToolBox().playVideo(video_url);
        } else {
            fireErrorEvent("Invalid video url.", "playvideo");
            Log.e("doPlayVideo(): invalid video url.");
        }
    }

    /**
     * Call back functions from toolbox.
     *
     * @param state new state of the state. On state change update the state on the javascript as in onstatechanged().
     */
    @Override
    protected void onStateChanged(ENUM.STATES state) {
        Log.l("onStateChanged(): state=" + state.name());
        // setState reads the tool box for viewability and orientation, so without one the new
        // state is only logged.
        if (parentPlugin.getToolBox() == null) {
            Log.e("onStateChanged: Tool box cannot be NULL.");
        } else {
            setState(state);
        }
    }

    /**
     * Call back functions from toolbox to change height or width of the ad view.
     * As in the onviewchanged() function.
     *
     * @param size the size
     */
    @Override
    protected void onSizeChanged(Size size) {
        Log.l("onSizeChanged(): size=" + size.width + "," + size.height);

        Point currentContainerPoint;
        // Position updates depend on state. DEFAULT updates both the current and the default
        // position, since the default position tracks the ad while it is not expanded or resized.
        // EXPANDED and RESIZED update only the current position, and other states are ignored.
        if (parentPlugin.getToolBox() != null) {
            Point defaultMaxScreenSizeOffset = new Point(0, 0);
            switch (parentPlugin.getToolBox().getState()) {
                case DEFAULT:
                    // The point comes from the ad view in DIP, while width and height are taken
                    // from size exactly as passed in.
                    currentContainerPoint = parentPlugin.getToolBox().getCurrentAdViewPoint(ENUM.SIZE_MEASURES.DIP);
                    setCurrentPosition(currentContainerPoint.x, currentContainerPoint.y, size.width, size.height);
                    setDefaultPosition(currentContainerPoint.x, currentContainerPoint.y, size.width, size.height);
                    break;
                case EXPANDED:
                case RESIZED:
                    currentContainerPoint = parentPlugin.getToolBox().getCurrentAdViewPoint(ENUM.SIZE_MEASURES.DIP);
                    setCurrentPosition(currentContainerPoint.x, currentContainerPoint.y, size.width, size.height);
                    break;
            }
        }
    }

    /**
     * Change the screen size of phone on orientation change of phone.
     * Update the javascript mraid object with new screen size.
     *
     * @param config the config
     */
    @Override
    protected void onOrientationChanged(Configuration config) {
        Log.l("onOrientationChanged(): new Orientation= " + String.valueOf(config.orientation));

        if (parentPlugin.getToolBox() == null) {
            Log.e("MraidPluginFunction: Tool box cannot be NULL.");
        } else {
            // Set the max screen size
            setMaxScreenSize();

            switch (parentPlugin.getToolBox().getState()) {
                // Only a resized ad is moved; in every other state the new max size is the only
                // update.
                case RESIZED:
                    /*
                     * Recompute the offset of the resized ad for the new orientation.
                     */
                    ResizeProperties tempResizeProperties = new ResizeProperties(defaultResizeProperties.width, defaultResizeProperties.height, defaultResizeProperties.offsetX, defaultResizeProperties.offsetY, defaultResizeProperties.customClosePosition, defaultResizeProperties.allowOffscreen, new Size());
                    // The creative's own offsets from defaultResizeProperties are added to the
                    // container point at its new position, so the resized view follows the
                    // container. For a saved offsetX of 20 and a container now at x 300, the new
                    // offsetX is 320. Size and close position carry over, and webViewSize is left
                    // empty.
                    tempResizeProperties.offsetX = tempResizeProperties.offsetX + parentPlugin.getToolBox().getDefaultContainerPoint(ENUM.SIZE_MEASURES.PX).x;
                    tempResizeProperties.offsetY = tempResizeProperties.offsetY + parentPlugin.getToolBox().getDefaultContainerPoint(ENUM.SIZE_MEASURES.PX).y;

                    // Keep the resize area on screen if offscreen is not allowed.
                    if (!tempResizeProperties.allowOffscreen) {
                        // This applies the same clamping as doSetResizeProperties. With
                        // allowOffscreen true, the offsets are used unchanged and the close-area
                        // check is not repeated.
                        tempResizeProperties = parentPlugin.getToolBox().handleResizeOffScreen(tempResizeProperties);
                    }

                    // Only the position is updated; the resized view keeps its width and height.
                    parentPlugin.getToolBox().updateExpandedViewPosition(tempResizeProperties.offsetX, tempResizeProperties.offsetY);
                    break;
            }
        }
    }

    /**
     * Change the visibility of the ad view while applying lifecycle event.
     *
     * @param state the state
     */
    @Override
    protected void onActivityStateChanged(Advantage.ActivityState state) {
        if (parentPlugin.getToolBox() != null) {
            switch (state) {
                case RESUME:
                    // Resuming reports viewable only when the tool box still says the view is
                    // viewable. Pausing always reports false.
                    if (parentPlugin.getToolBox().isViewable()) {
                        setViewable(true);
                    }
                    break;
                case PAUSE:
                    setViewable(false);
                    break;
            }
        }
    }

    /**
     * On visibility changed.
     *
     * @param visibility the visibility
     */
    @Override
    protected void onVisibilityChanged(boolean visibility) {
        // The value is passed straight through; setViewable drops any value equal to the last one
        // injected.
        setViewable(visibility);
    }

	/* javascript  mraid function */

    /**
     * Sets the state.
     * Inject state string in the javascript.
     *
     * @param state the state
     */
    protected void setState(ENUM.STATES state) {
        String currentState = null;
        // Each state maps to its lowercase MRAID name. Any state not listed leaves currentState
        // null, and nothing is injected.
        switch (state) {
            case LOADING:
                currentState = "loading";
                break;
            case DEFAULT:
                currentState = "default";
                // DEFAULT and EXPANDED both report an inline placement; nothing in this class
                // requests an interstitial placement.
                setPlacementType(ENUM.PLACEMENT_TYPES.INLINE);
                setViewable(parentPlugin.getToolBox().isViewable());
                // Now set back the original orientation.
                if (currentRequestedOrientation != -2) {
                    // The orientation is restored only if doSetOrientationProperties captured one;
                    // -2 means nothing has been captured yet.
                    parentPlugin.getToolBox().SetRequestedOrientation(currentRequestedOrientation);
                }
                break;
            case EXPANDED:
                setViewable(true);
                currentState = "expanded";
                setPlacementType(ENUM.PLACEMENT_TYPES.INLINE);
                // For ads other than two-part, the expanded creative is reported at (0, 0) with
                // the expand width and height stored by doSetExpandProperties. For a two-part ad,
                // no position is injected here.
                if (!parentPlugin.getToolBox().getAdType().equals(ENUM.AD_TYPES.TWO_PART)) {
                    setMaxScreenSize();
                    setCurrentPosition(0, 0, parentPlugin.getToolBox().getExpandProperties().width, parentPlugin.getToolBox().getExpandProperties().height);
                }
                break;
            case RESIZED:
                currentState = "resized";
                setViewable(true);
                break;
            case HIDDEN:
                currentState = "hidden";
                // HIDDEN reports not viewable and restores the captured orientation, as DEFAULT
                // does.
                setViewable(false);
                // Now set back the original orientation.
                if (currentRequestedOrientation != -2) {
                    parentPlugin.getToolBox().SetRequestedOrientation(currentRequestedOrientation);
                }
                break;
            default:
                break;
        }

        // TextUtils.isEmpty treats null as empty, so a state with no mapping injects nothing.
        if (!TextUtils.isEmpty(currentState)) {
            parentPlugin.getToolBox().injectJavaScript("mraid.setState(\"" + currentState + "\");");
        }
    }

    /**
     * Inject, Current Position in the javascript.
     *
     * @param x      the x
     * @param y      the y
     * @param width  the width
     * @param height the height
     */
    private void setCurrentPosition(int x, int y, int width, int height) {
        // The values are written as plain integers into a JavaScript object literal; init and
        // onSizeChanged pass them in DIP.
        parentPlugin.getToolBox().injectJavaScript("mraid.setCurrentPosition({x:" + x + ",y:" + y + ",width:" + width + ",height:" + height + "});");
        Log.l("MraidPluginFunction.setCurrentPosition(): new Size= " + width + " , " + height);
    }

    /**
     * Inject, Default Position in the javascript.
     *
     * @param x      the new default position
     * @param y      the new default position
     * @param width  the new default position
     * @param height the new default position
     */
    private void setDefaultPosition(int x, int y, int width, int height) {
        // Called from init and from onSizeChanged in the DEFAULT state only, so the default
        // position stays fixed while the ad is expanded or resized.
        parentPlugin.getToolBox().injectJavaScript("mraid.setDefaultPosition({x:" + x + ",y:" + y + ",width:" + width + ",height:" + height + "});");
    }

    /**
     * Inject, Max screen size in the javascript.
     */
    private void setMaxScreenSize() {
        // The size is read from the tool box in DIP at the moment of the call, so each call
        // reports the current value; onOrientationChanged and the EXPANDED state depend on this.
        Size screenObject = parentPlugin.getToolBox().getMaxScreenSize(ENUM.SIZE_MEASURES.DIP);
        parentPlugin.getToolBox().injectJavaScript("mraid.setMaxSize({width:" + screenObject.width + ",height:" + screenObject.height + "});");
    }

    /**
     * Inject, screen size in the javascript.
     */
    private void setScreenSize() {
        Size screenObject = parentPlugin.getToolBox().getScreenSize(ENUM.SIZE_MEASURES.DIP);
        parentPlugin.getToolBox().injectJavaScript("mraid.setScreenSize({width:" + screenObject.width + ",height:" + screenObject.height + "});");
    }

    /**
     * Inject, Placement Type position in the javascript.
     */
    private void setPlacementType(ENUM.PLACEMENT_TYPES type) {
        String currentPlacementType = null;
        switch (type) {
            case INLINE:
                currentPlacementType = "inline";
                break;
            case INTERSTITIAL:
                currentPlacementType = "interstitial";
                break;
            default:
                break;
        }
        // A type with no mapping leaves currentPlacementType null, and nothing is injected.
        if (currentPlacementType != null) {
            parentPlugin.getToolBox().injectJavaScript("mraid.setPlacementType(\"" + currentPlacementType + "\");");
        }
    }

    /**
     * Inject, supported features in the javascript.
     * Init() calls this function to send the supported features while loading.
     *
     * @param aps The PermittedAndSupportedFeatures object.
     */
    private void setSupportedFeatures(PermittedAndSupportedFeatures aps) {
        // A null features object injects nothing, so the creative then receives no setSupports
        // calls at all.
        if (aps != null) {
            for (PermittedAndSupportedFeatures.PermittedAndSupportedFeature ap : PermittedAndSupportedFeatures.PermittedAndSupportedFeature.values()) {
                String featureString = null;
                if (ap.equals(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.SMS)) {
                    featureString = "sms";
                } else if (ap.equals(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.TEL)) {
                    featureString = "tel";
                } else if (ap.equals(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.CALENDAR)) {
                    featureString = "calendar";
                } else if (ap.equals(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.STORE_PICTURE)) {
                    featureString = "storePicture";
                } else if (ap.equals(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.INLINE_VIDEO)) {
                    featureString = "inlineVideo";
                }

                // Permission is queried for every feature. Only the five mapped above are sent,
                // with the result as the boolean true or false.
                boolean supported = aps.isActionPermittedByUserAndNativePermission(ap);
                if (featureString != null) {
                    // The boolean is concatenated unquoted, so the creative receives the
                    // JavaScript literals true or false.
                    parentPlugin.getToolBox().injectJavaScript("mraid.setSupports(\"" + featureString + "\"," + supported + ")");
                }
            }
        }
    }

    /**
     * Inject, visibilitiy in the javascript.
     *
     * @param isViewable the is viewable
     */
    private void setViewable(boolean isViewable) {
        // isVisible caches the last injected value as a string and starts empty, so the first call
        // always injects. Later calls with the same value are dropped; for example, PAUSE followed
        // by another PAUSE injects "false" only once.
        if (isVisible.equals(String.valueOf(isViewable))) {
            return;
        }

        if (parentPlugin.getToolBox() == null) {
            Log.e("setViewable: Tool box cannot be NULL.");
        } else {
            String value;
            // The cache is updated only when a tool box is present, so a call made without one is
            // not remembered, and the same value is injected on the next call.
            isVisible = String.valueOf(isViewable);
            if (isViewable) {
                value = "true";
            } else {
                value = "false";
            }
            // Viewability is sent as the quoted string "true" or "false", not as a boolean literal
            // as in setSupports.
            parentPlugin.getToolBox().injectJavaScript("mraid.setViewable(\"" + value + "\");");
            Log.l("MraidPlugin.setViewable(): " + value);
        }
    }

	/* eventlistener */

    /**
     * Fire event.
     *
     * @param eventName the event name
     */
    private void fireEvent(String eventName) {
        // The event name is placed inside quotes without escaping; the only name fired in this
        // class is the constant "ready".
        parentPlugin.getToolBox().injectJavaScript("mraid.fireEvent(\"" + eventName + "\");");
    }

    /**
     * Fire error event.
     *
     * @param message the message
     * @param action  the action
     */
    private void fireErrorEvent(String message, String action) {
        // JSONObject.quote escapes the message, which may carry exception text containing quotes
        // or newlines. The action is quoted without escaping and is always a literal command name.
        // The same message is also passed to the tool box's onError.
        parentPlugin.getToolBox().injectJavaScript("mraid.fireErrorEvent(" + JSONObject.quote(message) + ", \"" + action + "\");");
        parentPlugin.getToolBox().onError(message);
    }

    /**
     * Convert the forceOrientationProperties from string to enum type.
     * Set the default value to none.
     *
     * @param value the value
     * @return the force orientation property
     */
    private ENUM.FORCE_ORIENTATION_PROPERTIES convertForceOrientationPropertiesStringtoEnum(String value) {
        // Unrecognized strings give NONE. Matching is case-sensitive, so "Portrait" also gives
        // NONE.
        ENUM.FORCE_ORIENTATION_PROPERTIES defaultValue = ENUM.FORCE_ORIENTATION_PROPERTIES.NONE;

        if (value.equals("none")) {
            defaultValue = ENUM.FORCE_ORIENTATION_PROPERTIES.NONE;
        } else if (value.equals("portrait")) {
            defaultValue = ENUM.FORCE_ORIENTATION_PROPERTIES.PORTRAIT;
        } else if (value.equals("landscape")) {
            defaultValue = ENUM.FORCE_ORIENTATION_PROPERTIES.LANDSCAPE;
        }
        return defaultValue;
    }

    /**
     * Convert the resizeCustomClosePositionProperties from string to enum type.
     * Set the default value to top right.
     *
     * @param value the value
     * @return the custom close position
     */
    private static ENUM.RESIZE_CUSTOM_CLOSE_POSITION convertResizeCustomClosePositionStringToEnum(String value) {
        // Calling equals on each literal lets a null value fall through to TOP_RIGHT instead of
        // throwing, the same default used for any unrecognized string.
        return ("top-left".equals(value)) ? ENUM.RESIZE_CUSTOM_CLOSE_POSITION.TOP_LEFT : ("top-center".equals(value)) ? ENUM.RESIZE_CUSTOM_CLOSE_POSITION.TOP_CENTER :
                ("top-right".equals(value)) ? ENUM.RESIZE_CUSTOM_CLOSE_POSITION.TOP_RIGHT : ("center".equals(value)) ? ENUM.RESIZE_CUSTOM_CLOSE_POSITION.CENTER :
                        ("bottom-left".equals(value)) ? ENUM.RESIZE_CUSTOM_CLOSE_POSITION.BOTTOM_LEFT : ("bottom-center".equals(value)) ? ENUM.RESIZE_CUSTOM_CLOSE_POSITION.BOTTOM_CENTER :
                                ("bottom-right".equals(value)) ? ENUM.RESIZE_CUSTOM_CLOSE_POSITION.BOTTOM_RIGHT : ENUM.RESIZE_CUSTOM_CLOSE_POSITION.TOP_RIGHT;

    }
}
