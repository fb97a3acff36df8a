package solralin.android.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import solralin.android.Config;

/** 
 * <p>Helpers to check the state of the network connection.</p>
 */
public class ConnectionHelper {

	/**
	 * Check Internet connection.
	 * 
	 * @return {@code true} if connection exists or {@code false} otherwise.
	 */
	public static boolean isOnline() {
		// getActiveNetworkInfo is null when there is no default network. This check also returns
		// true while a network is still connecting, so a request can fail after it.
		ConnectivityManager cm = (ConnectivityManager) Config.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
	}

	/**
	 *  Check if Wifi connection exist
	 * 
	 * @return {@code true} if exist wifi connection established or {@code false} otherwise.
	 * <p>Requires {@link android.Manifest.permission#ACCESS_NETWORK_STATE}.
	 */
	public static boolean isConnectedWifi() {
		ConnectivityManager cm = (ConnectivityManager) Config.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null when the device lacks this network type. Only a fully
		// connected state counts here, which is stricter than isOnline.
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (networkInfo != null && networkInfo.isConnected());
	}
	
	/**
	 * Check if mobile connection exist.
	 *
	 * @return {@code true} if exist mobile connection established or {@code false} otherwise.
	 * <p>Requires {@link android.Manifest.permission#ACCESS_NETWORK_STATE}.
	 */	
	public static boolean isConnectedMobile() {
		ConnectivityManager cm = (ConnectivityManager) Config.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Same rules as the Wi-Fi check, applied to the mobile network type.
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (networkInfo != null && networkInfo.isConnected());
	}
}
