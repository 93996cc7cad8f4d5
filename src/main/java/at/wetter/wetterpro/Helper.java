package at.wetter.wetterpro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

	// the site's host name; a run points it at its page server with a hosts file
	private static final String DOMAIN = "wetter.at";

	// the section page of each tab, by tab index
	private static final String[] TAB_PATHS = {"/", "/favoriten", "/suche", "/oesterreich", "/international",
		"/wetterradar", "/sport-freizeit", "/bio-wetter", "/impressum"};

	public static String getDomain(Context c)
	{
		return DOMAIN;
	}

	/**
	 * whether a URL (or a page's origin) is of the site: its host is the site's domain or one below it
	 */
	public static boolean isSiteUrl(String url, Context c)
	{
		String host = Uri.parse(url).getHost();
		return host != null && (host.equals(getDomain(c)) || host.endsWith("." + getDomain(c)));
	}

	public static boolean isTablet(Context c)
	{
		return c.getResources().getBoolean(R.bool.isTablet);
	}

	public static String getTabDefaultUrl(int tab, Context c)
	{
		return "http://" + getDomain(c) + TAB_PATHS[tab];
	}

	/**
	 * downloads a page; a page of the site (withAppHeaders) is asked for with the app's X-Wetter-* headers
	 */
	public static String getHtml(String url, Context c, boolean withAppHeaders) throws IOException, HttpException
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);

		HttpGet httpGet = new HttpGet(url);
		if(withAppHeaders)
		{
			for(Map.Entry<String, String> header : WWebView.getHeaders(c).entrySet())
				httpGet.setHeader(header.getKey(), header.getValue());
		}

		HttpResponse response = httpClient.execute(httpGet);
		int statusCode = response.getStatusLine().getStatusCode();
		if(statusCode != HttpStatus.SC_OK)
			throw new HttpException("getHtml(): " + url + " answered " + statusCode);

		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/**
	 * the pairs as one JSON object; a value that is itself such JSON is nested as an object.
	 * The result is escaped to stand inside a single-quoted JavaScript string.
	 */
	public static String getJSon(ArrayList<BasicNameValuePair> pairs)
	{
		JSONObject json = new JSONObject();
		for(BasicNameValuePair pair : pairs)
		{
			Object value = pair.getValue();
			if(pair.getValue() != null && pair.getValue().startsWith("{"))
			{
				try {
					value = new JSONObject(pair.getValue().replaceAll("\\\\(.)", "$1"));
				} catch (JSONException e) {
					// not JSON: stays a string
				}
			}
			try {
				json.put(pair.getName(), value);
			} catch (JSONException e) {
				Log.e("Wetter.at", "getJSon(): " + e.getMessage());
			}
		}
		return json.toString().replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * the screen's rotation in degrees, or "_error" and the reason
	 */
	public static String getOrientation(Context c)
	{
		try {
			WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
			return String.valueOf(wm.getDefaultDisplay().getRotation() * 90);
		} catch (Exception e) {
			return "_error" + e.getMessage();
		}
	}

	/**
	 * the type of the active connection (WIFI, MOBILE, ...), or "_error" and the reason
	 */
	public static String getConnectionType(Context c)
	{
		try {
			ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if(info == null || !info.isConnected())
				return "_errorno connection";
			if (info.getTypeName() != null)
				return info.getTypeName();
			// a network without a name: the name Android gives its type
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI"
					: info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "_errorunnamed network type " + info.getType();
		} catch (Exception e) {
			return "_error" + e.getMessage();
		}
	}
}
