/*
 * Maps an integer error code to a description string for display.
 */
package solralin.android.interfaces;

public interface IError {

	public String getErrorDesc(int code);
}
