package solralin.android.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import solralin.android.Config;
import solralin.android.common.Log;
import solralin.android.views.IntentHelper;

/**
 * Process-wide singleton that holds the best known fix and registers itself as the listener for
 * both providers.
 */
public class Location implements LocationListener {
	// ***********************************************************
	private static final Location INSTANCE = new Location();

	/**
	 * 120000 ms; a time gap larger than this outweighs accuracy when two fixes are compared.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final int MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meter
	/**
	 * Both limits apply to every provider registration below.
	 */
	private static final int MIN_TIME_BW_UPDATES = 1000 * 5; // 5 seconds

	private LocationManager locationManager = null;
	private android.location.Location location = null;

	private boolean isGPSEnabled = false;
	private boolean isNetworkEnabled = false;
	private boolean canGetLocation = false;

	private double latitude = 0, longitude = 0;

	// ***********************************************************
	private Location() {
		this.getLocation();
	}

	public static Location getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the last known fix from each enabled provider, keeps the better one and registers for
	 * further updates. Returns null when no provider yields a fix.
	 */
	public android.location.Location getLocation() {
		try {
			// Reset first so a failed or fixless call leaves canGetLocation false instead of
			// keeping an earlier fix.
			this.canGetLocation = false;
			this.location = null;
			this.latitude = 0;
			this.longitude = 0;
			this.isGPSEnabled = false;
			this.isNetworkEnabled = false;

			this.locationManager = (LocationManager) Config.context
					.getSystemService(Context.LOCATION_SERVICE);

			if (locationManager != null) {
				// ***** getting Network and GPS status
				this.isNetworkEnabled = locationManager
						.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
				this.isGPSEnabled = locationManager
						.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

				// ***** get location from GPS and Network providers and keep the better one
				android.location.Location locGPS = this.getGpsLocation();
				android.location.Location locNet = this.getNetworkLocation();

				// Takes the GPS fix unless the network fix wins the comparison; with both null the
				// result is null.
				setLocation(locGPS, locNet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Also set by onLocationChanged, once a fix arrives there.
		if (this.location != null)
			canGetLocation = true;

		return this.location;
	}

	private android.location.Location getNetworkLocation() {
		android.location.Location loc = null;

		// Each call registers this listener again; the provider callbacks remove all updates
		// before calling getLocation.
		if (this.isNetworkEnabled) {
			// ***** enabling locationManager
			// ***** --> (PROVIDER, INTERVAL (milliseconds), MIN_DISTANCE,
			// Listener)
			String provider = android.location.LocationManager.NETWORK_PROVIDER;
			this.locationManager.requestLocationUpdates(
					provider,
					MIN_TIME_BW_UPDATES,
					MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

			// ***** using locationManager.getLastKnownLocation.
			loc = locationManager.getLastKnownLocation(provider);
		}
		return loc;
	}

	private android.location.Location getGpsLocation() {
		android.location.Location loc = null;

		if (isGPSEnabled) {
			// ***** enabling locationManager
			// ***** --> (PROVIDER, INTERVAL (milliseconds), MIN_DISTANCE,
			// Listener)
			String provider = android.location.LocationManager.GPS_PROVIDER;
			this.locationManager.requestLocationUpdates(
					provider,
					MIN_TIME_BW_UPDATES,
					MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

			loc = locationManager.getLastKnownLocation(provider);
		}
		return loc;
	}

	/**
	 * Keeps the first argument when it wins the comparison, otherwise the second, so a tie goes to
	 * the second.
	 */
	private void setLocation(android.location.Location loc1, android.location.Location loc2) {
		if (this.isBetterLocation(loc1, loc2))
			this.location = loc1;
		else
			this.location = loc2;
	}

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	protected boolean isBetterLocation(android.location.Location location,
			android.location.Location currentBestLocation) {
		boolean isBetter = false;

		if (location != null && currentBestLocation == null) {
			// ***** A new location is always better than no location
			isBetter = true;
		} else if (location == null && currentBestLocation != null) {
			isBetter = false;
		} else if (location == null && currentBestLocation == null) {
			// With both null either choice is null, so the result makes no difference.
			isBetter = true;
		} else {
			// ***** check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// getTime is in milliseconds, so a fix three minutes newer gives 180000 > 120000 and
			// wins whatever its accuracy.
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// ***** if it's been more than two minutes since the current
			// location, use the new location because the user has likely moved
			if (isSignificantlyNewer)
				isBetter = true;
			// ***** if the new location is more than two minutes older, it must
			// be worse
			else if (isSignificantlyOlder)
				isBetter = false;
			else {
				// ***** check whether the new location fix is more or less
				// accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				// Accuracy is in meters and the cast truncates toward zero, so 5.9 against 5.0
				// gives 0 and counts as equally accurate.
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				// A fix up to 200 m less accurate can still win if it is newer and comes from the
				// same provider.
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// ***** check if the old and new location are from the same
				// provider
				boolean isFromSameProvider = isSameProvider(
						location.getProvider(),
						currentBestLocation.getProvider());

				// ***** determine location quality using a combination of
				// timeliness and accuracy.
				if (isMoreAccurate)
					isBetter = true;

				else if (isNewer && !isLessAccurate)
					isBetter = true;

				else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider)
					isBetter = true;
			}
		}
		return isBetter;
	}

	/**
	 * Null-safe equality: two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null)
			return provider2 == null;

		return provider1.equals(provider2);
	}

	/**
	 * Stop using GPS/NETWORK listener Calling this function will stop using
	 * GPS/NETWORK in your app
	 * */
	public void stopLocationUpdates() {
		// Removes every registration for this listener, on both providers at once.
		if (this.locationManager != null)
			this.locationManager.removeUpdates(Location.this);
	}

	/**
	 * Function to get latitude and longitude
	 * */
	public LatLng getLatLng() {
		// Returns null until a fix is held; also caches the coordinates in the fields.
		LatLng latLng = null;

		if (this.location != null) {
			this.latitude = this.location.getLatitude();
			this.longitude = this.location.getLongitude();

			latLng = new LatLng(this.latitude, this.longitude);
		}

		return latLng;
	}

	/**
	 * Function to check whether a location has been obtained
	 * 
	 * @return boolean
	 * */
	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	/**
	 * Function to show settings alert dialog. On pressing the accept button will
	 * launch the location settings
	 * */
	public void showLocationSettings(final Context context, String title, String msg) {
		// ***** get alert dialogs' text
		String textBtnAccept = context.getString(android.R.string.ok);
		String textBtnCancel = context.getString(android.R.string.cancel);

		// ***** call overloaded function
		this.showLocationSettings(context, title, msg, textBtnAccept,
				textBtnCancel);
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch; only the accept button opens the
	 * location settings, and cancel just closes it.
	 */
	public void showLocationSettings(final Context context, String title,
			String msg, String textBtnAccept, String textBtnCancel) {

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// ***** open location settings
				IntentHelper.startIntentLocationSettings(context);
			}
		};

		// ***** open the alert dialog
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setCancelable(false)
				.setPositiveButton(textBtnAccept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						runnable.run();
					}
				}).setNegativeButton(textBtnCancel, null).show();
	}

	/**
	 * A null reading keeps the current fix, because a null candidate never wins over a held one.
	 */
	@Override
	public void onLocationChanged(android.location.Location loc) {
		// ***** keep the better of the current location, if any, and the new one
		setLocation(this.location, loc);
		if (this.location != null)
			canGetLocation = true;
	}

	/**
	 * Each provider change reruns getLocation, which rereads the last known fixes and re-registers
	 * only the providers enabled now.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		Log.print("onProviderDisabled: " + provider);

		// ***** restart listeners
		this.stopLocationUpdates();
		this.getLocation();
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.print("onProviderEnabled: " + provider);

		// ***** restart listeners
		this.stopLocationUpdates();
		this.getLocation();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.print("onStatusChanged: " + provider + " - " + status);

		// ***** restart listeners
		this.stopLocationUpdates();
		this.getLocation();
	}
}
