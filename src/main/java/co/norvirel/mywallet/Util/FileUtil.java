package co.norvirel.mywallet.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File operations on one file or folder, without checked exceptions.
 */
public class FileUtil {
    private static final String TAG = FileUtil.class.getName();
    private final File file;

    public FileUtil(File file) {
        this.file = file;
    }

    /**
     * Deletes the file, or the folder with everything in it. Returns true only when it is gone.
     */
    public boolean deleteRecursive() {
        return deleteRecursive(file);
    }

    private boolean deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Returns the whole content of the file as UTF-8 text, unchanged. A folder, a missing file or
     * a read error gives "".
     */
    public String readFileAsString() {
        if (!file.isFile()) {
            return "";
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            MyLog.w(TAG, "read : " + e.getMessage());
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
