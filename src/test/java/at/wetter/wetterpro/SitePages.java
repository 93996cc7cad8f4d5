package at.wetter.wetterpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The site for a test: a loopback page server on a free port (the hosts file points the site's host
 * name at 127.0.0.1), and the host's part of starting the app's tabs, which Robolectric's TabHost
 * does not do.
 */
public class SitePages implements AutoCloseable {

	public final Map<String, String> pages = new ConcurrentHashMap<>();
	final List<Map<String, List<String>>> requestHeaders = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public SitePages() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requestHeaders.add(exchange.getRequestHeaders());
			String page = pages.get(exchange.getRequestURI().getPath());
			byte[] body = (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** a URL of the site's host on this server's port */
	public String url(String path) {
		return "http://" + Helper.getDomain(null) + ":" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** starts the app as the device does: its normal (install-time) permissions granted */
	public static TabLayoutActivity startApp(Intent intent) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		return Robolectric.buildActivity(TabLayoutActivity.class, intent).setup().get();
	}

	/** starts the app with its home tab showing the page at path of this site, loaded to the end */
	HomeActivity startAt(String path) {
		TabHelper.setURL(url(path));
		HomeActivity home = startCurrentTab(startApp(null));
		finishLoading(home, "");
		return home;
	}

	/** waits for the tab's page whose HTML holds text, and finishes loading it as the web view would */
	static void finishLoading(HomeActivity home, String text) {
		WWebView view = home.findViewById(R.id.wWebView1);
		waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null && shadowOf(view).getLastLoadDataWithBaseURL().data.contains(text));
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
	}

	/** starts the current tab's HomeActivity from its spec's intent, with the tab activity as parent */
	static HomeActivity startCurrentTab(TabLayoutActivity tabs) {
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(spec).getContentAsIntent());
		shadowOf(home.get()).setParent(tabs);
		return home.setup().get();
	}

	/** runs the main looper until the condition holds (background downloads post their results to it) */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
