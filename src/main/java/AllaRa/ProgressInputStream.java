/*
 * Wraps an InputStream, counts the bytes read through it and reports progress to a listener as a
 * percentage scaled into the startPercent..endPercent range. Reports are throttled by
 * reportInterval and made while holding the lock supplied by the caller.
 */
package AllaRa;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream wrapper that reports read progress as a percentage
 * between a start and an end value.
 */
class ProgressInputStream extends InputStream {

	private InputStream source;
	
	private long total;
	
	private int startPercent;
	
	private int endPercent;
	
	private ProgressListener listener;
	
	private Object lock;
	
	private long bytesRead = 0;
	
	private long lastReported = 0;
		
	private long reportInterval;
		
	ProgressInputStream(InputStream source, long total, int startPercent, int endPercent, ProgressListener listener, Object lock) {
		this.source = source;
		this.total = total;
		this.startPercent = startPercent;
		this.endPercent   = endPercent;
		this.listener = listener;
		this.lock = lock;
		if (endPercent > startPercent) {
			// Gives about one report per percentage step: with total 1000 and range 10..60 the
			// interval is 20 bytes. An empty or reversed range uses a fixed interval instead.
			this.reportInterval = this.total / (endPercent - startPercent);
		}
		else {
			this.reportInterval = 1000000L;
		}
	}
	
	private void updateProgress(int bytes) {
		bytesRead += bytes;
		if (bytesRead - lastReported > reportInterval) {
			synchronized (lock) {
				// With the numbers above, 500 bytes read reports 10 + 500 * 50 / 1000 = 35. A zero
				// total skips the callback but still moves lastReported.
				if (total != 0) {
					listener.onProgress(startPercent + (int) (bytesRead * (endPercent - startPercent) / total));
				}
				lastReported = bytesRead;
			}
		}
	}
	
	@Override
	public int read() throws IOException {
		int result = source.read();
		updateProgress(1);
		return result;
	}

	@Override
	public int read(byte[] b) throws IOException {
		int result = source.read(b);
		updateProgress(result);
		return result;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int result = source.read(b, off, len);
		updateProgress(result);
		return result;
	}	
	
	@Override
	public long skip(long n) throws IOException {
		// Adds the requested n to the count without sending a report.
		long result = source.skip(n);
		bytesRead += n;
		return result;
	}

	@Override
	public void close() throws IOException {
		source.close();
	}
}
