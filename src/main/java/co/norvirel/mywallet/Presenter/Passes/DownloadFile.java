/*
 * Streams an OkHttp response body into a file at a destination path in 4096-byte chunks. It
 * returns true once everything is written and flushed, and false if any read, write or close
 * throws.
 */
package co.norvirel.mywallet.Presenter.Passes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class DownloadFile {

	private boolean writeResponseBodyToDisk(ResponseBody body,String destination) {
		try {
			File futureStudioIconFile = new File(destination);

			InputStream inputStream = null;
			OutputStream outputStream = null;

			try {
				byte[] fileReader = new byte[4096];

				body.contentLength();

				inputStream = body.byteStream();
				outputStream = new FileOutputStream(futureStudioIconFile);

				// Reads until read returns -1 at end of stream; only the count actually read is
				// written, so a short final chunk adds no leftover bytes from the buffer.
				while (true) {
					int read = inputStream.read(fileReader);

					if (read == -1) {
						break;
					}

					outputStream.write(fileReader, 0, read);
				}

				outputStream.flush();

				return true;
			} catch (IOException e) {
				e.printStackTrace();

				return false;
			} finally {
				// The streams are closed in finally; an IOException from close reaches the outer
				// catch and also gives false.
				if (inputStream != null) {
					inputStream.close();
				}

				if (outputStream != null) {
					outputStream.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

			return false;
		}
	}
}
