/*
 * Robolectric tests for the premium purchase and the app's ad placements. Purchases go through
 * InAppBillingService, whose owned items and paying flag are cleared before and after every test.
 * The stored key is read back from DLL's premium table. The ad tests take the Advantage objects
 * held in TabLayoutActivity and HomeActivity statics and read their state through the SDK's
 * getters by reflection. Every test starts the app through SitePages.startAt, so the preload,
 * banner and cube checked are those of the latest start.
 */
package at.wetter.wetterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.InAppBillingService;
import com.galvovik.advantage.Advantage;
import com.galvovik.advantage.util.ENUM;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 5: premium purchase, the ads in the app, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class PremiumAndAdsTest {

	private SitePages site;

	@Before
	public void serveSite() throws Exception {
		// Cleared before the start, so owned items or the paying flag from an earlier test cannot
		// reach this one.
		InAppBillingService.clear();
		site = new SitePages();
		site.pages.put("/", "<html>Startseite</html>");
	}

	@After
	public void stopSite() {
		site.close();
		InAppBillingService.clear();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String premiumKey() {
		// The key the app stores after a purchase; null means no premium.
		return new DLL(app()).RetrieveData("WETTER_PREMIUM_KEY", "premium");
	}

	private static String payload() {
		// The decimal hash code of the package name; the purchase intent must carry the same text,
		// and an owned item with any other payload is refused.
		return String.valueOf(app().getPackageName().hashCode());
	}

	private static WebViewClient client() {
		return shadowOf(HomeActivity.webview).getWebViewClient();
	}

	private static JavaScriptInterface dsr() {
		return (JavaScriptInterface) shadowOf(HomeActivity.webview).getJavascriptInterface("DSR");
	}

	/** what the SDK's Core holds: its getters are the SDK's own */
	@SuppressWarnings("unchecked")
	private static <T> T core(Advantage ad, String getter) {
		// Calls a no-argument getter by name and casts the result to whatever the caller assigns,
		// so a wrong type fails only at that assignment.
		return (T) ReflectionHelpers.callInstanceMethod(ad, getter);
	}

	private static boolean reloaded() {
		// True once the app has logged loading this URL under the tag forecast.example; this is
		// how the tests see the page reload after a purchase.
		return ShadowLog.getLogsForTag("forecast.example").stream().anyMatch(item -> item.msg.equals("loadUrl(): http://wetter.at?foo=fake"));
	}

	@Test
	public void aPurchaseSavesThePremiumKeyAndReloadsThePage() {
		site.startAt("/");
		TabLayoutActivity tabs = TabLayoutActivity.group;
		// requestPremium starts the purchase flow for a result from the tab activity, not from the
		// home activity.
		assertTrue(client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://requestPremium()"));
		ShadowActivity.IntentForResult flow = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(10001, flow.requestCode);
		assertEquals(payload(), flow.intent.getStringExtra("developerPayload"));

		// the store answers paid only on the test's word
		InAppBillingService.setPaying(true);
		// The result built for the flow's intent goes to the tab activity; with paying on, the key
		// is saved and the page reloaded.
		shadowOf(tabs).receiveResult(flow.intent, Activity.RESULT_OK, InAppBillingService.purchase(flow.intent));
		assertEquals("XG1Hi0v6", premiumKey());
		assertTrue(reloaded());

		// from then on no ads are made
		TabHelper.setURL(site.url("/"));
		// A new start of the tab after the purchase makes neither ad.
		SitePages.finishLoading(SitePages.startCurrentTab(tabs), "Startseite");
		assertNull(HomeActivity.ad);
		assertNull(HomeActivity.cube);
		// setAdTarget is still consumed (true) while no ads exist.
		assertTrue(client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://setAdTarget(x,1,banner,)"));
	}

	@Test
	public void aCancelledPurchaseChangesNothing() {
		site.startAt("/");
		TabLayoutActivity tabs = TabLayoutActivity.group;
		client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://requestPremium()");
		ShadowActivity.IntentForResult flow = shadowOf(tabs).getNextStartedActivityForResult();
		// Without setPaying, the result built for the same intent saves no key, even with
		// RESULT_OK.
		shadowOf(tabs).receiveResult(flow.intent, Activity.RESULT_OK, InAppBillingService.purchase(flow.intent));
		assertNull(premiumKey());
		// A cancel with no data leaves the key unset.
		shadowOf(tabs).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
		assertNull(premiumKey());
		// Neither answer reloads the page.
		assertFalse(reloaded());
	}

	@Test
	public void anItemAlreadyOwnedIsSavedToo() {
		site.startAt("/");
		// An owned item with matching payload and state 0 is saved without opening the flow, so no
		// activity is started for a result.
		InAppBillingService.setOwned("wetter_pro_1", payload(), 0);
		client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://requestPremium()");
		assertNull(shadowOf(TabLayoutActivity.group).getNextStartedActivityForResult());
		assertEquals("XG1Hi0v6", premiumKey());
	}

	@Test
	public void theInventoryAtStartRestoresOrRemovesPremium() {
		InAppBillingService.setOwned("wetter_pro_1", payload(), 0);
		site.startAt("/");
		// The inventory is queried in the background at start, so the looper runs until the key
		// appears.
		SitePages.waitFor(() -> premiumKey() != null);

		// refunded
		InAppBillingService.setOwned("wetter_pro_1", payload(), 2);
		site.startAt("/");
		SitePages.waitFor(() -> premiumKey() == null);

		// a purchase whose payload does not match is refused
		InAppBillingService.setOwned("wetter_pro_1", "fremd", 0);
		site.startAt("/");
		// Waits for the third successful query log, one per start, so the check below follows this
		// start's query and not an earlier one.
		SitePages.waitFor(() -> ShadowLog.getLogsForTag("Wetter.at").stream().filter(item -> item.msg.equals("Query inventory was successful.")).count() == 3);
		assertNull(premiumKey());
	}

	@Test
	public void thePreloadAdShowsAtStartAndClosesWhenItsLicenceIsRefused() {
		site.startAt("/");
		Advantage preload = TabLayoutActivity.preload;
		ViewGroup placeholder = TabLayoutActivity.group.findViewById(R.id.preload_placeholder);
		assertNotNull(preload);
		assertEquals("3020205", core(preload, "getPositionName"));
		// The SDK's default background shows the splash screen drawable as its first child.
		assertEquals(R.drawable.splashscreen, shadowOf(((ViewGroup) core(preload, "getDefaultBackgroundViewGroup")).getChildAt(0).getBackground()).getCreatedFromResId());
		android.widget.ImageView closeIndicator = (android.widget.ImageView) ((ViewGroup) core(preload, "getCloseArea")).getChildAt(0);
		assertEquals(R.drawable.ad_close, shadowOf(closeIndicator.getDrawable()).getCreatedFromResId());
		// Either the preload still sits in the placeholder or it has already hidden, since the
		// licence may be refused before this line runs.
		assertTrue(placeholder.getChildCount() == 1 || core(preload, "getState") == ENUM.STATES.HIDDEN);

		SitePages.waitFor(() -> core(preload, "getState") == ENUM.STATES.HIDDEN);
		// After the refusal the preload hides and leaves the placeholder, and the showing flag is
		// cleared.
		SitePages.waitFor(() -> placeholder.getChildCount() == 0);
		assertFalse(TabLayoutActivity.isPreloadShowing);
	}

	@Test
	public void thePagesAdTargetsReachTheBannerAndTheCube() {
		site.startAt("/");
		SitePages.waitFor(() -> core(TabLayoutActivity.preload, "getState") == ENUM.STATES.HIDDEN);
		// Ad parameters arrive Base64-encoded as query pairs; a pair without "=", such as ohne, is
		// dropped.
		String params = Base64.encodeToString("kw=wien&ohne&lang=de".getBytes(), Base64.NO_WRAP);
		// The second argument becomes the banner's site id and the third its position; the
		// parameters reach both the banner and the cube.
		assertTrue(client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://setAdTarget(x,4711,sticky," + params + ")"));
		assertEquals("4711", core(HomeActivity.ad, "getSiteId"));
		assertEquals("sticky", core(HomeActivity.ad, "getPositionName"));
		Map<String, String> bannerParams = core(HomeActivity.ad, "getAdserverParameters");
		Map<String, String> cubeParams = core(HomeActivity.cube, "getAdserverParameters");
		assertEquals("wien", bannerParams.get("kw"));
		assertEquals("de", cubeParams.get("lang"));
		assertFalse(cubeParams.containsKey("ohne"));
		// the cube is shown; here its licence is refused
		assertEquals(ENUM.STATES.LOADING, core(HomeActivity.cube, "getState"));
		// setAdTarget loads only the cube; the banner's state is still null.
		assertNull(core(HomeActivity.ad, "getState"));
		// Waits for at least two licence errors, so the calls below run after those failures.
		SitePages.waitFor(() -> ShadowLog.getLogsForTag("ADvantage").stream().filter(item -> item.msg.startsWith("Core.onError(): Your request is not authenticated")).count() >= 2);

		// setStickyAdTarget sets the banner's position and parameters, then loads it.
		dsr().setStickyAdTarget("bottom", Base64.encodeToString("seite=home".getBytes(), Base64.NO_WRAP));
		assertEquals("bottom", core(HomeActivity.ad, "getPositionName"));
		assertEquals("home", ((Map<String, String>) core(HomeActivity.ad, "getAdserverParameters")).get("seite"));
		assertEquals(ENUM.STATES.LOADING, core(HomeActivity.ad, "getState"));

		// An empty parameter string is accepted and only the position changes.
		dsr().setAttentionAdTarget("cube2", "");
		assertEquals("cube2", core(HomeActivity.cube, "getPositionName"));
	}

	@Test
	public void cubeCallsWaitWhileThePreloadShows() {
		site.startAt("/");
		Advantage preload = TabLayoutActivity.preload;
		SitePages.waitFor(() -> core(preload, "getState") == ENUM.STATES.HIDDEN);
		// the SDK's events for a preload that loaded behind the licence check
		preload.getEventHandler().adLoaded(ENUM.LOADING_STATUS.LOAD_WITHOUT_ERROR);
		assertTrue(TabLayoutActivity.isPreloadShowing);
		client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://setAdTarget(x,1,cube,)");
		dsr().setAttentionAdTarget("cube", "");
		// While the preload shows, both cube calls wait on advertCommandStack instead of running,
		// so the cube is not loaded.
		assertEquals(2, TabLayoutActivity.advertCommandStack.size());
		assertNull(core(HomeActivity.cube, "getState"));

		// the preload closes, and the waiting calls run
		preload.getEventHandler().adClosed();
		// adClosed runs the waiting calls and empties the stack, so the cube is now loading.
		assertTrue(TabLayoutActivity.advertCommandStack.isEmpty());
		assertFalse(TabLayoutActivity.isPreloadShowing);
		assertEquals(ENUM.STATES.LOADING, core(HomeActivity.cube, "getState"));
	}

	@Test
	public void theInterstitialTargetShowsThePreloadAgain() {
		site.startAt("/");
		Advantage preload = TabLayoutActivity.preload;
		SitePages.waitFor(() -> core(preload, "getState") == ENUM.STATES.HIDDEN);
		// a new preload: the closed one cannot be shown again
		ReflectionHelpers.setStaticField(TabLayoutActivity.class, "preload", new Advantage(TabLayoutActivity.group, "YOUR_ADVANTAGE_APP_ID", "", "3020205"));
		// setInterstitialAdTarget sets position and parameters on the current preload, then loads
		// it.
		dsr().setInterstitialAdTarget("3020299", Base64.encodeToString("a=b".getBytes(), Base64.NO_WRAP));
		assertEquals("3020299", core(TabLayoutActivity.preload, "getPositionName"));
		assertEquals("b", ((Map<String, String>) core(TabLayoutActivity.preload, "getAdserverParameters")).get("a"));
		assertEquals(ENUM.STATES.LOADING, core(TabLayoutActivity.preload, "getState"));
	}

	@Test
	public void pauseAndResumeReachTheAds() {
		site.startAt("/");
		// The static web view's context is the home activity started last.
		HomeActivity home = (HomeActivity) HomeActivity.webview.getContext();
		dsr().setStickyAdTarget("bottom", "");
		dsr().setAttentionAdTarget("cube", "");
		WebView bannerView = core(HomeActivity.ad, "getAdWebView");
		WebView cubeView = core(HomeActivity.cube, "getAdWebView");

		// the tab activity's preload (here the cube, as it is loading) is paused with it
		ReflectionHelpers.setStaticField(TabLayoutActivity.class, "preload", HomeActivity.cube);
		// The tab activity's pause reaches only its preload, here the cube's web view, and not the
		// banner.
		TabLayoutActivity.group.onPause();
		assertTrue(shadowOf(cubeView).wasOnPauseCalled());
		assertFalse(shadowOf(bannerView).wasOnPauseCalled());

		// The home activity's pause reaches the banner.
		home.onPause();
		assertTrue(shadowOf(bannerView).wasOnPauseCalled());
		// The home activity's resume reaches both the banner and the cube.
		home.onResume();
		assertTrue(shadowOf(bannerView).wasOnResumeCalled());
		assertTrue(shadowOf(cubeView).wasOnResumeCalled());
	}
}
