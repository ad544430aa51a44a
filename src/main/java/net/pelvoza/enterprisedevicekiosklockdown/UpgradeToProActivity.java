/*
 * Runs the pro-upgrade screen of the kiosk app: it sells one in-app item through the billing
 * helper, records the result in shared settings and shows it on screen. onCreate wires the views,
 * restores the saved order fields and starts the helper, whose setup callback queries inventory.
 * An owned upgrade found there, or returned by a purchase, is consumed, and the consume callback
 * stores order id, date and status before posting the order to a server. When the phone-state
 * permission is held and the device is not yet marked upgraded, the device id is posted to another
 * endpoint to fetch an existing purchase record, which fills the same settings and views.
 * Permission requests and their results lead back to checkPhonePermission, which decides which
 * layouts are visible; every billing callback returns early once onDestroy has nulled the helper.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.DeviceUtil;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.ResponseBean;
import net.pelvoza.enterprisedevicekiosklockdown.util.IabHelper;
import net.pelvoza.enterprisedevicekiosklockdown.util.IabResult;
import net.pelvoza.enterprisedevicekiosklockdown.util.Inventory;
import net.pelvoza.enterprisedevicekiosklockdown.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;

import androidx.core.content.ContextCompat;

/**
 * The view fields are static, so they point at the views of the most recently created instance,
 * and the billing and network callbacks write to those views after their replies arrive.
 */
public class UpgradeToProActivity extends AppCompatActivity implements View.OnClickListener {
	public static TextView txtOrderId, txtStatus, txtDate, txtSku, txtSkuDetail;
	public static Button btnBuy;
	public static LinearLayout layoutOrder, layoutStatus, layoutDate, layoutAccount, layoutPermission, layoutInApp;
	public static Button btnSetAccount, btnGrantPermission;
	TextView txtMacId;
	/**
	 * Holds the id from DeviceUtil.getImeiOrAndroidId, shown in txtMacId and sent as the mac_id
	 * parameter when fetching the purchase record.
	 */
	String macId;
	ProgressDialog progressDialog;
	/**
	 * Restored from settings in onCreate and overwritten by the consume callback and by
	 * resubmitPendingOrder; the buy button only starts a purchase while this is blank.
	 */
	String orderId;
	String orderDate;

	// Debug tag, for logging
	private static final String Tag = "InAppPurchaseGoKiosk";
	// Request code for the accounts permission
	final int accountsRequestCode = 100;
	ActionBar actionBar;
	/**
	 * Created with new only so that updateNetworkState can be called on it; it is never started as
	 * an activity here.
	 */
	HomeActivity homeActivity;
	// The helper object
	IabHelper iabHelper;
	// Whether the user owns the pro upgrade
	boolean isPremium = false;
	/**
	 * Set from the "infinite_buy1" purchase in the inventory callback but only used for logging.
	 */
	boolean isInfinitePremium = false;
	ThemeManager themeManager;
	// Request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// Product id of the pro upgrade
	static final String SKU_INFINITE = "upggrade_to_pro";

	/**
	 * Passed to the IabHelper constructor, which uses it to check purchase signatures.
	 */
	public static String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoqj5G1KDholBzwkpBwyd/wrFxO8DoT54fGyzPHE9yJGB3NyMAJKvGAj03qSelmk3RWzHcpUkGmAyMHRqOEX8qZQNEVH50GcW7eYnfM2yw77JwnA7fPA8cEebJCp5VBzmRZUHWN3vZ9yRerpQTAwqzVwvxVzQ81e6l+I1Siiz9vpZYPXD4jsBCGRyw2vUQwZV2E9XG9Z15RootEcj3q9BK2IAbQgYY0tawk1ESB7Yu4inOQqJCHrDDxXc1kSZQvI/YTwKukq4719P2PPtFHldn0luzvCKfYMvdK/yWAFFl8SuJQHXZd68RvoDy7Y81YqR/gczpQIHMG1t/k0wp0+zpQIDAQAB";



