package solralin.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import solralin.android.Config;

/**
 * Maneja como almacenar las preferencias a través de la clase SharedPreferences.
 *
 */
public class Preferences
{
    /** Constantes */
    public static final String PREF_SOLRALIN           = "pref_solralin";
    /**
     * The separators are passed to String.split, which takes a regex. They contain no regex
     * metacharacters, so they match literally.
     */
    public static final String PREF_SET_SEPARATOR_RECORD = "#R#";
    public static final String PREF_SET_SEPARATOR_FIELD  = "#F#";

    /**
     * Guarda un String en las preferencias del sistema.
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Valor de la preferencia.
     */
    @SuppressWarnings({"unused"})
    public static void setPreference(String prefKey, String prefValue)
    {
        // The single-store overloads all target PREF_SOLRALIN.
        setPreference(PREF_SOLRALIN, prefKey, prefValue);
    }
    /**
     * Guarda un String en las preferencias del sistema.
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Valor de la preferencia.
     */
    @SuppressWarnings({"unused"})
    public static void setPreference(String prefStore, String prefKey, String prefValue)
    {
        // Each setter opens its own editor and commits a single key.
        SharedPreferences.Editor preferenceEditor = getEditor(prefStore);
        preferenceEditor.putString(prefKey, prefValue);
        // apply updates the in-memory preferences at once and writes to disk in the background. It
        // reports no failure.
        preferenceEditor.apply();
    }

    /**
     * Guarda un boolean en las preferencias del sistema.
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Valor de la preferencia.
     */
    @SuppressWarnings({"unused"})
    public static void setPreference(String prefKey, boolean prefValue)
    {
        setPreference(PREF_SOLRALIN, prefKey, prefValue);
    }
    /**
     * Guarda un boolean en las preferencias del sistema.
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Valor de la preferencia.
     */
    @SuppressWarnings({"unused"})
    public static void setPreference(String prefStore, String prefKey, boolean prefValue)
    {
        SharedPreferences.Editor preferenceEditor = getEditor(prefStore);
        preferenceEditor.putBoolean(prefKey, prefValue);
        preferenceEditor.apply();
    }

    /**
     * Guarda un entero en las preferencias del sistema.
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Valor de la preferencia.
     */
    @SuppressWarnings({"unused"})
    public static void setPreference(String prefKey, int prefValue)
    {
        setPreference(PREF_SOLRALIN, prefKey, prefValue);
    }
    /**
     * Guarda un entero en las preferencias del sistema.
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Valor de la preferencia.
     */
    @SuppressWarnings({"unused"})
    public static void setPreference(String prefStore, String prefKey, int prefValue)
    {
        SharedPreferences.Editor preferenceEditor = getEditor(prefStore);
        preferenceEditor.putInt(prefKey, prefValue);
        preferenceEditor.apply();
    }

    /**
     * Guarda un entero largo en las preferencias del sistema.
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Valor de la preferencia.
     */
    @SuppressWarnings({"unused"})
    public static void setPreference(String prefKey, long prefValue)
    {
        setPreference(PREF_SOLRALIN, prefKey, prefValue);
    }
    /**
     * Guarda un entero largo en las preferencias del sistema.
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Valor de la preferencia.
     */
    @SuppressWarnings({"unused"})
    public static void setPreference(String prefStore, String prefKey, long prefValue)
    {
        SharedPreferences.Editor preferenceEditor = getEditor(prefStore);
        preferenceEditor.putLong(prefKey, prefValue);
        preferenceEditor.apply();
    }

    /**
     * Guarda un decimal en las preferencias del sistema.
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Valor de la preferencia.
     */
    @SuppressWarnings({"unused"})
    public static void setPreference(String prefKey, float prefValue)
    {
        setPreference(PREF_SOLRALIN, prefKey, prefValue);
    }
    /**
     * Guarda un decimal en las preferencias del sistema.
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Valor de la preferencia.
     */
    @SuppressWarnings({"unused"})
    public static void setPreference(String prefStore, String prefKey, float prefValue)
    {
        SharedPreferences.Editor preferenceEditor = getEditor(prefStore);
        preferenceEditor.putFloat(prefKey, prefValue);
        preferenceEditor.apply();
    }

    /**
     * Guarda un set en las preferencias del sistema. En versiones anteriores a la 11 el delimitador de los elementos del conjunto es "#F#"
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Conjunto que hay que guardar en las preferencias del sistema.
     */
    @SuppressWarnings({"unused"})
    public static void setPreference(String prefKey, Set<String> prefValue) { setPreference(PREF_SOLRALIN, prefKey, prefValue); }
    /**
     * Guarda un set en las preferencias del sistema. En versiones anteriores a la 11 el delimitador de los elementos del conjunto es "#F#"
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Conjunto que hay que guardar en las preferencias del sistema.
     */
    @SuppressWarnings({"unused"})
    @SuppressLint("NewApi")
    public static void setPreference(String prefStore, String prefKey, Set<String> prefValue)
    {
        // putStringSet is only available from API 11, which is why this branch exists alongside
        // the string encoding below.
        if(Compatibility.SDK_FROM_11)
        {
            //Codificación optima
            SharedPreferences.Editor preferenceEditor = getEditor(prefStore);

            // Se guarda el Set en las preferencias del sistema
            preferenceEditor.putStringSet(prefKey, prefValue);
            preferenceEditor.apply();
        }
        else
        {
            //Codificación compatible anteriores
            String valuesCsv = "";

            // Obtiene todos los valores del conjunto.
            for (Iterator<String> it = prefValue.iterator(); it.hasNext();)
            {
                // Each element is followed by the separator. For example, {"a","b"} becomes
                // "a#F#b#F#". Elements must not contain "#F#".
                valuesCsv += it.next() + PREF_SET_SEPARATOR_FIELD;
            }

            // On older versions the set is stored as a plain String. It must therefore be read
            // back through the Set getter on the same API level.
            setPreference(prefStore, prefKey, valuesCsv);
        }
    }

