// Stand-in for PDFNet's PDFNetException: the checked error of the PDFNet stand-ins.
package pdftron.Common;

public class PDFNetException extends Exception {
	private static final long serialVersionUID = 1L;

	public PDFNetException(String message) {
		super(message);
	}

	public PDFNetException(String message, Throwable cause) {
		super(message, cause);
	}
}
