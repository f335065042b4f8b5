/*
 * Stand-in for Mzip-Android's ZipArchive (ir.mahdi.mzip), which no registry here serves: unzips an
 * archive into a folder with java.util.zip.
 */
package ir.mahdi.mzip.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchive {

    /**
     * Extracts every entry of zipFile under destination, creating folders as needed. An entry whose
     * name resolves outside destination stops the extraction with an IOException. The password is
     * not used: java.util.zip cannot decrypt, and an encrypted entry fails with a ZipException.
     */
    public static void unzip(String zipFile, String destination, String password) throws IOException {
        File base = new File(destination).getCanonicalFile();
        String basePrefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(base, entry.getName()).getCanonicalFile();
                if (!target.equals(base) && !target.getPath().startsWith(basePrefix)) {
                    throw new IOException("Zip entry outside of " + base + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }
}
