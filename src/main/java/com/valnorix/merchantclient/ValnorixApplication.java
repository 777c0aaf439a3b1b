/*
 * Application class whose onCreate gathers process-wide facts into static fields and starts
 * background work. It starts font loading with an ApplicationHandler, reads the CLIENT_CODE
 * metadata and package version, logs the server base URLs, stores the display size in
 * AppConstants, reads the device id and Wi-Fi MAC address, starts PushService, and last starts
 * Crashlytics tagged with the SVNREVISION metadata. getUserAgent builds its string from the
 * clientCode and versionName read here.
 */
package com.valnorix.merchantclient;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.valnorix.merchantclient.http.HttpApiImpl;
import com.valnorix.merchantclient.util.FontManager;
import com.valnorix.merchantclient.util.Logger;

public class ValnorixApplication extends Application {

	public static boolean debugEnabled = false;
	/**
	 * Stays -1, and versionName stays null, if the first try block in onCreate throws before
	 * reading package info.
	 */
	public static int versionCode = -1;
	public static String versionName;
	public static int clientCode;


	public static String deviceId = "";
	public static String macAddress = "";
	public static String deviceExtra = "";

	/**
	 * Assigned first in onCreate, so getInstance returns null only before the application is
	 * created.
	 */
	private static ValnorixApplication instance;

	/** Current APN name; a WAP APN (cmwap, 3gwap, uniwap, ctwap) makes HttpApiImpl use its proxy. Null: no proxy. */
	public String apnName;

    @Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 加载字体
		try {
		    // Any exception in this block skips its remaining steps; a manifest without metadata,
		    // for example, throws at the channel read and leaves the version fields unread.
		    FontManager.loadFont(new ApplicationHandler(this));

		    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		    // String.valueOf turns an absent key into the string "null".
		    String channel = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
		    clientCode = appInfo.metaData.getInt("CLIENT_CODE");
		    PackageInfo packageInfo;
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            
            Logger.error("magic", "code : " + clientCode + " channel : " + channel + " VERSION_CODE : " + versionCode + " VERSION_NAME : " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.error("magic","BASE_URL : " + HttpApiImpl.apiUrl );
        Logger.error("magic","BASE_URL_ORDER : " + HttpApiImpl.dootaUrl );
        Logger.error("magic","BASE_IM : " + HttpApiImpl.imUrl );
        
        AppConstants.screenHeight = getResources().getDisplayMetrics().heightPixels;
        AppConstants.screenWidth = getResources().getDisplayMetrics().widthPixels;
        
        // Forces portrait order, e.g. a landscape 1280x720 display stores width 720 and height
        // 1280.
        if (AppConstants.screenWidth > AppConstants.screenHeight) {
            int t = AppConstants.screenHeight;
            AppConstants.screenHeight = AppConstants.screenWidth;
            AppConstants.screenWidth = t;
        }
        
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        macAddress = wm.getConnectionInfo().getMacAddress();
        
        
        Intent i = new Intent(this,PushService.class);
        // Started at every process start; PushService stops itself when no user is logged in or
        // notifications are off.
        startService(i);


        try {
            Crashlytics.start(this);
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // An absent key gives the non-empty string "null", which passes the isEmpty check.
            String svnRevision = String.valueOf(appInfo.metaData.get("SVNREVISION"));
            Logger.error("magic","svnRevision:"+svnRevision);
            if(!TextUtils.isEmpty(svnRevision)) {
                Crashlytics.setString("svnrevision", svnRevision);
            }
        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ValnorixApplication getInstance() {
        return instance;
    }
    
    public static String getUserAgent() {
        // clientCode 3 with versionName 2.1 gives "mlshuahua android 3 2.1".
        return "mlshuahua android " + clientCode + " " + versionName;
    }
}
