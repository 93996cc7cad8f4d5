/*
 * Parses the store's purchase JSON once in the constructor. It keeps the raw text for toString,
 * and the product id, purchase state and developer payload for Inventory and for checking
 * purchases.
 */
package at.wetter.wetterpro.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * an in-app purchase, as the store describes it in JSON
 */
public class Purchase {
	private String mOriginalJson;
	private String mSku;
	private int mPurchaseState;
	private String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// Missing fields do not throw: productId becomes an empty string, purchaseState becomes 0
		// and the payload becomes null.
		mSku = o.optString("productId");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload", null);
	}

	public String getSku() {
		return mSku;
	}

	/** 0 = purchased, 1 = canceled, 2 = refunded */
	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
