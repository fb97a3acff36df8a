package solralin.android.common;

public class Utils {

	/**
	 * True when the text is a whole number that Integer.parseInt reads ("12", "-3"); false for null,
	 * blanks, decimals, other text and numbers past the int range, so a caller may parse it after a
	 * true.
	 */
	public static boolean isNumber(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
