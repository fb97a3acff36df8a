package solralin.android.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import solralin.android.Config;
import solralin.android.R;
import solralin.android.interfaces.IError;

/**
 * Static helpers for formatting, parsing and zone offsets. The singleton is only the source object
 * passed to Error, which maps ERROR_WRONG_PATTERN to its text through getErrorDesc.
 */
public class Datetime implements IError {
	
	public static final int ERROR_WRONG_PATTERN = -1;
	
	private static final Datetime INSTANCE = new Datetime();
	/**
	 * Formatters kept for every call, keyed by the pattern followed by the zone ID. A null zone
	 * appends "null" and "" appends nothing, so the two get separate entries that behave the same.
	 * Each entry keeps the default locale and zone as they were when it was created; later changes
	 * to the defaults do not reach cached entries. Each call works on its own copy of an entry.
	 */
	private static final Map < String, SimpleDateFormat > mapSimpleDateFormat = new HashMap < String, SimpleDateFormat > ();

	public static final int MS_DAY = 86400000;
	/**
	 * Seven days is 604,800,000 ms, still below the int maximum of 2,147,483,647. Products beyond
	 * about 24.8 days overflow int, so widen to long before multiplying further.
	 */
	public static final int MS_WEEK = MS_DAY * 7;
	public static final int MS_HOUR = 3600000;
	public static final int MS_MINUTE = 60000;
	public static final int MS_SECOND = 1000;
	public static final int SEC_DAY = 86400;
	public static final int SEC_WEEK = SEC_DAY * 7;
	public static final int SEC_HOUR = 3600;
	public static final int SEC_MINUTE = 60;

	private Datetime() {}

	public static Datetime getInstance() {
		return INSTANCE;
	}

	/**
	 * Return an existing or a newly created instance of SimpleDateFormat
	 * @param pattern to use in SimpleDateFormat string
	 * @param timeZone to use in SimpleDateFormat string
	 * @return A copy of a SimpleDateFormat instance from a factory
	 * */ 
	private static synchronized SimpleDateFormat getSimpleDateFormatFactory(
			String pattern, String timeZone) {

		// create an unique key to recover an existing SimpleDateFormat instance
		String key = pattern + timeZone;

		// try to recover an existing SimpleDateFormat instance
		SimpleDateFormat sdf = mapSimpleDateFormat.get(key);

		// const key does not exist in map
		if (sdf == null) {

			// create a new SimpleDateFormat instance
			sdf = new SimpleDateFormat(pattern, Locale.getDefault());

			// sets TimeZone
			if (timeZone != null && !timeZone.equals(""))
				sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
			else
				// Sets default Zone
					sdf.setTimeZone(TimeZone.getDefault());

			// store to map
			mapSimpleDateFormat.put(key, sdf);
		}

		// return a copy, so calls on other threads do not share its state
		return (SimpleDateFormat) sdf.clone();
	}

	/**
	 * Gets a formatted date and time from a specific time (UTC)
	 * 
	 * @param timeMilliseconds
	 *            The time reference in ms (UTC)
	 * @param pattern
	 *            Formatting pattern using YYYY,MM,DD,HH,mm,ss
	 * @return The formatted time
	 * */
	public static String getDateTime(long timeMilliseconds, String pattern) {
		return getDateTime(timeMilliseconds, pattern, null);
	}

	/**
	 * Gets current formatted date and time
	 * 
	 * @param pattern
	 *            Formatting pattern using YYYY, MM, DD, HH, mm, ss
	 * @return The formatted date and time
	 * */
	public static String getDateTime(String pattern) {
		return getDateTime(now(), pattern, null);
	}

	/**
	 * Gets current formatted date and time
	 * 
	 * @param pattern
	 *            Formatting pattern using YYYY, MM, DD, HH, mm, ss
	 * @param timeZone
	 *            Time zone to apply To apply the current time
	 * @return The formatted date and time*
	 * */
	public static String getDateTime(String pattern, String timeZone) {
		return getDateTime(now(), pattern, timeZone);
	}

