package solralin.android.connection;

import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import solralin.android.Config;
import solralin.android.R;
import solralin.android.common.Compatibility;
import solralin.android.common.Datetime;
import solralin.android.common.Error;
import solralin.android.common.IO;
import solralin.android.common.Log;
import solralin.android.interfaces.IError;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Manage network connection. 
 * <p>Use example:
 * <pre>{@code
 * Connection conn = new Connection();
 * String response = conn.connect("POST", "https://api.example/login", data);
 * if(!Error.isError()){
 *   System.out.print(response);
 * } else {
 *   Log.print(Error.getInstance().getDesc());
 * }
 * }</pre>
 */
public class Connection implements IError {

	/**
	 * Methods are compared with equals(), so callers must pass these exact strings. Any value
	 * other than POST gets no request body.
	 */
	public static final String POST = "POST";
	public static final String GET = "GET";
	/** Error retrieved when connecting to the server. */
	public static final int ERROR_CONNECT_SERVER = -1;
	/** Error retrieved when there is no Internet connection. */
	public static final int ERROR_NO_INTERNET_CONN = -2;
	/** Error retrieved when response is void. */
	public static final int ERROR_NO_DATA_RECEIVED = -3;
	/** Error retrieved when URL is not cached in the device on initiate connection. */
	public static final int ERROR_NOT_CACHED = -4;
	/** Timeout for trying to establish the connection with the server (ms). */
	public static final int TIMEOUT_CONN = 20000;
	/** Timeout for receive data for a data packet (ms). */
	public static final int TIMEOUT_SOCK = 10000;
	
	
	private int timeoutConnection = TIMEOUT_CONN;
	private int timeoutSocket = TIMEOUT_SOCK;
	private String requestUrl;
	/**
	 * Both stamps are only set by getConnectionResponse, so they keep the previous response's
	 * values until a new response is read.
	 */
	private long expires = 0;
	private long lastModified = 0;
	/**
	 * This stays null until uploadFileAndData runs, so every progress getter returns 0 before
	 * that.
	 */
	private ProgressiveEntity progressiveEntity;
	private boolean useCache = true;
	private boolean useGzip = false;
	
	/**
	 * Initialize the connections with default parameters.
	 * 
	 */
	public Connection(){
		this.timeoutConnection = TIMEOUT_CONN;
		this.timeoutSocket = TIMEOUT_SOCK;
		this.requestUrl = null;
		this.progressiveEntity = null;
		this.useCache = true;
		this.useGzip = false;
	}
	
	/**
	 * Initialize the connections with specific parameters.
	 * 
	 * @param timeoutConnection timeout to connect with the server.
	 * @param timeoutSocket timeout to receive stream server information.
	 */
	public Connection(int timeoutConnection, int timeoutSocket) {
		// this() runs first to set every default, and then the two timeouts are overridden.
		this();
		this.timeoutConnection = timeoutConnection;
		this.timeoutSocket = timeoutSocket;
	}
	
