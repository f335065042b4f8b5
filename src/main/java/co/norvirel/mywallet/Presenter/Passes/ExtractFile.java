/*
 * Unpacks a pass archive into a directory off the main thread and reports the outcome through a
 * callback. getExtractFile wraps extractFile in an RxJava Observable that runs on the io scheduler
 * and delivers on the Android main thread. extractFile first has entriesStayInside scan every zip
 * entry and refuses to unzip if any would resolve outside the destination, then unzips with
 * ZipArchive. After a true result the top level of the destination is checked for pass.json, and
 * only then is onExtractFileSuccess called; the failing outcomes call onExtractFileFal with a
 * message.
 */
package co.norvirel.mywallet.Presenter.Passes;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExtractFile {
    /**
     * Set once in the constructor and used for every result delivered by getExtractFile.
     */
    private ExtractFileCallback extractFileCallback;

    public ExtractFile(ExtractFileCallback extractFileCallback) {
        this.extractFileCallback = extractFileCallback;
    }


    /**
     * Exceptions are printed and turned into false, so an escaping entry, an unreadable archive
     * and a failed unzip all look the same to the caller.
     */
    private boolean extractFile(String destinationFile , String pkPassFile) {
        try {
            if (!entriesStayInside(pkPassFile, destinationFile)) {
                return false;
            }
            ZipArchive zipArchive = new ZipArchive();
            zipArchive.unzip(pkPassFile, destinationFile, "");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resolves the destination and each entry's target to canonical paths, so '..' segments are
     * collapsed before comparing. Example: destination /data/p and entry ../x give /data/x, which
     * neither equals /data/p nor starts with /data/p/, so false is returned.
     */
    private static boolean entriesStayInside(String archivePath, String destinationPath) throws IOException {
        File destination = new File(destinationPath);
        String basePath = destination.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/pass2 from matching the prefix of
        // /data/pass.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipFile zipFile = new ZipFile(archivePath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                // Backslashes become forward slashes so that a name like ..\x is checked as a
                // parent step rather than as one file name.
                String name = entries.nextElement().getName().replace('\\', '/');
                String target = new File(destination, name).getCanonicalPath();
                // The target may be the destination itself, as for a ./ entry, or anything below
                // it.
                if (!target.equals(basePath) && !target.startsWith(basePrefix)) {
                    return false;
                }
            }
        } finally {
            // Closed in finally so the early return still releases the archive.
            zipFile.close();
        }
        return true;
    }

    public void getExtractFile(final String destinationPath , final String pkPassPath){
        // The unzip work runs on the io scheduler, and the callback methods are invoked on the
        // main thread because of observeOn.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return extractFile(destinationPath,pkPassPath);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
			@Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean value) {
                if (value) {
                    // A valid pass archive must contain pass.json at its root
                    File targetDirector = new File(destinationPath);
                    boolean pass = false;
                    // The whole listing is scanned; the flag turns true on an exact,
                    // case-sensitive match of the name.
                    for (File file : targetDirector.listFiles()) {
                        if (file.getName().equals("pass.json"))
                            pass = true;
                    }
                    if (pass) {
                        extractFileCallback.onExtractFileSuccess();
                    } else {
                        extractFileCallback.onExtractFileFal("Extract file fail.");
                    }

                } else {
                    extractFileCallback.onExtractFileFal("Extract file fail.");
                }

            }

			@Override
			public void onError(Throwable e) {
				// Stream errors reach the callback with the throwable's message appended, while a
				// plain false result gives only the fixed text.
				extractFileCallback.onExtractFileFal("Extract file fail : "+e.getMessage());
			}

			@Override
			public void onComplete() {

				}
			});
    }

    public interface ExtractFileCallback{
        void onExtractFileSuccess();
        void onExtractFileFal(String message);
    }

}
