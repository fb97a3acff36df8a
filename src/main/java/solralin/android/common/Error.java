/*
 * Keeps one process-wide error record that library classes fill through the static setError
 * overloads and callers read back through getInstance or isError. Once a non-zero code is stored,
 * later non-zero codes are ignored until setError(SUCCESSFUL) clears it, so the first failure is
 * what callers see. The description is looked up from the owning object's getErrorDesc, with a
 * string resource as fallback.
 */
package solralin.android.common;

import java.io.Serializable;

import solralin.android.Config;
import solralin.android.R;
import solralin.android.connection.Connection;
import solralin.android.interfaces.IError;
import solralin.android.location.LocationHelper;
import solralin.android.media.Audio;

public class Error implements Serializable {

	public static final int SUCCESSFUL = 0; // Successful

	private static final long serialVersionUID = 1L;

	/**
	 * This is created before the static block runs. That block sets SUCCESSFUL and reads
	 * Config.context through getDescription, so the context must exist before this class is first
	 * used.
	 */
	private static final Error INSTANCE = new Error();

	private int code = SUCCESSFUL;
	private String desc;
	private String info;
	private String _class;
	private Object object;

	private Error() {
	}

	static {

		// Initialize this object
		setError(SUCCESSFUL);
	}

	public static Error setError(int code) {
		if (canUpdate(code)) {

			INSTANCE.code = code;
			INSTANCE.object = null;
			INSTANCE.desc = getDescription();
			INSTANCE._class = "";
			INSTANCE.info = "";
		}
		return INSTANCE;
	}

	public static Error setError(Object object, int code) {
		if (canUpdate(code)) {

			INSTANCE.code = code;
			INSTANCE.object = object;
			// This runs after code and object are stored because getDescription and getClassName
			// read them from INSTANCE.
			INSTANCE.desc = getDescription();
			INSTANCE._class = getClassName();
			INSTANCE.info = "";
		}
		return INSTANCE;
	}

	public static Error setError(Object object, int code, String info) {
		if (canUpdate(code)) {
			// The overload repeats the canUpdate check against the same unchanged state, then info
			// replaces the empty string that it set.
			setError(object, code);
			INSTANCE.info = info;
		}
		return INSTANCE;
	}

	public static Error getInstance() {
		return INSTANCE;
	}

	/**
	 * Example: with -1 stored, setError(5) leaves -1 in place, while setError(0) clears it.
	 */
	private static boolean canUpdate(int code) {
		return !isError() || code == SUCCESSFUL;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getCode() {
		return code;
	}

	public String getClass_() {
		return _class;
	}

	public Object getObject() {
		return object;
	}

	public static boolean isError() {
		return INSTANCE.code != SUCCESSFUL;
	}

	public String toString() {
		return "ERROR {CODE:" + this.code + " DESC:" + this.desc + " OBJECT:"
				+ this.object + " CLASS:" + this._class + " INFO:" + this.info
				+ "}";
	}

	private static String getClassName() {
		return INSTANCE.object == null ? "" : "" + INSTANCE.object.getClass().getName();
	}

	private static String getDescription() {

		String desc;

		if (INSTANCE.object instanceof Connection) {
			desc = ((Connection) INSTANCE.object).getErrorDesc(INSTANCE.code);
		} else if (INSTANCE.object instanceof IO) {
			desc = IO.getInstance().getErrorDesc(INSTANCE.code);
		} else if (INSTANCE.object instanceof LocationHelper) {
			desc = LocationHelper.getInstance().getErrorDesc(INSTANCE.code);
		} else if (INSTANCE.object instanceof Audio) {
			desc = ((Audio) INSTANCE.object).getErrorDesc(INSTANCE.code);
		} else if (INSTANCE.object instanceof Datetime) {
			desc = Datetime.getInstance().getErrorDesc(INSTANCE.code);
		} else if (INSTANCE.object instanceof IError) {
			desc = ((IError) INSTANCE.object).getErrorDesc(INSTANCE.code);
		} else {
			desc = Config.context.getString(R.string.error_unknown);
		}
		return desc;
	}
}