	/**
	 * Gets a formatted date and time from a specific time (UTC)
	 * 
	 * @param timeMilliseconds
	 *            The time reference in ms (UTC)
	 * @param pattern
	 *            Formatting pattern using YYYY,MM,DD,HH,mm,ss
	 * @param timeZone
	 *            Time zone to apply To apply the current time
	 * @return The formatted time
	 * */
	public static String getDateTime(long timeMilliseconds, String pattern,
			String timeZone) {

		// initialize dateTime string
		String dateTime = "";
		// Any failure, including a null or invalid pattern, returns "" and records
		// ERROR_WRONG_PATTERN. Error keeps only the first error until it is reset to SUCCESSFUL,
		// so an earlier error hides this one.
		try {

			// retrieve a cached SimpleDateFormat instance
			SimpleDateFormat sdf = Datetime.getSimpleDateFormatFactory(pattern,
					timeZone);

			// Get formatted time with SimpleDateFormat
			dateTime = sdf.format(new Date(timeMilliseconds));

		} catch (Exception e) {

			// Set error code and description
			Error.setError(Datetime.getInstance(), ERROR_WRONG_PATTERN ,
					e.getMessage());

			// Print stack trace error
			e.printStackTrace();
		}
		return dateTime;
	}

	/**
	 * Gets a date pattern according to the current locale (default)
	 * 
	 * @param dateStyle
	 *            The date format style
	 *            http://developer.android.com/reference/java/text
	 *            /DateFormat.html#field_summary
	 * @return The date pattern
	 * */
	public static String getDatePattern(int dateStyle) {
		return getDatePattern(dateStyle, null);
	}

	/**
	 * Gets a date pattern according to a specific locale
	 * 
	 * @param dateStyle
	 *            The date format style
	 *            http://developer.android.com/reference/java/text
	 *            /DateFormat.html#field_summary
	 * @param locale
	 *            The locale to apply
	 * @return The date pattern
	 * */
	public static String getDatePattern(int dateStyle, Locale locale) {

		// Sets a valid locale
		if (locale == null)
			locale = Locale.getDefault();

		// get a date format style according the specified locale
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(
				checkStyle(dateStyle), locale);

		// return the date pattern
		return sdf.toPattern();
	}

	/**
	 * Gets a time pattern according to the current locale (default)
	 * 
	 * @param timeStyle
	 *            The time format style
	 *            http://developer.android.com/reference/java/text
	 *            /DateFormat.html#field_summary
	 * @return The time pattern
	 * */
	public static String getTimePattern(int timeStyle) {
		return getTimePattern(timeStyle, null);
	}

	/**
	 * Gets a time pattern according to a specific locale
	 * 
	 * @param timeStyle
	 *            The time format style
	 *            http://developer.android.com/reference/java/text
	 *            /DateFormat.html#field_summary
	 * @param locale
	 *            The locale to apply
	 * @return The time pattern
	 * */
	public static String getTimePattern(int timeStyle, Locale locale) {

		// Sets a valid locale
		if (locale == null)
			locale = Locale.getDefault();

		// get a time format style according the specified locale
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getTimeInstance(
				checkStyle(timeStyle), locale);

		// return the time pattern
		return sdf.toPattern();
	}

	/**
	 * Gets a date and time pattern according to the current locale (default)
	 * 
	 * @param dateStyle
	 *            The date format style
	 *            http://developer.android.com/reference/java/text
	 *            /DateFormat.html#field_summary
	 * @param timeStyle
	 *            The time format style
	 *            http://developer.android.com/reference/java/text
	 *            /DateFormat.html#field_summary
	 * @return The date and time pattern
	 * */
	public static String getDateTimePattern(int dateStyle, int timeStyle) {
		return getDateTimePattern(dateStyle, timeStyle, null);
	}

