/*
 * Copies the bytes of the wrapped InputStream into a file in 1024-byte chunks.
 */
package co.norvirel.mywallet.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamUtil {

    private final InputStream inputStream;

    public InputStreamUtil(InputStream myInputStream) {
        inputStream = myInputStream;
    }

    /**
     * Creates or truncates the file and reads until the stream reports its end. Only the output
     * stream is closed here, so the caller still owns the input stream.
     */
    public void StreamToFile(File file) throws IOException {

        OutputStream out = new FileOutputStream(file);

        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } finally {
            // Ensure the OutputStream is always closed
            out.close();
        }

    }

}
