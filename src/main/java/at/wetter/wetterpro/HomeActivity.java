/*
 * Shows one tab's page in a web view and, when no premium key is stored, adds two ad views to a
 * placeholder. onCreate publishes the view and the ads through static fields, so Reload and other
 * classes reach the most recently created tab. The start page is TabHelper's stored URL when it
 * has one, else the tab's section page from the intent's tab index. A back press goes to
 * TabLayoutActivity's history first, and the ads follow the activity's pause and resume.
 */
package at.wetter.wetterpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.galvovik.advantage.Advantage;

/**
 * the Activity of each tab: its page in a WWebView, and for non-premium users its banner and cube ads
 */
public class HomeActivity extends Activity {

	// the showing tab's web view and ads
	public static WWebView webview;
	public static Advantage ad;
	public static Advantage cube;

	private Advantage tabAd;
	private Advantage tabCube;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

		int tab = getIntent().getIntExtra("tab", 0);
		webview = (WWebView) findViewById(R.id.wWebView1);

		// the ads get their site and position from the page later
		if(new DLL(this).RetrieveData("WETTER_PREMIUM_KEY", "premium") == null)
		{
			LinearLayout placeholder = (LinearLayout) findViewById(R.id.ad_placeholder);
			tabCube = new Advantage(this, "YOUR_ADVANTAGE_APP_ID", "", "");
			tabAd = new Advantage(this, "YOUR_ADVANTAGE_APP_ID", "", "");
			placeholder.addView(tabCube);
			placeholder.addView(tabAd);
		}
		// These are assigned for premium users too, so the static fields become null instead of
		// keeping an earlier tab's ads.
		ad = tabAd;
		cube = tabCube;

		webview.loadUrl(TabHelper.getURL().isEmpty() ? Helper.getTabDefaultUrl(tab, this) : TabHelper.getURL());
	}

	public static void Reload(final String url) {
		if(webview != null)
		{
			((Activity) webview.getContext()).runOnUiThread(new Runnable() {
				public void run() {
					webview.loadUrl(url);
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && TabLayoutActivity.group != null && TabLayoutActivity.group.BackPressed())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if(tabAd != null)
			tabAd.setActivityState(Advantage.ActivityState.PAUSE);
		if(tabCube != null)
			tabCube.setActivityState(Advantage.ActivityState.PAUSE);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(tabAd != null)
			tabAd.setActivityState(Advantage.ActivityState.RESUME);
		if(tabCube != null)
			tabCube.setActivityState(Advantage.ActivityState.RESUME);
		super.onResume();
	}
}