    /**
     * Guarda un mapa en las preferencias del sistema.
     * <p>Cada registro se codifica como "#R#" + clave + "#F#" + valor.</p>
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefValue       Mapa que hay que guardar en las preferencias del sistema.
     */
    @SuppressWarnings({"unused"})
    @SuppressLint("NewApi")
    public static void setPreference(String prefStore, String prefKey, Hashtable<String, String> prefValue)
    {
        // Codificación manual de la propia hashtable
        String valuesCsv = "";
        // Hashtable allows no null keys or values, so every entry concatenates as real text.
        for (Iterator<Map.Entry<String, String>> it = prefValue.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<String, String> entry = it.next();
            // Each entry becomes "#R#" + key + "#F#" + value. For example, {k1=v1, k2=""} gives
            // "#R#k1#F#v1#R#k2#F#". Keys and values must not contain either separator.
            valuesCsv += PREF_SET_SEPARATOR_RECORD + entry.getKey() + PREF_SET_SEPARATOR_FIELD + entry.getValue();
        }

        setPreference(prefStore, prefKey, valuesCsv);
    }

    /**
     * Obtiene un Set desde las preferencias del sistema.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El valor de la clave o el valor por defecto si no existe.
     */
    @SuppressWarnings({"unused"})
    public static Set<String> getPreference(String prefKey, Set<String> prefDefaultValue) {return getPreference(PREF_SOLRALIN, prefKey, prefDefaultValue);}
    /**
     * Obtiene un Set desde las preferencias del sistema.
     * <p><i>Para más detalles sobre la codificación leer &quot;{@link #setPreference(String, String, Set)}&quot;</i></p>
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El valor de la clave o el valor por defecto si no existe.
     */
    @SuppressWarnings({"unused"})
    @SuppressLint("NewApi")
    public static Set<String> getPreference(String prefStore, String prefKey, Set<String> prefDefaultValue)
    {
        // The same key must be read with the type it was written with. Otherwise SharedPreferences
        // throws ClassCastException.
        SharedPreferences sharedPreferences = Config.context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        Set<String> result = new HashSet<String>();
        if(Compatibility.SDK_FROM_11)
        {
            // The default is returned when the key is absent.
            result = sharedPreferences.getStringSet(prefKey, prefDefaultValue);
        }
        else
        {
            //Versiones intermedias
            if(!sharedPreferences.contains(prefKey)) result = prefDefaultValue;
            String preference = sharedPreferences.getString(prefKey, "");
            // split drops trailing empty strings, so "a#F#b#F#" yields ["a","b"]. An empty set,
            // stored as "", stays empty.
            String[] valuesArray = preference.split(PREF_SET_SEPARATOR_FIELD);
            if(valuesArray != null && !preference.isEmpty())
            {
                for(int i = 0; i < valuesArray.length; i++)
                {
                    // Duplicates collapse in the HashSet, and element order is not preserved.
                    result.add(valuesArray[i]); //En este caso es un cto de 1 campo por registro
                }
            }
        }
        return result;
    }

    /**
     * Obtiene un Mapa desde las preferencias del sistema.
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El mapa guardado para la clave, vacío si no existe.
     */
    @SuppressWarnings({"unused"})
    @SuppressLint("NewApi")
    public static Hashtable<String, String> getPreference(String prefStore, String prefKey, Hashtable<String, String> prefDefaultValue)
    {
        // A missing key reads as "" and yields an empty map. prefDefaultValue is never read.
        SharedPreferences sharedPreferences = Config.context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        Hashtable<String, String> result = new Hashtable<String, String>();

        // Decodificación manual de la propia hashtable
        String preference = sharedPreferences.getString(prefKey, "");
        // Splitting "#R#k1#F#v1#R#k2#F#" gives ["", "k1#F#v1", "k2#F#"]. The leading empty piece
        // comes from the initial "#R#".
        String[] keysValuesArray, keysValuesList = preference.split(PREF_SET_SEPARATOR_RECORD);
        if(keysValuesList != null)
        {
            for(int i = 0; i < keysValuesList.length; i ++)
            {
                // Skips the empty piece that precedes the first record.
                if(!TextUtils.isEmpty(keysValuesList[i]))
                {
                    // Se conservan los valores vacíos
                    keysValuesArray = keysValuesList[i].split(PREF_SET_SEPARATOR_FIELD, -1);
                    // The limit of -1 keeps the trailing empty value. Without it, "k2#F#" would
                    // split to ["k2"] and index 1 would not exist.
                    result.put(keysValuesArray[0], keysValuesArray[1]); //En este caso es un cto de 2 campos por registro
                }
            }
        }
        return result;
    }

