package solralin.android.connection;

/**
 *  <p>Report upload progress state to the activity. </p>
 *  
 * <p>Use example:<pre>{@code
 * connection.uploadFileAndData(urlServer, photoPath, params, new IProgressListener() {
 *   public void onProgressUpdate(int progressSize, int totalSize, int progressPercent) {
 *     // update the progress in the UI
 *   }
 *   public void onProgressFail(int code, String error) {
 *     // report the error
 *   }	
 *   public void onProgressComplete(int totalSize) {
 *     // upload finished
 *   }
 * }, DELAY_UPLOAD_PROGRESS_UPDATE, mHandler);
 * }</pre>
 * <p>Reports upload progress state to the UI.</p>
 */
public interface IProgressListener {

	/**
	 * Use to inform achieved progress status in the upload process.
	 * 
	 * @param progressSize Amount of data uploaded so far.
	 * @param totalSize Total data on the upload procedure. 
	 * @param progressPercent Current upload percentage.
	 */
	public void onProgressUpdate(int progressSize, int totalSize, int progressPercent);
	
	/**
	 * Use to inform an error has been occurred in the upload process.
	 * 
	 * @param code Error code.
	 * @param error Error description according with the error code.
	 */
	public void onProgressFail(int code, String error);
	
	/**
	 * Use to inform the sucessfull end of the upload process.
	 * 
	 * @param totalSize Total data uploaded.
	 */
	public void onProgressComplete(int totalSize);
	
}
