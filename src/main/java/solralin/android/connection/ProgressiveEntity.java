package solralin.android.connection;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps an entity to be uploaded and counts the bytes written of it, so that the upload
 * progress can be polled from another thread while the request is sent.
 */
public class ProgressiveEntity extends HttpEntityWrapper {

	private volatile int dataLegthProgress = 0;
	private volatile boolean streaming = false;

	/**
	 * @param entity the entity to send.
	 */
	public ProgressiveEntity(HttpEntity entity) {
		super(entity);
	}

	/**
	 * Total size of the wrapped entity in bytes (0 when it is unknown).
	 */
	public int getDataLegthTotal() {
		long length = getContentLength();
		return length > 0 ? (int) length : 0;
	}

	/**
	 * Bytes written so far.
	 */
	public int getDataLegthProgress() {
		return dataLegthProgress;
	}

	/**
	 * Percentage of the entity written so far, 0 to 100.
	 */
	public int getUploadProgressPercent() {
		int total = getDataLegthTotal();
		return total > 0 ? (int) (dataLegthProgress * 100L / total) : 0;
	}

	/**
	 * {@code true} once the entity has started to be written.
	 */
	@Override
	public boolean isStreaming() {
		return streaming;
	}

	@Override
	public void writeTo(OutputStream outStream) throws IOException {
		streaming = true;
		super.writeTo(new FilterOutputStream(outStream) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				dataLegthProgress += len;
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				dataLegthProgress++;
			}
		});
	}
}