    /**
     * Obtiene un String desde las preferencias del sistema.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El valor de la clave o el valor por defecto si no existe.
     */
    @SuppressWarnings({"unused"})
    public static String getPreference(String prefKey, String prefDefaultValue) {return getPreference(PREF_SOLRALIN, prefKey, prefDefaultValue);}
    /**
     * Obtiene un String desde las preferencias del sistema.
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El valor de la clave o el valor por defecto si no existe.
     */
    @SuppressWarnings({"unused"})
    public static String getPreference(String prefStore, String prefKey, String prefDefaultValue)
    {
        // MODE_PRIVATE keeps the store readable only by this application. Config.context must be
        // set before any call.
        SharedPreferences sharedPreferences = Config.context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        // Returns prefDefaultValue only when the key is absent, not when it holds an empty string.
        return sharedPreferences.getString(prefKey, prefDefaultValue);
    }

    /**
     * Obtiene un boolean desde las preferencias del sistema.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El valor de la clave o el valor por defecto si no existe.
     */
    @SuppressWarnings({"unused"})
    public static boolean getPreference(String prefKey, boolean prefDefaultValue) {return getPreference(PREF_SOLRALIN, prefKey, prefDefaultValue);}
    /**
     * Obtiene un boolean desde las preferencias del sistema.
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El valor de la clave o el valor por defecto si no existe.
     */
    @SuppressWarnings({"unused"})
    public static boolean getPreference(String prefStore, String prefKey, boolean prefDefaultValue)
    {
        SharedPreferences sharedPreferences = Config.context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        // Throws ClassCastException if the key was stored with a different type.
        return sharedPreferences.getBoolean(prefKey, prefDefaultValue);
    }

    /**
     * Obtiene un entero desde las preferencias del sistema.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El valor de la clave o el valor por defecto si no existe.
     */
    @SuppressWarnings({"unused"})
    public static int getPreference(String prefKey, int prefDefaultValue) {return getPreference(PREF_SOLRALIN, prefKey, prefDefaultValue);}
    /**
     * Obtiene un entero desde las preferencias del sistema.
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El valor de la clave o el valor por defecto si no existe.
     */
    @SuppressWarnings({"unused"})
    public static int getPreference(String prefStore, String prefKey, int prefDefaultValue)
    {
        SharedPreferences sharedPreferences = Config.context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        // An int stored through the long setter cannot be read here, because the stored type must
        // match.
        return sharedPreferences.getInt(prefKey, prefDefaultValue);
    }

    /**
     * Obtiene un entero largo desde las preferencias del sistema.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El valor de la clave o el valor por defecto si no existe.
     */
    @SuppressWarnings({"unused"})
    public static long getPreference(String prefKey, long prefDefaultValue) {return getPreference(PREF_SOLRALIN, prefKey, prefDefaultValue);}
    /**
     * Obtiene un entero largo desde las preferencias del sistema.
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El valor de la clave o el valor por defecto si no existe.
     */
    @SuppressWarnings({"unused"})
    public static long getPreference(String prefStore, String prefKey, long prefDefaultValue)
    {
        SharedPreferences sharedPreferences = Config.context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        // An int stored through the int setter cannot be read here, because the stored type must
        // match.
        return sharedPreferences.getLong(prefKey, prefDefaultValue);
    }

    /**
     * Obtiene un decimal desde las preferencias del sistema.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El valor de la clave o el valor por defecto si no existe.
     */
    @SuppressWarnings({"unused"})
    public static float getPreference(String prefKey, float prefDefaultValue) {return getPreference(PREF_SOLRALIN, prefKey, prefDefaultValue);}
    /**
     * Obtiene un decimal desde las preferencias del sistema.
     * @param prefStore       Contenedor de las preferencias.
     * @param prefKey         Clave de la preferencia.
     * @param prefDefaultValue Valor por defecto que se toma sino existe en las preferencias.
     * @return El valor de la clave o el valor por defecto si no existe.
     */
    @SuppressWarnings({"unused"})
    public static float getPreference(String prefStore, String prefKey, float prefDefaultValue)
    {
        SharedPreferences sharedPreferences = Config.context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        // Values are stored as float, so precision is limited to about seven significant digits.
        return sharedPreferences.getFloat(prefKey, prefDefaultValue);
    }

    /**
     * Obtiene el editor para las preferencia.
     * @param prefStore       Contenedor de las preferencias.
     * @return Editor para la preferencia.
     */
    private static SharedPreferences.Editor getEditor(String prefStore)
    {
        // A separate editor is created per call, so each setter commits only its own key.
        SharedPreferences sharedPreferences = Config.context.getSharedPreferences(prefStore, Context.MODE_PRIVATE);
        return sharedPreferences.edit();
    }
}