	/**
	 * Set if connection can use cache or not. 
	 * 
	 * @param useCache {@code true} if connection has to use cache or {@code false} otherwise. 
	 */
	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}
	
	/**
	 * Set if connection has to request gzip compressed data. 
	 * 
	 * @param useGzip {@code true} if connection has to use gzip requesting or {@code false} otherwise.
	 */
	public void setUseGzip(boolean useGzip) {
		this.useGzip = useGzip;
	}
	
	/** 
	 * To get data expires (ms). 
	 * 
	 * @return Time value in milliseconds from January 1, 1970 GMT 
	 * when information is expired and has to be discarded form cache.
	 */
	public long getExpires() {
		return expires;
	}
	
	/** 
	 * To get data last modified (ms). 
	 * 
	 * @return Time value in milliseconds from January 1, 1970 GMT 
	 * when information was last modified.
	 */
	public long getLastModified() {
		return lastModified;
	}
	
	/**
	 * Get timeout for trying to establish the connection with the server (ms).
	 * 
	 *  @return Timeout connection in milliseconds.
	 */
	public int getTimeoutConnection() {
		return timeoutConnection;
	}
	
	/**
	 * Set timeout for trying to establish the connection with the server (ms).
	 * 
	 * @param timeoutConnection Timeout connection in milliseconds.
	 */
	public void setTimeoutConnection(int timeoutConnection) {
		this.timeoutConnection = timeoutConnection;
	}
	
	/**
	 * Get timeout for receive data for a data packet (ms).
	 * 
	 * @return timeoutSocket Timeout socket in milliseconds.
	 */
	public int getTimeoutSocket() {
		return timeoutSocket;
	}

	/**
	 * Set timeout for receive data for a data packet  (ms).
	 * If no data it is received for that time, the connection will be dropped.
	 *  
	 * @param timeoutSocket Timeout socket in milliseconds.
	 */
	public void setTimeoutSocket(int timeoutSocket) {
		this.timeoutSocket = timeoutSocket;
	}
	
	/**
	 * Get last HTTP request URL. 
	 * 
	 * @return Last request made to the network.
	 */
	public String getRequestUrl(){
		return requestUrl;
	}
	
	/**
	 * Total size of the file to upload to the server. 
	 * 
	 * @return File size.
	 */
	public int getTotalDataLegth() {
		return progressiveEntity != null ? progressiveEntity.getDataLegthTotal() : 0;
	}
	
	/**
	 * Intermediate progress size of the uploaded file. 
	 * 
	 * @return Progress file size.
	 */
	public int getProgressDataLegth() {
		return progressiveEntity != null ? progressiveEntity.getDataLegthProgress() : 0;
	}
	

	/**
	 * To check if upload complete. 
	 * 
	 * @return {@code true} if upload complete or {@code false} otherwise.
	 */
	public boolean isUploadComplete() {
		// Completion also requires the entity to be streaming, so progress reaching total on its
		// own is not enough.
		return progressiveEntity != null && progressiveEntity.isStreaming() &&
				progressiveEntity.getDataLegthProgress() >= progressiveEntity.getDataLegthTotal();
	}
	
	/**
	 * Percentage of the file uploaded. 
	 * 
	 * @return Percantage uploadded.
	 */
	public int getUploadProgressPercent(){
		return progressiveEntity != null ? progressiveEntity.getUploadProgressPercent() : 0;
	}
	
	/**
	 * Disable connections reuse on versions prior to Android Froyo (2.2).
	 */
	private void disableConnectionReuseIfNecessary() {
	    // This is a process-wide system property, so it affects every HttpURLConnection in the
	    // app. It is only ever set, never reset.
	    if (!Compatibility.SDK_FROM_FROYO) {
	        System.setProperty("http.keepAlive", "false");
	    }
	}
		
	/**
     * Get an HttpURLConnection configured for the given method and URL.
     *
     * @param typeMethod type of Connection.GET or Connection.POST method.
     * @param urlString The URL to connect to
     * @return The initialized HttpURLConnection, or {@code null} if an error occurred
     */
    private HttpURLConnection createConnection(String typeMethod, String urlString) {
    	HttpURLConnection conn = null;
    	// The keep-alive property must be set before openConnection for it to affect the new
    	// connection.
    	disableConnectionReuseIfNecessary();
    	try {
			URL mUrl = new URL(urlString);
			conn = (HttpURLConnection) mUrl.openConnection();
			conn.setReadTimeout(timeoutSocket);
			conn.setConnectTimeout(timeoutConnection);
			conn.setDoInput(true);
			conn.setUseCaches(useCache);
			// setDefaultUseCaches changes the default for URLConnections created later as well,
			// not just this one.
			conn.setDefaultUseCaches(useCache);
			if(!useCache) conn.setRequestProperty("Cache-Control", "no-cache");
			if(useGzip){
				conn.setRequestProperty("Accept-Encoding", "gzip");
			} else {
				// Setting Accept-Encoding explicitly stops Android's HttpURLConnection from adding
				// gzip and decompressing transparently. This is why getConnectionResponse unwraps
				// gzip itself when the server reports it.
				conn.setRequestProperty("Accept-Encoding", "identity");
			}
			// Output must be enabled before getOutputStream is called for the POST body.
			if(typeMethod.equals(POST)) conn.setDoOutput(true);
			// This asks the server to close the socket after the response, so the connection is
			// not reused. pushFile overrides it.
			conn.setRequestProperty("Connection", "close");
			// An unknown method name throws ProtocolException here and is reported as
			// ERROR_CONNECT_SERVER.
			conn.setRequestMethod(typeMethod);
		} catch (MalformedURLException e) {
			conn = null;
			Error.setError(this, ERROR_CONNECT_SERVER, e.getMessage());
			e.printStackTrace();
		}  catch (ProtocolException e) {
			conn = null;
			Error.setError(this, ERROR_CONNECT_SERVER, e.getMessage());
			e.printStackTrace();
		}  catch (FileNotFoundException e) {
			conn = null;
			Error.setError(this, ERROR_NOT_CACHED, e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			conn = null;
			Error.setError(this, ERROR_CONNECT_SERVER, e.getMessage());
			e.printStackTrace();
		}
		// Null on every failure path, with the cause recorded through Error.setError.
		return conn;
    }
	/**
	 * 
	 * Connect to an url with HttpUrlConnection.
	 * <p>Use some attributes of extended class:
	 * <ul>
	 * <li> {@link #setTimeoutConnection(int)}
	 * <li> {@link #setTimeoutSocket(int)}
	 * </ul>
	 * 
	 * @param typeMethod type of Connection.GET or Connection.POST method.
	 * @param urlString url to connect in the Internet.
	 * @param params HashMap associated to parameters to send to the server.
	 * @return Server response string.
	 */
	public String connect(String typeMethod, String urlString, HashMap<String, String> params){
		String response = null;
		// When offline no request is attempted and null is returned.
		if(!ConnectionHelper.isOnline()){
			Error.setError(this, ERROR_NO_INTERNET_CONN);
		} else {
			HttpURLConnection conn = null;
			try {
				String strParams = getQuery(params);
				if(typeMethod.equals(GET)){ 
					urlString += (strParams.equals("")) ? "" : "?"+strParams;
				}
				// This is recorded before connecting, so it holds the attempted request even if
				// the connection then fails.
				requestUrl = typeMethod + ": " + urlString;
				conn = createConnection(typeMethod, urlString);
				// createConnection reports failure through Error rather than throwing, so the
				// error state is checked before conn is used.
				if(!Error.isError()){
					if(typeMethod.equals(POST)) IO.writeData(conn.getOutputStream(), strParams);
					response = getConnectionResponse(urlString, conn);
				}				
			} catch (IOException e) {
				Error.setError(this, ERROR_CONNECT_SERVER, e.getMessage());
	            e.printStackTrace();
	        } finally {
	        	// This runs on every path, and conn may still be null here.
	        	disconnect(conn);
	        }
		}
		return response;
	}
	
	/**
	 * Expires and Last-Modified fall back to the current time when the header is missing or
	 * unparsable. Only HTTP 200 yields a body; any other code records ERROR_NO_DATA_RECEIVED and
	 * returns null.
	 */
	private String getConnectionResponse(String urlString, HttpURLConnection conn) throws IOException {
		String response = null;
        InputStream inputStream = conn.getInputStream();
        int serverResponseCode = conn.getResponseCode();
        String serverResponseMessage = conn.getResponseMessage();		
		long currentTime = Datetime.now();
		expires = conn.getHeaderFieldDate("Expires", currentTime);
		lastModified = conn.getHeaderFieldDate("Last-Modified", currentTime);
		String contentEncoding = conn.getHeaderField("Content-Encoding");
		Log.print(requestUrl);
		Log.print("HTTP Response ("+serverResponseCode+"): "+serverResponseMessage);
		Log.print("Content-Encoding:" + contentEncoding);
		Log.print("Expires: "+Datetime.getDateTime(expires, "yyy-MM-dd HH:mm:ss")+" Last-Modified: "+Datetime.getDateTime(lastModified, "yyy-MM-dd HH:mm:ss"));
		switch (serverResponseCode){
			case HttpURLConnection.HTTP_OK: 
				// The stream is wrapped only when the server declares gzip, because with an
				// explicit Accept-Encoding the platform no longer decompresses.
				if(contentEncoding != null && contentEncoding.trim().equalsIgnoreCase("gzip")){
					inputStream = new GZIPInputStream(inputStream);
				}
	            response = IO.inputStream2String(inputStream);			
				break;
			default: 
				String errorInfo = "Response ("+serverResponseCode+"): "+serverResponseMessage;
				Error.setError(this, ERROR_NO_DATA_RECEIVED, errorInfo); 
				break;
		}
		HttpCache.printCacheStatistics();
		return response;
	}
	
	private void disconnect(HttpURLConnection conn) {
		if(conn != null) {
			conn.disconnect();
		}
	}
    
	/**
	 * Entries with null values are skipped. Pair order follows HashMap iteration, not insertion.
	 * Names and values are URL-encoded as UTF-8, so a space becomes "+". For example, {q:"a b",
	 * x:null} gives "q=a+b".
	 */
	private String getQuery(HashMap<String, String> params) throws UnsupportedEncodingException
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		StringBuilder stringBuilder = new StringBuilder();
		if(params != null && !params.isEmpty()){
			Iterator<String> itr = params.keySet().iterator();  
			while(itr.hasNext()){
				String key = itr.next();
				if(params.get(key) != null){
					nameValuePairs.add(new BasicNameValuePair(key, params.get(key)));
				}
			}	
			boolean first = true;
			for (NameValuePair pair : nameValuePairs){
				if (first){
					first = false;
				} else{
					stringBuilder.append("&");
				}
				stringBuilder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				stringBuilder.append("=");
				stringBuilder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return stringBuilder.toString();
	}	
	
	/**
	 * Upload file to the server.
	 * <p>Use some attributes of extended class:
	 * <ul>
	 * <li> {@link #setTimeoutConnection(int)}
	 * <li> {@link #setTimeoutSocket(int)}
	 * </ul>
	 * 
	 * @param urlString url server address.
	 * @param filePathName exact file path and name. 
	 * @return {@code true} if upload has been made fine or {@code false} otherwise. 
	 */
	public boolean uploadFile(String urlString, String filePathName){
		if(!ConnectionHelper.isOnline()){
			Error.setError(this, ERROR_NO_INTERNET_CONN);
		} else {
			HttpURLConnection conn = null;
			try {
				conn = createConnection(POST, urlString);
				// The response is read only when a connection exists and the whole multipart body
				// was written.
				if(conn != null && pushFile(conn, filePathName)) {
					getConnectionResponse(urlString, conn);
				}
			} catch (IOException e) {
				Error.setError(this, ERROR_CONNECT_SERVER, e.getMessage());
	            e.printStackTrace();
	        } finally {
	        	disconnect(conn);
	        }
		}
		return !Error.isError();
	}
	
	/**
	 * The body is laid out as "--*****", a Content-Disposition line carrying the given path as
	 * filename, a blank line, the file bytes, then "\r\n--*****--\r\n". Each line ends in CRLF.
	 */
	private boolean pushFile(HttpURLConnection conn, String filePathName) {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";
        // This replaces the "Connection: close" set in createConnection for this request.
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("ENCTYPE", "multipart/form-data");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		conn.setRequestProperty("file", filePathName);
        try {
			StringBuffer header = new StringBuffer();
			header.append(twoHyphens).append(boundary).append(lineEnd);
			header.append("Content-Disposition: form-data; name=\"file\";filename=\"")
			               .append(filePathName).append("\"").append(lineEnd);
			header.append(lineEnd);			
			StringBuffer footer = new StringBuffer();
			footer.append(lineEnd);
			footer.append(twoHyphens).append(boundary).append(twoHyphens).append(lineEnd);
			writeFile(conn, header.toString(), filePathName, footer.toString());
		} catch (IOException e) {
			Error.setError(this, ERROR_CONNECT_SERVER, e.getMessage());
			e.printStackTrace();
		}
        return !Error.isError();
	}
	
	private boolean writeFile(HttpURLConnection conn, String header, String fileNamePath, String footer) throws IOException {
		// The && short-circuits, so the file and footer are not written once an earlier write
		// returns false.
		return IO.writeData(conn.getOutputStream(), header) && IO.writeFile(conn.getOutputStream(), fileNamePath) && IO.writeData(conn.getOutputStream(), footer);
	}
	
	/**
	 * Polling is set up only when a listener, a handler and a positive interval are all given. The
	 * runnable reschedules itself each interval until an error or completion, and runs on the
	 * handler's thread while the upload runs on the caller's.
	 */
	private void manageProgressListener(final IProgressListener progressListener, final int msIntervalProgressUpdate, final Handler handler) {
		if (progressListener != null && handler != null && msIntervalProgressUpdate > 0){
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// The error is checked first, so a failure is reported instead of a
					// completion.
					if(Error.isError()) {
						progressListener.onProgressFail(Error.getInstance().getCode(), Error.getInstance().getDesc());
						handler.removeCallbacks(this);
					} else if(isUploadComplete()) {
						// A last update is sent before completion so the listener sees the final
						// counts.
						progressListener.onProgressUpdate(getProgressDataLegth(), getTotalDataLegth(), getUploadProgressPercent());
						progressListener.onProgressComplete(getTotalDataLegth());
						handler.removeCallbacks(this);
					} else {
						progressListener.onProgressUpdate(getProgressDataLegth(), getTotalDataLegth(), getUploadProgressPercent());
						handler.postDelayed(this, msIntervalProgressUpdate);
					}
				}
			};
			handler.postDelayed(runnable, msIntervalProgressUpdate);
		}
	}
	
	/**
	 * Upload file to the server and set some data as parameters.
	 * Not suitable to be called directly on GUI Thread 
	 * because it may throw {@code NetworkOnMainThreadException}. 
	 * This method does not reference progress state.
	 * 
	 * @param urlString url server address.
	 * @param filePathName exact file path and name.
	 * @param params HashMap associated to parameters to send to the server.
	 */
	public void uploadFileAndData(String urlString, String filePathName, HashMap<String, String> params){
		uploadFileAndData(urlString, filePathName, params, null, 0, null);
	}
	
	/**
	 * Upload file to the server and set some data as parameters.
	 * Reference progress state.
	 * Not suitable to be called directly on GUI Thread 
	 * because it may throw {@code NetworkOnMainThreadException}. 
	 * 
	 * @param urlString url server address.
	 * @param filePathName exact file path and name.
	 * @param params HashMap associated to parameters to send to the server.
	 * @param progressListener interface listener connected to the upload progress.
	 * @param msIntervalProgressListener interval frequency in milliseconds to polling status upload.
	 * @param handler Handler associated to run in the GUI Thread where attach poller runnable and 
	 * use listener callbacks to reference the state progress.
	 */
	public void uploadFileAndData(String urlString, String filePathName, HashMap<String, String> params, 
			final IProgressListener progressListener, final int msIntervalProgressListener, final Handler handler){
		if(!ConnectionHelper.isOnline()){
			Error.setError(this, ERROR_NO_INTERNET_CONN);
		} else {
			HttpClient client = null;
			try {  
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();  	
					File file = new File(filePathName);
					FileBody fb = new FileBody(file);
					builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					builder.addPart("file", fb);	
					// This string is built only for requestUrl and is not sent. Values are
					// appended as given, without encoding.
					String strParams = "?file="+file.getName();
					if (params != null && !params.isEmpty()){
						Iterator<String> itr = params.keySet().iterator();
						while(itr.hasNext()){
							String key = itr.next();
							builder.addTextBody(key, params.get(key));
							strParams += "&"+key+"="+params.get(key);
						}	
					}
					HttpPost post = new HttpPost(urlString);
					requestUrl = post.getURI().toString()+strParams;
					HttpEntity yourEntity = builder.build();
					// The wrapper lets the progress getters report bytes as the entity is written.
					progressiveEntity = new ProgressiveEntity(yourEntity);  	
					post.setEntity(progressiveEntity); 		
					// Polling starts before execute, because execute blocks until the upload and
					// response finish.
					manageProgressListener(progressListener, msIntervalProgressListener, handler);
					
					client = new DefaultHttpClient();
					String StrResponse = EntityUtils.toString(client.execute(post).getEntity());
					Log.print("StrResponse: "+StrResponse);
					// Wrapping the body in brackets lets a single JSON object be parsed as a
					// one-element array. optJSONObject(0) yields that object or null.
					JSONArray jsonarray = new JSONArray( "[" + StrResponse + "]");
					JSONObject jsonobject = jsonarray.optJSONObject(0);
					String result = jsonobject.optString("result");
					String msg = jsonobject.optString("msg");
					Log.print("json: "+result + ": "+msg);
			} catch (FileNotFoundException e) {
				Error.setError(IO.getInstance(), ERROR_CONNECT_SERVER, e.getMessage());
	            e.printStackTrace();
			} catch (HttpHostConnectException e) {
				Error.setError(this, ERROR_CONNECT_SERVER, e.getMessage());
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				Error.setError(this, ERROR_CONNECT_SERVER, e.getMessage());
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				Error.setError(this, ERROR_CONNECT_SERVER, e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Error.setError(this, ERROR_CONNECT_SERVER, e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				Error.setError(this, ERROR_CONNECT_SERVER, e.getMessage());
				e.printStackTrace();
			} finally {
				if (client != null) client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 *  From IError interface.
	 */
	@Override
	public String getErrorDesc(int code) {
		// Unknown codes map to the generic unknown-error string.
		String desc;
		switch (code){
			case ERROR_CONNECT_SERVER: desc = Config.context.getString(R.string.error_conn_server); break;
			case ERROR_NO_INTERNET_CONN: desc = Config.context.getString(R.string.error_conn_no_internet); break;
			case ERROR_NO_DATA_RECEIVED: desc = Config.context.getString(R.string.error_conn_no_data_received); break;
			case ERROR_NOT_CACHED: desc = Config.context.getString(R.string.error_conn_not_cached); break;
			default: desc = Config.context.getString(R.string.error_unknown); break;
		}
		return desc;
	}
}
