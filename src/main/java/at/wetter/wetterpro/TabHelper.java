/*
 * Holds one shared current URL string in a static field, starting empty.
 */
package at.wetter.wetterpro;

public class TabHelper {
    private static String currentURL = "";

    public static String getURL(){
        return currentURL;
    }

    public static void setURL(String getUrl){
        currentURL = getUrl;
    }
}
