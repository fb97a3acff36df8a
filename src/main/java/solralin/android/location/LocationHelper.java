/*
 * Turns map coordinates into text and geocodes between coordinates, place names and address lines.
 * Coordinates can be written as five-decimal text or as degrees-minutes-seconds with hemisphere
 * letters. Address lookups go through the platform Geocoder built on Config.context. A failed
 * lookup returns an empty string or map. Unless the caller asks for silence, a failure is also
 * recorded through Error.setError with the singleton instance and one of this class's negative
 * codes. getErrorDesc later turns those codes back into localized strings.
 */
package solralin.android.location;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

import solralin.android.Config;
import solralin.android.R;
import solralin.android.interfaces.IError;

public class LocationHelper implements IError {
	// ***********************************************************
	private static final LocationHelper INSTANCE = new LocationHelper();

	/**
	 * isWholeMap rounds LNG_E to 180, so any east edge from 179.5 up to just under 180.5 counts as
	 * the full eastern bound.
	 */
	public static final float LAT_N = 90, LAT_S = -LAT_N, LNG_E = 179.9f,
			LNG_W = -180;

	/**
	 * These codes are passed to Error.setError by manageExceptions and translated by getErrorDesc.
	 */
	public static final int ERROR_WRONG_LATLNG = -1,
			ERROR_SERVICE_NOT_AVAILABLE = -2;

	// ***********************************************************
	private LocationHelper() {
	}

	public static LocationHelper getInstance() {
		return INSTANCE;
	}

	// ***********************************************************
	public static boolean isWholeMap(LatLng latLngNE, LatLng latLngSW) {
		boolean isWholeMap = false;

		// Each corner is rounded before comparing. For example, NE (89.6, 179.7) and SW (-89.8,
		// -180.2) round to 90, 180, -90 and -180, which gives true.
		isWholeMap = Math.round(latLngNE.latitude) == LAT_N
				&& Math.round(latLngSW.latitude) == LAT_S
				&& Math.round(latLngNE.longitude) == Math.round(LNG_E)
				&& Math.round(latLngSW.longitude) == LNG_W;

		return isWholeMap;
	}

	public static String latLng2Decimal(LatLng latLng) {
		String latlon = "";
		String lat, lon;

		if (latLng != null) {
			// The fraction digits are fixed at five, and a comma decimal separator from the locale
			// becomes a dot. For example, (40.4168, -3.7038) gives "40.41680, -3.70380"; a null
			// input gives "".
			NumberFormat f = DecimalFormat.getInstance();
			f.setMinimumFractionDigits(5);
			f.setMaximumFractionDigits(5);

			lat = f.format(latLng.latitude).replace(',', '.');
			lon = f.format(latLng.longitude).replace(',', '.');
			latlon = lat + ", " + lon;
		}

		return latlon.trim();
	}

	public static String latLng2Degrees(LatLng latLng) {
		return latLng2Degrees(latLng, true);
	}

	public static String latLng2Degrees(LatLng latLng, boolean symbols) {
		String latlon = "";

		if (latLng != null) {
			String lat = latitude2Degrees(latLng.latitude, symbols);
			String lng = longitude2Degrees(latLng.longitude, symbols);

			latlon = lat + " " + lng;
		}
		return latlon;
	}

	public static String latitude2Degrees(double lat, boolean symbols) {
		String coordinate = coordinate2Degrees(lat, symbols);

		// The hemisphere letter replaces the sign, which coordinate2Degrees removes when symbols
		// are on.
		if (symbols)
			coordinate += lat < 0 ? "S" : "N";

		return coordinate;
	}

	public static String longitude2Degrees(double lng, boolean symbols) {
		String coordinate = coordinate2Degrees(lng, symbols);

		if (symbols)
			coordinate += lng < 0 ? "W" : "E";

		return coordinate;
	}

