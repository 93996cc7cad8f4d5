/*
 * Receives calls from ad JavaScript under the name CoreJSBridge: it picks the active plugin from
 * the ad HTML and resizes the ad view to the creative height reported by the script in
 * Constants.CORE_JS. Height updates are parsed off the UI thread, applied to the Core layout
 * params on the UI thread, and then trigger a relayout of the web view and the Core.
 */
package com.galvovik.advantage;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.galvovik.advantage.plugin.Plugin;
import com.galvovik.advantage.util.Log;

class CoreJSBridge{
	
	///////////////////////
	//statische Elemente//
		protected static	final String jsiName = "CoreJSBridge";
	//-------------------//
	
	
	//--------------------------
	//--------- VARS ----------
	//--------------------------
	private Core core;
	/**
	 * Reported heights at or below this value, compared before density scaling, leave the layout
	 * unchanged.
	 */
	private final int THRESHOLD_HEIGHT_PX = 49;
	
	
	//--------------------------
	//---- CONSTRUCTOR(S) ------
	//--------------------------
	
	CoreJSBridge(Core _core)
	{
		this.core=_core;
	}	
		
		
	//--------------------------
	//---- METHODS [PUBLIC] ----
	//--------------------------
	@JavascriptInterface
	public void findActivePlugin(String HtmlSource)
	{
		if(core==null)
		{
			Log.i("CoreJSBridge: Could not find the Core object.");
		}else
		{
			if (!TextUtils.isEmpty(HtmlSource)) {
	                
	                // The first plugin whose unique id occurs in the HTML stops the scan, but it
	                // only becomes active if no plugin was active yet.
	                for (Plugin p : core.getRegisteredPlugins()){
	                	if(HtmlSource.contains(p.getUniqueId()))
						{
							if(core.getActivePlugin()==null)
								core.setActivePlugin(p);
							break;
						}
	                }
	        }
		
			// A plugin that was already active is initialised again here, even when the HTML
			// matched none.
			if(core.getActivePlugin()==null)
			{
				Log.i("CoreJSBridge: Could not find a valid active plugin. Unknown plugin is activated.");
			}else
			{
				core.getActivePlugin().init(core.getToolBox());
			}
			
		}
	}
	
	@JavascriptInterface
	public void setAdHeight(String height) {
		if (!TextUtils.isEmpty(height)) {
			new CheckHtmlHeight().execute(height);
		} else {
			Log.w("setAdHeight(): Cannot update layout parameter!");
		}
	}

	/**
	 * This Asynctask checks on a separate thread if height of HTML is more than 49 and then updates the layout height.
	 */
	private class CheckHtmlHeight extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(final String... height) {
			boolean res;
			try {
				// A non-numeric height throws and yields false; for example "120" at a density of
				// 2.0 sets a view height of 240 px.
				if (Integer.parseInt(height[0]) > THRESHOLD_HEIGHT_PX 
						&& core.getContext() != null 
						&& core.getContext() instanceof Activity) {
					res = true;

					// EXECUTE OUR TASK ON THE MAIN UI --------------------------------------
					((Activity) core.getContext()).runOnUiThread(new Runnable()  {

						@Override
						public void run()  {
							// Update height of View	
							core.getLayoutParams().height = (int) (Integer.parseInt(height[0]) * core.getHelper().getDensity());
						}
					});

					Log.i("checkHtmlHeight: " + height[0]); 
				} else {
					res = false;
				}
			} catch (Exception ex) {
				Log.e("checkHtmlHeight() Exception: " + ex.getMessage());
				res = false;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread; the web view and Core relayout so the new height takes
			// effect, and any failure here is ignored.
			if (result && core != null) {
				try {

					// LayoutParams of View are adjusted before, then WebView.requestLayout and afterwards core requestLayout/Invalidate
					core.getActiveWebView().requestLayout();
					core.getActiveWebView().invalidate();
					core.requestLayout();
				} catch (Exception ex) {}
			}
		}   
	}
}
