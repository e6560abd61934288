/*
 * Runs the SDK login screen. On create it reads the requested login type, loads the last stored
 * user from the local database, and asks the server for a switch list that can hide sign-in
 * buttons. A button click hands off to Google, Twitter, Facebook or an inherit-code dialog, and
 * each path ends in an HTTP login call whose response is turned into a UserInfo. Successes meet in
 * onLoginSuccess, which stores the user and opens LoginSuccessPage. Failures close the page
 * through onLoginFail and report -1 to the game's LoginCallBack, while child pages report back
 * through onForward with request ids that pick the next step.
 */
package com.branefen.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.branefen.bean.LoginSwitch;
import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.WebCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.google.Subscription;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.lib.GamePlatform;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.branefen.view.Alert;
import com.google.android.gms.auth.api.bean.GoogleLoginResult;
import com.google.android.gms.auth.api.listener.GoogleLoginListener;
import com.platform.main.sdk.haina.HainaRecord;
import com.platform.sdk.facebook.BTFacebookLogin;
import com.platform.sdk.facebook.listener.BTFacebookLoginListener;
import com.platform.sdk.twitter.BTTwitterSDK2;
import com.platform.sdk.twitter.listener.BTTwitterLoginListener;

import java.util.HashMap;
import java.util.Map;

import newsdk.base.BTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page acts as its own click listener for the four sign-in buttons, and it is passed as parent
 * to ProtocolPage, BindPage and LoginSuccessPage.
 */
public class LoginMainPage extends ToolBarPage{
	private View mLoginInhercode;
	private View mLoginFacebook;
	private View mLoginGoogle;
	/**
	 * Starts as the user read from the database, which may be null. guestLogin replaces it before
	 * opening BindPage, and loginWithCookie reads it and updates it in place.
	 */
	private UserInfo mDefaultUser;
	private GamePlatform mPlatform;
	/**
	 * Taken from the "logintype" bundle entry, which reads 0 when the key is absent. Only
	 * onForward reads it: 4 ignores any stored user, and 2 chooses a guest login when there is no
	 * stored user to use.
	 */
	private int mLoginType;
	private LoginCallBack mLoginCallBack;
	/**
	 * Null until the getswitch response arrives, and it stays null if the request fails or the
	 * JSON does not parse.
	 */
	public LoginSwitch mSwtch;
	/**
	 * Maps UserInfo.getType() to the login-way string passed to the game callback. A type with no
	 * entry yields null.
	 */
	static Map<Integer,String> userType = new HashMap<Integer,String>();
	/**
	 * Channel value from Utils.getGn. Only "slgjp" changes behaviour in onClick, where it forces a
	 * logout of the Google or Facebook account before signing in.
	 */
	private String gn;
	private View mLoginTwitter;
	/**
	 * Set once the user-center web page reports back. After that, a second onLoginSuccess for an
	 * account still flagged "1" fails instead of opening the web page again.
	 */
	private boolean webClose = false;

	// 登录类型 -> 回调中的登录方式名
	static{
		userType.put(1, "loginWayGuest");
		userType.put(2, "loginWayFacebook");
		userType.put(3, "loginWayGoogle");
		userType.put(4, "loginWayUserName");
		userType.put(5, "loginWayLine");
		userType.put(6, "loginWayTwitter");
	}

	@Override
	protected void initView(String resName) {
		super.initView(resName);
	}

	public LoginMainPage(Activity context, Page parent, Bundle parameter) {
		super(context, parent, parameter);
	}

	public LoginMainPage(Activity context, Page parent) {
		super(context, parent);
	}

	public LoginMainPage(Activity context) {
		super(context);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		mPlatform = GamePlatform.getInstance();
		mLoginType = getParameter().getInt("logintype");
		// The view fields must be bound here, before getswitch runs, because its response callback
		// hides those same views.
		initView("gamesdk_loginmain");
		mTxtTitle.setText(findStringID("gamesdk_string_login_type"));
		mDefaultUser = DBOpenHelper.getInstance(activity).selectDefaultUser();
		mLoginCallBack = mPlatform.getLoginCallBack();
		// The request is asynchronous, so all four buttons stay visible until the response
		// arrives.
		getswitch();
		gn = Utils.getGn(activity);

	}

