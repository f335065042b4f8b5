/*
 * Pairs an InputStream with a src string, both fixed at construction. src can be read as a public
 * final field or through getSrc.
 */
package co.norvirel.mywallet.DataDef;

import java.io.InputStream;

public class MyInputStream {
	private final InputStream inputStream;
	public final String src;

	public MyInputStream(InputStream inputStream, String src) {
		this.inputStream = inputStream;
		this.src = src;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public String getSrc() {
		return src;
	}
}
