package solralin.android.common;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;

import solralin.android.Config;
import solralin.android.R;
import solralin.android.interfaces.IError;

/** Definiciones de métodos:
 *     - Estáticos para parámetros genericos.
 *     - No estáticos para parámtros específicos.
 */
public class IO implements IError
{
    /** Error */
    public final static int ERROR_FILE_NOT_FOUND  = -1;
    /**
     * All codes are negative and distinct. getErrorDesc maps each one to its own string resource
     * and any other value to the generic unknown-error text.
     */
    public final static int ERROR_IO_EXCEPTION    = -2;
    public final static int ERROR_ENCODING        = -3;
    public final static int ERROR_MALFORMED_URL   = -4;
    public final static int ERROR_CREATE_DIR      = -5;
    public final static int ERROR_UNKNOWN_FORMAT  = -6;
    public final static int ERROR_OUT_OF_MEMORY   = -7;

    /** Buffer de IO en bytes */
    public static final int BUFFER_IO_SIZE_1K = 1024;
    /**
     * 1024 * 1024 = 1,048,576. The char buffer in inputStream2String therefore takes about 2 MB,
     * because a Java char is two bytes.
     */
    public static final int BUFFER_IO_SIZE_1M = BUFFER_IO_SIZE_1K * BUFFER_IO_SIZE_1K;

    /** Singleton variables */
    private final static IO INSTANCE = new IO();

    /**
     * Constructor privado para el patron singleton
     */
    @SuppressWarnings("unused")
    private IO()
    {
        // Nothing to do
    }

    /**
     * Devuelve una instancia de la clase
     */
    @SuppressWarnings("unused")
    public static IO getInstance()
    {
        // This single instance is what every static method passes to Error.setError as the error
        // source.
        return INSTANCE;
    }

    /**
     * Devuelve el directorio de 'DCIM'
     * @param dirname Nombre del directorio.
     * @return Directorio.
     */
    @SuppressWarnings("unused")
    public static File getDirDcim(String dirname)
    {
        // Returns null when external storage is not mounted or the folder cannot be created.
        return getDir(Environment.DIRECTORY_DCIM, dirname);
    }

    /**
     * Devuelve el directorio de 'DOWNLOADS'
     * @param dirname Nombre del directorio.
     * @return Directorio.
     */
    @SuppressWarnings("unused")
    public static File getDirDownloads(String dirname)
    {
        // Same rules as getDirDcim, but rooted at the public Downloads folder.
        return getDir(Environment.DIRECTORY_DOWNLOADS, dirname);
    }

    /**
     * Devuelve el fichero
     * @param filePath Nombre con ruta absoluta del fichero.
     * @return Fichero.
     */
    @SuppressWarnings("unused")
    public static File getFile(String filePath)
    {
        File file = new File(filePath);
        // isFile is false for both a missing path and a directory, so either case yields null and
        // records ERROR_FILE_NOT_FOUND.
        if(!file.isFile())
        {
            file = null;
            Error.setError(IO.getInstance(), ERROR_FILE_NOT_FOUND, "File not exist:" + filePath);
        }
        return file;
    }

    /**
     * Devuelve el stream del fichero
     * @param filePath Nombre con ruta absoluta del fichero.
     * @return InputStream
     */
    @SuppressWarnings("unused")
    public static FileInputStream getFileInputStream(String filePath)
    {
        // Returns null on any failure. On success the caller owns the stream and must close it.
        FileInputStream fileInputStream = null;

        File file = getFile(filePath);
        if(file != null)
        {
            // The file can pass the isFile check and still fail to open here, for example when it
            // is not readable. That case is reported with the same code.
            try
            {
                fileInputStream = new FileInputStream(file);
            }
            catch(FileNotFoundException e)
            {
                fileInputStream = null;
                Error.setError(IO.getInstance(), ERROR_FILE_NOT_FOUND, "File not exist:" + filePath);
                e.printStackTrace();
            }
        }

        return fileInputStream;
    }

    /**
     * Devuelve el string correspondiente al stream
     * @param inputStream Fuente de datos
     * @return String
     */
    @SuppressWarnings("unused")
    public static String inputStream2String(InputStream inputStream)
    {
        // The stream passed in is always closed before returning, whether the read succeeds or
        // fails. Do not reuse it afterwards.
        String result = null;
        Reader reader = null;
        try
        {
            // The bytes are always decoded as UTF-8, whatever the source encoding.
            reader = new InputStreamReader(inputStream, "UTF-8");
            StringBuffer sBuffer = new StringBuffer();
            char[] buffer = new char[BUFFER_IO_SIZE_1M];
            int n;
            // read returns -1 at end of stream, and the loop also stops on a 0-length read.
            while ((n = reader.read(buffer, 0, buffer.length - 1)) > 0) {
                sBuffer.append(buffer, 0, n);
            }
            result = sBuffer.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            result = null;
            Error.setError(IO.getInstance(), ERROR_ENCODING, e.getMessage());
            e.printStackTrace();
        }
        catch (IOException e)
        {
            result = null;
            Error.setError(IO.getInstance(), ERROR_IO_EXCEPTION, e.getMessage());
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            result = null;
            Error.setError(IO.getInstance(), ERROR_OUT_OF_MEMORY, e.getMessage());
            Performance.printMemoryUsage();
            e.printStackTrace();
        }
        finally
        {
            // Both are closed, because either the stream or the reader may still be open depending
            // on where an exception was thrown.
            closeInputStream(inputStream);
            closeReader(reader);
        }

        return result;
    }

