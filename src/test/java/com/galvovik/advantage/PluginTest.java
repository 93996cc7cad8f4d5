package com.galvovik.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;

import at.wetter.wetterpro.SitePages;

import com.galvovik.advantage.util.ENUM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Issue 7: the Advantage plugin's commands and MRAID 2.0, as the ad web view delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	/**
	 * Built anew before each test, so ads, events and server pages are never shared between tests.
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

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private Advantage advantageAd() {
		// The script mentions new Advantage, which makes the Advantage plugin the active one once
		// the page has finished.
		return fixture.loaded("<html><script>new Advantage();</script></html>");
	}

	private static AdvantagePluginJSBridge advantage(Advantage ad) {
		// The cast holds only when the Advantage plugin is active; on an MRAID ad it throws
		// ClassCastException.
		return (AdvantagePluginJSBridge) ad.getActivePlugin().getJSBridge();
	}

	private static MraidPluginJSBridge mraid(Advantage ad) {
		return (MraidPluginJSBridge) ad.getActivePlugin().getJSBridge();
	}

	/** the JSON handed to the creative's callback name(%@), as the last injection gave it */
	private static JSONObject callback(String name) throws Exception {
		// Scans from the newest injection backwards, so a repeated callback name yields its latest
		// result; for move({"a":1}) it drops "move(" and the final ")" and parses {"a":1}.
		List<String> injected = AdFixture.injected();
		for (int i = injected.size() - 1; i >= 0; i--)
			if (injected.get(i).startsWith(name + "("))
				return new JSONObject(injected.get(i).substring(name.length() + 1, injected.get(i).length() - 1));
		// The failure message lists every injection, which shows what was sent instead.
		throw new AssertionError("no call of " + name + " in " + injected);
	}

	private static void feature(String name) {
		// Turns the named hardware feature on in the package manager shadow, which is where the
		// SDK's feature checks look.
		shadowOf(app().getPackageManager()).setSystemFeature(name, true);
	}

	// ---------------------------------------------------------------- Advantage plugin

	@Test
	public void adopenExpandsTwoPartAndAdcloseCollapses() {
		Advantage ad = advantageAd();
		fixture.site.pages.put("/gross", "<html>new Advantage gross</html>");
		// adopen with a URL expands two-part and non-modal, and the first creative is told
		// invisible.
		advantage(ad).adopen(fixture.site.url("/gross"), 300, 400);
		AdFixture.idle();
		assertEquals(ENUM.STATES.EXPANDED, ad.getState());
		assertEquals(ENUM.AD_TYPES.TWO_PART, ad.getAdType());
		assertFalse(ad.getExpandProperties().isModal);
		assertTrue(AdFixture.wasInjected("ADvantage_fireEvent('invisible')"));
		SitePages.waitFor(() -> shadowOf(ad.getTwoPartAdWebView()).getLastLoadDataWithBaseURL() != null);

		// The first adclose only collapses the expansion back to DEFAULT; a second adclose in
		// DEFAULT hides the ad and reports adClosed.
		advantage(ad).adclose();
		AdFixture.idle();
		assertEquals(ENUM.STATES.DEFAULT, ad.getState());
		advantage(ad).adclose();
		AdFixture.idle();
		assertEquals(ENUM.STATES.HIDDEN, ad.getState());
		assertTrue(fixture.events.contains("adClosed"));
	}

	@Test
	public void browserMapsSmsAndVideoOpenTheirApps() {
		Advantage ad = advantageAd();
		advantage(ad).adopensafari("http://example.org/shop");
		assertEquals("http://example.org/shop", AdFixture.nextStarted().getDataString());
		// Text that is not a link starts nothing.
		advantage(ad).adopenbrowser("kein link");
		assertNull(AdFixture.nextStarted());

		// Coordinates become a geo: URI; an address with undefined as second argument becomes a
		// query on 0,0; a latitude of 95 lies outside the valid range and starts nothing.
		advantage(ad).admaps("48.2", "16.37");
		assertEquals("geo:48.2,16.37", AdFixture.nextStarted().getDataString());
		advantage(ad).adgooglemaps("Stephansplatz 1", "undefined");
		assertEquals("geo:0,0?q=Stephansplatz 1", AdFixture.nextStarted().getDataString());
		advantage(ad).admaps("95", "16");
		assertNull(AdFixture.nextStarted());

		// The number goes into the address extra and the text into sms_body, and once the caller
		// forbids SMS no activity starts.
		advantage(ad).adsms("0664123", "Hallo");
		Intent sms = AdFixture.nextStarted();
		assertEquals("0664123", sms.getStringExtra("address"));
		assertEquals("Hallo", sms.getStringExtra("sms_body"));
		ad.setPermittedAndSupportedFeature(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.SMS, false);
		advantage(ad).adsms("0664123", "Hallo");
		assertNull(AdFixture.nextStarted());

		// The videourl parameter is decoded into the intent's data; without that parameter nothing
		// starts.
		shadowOf(ad.getAdWebView()).getWebViewClient().shouldOverrideUrlLoading(ad.getAdWebView(), "advantage://adopenvideo?videourl=http%3A%2F%2Fexample.org%2Ffilm.mp4");
		assertEquals("http://example.org/film.mp4", AdFixture.nextStarted().getDataString());
		shadowOf(ad.getAdWebView()).getWebViewClient().shouldOverrideUrlLoading(ad.getAdWebView(), "advantage://adopenvideo");
		assertNull(AdFixture.nextStarted());
	}

	@Test
	public void calendarEntriesCarryTheirOccurrenceAndEnd() {
		Advantage ad = advantageAd();
		// The string undefined marks an absent argument. everyweek becomes a weekly rule on the
		// start's weekday, and the two hours between start and end appear as the difference
		// between endTime and beginTime.
		advantage(ad).adaddcalendar("Wetterfest", "2026-12-24T18:00", "everyweek", "2026-12-24T20:00", "undefined", "Wien", "undefined");
		Intent event = AdFixture.nextStarted();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("Wetterfest", event.getStringExtra("title"));
		assertEquals("FREQ=WEEKLY;BYDAY=TH", event.getStringExtra("rrule"));
		assertEquals(2L * 60 * 60 * 1000, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));
		assertEquals("Wien", event.getStringExtra("eventLocation"));

		// A start without a time gives an all-day entry, and onetime adds no recurrence rule.
		advantage(ad).adaddcalendar("Ganztags", "2026-12-31", "onetime", "undefined", "undefined", "undefined", "undefined");
		Intent allDay = AdFixture.nextStarted();
		assertTrue(allDay.getBooleanExtra("allDay", false));
		assertNull(allDay.getStringExtra("rrule"));
		// without a title or occurrence there is no entry
		advantage(ad).adaddcalendar("undefined", "2026-12-31", "onetime", "", "", "", "");
		assertNull(AdFixture.nextStarted());
	}

	/** records the contact rows the SDK writes */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so the test can read what the provider instance records; the contact test clears
		 * it before registering the provider.
		 */
		static final List<String> rows = new ArrayList<>();
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		/**
		 * Each insert records the URI's last path segment and the values, and returns a URI ending
		 * in the new row count.
		 */
		public Uri insert(Uri uri, ContentValues values) { rows.add(uri.getLastPathSegment() + " " + values); return Uri.withAppendedPath(uri, String.valueOf(rows.size())); }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void aContactIsAddedWithItsPermissions() {
		Contacts.rows.clear();
		// Registered under the contacts authority, the provider receives the SDK's inserts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Advantage ad = advantageAd();
		// Without the read and write contact permissions nothing is written.
		advantage(ad).adaddcontact("Anna", "Berger", "Wetter GmbH", "0664123", "anna@example.org");
		assertTrue(Contacts.rows.isEmpty());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		advantage(ad).adaddcontact("Anna", "Berger", "Wetter GmbH", "0664123", "anna@example.org");
		String written = Contacts.rows.toString();
		// Phone, email and name each appear as a data1 value, the first and last name joined by a
		// space.
		assertTrue(written, written.contains("data1=0664123"));
		assertTrue(written.contains("data1=anna@example.org"));
		assertTrue(written.contains("data1=Anna Berger"));
		// the phone is required
		int rows = Contacts.rows.size();
		advantage(ad).adaddcontact("Anna", "Berger", "", "", "");
		assertEquals(rows, Contacts.rows.size());
	}

	@Test
	public void resizeCustomCloseAndStorePictureByLink() throws Exception {
		Advantage ad = advantageAd();
		// adresize by link takes dp values, so the stored width is 300 multiplied by the density.
		shadowOf(ad.getAdWebView()).getWebViewClient().shouldOverrideUrlLoading(ad.getAdWebView(), "advantage://adresize?width=300&height=250");
		AdFixture.idle();
		assertEquals(ENUM.STATES.RESIZED, ad.getState());
		assertEquals((int) (300 * ad.getHelper().getDensity()), ad.getResizeProperties().width);
		assertTrue(fixture.events.contains("adResized"));

		shadowOf(ad.getAdWebView()).getWebViewClient().shouldOverrideUrlLoading(ad.getAdWebView(), "advantage://usecustomclose");
		// usecustomclose needs no parameters to switch the custom close on.
		assertTrue(ad.getUseCustomClose());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The page's body is nine characters, so the single stored picture must be nine bytes
		// long.
		fixture.site.pages.put("/bild.jpg", "JPEGDATEN");
		// The picture URL is encoded into the url parameter; storing asks in a dialog first, so
		// the positive button is clicked before the file is awaited.
		shadowOf(ad.getAdWebView()).getWebViewClient().shouldOverrideUrlLoading(ad.getAdWebView(), "advantage://adstorepicture?url=" + Uri.encode(fixture.site.url("/bild.jpg")));
		AdFixture.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AdFixture.idle();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		SitePages.waitFor(() -> pictures.listFiles() != null && pictures.listFiles().length == 1 && pictures.listFiles()[0].length() == 9);
	}

	@Test
	public void theCreativeAsksVersionConnectionRotationAndSizes() throws Exception {
		Advantage ad = advantageAd();
		// %@ in the callback name marks where the JSON result is inserted.
		advantage(ad).JSBridge_getVersion("version(%@)");
		JSONObject version = callback("version");
		assertEquals("success", version.getString("status"));
		assertEquals("getVersion", version.getString("nativeCallbackName"));
		assertEquals("02.04.05.00", version.getJSONObject("result").getString("version"));

		advantage(ad).JSBridge_getConnection("net(%@)");
		assertNotNull(callback("net").getJSONObject("result").getString("connection"));
		advantage(ad).JSBridge_getRotation("turn(%@)");
		assertEquals(0, callback("turn").getJSONObject("result").getInt("rotation"));
		advantage(ad).JSBridge_getWebViewDimension("size(%@)");
		// The height is reported in dp: the view's pixel height divided by the density cast to an
		// int.
		assertEquals(ad.getAdWebView().getHeight() / (int) ad.getHelper().getDensity(), callback("size").getJSONObject("result").getInt("height"));

		// Inside a link the callback is percent-encoded, %25%40 standing for %@, and is decoded
		// before use.
		shadowOf(ad.getAdWebView()).getWebViewClient().shouldOverrideUrlLoading(ad.getAdWebView(), "advantage://getMaxWebviewDimension?onSuccess=max(%25%40)");
		assertTrue(callback("max").getJSONObject("result").getInt("width") > 0);
		shadowOf(ad.getAdWebView()).getWebViewClient().shouldOverrideUrlLoading(ad.getAdWebView(), "advantage://getSupportedFeatures?onSuccess=can(%25%40)");
		// supportsSMS arrives as the string true, not as a JSON boolean.
		assertEquals("true", callback("can").getJSONObject("result").getString("supportsSMS"));
	}

	@Test
	public void theAccelerometerAnswersWithReadingsUntilStopped() throws Exception {
		// The accelerometer needs both the system feature and a sensor registered with the sensor
		// manager shadow.
		feature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
		SensorManager sensors = (SensorManager) fixture.activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Advantage ad = advantageAd();
		// The options JSON asks for a frequency of 100, and the listener registered is the
		// helper's accelerationListener.
		advantage(ad).JSBridge_getAcceleration("move(%@)", "fail(%@)", "{\"frequency\":100}");
		assertTrue(shadowOf(sensors).hasListener(ad.getHelper().accelerationListener));
		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {1.5f, 0, 9.8f}).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
		// The x reading of 1.5 reaches the creative as result.axis.x.
		assertEquals(1.5, callback("move").getJSONObject("result").getJSONObject("axis").getDouble("x"), 0.001);

		advantage(ad).JSBridge_stopAcceleration();
		// Stopping unregisters the listener and sets the helper's field to null.
		assertNull(ad.getHelper().accelerationListener);
	}

	@Test
	public void sensorErrorsReachTheErrorCallbackUnderTheirOwnName() throws Exception {
		Advantage ad = advantageAd();
		// not permitted: no answer at all
		advantage(ad).JSBridge_getGyro("ok(%@)", "gyroFailed(%@)", null);
		assertFalse(AdFixture.wasInjected("gyroFailed("));

		// permitted, but the device has no GPS
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
		// Without the GPS feature the error callback gets status error, the command name as
		// nativeCallbackName, a fixed error code and a message naming GPS.
		advantage(ad).JSBridge_getGeoLocation("ok(%@)", "noGps(%@)", "{}");
		JSONObject error = callback("noGps");
		assertEquals("error", error.getString("status"));
		assertEquals("getGeoLocation", error.getString("nativeCallbackName"));
		assertEquals("ErrorCodeX", error.getString("errorcode"));
		assertEquals("This feature (GPS) is not supported by this device.", error.getString("errormsg"));

		// a provider that goes off
		feature(PackageManager.FEATURE_LOCATION_GPS);
		advantage(ad).JSBridge_getGeoLocation("ok(%@)", "off(%@)", "{}");
		// The listener reports the disabled provider by name in errormsg.
		ad.getHelper().geoLocationListener.onProviderDisabled("gps");
		assertEquals("onProviderDisabled: provider=gps", callback("off").getString("errormsg"));

		// no location provider at all
		LocationManager locations = (LocationManager) fixture.activity.getSystemService(Context.LOCATION_SERVICE);
		// With every provider removed the request for updates fails, and its message goes to the
		// error callback.
		for (String provider : locations.getAllProviders())
			shadowOf(locations).removeProvider(provider);
		advantage(ad).JSBridge_getGeoLocation("ok(%@)", "none(%@)", "{}");
		assertTrue(callback("none").getString("errormsg").startsWith("start: Cannot request location updates."));
	}

	@Test
	public void theLocationAnswersWithFixes() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		feature(PackageManager.FEATURE_LOCATION_GPS);
		Advantage ad = advantageAd();
		// enableHighAccuracy is passed with the fine location permission and the GPS feature
		// already granted.
		advantage(ad).JSBridge_getGeoLocation("where(%@)", "fail(%@)", "{\"enableHighAccuracy\":true}");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.2);
		fix.setLongitude(16.37);
		fix.setBearing(90);
		// The simulated fix's latitude comes back unchanged and its bearing of 90 comes back as
		// heading.
		shadowOf((LocationManager) fixture.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AdFixture.idle();
		JSONObject where = callback("where").getJSONObject("result");
		assertEquals(48.2, where.getDouble("latitude"), 0.0001);
		assertEquals(90, where.getDouble("heading"), 0.0001);
		// Stopping clears the helper's geoLocationListener.
		advantage(ad).JSBridge_stopGeoLocation();
		assertNull(ad.getHelper().geoLocationListener);
	}

	@Test
	public void commandsBeforeInitRunAfterItAndVisibilityReachesTheCreative() {
		Advantage ad = fixture.newAd();
		ad.showAd();
		fixture.waitForEvent("adError");
		// No plugin is active before a page loads, so the Advantage plugin is taken from the
		// registered ones.
		AdvantagePlugin plugin = null;
		for (com.galvovik.advantage.plugin.Plugin p : ad.getRegisteredPlugins())
			if (p instanceof AdvantagePlugin)
				plugin = (AdvantagePlugin) p;
		((AdvantagePluginJSBridge) plugin.getJSBridge()).adopenbrowser("http://example.org/frueh");
		assertNull(AdFixture.nextStarted());
		fixture.load(ad, "<html>new Advantage</html>");
		assertEquals("http://example.org/frueh", AdFixture.nextStarted().getDataString());

		// Each change of the view's visibility injects the matching event as the latest injection.
		ad.setVisibility(View.INVISIBLE);
		List<String> injected = AdFixture.injected();
		assertEquals("ADvantage_fireEvent('invisible')", injected.get(injected.size() - 1));
		ad.setVisibility(View.VISIBLE);
		injected = AdFixture.injected();
		assertEquals("ADvantage_fireEvent('visible')", injected.get(injected.size() - 1));
	}

	// ---------------------------------------------------------------- MRAID

	private Advantage mraidAd() {
		// The script source naming mraid.js makes the MRAID plugin the active one.
		return fixture.loaded("<html><head><script src=\"mraid.js\"></script></head></html>");
	}

	@Test
	public void initTellsTheCreativeSizesPositionsSupportsAndStateThenReady() {
		Advantage ad = mraidAd();
		List<String> injected = AdFixture.injected();
		// Initialisation sends screen and maximum sizes, both positions, the supported features
		// and the default state, then ready last; storePicture is false here with no storage
		// permission granted.
		String all = String.join("\n", injected);
		assertTrue(all, all.contains("mraid.setScreenSize({width:"));
		assertTrue(all.contains("mraid.setMaxSize({width:"));
		assertTrue(all.contains("mraid.setCurrentPosition({x:"));
		assertTrue(all.contains("mraid.setDefaultPosition({x:"));
		assertTrue(all.contains("mraid.setSupports(\"sms\",true)"));
		assertTrue(all.contains("mraid.setSupports(\"storePicture\",false)"));
		assertTrue(all.contains("mraid.setState(\"default\");"));
		assertEquals("mraid.fireEvent(\"ready\");", injected.get(injected.size() - 1));
		assertEquals(ENUM.STATES.DEFAULT, ad.getState());
	}

	@Test
	public void mraidOpenAndCloseAndVideo() {
		Advantage ad = mraidAd();
		mraid(ad).open("http://example.org/ziel");
		assertEquals("http://example.org/ziel", AdFixture.nextStarted().getDataString());
		mraid(ad).playVideo("http://example.org/film.mp4");
		assertEquals("http://example.org/film.mp4", AdFixture.nextStarted().getDataString());
		// Close from the default state hides the ad, tells the creative hidden and reports
		// adClosed.
		mraid(ad).close();
		AdFixture.idle();
		assertEquals(ENUM.STATES.HIDDEN, ad.getState());
		assertTrue(AdFixture.wasInjected("mraid.setState(\"hidden\");"));
		assertTrue(fixture.events.contains("adClosed"));
	}

	@Test
	public void mraidExpandNeedsItsPropertiesThenExpandsOneOrTwoPart() {
		Advantage ad = mraidAd();
		mraid(ad).expand("undefined");
		// Expanding before any expand properties are set is answered with an MRAID error event.
		assertTrue(AdFixture.wasInjected("mraid.fireErrorEvent(\"Bad timing, expand properties are not set yet.\", \"expand\");"));

		// Properties arrive as a query string, and useCustomClose=true reaches the ad at once.
		mraid(ad).setExpandProperties("width=320&height=480&useCustomClose=true&isModal=true");
		assertTrue(ad.getUseCustomClose());
		mraid(ad).expand("undefined");
		AdFixture.idle();
		assertEquals(ENUM.STATES.EXPANDED, ad.getState());
		assertEquals(ENUM.AD_TYPES.ONE_PART, ad.getAdType());
		assertTrue(AdFixture.wasInjected("mraid.setState(\"expanded\");"));
		// A second expand while expanded is refused with an error event.
		mraid(ad).expand("undefined");
		assertTrue(AdFixture.wasInjected("mraid.fireErrorEvent(\"Cannot expand creative in this state.\", \"expand\");"));
		mraid(ad).close();
		AdFixture.idle();
		assertEquals(ENUM.STATES.DEFAULT, ad.getState());

		// with a URL: two-part
		mraid(ad).setExpandProperties("width=320&height=480&useCustomClose=false&isModal=true");
		fixture.site.pages.put("/gross", "<html>mraid.js gross</html>");
		// Injections are counted first, so only those after this expand are searched for the
		// expanded state.
		int before = AdFixture.injected().size();
		mraid(ad).expand(fixture.site.url("/gross"));
		AdFixture.idle();
		assertEquals(ENUM.AD_TYPES.TWO_PART, ad.getAdType());
		assertTrue(AdFixture.injected().subList(before, AdFixture.injected().size()).contains("mraid.setState(\"expanded\");"));
		SitePages.waitFor(() -> shadowOf(ad.getTwoPartAdWebView()).getLastLoadDataWithBaseURL() != null);
		// the properties with a URL as JSON
		ad.getExpandProperties().url = fixture.site.url("/gross");
		// toJSONObject writes a set URL under the key url.
		assertEquals(fixture.site.url("/gross"), ad.getExpandProperties().toJSONObject().optString("url"));
	}

	@Test
	public void mraidResizeChecksItsProperties() {
		Advantage ad = mraidAd();
		mraid(ad).resize();
		assertTrue(AdFixture.wasInjected("Bad timing, resize properties are not set yet."));
		// A width of 30 is below the 50 by 50 minimum.
		mraid(ad).setResizeProperties("width=30&height=250&offsetX=0&offsetY=0&customClosePosition=top-right&allowOffscreen=false");
		assertTrue(AdFixture.wasInjected("A resized ad must be at least 50x50 pixels."));
		// An offset of -400 with offscreen allowed would move the top-left close area off the
		// screen.
		mraid(ad).setResizeProperties("width=300&height=250&offsetX=-400&offsetY=0&customClosePosition=top-left&allowOffscreen=true");
		assertTrue(AdFixture.wasInjected("Close area of the creative should always remain visible to the end user"));

		mraid(ad).setResizeProperties("width=300&height=250&offsetX=10&offsetY=10&customClosePosition=top-right&allowOffscreen=false");
		mraid(ad).resize();
		AdFixture.idle();
		assertEquals(ENUM.STATES.RESIZED, ad.getState());
		assertTrue(AdFixture.wasInjected("mraid.setState(\"resized\");"));
		assertTrue(fixture.events.contains("adResized"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theCloseAreaOfAnOffscreenResizeIsFiftyDpOnADenseScreen() {
		// xhdpi doubles every dp value, so the 50 dp close area takes 100 px.
		Advantage ad = mraidAd();
		// 600 px wide at x -520 px: its right edge is at 80 px, too close for the 100 px close area
		mraid(ad).setResizeProperties("width=300&height=250&offsetX=-260&offsetY=0&customClosePosition=top-right&allowOffscreen=true");
		assertTrue(AdFixture.wasInjected("Close area of the creative should always remain visible to the end user"));
	}

	@Test
	public void mraidOrientationCalendarAndPicture() throws Exception {
		Advantage ad = mraidAd();
		// Landscape with changes disallowed locks the activity to landscape; none with changes
		// allowed releases it to unspecified.
		mraid(ad).setOrientationProperties("allowOrientationChange=false&forceOrientation=landscape");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, fixture.activity.getRequestedOrientation());
		mraid(ad).setOrientationProperties("allowOrientationChange=true&forceOrientation=none");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, fixture.activity.getRequestedOrientation());

		// The description becomes the title and everyday a daily rule.
		mraid(ad).createCalendarEntry("{\"description\":\"Sturmwarnung\",\"start\":\"2026-12-24T18:00+01:00\",\"end\":\"2026-12-24T19:00+01:00\",\"recurrence\":\"everyday\"}");
		Intent event = AdFixture.nextStarted();
		assertEquals("Sturmwarnung", event.getStringExtra("title"));
		assertEquals("FREQ=DAILY", event.getStringExtra("rrule"));
		// Unparsable JSON is reported to the creative as an error event for createcalendarevent.
		mraid(ad).createCalendarEntry("{kaputt");
		assertTrue(AdFixture.wasInjected("mraid.fireErrorEvent(\"Could not create calendar event.\", \"createcalendarevent\");"));

		// storing a picture asks first, and needs the storage permission
		mraid(ad).storePicture(fixture.site.url("/bild.jpg"));
		AdFixture.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AdFixture.idle();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// No storage permission is granted in this test, so even after the positive answer the
		// pictures directory stays empty or absent.
		assertTrue(pictures.listFiles() == null || pictures.listFiles().length == 0);
	}

	@Test
	public void mraidHearsStateViewableAndSizeChanges() {
		Advantage ad = mraidAd();
		// Pause and resume reach MRAID as setViewable false and then true, the latter as the
		// newest injection.
		ad.setActivityState(Advantage.ActivityState.PAUSE);
		assertTrue(AdFixture.wasInjected("mraid.setViewable(\"false\");"));
		ad.setActivityState(Advantage.ActivityState.RESUME);
		List<String> injected = AdFixture.injected();
		assertEquals("mraid.setViewable(\"true\");", injected.get(injected.size() - 1));

		// A size change to 600 by 300 px is sent in dp, divided by the integer density; at density
		// 2 that would be 300 by 150.
		ad.getAdWebView().onSizeChanged(600, 300, 320, 150);
		int density = (int) ad.getHelper().getDensity();
		assertTrue(AdFixture.injected().toString(), AdFixture.wasInjected(",width:" + 600 / density + ",height:" + 300 / density + "});"));
	}
}
