/*
 * Static helpers that ask ConnectivityManager about the active network: whether it is available or
 * connected, whether it is Wi-Fi, and its type. Two helpers change device settings instead: one
 * switches Wi-Fi on, and one sets the Wi-Fi sleep policy to never. All of them except
 * getConnectedType and checkWifiEnable need a non-null context.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * 
 * NetWorkUtil
 * 
 */
public final class NetWorkUtil {

	/**
	 * A private constructor keeps the class from being instantiated, since it holds only static
	 * methods.
	 */
	private NetWorkUtil() {

	}

	/**
	 * hasActiveNet
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasActiveNet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				// isAvailable reports that a connection is possible, not that one exists;
				// hasNetWorkConnected below uses isConnected for that.
				return info.isAvailable();
			}
		}
		return false;
	}
	/**
	 * hasNetWorkConnected
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasNetWorkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnected();
			}
		}
		return false;
	}

	/**
	 * 
	 * 手机是否正在使用wifi
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isUsingWifi(Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetwork == null) {
			return false;
		} else {
			// A Wi-Fi network that is still connecting also counts as in use here.
			return activeNetwork.isConnectedOrConnecting()
					&& activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
		}

	}

	/**
	 * 获取连接网络类型
	 * 
	 * @param context
	 * @return
	 */
	public static int getConnectedType(Context context) {
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					// The value is a ConnectivityManager TYPE_* constant; -1 covers a null
					// context, no manager, no active network and an unavailable one.
					return info.getType();
				}
			}
		}
		return -1;
	}
	/**
	 * checkWifiEnable
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean checkWifiEnable(Context ctx) {

		if (ctx != null) {
			WifiManager mWifiManager = (WifiManager) ctx
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			if (mWifiManager != null) {
				// Only a disabled radio is switched on, and the result of the request is ignored,
				// so the method returns true in every case.
				if (!mWifiManager.isWifiEnabled()) {
					mWifiManager.setWifiEnabled(true);
				}
			}
		}

		return true;
	}
	
	public static void WifiNeverDormancy(Context ctx){
	    final ContentResolver resolver = ctx.getContentResolver();
	    final int WIFI_SLEEP_POLICY_NEVER = Settings.System.WIFI_SLEEP_POLICY_NEVER;
	    // The current policy is read with the platform default as a fallback, and the new value is
	    // written only when it differs from NEVER.
	    int value = android.provider.Settings.System.getInt(resolver,
	            android.provider.Settings.System.WIFI_SLEEP_POLICY,
	            Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
	    if (WIFI_SLEEP_POLICY_NEVER != value) {
	        android.provider.Settings.System.putInt(resolver,
	                android.provider.Settings.System.WIFI_SLEEP_POLICY,
	                WIFI_SLEEP_POLICY_NEVER); 	
	    }
	}

}
