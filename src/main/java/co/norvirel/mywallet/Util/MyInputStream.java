/*
 * Holds an input stream together with a source string. Both are set once in the constructor, and
 * src is also readable as a public field.
 */
package co.norvirel.mywallet.Util;

import java.io.InputStream;

public class MyInputStream {

    private final InputStream inputStream;
    public final String src;

    public MyInputStream(InputStream inputStream,String src) {
        this.inputStream = inputStream;
        this.src = src;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
    public String getSrc(){return src;}


}
