/*
 * Base of the engine dispatcher: keeps the current dispatcher and game activity for the tracking
 * classes, starts the tracking upload, and declares the calls the engine makes by name.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.view.KeyEvent;

import com.branefen.utils.DeviceUuidFactory;
import com.branefen.utils.Utils;
import com.platform.main.sdk.haina.HainaReport;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSdk {
	/**
	 * Static and overwritten by each onCreate, so the latest dispatcher can be reached without a
	 * reference. It is null until the first onCreate.
	 */
	public static BaseSdk instances;
	public Activity gameactivity;
	protected String tag;

	public void onCreate(Activity activity) {
		instances = this;
		gameactivity = activity;
		// The concrete subclass's simple name, so log lines name the dispatcher that is actually
		// running.
		tag = getClass().getSimpleName();
		HainaReport.getInstance().init(activity);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void setLoginInfo(JSONObject prms) {
	}

	public void enterTheGameHall(JSONObject prms) {
	}

	public void createNewRole(JSONObject prms) {
	}

	public void roleLevel(JSONObject prms) {
	}

	/**
	 * Each concrete dispatcher must supply everything from here down to updateLanguage; the empty
	 * hooks above are optional overrides.
	 */
	public abstract void initialize(JSONObject prms);

	public abstract String isZYXSDK(JSONObject prms);

	public abstract void login(JSONObject prms);

	public abstract void logout(JSONObject prms);

	public abstract void pay(JSONObject prms);

	public abstract void exit(JSONObject prms);

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract String getPlatform();

	public abstract void onNewIntent(Intent intent);

	public abstract void enterUserCenter(JSONObject prms);

	public abstract void showToolBar(JSONObject prms);

	public abstract void hideToolBar(JSONObject prms);

	public abstract void initCallBack(JSONObject prms);

	public abstract void payCallBack(JSONObject prms);

	public abstract void loginCallBack(JSONObject prms);

	public abstract void logoutCallBack(JSONObject prms);

	public abstract void pause(JSONObject prms);

	public abstract void setLanguage(JSONObject prms);

	public abstract void updateLanguage(JSONObject prms);

	/** Queues the record in "content" for upload to the tracking collector. */
	public void retention(JSONObject prms) {
		// optString returns "" when "content" is missing, so an empty record is queued instead of
		// an exception being thrown.
		HainaReport.getInstance().addRetention(prms.optString("content"));
	}

	public String getUuid(JSONObject prms) {
		// Reads gameactivity, which only onCreate sets, so onCreate must have run before this is
		// called.
		return DeviceUuidFactory.getUUID(gameactivity).toString();
	}

	/** {"Language_Script": the SDK's language tag, e.g. "ja" or "zh_Hans"}. */
	public String getLocaleInfo(JSONObject prms) {
		JSONObject json = new JSONObject();
		try {
			json.put("Language_Script", Utils.getLanguage(gameactivity));
		} catch (JSONException e) {
			// A failed put is only printed, and the caller then gets "{}".
			e.printStackTrace();
		}
		return json.toString();
	}

	public static String getLibraryArchJava() {
		// The first SUPPORTED_ABIS entry is the device's preferred ABI, such as "arm64-v8a".
		return Build.SUPPORTED_ABIS[0];
	}

	public void exitGame() {
		gameactivity.finish();
		// finish only asks the activity to close, and killProcess then ends the process at once.
		// Callbacks that finish would trigger may never run.
		Process.killProcess(Process.myPid());
	}
}
