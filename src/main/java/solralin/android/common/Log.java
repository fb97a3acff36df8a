package solralin.android.common;

import solralin.android.Config;

public class Log
{
    /** Defaults */
    private static final String LOG_TAG = "solraLin";

    /**
     * Log con formato por defecto "solraLin"
     * @param text Texto
     */
    @SuppressWarnings("unused")
    public static void print(String text)
    {
        print(LOG_TAG, text);
    }

    /**
     * Muestra el Log en función de si es DEBUG o RELEASE
     * @param TAG     TAG
     * @param msg     Mensaje
     */
    @SuppressWarnings("unused")
    public static void print(String TAG, String msg)
    {
        // Logging runs only in debuggable builds, and null messages are dropped rather than
        // printed as "null".
        if(Config.isDebuggable() && msg != null)
        {
            // Por consola o por el Logcat de Android
            if(Config.isConsole())
            {
                System.out.println(msg);
            }
            else
            {
                // Sent at debug level to Logcat under the given tag.
                android.util.Log.d(TAG, msg);
            }
        }
    }
}