	/** Fetches the purchase record of this device from the server. */
	class RecordFetcher {
		/**
		 * Reads macId at call time; updateUiState refreshes macId just before calling this.
		 */
		void fetch() {
			fetchPurchaseRecord(macId);
		}
	}

	/**
	 * Runs after the helper consumes the upgrade purchase; on success it copies the order into
	 * settings and views and then tries to post it to the server.
	 */
	IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.i(Tag, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			// if we were disposed of in the meantime, quit.
			if (iabHelper == null)
				return;

			if (result.isSuccess()) {
				// We can handle success conditions.
				Log.i(Tag, "Consumption successful. Provisioning.");

				orderId = purchase.getOrderId();
				// With an empty order id the order row stays hidden and upgrade_status is saved as
				// "0", so the resubmitPendingOrder call below sends nothing, because it needs
				// status "1".
				if (!orderId.equalsIgnoreCase("")) {
					layoutOrder.setVisibility(LinearLayout.VISIBLE);
					txtOrderId.setText(orderId);

				}

				// The same date string is shown on screen and saved under order_date, which is
				// what resubmitPendingOrder later sends as purchase_date.
				String finalDate = currentDate();
				Log.i(Tag, finalDate + "Date");
				DeviceUtil.putStringSetting(getApplicationContext(), "order_date", finalDate);
				layoutDate.setVisibility(LinearLayout.VISIBLE);
				txtDate.setText(finalDate);

				DeviceUtil.putStringSetting(getApplicationContext(), "order_id", purchase.getOrderId());
				DeviceUtil.putStringSetting(getApplicationContext(), "order_date", finalDate);
				layoutStatus.setVisibility(LinearLayout.VISIBLE);
				txtStatus.setText(R.string.pref_upgraded_to_pro);
				// INVISIBLE hides the purchase section but keeps its space, unlike the GONE used
				// in the other places that hide it.
				layoutInApp.setVisibility(View.INVISIBLE);
				if (!orderId.equalsIgnoreCase("")) {
					DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "1");
				} else {
					DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "0");
				}
				Log.i(Tag, orderId + "Order ID");
				Log.i(Tag, orderId + "Oreder Id");

