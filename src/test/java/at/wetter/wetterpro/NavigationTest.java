/*
 * Checks the app's navigation under Robolectric against pages served by SitePages. The tests cover
 * tab switching and the shared history, downloading site pages with the app's headers, sending
 * foreign hosts to the browser, routing links to tabs, the back key and the loading indicator.
 * They also cover error pages and alerts, the page timeout, reload, the chrome client and the
 * start extra. Each test starts from three pages in a fresh SitePages and closes it afterwards.
 * Assertions read the static fields HomeActivity.webview, TabLayoutActivity.group and
 * TabLayoutActivity.history, so each check refers to the most recently created tab.
 */
package at.wetter.wetterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Issue 3: tabs, page loading, link routing, back, loading indicator, errors, reload, chrome client, start URL. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * Every test serves exactly the three pages put in serveSite; the failed-download test asks
	 * for /fehlt, which is not among them.
	 */
	private SitePages site;

	@Before
	public void serveSite() throws Exception {
		site = new SitePages();
		site.pages.put("/", "<html>Startseite</html>");
		site.pages.put("/favoriten", "<html>Meine Favoriten</html>");
		site.pages.put("/wien", "<html>Wien heute</html>");
	}

	@After
	public void stopSite() {
		site.close();
	}

	private static WebViewClient client() {
		// The client is read from the current static web view, so it follows whichever tab was
		// created last.
		return shadowOf(HomeActivity.webview).getWebViewClient();
	}

	private static JavaScriptInterface dsr() {
		// The page's JavaScript interface is registered under the name DSR; the cast fails if an
		// object of another type is registered there.
		return (JavaScriptInterface) shadowOf(HomeActivity.webview).getJavascriptInterface("DSR");
	}

	private static List<String> historyUrls() {
		List<String> urls = new ArrayList<>();
		// Each entry is formatted as its value, then a space, then its name, such as "1 " followed
		// by the favourites URL; the assertions compare against this form.
		TabLayoutActivity.history.forEach(entry -> urls.add(entry.getValue() + " " + entry.getName()));
		return urls;
	}

	private static boolean logged(String message) {
		// Log messages must match in full, so a URL with an extra slash or a query does not count.
		return ShadowLog.getLogsForTag("forecast.example").stream().anyMatch(item -> item.msg.equals(message));
	}

	@Test
	public void eachTabShowsItsSectionPageAndIsRecordedOnce() {
		site.startAt("/");
		TabLayoutActivity tabs = TabLayoutActivity.group;
		String[] paths = {"/", "/favoriten", "/suche", "/oesterreich", "/international", "/wetterradar", "/sport-freizeit", "/bio-wetter", "/impressum"};
		// Tab 0 is already showing after startAt, so only tabs 1 to 8 are switched to and started.
		for (int tab = 1; tab < 9; tab++) {
			tabs.getTabHost().setCurrentTab(tab);
			SitePages.startCurrentTab(tabs);
			assertTrue(logged("loadUrl(): http://wetter.at" + paths[tab]));
		}
		tabs.getTabHost().setCurrentTab(8);
		tabs.getTabHost().setCurrentTab(0);
		// There are ten entries: the start page, tabs 1 to 8 once each, and the switch back to tab
		// 0. Switching to tab 8 while it is already current adds nothing.
		assertEquals(10, TabLayoutActivity.history.size());
		assertEquals("8 http://wetter.at/impressum", historyUrls().get(8));
		assertEquals("0 http://wetter.at/", historyUrls().get(9));
		// an unchanged repeat is not recorded
		TabLayoutActivity.addToHistory("http://wetter.at");
		// The URL without a trailing slash still counts as the same as the last entry, so the size
		// stays ten.
		assertEquals(10, TabLayoutActivity.history.size());
	}

	@Test
	public void sitePagesAreDownloadedAndShown() {
		HomeActivity home = site.startAt("/wien");
		// The downloaded HTML is shown through loadDataWithBaseURL, and the base URL asserted here
		// is on the site's domain rather than at the page server's address.
		assertEquals("http://wetter.at?foo=fake", shadowOf(HomeActivity.webview).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(HomeActivity.webview).getLastLoadDataWithBaseURL().data.contains("Wien heute"));
		// the site is asked with the app's headers
		assertEquals("[2.0]", site.requestHeaders.get(0).get("X-Wetter-WrapperVersion").toString());
		assertEquals("[false]", site.requestHeaders.get(0).get("X-Wetter-Tablet").toString());
		assertNotNull(home);
	}

	@Test
	public void hashUrlsLoadWithTheAppHeadersAndThePremiumKey() {
		site.startAt("/");
		// The key is saved after the start page loaded, yet the next load sends it as
		// X-Wetter-Premium, so the headers are put together at each load.
		new DLL(RuntimeEnvironment.getApplication()).SaveData("WETTER_PREMIUM_KEY", "XG1Hi0v6", "premium");
		HomeActivity.webview.loadUrl("http://wetter.at/#wetter/wien");
		// A URL with a fragment is loaded by the web view directly, not downloaded first, and the
		// app headers go with it.
		assertEquals("http://wetter.at/#wetter/wien", shadowOf(HomeActivity.webview).getLastLoadedUrl());
		java.util.Map<String, String> headers = shadowOf(HomeActivity.webview).getLastAdditionalHttpHeaders();
		assertEquals("2.0", headers.get("X-Wetter-WrapperVersion"));
		assertEquals("false", headers.get("X-Wetter-Tablet"));
		assertEquals("XG1Hi0v6", headers.get("X-Wetter-Premium"));
		assertNotNull(headers.get("X-Wetter-Devicename"));
	}

	@Test
	public void otherHostsGoToTheBrowser() {
		HomeActivity home = site.startAt("/");
		HomeActivity.webview.loadUrl("http://example.org/seite");
		// Nothing is loaded in the web view; the URL is handed on as an ACTION_VIEW intent.
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/seite", view.getDataString());
		// a host that merely begins with the site's name is another host
		HomeActivity.webview.loadUrl("http://wetter.at.example.org/seite");
		assertEquals("http://wetter.at.example.org/seite", shadowOf(home).getNextStartedActivity().getDataString());

		// a link to another host from the page goes the same way
		assertTrue(client().shouldOverrideUrlLoading(HomeActivity.webview, "https://example.org/x"));
		assertEquals("https://example.org/x", shadowOf(home).getNextStartedActivity().getDataString());
		// also when its URL merely names the site
		assertTrue(client().shouldOverrideUrlLoading(HomeActivity.webview, "https://example.org/#wetter.at/favoriten"));
		assertEquals("https://example.org/#wetter.at/favoriten", shadowOf(home).getNextStartedActivity().getDataString());
		// None of the foreign links changed the tab.
		assertEquals(0, TabLayoutActivity.group.getTabHost().getCurrentTab());
	}

	@Test
	public void aFailedDownloadShowsTheErrorPageAndTheServerProblemAlert() {
		HomeActivity home = site.startAt("/");
		HomeActivity.webview.loadUrl(site.url("/fehlt"));
		// The download runs off the main thread, so the test waits until both the error page and
		// the alert have appeared.
		SitePages.waitFor(() -> "file:///android_asset/HTML/error.html".equals(shadowOf(HomeActivity.webview).getLastLoadedUrl())
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.server_problem_message), shadowOf(alert).getMessage().toString());
		// The title is plain here, unlike the one from onReceivedError, which adds the error code.
		assertEquals("Hinweis", shadowOf(alert).getTitle().toString());
	}

	@Test
	public void linksSwitchToTheTabTheirPathNamesOrLoadInPlace() {
		site.startAt("/");
		TabLayoutActivity tabs = TabLayoutActivity.group;
		// a section link switches to its tab, which shows it
		assertTrue(client().shouldOverrideUrlLoading(HomeActivity.webview, site.url("/favoriten")));
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		// TabHelper keeps the URL so that the newly started tab loads it instead of its section
		// default, which is what HomeActivity.onCreate checks.
		assertEquals(site.url("/favoriten"), TabHelper.getURL());
		SitePages.finishLoading(SitePages.startCurrentTab(tabs), "Meine Favoriten");
		assertEquals("1 " + site.url("/favoriten"), historyUrls().get(1));

		// the same section again is recorded and loaded in place
		HomeActivity.webview.stopLoading();
		assertTrue(client().shouldOverrideUrlLoading(HomeActivity.webview, site.url("/favoriten?sort=name")));
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		// Staying on tab 1 adds a third entry; it does not replace the second.
		assertEquals("1 " + site.url("/favoriten?sort=name"), historyUrls().get(2));

		// a site link without a section goes to the home tab; androidurl:// links are site links
		assertTrue(client().shouldOverrideUrlLoading(HomeActivity.webview, "androidurl:///wien"));
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals("http://wetter.at/wien", TabHelper.getURL());
		assertEquals("0 http://wetter.at/wien", historyUrls().get(3));
	}

	@Test
	public void backWalksTheHistoryAcrossTabsAndLeavesTheAppAtItsStart() {
		HomeActivity home = site.startAt("/");
		TabLayoutActivity tabs = TabLayoutActivity.group;
		client().shouldOverrideUrlLoading(HomeActivity.webview, site.url("/favoriten"));
		HomeActivity favourites = SitePages.startCurrentTab(tabs);
		SitePages.finishLoading(favourites, "Meine Favoriten");
		// the page records states of its own, and drops the last when it went back by itself
		dsr().saveJSCallbackMethod("wien");
		// Each saved state adds an entry on the current tab, so the two pages plus the two states
		// make four.
		dsr().saveJSCallbackMethod("wien/morgen");
		assertEquals(4, TabLayoutActivity.history.size());
		// A tap naming a state other than the entry before the last, such as graz, changes
		// nothing. Naming wien, the entry before wien/morgen, removes wien/morgen.
		dsr().backButtonTap("graz");
		assertEquals(4, TabLayoutActivity.history.size());
		dsr().backButtonTap("wien");
		assertEquals("[0 " + site.url("/") + ", 1 " + site.url("/favoriten") + ", 1 http://wetter.at/wien]", historyUrls().toString());

		// back within the tab reloads its previous page in place
		favourites.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back drops the current entry; the previous one belongs to tab 1 too, so it reloads there
		// without a tab switch.
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		SitePages.finishLoading(favourites, "Meine Favoriten");
		assertEquals(2, TabLayoutActivity.history.size());

		// back to an entry of another tab switches to that tab, which shows it
		favourites.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The remaining top entry is tab 0's, so back switches tabs and leaves that entry's URL in
		// TabHelper for the tab to load.
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals(site.url("/"), TabHelper.getURL());
		assertEquals(1, TabLayoutActivity.history.size());
		SitePages.finishLoading(SitePages.startCurrentTab(tabs), "Startseite");

		// later tab switches are recorded again
		tabs.getTabHost().setCurrentTab(2);
		// The entry lands at index 1 because only the start entry was left.
		assertEquals("2 http://wetter.at/suche", historyUrls().get(1));
		tabs.getTabHost().setCurrentTab(0);
		// Removing from the end first keeps index 1 pointing at the second entry, which leaves
		// only the start entry.
		TabLayoutActivity.history.remove(2);
		TabLayoutActivity.history.remove(1);

		// with nothing left, back leaves the app
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// With a single entry, BackPressed does not take the key, so Activity's own back handling
		// finishes the activity when the key is released.
		assertTrue(home.isFinishing());
	}

	@Test
	public void theLoadingIndicatorShowsWhileAPageLoads() {
		site.startAt("/");
		View container = TabLayoutActivity.group.findViewById(R.id.progressBarContainer);
		AnimationDrawable animation = (AnimationDrawable) TabLayoutActivity.group.findViewById(R.id.progressBar).getBackground();
		assertEquals(View.GONE, container.getVisibility());

		dsr().ShowLoadingDialog(true);
		// The JavaScript calls change the indicator asynchronously, so the test waits on the
		// animation before checking the container.
		SitePages.waitFor(animation::isRunning);
		assertEquals(View.VISIBLE, container.getVisibility());
		dsr().ShowLoadingDialog(false);
		SitePages.waitFor(() -> !animation.isRunning());
		assertEquals(View.GONE, container.getVisibility());

		client().onPageStarted(HomeActivity.webview, "http://wetter.at/", null);
		// The web view client's page callbacks set the same container directly, with no wait
		// needed.
		assertEquals(View.VISIBLE, container.getVisibility());
		client().onPageFinished(HomeActivity.webview, "http://wetter.at/");
		assertEquals(View.GONE, container.getVisibility());
	}

	@Test
	public void aReceivedErrorShowsTheErrorPageAndItsCode() {
		site.startAt("/");
		client().onReceivedError(HomeActivity.webview, -2, "net::ERR_NAME_NOT_RESOLVED", "http://wetter.at/");
		assertEquals("file:///android_asset/HTML/error.html", shadowOf(HomeActivity.webview).getLastLoadedUrl());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The title carries the error code, and the message is the description passed in.
		assertEquals("Hinweis, Error Code: -2", shadowOf(alert).getTitle().toString());
		assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void aPageThatDoesNotFinishTimesOut() throws Exception {
		HomeActivity home = site.startAt("/");
		// (downloads of earlier tests may still end with alerts of their own)
		String timeout = home.getString(R.string.timeout_message);
		// This looks for the timeout message across every dialog shown, not just the latest.
		BooleanSupplier timedOut = () -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(dialog -> dialog instanceof AlertDialog && timeout.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())));
		// a finished page's timer leaves the next page alone; that page times out 35 s after its own start
		client().onPageStarted(HomeActivity.webview, "http://wetter.at/", null);
		client().onPageFinished(HomeActivity.webview, "http://wetter.at/");
		Thread.sleep(2000);
		client().onPageStarted(HomeActivity.webview, "http://wetter.at/wien", null);
		// About 33.5 s have now passed since the second start and 35.5 s since the first. No
		// timeout alert may exist yet, which shows the finished page's timer was cancelled; the
		// second page's timer, due at 35 s, must fire during the wait.
		Thread.sleep(33500);
		// Running the main looper's pending tasks makes any timer already due show its alert
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(timedOut.getAsBoolean());
		SitePages.waitFor(timedOut);
		assertEquals("file:///android_asset/HTML/error.html", shadowOf(HomeActivity.webview).getLastLoadedUrl());
	}

	@Test
	public void reloadShowsTheHomePageAgain() {
		site.startAt("/wien");
		dsr().reload();
		// reload loads the site's home URL without a trailing slash, although the tab started at
		// /wien.
		assertTrue(logged("loadUrl(): http://wetter.at"));
	}

	@Test
	public void theChromeClientAnswersThePage() {
		site.startAt("/");
		WWebChromeClient chrome = (WWebChromeClient) shadowOf(HomeActivity.webview).getWebChromeClient();
		List<String> granted = new ArrayList<>();
		GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted.add(origin + " " + allow + " " + retain);
		chrome.onGeolocationPermissionsShowPrompt("http://wetter.at", callback);
		// not for the frame of another site (an ad) in the page
		chrome.onGeolocationPermissionsShowPrompt("https://ads.example", callback);
		// The site's own origin is granted without being retained; another origin is refused.
		assertEquals("[http://wetter.at true false, https://ads.example false false]", granted.toString());

		long[] quota = new long[1];
		WebStorage.QuotaUpdater updater = newQuota -> quota[0] = newQuota;
		chrome.onExceededDatabaseQuota("http://wetter.at", "db", 0, 5000, 0, updater);
		// With a quota of 0 and an estimated size of 5000, the updater receives 10000.
		assertEquals(10000, quota[0]);

		// an alert from a web view outside an Activity does not crash
		assertFalse(chrome.onJsAlert(new WebView(RuntimeEnvironment.getApplication()), "http://wetter.at", "Hallo", null));

		Message message = Message.obtain(new android.os.Handler(), 1);
		WebView.WebViewTransport transport = HomeActivity.webview.new WebViewTransport();
		message.obj = transport;
		// The new web view is put into the message's transport and true is returned, so the page's
		// request for a new window gets one.
		assertTrue(chrome.onCreateWindow(HomeActivity.webview, false, true, message));
		assertNotNull(transport.getWebView());
	}

	@Test
	public void theStartExtraOpensThatPageFirst() {
		// The extra carries only the path, with the site's prefix stripped; the cast selects the
		// CharSequence overload of putExtra.
		Intent start = new Intent().putExtra("EXTRA_URL", (CharSequence) site.url("/wien").replace("http://wetter.at", ""));
		TabLayoutActivity tabs = SitePages.startApp(start);
		SitePages.finishLoading(SitePages.startCurrentTab(tabs), "Wien heute");
		// The extra's page, not the home section, becomes the first history entry, on tab 0.
		assertEquals("0 " + site.url("/wien"), historyUrls().get(0));
		assertTrue(tabs instanceof Activity);
	}
}
