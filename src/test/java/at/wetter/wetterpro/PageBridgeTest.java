package at.wetter.wetterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Issue 4: first start and update, device info for the page, localStorage mirror, measurement, live cams. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

	/**
	 * A fresh server for each test. Pages may still be added mid-test, as the live cam test does,
	 * because the handler looks a page up on every request.
	 */
	private SitePages site;

	@Before
	public void serveSite() throws Exception {
		site = new SitePages();
		// Served for startAt("/"). Its text does not matter there, since startAt waits for the
		// empty string, which any loaded page contains.
		site.pages.put("/", "<html>Startseite</html>");
	}

	@After
	public void stopSite() {
		// Stops the server with no delay, so the next test's server binds its own free port.
		site.close();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static WebViewClient client() {
		// Read from the static web view, so this is the client of whichever HomeActivity was
		// started last.
		return shadowOf(HomeActivity.webview).getWebViewClient();
	}

	private static JavaScriptInterface dsr() {
		// The object the page's JavaScript reaches under the name DSR; the tests call it directly
		// in place of the page.
		return (JavaScriptInterface) shadowOf(HomeActivity.webview).getJavascriptInterface("DSR");
	}

	/** the JSON the page's callback cb gets, as the page's JavaScript reads the single-quoted string */
	private static JSONObject answer(String callback) throws Exception {
		// The bridge answers by loading javascript:callback('json'), so the last loaded URL holds
		// the answer.
		String js = shadowOf(HomeActivity.webview).getLastLoadedUrl();
		// Fails with the whole URL as its message unless the last load is a call of this callback
		// with one single-quoted argument.
		assertTrue(js, js.startsWith("javascript:" + callback + "('") && js.endsWith("')"));
		// Takes the text between the opening quote and the closing quote and parenthesis.
		String literal = js.substring(("javascript:" + callback + "('").length(), js.length() - 2);
		// Each backslash is dropped and the character after it kept, as a JavaScript string
		// literal would read it: \' becomes ' and \\ becomes one backslash.
		return new JSONObject(literal.replaceAll("\\\\(.)", "$1"));
	}

	private static void makePreviousVersionDatabase() {
		// A database under DLL.OLD_DATABASE_NAME makes the app see a previous install at start.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath(DLL.OLD_DATABASE_NAME), null);
		old.execSQL("CREATE TABLE localstorage (name TEXT PRIMARY KEY, value TEXT)");
		// One localstorage row, so the test can tell whether the data was taken over.
		old.execSQL("INSERT INTO localstorage VALUES ('favoriten', 'wien,graz')");
		old.close();
	}

	@Test
	public void anUpdateAsksOnceAndYesTakesThePreviousDataOver() {
		makePreviousVersionDatabase();
		// Sets the start URL directly, because this test starts the app without startAt.
		TabHelper.setURL(site.url("/"));
		TabLayoutActivity first = SitePages.startApp(null);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wetter 2.0, Update", shadowOf(question).getTitle().toString());
		assertEquals(first.getString(R.string.update_message), shadowOf(question).getMessage().toString());
		// While the question is open, group does not yet point at this activity; it is set only
		// after an answer.
		assertNotSame(first, TabLayoutActivity.group);

		// The positive button takes the old data over.
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's work is posted to the main looper, which must run before the copy is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Yes copies the favoriten row into the new store.
		assertEquals("wien,graz", new DLL(app()).RetrieveData("favoriten", "localstorage"));
		// Yes also removes the old database.
		assertFalse(new DLL(app()).isOldDbAvailable());
		assertEquals(first, TabLayoutActivity.group);
		// After the answer the tabs are built, including the spec with tag tab8.
		assertTrue(shadowOf(first.getTabHost()).getSpecByTag("tab8") != null);

		// the next start goes straight to the tabs
		ShadowAlertDialog.reset();
		TabLayoutActivity second = SitePages.startApp(null);
		// A second start shows no question, because the old database is gone and isFirstTime is
		// stored as "true".
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(second, TabLayoutActivity.group);
		assertEquals("true", new DLL(app()).RetrieveData("isFirstTime", "generaldata"));
	}

	@Test
	public void noKeepsThePreviousDataAndOpensTheTabs() {
		makePreviousVersionDatabase();
		TabLayoutActivity first = SitePages.startApp(null);
		// The negative button keeps the previous data where it is.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No still records the first start as done.
		assertEquals("true", new DLL(app()).RetrieveData("isFirstTime", "generaldata"));
		// With No, the old favoriten row is not copied into the new store.
		assertNull(new DLL(app()).RetrieveData("favoriten", "localstorage"));
		assertEquals(first, TabLayoutActivity.group);

		ShadowAlertDialog.reset();
		SitePages.startApp(null);
		// A second start asks nothing after No either.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void thePageGetsTheDevicesLocation() throws Exception {
		HomeActivity home = site.startAt("/");
		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.2082);
		fix.setLongitude(16.3738);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// A wetterJS URL is consumed (true), so the web view never loads it; the name in
		// parentheses becomes the callback.
		assertTrue(client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://getGeolocation(showPosition)"));
		JSONObject answer = answer("showPosition");
		assertEquals("true", answer.getString("success"));
		assertEquals("48.2082", answer.getJSONObject("result").getString("lat"));
		// The answer carries the GPS fix set above: 48.2082 and 16.3738.
		assertEquals("16.3738", answer.getJSONObject("result").getString("lng"));

		// a fix of another provider, found through LocationManagement
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(47.07);
		network.setLongitude(15.44);
		// With the GPS fix cleared, an enabled network provider with its own fix must be found
		// instead; the answer then carries that fix's 47.07.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://getGeolocation(here)");
		assertEquals("47.07", answer("here").getJSONObject("result").getString("lat"));
	}

	@Test
	public void aFailingLocationAnswersTheError() throws Exception {
		HomeActivity home = site.startAt("/");
		// a device without a location service
		((ShadowContextImpl) Shadow.extract(home.getBaseContext())).removeSystemService(Context.LOCATION_SERVICE);
		// Without a location service the bridge still answers the callback, with success "false"
		// and an error entry.
		client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://getGeolocation(showPosition)");
		JSONObject answer = answer("showPosition");
		assertEquals("false", answer.getString("success"));
		assertTrue(answer.has("error"));
	}

	@Test
	public void thePageGetsOrientationAndConnection() throws Exception {
		HomeActivity home = site.startAt("/");
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://getOrientation(turned)");
		// Robolectric's default display rotation is reported as "0" degrees.
		assertEquals("0", answer("turned").getJSONObject("result").getString("degrees"));
		assertEquals("true", answer("turned").getString("success"));

		// the host's default network: connected, mobile, without a type name
		client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://getConnection(online)");
		// Robolectric's default active network is connected and mobile, and is reported as MOBILE.
		assertEquals("MOBILE", answer("online").getJSONObject("result").getString("connectionType"));
		// An Ethernet network, type constant 9, is not reported by name; the error carries the raw
		// type number.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://getConnection(online)");
		assertEquals("unnamed network type 9", answer("online").getString("error"));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://getConnection(online)");
		// With no active network the answer is a failure with the error "no connection".
		assertEquals("false", answer("online").getString("success"));
		assertEquals("no connection", answer("online").getString("error"));

		// without a callback name there is no answer
		String before = shadowOf(HomeActivity.webview).getLastLoadedUrl();
		// An empty callback name is still consumed (true) but nothing is loaded, so the last URL
		// stays the same.
		assertTrue(client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://getConnection()"));
		assertEquals(before, shadowOf(HomeActivity.webview).getLastLoadedUrl());
	}

	@Test
	public void jsonForThePageNestsObjectsAndSurvivesQuotes() throws Exception {
		// The value holds a single quote, double quotes and a backslash, each of which would break
		// a single-quoted javascript: literal unless escaped.
		ArrayList<BasicNameValuePair> inner = new ArrayList<>(Arrays.asList(new BasicNameValuePair("name", "Wiener's \"Stadt\" \\ 1")));
		// The inner JSON text goes in as a value and comes out as a nested object. note only
		// starts with a brace and stays a plain string.
		ArrayList<BasicNameValuePair> outer = new ArrayList<>(Arrays.asList(new BasicNameValuePair("result", Helper.getJSon(inner)),
				new BasicNameValuePair("note", "{kein JSON")));
		String literal = Helper.getJSon(outer);
		// Every single quote in the output is escaped, so removing each \' leaves none behind.
		assertFalse(literal.replace("\\'", "").contains("'"));
		// Unescaped the same way as in answer, the text parses back to the original values.
		JSONObject json = new JSONObject(literal.replaceAll("\\\\(.)", "$1"));
		assertEquals("Wiener's \"Stadt\" \\ 1", json.getJSONObject("result").getString("name"));
		assertEquals("{kein JSON", json.getString("note"));
	}

	@Test
	public void localStorageValuesAreMirroredInTheStore() {
		site.startAt("/");
		// writeData does not carry the value; the bridge loads JavaScript that reads localStorage
		// and passes the value back through DSR.
		assertTrue(client().shouldOverrideUrlLoading(HomeActivity.webview, "wetterJS://writeData(favoriten,1)"));
		assertEquals("javascript:var x=window.localStorage['favoriten']; DSR.receiveLocalStorageValueFromJs(\"favoriten\",x);",
				shadowOf(HomeActivity.webview).getLastLoadedUrl());

		dsr().receiveLocalStorageValueFromJs("favoriten", "wien,linz");
		assertEquals("wien,linz", new DLL(app()).RetrieveData("favoriten", "localstorage"));
		// Each receive overwrites the key's row, so "graz" replaces "wien,linz".
		dsr().receiveLocalStorageValueFromJs("favoriten", "graz");
		assertEquals("graz", new DLL(app()).RetrieveData("favoriten", "localstorage"));
		dsr().deleteLocalStorageValueFromJs("favoriten");
		// After the delete the row is gone, and RetrieveData gives null.
		assertNull(new DLL(app()).RetrieveData("favoriten", "localstorage"));
	}

	@Test
	public void aMeasurementIsCommittedThroughSpring() {
		site.startAt("/");
		dsr().commitSpring("seite", "wetter/wien");
		// The measurement is sent off the main thread, so the test runs the looper until its log
		// entry appears.
		SitePages.waitFor(() -> ShadowLog.getLogsForTag("SpringMobile").stream().anyMatch(item -> item.msg.contains("{seite=wetter/wien}")));
		String sent = ShadowLog.getLogsForTag("SpringMobile").get(0).msg;
		// The first SpringMobile entry holds the site, app and timeout the measurement is sent
		// with.
		assertTrue(sent, sent.contains("site=wetter.at app=a1-oe24 timeout=30s"));
	}

	@Test
	public void aLiveCamOpensTheLastVideoOfItsPage() {
		HomeActivity home = site.startAt("/");
		// The page has two player calls with different spacing around 'file'; the bridge must take
		// the last file value.
		site.pages.put("/cam", "<script>player({'file': \"http://cams.example/alt.mp4\"}); player({ 'file' : \"http://cams.example/wien.m3u8\" });</script>");
		site.pages.put("/bild", "<html>nur ein Bild</html>");
		// Clears the header list of startAt's requests, so index 0 below is the cam page's
		// request.
		site.requestHeaders.clear();
		dsr().showLiveCam(site.url("/cam"));
		// The cam page is fetched in the background, so the looper runs until the view intent is
		// started.
		SitePages.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent video = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://cams.example/wien.m3u8", video.getDataString());
		assertEquals("video/*", video.getType());
		// a page of another kind is asked for without the app's headers
		assertNull(site.requestHeaders.get(0).get("X-Wetter-WrapperVersion"));
		// The loading dialog is hidden once the fetch ends.
		SitePages.waitFor(() -> ShadowLog.getLogsForTag("Wetter.at").stream().anyMatch(item -> item.msg.equals("ShowLoadingDialog(): false")));

		dsr().showLiveCam(site.url("/bild"));
		SitePages.waitFor(() -> ShadowLog.getLogsForTag("Wetter.at").stream().filter(item -> item.msg.equals("ShowLoadingDialog(): false")).count() == 2);
		// A page without a player call starts nothing; waiting for the second hide log first makes
		// sure that fetch is over.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
