/*
 * Drives the More tab end to end. more() walks from launch through the policy and home screens to
 * the tab host, and tap opens a row by its text and returns the next screen. assertViewerOn checks
 * each PDF row: the viewer's URI extra must point at a byte-identical copy of the bundled asset in
 * the app's external folder. The last test calls IOHelper directly to show when that copy is made
 * and when folder setup fails.
 */
package com.evtanor.rents.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.evtanor.rents.R;
import com.evtanor.rents.activities.AboutActivity;
import com.evtanor.rents.activities.PDFNetViewerActivity;
import com.evtanor.rents.activities.ShowEULAActivity;
import com.evtanor.rents.activities.TabActivity;
import com.evtanor.rents.activities.WebLinksActivity;
import com.evtanor.rents.activities.WebViewActivity;
import com.evtanor.rents.host.HostRunner;
import com.evtanor.rents.host.LocalServer;
import com.evtanor.rents.host.Phone;
import com.evtanor.rents.models.IOHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 19 and 21: the More tab's rows, and About with its privacy policy. */
@RunWith(HostRunner.class)
public class MoreTest {

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        LocalServer.reset();
    }

    /** From the launcher, through the policy and home, to the More tab. */
    static TabActivity more() {
        Phone.launch();
        Activity screen = Phone.next();
        // The policy must be accepted before the home screen appears, and there Equipment Specs
        // opens the tab host.
        Phone.tap(Phone.find(screen.getWindow().getDecorView(), "Accept"));
        screen = Phone.next();
        Phone.tap(Phone.find(screen.getWindow().getDecorView(), "Equipment Specs"));
        TabActivity tabs = (TabActivity) Phone.next();
        // The More tab is looked up inside the tab widget only.
        Phone.tap(Phone.find(tabs.findViewById(android.R.id.tabs), "More"));
        return tabs;
    }

    static Activity tap(Activity screen, String text) {
        // Searches the whole window for the text, and Phone.next returns the screen the tap
        // started.
        Phone.tap(Phone.find(screen.getWindow().getDecorView(), text));
        return Phone.next();
    }

    static byte[] asset(String name) throws Exception {
        // Reads the bundled asset from the pdf folder, so the viewer's copy can be compared byte
        // for byte.
        InputStream in = Phone.app().getAssets().open("pdf/" + name);
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    /** The viewer opened on the app-folder copy of the asset pdf. */
    static void assertViewerOn(Activity viewer, String pdf) throws Exception {
        assertTrue(viewer instanceof PDFNetViewerActivity);
        // Only the path of the viewer's URI extra is compared.
        File file = new File(((Uri) viewer.getIntent().getParcelableExtra("URI")).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.evtanor.rents/" + pdf), file);
        assertArrayEquals(asset(pdf), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void moreRowsOpenTheirPdfsTheWebPageWebLinksAndAbout() throws Exception {
        TabActivity tabs = more();
        assertEquals("More", ((android.widget.TextView) tabs.findViewById(R.id.TextViewTitle)).getText().toString());

        Activity apps = tap(tabs, "Credit Applications");
        assertTrue(Phone.texts(apps).contains("More"));
        Activity viewer = tap(apps, "Credit Application US");
        assertViewerOn(viewer, "CreditApplication-BL-US.pdf");
        // PDFNet's licence check refuses, so the viewer shows its bar with the email button only.
        assertTrue(viewer.findViewById(R.id.ImageButtonRight).isShown());
        // The left button finishes the viewer.
        viewer.findViewById(R.id.ButtonLeft).performClick();
        assertTrue(viewer.isFinishing());
        assertViewerOn(tap(apps, "Credit Application Canada"), "CreditApplication-BL-CANADA.pdf");

        assertViewerOn(tap(tabs, "Damage Waiver"), "DamageWaiver_BL.pdf");

        Activity cards = tap(tabs, "Line Cards");
        assertTrue(Phone.texts(cards).contains("Line Cards"));
        Activity card = tap(cards, "US");
        assertViewerOn(card, "Linecard_BL_US.pdf");
        // The email intent appears only after some work, so the test waits for an activity to be
        // queued. The attached file is a copy under temp, not the app-folder file.
        Phone.tap(card.findViewById(R.id.ImageButtonRight));
        Phone.until(() -> shadowOf(Phone.app()).peekNextStartedActivity() != null);
        Intent send = shadowOf(Phone.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Line Card US", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.evtanor.rents/temp/Linecard_BL_US.pdf"),
                new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        assertViewerOn(tap(cards, "Canada"), "Linecard_BL_Canada.pdf");
        assertViewerOn(tap(cards, "Spanish"), "Linecard_BL_Spanish.pdf");

        Activity web = tap(tabs, "Used Equipment");
        assertTrue(web instanceof WebViewActivity);
        // The page url appears among the screen's texts as "[web page url]".
        assertTrue(Phone.texts(web).contains("[web page http://usedequipment.rental.example/]"));

        Activity links = tap(tabs, "Web Links");
        assertTrue(links instanceof WebLinksActivity);
        assertTrue(Phone.texts(links).containsAll(List.of("Links", "Sample Hire", "Wacker Neuson")));

        assertTrue(tap(tabs, "About") instanceof AboutActivity);
    }

    @Test
    public void aboutShowsTheVersionAndItsPolicyPageEmailsThePolicy() throws Exception {
        Activity about = tap(more(), "About");
        // The expected line is "v" followed by the package's versionName.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(Phone.texts(about).containsAll(List.of("About", "v" + version)));

        Activity policy = tap(about, "Privacy Policy");
        assertTrue(policy instanceof ShowEULAActivity);
        assertTrue(Phone.texts(policy).contains("[web page file:///android_asset/PrivacyPolicy.htm]"));
        // Emailing the policy starts a chooser that wraps a SEND intent. Its stream is a PDF file
        // whose bytes match the bundled asset of the same name.
        Phone.tap(policy.findViewById(R.id.ImageButtonRight));
        Intent chooser = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File pdf = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("BlueLine Rental Privacy Policy.pdf", pdf.getName());
        assertArrayEquals(asset(pdf.getName()), Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void pdfIsCopiedOnceIntoTheAppFolderAndOnlyWhenThereIsOne() throws Exception {
        IOHelper io = IOHelper.sharedInstance();
        io.setContext(Phone.app());
        // Before fileSystemInit makes the app's folder nothing can be copied.
        assertFalse(io.getAbsolutePdfPath("DamageWaiver_BL.pdf").exists());
        assertTrue(io.fileSystemInit());
        // Once the folder exists, asking for the path copies the asset there.
        File copy = io.getAbsolutePdfPath("DamageWaiver_BL.pdf");
        assertArrayEquals(asset("DamageWaiver_BL.pdf"), Files.readAllBytes(copy.toPath()));
        // A copy already there is used as it is.
        Files.write(copy.toPath(), "kept".getBytes());
        assertEquals("kept", new String(Files.readAllBytes(io.getAbsolutePdfPath("DamageWaiver_BL.pdf").toPath())));
        // No such asset: no file, and no failure.
        assertFalse(io.getAbsolutePdfPath("Missing.pdf").exists());
        // fileSystemInit succeeds again once the folder exists, but returns false when external
        // storage is unmounted.
        assertTrue(io.fileSystemInit());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(io.fileSystemInit());
    }
}
