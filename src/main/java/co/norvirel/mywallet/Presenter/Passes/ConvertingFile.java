package co.norvirel.mywallet.Presenter.Passes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConvertingFile {
    /**
     * Writes the stream to path/name.pkpass and returns that file. For example, name "ticket"
     * gives "ticket.pkpass".
     */
    public static File whenConvertingToFile_thenCorrect(InputStream input,String path, String name)
            throws IOException {
        byte[] initialArray = new byte[input.available()];
        input.read(initialArray);

        File targetFile = new File(path, name + ".pkpass");
        new FileOutputStream(targetFile).write(initialArray);
        return targetFile ;
    }
}