    /**
     * Copia el inputStream en un fichero cuya ruta es "filePath".
     * @param inputStream Origen del stream de datos.
     * @param filePath        Nombre con ruta absoluta del fichero de destino.
     * @return Fichero de destino, si la copia ha sido exitosa, sino devuelve <code>null</code>.
     */
    @SuppressWarnings("unused")
    public static File inputStream2File(InputStream inputStream, String filePath)
    {
        // The destination must already exist as a regular file. Otherwise this returns null
        // without reading, and inputStream is closed all the same.
        File file = getFile(filePath);
        if(file != null)
        {
            FileOutputStream fos = null;
            try
            {
                // Opening without append truncates the existing file, so its old content is
                // replaced.
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[BUFFER_IO_SIZE_1M];
                // Bytes are copied in chunks until read reports end of stream.
                for (int len = inputStream.read(buffer, 0, buffer.length - 1); len > 0; len = inputStream.read(buffer, 0, buffer.length - 1)){
                    fos.write(buffer, 0, len);
                }
            }
            catch (IOException e)
            {
                file = null;
                Error.setError(IO.getInstance(), ERROR_IO_EXCEPTION, e.getMessage());
                e.printStackTrace();
            }
            catch (OutOfMemoryError e)
            {
                file = null;
                Error.setError(IO.getInstance(), ERROR_OUT_OF_MEMORY, e.getMessage());
                Performance.printMemoryUsage();
                e.printStackTrace();
            }
            finally
            {
                // Both streams are closed here, so the caller must not close or reuse inputStream
                // after this call.
                closeOutputStream(fos);
                closeInputStream(inputStream);
            }
        }
        else
        {
            closeInputStream(inputStream);
        }
        return file;
    }

