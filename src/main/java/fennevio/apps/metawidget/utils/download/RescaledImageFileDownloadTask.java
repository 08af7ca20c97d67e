/*
 * Downloads an image into a temporary cache file, checks that its header decodes to a positive
 * size, rescales it against the display size and density, and saves it as PNG at the target path.
 * download drives downloadFile and calls onDownloaded only when that returns true. Work happens
 * only when the connection is a JsConnectionClient and a temp file is available; otherwise false
 * comes back without any I/O. Once obtained, the temp file is deleted on each outcome, so only the
 * final PNG is left behind.
 */
package fennevio.apps.metawidget.utils.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fennevio.apps.metawidget.utils.FileCacheUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import tiny.lib.download.Connection;
import tiny.lib.download.ProgressCallback;
import tiny.lib.download.stream.DownloadInputStream;
import tiny.lib.download.task.DownloadTask;
import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.util.BitmapUtils;

public class RescaledImageFileDownloadTask extends DownloadTask {

	/**
	 * filePath is the final PNG destination; userAgent is applied to the client before each
	 * download.
	 */
	private String filePath, userAgent;

	public RescaledImageFileDownloadTask(String url, String filePath, String userAgent) {
		super(url);
		this.filePath = filePath;
		this.userAgent = userAgent;
	}

	@Override
	public boolean download(Connection httpClient, ProgressCallback progress) {
		// The task key is used as the URL, and onDownloaded only sees the path after the PNG has
		// been fully written.
		if (downloadFile((String) getKey(), filePath, httpClient)) {
			onDownloaded(filePath);
			return true;
		}
		return false;

	}

	protected boolean downloadFile(String url, String filePath, Connection connection) {
		if (connection instanceof JsConnectionClient) {
			JsConnectionClient client = (JsConnectionClient) connection;
			// The user agent is set on the client before the stream is opened, so it applies to
			// this request.
			client.setUserAgent(this.userAgent);

			final File tempFile = FileCacheUtils.getTempCacheFile("dnl");
			final File resultFile = new File(filePath);

			if (tempFile != null) {
				DownloadInputStream dnl = null;
				FileOutputStream fout = null;
				BufferedOutputStream bout = null;
				BufferedInputStream bin = null;
				try {
					fout = new FileOutputStream(tempFile);
					bout = new BufferedOutputStream(fout);
					dnl = client.openStream(url);
					bin = new BufferedInputStream(dnl, 8192);
					final byte buf[] = new byte[8192];
					int count;
					// Copies in 8 KB chunks until read returns -1 at end of stream, or 0.
					while ((count = bin.read(buf)) > 0)
						bout.write(buf, 0, count);
				} catch (Exception e) {
					Log2.error("RescaledImageFileDownloadTask", ".downloadData()", e);
					// Partial data is removed so a failed transfer leaves no temp file; the
					// finally block still closes the streams.
					tempFile.delete();
					return false;
				} finally {
					// close streams
					if (dnl != null) {
						try {
							dnl.close();
						} catch (Exception e) {
						}
					}
					if (bin != null) {
						try {
							bin.close();
						} catch (Exception e) {
						}
					}
					if (bout != null) {
						try {
							bout.close();
						} catch (Exception e) {
						}
					}
					if (fout != null) {
						try {
							fout.close();
						} catch (Exception e) {
						}
					}
				}

				// A cheap header-only check before the full decode rejects empty or non-image
				// responses.
				if (isValidImage(tempFile)) {
					Bitmap bitmap = null;
					FileOutputStream fos = null;

					// Target bounds are the pixel size times density, e.g. 1080x1920 at density
					// 2.0 gives 2160x3840.
					try {
						// scale to the screen size multiplied by its density
						bitmap = BitmapUtils.decodeFile(tempFile.getAbsolutePath(),
								Math.round(AppContext.getResources().getDisplayMetrics().widthPixels * AppContext.getResources().getDisplayMetrics().density),
								Math.round(AppContext.getResources().getDisplayMetrics().heightPixels * AppContext.getResources().getDisplayMetrics().density),
								true);

						if (bitmap != null) {
							fos = new FileOutputStream(resultFile);
							// PNG is lossless, so the quality value of 100 has no effect on the
							// output.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							tempFile.delete();
							
							fos.close();
							fos = null;
							// Recycling frees the decoded pixels at once instead of waiting for
							// garbage collection.
							bitmap.recycle();
							bitmap = null;

							return true; // success
						} else
							tempFile.delete();

					} catch (Exception e) {
						Log2.error("RescaledImageFileDownloadTask", ".download()", e);
						try {
							if (bitmap != null)
								bitmap.recycle();
							if (fos != null)
								fos.close();
						} catch (Exception e2) {
						}
						tempFile.delete();
					}
				} else {
					Log2.warn("RescaledImageFileDownloadTask", ".Download: failed to check bitmap integrity!(url = %s)", url);
					tempFile.delete();
				}
			}
		}
		return false;

	}

	private boolean isValidImage(File file) {
		// An empty download cannot be an image, so decoding is skipped.
		if (file.length() == 0)
			return false;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Only the bounds are read, so no pixel memory is allocated; BitmapFactory leaves outWidth
		// and outHeight at -1 when the data cannot be decoded.
		opt.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
		} catch (Exception e) {
			return false;
		}
		return opt.outHeight > 0 && opt.outWidth > 0;
	}
}
