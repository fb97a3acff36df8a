package solralin.android.connection;

import android.net.http.HttpResponseCache;

import solralin.android.common.Log;

/**
 * The HTTP response cache of the platform, which HttpURLConnection uses when it is installed.
 */
public class HttpCache {

	/**
	 * Logs the counts of the installed response cache: requests, answered from the network and
	 * answered from the cache. Nothing is logged when no cache is installed.
	 */
	public static void printCacheStatistics() {
		HttpResponseCache cache = HttpResponseCache.getInstalled();
		if (cache != null) {
			Log.print("HttpCache requests: " + cache.getRequestCount() + " network: " + cache.getNetworkCount()
					+ " hits: " + cache.getHitCount());
		}
	}
}
