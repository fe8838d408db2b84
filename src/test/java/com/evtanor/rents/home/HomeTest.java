/*
 * Tests the home screen and the tab host it opens, each test starting from a fresh launch. setUp
 * resets the phone and the local server, so home() expects the policy screen after the splash and
 * taps Accept on it. Helpers read the current tab tag and the shared title-bar text. Each test can
 * then check both which tab is selected and what its screen put in the bar.
 */
package com.evtanor.rents.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabWidget;

import com.evtanor.rents.R;
import com.evtanor.rents.activities.LogoActivity;
import com.evtanor.rents.activities.MoreActivity;
import com.evtanor.rents.activities.NearestStoresListActivity;
import com.evtanor.rents.activities.NewsActivity;
import com.evtanor.rents.activities.ShowTabbarActivity;
import com.evtanor.rents.activities.SpecsActivity;
import com.evtanor.rents.activities.StoresListActivity;
import com.evtanor.rents.activities.TabActivity;
import com.evtanor.rents.host.HostRunner;
import com.evtanor.rents.host.LocalServer;
import com.evtanor.rents.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 3 and 4: the home screen and its buttons, and the four tabs they open. */
@RunWith(HostRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        LocalServer.reset();
    }

    /** From the launcher through the privacy policy's Accept to the home screen. */
    static Activity home() {
        Phone.launch();
        Activity policy = Phone.next();
        Phone.tap(Phone.find(policy.getWindow().getDecorView(), "Accept"));
        return Phone.next();
    }

    static TabActivity tap(Activity screen, String text) {
        Phone.tap(Phone.find(screen.getWindow().getDecorView(), text));
        // The cast expects the tapped button to start TabActivity, because each home button opens
        // the tab host at its own tab.
        return (TabActivity) Phone.next();
    }

    static String title(Activity screen) {
        return ((android.widget.TextView) screen.findViewById(R.id.TextViewTitle)).getText().toString();
    }

    static String tab(TabActivity tabs) {
        return ((android.widget.TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    @Test
    public void homeShowsVersionAndItsButtonsOpenTheirTabs() throws Exception {
        Activity home = home();
        // The version is read from the package manager, so the expected text matches the installed
        // package.
        String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
        assertTrue(Phone.texts(home).containsAll(java.util.Arrays.asList(
                "Find Store", "Equipment Specs", "Industry News", "v" + version)));

        TabActivity tabs = tap(home, "Find Store");
        assertEquals("Locations", tab(tabs));
        assertEquals("Nearest Stores", title(tabs));
        // Each tab host is finished before the next tap, leaving the home screen as the one that
        // is tapped next.
        tabs.finish();
        tabs = tap(home, "Equipment Specs");
        assertEquals("Specs", tab(tabs));
        assertEquals("Approved Vendors", title(tabs));
        tabs.finish();
        tabs = tap(home, "Industry News");
        assertEquals("News", tab(tabs));
        assertEquals("Industry News", title(tabs));
    }

    @Test
    public void tapsAreIgnoredUntilTheButtonsHaveSlidIn() {
        Phone.launch();
        Activity policy = Phone.next();
        Phone.tap(Phone.find(policy.getWindow().getDecorView(), "Accept"));
        // The home screen is built by hand from its intent, so the test decides when window focus
        // arrives, and focus starts the slide-in.
        Intent intent = shadowOf(Phone.app()).getNextStartedActivity();
        ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class, intent).setup();
        View find = controller.get().findViewById(R.id.linearlayoutFindStore);
        View specs = controller.get().findViewById(R.id.linearlayoutEquipmentSpecs);
        // Both buttons start hidden and become visible only when their slide-in ends.
        assertEquals(View.INVISIBLE, find.getVisibility());
        assertEquals(View.INVISIBLE, specs.getVisibility());

        // Focus comes as the window shows; the slides then run for 1.1 s of the phone's time.
        controller.get().onWindowFocusChanged(true);
        find.performClick();
        specs.performClick();
        controller.get().findViewById(R.id.linearlayoutIndustryNews).performClick();
        // None of the three taps made during the slides starts a screen.
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());

        // Idling runs the phone's clock past the 1.1 s of slides, which ends both animations.
        Phone.idle();
        assertEquals(View.VISIBLE, find.getVisibility());
        assertEquals(View.VISIBLE, specs.getVisibility());
        find.performClick();
        // Find Store passes TabIndex 0, the Locations tab's index as setTabIdx uses it.
        assertEquals(0, shadowOf(Phone.app()).getNextStartedActivity().getIntExtra("TabIndex", -1));
    }

    @Test
    public void tabsShowTheirScreensAndTitlesAndTheLeftItemClosesThem() {
        TabActivity tabs = tap(home(), "Industry News");
        TabWidget widget = tabs.findViewById(android.R.id.tabs);
        assertEquals(4, widget.getTabCount());
        // Pairs of tab label and bar title, in the order the tabs are tapped below.
        String[][] expected = {{"More", "More"}, {"Specs", "Approved Vendors"},
                {"Locations", "Nearest Stores"}, {"News", "Industry News"}};
        Class<?>[] screens = {MoreActivity.class, SpecsActivity.class, ShowTabbarActivity.class, NewsActivity.class};
        for (int i = 0; i < expected.length; i++) {
            Phone.tap(Phone.find(widget, expected[i][0]));
            assertEquals(expected[i][0], tab(tabs));
            // Each tab's content is the activity hosted under that tab's tag in the
            // LocalActivityManager.
            assertEquals(screens[i], tabs.getLocalActivityManager().getActivity(tab(tabs)).getClass());
            assertEquals(expected[i][1], title(tabs));
        }

        // Back on the tab host doesn't close it; only the bar's back button does.
        tabs.onBackPressed();
        assertFalse(tabs.isFinishing());
        tabs.getBackButton().performClick();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void tabIndexZeroTakesLocationsBackToNearestStores() throws Exception {
        // A one-store branch feed, so the Locations tab has data once it loads.
        LocalServer.serve("https://www.rental.example/en/locations/branchfeed",
                "<nodes><node><StoreName>1 - Main</StoreName><Country>US</Country><Province>TX</Province>"
                + "<Coordinates>30.1, -97.2</Coordinates><display_in_app>yes</display_in_app><id>1</id></node></nodes>");
        TabActivity tabs = tap(home(), "Find Store");
        // Waits until the nearest-stores screen exists and the feed has been requested, then idles
        // so the load completes before the bar is used.
        Phone.until(() -> tabs.getLocalActivityManager().getActivity("NearestStoresListActivity") != null
                && LocalServer.requests().size() > 0);
        Phone.idle();
        // All Stores is the right item the Locations bar sets up. It pushes the store list onto
        // the Locations stack and retitles the bar.
        Phone.tap(Phone.find(tabs.getWindow().getDecorView(), "All Stores"));
        assertTrue(tabs.getLocalActivityManager().getActivity("StoresListActivity") instanceof StoresListActivity);
        assertEquals("All Stores", title(tabs));

        tabs.setTabIdx(1);
        assertEquals("Specs", tab(tabs));
        // Selecting index 0 again takes the Locations stack back to the nearest-stores screen. The
        // store list is gone and the title is restored.
        tabs.setTabIdx(0);
        Phone.idle();
        assertEquals("Locations", tab(tabs));
        assertNull(tabs.getLocalActivityManager().getActivity("StoresListActivity"));
        assertEquals("Nearest Stores", title(tabs));
        assertTrue(tabs.getLocalActivityManager().getActivity("NearestStoresListActivity") instanceof NearestStoresListActivity);
    }
}
