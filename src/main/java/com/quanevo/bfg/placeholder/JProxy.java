/*
 * Static entry points that hand requests on to the GameActivity singleton, the App object,
 * billing, ads and analytics, plus helpers that resolve storage paths. Document and external
 * resource paths are cached in public static fields, where an empty string means "not computed
 * yet". The OBB path helpers choose a file name and location from ObbProvider's provider type.
 * Analytics helpers send each event to Flurry and, through AnalyticsWrapper or AppAnalytics, to
 * Firebase-style events. Almost every method dereferences GameActivity.getGameActivity() directly,
 * so these calls assume the activity exists.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import com.android.billingclient.api.BillingClient;
import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryService;
import com.quanevo.bfg.placeholder.utils.ImageGallery;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class JProxy {

	class AdsType {
		public static final int Trailer = 1;
		public static final int Banner = 2;
	}

	public static void ShowMoreGames() {
	}

	/**
	 * Cache for getDocumentsPath; once filled it is returned without asking the app again.
	 */
	public static String m_srDocumentsPath = "";
	public static String getDocumentsPath() {
		if (!m_srDocumentsPath.isEmpty()) return m_srDocumentsPath;

		m_srDocumentsPath = App.getApp().getFilesDir().getAbsolutePath();
		return m_srDocumentsPath;
	}


	public static String getMainObbFileName() {
		// The name is built as "main." + version + "." + package, e.g. package "a.b" gives
		// "main.51.a.b.obb"; for INTERNAL_APK the dots become underscores before ".jet" is
		// appended, giving "main_51_a_b.jet". If the package lookup fails, "" is returned.
		String _result = "";

		try {
			App app = App.getApp();
			PackageManager packageManager = app.getPackageManager();
			String packageName = app.getPackageName();
			int versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;

			// The OBB file name uses a fixed version, not the installed versionCode
			String version = Integer.toString(51);
			String ext = ".obb";

			ObbProvider.ObbProviderType type = ObbProvider.getObbProviderType();
			if (type == ObbProvider.ObbProviderType.INTERNAL_APK) {
				ext = ".jet";
			}
			_result = "main." + version + "." + packageName;

			if (type == ObbProvider.ObbProviderType.INTERNAL_APK) {
				_result = _result.replace('.', '_');
			}
			_result += ext;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return _result;
	}

	public static String getExternalResourcesPathMainObb() {
		// INTERNAL_APK yields the bare file name, EXTERNAL and GOOGLE yield a full path under
		// external storage's android/obb/<package>/, Play Asset Delivery yields whatever the
		// service's path list returns, and any other type yields "".
		String result = "";

		ObbProvider.ObbProviderType type = ObbProvider.getObbProviderType();

		if (type == ObbProvider.ObbProviderType.INTERNAL_APK) {
			result = getMainObbFileName();
		} else if (type == ObbProvider.ObbProviderType.EXTERNAL || type == ObbProvider.ObbProviderType.GOOGLE) {
			App app = App.getApp();
			String obbName = getMainObbFileName();
			result = Environment.getExternalStorageDirectory().toString();
			result += "/android/obb/" + app.getPackageName() + "/" + obbName;
		} else if (type == ObbProvider.ObbProviderType.GOOGLE_PLAY_ASSET_DELIVERY) {
			PlayAssetDeliveryService service = GameActivity.getGameActivity().getPlayAssetDeliveryService();
			result = service.getAssetsPathList();
		}

		return result;
	}

	///-------------------------------------------------------------------------
	/// Returns path where images should be saved to gallery.
	///-------------------------------------------------------------------------

	public static String getExternalImagesPath(){
		// mkdir creates only the last directory, so Pictures is created first and then its
		// subfolder; the returned path always ends with "/".
		String result="";
		result = Environment.getExternalStorageDirectory().toString();

		File pictures = new File(result + "/Pictures");
		if (!pictures.exists()) {
			pictures.mkdir();
		}

		File gallery = new File(result + "/Pictures/Mother Goose");

		if (!gallery.exists()) {
			gallery.mkdir();
		}
		result += "/Pictures/Mother Goose";

		result = result+"/";

		return result;
	}

	///-------------------------------------------------------------------------
	/// Informs system gallery about new added file.
	///-------------------------------------------------------------------------

	public static void setImageToGallery(final String filePath, final byte[] imageData, final int dataLength){
		// Posts the gallery write to the UI thread, so this returns before the image is stored.
		GameActivity.getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageGallery.setImageToGallery(filePath, imageData, dataLength);
			}
		});
	}

	///-------------------------------------------------------------------------
	/// Returns true if file exists
	///-------------------------------------------------------------------------

	public static boolean checkIfFileExist(String path) {
		File f = new File(path);
		// A directory at that path counts as not existing.
		return f.exists() && !f.isDirectory();
	}


	/**
	 * Cache for getExternalResourcesPath; if no storage matched it stays empty and the next call
	 * scans again.
	 */
	public static String m_srExternalResourcesPath = "";
	public static String getExternalResourcesPath(){
		if (!m_srExternalResourcesPath.isEmpty()) {
			return m_srExternalResourcesPath;
		}

		App app = App.getApp();
		String resourcesPath = app.getPackageName();
		// Storages are tried in list order and the first whose obb folder for this package holds
		// 1024.pak wins.
		List<StorageUtils.StorageInfo> storagesList = StorageUtils.getStorageList();

		for (int i = 0; i < storagesList.size(); i++) {
			String path = storagesList.get(i).path + "/android/obb/" + resourcesPath;
			String tstPath = path + "/1024.pak";

			if (checkIfFileExist(tstPath)) {
				m_srExternalResourcesPath = path;
				break;
			}
		}

		return m_srExternalResourcesPath;
	}

	public static String getSystemInfo() {
		// Any property that is absent concatenates as the text "null" rather than failing.
		String systemInfo = "System info:\n";

		systemInfo += "OS vendor: " + System.getProperty("java.vendor");
		systemInfo += "\nOS vendor url: " + System.getProperty("java.vendor.url");
		systemInfo += "\nOS name: " + System.getProperty("os.name");
		systemInfo += "\nOS architecture: " + System.getProperty("os.arch");
		systemInfo += "\nOS kernel version: " + System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
		systemInfo += "\nOS codename : " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE;
		systemInfo += "\nOS API Level: " + Build.VERSION.SDK_INT;
		systemInfo += "\nManufacturer: " + Build.MANUFACTURER;
		systemInfo += "\nDevice: " + Build.DEVICE;
		systemInfo += "\nModel (Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";

		return systemInfo;
	}


	///-------------------------------------------------------------------------
	/// Returns our application AssetManager.
	///-------------------------------------------------------------------------

	public static AssetManager getAssetManager(){
		return GameActivity.getGameActivity().getAssets();
	}

	public static boolean hasConnection() {
		// Wi-Fi is checked first, then mobile, then the active network; any one connected gives
		// true, and null info for a type just moves on to the next check.
		ConnectivityManager cm = (ConnectivityManager)App.getApp().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);           
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected()) {
			return true;
		}

		NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected()) {
			return true;
		}

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}

		return false;            
	}

	public static void showMoreGames(String appID) {
		GameActivity.getGameActivity().showMoreGames(appID);
	}

	public static void ExitGame(){
		
		GameActivity.getGameActivity().ExitGame();
		
	}

	public static void rateDialog() {
		GameActivity.getGameActivity().rateDialog();
	}

	public static void rateGame() {
		GameActivity.getGameActivity().rateApp();
	}

	public static void sendMail(String email) {
		GameActivity.getGameActivity().sendMail(email);
	}

	public static void showPage(String urlPage) {
		GameActivity.getGameActivity().showPage(urlPage);
	}

	public static void deUnlockGame() {
		GameActivity.getGameActivity().deUnlockGame();
	}

	public static String acceptAdsOffer(int adType) {
		return GameActivity.getGameActivity().acceptAdsOffer(adType);
	}

	public static void showZohodesk() {
		GameActivity.getGameActivity().showZohodesk();
	}

	public static void showDominiAppPage(String page){
		GameActivity.getGameActivity().showDominiAppPage(page);
	}

	public static boolean isUnlocked() {
		return GameActivity.getGameActivity().m_bIsUnlocked;
	}

	public static boolean isAppRated() {
		return GameActivity.getGameActivity().isAppRated();
	}

	public static void unlockGame() {
		GameActivity.getGameActivity().unlockGame();
	}

	public static void saveUnlockState() {
		GameActivity.getGameActivity().saveUnlockState();
	}

	/**
	 * Does the same as deUnlockGame.
	 */
	public static  void resetPurchase() {
		GameActivity.getGameActivity().deUnlockGame();
	}

	public static  void requestPurchaseItemInfo(String ids) {

		String[] item;
		// Product ids are separated by ';'
		StringTokenizer tokenizer = new StringTokenizer(ids, ";");

		item = new String[tokenizer.countTokens()];
		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			item[i] = tokenizer.nextToken();
			i++;
		}

		// Details are always requested as in-app products, not subscriptions.
		GameActivity.getGameActivity().getBillingService().requestDetails(item, BillingClient.SkuType.INAPP);
	}

	public static  void startPurchaseItem(String item, String payload, String subscription, String userID) {
		GameActivity.getGameActivity().getBillingService().purchase(item, "");
	}

	public static  void startPurchaseItem(String item, String developerID) {
		GameActivity.getGameActivity().getBillingService().purchase(item, developerID);
	}

	public static  void consumePurchaseItem(String token) {
		GameActivity.getGameActivity().getBillingService().consume(token);
	}

	public static void acknowledgePurchaseItem(String token) {
		GameActivity.getGameActivity().getBillingService().acknowledge(token);
	}

	public static void showVideoAds(){
		GameActivity.getGameActivity().getVideoAdsManager().showVideoAds();
	}

	public static void showVideoAds(String placementId) {
		GameActivity.getGameActivity().getVideoAdsManager().showVideoAds(placementId);
	}

	public static void DisableSleepTimer(){
		// setKeepScreenOn changes a view, so it is posted to the UI thread; this method returns
		// before it takes effect.
		GameActivity.getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Disable sleep by timer
				GameActivity.getGameActivity().mView.setKeepScreenOn(true);
			}
		});
	}

	public static void EnableSleepTimer(){
		GameActivity.getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Enable sleep by timer
				GameActivity.getGameActivity().mView.setKeepScreenOn(false);
			}
		});
	}

	public static String getSystemLanguage() {

		return Locale.getDefault().getLanguage();

	}

	public static void showVirtualKeyboard(Boolean showVirtualKeyboard)
	{
		App app = App.getApp();
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Showing toggles the keyboard, so if it is already visible this call may hide it; hiding
		// uses the window's token, which every view of the activity shares, focused or not.
		if(showVirtualKeyboard) {
		  GameInputView.attachTo(GameActivity.getGameActivity());
		  imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} else {
			imm.hideSoftInputFromWindow(GameActivity.getGameActivity().getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	public static void sendFlurry(String value) {
		// The single value is sent to Flurry as the event name and to Firebase as item id,
		// category and name, with content type "game".
		FlurryAgent.logEvent(value);
		AnalyticsWrapper.sendEvent(GameActivity.getGameActivity(), FirebaseAnalytics.Event.SELECT_CONTENT, new HashMap<String, Object>() {{
			put(FirebaseAnalytics.Param.ITEM_ID,       value);
			put(FirebaseAnalytics.Param.ITEM_CATEGORY, value);
			put(FirebaseAnalytics.Param.ITEM_NAME,     value);
			put(FirebaseAnalytics.Param.CONTENT_TYPE, "game");
		}});
	}

	/**
	 * Flurry gets itemId as the event name with one param/value pair, while Firebase maps itemId,
	 * param and value to id, category and name.
	 */
	public static void sendFlurry(String itemId, String param, String value) {
		Map<String, String> dictionary = new HashMap<String, String>();
		dictionary.put(param, value);
		FlurryAgent.logEvent(itemId, dictionary);
		AnalyticsWrapper.sendEvent(GameActivity.getGameActivity(), FirebaseAnalytics.Event.SELECT_CONTENT, new HashMap<String, Object>() {{
			put(FirebaseAnalytics.Param.ITEM_ID,       itemId);
			put(FirebaseAnalytics.Param.ITEM_CATEGORY, param);
			put(FirebaseAnalytics.Param.ITEM_NAME,     value);
			put(FirebaseAnalytics.Param.CONTENT_TYPE,  "game");
		}});

	}

	///-------------------------------------------------------------------------
	/// Send analytics event to all possible routes.
	///-------------------------------------------------------------------------

	public static void sendAnalyticsJson(String eventId, String params){
		// params must be a JSON object string; each top-level key is copied with its parsed value,
		// so {"lvl":3} adds lvl=3 as an Integer. "{}" gives null names and sends the event with no
		// params, while invalid JSON throws, is printed, and sends nothing.
		try {
			AppAnalytics.SessionEvent firebaseEvent = new AppAnalytics.SessionEvent(eventId);

			JSONObject jObj = new JSONObject(params);
			JSONArray keys = jObj.names ();
			if( keys != null) {
				for( int i = 0; i < keys.length(); ++i ) {
					String key = keys.getString( i ); // Here's your key
					firebaseEvent.addParam( key, jObj.get( key ) ); // Here's your value
				}
			}
			firebaseEvent.sendEvent();
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

    public static void showGDPR() {
		GameActivity.getGameActivity().showConsentFormIfAvailable();
    }
}