	/**
	 * A button is hidden only when its switch object exists and isshowicon is exactly 0. A missing
	 * switch, any other value, or a non-zero response code leaves the button shown.
	 */
	private void getswitch() {
		HttpParams params = new HttpParams();
		params.put("os","android");
		params.put("appid", mPlatform.mAppId);
		HttpClient.defaultClient().httpGet(getContext(), Urls.BASE_LOGIN_URL + Urls.getswitch, params, new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				if (code == 0) {
					mSwtch = LoginSwitch.fromJson(response);
					BTLog.d("BTSDK","LoginMainPage: " + response );
					if(mSwtch != null){
						if(mSwtch.twitterSwtch != null && mSwtch.twitterSwtch.isshowicon == 0){
							mLoginTwitter.setVisibility(View.GONE);
						}
						if(mSwtch.facebookSwtch != null && mSwtch.facebookSwtch.isshowicon == 0){
							mLoginFacebook.setVisibility(View.GONE);
						}
						if(mSwtch.googleSwtch != null && mSwtch.googleSwtch.isshowicon == 0){
							mLoginGoogle.setVisibility(View.GONE);
						}
						if(mSwtch.inheritcodeSwtch != null && mSwtch.inheritcodeSwtch.isshowicon == 0){
							mLoginInhercode.setVisibility(View.GONE);
						}
					}
				}

			}});
	}

	@Override
	public void start() {
		//协议页面从这里进入
		Page page = new ProtocolPage(activity,this,new Bundle());
		page.start();
	}

	@Override
	protected void initView(int resid) {
		super.initView(resid);
		// Views are looked up by resource name. Dispatch in onClick relies on comparing these
		// exact references.
		mLoginGoogle = findViewById("gamesdk_id_login_google");
		mLoginTwitter = findViewById("gamesdk_id_login_twitter");
		mLoginInhercode = findViewById("gamesdk_id_login_inhercode");
		mLoginFacebook = findViewById("gamesdk_id_login_facebook");

		mLoginGoogle.setOnClickListener(this);
		mLoginTwitter.setOnClickListener(this);
		mLoginInhercode.setOnClickListener(this);
		mLoginFacebook.setOnClickListener(this);
	}

	@Override
	protected float getScaleHeight() {
		return  -2.0F;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Branches compare by object identity, so a view not stored in these fields does nothing
		// beyond super.onClick.
		if (view == mLoginGoogle){
			//登录前先退出google账号便于切换，仅slgjp渠道
			if (gn.equals("slgjp")){
				GamePlatform.getInstance().getGoogleSDK().logout();
			}

			GamePlatform.getInstance().getGoogleSDK().login(new GoogleLoginListener() {
				@Override
				public void onSuccess(GoogleLoginResult googleLoginResult) {
					// 3 is the Google type; it selects the "google" action in loginWithThirdToken
					// and maps to "loginWayGoogle".
					loginWithThirdToken(googleLoginResult.getToken(),null,3);
				}

				@Override
				public void onFailed(GoogleLoginResult googleLoginResult) {
					// A result code of -3 selects the "no Google installed" message; every other
					// failure code gets the generic Google failure toast.
					if (googleLoginResult.getCode() == -3){
						Utils.showToast(activity, getString("gamesdk_string_no_google_installed"));
					}else {
						Utils.showToast(activity, getString("gamesdk_string_Google_fail"));
					}
				}
			});
		}else if (view == mLoginTwitter){
			// Twitter needs both the token and its secret. A failure here is only logged and shows
			// no toast.
			BTTwitterSDK2.getInstance().login(new BTTwitterLoginListener() {
				@Override
				public void onSuccess(String accessToken, String accessTokenSecret) {
					Log.d("Twitter","onSuccess");
					loginWithThirdToken(accessToken,accessTokenSecret,6);
				}

				@Override
				public void onFailed() {
					Log.d("Twitter","onFailed");
				}
			});
		}
		else if (view == mLoginInhercode){
			// Leads to two dialogs in sequence: code entry, then a confirmation, and only then the
			// network request.
			inherLogin();
		}else if (view == mLoginFacebook){
			//登录前先退出facebook账号便于切换，仅slgjp渠道
			if (gn.equals("slgjp")){
				BTFacebookLogin.getInstance().logout();
			}
			// Facebook splits failure and cancel into separate toasts, and neither one closes the
			// page.
			BTFacebookLogin.getInstance().login(new BTFacebookLoginListener() {
				@Override
				public void onSuccess(String accessToken) {
					Log.d("BTFacebookLogin","onSuccess");
					loginWithThirdToken(accessToken,null,2);
				}

				@Override
				public void onFailed() {
					Log.d("BTFacebookLogin","onFailed: 失败");
					Utils.showToast(activity, getString("gamesdk_string_facebook_fail"));
				}

				@Override
				public void onCancel() {
					Log.d("BTFacebookLogin","onCancel: 取消");
					Utils.showToast(activity, getString("gamesdk_string_facebook_cancel"));
				}
			});
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	}

	@Override
	public void onForward(int requestId, Bundle pageParam) {
		super.onForward(requestId, pageParam);
		// Id 5 brings back a ready UserInfo in the "user" entry. It is reported with code 0 and
		// the activity finishes without going through onLoginSuccess.
		if (requestId == 5){
			UserInfo user = (UserInfo) pageParam.getSerializable("user");
			onLoginCallBack(0, "登录成功",user);
			activity.finish();
		}else if(requestId == 10){
			// Completes whatever mDefaultUser holds at this moment, which is the guest user if
			// guestLogin opened BindPage.
			onLoginSuccess(mDefaultUser);
		}else if (requestId == 12 ||
				requestId == 13){
			Log.w("login","mDefaultUser = " + (mDefaultUser == null));
			// Example: with no stored user and mLoginType 2, a guest login runs; with no stored
			// user and any other type, the page is shown. A stored user of type 1 logs in as a
			// guest again, and any other stored type uses its cookie.
			if (mDefaultUser == null || mLoginType == 4){
				if (mLoginType == GamePlatform.LOGIN_GUEST){
					guestLogin();
				}else {
					show();
				}
			}else{
				Log.w("login","type: " + mDefaultUser.getType());
				if (mDefaultUser.getType() == 1){
					guestLogin();
				}else{
					loginWithCookie();
				}
			}
		}

	}

	/**
	 * Sends the code with isnew=1. On errornu 0 it builds no user itself but calls guestLogin,
	 * which does the actual login; any other result closes the page as a failure.
	 */
	private void inherLogin(String code) {
		HttpParams params = new HttpParams();
		params.put("action", "inherit");
		params.put("isnew", "1");
		params.put("inheritcode", code);
		showLoading();
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.acinherit, Utils.generateParams(params,activity), new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				closeLoading();
				if (code == 0) {
					Ret ret = Ret.getRet(response);
					if (ret.getErrornu() == 0) {
						guestLogin();
					} else {
						Utils.showToast(getContext(),ret.getErrordesc());
						onLoginFail();
						BTLog.e("login", "inher login Failed! Errordesc:" + ret.getErrordesc());
					}
				} else {
					onLoginFail();
				}
			}
		});
	}


	/**
	 * The code is read now, so the confirmation always uses the text the user entered in the first
	 * dialog. The positive slot carries the cancel label and closes the page, just like the close
	 * icon.
	 */
	private void inherLogin(final EditText edtInherCode) {
		final String code = edtInherCode.getText().toString();
		Alert alert = new Alert(activity);
		alert.setFirstText(getString("gamesdk_string_inher_hint2"));
		alert.addPositive(getString("gamesdk_string_cancel"), new Alert.OnClickListener() {
			@Override
			public void onClick(Alert alert, View view) {
				alert.dismiss();
				onClose();
			}
		});
		alert.addNegative(getString("gamesdk_string_confirm"),  new Alert.OnClickListener() {
			@Override
			public void onClick(Alert alert, View view) {
				inherLogin(code);
				alert.dismiss();

			}
		});
		alert.setClose(true, new Alert.OnClickListener() {
			@Override
			public void onClick(Alert alert, View view) {
				alert.dismiss();
				onClose();
			}
		});
		alert.setCancelable(false);
		alert.showDialog();
	}

	/**
	 * Non-cancelable entry dialog. With an empty field, confirm shows a toast and returns without
	 * dismissing, so the dialog stays open.
	 */
	private void inherLogin() {
		final View view = inflater.inflate(findLayoutID("gamesdk_dialog_inher_login"),null);
		final EditText edtInherCode = view.findViewById(findID("gamesdk_id_login_inhercode"));
		Alert alert = new Alert(activity);
		alert.setContentView(view);

		alert.addPositive(getString("gamesdk_string_cancel"), new Alert.OnClickListener() {
			@Override
			public void onClick(Alert alert, View view) {
				alert.dismiss();
				onClose();
			}
		});
		alert.addNegative(getString("gamesdk_string_confirm"),  new Alert.OnClickListener() {
			@Override
			public void onClick(Alert alert, View view) {
				if (edtInherCode.getText().length() == 0) {
					Utils.showToast(activity,getString("gamesdk_string_inhercode_empty"));
					return;
				}
				alert.dismiss();
				inherLogin(edtInherCode);
			}
		});
		alert.setClose(true, new Alert.OnClickListener() {
			@Override
			public void onClick(Alert alert, View view) {
				alert.dismiss();
				onClose();
			}
		});
		alert.setCancelable( false );
		alert.showDialog();
	}

	/**
	 * Device login with version 2. The response decides between completing the login, opening
	 * BindPage, or showing a dialog when errornu is 1052.
	 */
	private void guestLogin() {
		HttpParams params = new HttpParams();
		params.put("action", "devicelogin");
		params.put("version", "2");
		showLoading(getString("gamesdk_string_login_now"));
		HainaRecord.record("GuestLoginBegin", "");
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, Utils.generateParams(params,activity), new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				closeLoading();
				if (code == 0) {
					Ret ret = Ret.getRet(response);
					if (ret.getErrornu() == 0) {
						HainaRecord.record("guest_login_success", "");
						String userName = ret.getUsername();
						UserInfo userInfo = new UserInfo();
						userInfo.setUserName(userName);
						userInfo.setToken(ret.getToken());
						userInfo.setCookie(ret.getCookie());
						userInfo.setType(1);
						userInfo.setIsBind(ret.getBindSsos());
						userInfo.setBindSSonType(ret.getBindSSosType().toString());
						userInfo.setApplyDel(ret.getApplyDel());
						// 登录成功，但是没有绑定过，需要绑定; 过滤slgjp渠道
						boolean isGuestFirst = Utils.getSp(activity,"guest_" +userName,true);
						if (isGuestFirst){
							Utils.saveSp(activity,"guest_" +userName,false);
						}
						// Any stored value under this key suppresses the bind prompt for this
						// username.
						String neverAsk = Utils.getSp(activity,"bind_date_" +userName,"");
						String gn = Utils.getGn(activity);
						BTLog.d("BTSDK","gn: " + gn + "--------" + !gn.equals("slgjp"));
						// Example: on the second guest login, with bindSsos 0, no "bind_date_"
						// value and a channel other than slgjp, BindPage opens instead of
						// finishing the login.
						if (ret.getBindSsos() == 0&&!isGuestFirst&& Utils.isEmptyOrNull(neverAsk)&&!gn.equals("slgjp")){
							// Stored so that a later onForward with id 10 finishes this guest user
							// rather than the one read from the database.
							mDefaultUser = userInfo;
							Bundle bundle = new Bundle();
							bundle.putSerializable("user", userInfo);
							Page page = new BindPage(activity, LoginMainPage.this, bundle);
							page.start();
						}else {
							onLoginSuccess(userInfo);
						}
					} else if (ret.getErrornu() == 1052) {
						try {
							// Only the first entry of the array is used. TWITTER, GOOGLE and FB
							// become display names, and any other value is inserted into the text
							// unchanged.
							JSONArray array = ret.getBindSSosType();
							String bindtype = array.getString(0);
							BTLog.d("BTSDK","onResponse: " + bindtype );
							if(bindtype.equals("TWITTER")){
								bindtype = "Twitter";
							}else if(bindtype.equals("GOOGLE")){
								bindtype = "Google";
							}else if(bindtype.equals("FB")){
								bindtype = "Facebook";
							}

							String bind1 = getString("gamesdk_string_third_bind1");
							Alert alert = new Alert(activity);
							alert.setCancelable(false);
							// The resource string is used as a format pattern, and its result is
							// rendered as HTML.
							alert.setFirstText(Html.fromHtml(String.format(bind1,bindtype)));
							alert.addPositive(getString("gamesdk_string_third_login"),
									new Alert.OnClickListener() {
										@Override
										public void onClick(Alert alert, View v) {
											alert.dismiss();
											// The dialog's only button shows this page again, and
											// the guest login is not completed.
											LoginMainPage.this.show();
										}
									});
							alert.showDialog();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						Utils.showToast(getContext(),ret.getErrordesc());
						onLoginFail();
						BTLog.e("login", "guest login Failed! Errordesc:" + ret.getErrordesc());
					}
				} else {
					onLoginFail();
				}
			}
		});
	}


	/**
	 * The type decides the action, the token key and the version: Facebook sends "fbtoken" with
	 * version 2, while Twitter and Google send "token" with version 3. Any other type sends no
	 * action.
	 */
	private void loginWithThirdToken(final String token, final String tokenSecret, final int type) {
		showLoading(getString("gamesdk_string_login_now"));
		HttpParams params = new HttpParams();
		if (type == 6){
			params.put("action", "twitter");
			params.put("token", token);
			params.put("token_secret", tokenSecret);
			params.put("version", "3");
		}else if (type == 3){
			params.put("action", "google");
			params.put("token", token);
			params.put("version", "3");
		}else if (type == 2){
			params.put("action", "fb");
			params.put("fbtoken", token);
			params.put("version", "2");
		}
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, Utils.generateParams(params, activity), new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				closeLoading();
				if (code == 0) {
					Ret ret = Ret.getRet(response);
					BTLog.d("BTSDK","onResponse: ------" + ret.getErrornu());
					if (ret.getErrornu() == 0) {
						UserInfo userInfo = new UserInfo();
						userInfo.setUserName(ret.getUsername());
						userInfo.setToken(ret.getToken());
						userInfo.setCookie(ret.getCookie());
						userInfo.setIsBind(ret.getBindSsos());
						userInfo.setBindSSonType(ret.getBindSSosType().toString());
						userInfo.setApplyDel(ret.getApplyDel());

						// The type is kept so that onLoginCallBack can map it through userType.
						userInfo.setType(type);
						HainaRecord.record("third_login_success", "");
						onLoginSuccess(userInfo);
					}else if (ret.getErrornu() == 1036){//jpshipgirl渠道弹窗确认后覆盖登录
						String gn = Utils.getGn(activity);
						if (gn.equals("jpshipgirl")){
							Alert alert = new Alert(activity);
							alert.setTitleText(getString("gamesdk_string_login_title"));
							alert.setFirstText(getString("gamesdk_string_login_bindContent"));
							alert.addPositive(getString("gamesdk_string_cb_cancel"), new Alert.OnClickListener() {
								@Override
								public void onClick(Alert alert, View view) {
									alert.dismiss();
								}
							});

							alert.addNegative(getString("gamesdk_string_protocol_readAndAgree"), new Alert.OnClickListener() {
								@Override
								public void onClick(Alert alert, View view) {
									// Retries with the same credentials through loginWithCover,
									// which adds isnew=1 to an otherwise identical request.
									if (type == 6){
										loginWithCover(token, tokenSecret,6);
									}else if (type == 3){
										loginWithCover(token, tokenSecret,3);
									}else if (type == 2){
										loginWithCover(token, tokenSecret,2);
									}
									alert.dismiss();

								}
							});

							alert.setClose(true, new Alert.OnClickListener() {
								@Override
								public void onClick(Alert alert, View view) {
									alert.dismiss();
								}
							});
							alert.setCancelable(false);
							alert.showDialog();
						}


					}else {
						BTLog.e("login", "Third login Failed! Errordesc:" + ret.getErrordesc());
						Utils.showToast(getContext(),ret.getErrordesc());
						onLoginFail();

					}
				} else {
					onLoginFail();
				}
			}
		});
	}


	/**
	 * Sends the same parameters as loginWithThirdToken plus isnew=1. Unlike the first attempt,
	 * applyDel is not copied from the response.
	 */
	private void loginWithCover(String token, String tokenSecret, final int type) {
		BTLog.d("BTSDK","loginWithCover: " + type );
		showLoading();
		HttpParams params = new HttpParams();
		if (type == 6){
			params.put("action", "twitter");
			params.put("token", token);
			params.put("token_secret", tokenSecret);
			params.put("version", "3");
		}else if (type == 3){
			params.put("action", "google");
			params.put("token", token);
			params.put("version", "3");

		}else if (type == 2){
			params.put("action", "fb");
			params.put("fbtoken", token);
			params.put("version", "2");
		}
		params.put("isnew", "1");
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, Utils.generateParams(params, activity), new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				closeLoading();
				if (code == 0) {
					Ret ret = Ret.getRet(response);
					if (ret.getErrornu() == 0) {
						UserInfo userInfo = new UserInfo();
						userInfo.setUserName(ret.getUsername());
						userInfo.setToken(ret.getToken());
						userInfo.setCookie(ret.getCookie());
						userInfo.setIsBind(ret.getBindSsos());
						userInfo.setBindSSonType(ret.getBindSSosType().toString());
						userInfo.setType(type);
						onLoginSuccess(userInfo);
					}else {
						BTLog.e("login", "Third login Failed! Errordesc:" + ret.getErrordesc());
						Utils.showToast(getContext(),ret.getErrordesc());
						onLoginFail();

					}
				} else {
					onLoginFail();
				}
			}
		});
	}

	/**
	 * Requires mDefaultUser to be non-null, since its username and cookie are sent. The main view
	 * is hidden while the request runs.
	 */
	private void loginWithCookie() {
		hideMainView();
		showLoading(getString("gamesdk_string_login_now"));
		HttpParams params = new HttpParams();
		params.put("action", "cookielogin");
		params.put("username", mDefaultUser.getUserName());
		params.put("cookie", mDefaultUser.getCookie());
		params.put("type", "u");
		HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.sdkLogin, Utils.generateParams(params, activity), new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				closeLoading();
				if (code == 0) {
					Ret ret = Ret.getRet(response);
					if (ret.getErrornu() == 0) {
						// The stored user is updated in place and keeps its username and type;
						// only the session fields come from the response.
						mDefaultUser.setToken(ret.getToken());
						mDefaultUser.setCookie(ret.getCookie());
						mDefaultUser.setIsBind(ret.getBindSsos());
						mDefaultUser.setBindSSonType(ret.getBindSSosType().toString());
						mDefaultUser.setApplyDel(ret.getApplyDel());
						HainaRecord.record("cookie_login_success", "");
						onLoginSuccess(mDefaultUser);
					} else {
						// A server-side rejection shows the page again along with the error. A
						// transport failure only restores the main view, with no toast.
						show();
						showMainView();
						Utils.showToast(getContext(), ret.getErrordesc());
						BTLog.e("login", "Cookie login Failed! Errordesc:" + ret.getErrordesc());
					}
				} else {
					showMainView();
				}
			}
		});
	}

	/**
	 * The game callback receives the mapped login-way string, and the subscription fetch runs only
	 * when a callback is registered.
	 */
	protected void onLoginCallBack(int errcode, String errmsg,UserInfo user) {
		if (mLoginCallBack != null) {
			mLoginCallBack.callback(errcode, errmsg, user==null?null:userType.get(user.getType()), user);
			Subscription.getInstance().get(activity);
		}
	}

	protected void onLoginSuccess(final UserInfo user) {
		try {
			hideMainView();
			// The last-login time is set before the insert, so the database row records this
			// login.
			user.setLastTime(Utils.getNowTimeForStr());
			DBOpenHelper.getInstance(activity).insertUser(user);
			mPlatform.setUser(user);

			BTLog.d("BTSDK","onLoginSuccess: " + user.getApplyDel());
			// An account flagged "1" opens the user-center web page with action accdel instead of
			// LoginSuccessPage. When that page reports back, the login is retried with
			// loginWithCookie for this user, stored as mDefaultUser.
			if (user.getApplyDel() != null && user.getApplyDel().equals("1") ){
				JSONObject prms = new JSONObject();
				prms.put("action", "accdel");
				// Prevents a loop: if the retried login returns a user still flagged "1", the page
				// closes as a failure instead of reopening the web page.
				if (webClose){
					onLoginFail();
					return;
				}
				GamePlatform.getInstance().enterUserCenter(new WebCallBack() {
					@Override
					public void callback(int status) {
						webClose = true;
						mDefaultUser = user;
						loginWithCookie();
					}
				}, prms);
			}else {
				// Page creation is posted through handler rather than run directly inside the HTTP
				// callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", user);
						Page page = new LoginSuccessPage(activity, LoginMainPage.this, bundle);
						page.start();
					}
				});
			}
		} catch (JSONException e) {
		}
	}


	protected void onLoginFail() {
		// Closes through the superclass onClose, then reports -1 with an empty login-way string
		// and a null user to the platform's current callback.
		super.onClose();
		LoginCallBack callback = GamePlatform.getInstance().getLoginCallBack();
		if (callback != null) {
			callback.callback(-1, "登录失败", "", null);
		}
	}

}
