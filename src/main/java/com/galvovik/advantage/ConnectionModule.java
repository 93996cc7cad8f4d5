/*
 * Asks the license server over HTTP whether an app's license key is valid, and turns the JSON
 * reply into a License. The entry points first require the INTERNET permission. They then run the
 * request on a one-thread executor and block until it finishes, so the caller always gets a
 * finished License. With a plugin, the plugin endpoint is used and only its "valid" flag is read;
 * without one, the ad server settings come from the reply. Every failure caught below, including
 * timeouts, parse errors and plugin checks, ends as a License carrying an error text instead of a
 * thrown exception.
 */
package com.galvovik.advantage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galvovik.advantage.plugin.Plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

class ConnectionModule {

	/**
	 * Base URL shared by both endpoints; each request appends its own path and query string to it.
	 */
	private static String LICENSE_SERVER_URL = "http://license-api.example/";

	/**
	 * Requests the License information (Appname, License, OSType, SDKVersion) to connect to the ADvantage License Server.
	 * 
	 * @param	context		Should be the Context.Activity where the ADvantage starts.
	 * @param	licenseKey	The license is checked against the ADvantage License Server.
	 * @return	license 	Returns the license object containing the adserver url or an error code.
	 */
	protected static License requestLicense(Context context,String licenseKey) {
		return requestLicense(context,licenseKey,null);
	}

	protected static License requestLicense(Context context,String licenseKey,Plugin plugin) {
		License license;

		// Without the INTERNET permission no request is sent, and the returned License carries
		// only this error text, so it never authenticates.
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {

			// NO INTERNET PERMISSIONS FOUND. SETTING ERROR
			license = new License();
			license.setError("requestLicense(): NO android.permission.INTERNET set.");

		} else {
			String appName	= context.getPackageName(); 									// package of app 
			String osType	= "android";
			String SDKVersion = Helper.getVersion(null);

			// WE HAVE INTERNET PERMISSIONS
			license = requestLicense(appName,licenseKey,osType,SDKVersion,plugin);
		}

		return license;
	}

	/**
	 * Blocks the calling thread while the single worker thread performs the request and builds the
	 * License.
	 */
	private static License requestLicense(String appName, String licenseKey, String OStype, String SDKVersion,Plugin plugin) {
		License license = new License();

		ExecutorService executor = Executors.newFixedThreadPool(1);

		class TaskAsCallable implements  Callable<License> {

			@Override
			public License call() {

				String error = "";
				try {

					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpParams params = httpclient.getParams();
					// Connecting and each read wait at most 5000 ms; a timeout surfaces as an
					// IOException and becomes an error License.
					HttpConnectionParams.setConnectionTimeout(params, 5000);
					HttpConnectionParams.setSoTimeout(params, 5000);
					httpclient.setParams(params);

					//check License Server, ensure app_name, app_id, sdk_version, os_type
					String checkLicenseServerURL = LICENSE_SERVER_URL + "get/authorize" + "?app_name="+appName+"&license_key="+licenseKey+"&os_name="+OStype+"&sdk_version="+SDKVersion;
					
					if(plugin!=null)
					{
						// A plugin without a unique id is rejected before any network call is
						// made.
						if(plugin.getUniqueId()==null)
							throw new NoPluginUniqueIdException("Could not validate license since pluginId is not set.");
							
						// The plugin endpoint takes the same parameters plus the plugin's protocol
						// name as plugin_id.
						checkLicenseServerURL = LICENSE_SERVER_URL + "get/authorizePlugin" + "?app_name="+appName+"&license_key="+licenseKey+"&os_name="+OStype+"&sdk_version="+SDKVersion+"&plugin_id="+plugin.getProtocolName();
				}    

				HttpGet httpget = new HttpGet(checkLicenseServerURL);

				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();

				InputStream is = entity.getContent();

				// The body is read line by line as ISO-8859-1, and each line is re-terminated with
				// a newline before JSON parsing.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				String result = sb.toString(); 

				JSONObject jObject = Helper.parseJSON(result);

				is.close();

				if(jObject != null) {
					if(plugin!=null){
						boolean valid;
						try{
							// Boolean.parseBoolean yields true only for the text "true" in any
							// case; a missing key is rethrown as a JSONException.
							valid = Boolean.parseBoolean(jObject.getString("valid"));

						}catch(Exception ex){
							throw new JSONException("Could not create JSONObject, or find a valid [\"valid\"=\"boolean\"] token. SubException="+ex.getMessage());
						}

						if(valid==true){
							if(plugin.getAdServerUrl()!=null && plugin.getAdServerUrl().equals("")==false){
								// The empty error string lets License.isAuthenticated pass, since
								// the plugin's URL was just checked to be non-empty; the separator
								// is fixed to "&".
								return new License(plugin.getAdServerUrl(),"&","","","");
							}else{		
								throw new NoPluginAdServerUrlException("License valid, but Plugin has invalid adserver url.");
							}
						}else
							throw new PluginLicenseInvalidException("License for Plugin is invalid.");

					}else
						return new License(jObject.getString("adserver_url"), jObject.getString("adserver_separator"), jObject.getString("nocampaign"), jObject.getString("advantage_appid"), jObject.getString("ERROR"));
				} else {
					// A null parse result counts as a failed reply and is reported through the
					// JSONException catch.
					throw new JSONException("requestLicense(): response is null (JSONObject).");
				}     
			} catch (IOException e) {
				// IO and JSON failures get a type prefix, for example "IOException=" followed by
				// the message; the other catches keep the bare message.
				error = "IOException="+e.getMessage();
			} catch (JSONException e) {
				error = "JSONException="+e.getMessage();
			}catch (NoPluginUniqueIdException e){
				error=e.getMessage();
			}catch (NoPluginAdServerUrlException e){
				error=e.getMessage();
			}catch (PluginLicenseInvalidException e){
				error=e.getMessage();
			}catch (Exception e){
				error=e.getMessage();
			}
			// Reached only after a caught exception, so the caller sees why the request failed in
			// the License error.
			return new License(error);
		}
	}     

	Future<License> task = executor.submit(new TaskAsCallable());
	// no further tasks, let the worker thread end once the request is done
	executor.shutdown();

	try {
		// A failure while waiting for the result, such as interruption, also becomes an error
		// License rather than propagating.
		license = task.get();
	} catch (Exception e){

		license = new License();
		license.setError("requestLicense(): Could not connect to license server. Exception="+e.getMessage());
	}

	return license;
}
}