	/**
	 * Gets a date and time pattern according to a specific locale
	 * 
	 * @param dateStyle
	 *            The date format style
	 *            http://developer.android.com/reference/java/text
	 *            /DateFormat.html#field_summary
	 * @param timeStyle
	 *            The time format style
	 *            http://developer.android.com/reference/java/text
	 *            /DateFormat.html#field_summary
	 * @param locale
	 *            The locale to apply
	 * @return The date and time pattern
	 * */
	public static String getDateTimePattern(int dateStyle, int timeStyle,
			Locale locale) {

		// Sets a valid locale
		if (locale == null)
			locale = Locale.getDefault();

		// get a date and time format style according the specified locale
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat
				.getDateTimeInstance(checkStyle(dateStyle),
						checkStyle(timeStyle), locale);

		// return the date and time pattern
		return sdf.toPattern();
	}

	/**
	 * Converts a date and time to a different date and time pattern
	 * 
	 * @param dateTime
	 *            Date to convert
	 * @param inPattern
	 *            Input date pattern
	 * @param outPattern
	 *            Output date pattern
	 * 
	 * @return Date and time converted or empty if error
	 * */
	public static String changePattern(String dateTime, String inPattern,
			String outPattern) {
		// A failed parse gives 0 ms, and that value is then formatted in the output pattern and
		// zone, so the result is not "".
		return changePattern(dateTime, inPattern, outPattern, null);
	}

	/**
	 * Converts a date and time to a different date and time pattern
	 * 
	 * @param dateTime
	 *            Date to convert
	 * @param inPattern
	 *            Input date pattern
	 * @param outPattern
	 *            Output date pattern
	 * @param timeZone
	 *            A valid timeZone
	 * 
	 * @return Date and time converted or empty if error
	 * */
	public static String changePattern(String dateTime, String inPattern,
			String outPattern, String timeZone) {

		// Convert dateTime to ms
		long ms = dateTime2ms(dateTime, inPattern, timeZone);

		// Convert to output format
		return getDateTime(ms, outPattern, timeZone);

	}

	/**
	 * Checks a valid style value
	 * 
	 * @param style
	 *            value
	 * @return A SimpleDateFormat valid style value
	 * */
	private static int checkStyle(int style) {
		// Any value other than the four DateFormat styles falls back to DEFAULT, which in
		// java.text equals MEDIUM, so a bad style never throws.
		return (style == DateFormat.FULL || style == DateFormat.LONG
				|| style == DateFormat.MEDIUM || style == DateFormat.SHORT
				|| style == DateFormat.DEFAULT) ? style : DateFormat.DEFAULT;
	}

