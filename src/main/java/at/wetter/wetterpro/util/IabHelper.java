/*
 * Wraps the store's billing service for one-time items. startSetup reports at once whether billing
 * is supported, and queryInventoryAsync fills an Inventory from the owned-items list.
 * launchPurchaseFlow starts the buy screen, whose answer must be routed back through
 * handleActivityResult. Every outcome reaches the caller as an IabResult holding the store's
 * response code, or IABHELPER_BAD_RESPONSE when data fails to parse. Between launch and result the
 * helper keeps one pending purchase listener and its request code; dispose drops that listener and
 * stops inventory answers from being delivered.
 */
package at.wetter.wetterpro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

/**
 * The app's in-app billing helper: sets billing up, queries the items the user owns and runs the
 * purchase flow with the app store's billing service. Purchases are checked by their developer
 * payload (TabLayoutActivity), not by signature, so the public key is not used.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int IABHELPER_BAD_RESPONSE = -1002;

	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private Context mContext;
	private boolean mDebugLog = false;
	private boolean mDisposed = false;
	/**
	 * This is the request code of the running purchase flow; handleActivityResult ignores results
	 * that carry any other code.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		int response = InAppBillingService.isBillingSupported(mContext.getPackageName(), ITEM_TYPE_INAPP);
		logDebug("Billing supported: response " + response);
		listener.onIabSetupFinished(new IabResult(response,
				response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing is not available."));
	}

	/**
	 * asks the store for the owned items on a worker thread and answers on the caller's thread
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// The Handler is created on the calling thread, so that thread must have a Looper, and the
		// listener runs there rather than on the worker.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				final IabResult result = queryPurchases(inv);
				handler.post(new Runnable() {
					public void run() {
						// If the helper was disposed while the query ran, the answer is dropped
						// without notice.
						if (!mDisposed)
							listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(Inventory inv) {
		Bundle owned = InAppBillingService.getPurchases(mContext.getPackageName(), ITEM_TYPE_INAPP);
		int response = owned.getInt(RESPONSE_CODE);
		logDebug("Owned items: response " + response);
		if (response != BILLING_RESPONSE_RESULT_OK)
			return new IabResult(response, "Error refreshing inventory.");
		try {
			// One entry that fails to parse fails the whole refresh with IABHELPER_BAD_RESPONSE,
			// but purchases parsed before it stay in the Inventory the listener still receives.
			for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
				inv.addPurchase(new Purchase(purchaseData));
		} catch (Exception e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing the owned items.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		Bundle buy = InAppBillingService.getBuyIntent(mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
		int response = buy.getInt(RESPONSE_CODE);
		logDebug("Buy intent for " + sku + ": response " + response);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
			return;
		}
		// The request code and listener are stored only once the buy intent was obtained; after a
		// failed response the listener has already been told and no flow is pending.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult((Intent) buy.getParcelable("BUY_INTENT"), requestCode);
	}

	/**
	 * hands the store's answer to a purchase flow to its listener; false when it is not one
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared before it runs, so a repeated result for the same code returns
		// false instead of calling it twice.
		mPurchaseListener = null;

		// A missing data Intent gives -1002, and a missing RESPONSE_CODE extra counts as OK. A
		// resultCode other than RESULT_OK then turns that OK into USER_CANCELED: a RESULT_CANCELED
		// with no code gives response 1, while a store error code is kept as it is.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		logDebug("Purchase result: response " + response);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}
		try {
			listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA")));
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	public void dispose() {
		logDebug("Disposing.");
		mDisposed = true;
		mPurchaseListener = null;
	}
}
