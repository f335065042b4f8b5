/*
 * Copies the given stream into a file named after the given name plus the .pkpass extension inside
 * the given directory, and returns that file.
 */
package co.norvirel.mywallet.Presenter.Passes;

import co.norvirel.mywallet.Util.InputStreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ConvertingFile {
    public static File whenConvertingToFile_thenCorrect(InputStream input,String path, String name)
            throws IOException {
        File targetFile = new File(path, name + ".pkpass");
        new InputStreamUtil(input).StreamToFile(targetFile);
        return targetFile ;
    }
}