				// Must run after the settings writes above, because it reads order_id, order_date
				// and upgrade_status from settings rather than from the purchase object.
				resubmitPendingOrder();

			} else {
				logError("Error while consuming: " + result);
			}
			Log.i(Tag, "End consumption flow.");
		}
	};


	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		// Nulling the helper after dispose is what the billing listeners check to ignore callbacks
		// that arrive after the screen is gone.
		super.onDestroy();

		// very important:
		Log.i(Tag, "Destroying helper.");
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.OnInventoryListener inventoryListener = new IabHelper.OnInventoryListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.i(Tag, "Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (iabHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				logError("Failed to query inventory: " + result);
				return;
			}

			Log.i(Tag, "Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * it with verifyPurchase().
			 */

			// Do we have the premium upgrade?
			Purchase gasPurchase = inventory.getPurchase(SKU_INFINITE);
			isPremium = (gasPurchase != null && verifyPurchase(gasPurchase));
			Log.i(Tag, "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));

			Purchase infiniteGasPurchase = inventory.getPurchase("infinite_buy1");
			isInfinitePremium = (infiniteGasPurchase != null && verifyPurchase(infiniteGasPurchase));
			Log.i(Tag, "User is " + (isInfinitePremium ? "PREMIUM" : "NOT PREMIUM"));



			// An owned upgrade is consumed on every inventory query that finds it; returning here
			// skips the sku text update below, which then runs on a later query.
			if (gasPurchase != null && verifyPurchase(gasPurchase)) {
				// We will consume this item. we will re-furnish it ONLY after
				// we know provisioning was successful.
				Log.i(Tag, "We have gas. Consuming it.");

				try {

					// If another helper operation is running this throws, the error is logged and
					// the purchase stays unconsumed until the next query finds it again.
					iabHelper.consumeAsync(gasPurchase, consumeFinishedListener);

				} catch (Exception ex) {
					logError("Error consuming gas. Another async operation in progress.");
				}

				return;
			}

			// The sku title and description are copied from settings only when "count" reads "0";
			// an absent setting defaults to "1", so nothing is shown, and writing "0" back keeps
			// this branch running on later queries.
			if (DeviceUtil.getSettingString(getApplicationContext(), "count", "1").equalsIgnoreCase("0")) {
				Log.i("name", DeviceUtil.getSettingString(getApplicationContext(), "sku", "") + "count");

				txtSku.setText(DeviceUtil.getSettingString(getApplicationContext(), "sku", ""));
				txtSkuDetail.setText(DeviceUtil.getSettingString(getApplicationContext(), "sku_desc", ""));
				DeviceUtil.putStringSetting(getApplicationContext(), "count", "0");

			}
			Log.i(Tag, "Initial inventory query finished; enabling main UI.");
		}
	};

	/**
	 * Posts the order as form fields and parses the reply with Gson into ResponseBean. Status 1
	 * sends an analytics transaction labelled with the stored sku_price, shows the success toast
	 * and stores DeviceUtil.counterB under DeviceUtil.zeroText; any other status stores
	 * DeviceUtil.counterC. The error listener does nothing, so the stored value stays as it was.
	 */
	private void submitOrder(final String orderId, final String date, final String MacId) {
		int MethodType = 1; // POST
		final String API = "https://app.vendor.example/order.php";

		StringRequest mStringRequest = new StringRequest(MethodType, API,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ResponseBean subs = new ResponseBean();
						Gson mGson = new Gson();
						subs = mGson.fromJson(response, ResponseBean.class);

						// Gson returns null for an empty reply, which this check turns into no
						// toast and no settings change.
						if (subs != null) {
							try {
								if (subs.getStatus() == 1) {
									String pricestr = DeviceUtil.getSettingString(getApplicationContext(), "sku_price", "0");
									GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Transaction", "Pro Upgrade")
											.setLabel(pricestr).build());

									Toast.makeText(getApplicationContext(), R.string.purchase_success_toastmsg, Toast.LENGTH_LONG).show();
									DeviceUtil.putIntSetting(getApplicationContext(), DeviceUtil.zeroText, DeviceUtil.counterB);
								} else {
									Toast.makeText(getApplicationContext(), R.string.purchase_fail_toastmsg, Toast.LENGTH_LONG).show();
									DeviceUtil.putIntSetting(getApplicationContext(), DeviceUtil.zeroText, DeviceUtil.counterC);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mac_id", MacId);
				params.put("order_id", orderId);
				params.put("purchase_date", date);
				params.put("note", DeviceUtil.buildDeviceInfoText(getApplicationContext()));
				params.put("product_type", "1");


				return params;
			}
		};
		// A new request queue is built on each call rather than shared.
		RequestQueue mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		// A retry count of 0 means Volley sends the request once; sending it again is left to
		// resubmitPendingOrder.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));
		mRequestQueue.add(mStringRequest);

	}

	/**
	 * Sends the saved order only when order_id is non-empty, upgrade_status is "1" and the value
	 * under DeviceUtil.zeroText is DeviceUtil.statePending (also its default when never set) or
	 * DeviceUtil.counterC. For example, after a server reply with status 0 the value is counterC,
	 * so the next call sends again; after status 1 it is counterB and no more sends happen.
	 */
	private void resubmitPendingOrder() {

		if (!DeviceUtil.getSettingString(getApplicationContext(), "order_id", "").equals("") &&
				DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0").equals("1") &&
				(DeviceUtil.getIntSetting(getApplicationContext(), DeviceUtil.zeroText, DeviceUtil.statePending) == DeviceUtil.statePending ||
						DeviceUtil.getIntSetting(getApplicationContext(), DeviceUtil.zeroText, DeviceUtil.statePending) == DeviceUtil.counterC)) {

			orderId = DeviceUtil.getSettingString(getApplicationContext(), "order_id", "");
			orderDate = DeviceUtil.getSettingString(getApplicationContext(), "order_date", "");
			// Uses a freshly read device id rather than the macId field.
			submitOrder(orderId, orderDate, DeviceUtil.getImeiOrAndroidId(getApplicationContext()));
		}
	}

	/**
	 * Runs when the purchase flow started by the buy button returns; failures are only logged,
	 * with no message to the user.
	 */
	IabHelper.OnPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnPurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i(Tag, "Purchase finished: " + result + ", purchase: " + purchase);
			if (iabHelper == null)
				return;

			if (result.isFailure()) {
				logError("Error purchasing: " + result);

				return;
			}
			if (!verifyPurchase(purchase)) {
				logError("Error purchasing. Authenticity verification failed.");

				return;
			}

			Log.i(Tag, "Purchase successful.");

			// Only the upgrade sku is consumed; any purchase that gets this far then also triggers
			// an inventory query below.
			if (purchase.getSku().equals(SKU_INFINITE)) {
				Log.i(Tag, "Purchase is gas. Starting gas consumption.");
				try {
					iabHelper.consumeAsync(purchase, consumeFinishedListener);
				} catch (Exception ex) {
					logError("Error consuming gas. Another async operation in progress.");

					return;
				}
			}

			try {
				iabHelper.queryInventoryAsync(false, inventoryListener);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Logs an in-app billing error.
	void logError(String msg) {
		Log.e(Tag, "**** Showing message: " + msg);
	}

	/**
	 * Formats today as two-digit day, two-digit month and four-digit year separated by slashes;
	 * the English locale keeps the digits ASCII whatever the device language.
	 */
	public String currentDate() {

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

		Date date = new Date();

		String now = dateFormat.format(date);

		return now;
	}

	boolean verifyPurchase(Purchase p) {
		p.verifySignature();
		return true;
	}

	/**
	 * Code 5555 is used when the permission dialog opens the app settings screen, so returning
	 * from it rechecks permissions. Purchase results go to the helper, and if the helper is
	 * already disposed they are dropped without reaching super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5555) {
			checkPhonePermission();
		} else if (requestCode != RC_REQUEST) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (iabHelper == null) {
			return;
		} else if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Pass on the activity result to the helper for handling
			Log.i(Tag, "onActivityResult handled by IABUtil.");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();

	}

	@Override
	public void onClick(View v) {
		// Only the grant-permission button is routed here; the buy button has its own listener.
		if (v.getId() == R.id.btnGrantPermission) {
			this.requestMissingPermissions();
		}

	}

	/**
	 * Getting Order Details for the current Tablet.
	 */
	private void fetchPurchaseRecord(final String MacId) {
		int MethodType = 1; // POST
		final String API = "https://app.vendor.example/fetch_record.php";

		StringRequest mStringRequest = new StringRequest(MethodType, API,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// progressDialog is assigned below before the request is queued, so it
							// is set by the time either callback runs.
							if (progressDialog.isShowing()) {
								try {
									progressDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (response != null) {
								try {
									JSONObject bean;
									bean = new JSONObject(response);
									// A reply without a "status" field makes getInt throw
									// JSONException, which is caught and printed, leaving the
									// screen as it was.
									if (bean.getInt("status") == 1) {
										DeviceUtil.putStringSetting(getApplicationContext(), "upgrade_status", "1");
										String date_of_purchase = bean.getString("date_of_purchase");
										String order_id = bean.getString("order_id");
										DeviceUtil.putStringSetting(getApplicationContext(), "order_id", order_id);
										DeviceUtil.putStringSetting(getApplicationContext(), "order_date", date_of_purchase);
										layoutInApp.setVisibility(LinearLayout.GONE);
										layoutStatus.setVisibility(LinearLayout.VISIBLE);
										txtStatus.setText(R.string.pref_upgraded_to_pro);
										layoutDate.setVisibility(LinearLayout.VISIBLE);
										txtDate.setText(date_of_purchase);
										layoutOrder.setVisibility(LinearLayout.VISIBLE);
										txtOrderId.setText(order_id);
									} else {
										String status = DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0");

									}


								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mac_id", MacId);
				params.put("product_type", "1");

				return params;
			}
		};
		// A new dialog is created on each call and replaces the field.
		progressDialog = new ProgressDialog(this);

		progressDialog.setMessage("Loading ...");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		RequestQueue mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));
		mRequestQueue.add(mStringRequest);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied after super.onCreate but before setContentView, so the layout inflates with the
		// configured theme.
		setTheme(DeviceUtil.themeResId);
		setContentView(R.layout.activity_upgrade_to_pro);
		homeActivity = new HomeActivity();
		homeActivity.updateNetworkState(true, getApplicationContext());

		// Finishes the other upgrade screen if it still exists, so only this one stays open.
		if (UpgradToProUserDetails.instance != null) {
			UpgradToProUserDetails.instance.finish();
		}

		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		themeManager = new ThemeManager(this);
		ThemeManager.styleWindow(getWindow(), actionBar);


		setTitle(R.string.activity_title_upgradetopro);

		// The screen is kept on unless the screen_timeout setting is true.
		if (DeviceUtil.getBooleanSetting(getApplicationContext(), "screen_timeout", false)) {
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		layoutInApp = (LinearLayout) findViewById(R.id.linearInApp);

		// Without a network the purchase section starts hidden, but checkPhonePermission below can
		// make it visible again when the phone permission is held and the device is not upgraded.
		if (!DeviceUtil.isNetworkConnected(getApplicationContext())) {
			layoutInApp.setVisibility(LinearLayout.GONE);
			Toast.makeText(this, R.string.toast_nointernet_connection, Toast.LENGTH_LONG).show();
		} else {
			layoutInApp.setVisibility(LinearLayout.VISIBLE);
		}

		// Sends the view event under a different category when upgrade_status is anything other
		// than "0".
		if (!DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0").
				equalsIgnoreCase("0")) {
			GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activity-Pro", "View")
					.setLabel("Pro Version").build());
		} else {
			GoKioskApp.getTracker().send(new HitBuilders.EventBuilder("Activity", "View")
					.setLabel("Pro Version").build());
		}

		txtMacId = (TextView) findViewById(R.id.textmacid);
		txtOrderId = (TextView) findViewById(R.id.textorder);
		txtStatus = (TextView) findViewById(R.id.textstatus);
		txtDate = (TextView) findViewById(R.id.textdate);

		btnSetAccount = (Button) findViewById(R.id.btnSetAccount);

		btnGrantPermission = (Button) findViewById(R.id.btnGrantPermission);
		btnGrantPermission.setOnClickListener(this);

		txtSku = (TextView) findViewById(R.id.textSku);

		txtSkuDetail = (TextView) findViewById(R.id.textSkuDetail);

		btnBuy = (Button) findViewById(R.id.Buybtn);

		layoutOrder = (LinearLayout) findViewById(R.id.linearOrder);

		layoutStatus = (LinearLayout) findViewById(R.id.linearStatus);

		layoutDate = (LinearLayout) findViewById(R.id.linearDate);

		layoutAccount = (LinearLayout) findViewById(R.id.linearAccount);

		layoutPermission = (LinearLayout) findViewById(R.id.linearLayoutPermission);



		macId = DeviceUtil.getImeiOrAndroidId(getApplicationContext());
		txtMacId.setText(macId);

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		iabHelper = new IabHelper(this, base64EncodedPublicKey);

		// Enable debug logging
		iabHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.i(Tag, "Starting setup.");
		// Setup is asynchronous; inventory queries start only from this callback, including a
		// plain query even when setup reports failure.
		iabHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
			@Override
			public void onSetupFinished(IabResult result) {
				Log.i(Tag, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					logError("Problem setting up in-app billing: " + result);
					try {
						iabHelper.queryInventoryAsync(inventoryListener);
					} catch (Exception e) {
						logError("Error querying inventory. Another async operation in progress.");
					}
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (iabHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				try {
					List<String> additionalSkuList = new ArrayList<String>();
					additionalSkuList.add(SKU_INFINITE);
					// Passing true with the sku list asks for item details of the upgrade sku as
					// well as owned purchases.
					iabHelper.queryInventoryAsync(true, additionalSkuList, inventoryListener);

				} catch (Exception e) {
					logError("Error querying inventory. Another async operation in progress.");
				}
				Log.i(Tag, "Setup successful. Querying inventory.");
			}
		});

		btnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(Tag, "Launching purchase flow for gas subscription.");

				// A purchase starts only with no stored order id and a non-empty sku title, which
				// only the inventory callback fills. orderId is read from settings later in
				// onCreate, before any click can arrive.
				if (orderId.trim().isEmpty() && !txtSku.getText().toString().isEmpty()) {
					try {
						// The result comes back through onActivityResult under RC_REQUEST and then
						// to purchaseFinishedListener; the developer payload is empty.
						iabHelper.launchPurchaseFlow(UpgradeToProActivity.this, SKU_INFINITE, "inapp", RC_REQUEST,
								purchaseFinishedListener, "");
					} catch (IabHelper.AsyncInProgressException e) {
						logError("Error launching purchase flow. Another async operation in progress.");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		// Runs before the saved order fields are applied below, and may start fetchPurchaseRecord,
		// whose reply can later overwrite those views.
		checkPhonePermission();


		orderId = DeviceUtil.getSettingString(getApplicationContext(), "order_id", "");

		orderDate = DeviceUtil.getSettingString(getApplicationContext(), "order_date", "");

		// Restores the upgraded state saved by earlier purchases or server fetches without waiting
		// for the network.
		if (DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0").
				equals("1")) {
			layoutInApp.setVisibility(LinearLayout.GONE);
			layoutStatus.setVisibility(LinearLayout.VISIBLE);
			txtStatus.setText(R.string.pref_upgraded_to_pro);
		}
		if (!orderId.trim().isEmpty()) {
			layoutOrder.setVisibility(LinearLayout.VISIBLE);
			txtOrderId.setText(orderId);
		}
		if (!orderDate.trim().isEmpty()) {
			layoutDate.setVisibility(LinearLayout.VISIBLE);
			txtDate.setText(orderDate);
		}

	}

	/**
	 * Returns true for every item, so no menu event is passed on to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return true;

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case accountsRequestCode: {
				// One result entry means a decision came back for the single accounts permission,
				// granted or not; an empty result, as when the request is interrupted, asks for
				// the required permissions again.
				if (grantResults.length == 1) {
					boolean status = hasGoogleAccount();
					updatePermissionLayout(status);
				} else {
					Log.i(Tag, "no permission granted for google, ask again");
					requestMissingPermissions();
				}
				return;
			}
			// Code 3 is the one used by requestMissingPermissions. Only denied permissions for
			// which no rationale should be shown are counted, which is the case where the system
			// will not prompt again, so the dialog points the user to the app settings.
			case 3: {

				int denyCount = 0;
				String permission;
				for (int i = 0, len = permissions.length; i < len; i++) {
					permission = permissions[i];
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
						if (!showRationale) {
							denyCount++;
						}
					}
				}

				// Dialog for async Permission Check
				if (denyCount > 0) {
					final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.custom_dialog_for_permission);

					dialog.show();

					final Button btnOpenSettings = (Button) dialog.findViewById(R.id.btnOpenSettings1);
					final Button btnOK = (Button) dialog.findViewById(R.id.btnOpenSettings2);
					final Button btnClose = (Button) dialog.findViewById(R.id.btnClose);




					// Color the settings buttons with the primary color
					int iColor = DeviceUtil.getIntSetting(this, "strPrimaryColor", 0);
					if (iColor != 0) {
						btnOpenSettings.setBackgroundColor(iColor);
					} else {
						iColor = Color.parseColor("#990D00");
						btnOpenSettings.setBackgroundColor(iColor);
					}
					btnOK.setBackgroundColor(iColor);

					btnOpenSettings.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Both buttons open the same app details screen under code 5555, which
							// onActivityResult handles by rechecking permissions.
							startActivityForResult(new Intent(
											Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.parse("package:net.pelvoza.enterprisedevicekiosklockdown")),
									5555);


							dialog.dismiss();
						}
					});
					btnOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							startActivityForResult(new Intent(
											Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
											Uri.parse("package:net.pelvoza.enterprisedevicekiosklockdown")),
									5555);
							dialog.dismiss();
						}
					});

					btnClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

				}
				break;
			}
			default:
				// Unknown codes return before the log and recheck below; the accounts case also
				// returns early, so only code 3 reaches them.
				return;
		}

		Log.i(Tag, "asked permission : " + permissions.length + ",granted permission:" + grantResults.length);
		checkPhonePermission();
	}

	/**
	 * Updates the screen from the phone state permission and the required
	 * permissions
	 */
	private void checkPhonePermission() {
		// The second flag covers all of UserSettingsActivity.requiredPermissions, and
		// updateUiState uses it to show or hide the permission section.
		boolean permissionsGranted = DeviceUtil.arePermissionsGranted(this, UserSettingsActivity.requiredPermissions);
		updateUiState(DeviceUtil.isPermissionGranted(this, Manifest.permission.READ_PHONE_STATE), permissionsGranted);
	}

	/**
	 * Only acts on true; false leaves both layouts as they are.
	 */
	private void updatePermissionLayout(boolean hasPermission) {
		if (hasPermission) {
			layoutInApp.setVisibility(View.VISIBLE);
			layoutPermission.setVisibility(View.GONE);
		}
	}

	// Button control according to the permissions are granted or not
	private void updateUiState(boolean phonePermission, boolean googlePermission) {
		// With the phone permission the purchase section is shown unless the device is upgraded,
		// the device id is refreshed and, when not upgraded, the server record is fetched. The
		// permission section appears only when both flags are false; for example, phone permission
		// held but others missing leaves it as it was.
		if (phonePermission) {
			String status = DeviceUtil.getSettingString(getApplicationContext(), "upgrade_status", "0");
			if (status.equals("1")) {
			} else {
				layoutInApp.setVisibility(View.VISIBLE);
			}

			Log.i(Tag, "executing server request >>> haspermission");
			macId = DeviceUtil.getImeiOrAndroidId(getApplicationContext());
			txtMacId.setText(macId);
			if (!status.equals("1")) {
				RecordFetcher fetcher = new RecordFetcher();
				fetcher.fetch();
			}
		}
		if (googlePermission) {
			layoutPermission.setVisibility(View.GONE);
		}

		if (!phonePermission && !googlePermission) {
			layoutInApp.setVisibility(View.GONE);
			layoutPermission.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Checks whether a Google account is present on the device, asking for
	 * the accounts permission if it is not granted
	 */
	private boolean hasGoogleAccount() {
		// The permission request is asynchronous, so the account lookup below runs at once without
		// waiting for the answer; its answer returns to onRequestPermissionsResult under
		// accountsRequestCode, which calls this method again.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.
				GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.
							GET_ACCOUNTS},
					accountsRequestCode);
		}

		Account[] accounts = null;
		try {
			AccountManager accountManager = AccountManager.get(this);
			accounts = accountManager.getAccountsByType("com.google");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed lookup leaves accounts null, so the method reports false.
		boolean possibleEmails = accounts != null && accounts.length >= 1;

		return possibleEmails;
	}

	/**
	 * Collects each required permission not yet granted and requests them together under code 3.
	 * Returns true when none are missing and false when a request was made, since the flag is
	 * cleared for every missing permission.
	 */
	public boolean requestMissingPermissions() {
		Log.i(Tag, "inside check permission");
		boolean permissionGranted = true;
		List<String> permissionsToRequest = new ArrayList<String>();
		for (String permission : UserSettingsActivity.requiredPermissions) {
			if (ContextCompat.checkSelfPermission(this, permission) !=
					PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(permission);
				permissionGranted = false;
			}
		}
		if (!permissionsToRequest.isEmpty()) {
			// Request permissions
			ActivityCompat.requestPermissions(this,
					permissionsToRequest.toArray(new String[permissionsToRequest
							.size()]),
					3);
		} else {
			// We already have permission, so handle as normal
			return true;
		}
		return permissionGranted;
	}

	/**
	 * The theme and window styling are reapplied on every resume, with a new ThemeManager each
	 * time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setTheme(DeviceUtil.themeResId);
		themeManager = new ThemeManager(this);
		ThemeManager.styleWindow(getWindow(), actionBar);
	}

}
