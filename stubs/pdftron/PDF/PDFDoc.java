// Stand-in for PDFNet's PDFDoc: opening, page counting, page insertion and saving are done by
// Apache PDFBox.
package pdftron.PDF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.PDResources;

import pdftron.Common.PDFNetException;

public class PDFDoc {
	private PDDocument mDoc;
	/**
	 * Private copies of the documents whose pages were inserted. The inserted pages share their
	 * objects, so the copies stay open until this document is closed, whatever the sources do.
	 */
	private final List<PDDocument> mImported = new ArrayList<PDDocument>();

	/** A new document with no pages. */
	public PDFDoc() throws PDFNetException {
		mDoc = new PDDocument();
	}

	/** Reads the whole stream; the stream is left for the caller to close. */
	public PDFDoc(InputStream stream) throws PDFNetException {
		try {
			mDoc = PDDocument.load(stream);
		} catch (IOException e) {
			throw new PDFNetException("Cannot open PDF stream: " + e.getMessage(), e);
		}
	}

	public PDFDoc(String path) throws PDFNetException {
		try {
			mDoc = PDDocument.load(new File(path));
		} catch (IOException e) {
			throw new PDFNetException("Cannot open PDF " + path + ": " + e.getMessage(), e);
		}
	}

	public int getPageCount() {
		return openDoc().getNumberOfPages();
	}

	/**
	 * Inserts pages startPage..endPage (1-based) of src before page insertBeforePage of this
	 * document; a position past the last page appends. flag and progressMonitor are not used.
	 */
	public void insertPages(int insertBeforePage, PDFDoc src, int startPage, int endPage, int flag,
			Object progressMonitor) throws PDFNetException {
		PDDocument dest = openDoc();
		PDDocument srcDoc = src.openDoc();
		int srcCount = srcDoc.getNumberOfPages();
		if (startPage < 1 || endPage > srcCount || startPage > endPage)
			throw new PDFNetException("Page range " + startPage + "-" + endPage
					+ " is outside the source's " + srcCount + " pages");

		PDDocument copy;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			srcDoc.save(bytes);
			copy = PDDocument.load(bytes.toByteArray());
		} catch (IOException e) {
			throw new PDFNetException("Cannot copy the source pages: " + e.getMessage(), e);
		}
		mImported.add(copy);

		PDPageTree pages = dest.getPages();
		PDPage before = null;
		if (insertBeforePage >= 1 && insertBeforePage <= dest.getNumberOfPages())
			before = pages.get(insertBeforePage - 1);

		for (int i = startPage; i <= endPage; i++) {
			PDPage page = copy.getPage(i - 1);
			// The new page dictionary carries the attributes it used to inherit from its old tree.
			PDPage imported = new PDPage(new COSDictionary(page.getCOSObject()));
			imported.getCOSObject().removeItem(COSName.PARENT);
			PDResources resources = page.getResources();
			if (resources != null)
				imported.setResources(resources);
			imported.setMediaBox(page.getMediaBox());
			imported.setCropBox(page.getCropBox());
			imported.setRotation(page.getRotation());
			if (before == null)
				pages.add(imported);
			else
				pages.insertBefore(imported, before);
		}
	}

	/** flags and progressMonitor are not used. */
	public void save(String path, long flags, Object progressMonitor) throws PDFNetException {
		try {
			openDoc().save(path);
		} catch (IOException e) {
			throw new PDFNetException("Cannot save PDF " + path + ": " + e.getMessage(), e);
		}
	}

	/** Closes the document and the copies it imported pages from; a second call does nothing. */
	public void close() throws PDFNetException {
		IOException failure = null;
		if (mDoc != null) {
			try {
				mDoc.close();
			} catch (IOException e) {
				failure = e;
			}
			mDoc = null;
		}
		for (PDDocument copy : mImported) {
			try {
				copy.close();
			} catch (IOException e) {
				if (failure == null)
					failure = e;
			}
		}
		mImported.clear();
		if (failure != null)
			throw new PDFNetException("Cannot close PDF: " + failure.getMessage(), failure);
	}

	private PDDocument openDoc() {
		if (mDoc == null)
			throw new IllegalStateException("PDFDoc is closed");
		return mDoc;
	}
}
