package solralin.android.common;

import android.media.ExifInterface;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

/**
 * Failures are reported through Error with code -2 and IO as the source, so the text comes from
 * IO's error table. They are recorded only if no earlier error is pending.
 */
public class Exif {
	
	/**
	 * Gets the value of an EXIF attribute
	 * @param filePath The path of the file 
	 * @param tagAttribute The tag Exif to get
	 * @return The value associated to this tag Exif or empty if error
	 * */
	public static String getTag(String filePath, String tagAttribute) {
		
		//initialize return
		String txtAttribute = "";
		
		// getAttribute returns null for an absent tag, so the result can be null as well as "".
		try {
			
			//retrieve an exif instance of the file
			ExifInterface eInterface = new ExifInterface(filePath);
			
			//get attributes
			txtAttribute = eInterface.getAttribute(tagAttribute);
			
		} catch (IOException e) {
			
			// Print stack trace error
			e.printStackTrace();	
			
			// Set the error
			Error.setError(IO.getInstance(), -2, e.getMessage());
		}
		
		//return value
		return txtAttribute;
	}
	
	/**
	 * Sets the value of an EXIF attribute
	 * @param filePath The path of the file 
	 * @param tagAttribute The tag Exif to set
	 * @param value The value to assign
	 * */
	public static void setTag(String filePath, String tagAttribute, String value) {
		
		try {
			
			//retrieve an exif instance of the file
			ExifInterface eInterface = new ExifInterface(filePath);
			
			//set attribute
			eInterface.setAttribute(tagAttribute, value);
			
			//save attributes
			eInterface.saveAttributes();
			
		} catch (IOException e) {
			
			// Print stack trace error
			e.printStackTrace();	
			
			// Set the error
			Error.setError(IO.getInstance(), -2, e.getMessage());
		}
	}
	
	/**
	 * Gets the coordinates from the EXIF data of an image
	 * @param filePath The path of the image file
	 * @return The coordinates of the image or null if error
	 * */
	public static LatLng getTagLatLng(String filePath) {
		
		//initialize returning value
		LatLng latLng = null;
		
		// getLatLong fills the array with latitude first, then longitude, in signed decimal
		// degrees. Null is returned when the file has no GPS tags.
		try {
			
			//retrieve an exif instance of the file
			ExifInterface eInterface = new ExifInterface(filePath);
			
			//a float array of size 2 to receive the data
			float[] arrayLatLng  = { 0F, 0F };
			
			//true if latitude and longitude are found.
			//returns latitude and longitude in arrayLatLng.
			if ( eInterface.getLatLong(arrayLatLng) ) 
				
				//Create a object LatLng 
				latLng = new LatLng( arrayLatLng[0], arrayLatLng[1] );
		
		} catch (IOException e) {
			
			// Print stack trace error
			e.printStackTrace();
			
			// Set the error
			Error.setError(IO.getInstance(), -2, e.getMessage());
		}
		
		//return coordinates
		return latLng;
	}
	
	/**
	 * Sets the coordinates from the EXIF data of an image
	 * @param filePath The path of the image file
	 * @param latLng The coordinates of to assign to the image
	 * */
	public static void setTagLatLng(String filePath, LatLng latLng) {
		
		// Coordinates are written unsigned, with the hemisphere carried in the _REF tags. Each
		// becomes degrees, minutes and thousandths of seconds, truncated rather than rounded. For
		// example, 40.446195 gives 40 degrees, 26.7717 minutes → 26, and 46.302 seconds →
		// "40/1,26/1,46302/1000,". A null latLng throws NullPointerException, which is not caught
		// here.
		try {
		
			// retrieve an exif instance of the file
			ExifInterface eInterface = new ExifInterface(filePath);
			
			//Sets the latitude reference
			eInterface.setAttribute(
						ExifInterface.TAG_GPS_LATITUDE_REF, 
						(latLng.latitude < 0)? "S" : "N" 
						);
			
			//Sets the attribute with the converted latitude
			eInterface.setAttribute(
					ExifInterface.TAG_GPS_LATITUDE, 
					Exif.latLng2ExifFormat(latLng.latitude) 
					);
			
			//Sets the longitude reference
			eInterface.setAttribute(
					ExifInterface.TAG_GPS_LONGITUDE_REF, 
					(latLng.longitude < 0)? "W" : "E" 
					);
			
			//Sets the attribute with the converted longitude
			eInterface.setAttribute(
					ExifInterface.TAG_GPS_LONGITUDE, 
					Exif.latLng2ExifFormat(latLng.longitude) 
					);
			
			//save attributes
			eInterface.saveAttributes();
		
		} catch (IOException e) {
			// Print stack trace error
			e.printStackTrace();
			
			// Set the error
			Error.setError(IO.getInstance(), -2, e.getMessage());
		}
		
	}
	
	/**
	 * Converts longitude and latitude in EXIF format
	 * @param coordinate Coordinate to convert
	 * @return coordinate converted 
	 * */
	private static String latLng2ExifFormat(double coordinate) {
		
		//get absolute value of coordinate
		double postionNoSign = Math.abs(coordinate);
		
		//Get the degrees
		int degree = (int) postionNoSign;
		
		//Gets remaining decimal and convert to minutes.
		double minutes = postionNoSign * 60 - degree * 60;
		
		//Integer part of minutes
		int minute = (int)minutes;
		
		//Gets remaining decimal and convert to seconds
		double seconds = minutes * 60 -  minute * 60;
		
		//Seconds in thousandths
		int second = (int)(seconds * 1000);

		//Returns the coordinates converted to EXIF format
		return degree + "/1," + minute + "/1," + second + "/1000,";
	}
}
