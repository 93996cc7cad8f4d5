/*
 * Drives the ad view through the calls an app makes. Each test gets a fresh AdFixture holding an
 * activity, a loopback server and the recorded handler events. Because the licence request is
 * refused, most tests first wait for adError and then load a page directly, which opens the
 * loading, plugin, expand, resize and close paths. Assertions read Robolectric shadows of the web
 * views, the JavaScript the debug log records as injected, and the intents the ad starts. The main
 * looper is idled wherever the ad posts its work to it.
 */
package com.galvovik.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.wetter.wetterpro.R;
import at.wetter.wetterpro.SitePages;

import com.galvovik.advantage.PermittedAndSupportedFeatures.PermittedAndSupportedFeature;
import com.galvovik.advantage.util.AdvantageColor;
import com.galvovik.advantage.util.ENUM;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 6: the SDK's surface as the app uses it, and what lies behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class AdvantageTest {

	/**
	 * A new fixture is built before every test and closed after it, so servers and event lists are
	 * never shared between tests.
	 */
	private AdFixture fixture;

	@Before
	public void setUp() throws Exception {
		fixture = new AdFixture();
	}

	@After
	public void tearDown() {
		fixture.close();
	}

	@Test
	public void showAdSetsUpAndItsRefusedLicenceEndsInAdError() {
		Advantage ad = fixture.newAd();
		ad.showAd();
		// Straight after showAd the state is LOADING and the child views are not yet in place,
		// because they are added by posted work; hence the idle before looking them up.
		assertEquals(ENUM.STATES.LOADING, ad.getState());
		AdFixture.idle();
		assertNotNull(ad.findViewWithTag("DEFAULT_BG"));
		assertSame(ad, ad.getCloseArea().getParent());
		assertSame(ad, ad.getAdWebView().getParent());
		assertNotNull(shadowOf(ad.getAdWebView()).getJavascriptInterface("AdvantagePlugin"));
		assertNotNull(shadowOf(ad.getAdWebView()).getJavascriptInterface("AdWebView"));
		assertNotNull(shadowOf(ad.getAdWebView()).getJavascriptInterface("CoreJSBridge"));

		// The licence check finishes off the main thread, so the test polls the event list instead
		// of idling the looper.
		fixture.waitForEvent("adError");
		assertTrue(fixture.events.toString(), fixture.events.get(0).startsWith("adError Your request is not authenticated."));
		assertTrue(fixture.events.get(0).contains("license-api.example"));
		// A refused licence leaves the state at LOADING rather than moving it on.
		assertEquals(ENUM.STATES.LOADING, ad.getState());
	}

	@Test
	public void showInterstitialShowsItsDialogAndClosesWhenTheLicenceIsRefused() {
		Advantage ad = fixture.newAd();
		ad.showInterstitial();
		assertEquals(ENUM.PLACEMENT_TYPES.INTERSTITIAL, ad.getPlacementType());
		// For an interstitial the refusal is followed by a close: adError comes first in the
		// events, then adClosed, the dialog is dismissed and the view is detached from its parent.
		fixture.waitForEvent("adClosed");
		assertTrue(fixture.events.get(0).startsWith("adError"));
		assertEquals(ENUM.STATES.HIDDEN, ad.getState());
		assertFalse(ad.getDialog().isShowing());
		assertNull(ad.getParent());
	}

	@Test
	public void aPageWithAPluginsIdGetsThatPluginsScript() {
		// The body script mentions new Advantage, so the Advantage plugin's script is spliced into
		// the page and the MRAID script is not.
		Advantage ad = fixture.loaded("<html><head></head><body><script>var a = new Advantage();</script></body></html>");
		String page = shadowOf(ad.getAdWebView()).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(AdvantagePlugin.ADVANTAGE_JS));
		assertFalse(page.contains(MraidPlugin.MRAID_JS));
		assertTrue(page.contains("Android_ADvantage_GetCreativeHeight"));
		assertEquals("AdvantagePlugin", ad.getActivePlugin().getJsiName());
		// the page finished: shown, the plugin initialised, adLoaded
		assertEquals(View.VISIBLE, ad.getAdWebView().getVisibility());
		assertEquals(ENUM.STATES.DEFAULT, ad.getState());
		assertTrue(AdFixture.wasInjected("ADvantage_fireEvent('reset2Default')"));
		assertTrue(fixture.events.contains("adLoaded LOAD_WITHOUT_ERROR"));
		// The default background tag is gone once the page has finished.
		assertNull(ad.findViewWithTag("DEFAULT_BG"));
	}

	@Test
	public void anMraidPageBecomesActiveAndAPageWithoutAPluginGetsTheMraidBridge() throws Exception {
		// A script source naming mraid.js selects the plugin whose interface name is AdWebView,
		// and the MRAID script is placed straight after the opening head tag.
		Advantage mraid = fixture.loaded("<html><head><script src=\"mraid.js\"></script></head></html>");
		assertEquals("AdWebView", mraid.getActivePlugin().getJsiName());
		assertTrue(shadowOf(mraid.getAdWebView()).getLastLoadDataWithBaseURL().data.startsWith("<html><head> <script type=\"text/javascript\"  charset=\"UTF-8\"> " + MraidPlugin.MRAID_JS));

		// A second fixture gives the plain page an ad, server and event list of its own, apart
		// from the MRAID ad above.
		try (AdFixture other = new AdFixture()) {
			Advantage plain = other.loaded("<p>Werbung</p>");
			// With no marker in the HTML no plugin is active, yet the MRAID script is still
			// prepended inside a new head element, and the page is asked to send its HTML back
			// through findActivePlugin.
			assertNull(plain.getActivePlugin());
			assertTrue(shadowOf(plain.getAdWebView()).getLastLoadDataWithBaseURL().data.startsWith("<head> <script type=\"text/javascript\"  charset=\"UTF-8\"> " + MraidPlugin.MRAID_JS));
			assertTrue(AdFixture.wasInjected("window.CoreJSBridge.findActivePlugin("));
			// the page's HTML names its plugin
			new CoreJSBridge(plain).findActivePlugin("<script>new Advantage()</script>");
			assertEquals("AdvantagePlugin", plain.getActivePlugin().getJsiName());
		}
	}

	@Test
	public void aPageWithTheNoCampaignMarkerLoadsWithoutCampaign() {
		Advantage ad = fixture.newAd();
		ad.showAd();
		fixture.waitForEvent("adError");
		// The no-campaign marker is set on the licence object after the refusal, so the next
		// loaded page is matched against it and reported as LOAD_WITHOUT_CAMPAIGN.
		ad.getLicense().setNoCampaign("<!-- keine Kampagne -->");
		fixture.load(ad, "<html><!-- keine Kampagne --></html>");
		// The marker page sits at the end of the loaded data, after the injected scripts, followed
		// by a newline.
		assertTrue(shadowOf(ad.getAdWebView()).getLastLoadDataWithBaseURL().data.endsWith("</script> <html><!-- keine Kampagne --></html>\n"));
		assertTrue(fixture.events.contains("adLoaded LOAD_WITHOUT_CAMPAIGN"));
	}

	@Test
	public void aFailedAdDownloadIsAnError() {
		Advantage ad = fixture.newAd();
		ad.showAd();
		fixture.waitForEvent("adError");
		// The loopback server holds no page at this path; the test expects the web view's error
		// path to report code 404 through adError and to set the loading status to
		// LOAD_WITH_ERROR.
		ad.load(fixture.site.url("/fehlt"));
		SitePages.waitFor(() -> fixture.events.contains("adError WebView received an error: code 404"));
		assertEquals(ENUM.LOADING_STATUS.LOAD_WITH_ERROR, ad.getAdWebView().getLoadingStatus());
	}

	@Test
	public void anOfflineAdShowsItsUrlInAPlainWebView() {
		Advantage ad = fixture.newAd();
		// Offline mode drops the event handler, appends a plain WebView as the last child showing
		// the given URL, and detaches the ad web view.
		ad.showOfflineAd("file:///android_asset/HTML/error.html");
		assertEquals(ENUM.STATES.OFFLINE, ad.getState());
		assertNull(ad.getEventHandler());
		AdFixture.idle();
		WebView offline = (WebView) ad.getChildAt(ad.getChildCount() - 1);
		assertFalse(offline instanceof AdWebView);
		assertEquals("file:///android_asset/HTML/error.html", shadowOf(offline).getLastLoadedUrl());
		assertNull(ad.getAdWebView().getParent());
	}

	@Test
	public void loadDataShowsTheGivenHtml() {
		Advantage ad = fixture.newAd();
		ad.loadData("<b>Anzeige</b>", "text/html", "UTF-8");
		// The data recorded by the shadow equals the given HTML exactly, with nothing injected
		// around it.
		assertEquals("<b>Anzeige</b>", shadowOf(ad.getAdWebView()).getLastLoadData().data);
	}

	@Test
	public void aTapOnTheCloseAreaClosesTheAd() {
		Advantage ad = fixture.loaded("<html>new Advantage</html>");
		// A tap on the close area hides the ad, removes it from its parent, removes all its
		// children, reports adClosed and tells the plugin invisible.
		ad.getCloseArea().performClick();
		AdFixture.idle();
		assertEquals(ENUM.STATES.HIDDEN, ad.getState());
		assertNull(ad.getParent());
		assertEquals(0, ad.getChildCount());
		assertTrue(fixture.events.contains("adClosed"));
		assertTrue(AdFixture.wasInjected("ADvantage_fireEvent('invisible')"));

		// closing again changes nothing
		ad.closeCurrentAd();
		// The adClosed count stays at one, so the handler is not told a second time.
		assertEquals(1, fixture.events.stream().filter("adClosed"::equals).count());
	}

	@Test
	public void pauseAndResumeReachTheWebViewAndThePlugin() {
		Advantage ad = fixture.loaded("<html>new Advantage</html>");
		// Pausing reaches the web view's onPause, and the latest injection must be the invisible
		// event; resuming reaches onResume and injects visible.
		ad.setActivityState(Advantage.ActivityState.PAUSE);
		assertTrue(shadowOf(ad.getAdWebView()).wasOnPauseCalled());
		assertTrue(AdFixture.injected().get(AdFixture.injected().size() - 1).contains("ADvantage_fireEvent('invisible')"));
		ad.setActivityState(Advantage.ActivityState.RESUME);
		assertTrue(shadowOf(ad.getAdWebView()).wasOnResumeCalled());
		assertTrue(AdFixture.wasInjected("ADvantage_fireEvent('visible')"));

		// an activity that is finishing closes its ad
		fixture.activity.finish();
		ad.setActivityState(Advantage.ActivityState.PAUSE);
		// This close also runs through posted work, so the looper is idled before the state is
		// read.
		AdFixture.idle();
		assertEquals(ENUM.STATES.HIDDEN, ad.getState());
		assertTrue(fixture.events.contains("adClosed"));
	}

	@Test
	public void adServerParametersAndTheAdServerUrl() {
		Advantage ad = fixture.newAd();
		// The parameters are filled asynchronously after construction, so the test waits for the
		// advertisement ID before reading any of them.
		SitePages.waitFor(() -> ad.getAdserverParameters().containsKey("ADvertisementID"));
		assertEquals("unknown", ad.getAdserverParameters().get("ADvertisementID"));
		assertEquals("portrait", ad.getAdserverParameters().get("ADorientation"));
		assertEquals("02040500", ad.getAdserverParameters().get("ADvantageSDKVersion"));
		// the optional telephony parameters that arrays.xml lists
		assertEquals("no", ad.getAdserverParameters().get("isroaming"));
		assertTrue(ad.getAdserverParameters().containsKey("devicetype"));
		String date = ad.getAdserverParameters().get("ADDate");
		// ADDate is a local timestamp in yyyyMMddHHmmss form; anything within five minutes of now
		// passes, which leaves room for the time between filling and checking.
		LocalDateTime sent = LocalDateTime.parse(date, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		assertTrue(Math.abs(java.time.Duration.between(sent, LocalDateTime.now()).toMinutes()) < 5);

		ad.addAdserverParameter("kw", "wien");
		assertEquals("wien", ad.getAdserverParameters().get("kw"));
		// removeAdserverParameter returns true only when the key was present, so removing the same
		// key a second time returns false.
		assertTrue(ad.removeAdserverParameter("kw"));
		assertFalse(ad.removeAdserverParameter("kw"));

		// %1%, %2% and %4% take the app ID, the site ID and the format in that order, while %3%
		// must become digits and %5% a thirteen-digit number; with a1, s9 and banner the URL
		// matches the pattern below.
		String url = Helper.parseAdServerUrl("http://ads.example/ad?app=%1%&site=%2%&fmt=%4%&r=%3%&t=%5%", "a1", "s9", "banner");
		assertTrue(url, url.matches("http://ads\\.example/ad\\?app=a1&site=s9&fmt=banner&r=\\d+&t=\\d{13}"));
	}

	@Test
	public void theOrientationParameterFollowsTheRotation() {
		Advantage ad = fixture.newAd();
		// Even with the display turned by 180 degrees the orientation parameter must read
		// portrait.
		shadowOf(((android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_180);
		SitePages.waitFor(() -> ad.getAdserverParameters().containsKey("ADorientation"));
		assertEquals("portrait", ad.getAdserverParameters().get("ADorientation"));
	}

	@Test
	public void appearanceCloseIndicatorBackgroundLoadingAnimationColoursAndHeight() {
		Advantage ad = fixture.newAd();
		ad.setCloseIndicator(R.drawable.ad_close);
		// The close indicator is the first child of the close area, built from the given drawable
		// resource.
		ImageView indicator = (ImageView) ad.getCloseArea().getChildAt(0);
		assertEquals(R.drawable.ad_close, shadowOf(indicator.getDrawable()).getCreatedFromResId());

		LinearLayout background = new LinearLayout(fixture.activity);
		// The background group and the loading animation only enter the ad when showAd runs, so
		// their parents are checked after the looper is idled.
		ad.setDefaultBackgroundViewGroup(background);
		ad.setLoadingAnimationImageViewResourceId(R.drawable.loading_animation);
		ad.setAdWebViewBackgroundColor(0xFF00FF00);
		assertEquals(0xFF00FF00, shadowOf(ad.getAdWebView()).getBackgroundColor());
		ad.showAd();
		AdFixture.idle();
		assertSame(ad, background.getParent());
		LoadingAnimationImageView loading = ad.getLoadingAnimationImageView();
		assertSame(ad, loading.getParent());
		assertTrue(((AnimationDrawable) loading.getBackground()).isRunning());

		// debug mode colours the parts
		assertEquals(0xFFFF0000, AdvantageColor.CORE);
		// AdvantageColor holds static values that setDebugEnabled rewrites: red for CORE with
		// debug on, zero without; debug is switched back on afterwards so the fixture's setting
		// holds again.
		ad.setDebugEnabled(false);
		assertEquals(0, AdvantageColor.CORE);
		assertEquals(0xFFFFFFFF, AdvantageColor.ADWEBVIEW);
		ad.setDebugEnabled(true);

		// the creative reports its height: taller than the threshold, it sets the ad's height
		ad.setLayoutParams(new android.widget.FrameLayout.LayoutParams(320, 50));
		// Heights arrive in density-independent units and are multiplied by the helper's density;
		// at a density of 2, 120 would give a layout height of 240 pixels.
		new CoreJSBridge(ad).setAdHeight("120");
		SitePages.waitFor(() -> ad.getLayoutParams().height == (int) (120 * ad.getHelper().getDensity()));
		// A height of 30 is not taller than the threshold, so the height set from 120 stays.
		new CoreJSBridge(ad).setAdHeight("30");
		AdFixture.idle();
		assertEquals((int) (120 * ad.getHelper().getDensity()), ad.getLayoutParams().height);
	}

	@Test
	public void linksInAnAdOpenTheirApps() {
		Advantage ad = fixture.newAd();
		ad.showAd();
		WebViewClient client = shadowOf(ad.getAdWebView()).getWebViewClient();
		// Each of these schemes is claimed by returning true and handed to a started activity
		// whose data is the link itself.
		assertTrue(client.shouldOverrideUrlLoading(ad.getAdWebView(), "market://details?id=at.wetter.wetterpro"));
		assertEquals("market://details?id=at.wetter.wetterpro", AdFixture.nextStarted().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(ad.getAdWebView(), "mailto:info@example.org"));
		assertEquals("mailto:info@example.org", AdFixture.nextStarted().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(ad.getAdWebView(), "tel:0800123"));
		assertEquals("tel:0800123", AdFixture.nextStarted().getDataString());
		// With TEL turned off the link is still claimed, but no activity starts.
		ad.setPermittedAndSupportedFeature(PermittedAndSupportedFeature.TEL, false);
		assertTrue(client.shouldOverrideUrlLoading(ad.getAdWebView(), "tel:0800123"));
		assertNull(AdFixture.nextStarted());

		// without an active plugin a link opens the browser
		assertTrue(client.shouldOverrideUrlLoading(ad.getAdWebView(), "http://example.org/angebot"));
		Intent browser = AdFixture.nextStarted();
		assertEquals("http://example.org/angebot", browser.getDataString());
		// The browser intent also carries the browsable category.
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	@Test
	public void withAnActivePluginALinkIsACommand() {
		Advantage ad = fixture.loaded("<html>new Advantage</html>");
		WebViewClient client = shadowOf(ad.getAdWebView()).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(ad.getAdWebView(), "advantage://adopenbrowser?url=http%3A%2F%2Fexample.org%2Fx"));
		AdFixture.idle();
		assertEquals("http://example.org/x", AdFixture.nextStarted().getDataString());
		// An unknown command and a string with no scheme are not claimed, which leaves the web
		// view to handle them.
		assertFalse(client.shouldOverrideUrlLoading(ad.getAdWebView(), "advantage://unbekannt"));
		assertFalse(client.shouldOverrideUrlLoading(ad.getAdWebView(), "keinprotokoll"));
	}

	@Test
	public void featuresNeedTheCallersConsentThePermissionAndTheHardware() {
		PermittedAndSupportedFeatures features = new PermittedAndSupportedFeatures(fixture.activity);
		// SMS counts as allowed until the caller turns it off, with no SMS permission granted in
		// this test.
		assertTrue(features.isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.SMS));
		features.setPermittedAndSupportedFeature(PermittedAndSupportedFeature.SMS, false);
		assertFalse(features.isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.SMS));

		// LOCATION and STORE_PICTURE stay false until their Android permission is granted; the
		// fixture grants only internet and network state.
		assertFalse(features.isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.LOCATION));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		assertTrue(features.isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.LOCATION));

		assertFalse(features.isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.STORE_PICTURE));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(features.isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.STORE_PICTURE));

		// COMPASS follows the package manager's system feature flag, turned off and then on here.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, false);
		assertFalse(features.isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.COMPASS));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
		assertTrue(features.isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeature.COMPASS));
	}

	@Test
	public void expandOnePartAndCloseBack() {
		Advantage ad = fixture.loaded("<html>mraid.js</html>");
		// Default expand properties and no URL give a one-part expansion: the dialog shows and the
		// ad web view is moved out of the ad.
		ad.setExpandProperties(new com.galvovik.advantage.objects.ExpandProperties());
		ad.expand();
		AdFixture.idle();
		assertEquals(ENUM.STATES.EXPANDED, ad.getState());
		assertEquals(ENUM.AD_TYPES.ONE_PART, ad.getAdType());
		assertTrue(ad.getDialog().isShowing());
		assertTrue(fixture.events.contains("adExpanded"));
		assertNotSame(ad, ad.getAdWebView().getParent());

		// Closing an expanded ad goes back to DEFAULT, not HIDDEN, dismisses the dialog and
		// returns the web view to the ad.
		ad.close();
		AdFixture.idle();
		assertEquals(ENUM.STATES.DEFAULT, ad.getState());
		assertFalse(ad.getDialog().isShowing());
		assertSame(ad, ad.getAdWebView().getParent());
	}

	@Test
	public void expandTwoPartLoadsItsUrlInASecondWebView() {
		Advantage ad = fixture.loaded("<html>new Advantage</html>");
		fixture.site.pages.put("/gross", "<html>new Advantage gross</html>");
		ad.setExpandProperties(new com.galvovik.advantage.objects.ExpandProperties());
		// A URL makes the expansion two-part: the page is fetched into a second AdWebView, so the
		// test polls until that view has data.
		ad.expand(fixture.site.url("/gross"));
		AdFixture.idle();
		assertEquals(ENUM.STATES.EXPANDED, ad.getState());
		assertEquals(ENUM.AD_TYPES.TWO_PART, ad.getAdType());
		AdWebView second = ad.getTwoPartAdWebView();
		SitePages.waitFor(() -> shadowOf(second).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(second).getLastLoadDataWithBaseURL().data.contains("new Advantage gross"));

		ad.close();
		AdFixture.idle();
		assertEquals(ENUM.STATES.DEFAULT, ad.getState());
		assertFalse(ad.getDialog().isShowing());
	}

	@Test
	public void resizeAndCloseBack() {
		Advantage ad = fixture.loaded("<html>mraid.js</html>");
		com.galvovik.advantage.objects.ResizeProperties resize = new com.galvovik.advantage.objects.ResizeProperties();
		// The size is set straight on the properties object before resize is called; a close from
		// RESIZED returns the ad to DEFAULT.
		resize.width = 300;
		resize.height = 250;
		ad.setResizeProperties(resize);
		ad.resize();
		AdFixture.idle();
		assertEquals(ENUM.STATES.RESIZED, ad.getState());
		assertTrue(fixture.events.contains("adResized"));

		ad.close();
		AdFixture.idle();
		assertEquals(ENUM.STATES.DEFAULT, ad.getState());
	}

	@Test
	public void browserVideoAndDialogs() {
		Advantage ad = fixture.loaded("<html>new Advantage</html>");
		ad.openBrowser("http://example.org/");
		AdFixture.idle();
		assertEquals("http://example.org/", AdFixture.nextStarted().getDataString());
		ad.playVideo("http://example.org/film.mp4");
		AdFixture.idle();
		assertEquals("http://example.org/film.mp4", AdFixture.nextStarted().getDataString());

		StringBuilder answers = new StringBuilder();
		// Each answer appends its word, so the final string records which callbacks ran and in
		// what order.
		DialogCallbackHandler callback = new DialogCallbackHandler() {
			public void onPositive() { answers.append("ja "); }
			public void onNegative() { answers.append("nein "); }
			public void onNeutral() { answers.append("ok "); }
		};
		ad.showDialog("posneg", "Frage", "Speichern?", callback);
		AdFixture.idle();
		assertEquals("Speichern?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AdFixture.idle();
		ad.showDialog("posneg", "Frage", "Speichern?", callback);
		AdFixture.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		AdFixture.idle();
		// The neutral dialog's single button is the positive one, and a click on it calls
		// onNeutral.
		ad.showDialog("neutral", "Hinweis", "Gespeichert", callback);
		AdFixture.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AdFixture.idle();
		assertEquals("ja nein ok ", answers.toString());
	}

	@Test
	public void theInterstitialsCloseAreaShowsAfterThreeSeconds() {
		Advantage ad = fixture.newAd();
		ad.showAd();
		fixture.waitForEvent("adError");
		// an interstitial that shows (behind the licence check)
		ad.isPreload = true;
		// Both preload flags make onPageFinished treat the page as a showing interstitial, which
		// schedules the close area's appearance.
		ad.isPreloadShowing = true;
		ad.getCloseArea().setAlpha(0f);
		WebView view = ad.getAdWebView();
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://ads.example/");
		// At 2.9 seconds the close area is still transparent; 0.2 seconds later, 3.1 in all, it is
		// opaque and visible.
		ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(0f, ad.getCloseArea().getAlpha(), 0);
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(1f, ad.getCloseArea().getAlpha(), 0);
		assertEquals(View.VISIBLE, ad.getCloseArea().getVisibility());
	}
}
