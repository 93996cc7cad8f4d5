/*
 * Stand-in for the audience-measurement SDK (its measurement server is outside this machine).
 * It sends nothing: each commit logs the measurement it would send.
 */
package de.spring.mobile;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class SpringMobile {

	private static final String TAG = "SpringMobile";

	private final String appId;
	private final String site;
	private int timeout;
	private boolean debug;

	public SpringMobile(String appId, String site, Context context) {
		this.appId = appId;
		this.site = site;
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void commit(Map<String, Object> params) {
		Log.i(TAG, "commit site=" + site + " app=" + appId + " timeout=" + timeout + "s debug=" + debug + " " + params);
	}
}
