package com.evtanor.rents;

import android.app.Activity;
import android.view.View;

import com.evtanor.rents.host.HostRunner;
import com.evtanor.rents.host.Phone;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the app from its launcher in the host and prints the screen it ends on. The app's
 * preferences are kept in target/device between starts, as a phone keeps them. With -Dtap=TEXT the
 * view showing TEXT is tapped once and the screen it leads to is printed too.
 */
@RunWith(HostRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File kept = new File("target/device/shared_prefs");
        File prefs = new File(Phone.app().getDataDir(), "shared_prefs");
        copy(kept, prefs);

        Phone.prepare();
        Activity screen = follow(Phone.launch());
        show(screen);

        String tap = System.getProperty("tap", "");
        if (tap.length() > 0) {
            View view = Phone.find(screen.getWindow().getDecorView(), tap);
            if (view == null)
                throw new AssertionError("Nothing showing \"" + tap + "\"");
            System.out.println("Tapping \"" + tap + "\"");
            Phone.tap(view);
            show(follow(screen));
        }
        copy(prefs, kept);
    }

    private static Activity follow(Activity screen) {
        for (Activity next = Phone.next(); next != null; next = Phone.next())
            screen = next;
        return screen;
    }

    private static void show(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Phone.texts(screen))
            System.out.println("  " + text);
    }

    private static void copy(File from, File to) throws Exception {
        File[] files = from.listFiles();
        if (files == null)
            return;
        to.mkdirs();
        for (File file : files)
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
