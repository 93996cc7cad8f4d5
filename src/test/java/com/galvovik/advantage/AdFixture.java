package com.galvovik.advantage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import at.wetter.wetterpro.SitePages;

import com.galvovik.advantage.util.ENUM;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * An app's activity with an ad in it, the ad's events, and a loopback server for the ad's pages.
 * Ads behind the licence check are loaded as Core loads them once authenticated.
 */
class AdFixture implements EventHandler, AutoCloseable {

	final List<String> events = new CopyOnWriteArrayList<>();
	final Activity activity;
	final SitePages site;

	AdFixture() throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		site = new SitePages();
	}

	@Override
	public void close() {
		site.close();
	}

	Advantage newAd() {
		Advantage ad = new Advantage(activity, "LICENCE-KEY", "4711", "banner");
		ad.setDebugEnabled(true);
		ad.setEventHandler(this);
		activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
		return ad;
	}

	/** a banner whose licence was refused, then its page loaded and finished as the web view does */
	Advantage loaded(String html) {
		Advantage ad = newAd();
		ad.showAd();
		waitForEvent("adError");
		load(ad, html);
		return ad;
	}

	void load(Advantage ad, String html) {
		site.pages.put("/ad", html);
		WebView view = ad.getActiveWebView();
		ad.load(site.url("/ad"));
		SitePages.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null || shadowOf(view).getLastLoadData() != null);
		shadowOf(view).getWebViewClient().onPageFinished(view, site.url("/ad"));
		idle();
	}

	void waitForEvent(String prefix) {
		SitePages.waitFor(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
	}

	/** the next activity an ad started, once the handler's messages have run */
	static Intent nextStarted() {
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the JavaScript injected into the ad so far (the SDK's debug log) */
	static List<String> injected() {
		idle();
		return ShadowLog.getLogsForTag("ADvantage").stream().filter(item -> item.msg.startsWith("JS INJECT: "))
				.map(item -> item.msg.substring("JS INJECT: ".length())).collect(Collectors.toList());
	}

	static boolean wasInjected(String js) {
		return injected().stream().anyMatch(s -> s.contains(js));
	}

	@Override
	public void adLoaded(ENUM.LOADING_STATUS status) {
		events.add("adLoaded " + status);
	}

	@Override
	public void adNotify(Object object) {
		events.add("adNotify " + object);
	}

	@Override
	public void adExpanded() {
		events.add("adExpanded");
	}

	@Override
	public void adResized() {
		events.add("adResized");
	}

	@Override
	public void adError(String errorText) {
		events.add("adError " + errorText);
	}

	@Override
	public void adClosed() {
		events.add("adClosed");
	}
}
