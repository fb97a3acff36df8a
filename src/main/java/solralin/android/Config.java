package solralin.android;

import android.content.Context;
import android.widget.Toast;

public class Config {
	/**
	 * Must be set before setDebuggable(true) and before MyError is first used, because both read
	 * it.
	 */
	public static Context context;
	private static boolean debuggable = false;
	private static boolean console = false;

	/**
	 * Devuelve si está en modo debug o no
	 * 
	 * @return True si está en debug, False en otro caso
	 */
	public static boolean isDebuggable() {
		return debuggable;
	}

	/**
	 * Establece el modo debug
	 * 
	 * @param debuggable
	 *            Nuevo estado del modo debug
	 */
	public static void setDebuggable(boolean debuggable) {
		Config.debuggable = debuggable;
		// Every call with true shows a long toast, even if debug was already on.
		if (Config.debuggable) 
			Toast.makeText(Config.context, "WARNING DEBUG ON", Toast.LENGTH_LONG).show();
	}

	/**
	 * Devuelve si está en modo consola o no
	 * 
	 * @return El modo consola
	 */
	public static boolean isConsole() {
		return console;
	}

	/**
	 * Establece el modo consola
	 * 
	 * @param console
	 *            Estado del modo consola
	 */
	public static void setConsole(boolean console) {
		Config.console = console;
	}

}
