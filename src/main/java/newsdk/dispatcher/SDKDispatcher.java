/*
 * Bridges a native game engine to a platform SDK for init, login, pay, share and language, and
 * mirrors each step as analytics events through the BTAdjustSDK, BTFirebaseSDK and BTFacebookAD
 * wrappers. The engine calls public methods with a JSONObject of parameters, and every outcome
 * returns through AndroidNDKHelper to one native handler, "receiveCallBack", tagged by an
 * operation code ("1" init, "2" login, "6" pay, "8" logout, "11" share). Static state links the
 * calls: initSdk stores APPID, login stores login_method, and setLoginInfo stores pid, which
 * almost every later event reads. The expected order is initSdk (via initialize), then login, then
 * setLoginInfo, then gameplay events and pay; events sent earlier carry a null pid.
 */
package newsdk.dispatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.branefen.bean.DevInfo;
import com.branefen.bean.PayInfo;
import com.branefen.bean.UserInfo;
import com.branefen.callback.BindCallBack;
import com.branefen.callback.InitCallBack;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.LogoutCallBack;
import com.branefen.callback.PayCallBack;
import com.branefen.callback.WebCallBack;
import com.branefen.lib.GamePlatform;
import com.branefen.utils.MultiLanguageUtil;
import com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener;
import com.platform.main.MiApplication;
import com.platform.main.sdk.haina.HainaReport;
import com.platform.sdk.BTAIHelpSDK;
import com.platform.sdk.BTInAppReview;
import com.platform.sdk.adjust.BTAdjustSDK;
import com.platform.sdk.facebook.BTFacebookAD;
import com.platform.sdk.facebook.BTFacebookShare;
import com.platform.sdk.facebook.listener.BTFacebookShareListener;
import com.platform.sdk.firebase.BTFirebaseSDK;
import com.platform.sdk.twitter.BTTwitterShareSDK;
import com.platform.sdk.twitter.listener.BTTwitterShareListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsdk.base.BTLog;
import newsdk.base.BaseSdk;
import com.branefen.utils.DeviceUuidFactory;
import newsdk.base.SDKHelper;
import newsdk.easyndk.AndroidNDKHelper;
import newsdk.page.AdjustConf;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDispatcher extends BaseSdk {
	public static final int CODE_FOR_AR = 38784;

	/**
	 * Currency code and formatted price of the first SKU from the last getMonetaryUnit(String,
	 * String) query. Both are reset to null when that query fails or finds nothing, and they are
	 * filled in asynchronously, so they are only valid after the billing callback has run.
	 */
	public String type = null;
	public String price = null;

	/**
	 * Set from "appid" in initSdk and written into the login retention record, so initSdk must run
	 * before login for that field to be filled.
	 */
	private static String APPID;
	/**
	 * Player id shared by every analytics call. Only setLoginInfo sets it, from the "uid"
	 * parameter, so anything logged before setLoginInfo carries null.
	 */
	private static String pid;
	/**
	 * Token from the most recent successful login or account switch. It is returned to the engine
	 * and also written into the retention record.
	 */
	private String loginToken = "";
	public static String TAG = "BTSDK_JAVA";
	//转化事件码
	private final int shareEvent = 0;
	/**
	 * Event-type codes matched by universalEvent. Because they are final ints with constant
	 * initializers they can serve as case labels, and only tutorialCompletionEvent (1) and
	 * updateEvent (3) are dispatched.
	 */
	private final int tutorialCompletionEvent = 1;
	private final int inviteEvent = 2;
	private final int updateEvent = 3;
	private final int monthlyCard = 4;
	private final int taskEvent = 5;

	/**
	 * Twitter credentials read from the init parameters and passed straight to
	 * BTTwitterShareSDK.init.
	 */
	private static String twAppkey;
	private static String twAppsecret;

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
	}
	public void openAgreement(JSONObject prms) {
		GamePlatform.getInstance().openAgreement(gameactivity);
	}

	/**
	 * Runs the full startup sequence. It fills DevInfo from the parameters, starts the share and
	 * analytics wrappers, and logs the open-game event. It then starts the platform SDK, whose
	 * success triggers order recovery, and advances a launch counter stored on the device. Each
	 * block has its own try, so a failure in the wrapper setup does not stop platform init.
	 */
	public void initSdk(JSONObject prms) {

		DevInfo devInfo = new DevInfo();

		try {
			devInfo.setAppId(prms.optString("appid"));
			APPID = prms.optString("appid");
			devInfo.setAppKey(prms.optString("appkey"));
			// parseBoolean yields true only for the text "true" in any letter case; a missing
			// "debug" gives "" and so false.
			devInfo.setDebug(Boolean.parseBoolean(prms.optString("debug")));
			devInfo.setMediaId("");
			devInfo.setChannel(prms.optString("channel"));
			twAppkey = prms.optString("twAppkey");
			twAppsecret = prms.optString("twAppsecret");

			BTTwitterShareSDK.getInstance().init(gameactivity, twAppkey, twAppsecret);
			BTFirebaseSDK.getInstance().init(gameactivity);
			BTAdjustSDK.getInstance().init(gameactivity);
			BTAdjustSDK.getInstance().trackEvent(AdjustConf.openGameEvent);
			BTFacebookAD.getInstance().init(gameactivity);
			BTFacebookShare.getInstance().init(gameactivity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The engine is told the platform's own result: "1"/"0" on success, "1"/"1" otherwise,
			// and nothing if initSDK throws before it answers.
			GamePlatform.getInstance().initSDK(gameactivity, devInfo, new InitCallBack() {

				@Override
				public void callback(int code, String msg) {
					initCallBack(code == 0 ? SDKHelper.callBack("1", "0", "初始化成功", null) : SDKHelper.callBack("1", "1", msg, null));
					if (code == 0) {
						//修复补单
						GamePlatform.getInstance().checkOrder(new PayCallBack() {
							@Override
							public void callBack(int code, PayInfo payInfo, HashMap<String, Object> paramHashMap) {
								if (code == 0) {
									String ProductId = payInfo.getGameProductId();
									String webProductId = payInfo.getProductId();
									HashMap<String, String> eventValue = new HashMap<>();
									eventValue.put("quantity", "1");
									eventValue.put("pid", pid);
									eventValue.put("webProductId", webProductId);
									eventValue.put("item_id", ProductId);
									eventValue.put("issusPurchases", "1");
									SDKDispatcher.this.payAdjustEvent(payInfo, eventValue);
								} else {
									BTLog.e("checkOrder", "补单失败,code:" + code);

								}
							}
						});
					}
				}
			});

			HashMap<String, String> eventValue = new HashMap<>();
			BTFirebaseSDK.getInstance().logEvent("open_game_gp", eventValue);

			//判断忠实用户
			SharedPreferences sp = gameactivity.getSharedPreferences("LoyalUser", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			if (sp.contains("LoyalUser")) {
				String launchTimes = sp.getString("LoyalUser", "").trim();
				if (launchTimes.equals("1")) {
					editor.putString("LoyalUser", "2");
					editor.commit();
				}
				if (launchTimes.equals("2")) {
					editor.putString("LoyalUser", "3");
					editor.commit();
				}
				if (launchTimes.equals("3")) {
					//触发
					BTAdjustSDK.getInstance().trackEvent(AdjustConf.loyalEvent);
					BTFirebaseSDK.getInstance().logEvent("loyal_gp", eventValue);
					editor.putString("LoyalUser", "4");
					editor.commit();
				}
			} else {
				//第一次启动
				BTAdjustSDK.getInstance().trackEvent(AdjustConf.firstOpenEvent);
				BTFirebaseSDK.getInstance().logEvent("firstopen_gp", eventValue);
				editor.putString("LoyalUser", "1");//第一次使用
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a purchase event chosen by the game product id. "14003" goes to
	 * subEvent/"subscribe_gp", "14001" to WeekEvent/"weekly_gp", "14002" to
	 * MonthEvent/"monthly_gp", and anything else to payEvent/"purchase_gp". Amount and currency
	 * come from payInfo, and getGameProductId must be non-null because equals is called on it.
	 */
	public void payAdjustEvent(PayInfo payInfo, HashMap<String, String> eventValue) {
		String ProductId = payInfo.getGameProductId();
		String webProductId = payInfo.getProductId();
		if (ProductId.equals("14003")) {
			//订阅
			BTAdjustSDK.getInstance().trackEvent(AdjustConf.subEvent, webProductId, payInfo.getAmount(), payInfo.getCurrencyCode(), eventValue);
			BTFirebaseSDK.getInstance().logEvent("subscribe_gp", eventValue);
		} else if (ProductId.equals("14001")) {
			BTAdjustSDK.getInstance().trackEvent(AdjustConf.WeekEvent, webProductId, payInfo.getAmount(), payInfo.getCurrencyCode(), eventValue);
			BTFirebaseSDK.getInstance().logEvent("weekly_gp", eventValue);
		} else if (ProductId.equals("14002")) {
			BTAdjustSDK.getInstance().trackEvent(AdjustConf.MonthEvent, webProductId, payInfo.getAmount(), payInfo.getCurrencyCode(), eventValue);
			BTFirebaseSDK.getInstance().logEvent("monthly_gp", eventValue);
		} else {
			//不是订阅
			BTAdjustSDK.getInstance().trackEvent(AdjustConf.payEvent, webProductId, payInfo.getAmount(), payInfo.getCurrencyCode(), eventValue);
			BTFirebaseSDK.getInstance().logEvent("purchase_gp", eventValue);
		}
	}


	public void generateInherCode(JSONObject prms) {
		GamePlatform.getInstance().generateInherCode(gameactivity);
	}




	@Override
	public String isZYXSDK(JSONObject prms) {
		// Always answers "1".
		return "1";
	}

	public void userCenter() {

	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private static String login_method;
	@Override
	public void login(JSONObject prms) {
		int loginType = Integer.parseInt(prms.optString("loginType"));
		GamePlatform.getInstance().login(gameactivity, loginType, new LoginCallBack() {

			@Override
			public void callback(int code, String msg, String userType, UserInfo userInfo) {

				// On success the method records login_method for setLoginInfo and sends login
				// events to all three analytics wrappers. It writes a retention record and returns
				// token, userType, username and cookie under code "2"/"0". Result "2" is sent for
				// platform code -2 and "1" for every other failure.
				if (code == 0) {

					login_method = userType;
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					loginToken = userInfo.getToken();
					paramsMap.put("token", loginToken);//token
					paramsMap.put("userType", userType);//登录方式
					paramsMap.put("username", userInfo.getUserName());
					paramsMap.put("cookie", userInfo.getCookie());

					HashMap<String, String> eventValue = new HashMap<>();
					eventValue.put("pid", pid);
					eventValue.put("login_method", login_method);
					BTAdjustSDK.getInstance().trackEvent(AdjustConf.loginEvent, eventValue);
					BTFirebaseSDK.getInstance().logEvent("login_sdk_gp", eventValue);

					//Facebook 激活事件
					Bundle facebookEventValue = new Bundle();
					facebookEventValue.putString("pid", pid);
					facebookEventValue.putString("login_method", login_method);
					BTFacebookAD.getInstance().logEvent("fb_mobile_activate_app", facebookEventValue);

					try {
						// Builds a pipe-separated retention record wrapped as a one-element JSON
						// array string. Taking the first 10 digits of the 13-digit millisecond
						// clock gives whole seconds. The triple-escaped quotes keep
						// {"msdklogintype":"…"} intact inside the outer quoted string.
						String content = "[\"OnEventMSDK|msdklogintype|"
								+ DeviceUuidFactory.getUUID(gameactivity).toString() + "|"
								+ loginToken + "|" + APPID + "|" + "android" + "|"
								+ String.valueOf(System.currentTimeMillis()).substring(0, 10)
								+ "|{\\\"msdklogintype\\\":\\\"" + userType + "\\\"}\"]";

						JSONObject json = new JSONObject();
						json.put("content", content);
						retention(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					loginCallBack(SDKHelper.callBack("2", "0", "登陆成功", paramsMap));
				} else if (code == -2) {
					loginCallBack(SDKHelper.callBack("2", "2", msg, null));
				} else {
					loginCallBack(SDKHelper.callBack("2", "1", msg, null));
				}

			}

		});
	}

	@Override
	public void logout(JSONObject prms) {
		// Logout is reported as operation "8" through loginCallBack, not logoutCallBack, and with
		// no failure path.
		GamePlatform.getInstance().logout(gameactivity, new LogoutCallBack() {

			@Override
			public void callback() {
				loginCallBack(SDKHelper.callBack("8", "0", "注销成功", null));
			}
		});
	}

	//打开账号绑定
	public void openBind(JSONObject prms){

		Log.e(tag, "openBind:" + prms);
		// The bind result is only logged; nothing is sent back to the engine.
		GamePlatform.getInstance().openBind(gameactivity, new BindCallBack(){
			@Override
			public void callback(int code, String msg){
				Log.e(tag, "BindResult:" + code);
			}
		});
	}

	/**
	 * Reports a recharge attempt to HainaReport before the purchase starts. Its local pid comes
	 * from the "Pid" parameter and hides the static field. The record is a fixed sequence of
	 * pipe-separated columns, several of them empty, so the column positions must not shift. If
	 * WebInfo is missing or is not JSON with an "id", the exception is caught and nothing is
	 * reported.
	 */
	public void callRechargeEvent(JSONObject prms) {
		try {

			String uuid = getUuid(null);
			String ServerID = prms.optString("ServerID");
			String pid = prms.optString("Pid");
			String uid = prms.optString("UID");
			String pl = prms.optString("pl");
			String eventId = "pay001";
			String stampTime = "" + System.currentTimeMillis() / 1000;
			String comment = prms.optString("ProductId");//每个商品id打点

			String RechargeId = prms.optString("RechargeId");//区分商品信息
			String WebInfo = prms.optString("WebInfo");
			JSONObject jsonWebInfo = new JSONObject(WebInfo);
			String charge_trxid = jsonWebInfo.getString("id");//订单号（没有web前端未生订单）
			String remark1 = "2";
			String remark2 = "0000";
			// Country display name in the device's current locale, so the same country can be
			// written in different languages.
			String remark_company = Locale.getDefault().getDisplayCountry();

			String currencyCode = prms.optString("currencyCode");

			String content = "[\"EventAllSDK" + "|" + ServerID + "|" + pid + "|" + pl + "|" + "android" + "|" + uid + "|" +
					stampTime + "|" + uuid + "|" + eventId + "|" + charge_trxid + "|" + comment + "|" +
					RechargeId + "|" + remark1 + "|" + remark2 + "|" + "|" + "|" + currencyCode + "|" + remark_company + "|" +
					"|" + "|" + "|" + "|" + "|" + "|" + "|" + "|" + "|" + "|" + "\"]";

			BTLog.i("callRechargeEvent", "payAllEvent:" + content);
			HainaReport.getInstance().addRetention(content);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void pay(JSONObject prms) {

		BTLog.d(TAG, "pay: " + prms);
		callRechargeEvent(prms);

		try {
			String pl = prms.optString("pl");
			String uid = prms.optString("UID");
			String ProductId = prms.optString("ProductId");
			String WebInfo = prms.getString("WebInfo");
			JSONObject jsonWebInfo = new JSONObject(WebInfo);
			String id = jsonWebInfo.getString("id");
			String extent = jsonWebInfo.getString("extent");
			JSONObject jsonExtent = new JSONObject(extent);
			String notifyUrl = jsonExtent.getString("notifyUrl");
			String productId = jsonExtent.getString("productId");
			String skuType = jsonExtent.getString("skuType");
			String pid = prms.getString("Pid");
			String ServerID = prms.getString("ServerID");
			String PayType = prms.getString("PayType");
			// Order id, player id and server id joined with underscores, for example "A1_77_3".
			String ext = id + "_" + pid + "_" + ServerID;
			String RechargeId = prms.optString("RechargeId");
			Log.i("ceshi--", productId + "-----" + ProductId + "----" + RechargeId);
			// Defaults to "JPY" only when "currencyCode" is absent.
			String currencyCode = prms.optString("currencyCode", "JPY");
			String CostAmount = prms.optString("ProductPrice");
			saveProductId(gameactivity,skuType,productId);

			HashMap paramsMap = new HashMap<>();
			paramsMap.put("method", "pay");
			paramsMap.put("pl",pl);
			paramsMap.put("id",id);
			paramsMap.put("webProductId",productId);
			paramsMap.put("skuType",skuType);
			paramsMap.put("pid",pid);
			paramsMap.put("groupId",ServerID);
			paramsMap.put("payType",PayType);
			paramsMap.put("gameCurrencyCode",currencyCode);
			paramsMap.put("gameCostAmount",CostAmount);

			PayInfo payInfo = new PayInfo();
			payInfo.setExt(ext);
			payInfo.setProductId(productId);
			payInfo.setServerId(ServerID);
			payInfo.setProductType(PayType);
			payInfo.setSkuType(skuType);
			payInfo.setNotifyUrl(notifyUrl);
			payInfo.setGameProductId(ProductId);
			payInfo.setRechargeId(RechargeId);
			payInfo.setPl(pl);
			payInfo.setUid(uid);

			GamePlatform.getInstance().pay(gameactivity, payInfo, new PayCallBack() {

				@Override
				public void callBack(int code, PayInfo payInfo, HashMap<String, Object> updatePrms) {

					// Same product-id routing as payAdjustEvent, with order_id added and
					// issusPurchases "0". After that the method sends a "pay" log to the platform
					// with the amount and currency the store reported, and a purchase event to
					// BTFacebookAD.
					if (code == 0) {
						//adjust支付打点(针对不同商品进行处理)
						HashMap<String, String> eventValue = new HashMap<>();
						eventValue.put("quantity", "1");
						eventValue.put("pid", pid);//导入pid
						eventValue.put("order_id", id);
						eventValue.put("webProductId", productId);
						eventValue.put("item_id", ProductId);
						eventValue.put("issusPurchases", "0");
						if (ProductId.equals("14003")) {
							//订阅
							BTAdjustSDK.getInstance().trackEvent(AdjustConf.subEvent, productId, payInfo.getAmount(), payInfo.getCurrencyCode(), eventValue);
							BTFirebaseSDK.getInstance().logEvent("subscribe_gp", eventValue);
						} else if (ProductId.equals("14001")) {
							BTAdjustSDK.getInstance().trackEvent(AdjustConf.WeekEvent, productId, payInfo.getAmount(), payInfo.getCurrencyCode(), eventValue);
							BTFirebaseSDK.getInstance().logEvent("weekly_gp", eventValue);
						} else if (ProductId.equals("14002")) {
							BTAdjustSDK.getInstance().trackEvent(AdjustConf.MonthEvent, productId, payInfo.getAmount(), payInfo.getCurrencyCode(), eventValue);
							BTFirebaseSDK.getInstance().logEvent("monthly_gp", eventValue);
						} else {
							//不是订阅
							BTAdjustSDK.getInstance().trackEvent(AdjustConf.payEvent, productId, payInfo.getAmount(), payInfo.getCurrencyCode(), eventValue);
							BTFirebaseSDK.getInstance().logEvent("purchase_gp", eventValue);
						}
						paramsMap.put("CostAmount",payInfo.getAmount());
						paramsMap.put("CurrencyCode",payInfo.getCurrencyCode());

						GamePlatform.getInstance().sendLogWithNormal("pay",payInfo,paramsMap);
						//fb支付打点
						Bundle fbEventValue = new Bundle();
						fbEventValue.putString("pid", pid);
						fbEventValue.putString("productId", productId);
						fbEventValue.putString("revenue", CostAmount);
						// ProductPrice must parse as a double. This runs inside the callback,
						// outside the surrounding try.
						BTFacebookAD.getInstance().logEvent("fb_mobile_purchase", Double.parseDouble(CostAmount), fbEventValue);

						payCallBack(SDKHelper.callBack("6", "0", "支付成功", null));
					} else {
						// On failure the platform's extra fields are passed back to the engine
						// unchanged.
						payCallBack(SDKHelper.callBack("6", "1", "", updatePrms));
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a comma-separated list of product ids per SKU type in the default preferences, under a
	 * key such as "inapp_productId". From "", saving "gem_100" gives "gem_100,". Saving "gem_100"
	 * again matches, so nothing is added. Saving "gem" or "100" does not match inside "gem_100,",
	 * so "gem," is appended.
	 */
	public static void saveProductId(Context context,String skuType, String data) {
		try {
			String key = skuType+"_productId";

			if (key!=null){
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				String dataStr = sharedPreferences.getString(key, "");
				BTLog.i("saveProductId","key: "+key+",需要存入的data: "+data);
				BTLog.i("saveProductId","存储前读取data: "+dataStr);
				BTLog.i("saveProductId","是否包含data: "+isSubstringMatch(dataStr,data));
				if (!isSubstringMatch(dataStr,data)){
					dataStr += data+",";

					// apply writes asynchronously; the in-memory preferences already reflect the
					// new value for the next read.
					sharedPreferences.edit().putString(key,dataStr).apply();
				}
				BTLog.i("saveProductId","sdk最终存储data: "+dataStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			BTLog.e("saveProductId", e.getMessage());

		}
	}
	/**
	 * Tests for sub as a whole entry of the comma-terminated list str. Pattern.quote makes any
	 * regex characters in sub literal; the entry starts the list or follows a comma, and ends the
	 * list or is followed by a comma.
	 */
	public static boolean isSubstringMatch(String str, String sub) {
		String regex = "(^|,)" + Pattern.quote(sub) + "(,|$)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}
	@Override
	public void initialize(JSONObject prms) {
		// Entry point that the base class calls for init; it simply runs initSdk.
		initSdk(prms);
	}

	@Override
	public void exit(JSONObject prms) {
		Log.d(tag, "doExit");
		// Dialog texts are string resources looked up by name. The positive button calls exitGame,
		// and the negative button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(gameactivity)
				.setTitle(getString("exit_title"))
				.setMessage(getString("exit_message"))
				// 设置确定按钮
				.setPositiveButton(getString("exit_positive"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 点击"确定"按钮之后，推出程序
						exitGame();
					}
				}).setNegativeButton(getString("exit_Negative"), null).show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Reports every key event as handled.
		return true;
	}

	public String getString(String name) {
		// A name with no matching resource gives id 0, and getString(0) then throws
		// Resources.NotFoundException.
		return MiApplication.getContext().getString(findResID(name));
	}

	public int findResID(String name) {
		try {
			// getIdentifier returns 0 when no string resource has this name, and does not throw.
			return MiApplication.getContext().getResources()
					.getIdentifier(name, "string", MiApplication.getContext().getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public String getPlatform() {
		return "google";
	}

	@Override
	public void onNewIntent(Intent intent) {

	}


	@Override
	public void enterUserCenter(JSONObject prms) {
		GamePlatform.getInstance().enterUserCenter(new WebCallBack() {
			@Override
			public void callback(int status) {
			}
		}, prms);
	}
	@Override
	public void showToolBar(JSONObject prms) {

	}

	@Override
	public void hideToolBar(JSONObject prms) {

	}
	@Override
	public void initCallBack(JSONObject prms) {
		// The four callback overrides all forward to the same native method. The engine tells
		// results apart by the operation code inside prms.
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
	}

	@Override
	public void payCallBack(JSONObject prms) {
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
	}

	@Override
	public void loginCallBack(JSONObject prms) {
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
	}

	@Override
	public void logoutCallBack(JSONObject prms) {
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
	}

	@Override
	public void enterTheGameHall(JSONObject prms) {

		// Logs the enter-game event carrying only pid.
		super.enterTheGameHall(prms);

		//进入游戏打点
		HashMap<String, String> eventValue = new HashMap<>();
		eventValue.put("pid", pid);//导入pid
		BTAdjustSDK.getInstance().trackEvent(AdjustConf.enterGameEvent, eventValue);
		BTFirebaseSDK.getInstance().logEvent("enter_game_gp", eventValue);

	}


	@Override
	public void createNewRole(JSONObject prms) {

		super.createNewRole(prms);
		HashMap<String, String> eventValue = new HashMap<>();
		eventValue.put("pid", pid);
		BTAdjustSDK.getInstance().trackEvent(AdjustConf.createRoleEvent, eventValue);
		BTFirebaseSDK.getInstance().logEvent("role_gp", eventValue);

	}

	/**
	 * Ulevel must be numeric text. Adjust and Firebase fire only at the milestone levels 5, 10 …
	 * 35, while the Facebook level event fires for every level. A level of 12, for example,
	 * reaches only BTFacebookAD.
	 */
	@Override
	public void roleLevel(JSONObject prms) {
		super.roleLevel(prms);

		HashMap<String, String> eventValue = new HashMap<>();
		eventValue.put("pid", pid);

		int level = Integer.parseInt(prms.optString("Ulevel"));

		//FireBase 等级打点
		HashMap<String, String> firebaseValue = new HashMap<>();
		firebaseValue.put("pid", pid);
		firebaseValue.put("level", prms.optString("Ulevel"));

		switch (level) {
			case 5:
				BTAdjustSDK.getInstance().trackEvent(AdjustConf.roleLevelEvent5, eventValue);
				BTFirebaseSDK.getInstance().logEvent("level5_achieved_gp", firebaseValue);
				break;
			case 10:
				BTAdjustSDK.getInstance().trackEvent(AdjustConf.roleLevelEvent10, eventValue);
				BTFirebaseSDK.getInstance().logEvent("level10_achieved_gp", firebaseValue);
				break;
			case 15:
				BTAdjustSDK.getInstance().trackEvent(AdjustConf.roleLevelEvent15, eventValue);
				BTFirebaseSDK.getInstance().logEvent("level15_achieved_gp", firebaseValue);
				break;
			case 20:
				BTAdjustSDK.getInstance().trackEvent(AdjustConf.roleLevelEvent20, eventValue);
				BTFirebaseSDK.getInstance().logEvent("level20_achieved_gp", firebaseValue);
				break;
			case 25:
				BTAdjustSDK.getInstance().trackEvent(AdjustConf.roleLevelEvent25, eventValue);
				BTFirebaseSDK.getInstance().logEvent("level25_achieved_gp", firebaseValue);
				break;
			case 30:
				BTAdjustSDK.getInstance().trackEvent(AdjustConf.roleLevelEvent30, eventValue);
				BTFirebaseSDK.getInstance().logEvent("level30_achieved_gp", firebaseValue);
				break;
			case 35:
				BTAdjustSDK.getInstance().trackEvent(AdjustConf.roleLevelEvent35, eventValue);
				BTFirebaseSDK.getInstance().logEvent("level35_achieved_gp", firebaseValue);
				break;

		}
		//facebook达到等级打点
		Bundle fbEventValue = new Bundle();
		fbEventValue.putString("pid", pid);
		fbEventValue.putString("level", prms.optString("Ulevel"));
		BTFacebookAD.getInstance().logEvent("fb_mobile_level_achieved", fbEventValue);

	}

	@Override
	public void setLoginInfo(JSONObject prms) {

		// Sets the shared pid from "uid" first, so every event below and later carries it.
		// Registration events fire only when newuser is "1", using the login_method stored by the
		// last login. The Facebook registration event fires on every call.
		super.setLoginInfo(prms);
		String newuser = prms.optString("newuser");
		String uid = prms.optString("uid");
		pid = uid;
		if (!TextUtils.isEmpty(newuser) && newuser.equals("1")) {
			HashMap<String, String> eventValue = new HashMap<>();
			eventValue.put("registration_method", login_method);
			eventValue.put("pid", pid);
			BTAdjustSDK.getInstance().trackEvent(AdjustConf.completeRegEvent, eventValue);

			//FireBase 完成注册事件
			HashMap<String, String> firebaseValue = new HashMap<>();
			firebaseValue.put("pid", pid);
			firebaseValue.put("login_method", login_method);
			BTFirebaseSDK.getInstance().logEvent("complete_registration_gp", firebaseValue);
		}
		//facebook完成注册
		Bundle fbEventValue = new Bundle();
		fbEventValue.putString("pid", pid);
		BTFacebookAD.getInstance().logEvent("fb_mobile_complete_registration", fbEventValue);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The share wrappers get the activity result before the base class, so their dialogs can
		// finish their flows.
		BTTwitterShareSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		BTFacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void payment(String str) {
		Bundle bundle = new Bundle();

	}

	@Override
	public void pause(JSONObject prms){
		System.out.println("pause prms="+prms);
	}


	/**
	 * Sends the tutorial-complete event to all three analytics wrappers with only pid. It is
	 * called directly or through universalEvent with eventType 1.
	 */
	public void tutorialCompletion(JSONObject prms) {

		// Adjust打点新手引导
		HashMap<String, String> eventValue = new HashMap<>();
		eventValue.put("pid", pid);
		BTAdjustSDK.getInstance().trackEvent(AdjustConf.tutorialComEvent, eventValue);

		// FireBase 发生在新手教程完成时
		HashMap<String, String> firebaseValue = new HashMap<>();
		firebaseValue.put("pid", pid);
		BTFirebaseSDK.getInstance().logEvent("tutorial_completion_gp", firebaseValue);

		// Facebook Tutorial_Completion 打点新手引导
		Bundle fbEventValue = new Bundle();
		fbEventValue.putString("pid", pid);
		BTFacebookAD.getInstance().logEvent("fb_mobile_tutorial_completion", fbEventValue);
	}

	public void viewedContent(JSONObject prms) {

		// Facebook 浏览内容打点
		Bundle fbEventValue = new Bundle();
		fbEventValue.putString("pid", pid);
		BTFacebookAD.getInstance().logEvent("fb_mobile_content_view", fbEventValue);
	}

	/**
	 * Sends the update event with no parameters, apart from an empty map passed to Firebase. It is
	 * reached through universalEvent with eventType 3.
	 */
	public void updateEvent(JSONObject prms) {

		// Adjust 版本更新打点
		BTAdjustSDK.getInstance().trackEvent(AdjustConf.updateEvent);

		// FireBase 版本更新打点
		HashMap<String, String> firebaseValue = new HashMap<>();
		BTFirebaseSDK.getInstance().logEvent("update_gp", firebaseValue);
	}


	//================= 分享 ==================//
	public void shareTwitter(JSONObject prms) {

		//图片地址
		String imagePath = prms.optString("pImageUrl");
		//文本内容
		String text = prms.optString("pDes");
		//hash 标签
		String hashTag = "";

		Log.d(TAG, "shareTwitter imageUrl = " + imagePath);
		Log.d(TAG, "shareTwitter text = " + text);

		// Shares natively with an empty hashtag. Success reports "11"/"0", while failure and
		// cancel both report "11"/"1" and differ only in message text. The maps built on success
		// are only logged.
		BTTwitterShareSDK.getInstance().composeNative(imagePath, text, hashTag, new BTTwitterShareListener() {
			@Override
			public void onSuccess() {
				//透传
				HashMap<String, String> eventValue = new HashMap<>();
				eventValue.put("platform","Twitter");
				eventValue.put("description",text);
				eventValue.put("pid",pid);

				//firebase
				HashMap<String, String> firebaseValue = new HashMap<>();
				firebaseValue.put("pid", pid);
				firebaseValue.put("description",text);
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("11", "0", "分享成功", null));
				Log.e(TAG,"shareTwitter hashMap = "+eventValue);
				Log.e(TAG,"shareTwitter firebaseEv = "+firebaseValue);
			}

			@Override
			public void onFailed() {
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("11", "1", "分享失败", null));
			}

			@Override
			public void onCanceled() {
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("11", "1", "分享取消", null));
			}
		});


	}

	/**
	 * Only "shareLink" (url plus quote) and "shareImage" (imagePath) are handled. Any other
	 * shareType sends no callback, so the engine must not wait for one. An unsupported share
	 * reports result "unsupport" instead of "1".
	 */
	public void shareFB(JSONObject prms) {

		String shareType = prms.optString("shareType");

		//分享链接
		if(shareType.equals("shareLink")) {

			String shareUrl = prms.optString("url");
			String text = prms.optString("quote");

			BTFacebookShare.getInstance().shareLink(shareUrl, text, new BTFacebookShareListener() {
				@Override
				public void onSuccess() {
					AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("11", "0", "分享成功", null));
				}

				@Override
				public void onFailed() {
					AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("11", "1", "分享失败", null));
				}

				@Override
				public void onCancel() {
					AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("11", "1", "分享取消", null));
				}

				@Override
				public void onUnSupport() {
					AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("11", "unsupport", "分享取消", null));
				}
			});

		}

		//分享照片
		if(shareType.equals("shareImage")) {

			String shareImageUrl = prms.optString("imagePath");

			BTFacebookShare.getInstance().sharePhoto(shareImageUrl, new BTFacebookShareListener() {
				@Override
				public void onSuccess() {
					AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("11", "0", "分享成功", null));
				}

				@Override
				public void onFailed() {
					AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("11", "1", "分享失败", null));
				}

				@Override
				public void onCancel() {
					AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("11", "1", "分享取消", null));
				}

				@Override
				public void onUnSupport() {
					AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("11", "unsupport", "分享取消", null));
				}
			});
		}
	}

	public void universalEvent(JSONObject prms) {

		// eventType must be numeric text. Values other than 1 and 3 are silently ignored.
		int eventType = Integer.parseInt(prms.optString("eventType"));
		switch (eventType) {

			case tutorialCompletionEvent: // 新手完成
				tutorialCompletion(prms);
				break;
			case updateEvent : // 版本更新
				updateEvent(prms);
				break;

		}
	}



	public void showInAppComment(JSONObject param) {
		BTInAppReview.getInstance().showInAppComment(param, gameactivity);
	}

	@Override
	public void setLanguage(JSONObject prms){
		String language = prms.optString("language");
		Log.e(TAG, "setLanguage: " + language);
		// Maps the game's language tag to a language and region pair, and falls back to en_US for
		// any unlisted tag.
		if(language.equals("zh_Hans")){
			changeLanguage("zh", "CN");

		}else if(language.equals("zh_Hant")){
			changeLanguage("zh", "TW");
		}else if(language.equals("ja")){
			changeLanguage("ja", "JP");
		}else if(language.equals("pt")){
			changeLanguage("pt", "PT");
		}else if(language.equals("en")){
			changeLanguage("en", "US");
		}else if(language.equals("ko")){
			changeLanguage("ko", "KR");
		}else if(language.equals("th")){
			changeLanguage("th", "TH");
		}else{
			changeLanguage("en", "US");
		}
	}

	private void changeLanguage(String language, String area){

		// The new locale is applied to both the activity and the application context, so later
		// lookups through MiApplication.getContext see it too. setLanguage always passes non-empty
		// values, so only this branch runs from there.
		if (!TextUtils.isEmpty(language) || !TextUtils.isEmpty(area)) {
			Locale locale = new Locale(language, area);
			MultiLanguageUtil.changeAppLanguage(gameactivity, locale, true);
			MultiLanguageUtil.changeAppLanguage(MiApplication.getContext(), locale, true);
		} else {
			MultiLanguageUtil.saveString(MultiLanguageUtil.LOCALE_LANGUAGE, "");
			MultiLanguageUtil.saveString(MultiLanguageUtil.LOCALE_COUNTRY, "");
		}
	}

	public void getMonetaryUnit(JSONObject prms) {
		// Reads the SKU and type from string resources named "sku" and "skuType", not from prms,
		// and calls the platform's getMonetaryUnit, not the overload below.
		String sku = getString("sku");
		String skuType = getString("skuType");
		GamePlatform.getInstance().getMonetaryUnit(sku,skuType);
	}

	public void getMonetaryUnit(String sku,String skuType) {
		Log.d("ceshi","sku: "+sku +", skuType: "+skuType);
		// Asynchronous: the method returns at once and the public type and price fields are filled
		// when the query answers. Only the first returned SkuDetails is used.
		GamePlatform.getInstance().getGoogleSDK().querySkuDetails(sku, skuType, new GoogleQuerySkuDetailsListener() {

			@Override
			public void onSuccess(List<SkuDetails> skuDetailsList) {
				if (skuDetailsList != null && skuDetailsList.size() > 0) {
					SkuDetails skuDetails = skuDetailsList.get(0);
					Log.d("ceshi","onSuccess: "+skuDetails);
					type = skuDetails.getPriceCurrencyCode();
					price = skuDetails.getPrice();
				} else {
					type = null;
					price = null;
					BTLog.e("BTSDK", "list is null");
				}
			}

			@Override
			public void onFail(BillingResult billingResult) {
				type = null;
				price = null;
				BTLog.e("BTSDK", "onFail");
			}
		});
	}

	public void showAIHelpSupport(JSONObject prms){
		String entranceId = prms.optString("entranceId");
		String welcomeMessage = prms.optString("welcomeMessage");
		BTAIHelpSDK.getInstance().showAIHelpSupport(entranceId, welcomeMessage);
	}

	@Override
	public void updateLanguage(JSONObject prms){
		String language = prms.optString("language");
		// Turns the script tags into region tags with a hyphen for BTAIHelpSDK. Every other value
		// passes through unchanged.
		if(language.equals("zh_Hans")){
			language = "zh-CN";

		}else if(language.equals("zh_Hant")){
			language = "zh-TW";
		}
		BTAIHelpSDK.getInstance().updateLanguage(language);
	}

	public void getUserBind(JSONObject prms){
		GamePlatform.getInstance().getUserBind(gameactivity);
	}

	public void switchAccount(JSONObject prms) {

		// Same success flow as login, except that no analytics login events are sent. It also adds
		// isSwitch "1" to every outcome, success or failure, so the engine can tell a switch from
		// a first login.
		GamePlatform.getInstance().switchAccount(gameactivity, new LoginCallBack() {

			@Override
			public void callback(int code, String msg, String userType, UserInfo userInfo) {

				if (code == 0) {

					login_method = userType;
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					loginToken = userInfo.getToken();
					paramsMap.put("token", loginToken);//token
					paramsMap.put("userType", userType);//登录方式
					paramsMap.put("username", userInfo.getUserName());
					paramsMap.put("cookie", userInfo.getCookie());
					paramsMap.put("isSwitch", "1");

					try {
						String content = "[\"OnEventMSDK|msdklogintype|"
								+ DeviceUuidFactory.getUUID(gameactivity).toString() + "|"
								+ loginToken + "|" + APPID + "|" + "android" + "|"
								+ String.valueOf(System.currentTimeMillis()).substring(0, 10)
								+ "|{\\\"msdklogintype\\\":\\\"" + userType + "\\\"}\"]";

						JSONObject json = new JSONObject();
						json.put("content", content);
						retention(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					loginCallBack(SDKHelper.callBack("2", "0", "登陆成功", paramsMap));
				} else if (code == -2) {
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("isSwitch", "1");
					loginCallBack(SDKHelper.callBack("2", "2", msg, paramsMap));
				} else {
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("isSwitch", "1");
					loginCallBack(SDKHelper.callBack("2", "1", msg, paramsMap));
				}
			}

		});
	}

	public void getPayInfo(JSONObject prms) {
		String productIdList = prms.optString("skuList");
		String skuType = prms.optString("skuType");
		// skuList is passed through as one string; its format is left to GamePlatform.
		GamePlatform.getInstance().getPayInfo(productIdList,skuType);
	}

	/**
	 * Generic event relay. data must be a JSON object string, and each value becomes text, so
	 * {"lv":5} becomes lv="5". An empty event name skips that backend, and empty or invalid data
	 * throws JSONException, which is caught, so nothing is sent.
	 */
	public void trackEvent(JSONObject prms){
		Log.i(TAG,"trackEvent: "+prms);
		try {
			String adjustEventName = prms.optString("adjustEventName");
			String firEventName = prms.optString("firEventName");
			String data = prms.optString("data");

			JSONObject jsonObject = new JSONObject(data);
			HashMap<String, String> eventValue = new HashMap<>();
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()){
				String key = keys.next();
				String value = jsonObject.getString(key);
				eventValue.put(key,value);
			}
			Log.i(TAG,"trackEvent: "+eventValue);
			if(adjustEventName != null && adjustEventName.length() !=0 ){
				BTAdjustSDK.getInstance().trackEvent(adjustEventName,eventValue);
			}
			if(firEventName != null && firEventName.length() !=0){
				BTFirebaseSDK.getInstance().logEvent(firEventName, eventValue);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	public void onRestoreCompletedTransactions(JSONObject prms) {
		String serverId = prms.optString("ServerID");
		// Passes only the server id through; restore results do not pass through this class.
		GamePlatform.getInstance().onRestoreCompletedTransactions(serverId);

	}
}
