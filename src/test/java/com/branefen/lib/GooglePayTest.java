/*
 * Runs the Google Play pay chain end to end under Robolectric. An SDKDispatcher takes the engine's
 * JSON calls, GamePlatform talks to a local PlatformServer, and a BTGoogleSDK subclass written
 * into GamePlatform's mGoogleSDK by reflection answers for billing. setUp initialises the
 * dispatcher, waits for server time and switches, and logs in as a guest so createorder accepts
 * the token. Most tests note how many engine messages and server requests already exist, act, then
 * wait for the first new message with a given code and inspect only the requests after that mark.
 */
package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.branefen.bean.PayInfo;
import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.callback.PayCallBack;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.google.android.gms.billing.bean.GoogleBillingResult;
import com.google.android.gms.billing.bean.GoogleIssusResult;
import com.google.android.gms.billing.listener.GoogleBillingListener;
import com.google.android.gms.billing.listener.GoogleIssusListener;
import com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener;
import com.google.android.gms.billing.listener.GoogleRestoreSubListener;
import com.platform.sdk.google.BTGoogleSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import newsdk.dispatcher.SDKDispatcher;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import platformserver.PlatformServer;
import testsupport.Wait;

/** The Google Play pay chain against the platform server and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
	/**
	 * Init parameters with debug on, so the SDK's URLs point at the local server, as
	 * GamePlatformTest checks.
	 */
	private static final String INIT = "{\"appid\":\"1001\",\"appkey\":\"k\",\"debug\":\"true\",\"channel\":\"google\"}";
	/**
	 * Every purchasepost, purchaseconfirm and purchaserestoring request lands on this path, so
	 * tests read them back from the server log in the order they were sent.
	 */
	private static final String EXCHANGE = "/sdk/sdkexchange/google/1001/android";
	private PlatformServer server;
	private SDKDispatcher d;
	private Activity activity;
	private BTGoogleSDK sdk;
	private String token;

	/** Answers checkout as paid: the stand-in keeps the payload, then the purchase is made. */
	static class Paid extends BTGoogleSDK {
		@Override
		public void pay(final String sku, String type, String payload, final GoogleBillingListener l) {
			// super.pay still runs, so the developer payload it records before answering stays.
			// Its success answer is dropped, and its failure answer becomes a success carrying
			// purchase(sku).
			super.pay(sku, type, payload, new GoogleBillingListener() {
				public void onSuccess(GoogleBillingResult r) {
				}

				public void onFailed(GoogleBillingResult r) {
					l.onSuccess(new GoogleBillingResult(0, "", Collections.singletonList(purchase(sku))));
				}
			});
		}
	}

	/** Hands a pending purchase (if set) at billing start and owns one subscription. */
	static class Owned extends BTGoogleSDK {
		/**
		 * While this is null, initBillingSDK reports nothing, as with a start-up that finds no
		 * unconsumed purchase.
		 */
		Purchase pending;

		@Override
		public void initBillingSDK(Activity a, ArrayList<String> inapp, ArrayList<String> subs, GoogleIssusListener l) {
			if (pending != null) {
				l.onSuccess(new GoogleIssusResult(pending));
			}
		}

		@Override
		public void onRestoreSubscription(GoogleRestoreSubListener l) {
			// Response code 0 is BillingResponseCode.OK, and the owned list always holds one
			// sub_month purchase.
			l.onSuccess(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase("sub_month")));
		}
	}

	@Before
	public void setUp() throws Exception {
		server = PlatformServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		d = new SDKDispatcher();
		d.onCreate(activity);
		use(new BTGoogleSDK());
		d.initialize(new JSONObject(INIT));
		// Both values are set by fetches that initialize starts in the background, so the tests
		// begin only after both are done.
		Wait.until(() -> Boolean.TRUE.equals(field("isGetTime")) && field("switchResponse") != null);
		// A guest token the server issued: createorder checks it.
		final String[] answer = new String[1];
		HttpParams params = new HttpParams();
		params.put("action", "devicelogin");
		params.put("version", "2");
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, Utils.generateParams(params, activity), new HttpCallback() {
			public void onResponse(int code, String response) {
				answer[0] = response;
			}
		});
		Wait.until(() -> answer[0] != null);
		UserInfo user = new UserInfo();
		// The token is kept so tests can match it in payloads and exchange requests.
		user.setToken(token = Ret.getRet(answer[0]).getToken());
		GamePlatform.getInstance().setUser(user);
	}

	/** GamePlatform outlives the test: leave no test billing or user behind for other tests. */
	@After
	public void tearDown() {
		use(null);
		GamePlatform.getInstance().setUser(null);
	}

	@Test
	public void unpaidCheckoutReportsCancelAfterTheOrder() throws Exception {
		int n = marks(), orders = server.received("/sdk/createorder").size();
		d.pay(payParams("gem_small"));
		JSONObject m = await(n, "6");
		assertEquals("1", m.getString("status"));
		// Billing code 1 is BillingResponseCode.USER_CANCELED, the unpaid checkout. Unlike the
		// assertPayFails cases, an order was created first, as the next line checks.
		assertTrue(m.toString(), m.getJSONObject("data").getString("errordesc").endsWith("code:1(2-3005)"));
		// The order amount is the ProductPrice from payParams.
		assertEquals("0.99", after("/sdk/createorder", orders).get(0).get("amount"));
		// W1, 10001 and r1 in the logged line are payParams' WebInfo id, ProductId and RechargeId.
		assertTrue(logged("payAllEvent", "|pay110|W1|10001|r1|2|1005|"));
		// The stored payload ends with the login token and ServerID 7, which recovery reads back
		// later.
		assertTrue(sdk.readDeveloperPayload("gem_small").endsWith("_" + token + "_7"));
	}

	@Test
	public void paidPurchaseIsPostedConsumedAndConfirmed() throws Exception {
		use(new Paid());
		int n = marks(), posts = server.received(EXCHANGE).size();
		d.pay(payParams("gem_small"));
		assertEquals("0", await(n, "6").getString("status"));
		List<Map<String, String>> ex = after(EXCHANGE, posts);
		assertEquals("purchasepost", ex.get(0).get("action"));
		assertEquals("purchaseconfirm", ex.get(1).get("action"));
		// The post and the confirm name the same order, and the confirm carries the purchase JSON
		// unchanged.
		assertEquals(ex.get(0).get("sdk_order_id"), ex.get(1).get("sdk_order_id"));
		assertEquals(purchase("gem_small").getOriginalJson(), ex.get(1).get("inapp_purchase_data"));
		// The payload for the sku is gone once the purchase is confirmed.
		assertNull(sdk.readDeveloperPayload("gem_small"));
		// Adjust, Firebase and Facebook each log the purchase, with 0.99 and USD taken from the
		// order.
		assertTrue(logged("BTAdjustSDK", "revenue 0.99 USD product gem_small"));
		assertTrue(logged("BTFirebaseSDK", "logEvent purchase_gp"));
		assertTrue(logged("BTFacebookAD", "logEvent fb_mobile_purchase 0.99"));
	}

	@Test
	public void purchaseRecoveredBeforeLoginTakesOrderTokenAndServerFromThePayload() throws Exception {
		final Owned owned = new Owned();
		use(owned);
		int n = marks();
		d.pay(payParams("gem_small"));
		await(n, "6");
		// The payload is split on "_" before the restart; element 0 is the order id that the
		// recovered post must carry.
		String[] payload = owned.readDeveloperPayload("gem_small").split("_");
		// Next start: recovery runs from init, before anyone logs in.
		GamePlatform.getInstance().setUser(null);
		owned.pending = purchase("gem_small");
		int posts = server.received(EXCHANGE).size();
		// Re-initialising calls Owned.initBillingSDK, which now hands over the pending purchase.
		d.initialize(new JSONObject(INIT));
		// The cleared payload marks the end of recovery.
		Wait.until(() -> owned.readDeveloperPayload("gem_small") == null);
		Map<String, String> post = after(EXCHANGE, posts).get(0);
		assertEquals("purchasepost", post.get("action"));
		assertEquals(payload[0], post.get("sdk_order_id"));
		assertEquals(token, post.get("token"));
		assertEquals("7", post.get("serverid"));
		assertEquals("purchaseconfirm", after(EXCHANGE, posts).get(1).get("action"));
		// "issusPurchases=1" shows that one purchase was handed over at start-up.
		assertTrue(logged("BTFirebaseSDK", "issusPurchases=1"));
	}

	@Test
	public void purchaseOfNoKnownOrderIsRejectedAndNotConfirmed() {
		Owned owned = new Owned();
		owned.pending = purchase("gem_big");
		use(owned);
		final List<Object> result = new ArrayList<>();
		int posts = server.received(EXCHANGE).size();
		GamePlatform.getInstance().checkOrder(new PayCallBack() {
			public void callBack(int code, PayInfo payInfo, HashMap<String, Object> map) {
				result.add(code);
				result.add(map.get("errordesc"));
			}
		});
		Wait.until(() -> !result.isEmpty());
		// gem_big has no stored payload, so no order matches it. The result is code 2 with an
		// "unknown order" description, and exactly one exchange request arrives with no second,
		// confirming one.
		assertEquals(2, result.get(0));
		assertTrue(((String) result.get(1)).startsWith("unknown order"));
		assertEquals(1, after(EXCHANGE, posts).size());
	}

	@Test
	public void skuWithoutCurrencyStopsBeforeTheOrder() throws Exception {
		use(new BTGoogleSDK() {
			@Override
			public void querySkuDetails(String sku, String type, GoogleQuerySkuDetailsListener l) {
				try {
					// The SkuDetails constructor parses the JSON and may throw JSONException; only
					// getPriceCurrencyCode is overridden, to return null.
					l.onSuccess(Collections.<SkuDetails>singletonList(new SkuDetails("{\"productId\":\"gem_small\",\"type\":\"inapp\"}") {
						@Override
						public String getPriceCurrencyCode() {
							return null;
						}
					}));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
		// A missing currency stops pay with 2-3001, before any createorder request.
		assertPayFails("gem_small", "(2-3001)");
	}

	@Test
	public void productMissingFromTheStoreStopsBeforeTheOrder() throws Exception {
		// A sku the store query doesn't find fails with 2-3002, again before any order.
		assertPayFails("gem_missing", "(2-3002)");
	}

	@Test
	public void unreachableOrderServerReports3004() throws Exception {
		String base = Urls.BASE_LOGIN_URL;
		// Nothing listens on port 1, so createorder can't be reached; assertPayFails also checks
		// that the server recorded no order.
		Urls.BASE_LOGIN_URL = "http://127.0.0.1:1/sdk/";
		try {
			assertPayFails("gem_small", "(2-3004)");
		} finally {
			Urls.BASE_LOGIN_URL = base;
		}
	}

	@Test
	public void pricesComeBackUnderTheCallersKeys() throws Exception {
		int n = marks();
		Locale locale = Locale.getDefault();
		// A comma-decimal device locale still gives the game numbers it can parse.
		Locale.setDefault(Locale.GERMANY);
		JSONObject data;
		try {
			// skuList maps the caller's keys to skus, and the answer is keyed by r1, r2 and r3
			// rather than by sku.
			d.getPayInfo(new JSONObject().put("skuList", "{\"r1\":\"gem_small\",\"r2\":\"gem_big\",\"r3\":\"sub_month\"}").put("skuType", "inapp"));
			data = await(n, "48").getJSONObject("data").getJSONObject("data");
		} finally {
			Locale.setDefault(locale);
		}
		// rechargeid holds the bare price, and rechargeShow holds the formatted one with its
		// symbol.
		assertEquals("0.99", data.getJSONObject("rechargeid").getString("r1"));
		assertEquals("$4.99", data.getJSONObject("rechargeShow").getString("r2"));
		// sub_month, queried as inapp, gets no price, so r3 has none.
		assertTrue(data.getJSONObject("rechargeid").isNull("r3"));
		assertEquals("USD", data.getString("currency"));
	}

	@Test
	public void currencyOfTheConfiguredSku() throws Exception {
		int n = marks();
		d.getMonetaryUnit(new JSONObject());
		JSONObject m = await(n, "37");
		assertEquals("0", m.getString("status"));
		// Code 37 returns the currency code under "type" and its symbol under "unit".
		assertEquals("USD", m.getJSONObject("data").getString("type"));
		assertEquals("$", m.getJSONObject("data").getString("unit"));
	}

	@Test
	public void restoreWithoutSubscriptionsReportsNone() throws Exception {
		int n = marks();
		d.onRestoreCompletedTransactions(new JSONObject().put("ServerID", "7"));
		// The plain BTGoogleSDK owns no subscriptions here, so restore reports status 1.
		assertEquals("1", await(n, "47").getString("status"));
	}

	@Test
	public void ownedSubscriptionIsPostedForRestore() throws Exception {
		use(new Owned());
		int n = marks(), posts = server.received(EXCHANGE).size();
		d.onRestoreCompletedTransactions(new JSONObject().put("ServerID", "7"));
		assertEquals("0", await(n, "47").getString("status"));
		Map<String, String> post = after(EXCHANGE, posts).get(0);
		// The one owned subscription is posted as purchaserestoring, with its purchase JSON and
		// the token from setUp.
		assertEquals("purchaserestoring", post.get("action"));
		assertEquals(purchase("sub_month").getOriginalJson(), post.get("inapp_purchase_data"));
		assertEquals(token, post.get("token"));
	}

	@Test
	public void productIdsAreSavedOnceAsWholeWords() {
		SDKDispatcher.saveProductId(activity, "inapp", "gem_small");
		SDKDispatcher.saveProductId(activity, "inapp", "gem_small");
		// "gem" is no whole word inside "gem_small," ('_' is a word character).
		SDKDispatcher.saveProductId(activity, "inapp", "gem");
		// Values are stored comma-terminated in one preference string, and the repeated gem_small
		// was skipped.
		assertEquals("gem_small,gem,", Utils.getSp(activity, "inapp_productId", ""));
	}

	private void assertPayFails(String productId, String suffix) throws Exception {
		int n = marks(), orders = server.received("/sdk/createorder").size();
		d.pay(payParams(productId));
		JSONObject m = await(n, "6");
		assertEquals("1", m.getString("status"));
		assertTrue(m.toString(), m.getJSONObject("data").getString("errordesc").endsWith(suffix));
		// An unchanged createorder count proves the failure came before the order.
		assertEquals(orders, server.received("/sdk/createorder").size());
	}

	private static JSONObject payParams(String productId) throws JSONException {
		// extent is JSON text inside WebInfo, which is itself JSON text, so productId and skuType
		// sit two string levels deep.
		String extent = new JSONObject().put("notifyUrl", "http://127.0.0.1:18765/notify").put("productId", productId)
				.put("skuType", "inapp").toString();
		return new JSONObject().put("pl", "google").put("UID", "u1").put("ProductId", "10001")
				.put("WebInfo", new JSONObject().put("id", "W1").put("extent", extent).toString()).put("Pid", "p1")
				.put("ServerID", "7").put("PayType", "inapp").put("RechargeId", "r1").put("currencyCode", "USD")
				.put("ProductPrice", "0.99");
	}

	static Purchase purchase(String sku) {
		try {
			// The same sku always gives the same JSON and signature, so getOriginalJson of a fresh
			// purchase equals what the SDK posted.
			return new Purchase(new JSONObject().put("orderId", "GPA.1-" + sku).put("packageName", "com.platform.main")
					.put("productId", sku).put("purchaseTime", 1700000000000L).put("purchaseState", 0)
					.put("purchaseToken", "pt-" + sku).toString(), "sig-" + sku);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private void use(BTGoogleSDK s) {
		// sdk keeps the same object that GamePlatform uses, so tests can read its stored payloads.
		sdk = s;
		try {
			Field f = GamePlatform.class.getDeclaredField("mGoogleSDK");
			f.setAccessible(true);
			f.set(GamePlatform.getInstance(), s);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object field(String name) {
		try {
			Field f = GamePlatform.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(GamePlatform.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private List<Map<String, String>> after(String path, int from) {
		// The server log is copied before subList, so requests arriving meanwhile don't disturb
		// the view.
		List<Map<String, String>> all = new ArrayList<>(server.received(path));
		return all.subList(from, all.size());
	}

	private static int marks() {
		return AndroidNDKHelper.messages().size();
	}

	/** The first engine message with this code sent at or after index from. */
	private static JSONObject await(final int from, final String code) {
		final JSONObject[] found = new JSONObject[1];
		Wait.until(() -> {
			List<JSONObject> all = new ArrayList<>(AndroidNDKHelper.messages());
			// The search starts at the mark, so messages from setUp or earlier steps never match;
			// each poll copies the growing list first.
			for (JSONObject m : all.subList(from, all.size())) {
				if (code.equals(m.optString("code"))) {
					found[0] = m;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// ShadowLog keeps every android.util.Log call by tag, and a substring match is enough
			// here.
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
