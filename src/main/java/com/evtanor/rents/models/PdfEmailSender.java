/*
 * Builds one PDF by putting the pages of the document at the set Uri first and the pages of the
 * IOHelper stream for FILE_NAME_SIGNATURE after them. It saves the result under the temp folder
 * and then opens an email chooser with that file attached. The Uri, file name and title must be
 * set before execute, because doInBackground reads them. The listener gets onStarted before the
 * work, and then onSuccess or onFailure.
 */
package com.evtanor.rents.models;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;

import java.io.File;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFDoc;

public class PdfEmailSender extends AsyncTask<Void, Void, Boolean> {
    private Activity mContext;
    private OnAsyncTaskListener mResponder;
    private String mPdfFileName;
    private String mPdfFileTitle;
    private Uri mUri;

    public PdfEmailSender(Activity context, OnAsyncTaskListener responder) {
        mContext = context;
        mResponder = responder;
    }

    public void setPdfName(String name) {
        mPdfFileName = name;
    }

    public void setPdfTitle(String title) {
        mPdfFileTitle = title;
    }

    public void setUri(Uri url) {
        mUri = url;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        PDFDoc merged = null;
        PDFDoc filled = null;
        // These flags tell the finally block whether a source document is still open, and they are
        // cleared after each explicit close.
        boolean filledOpened = false;
        PDFDoc description = null;
        boolean descriptionOpened = false;
        final File destPdfFile;
        try {
            System.gc();

            File tempFile = IOHelper.sharedInstance().getAbsolutePath("temp");
            IOHelper.deleteDirectory(tempFile);
            if (!tempFile.exists())
                tempFile.mkdirs();

            merged = new PDFDoc();
            description = new PDFDoc(Uri.decode(mUri.getEncodedPath()));
            descriptionOpened = true;

            int count = description.getPageCount();
            // Copies source pages 1 to count into the empty merged document, starting at page 1.
            merged.insertPages(1, description, 1, count, 0, null);
            description.close();
            descriptionOpened = false;
            description = null;

            filled = new PDFDoc(IOHelper.sharedInstance().getPdfStream(IOHelper.FILE_NAME_SIGNATURE));
            filledOpened = true;
            int countFilled = filled.getPageCount();
            // Inserting at count + 1 puts these pages after the first document's pages: a 3-page
            // document followed by 2 pages gives pages 1–3, then 4–5.
            merged.insertPages(count + 1, filled, 1, countFilled, 0, null);
            filled.close();
            filledOpened = false;
            filled = null;

            String filepath = Uri.decode(Uri.fromFile(IOHelper.sharedInstance().getAbsolutePath("temp/" + mPdfFileName)).getEncodedPath());
            merged.save(filepath, 0, null);
            merged.close();
            destPdfFile = IOHelper.sharedInstance().getAbsolutePath("temp/" + mPdfFileName);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            System.gc();
            Runtime.getRuntime().gc();
            return false;
        }
        finally {
            try {
                if (merged != null) {
                    merged.close();
                }
                if (description != null && descriptionOpened) {
                    description.close();
                }
                if (filled != null && filledOpened) {
                    filled.close();
                }
            }
            catch (PDFNetException e) {
                e.printStackTrace();
            }
        }

        final Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        final String[] toEmails = new String[]{""};
        email.putExtra(Intent.EXTRA_EMAIL, toEmails);

        // Attach the merged document
        email.setType("application/pdf");
        email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(destPdfFile));

        email.putExtra(Intent.EXTRA_SUBJECT, mPdfFileTitle);
        // Only the last setType call counts, so this is the type the intent is sent with.
        email.setType("plain/text");

        Spanned message = Html.fromHtml("<html><body><p><i><span style='color:gray'>This document was sent from the BlueLine Android Application.</span></i></p></body></html>");

        email.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser lets the user pick the mail app, and true is returned once it is started,
        // before any mail is sent.
        mContext.startActivity(Intent.createChooser(email, "Send email..."));

        return true;
    }

    protected void onPreExecute() {
        if (mResponder != null)
            mResponder.onStarted(this);
    }

    /**
     * The failure flag passed to the listener comes from isCancelled, so it tells whether the task
     * was cancelled.
     */
    protected void onPostExecute(Boolean result) {
        if (mResponder != null) {
            if (result)
                mResponder.onSuccess(this);
            else
                mResponder.onFailure(isCancelled(), this);
        }
    }
}