	/**
	 * Gets current system time
	 * 
	 * @return now in milliseconds (UTC).
	 * */
	public static long now() {
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Gets current system time
	 * 
	 * @return timestamp in seconds (UTC).
	 * */
	public static long timestamp() {
		// Integer division truncates, so 1,999 ms gives 1 s.
		return now() / 1000;
	}

	/**
	 * Gets a timestamp for the start of a day
	 * 
	 * @param offsetDays
	 *            The number of days relative to today
	 * @return A timestamp value in seconds
	 * */
	public static long getTimestampDayStart(int offsetDays) {
		// Shifts the UTC timestamp into local time, truncates it to a whole day, then shifts it
		// back. Example at UTC+2 (diffUTC 7200) with timestamp 90000 and offsetDays 0: 90000 +
		// 7200 = 97200. Subtracting 97200 % 86400 = 10800 gives 86400, and subtracting 7200 gives
		// 79200, the local midnight. The offset used is today's, so for a target day on the other
		// side of a DST change the result is off from that day's midnight by the DST shift.
		long timestampDay = 0;

		// Get current date
		long diffUTC = Datetime.diffTimestampFromUTC();

		// Get the timestamp of this day
		timestampDay = Datetime.timestamp() + (SEC_DAY * offsetDays) + diffUTC;

		// Now get the start of this day, that is 00.00 h
		timestampDay = timestampDay - (timestampDay % SEC_DAY);

		// Return timestamp start of the day
		return (timestampDay - diffUTC);
	}

	/**
	 * Gets a timestamp for the start of hour
	 * 
	 * @param timestampDay
	 *            The timestamp day to use
	 * @param offsetHours
	 *            The number hours of relation to @timestampDay
	 * @param sustractMinutesOffsetZero
	 *            Set to 0 the minutes for the start of hour
	 * @return A timestamp value in seconds
	 * */
	public static long getTimestampHourStart(long timestampDay, int offsetHours,
			boolean sustractMinutesOffsetZero) {

		// Rounding works on the UTC timestamp, so it lands on a local hour only in zones with
		// whole-hour offsets. Example: 79200 + 3 * 3600 = 90000, already on the hour; 90100 would
		// round down to 90000.
		long timestampHour = timestampDay + (SEC_HOUR * offsetHours);

		if (sustractMinutesOffsetZero)
			return (timestampHour - (timestampHour % SEC_HOUR));
		else
			return timestampHour;
	}

	/**
	 * Gets a timestamp for the start of minute
	 * 
	 * @param timestampDay
	 *            The timestamp day to use
	 * @param offsetMinutes
	 *            The number minutes of relation to @timestampDay
	 * @param sustractSecondsOffsetZero
	 *            Set to 0 the seconds for the start of minute
	 * @return A timestamp value in seconds
	 * */
	public static long getTimestampMinuteStart(long timestampDay,
			int offsetMinutes, boolean sustractSecondsOffsetZero) {

		// Same rounding applied per minute: 90061 becomes 90060.
		long timestampMinute = timestampDay + (SEC_MINUTE * offsetMinutes);

		if (sustractSecondsOffsetZero)
			return (timestampMinute - (timestampMinute % SEC_MINUTE));
		else
			return timestampMinute;
	}

	/**
	 * Converts a formatted date and time to milliseconds (UTC)
	 * 
	 * @param dateTime
	 *            The date and time to convert
	 * @param pattern
	 *            Pattern to interpret to the date and time
	 * @return a UTC milliseconds time.
	 * */
	public static long dateTime2ms(String dateTime, String pattern) {
		return dateTime2ms(dateTime, pattern, null);
	}

	/**
	 * Converts a formatted date and time to milliseconds (UTC)
	 * 
	 * @param dateTime
	 *            The date and time to convert
	 * @param pattern
	 *            Pattern to interpret to the date and time
	 * @param timeZone
	 *            Time zone to use to create the date.
	 * @return a UTC milliseconds time.
	 * */
	public static long dateTime2ms(String dateTime, String pattern,
			String timeZone) {

		// 0 is returned both for a failed parse and for the epoch itself. Error.isError tells them
		// apart only if no earlier error is still pending.
		long ms_dateTime = 0;

		try {

			// Retrieve a cached SimpleDateFormat instance
			SimpleDateFormat sdf = Datetime.getSimpleDateFormatFactory(pattern,
					timeZone);

			// Parse the formatted data and time
			Date d = sdf.parse(dateTime);

			// Get milliseconds
			ms_dateTime = d.getTime(); // (UTC)

		} catch (Exception e) {
			// Set error code and description
			Error.setError(getInstance(), ERROR_WRONG_PATTERN , e.getMessage());
			e.printStackTrace();
		}

		// return milliseconds
		return ms_dateTime;
	}

	/**
	 * This method is used to get a time difference string between two time zones.
	 * @param srcTimeZone
	 *            ID of source time zone to time difference with
	 * @param dstTimeZone
	 *            ID destination time zone zone to time difference with
	 * @return A formatted date-time difference string between two time zones in the format HH:mm
	 * */
	public static String diffTime(String srcTimeZone, String dstTimeZone) {

		// Get the difference in milliseconds
		long diff_ms = diffTimeMs(srcTimeZone, dstTimeZone);

		// First re-format the date
		String format_diff = "HH:mm";
		
		// The offset is formatted as a time of day in GMT, so ms_abs must be non-negative and the
		// sign is added separately; -19,800,000 ms gives "-05:30". Zone offsets span more than 24
		// hours, so differences above one day can occur. These drop one day and add the
		// day-of-month field: +26 h becomes "+01 02:00".
		long ms_abs = Math.abs(diff_ms);		
		if ( Math.abs(diff_ms) > MS_DAY ) {
			ms_abs -= MS_DAY;
			format_diff = "dd " + format_diff;
		}

		String sign = (diff_ms >= 0) ? "+" : "-";

		// Return the formatted string with a sign prefixed
		return sign + Datetime.getDateTime(ms_abs, format_diff, "GMT");
	}

	/**
	 * This method is used to get a time difference in milliseconds between the UTC and local time zone.
	 *
	 * @return A difference in milliseconds
	 * */
	public static long diffMsFromUTC() {
		// Positive when local time is ahead of UTC, for example 3,600,000 for a zone one hour
		// ahead right now, including any DST currently in effect.
		return diffTimeMs(
				"UTC",
				TimeZone.getDefault().getID());
	}

	/**
	 * This method is used to get a timestamp difference between a time stamp from UTC and the local time.
	 *
	 * @return A difference in seconds
	 * */
	public static long diffTimestampFromUTC() {
		return diffMsFromUTC()/1000;
	}

	/**
	 * This method is used to get a time difference in milliseconds between two time zones.
	 * @param srcTimeZone
	 *            ID of the source time zone to time difference with
	 * @param dstTimeZone
	 *            ID dest time zone to time difference with
	 * @return the difference in milliseconds 
	 * */
	public static long diffTimeMs(String srcTimeZone, String dstTimeZone) {

		// Convert string to Time zone
		TimeZone srcTz = TimeZone.getTimeZone(srcTimeZone);
		// An unknown ID yields the GMT zone rather than an error, so a mistyped ID reads as offset
		// 0.
		TimeZone dstTz = TimeZone.getTimeZone(dstTimeZone);

		// get current date
		Date cur_date = new Date();
		// Both offsets are taken at the current instant, so the result reflects DST as it applies
		// now, not at any other date.
		long time_cur_date = cur_date.getTime(); // milliseconds

		// Get time offset diff
		return (dstTz.getOffset(time_cur_date) - srcTz
				.getOffset(time_cur_date));

	}

	/**
	 * This method is used to convert a calendar from a source time to another time.
	 *
	 * @param calendar
	 *            A calendar to convert
	 * @param dstTimeZone
	 *            Destination time zone
	 * @return A calendar with the new time configured.
	 * */
	public static Calendar convertCalendar(Calendar calendar, TimeZone dstTimeZone){

		// The returned calendar holds a different instant: the source instant plus the current
		// offset difference, read in dstTimeZone. The input calendar is left unchanged.
		Calendar myCalendar = new GregorianCalendar(dstTimeZone);

		long difTime = Datetime.diffTimeMs(
													calendar.getTimeZone().getID(),
													dstTimeZone.getID()
													);

		myCalendar.setTimeInMillis(calendar.getTimeInMillis() + difTime);

		return myCalendar;

	}

	/**
	 * This method is used to indicate if time is in Daylight Saving Time.
	 * @param ms_time
	 *            milliseconds to check
	 * @param id_timezone
	 *            Time zone ID
	 * @return true if the time is in Daylight Saving Time in that time zone, false otherwise or if no time zone is given.
	 * */
	public static boolean inDaylightTime (final Long ms_time, String id_timezone) {

		// Default value
		boolean res_DaylightTime = false;

		// A null or empty ID returns false without consulting any zone. With a valid ID, a null
		// ms_time throws NullPointerException when it is unboxed.
		if (id_timezone != null && !id_timezone.equals("")) {

			// Get TimeZone
			TimeZone tz = TimeZone.getTimeZone(id_timezone);

			// Checks whether the given time is in Daylight or Standard time
			res_DaylightTime = tz.inDaylightTime(new Date(ms_time));
			
		}

		// Return value
		return res_DaylightTime;
	}

	/**
	 * This method is used to print the list of available Time zones.
	 * */
	public static void printTimeZoneAvailableIDs() {

		// Iterate list of time zone
		for(String idTimeZone : TimeZone.getAvailableIDs() )  {

			// Print information of this time zone
			printInfoTimeZone(idTimeZone);
		}
	}

	/**
	 * This method is used to print the information of a time zone.
	 *
	 * @param id_timezone
	 *            ID of time zone to print
	 * */
	public static void printInfoTimeZone(String id_timezone) {

		// Each offset is formatted as a GMT time from its absolute value, with the sign kept
		// apart; -18,000,000 ms prints "-05:00 [-18000000]". The "+" initial values are always
		// overwritten below.
		if (id_timezone != null && !id_timezone.equals("")) {

			String sign_difUTC = "+";
			String sign_difSummer = "+";
			String sign_difSummerUTC = "+";
			String DST = "";

			// Get Time zone
			TimeZone tz = TimeZone.getTimeZone(id_timezone);

			// get name time zone
			String name_timezone = tz.getDisplayName();

			// Gets a value indicating if a time zone is subject to DST changes
			boolean availableDaylightTime = tz.useDaylightTime();

			// Get if at that time is DST
			boolean inDaylightTime = inDaylightTime(new Date().getTime(),
					id_timezone);

			// Get time zone diff
			int difUTC = tz.getRawOffset();
			// DST savings of the zone's rule, 0 for zones without DST. It is added to the raw
			// offset for the TODAY line only when DST is in effect now.
			int difSummer = tz.getDSTSavings();

			if (difUTC >= 0) {
				sign_difUTC = "+";
			} else {
				sign_difUTC = "-";
			}

			if (difSummer >= 0) {
				sign_difSummer = "+";
			} else {
				sign_difSummer = "-";
			}

			if (difUTC + difSummer >= 0) {
				sign_difSummerUTC = "+";
			} else {
				sign_difSummerUTC = "-";
			}

			String str_difUTC = sign_difUTC
					+ Datetime.getDateTime(Math.abs(difUTC), "HH:mm", "GMT");
			String str_difSummer = sign_difSummer
					+ Datetime.getDateTime(Math.abs(difSummer), "HH:mm", "GMT");
			String str_difSummerUTC = sign_difSummerUTC
					+ Datetime.getDateTime(Math.abs(difUTC + difSummer),
							"HH:mm", "GMT");

			// Offset currently in effect
			int difUTC_Today = difUTC;
			if (inDaylightTime) {
				difUTC_Today += difSummer;
				DST += " (DST currently)";
			}

			if (difUTC_Today >= 0) {
				sign_difUTC = "+";
			} else {
				sign_difUTC = "-";
			}

			// Print info
			Log.print("ID: " + id_timezone + " (" + name_timezone + ")");
			Log.print("Use Daylight Time: " + availableDaylightTime);
			Log.print("In Daylight Time : " + inDaylightTime);
			Log.print("Dif. UTC         : " + str_difUTC + " [" + difUTC + "]");
			Log.print("Dif. UTC Daylight: " + str_difSummerUTC + " ["
					+ (difUTC + difSummer) + "] (" + str_difSummer + " ["
					+ difSummer + "])");
			Log.print("TODAY            : " + sign_difUTC
					+ Datetime.getDateTime(Math.abs(difUTC_Today), "HH:mm", "GMT")
					+ DST);
		}
	}

	/**
	 * Gets the error description according the error code
	 * 
	 * @param errorCode
	 *            Known error code
	 * @return Error description*
	 * */
	@Override
	public String getErrorDesc(int errorCode) {

		String desc;

		switch (errorCode) {
		case ERROR_WRONG_PATTERN:
			// Config.context must be set before any error text is looked up.
			desc = Config.context.getString(R.string.error_datetime_wrong_pattern);
			break;
		default:
			desc = Config.context.getString(R.string.error_unknown);
			break;
		}
		return desc;
	}
}
