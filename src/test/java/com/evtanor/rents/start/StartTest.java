/*
 * Robolectric tests, run under HostRunner, of the app's first start. Each test launches through
 * the Phone helper, takes the started activities in order with Phone.next, taps buttons found by
 * their label, and checks the intents that were started. Phone.prepare runs before each test and
 * again partway through, and what a test checks after that second call is the state that must
 * outlast it: accepting persists, emailing does not.
 */
package com.evtanor.rents.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.evtanor.rents.activities.EULAActivity;
import com.evtanor.rents.activities.LogoActivity;
import com.evtanor.rents.host.HostRunner;
import com.evtanor.rents.host.Phone;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 1 and 2: the first start shows the privacy policy, Accept opens home, Email sends the PDF. */
@RunWith(HostRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
    }

    @Test
    public void firstStartShowsPolicyAndAcceptGoesHomeForGood() throws Exception {
        Activity splash = Phone.launch();
        Activity policy = Phone.next();
        assertTrue(splash.isFinishing());
        assertTrue(policy instanceof EULAActivity);
        assertTrue(Phone.texts(policy).contains("[web page file:///android_asset/PrivacyPolicy.htm]"));
        // Opening the asset throws if the page shown in the policy is not packaged; closing frees
        // the stream at once.
        Phone.app().getAssets().open("PrivacyPolicy.htm").close();

        Phone.tap(Phone.find(policy.getWindow().getDecorView(), "Accept"));
        assertTrue(policy.isFinishing());
        Activity home = Phone.next();
        assertTrue(home instanceof LogoActivity);
        // Null means no further activity was started after home.
        assertNull(Phone.next());

        // The next start of the app, in a new process, skips the policy.
        Phone.prepare();
        Phone.launch();
        assertTrue(Phone.next() instanceof LogoActivity);
    }

    @Test
    public void emailSendsThePolicyPdfCopiedFromTheAssets() throws Exception {
        Phone.launch();
        Activity policy = Phone.next();
        Phone.tap(Phone.find(policy.getWindow().getDecorView(), "Email"));
        // The tap starts a chooser, so the send intent has to be unwrapped from its EXTRA_INTENT.
        Intent chooser = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File copy = new File(uri.getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.evtanor.rents/BlueLine Rental Privacy Policy.pdf"), copy);
        // Equal bytes against the packaged asset under pdf/ show the copy is complete.
        assertArrayEquals(asset("BlueLine Rental Privacy Policy.pdf"), Files.readAllBytes(copy.toPath()));

        // Emailing is not accepting: the next start shows the policy again.
        Phone.prepare();
        Phone.launch();
        assertTrue(Phone.next() instanceof EULAActivity);
    }

    /**
     * Returns the full contents of an asset in the pdf/ folder of the app's assets.
     */
    static byte[] asset(String name) throws Exception {
        InputStream in = Phone.app().getAssets().open("pdf/" + name);
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }
}
