// Stand-in for PDFNet's licence check: no licence is held here, so every key is refused.
package pdftron.PDF;

import android.content.Context;

import pdftron.Common.PDFNetException;

public class PDFNet {

	private PDFNet() {
	}

	/** Always throws: the stand-in accepts no licence key. */
	public static void initialize(Context context, int rawResId, String licenseKey) throws PDFNetException {
		throw new PDFNetException("PDFNet licence key refused");
	}

	/** The stand-in has no PDFNet version of its own. */
	public static double getVersion() {
		return 0.0;
	}
}