    /**
     * Descarga desde la url un fichero y lo copia en un fichero cuya ruta es "filePath".
     * @param url       Origen del stream de datos.
     * @param filePath  Nombre con ruta absoluta del fichero de destino.
     * @return Fichero de destino, si la copia ha sido exitosa, sino devuelve <code>null</code>.
     */
    @SuppressWarnings("unused")
    public static File url2File(URL url, String filePath) {
        File file = null;

        try
        {
            // Network failures from openStream surface as IOException and are recorded as
            // ERROR_IO_EXCEPTION. The buffered stream is closed by inputStream2File.
            BufferedInputStream bin = new BufferedInputStream(url.openStream(), BUFFER_IO_SIZE_1M);
            file = inputStream2File(bin, filePath);
        }
        catch (IOException e)
        {
            file = null;
            Error.setError(IO.getInstance(), ERROR_IO_EXCEPTION, e.getMessage());
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            file = null;
            Error.setError(IO.getInstance(), ERROR_OUT_OF_MEMORY, e.getMessage());
            Performance.printMemoryUsage();
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Guarda el string en el fichero
     * @param data String fuente de datos
     * @param outputStream    Fichero destino
     * @return true si ha podido escribir los datos en el fichero destino, false en el resto de casos.
     */
    @SuppressWarnings("unused")
    public static boolean writeData(OutputStream outputStream, String data)
    {
        // This call takes ownership of outputStream and always closes it, so each stream accepts a
        // single call.
        BufferedWriter writer = null;
        try
        {
            writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(data);
            // Flushing before close makes a write failure surface here, inside the try, where it
            // is recorded.
            writer.flush();
        }
        catch (UnsupportedEncodingException e)
        {
            Error.setError(IO.getInstance(), ERROR_ENCODING, e.getMessage());
            e.printStackTrace();
        }
        catch (IOException e) {
            Error.setError(IO.getInstance(), ERROR_IO_EXCEPTION, e.getMessage());
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            Error.setError(IO.getInstance(), ERROR_OUT_OF_MEMORY, e.getMessage());
            Performance.printMemoryUsage();
            e.printStackTrace();
        }
        finally
        {
            closeWriter(writer);
            closeOutputStream(outputStream);
        }
        // Success is read from the shared Error state rather than from a local flag.
        return !Error.isError();
    }

    /**
     * Guarda el fichero origen en el fichero destino.
     * @param filePath        Origen del stream de datos.
     * @param outputStream    Fichero destino
     * @return true si ha podido escribir los datos en el fichero destino, false en el resto de casos.
     */
    @SuppressWarnings("unused")
    public static boolean writeFile(OutputStream outputStream, String filePath)
    {
        boolean isOk = false;

        FileInputStream fis = getFileInputStream(filePath);
        // This checks the shared Error state that getFileInputStream sets on failure.
        if(!Error.isError())
        {
            try
            {
                // The buffer is sized from available(), capped at 1 MB. For example, a 300-byte
                // file gets a 300-byte buffer, and an empty file ends the loop at once.
                int bufferSize = Math.min(fis.available(), BUFFER_IO_SIZE_1M);
                byte[] buffer = new byte[bufferSize];
                for (int bytesRead = fis.read(buffer, 0, bufferSize); bytesRead > 0; bytesRead = fis.read(buffer, 0, Math.min(fis.available(), BUFFER_IO_SIZE_1M)))
                {
                    // Each chunk is written as it was read, bytes unchanged.
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
            catch (IOException e)
            {
                Error.setError(IO.getInstance(), ERROR_IO_EXCEPTION, e.getMessage());
                e.printStackTrace();
            }
            catch (OutOfMemoryError e)
            {
                Error.setError(IO.getInstance(), ERROR_OUT_OF_MEMORY, e.getMessage());
                Performance.printMemoryUsage();
                e.printStackTrace();
            }
            finally
            {
                // Both streams are closed here, once the whole file is written.
                closeInputStream(fis);
                closeOutputStream(outputStream);
            }
        }
        isOk = !Error.isError();
        return isOk;
    }

    /**
     * Cierra el 'outputStream'
     * @param outputStream    A cerrar
     */
    private static void closeOutputStream(OutputStream outputStream)
    {
        // Null is accepted so cleanup can run even when opening failed. Close errors are only
        // printed, so they never change a method's result.
        if (outputStream != null)
        {
            try
            {
                outputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cierra el 'writer' <!> Antes de cerrarlo realiza un flush <!>
     * @param writer    A cerrar
     */
    private static void closeWriter(Writer writer) {
        if (writer != null)
        {
            try
            {
                // Closing a BufferedWriter flushes it and closes the wrapped stream too.
                writer.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cierra el reader
     * @param reader    A cerrar
     */
    private static void closeReader(Reader reader)
    {
        if(reader != null)
        {
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cierra el inputStream
     * @param inputStream Stream de datos.
     */
    @SuppressWarnings("unused")
    public static void closeInputStream(InputStream inputStream)
    {
        if (inputStream != null)
        {
            try {
                inputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Obtiene la ruta del directorio
     * @param dirRoot Directorio raiz.
     * @param dirname    Nombre del directorio.
     * @return Ruta con el directorio donde se encuentran lo ficheros.
     */
    private static File getDir(String dirRoot, String dirname)
    {
        // Obtiene la ruta del directorio externo y lo crea en caso de no existir
        File mediaStorageDir = null;

        // Se comprueba que la tarjeta de SD se encuentra montada
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // External storage is checked first because this public directory cannot be used
            // unless the volume is mounted.
            File dir = Environment.getExternalStoragePublicDirectory(dirRoot);
            mediaStorageDir = new File(dir, dirname);

            // Se crea el directorio si:
            // - Si el directorio no existe, y
            // - Si se crea satisfactoriamente, de lo contrario, se devuelve null.
            if (!mediaStorageDir.exists())
            {
                // mkdirs also creates any missing parent folders. A false result means the folder
                // still does not exist.
                if (!mediaStorageDir.mkdirs())
                {
                    Error.setError(IO.getInstance(), ERROR_CREATE_DIR, "Failed to create directory " + dirname);
                    Log.print("failed to create directory " + dirname);
                    mediaStorageDir = null;
                }
            }
        }
        // Null when storage is unmounted or creation failed. Only the creation failure is recorded
        // in Error.
        return mediaStorageDir;
    }

    /**
     * Requires Config.context to be set, because every description is a string resource.
     */
    @Override
    public String getErrorDesc(int errorCode)
    {
        String desc;
        switch (errorCode)
        {
            case ERROR_FILE_NOT_FOUND:
                desc = Config.context.getString(R.string.error_io_no_exists_file);
                break;
            case ERROR_IO_EXCEPTION:
                desc = Config.context.getString(R.string.error_io_exception);
                break;
            case ERROR_ENCODING:
                desc = Config.context.getString(R.string.error_io_encoding);
                break;
            case ERROR_MALFORMED_URL:
                desc = Config.context.getString(R.string.error_io_malfomed_url);
                break;
            case ERROR_CREATE_DIR:
                desc = Config.context.getString(R.string.error_io_create_dir);
                break;
            case ERROR_UNKNOWN_FORMAT:
                desc = Config.context.getString(R.string.error_io_format);
                break;
            case ERROR_OUT_OF_MEMORY:
                desc = Config.context.getString(R.string.error_out_of_memory);
                break;

            default:
                desc = Config.context.getString(R.string.error_unknown);
                break;
        }
        return desc;
    }
}
