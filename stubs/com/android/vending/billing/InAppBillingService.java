/*
 * Stand-in for the app store's in-app billing service, which is not on this machine.
 * It answers as the store does for a user who has paid nothing: no item is owned, and the
 * purchase screen ends cancelled by the user. Only a test's own call (setOwned, setPaying)
 * makes it answer paid.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppBillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;

	// purchase data by SKU
	private static final Map<String, String> owned = new LinkedHashMap<String, String>();
	private static boolean paying = false;

	public static int isBillingSupported(String packageName, String type) {
		return RESULT_OK;
	}

	public static Bundle getPurchases(String packageName, String type) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		return bundle;
	}

	public static Bundle getBuyIntent(String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		if (owned.containsKey(sku)) {
			bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
			return bundle;
		}
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putParcelable("BUY_INTENT", new Intent("com.android.vending.billing.PURCHASE")
				.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload));
		return bundle;
	}

	/**
	 * The store's purchase screen for a buy intent: the data it hands back to the app
	 * (with Activity.RESULT_OK). Cancelled, unless a test has called setPaying(true).
	 */
	public static Intent purchase(Intent buyIntent) {
		Intent data = new Intent();
		if (!paying)
			return data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		String sku = buyIntent.getStringExtra("sku");
		setOwned(sku, buyIntent.getStringExtra("developerPayload"), 0);
		return data.putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", owned.get(sku));
	}

	/** test only: the user owns sku (purchase state 0 bought, 2 refunded) */
	public static void setOwned(String sku, String developerPayload, int purchaseState) {
		try {
			owned.put(sku, new JSONObject().put("productId", sku).put("purchaseState", purchaseState)
					.put("developerPayload", developerPayload).toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** test only: purchase screens complete (true) or are cancelled (false) */
	public static void setPaying(boolean pays) {
		paying = pays;
	}

	/** test only: back to unpaid */
	public static void clear() {
		owned.clear();
		paying = false;
	}
}
