/*
 * Starts the app under Robolectric with native graphics, prints each tab's title and section URL,
 * then opens the current tab. It waits until that tab's web view has received either downloaded
 * HTML or a URL, then prints the page's start, the ad log's warnings and any dialog showing. Last,
 * it writes a PNG of the window to target/screen.png. The run relies on SitePages for starting
 * activities and waiting, and on HomeActivity.webview, which the opened tab sets.
 */
package at.wetter.wetterpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app under Robolectric, as the README's start command runs it: the site's pages come
 * from the page server the README names. Not a test: the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		TabLayoutActivity tabs = SitePages.startApp(null);
		for (int tab = 0; tab < 9; tab++) {
			View indicator = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("tab" + tab)).getIndicatorAsView();
			System.out.println("tab " + tab + ": " + ((TextView) indicator.findViewById(R.id.title)).getText() + "  " + Helper.getTabDefaultUrl(tab, tabs));
		}
		HomeActivity home = SitePages.startCurrentTab(tabs);
		ShadowWebView page = shadowOf(HomeActivity.webview);
		// A page arrives either as downloaded HTML with a base URL or as a direct URL load, so
		// either one ends the wait.
		SitePages.waitFor(() -> page.getLastLoadDataWithBaseURL() != null || page.getLastLoadedUrl() != null);
		if (page.getLastLoadDataWithBaseURL() != null) {
			String html = page.getLastLoadDataWithBaseURL().data;
			// Only the first 600 characters are printed; a shorter page is printed whole.
			System.out.println("page " + page.getLastLoadDataWithBaseURL().baseUrl + ":\n" + html.substring(0, Math.min(600, html.length())));
			// the web view's part: the page has finished loading
			page.getWebViewClient().onPageFinished(HomeActivity.webview, page.getLastLoadDataWithBaseURL().baseUrl);
		} else {
			System.out.println("page " + page.getLastLoadedUrl());
		}
		// item.type holds the android.util.Log priority, so only WARN, ERROR and ASSERT entries of
		// the ad tag are printed.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADvantage"))
			if (item.type >= android.util.Log.WARN)
				System.out.println("ad: " + item.msg);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " " + (dialog.findViewById(android.R.id.message) instanceof TextView ? ((TextView) dialog.findViewById(android.R.id.message)).getText() : ""));

		// the screen, with the tab bar that Robolectric's TabHost leaves empty drawn at its bottom
		View screen = tabs.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the window must already be laid out; a zero
		// width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		LinearLayout bar = new LinearLayout(tabs);
		for (int tab = 0; tab < 9; tab++) {
			View indicator = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("tab" + tab)).getIndicatorAsView();
			((ViewGroup) indicator.getParent()).removeView(indicator);
			// A view can have only one parent, so each indicator is moved from the TabHost into
			// the bar; only the current tab's indicator is drawn as selected.
			indicator.setSelected(tab == tabs.getTabHost().getCurrentTab());
			// Width 0 with weight 1 gives all nine indicators equal shares of the screen width.
			bar.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		bar.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
		// Shifting down by the screen height minus the bar height draws the bar along the bottom
		// edge, over whatever the decor view drew there.
		canvas.translate(0, screen.getHeight() - bar.getMeasuredHeight());
		bar.draw(canvas);
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
