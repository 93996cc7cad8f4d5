/*
 * Starts the app against a loopback site that serves one home page, then checks the tab host's
 * indicators, the first-run flag and that the home tab's web view receives the served HTML.
 */
package at.wetter.wetterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensNineTabsAndShowsTheHomePage() throws Exception {
		try (SitePages site = new SitePages()) {
			site.pages.put("/", "<html><body>Das Wetter heute</body></html>");
			// The home URL is pointed at the loopback server before the app starts, so the home
			// tab fetches the page stored under "/".
			TabHelper.setURL(site.url("/"));

			TabLayoutActivity tabs = SitePages.startApp(null);
			TabHost tabHost = tabs.getTabHost();
			String[] titles = {"Home", "Favoriten", "Suche", "Österreich", "International", "Wetterfilme", "Sport & Freizeit", "Biowetter", "Impressum"};
			// Tags run from tab0 to tab8, and each indicator must carry the matching title and a
			// non-null icon.
			for (int tab = 0; tab < 9; tab++) {
				View indicator = shadowOf(shadowOf(tabHost).getSpecByTag("tab" + tab)).getIndicatorAsView();
				assertEquals(titles[tab], ((TextView) indicator.findViewById(R.id.title)).getText().toString());
				assertNotNull(((ImageView) indicator.findViewById(R.id.icon)).getDrawable());
			}
			// No tab9 spec exists, so there are exactly nine tabs.
			assertNull(shadowOf(tabHost).getSpecByTag("tab9"));
			assertEquals("true", new DLL(tabs).RetrieveData("isFirstTime", "generaldata"));

			HomeActivity home = SitePages.startCurrentTab(tabs);
			// The page loads off the test thread, so the test polls until a loadDataWithBaseURL
			// call has been recorded.
			SitePages.waitFor(() -> shadowOf(HomeActivity.webview).getLastLoadDataWithBaseURL() != null);
			assertTrue(shadowOf((WWebView) home.findViewById(R.id.wWebView1)).getLastLoadDataWithBaseURL().data.contains("Das Wetter heute"));
			assertNotNull(TabLayoutActivity.history);
		}
	}
}