	private static String coordinate2Degrees(double coor, boolean symbols) {
		String coordinate = "";

		int style = android.location.Location.FORMAT_SECONDS;
		// FORMAT_SECONDS yields "D:M:S.s". For example, -3.7038 becomes roughly "-3 42 13.68".
		// With symbols it becomes "-3º42'13.68\"", and the minus is then replaced by a space that
		// the final trim removes.
		coordinate = android.location.Location.convert(coor, style).replace(
				':', ' ');
		coordinate = coordinate.replace(',', '.');
		// add degree, minute and second symbols; the sign is given by the hemisphere letter
		if (symbols)
			coordinate = coordinate.replaceFirst("(\\S+)(\\s+)(\\S+)(\\s+)(\\S+)(\\s*)",
					"$1º$3'$5\"").replace('-', ' ');

		return coordinate.trim();
	}

	public static String getAddress(LatLng latLng, boolean errorSilent) {
		String location = "";
		List<Address> addr = null;
		Geocoder geocoder = new Geocoder(Config.context);

		try {
			// At most one result is requested. If the call throws, addr stays null and the method
			// returns "", using the brief address form otherwise.
			addr = geocoder.getFromLocation(latLng.latitude,
					latLng.longitude, 1);
		} catch (Exception e) {
			manageExceptions(e, errorSilent);
		}

		if (addr != null && addr.size() > 0)
			location = getAddress(addr.get(0), true);

		return location;
	}

	public static HashMap<String, Address> getAddresses(String name, boolean errorSilent) {
		HashMap<String, Address> addrNames = new HashMap<String, Address>();
		// Up to five candidates are requested. A null name skips the lookup and yields an empty
		// map.
		int MAX_RESULTS = 5;
		String addrName = "";
		int results = 0;
		List<Address> addresses = null;
		Geocoder geocoder = new Geocoder(Config.context);

		if (name != null)
			try {
				addresses = geocoder.getFromLocationName(name, MAX_RESULTS);
			} catch (Exception e) {
				manageExceptions(e, errorSilent);
			}

		if (addresses != null)
			results = addresses.size();

		// Each result is keyed by its full, non-brief address text. Blank texts are skipped, and a
		// later result with the same text replaces the earlier one.
		for (int x = 0; x < results; x++) {
			addrName = getAddress(addresses.get(x), false).trim();
			if (!addrName.equals(""))
				addrNames.put(addrName, addresses.get(x));
		}

		return addrNames;
	}

	private static void manageExceptions(Exception e, boolean errorSilent) {
		e.printStackTrace();
		// Only IllegalArgumentException and IOException are recorded; any other exception is just
		// printed.
		if (!errorSilent) {
			if (e instanceof IllegalArgumentException)
				solralin.android.common.Error.setError(getInstance(), ERROR_WRONG_LATLNG, e.getMessage());
			else if (e instanceof IOException)
				solralin.android.common.Error.setError(getInstance(), ERROR_SERVICE_NOT_AVAILABLE, e.getMessage());
		}
	}

	public static String getAddress(Address addr, boolean brief) {
		StringBuilder sbCard = new StringBuilder("");
		String addressLine;
		String subarea = addr.getSubAdminArea(); // provincia
		String area = addr.getAdminArea(); // comunidad autonoma
		String locality = addr.getLocality(); // poblacion
		String cp = addr.getPostalCode(); // CP
		String country = addr.getCountryName(); // pais

		// Parts are joined as locality, subarea, then area and postal code when not brief, then
		// country. For example, with no locality, ", Sub, Land" is trimmed to "Sub, Land".
		if (locality != null)
			sbCard.append(locality);

		if (subarea != null)
			sbCard.append(", " + subarea);
		if (area != null && !brief)
			sbCard.append(", " + area);

		if (cp != null && !brief)
			sbCard.append(", " + cp);

		if (country != null)
			sbCard.append(", " + country);

		// Elimina la coma y el espacio si esta al principio
		addressLine = sbCard.toString().replaceFirst("^, ", "");
		return addressLine;
	}

	// ***********************************************************
	@Override
	public String getErrorDesc(int code) {
		String desc;

		switch (code) {
		case ERROR_SERVICE_NOT_AVAILABLE:
			desc = Config.context
					.getString(R.string.error_loc_service_not_available);
			break;
		case ERROR_WRONG_LATLNG:
			desc = Config.context.getString(R.string.error_loc_wrong_latlng);
			break;
		// Any code other than the two defined here maps to the generic unknown-error text.
		default:
			desc = Config.context.getString(R.string.error_unknown);
			break;
		}

		return desc;
	}
}
