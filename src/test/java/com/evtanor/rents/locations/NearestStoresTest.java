/*
 * Drives the Locations tab from the launcher onward, serving the store feed over https from
 * LocalServer and giving the device a location through the location shadow. The helpers form a
 * chain: findStore walks from the launcher to the tabs, locate waits for a GPS listener before
 * simulating a fix, and nearestStores combines the two with a served feed. Other test classes
 * reuse these helpers through a static import. The tests cover the sorted and filtered store list
 * with its row actions, a location that arrives after the tab was left and reopened, the
 * disabled-location message, and LocationDetector's choice between a live fix and the last known
 * locations.
 */
package com.evtanor.rents.locations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.evtanor.rents.R;
import com.evtanor.rents.activities.ShowMapActivity;
import com.evtanor.rents.activities.TabActivity;
import com.evtanor.rents.host.*;
import com.evtanor.rents.models.LocationDetector;
import com.evtanor.rents.models.StoreNode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Locations tab: nearest stores, their rows, and the location they rest on. */
@RunWith(HostRunner.class)
public class NearestStoresTest {
    /**
     * An https url, so the request reaches LocalServer's port 443 and must pass its certificate
     * check.
     */
    static final String FEED = "https://www.rental.example/en/locations/branchfeed";

    /** A feed node: store "BlueLine - name" at (lat, -97), phone 555-010id, fax 555-020id. */
    static String node(int id, String name, String province, String country, String lat, String show) {
        // The id fills in the street number, postal code, and the last digit of the phone and fax,
        // so each id gives a distinct and predictable row.
        return "<node><StoreName>BlueLine - " + name + "</StoreName><Street>" + id + " Main St</Street><City>" + name
                + "</City><Province>" + province + "</Province><PostalCode>P" + id + "</PostalCode><Country>" + country
                + "</Country><BusinessPhone>555-010" + id + "</BusinessPhone><BusinessFax>555-020" + id
                + "</BusinessFax><Coordinates>" + lat + ", -97.0</Coordinates><display_in_app>" + show
                + "</display_in_app><id>" + id + "</id></node>";
    }

    /** Eight stores north of (30, -97), out of distance order; the nearest one is hidden. */
    static String feed() {
        // Store 9 lies at 30.05, nearer than any other store, but its display_in_app is "no", so a
        // correct list skips it.
        StringBuilder feed = new StringBuilder("<nodes>" + node(9, "Hidden", "TX", "US", "30.05", "no"));
        // The ids are out of order on purpose, so the list's order shows that the app sorts;
        // latitude "30." + id puts store n about 6.9·n miles north, for example id 3 gives 30.3
        // and 20.7 miles.
        for (int id : new int[] { 4, 1, 7, 3, 6, 2, 5 })
            feed.append(node(id, "Store" + id, "TX", "US", "30." + id, "yes"));
        // Concatenating the StringBuilder calls its toString.
        return feed + "</nodes>";
    }

    /** From the launcher: accepts the policy, taps Find Store; returns the tabs. */
    static Activity findStore() {
        // The launcher leads to the policy screen, then to a screen with Find Store, and that one
        // leads to the tabs, so each Phone.next starts the screen that the previous tap asked for.
        Phone.launch();
        tapText(Phone.next(), "Accept");
        tapText(Phone.next(), "Find Store");
        return Phone.next();
    }

    static void tapText(Activity screen, String text) {
        View view = Phone.find(screen.getWindow().getDecorView(), text);
        // The text is passed as the failure message, so a missing view names the text that was
        // looked for.
        assertNotNull(text, view);
        Phone.tap(view);
    }

    static Activity child(String id) {
        // Reaches the tab's child activity through TabActivity's static instance, so the tabs must
        // already have been started.
        return TabActivity.TabActivityInstance.getLocalActivityManager().getActivity(id);
    }

    /** Waits until the screen listens for a location, then gives it one. */
    static void locate(Activity screen, double lat, double lng) throws Exception {
        // Uses the screen's own location service, which is the one the shadow records requests and
        // fixes on.
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // A fix simulated before the app registers for GPS updates would reach no listener, so
        // this waits until a GPS request exists.
        Phone.until(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(manager).simulateLocation(at(lat, lng, 0));
        Phone.idle();
    }

    static Location at(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The time is what LocationDetector compares when it picks the newest last known location.
        location.setTime(time);
        return location;
    }

    /** The Locations tab showing the nearest stores to (30, -97) from the given feed. */
    static Activity nearestStores(String feed) throws Exception {
        // The feed must be served before the tabs start, since the tab fetches it as soon as it
        // opens.
        LocalServer.serve(FEED, feed);
        Activity tabs = findStore();
        locate(child("NearestStoresListActivity"), 30.0, -97.0);
        return tabs;
    }

    /** The nearest-stores row part holding this store's name and its Map and Call buttons. */
    static View row(Activity tabs, String key) {
        // The found view is the store's name text; its grandparent is the row part that holds the
        // Map and Call buttons.
        return (View) Phone.find(tabs.getWindow().getDecorView(), key).getParent().getParent();
    }

    static String shown(Activity screen) {
        // Joins every shown text on the tab screen with "|" to give one string to compare.
        return String.join("|", Phone.texts(screen));
    }

    @Before
    public void setUp() throws Exception {
        // Resets the app's singletons and the server's answers and request log, so no test sees
        // another's state.
        Phone.prepare();
        LocalServer.reset();
    }

    @Test
    public void listsSixNearestShownStoresAndTheirActions() throws Exception {
        // From (30, -97) Store1 is 0.1° of latitude away, which the app shows as 6.9 miles;
        // Store7, at 41+ miles, falls outside the six nearest and is left off.
        Activity tabs = nearestStores(feed());
        assertEquals("Nearest Stores|All Stores|Locations|Specs|News|More"
                + "|BlueLine|Store1|6.9 miles|Map|Call|BlueLine|Store2|13.8 miles|Map|Call"
                + "|BlueLine|Store3|20.7 miles|Map|Call|BlueLine|Store4|27.6 miles|Map|Call"
                + "|BlueLine|Store5|34.4 miles|Map|Call|BlueLine|Store6|41.3 miles|Map|Call", shown(tabs));

        tapText(tabs, "Store2");
        // Tapping a name expands its row with the street, city and province, phone and fax taken
        // from node.
        assertTrue(shown(tabs), shown(tabs).contains("|Store2|13.8 miles|Map|Call|2 Main St|Store2 TX|Phone:555-0102|Fax:555-0202"));

        View row = row(tabs, "Store1");
        Phone.tap(row.findViewById(R.id.ButtonCall));
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("555-0101", shadowOf(call).getTitle().toString());
        // Accepting the dialog whose title is the phone number starts the dialer with a tel: uri,
        // which is not the same as placing the call.
        Phone.tap(call.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent dial = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0101", dial.getDataString());

        Phone.tap(row.findViewById(R.id.ButtonMap));
        Intent map = shadowOf(Phone.app()).getNextStartedActivity();
        // The Map button starts ShowMapActivity and hands it the store's StoreNode under "Node".
        assertEquals(ShowMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Store1", ((StoreNode) map.getSerializableExtra("Node")).getStoreKey());

        tapText(tabs, "All Stores");
        assertNotNull(child("StoresListActivity"));
        // All Stores switches to the StoresListActivity child, whose screen starts with a Back
        // button.
        assertTrue(shown(tabs), shown(tabs).startsWith("Back|All Stores|"));
    }

    @Test
    public void listShowsWhenTheLocationComesAfterTheScreenWasLeftAndResumed() throws Exception {
        LocalServer.serve(FEED, feed());
        Activity tabs = findStore();
        Activity nearest = child("NearestStoresListActivity");
        LocationManager manager = (LocationManager) nearest.getSystemService(Context.LOCATION_SERVICE);
        // Waiting for the GPS request first means that the tab switches below happen while a
        // listener is already registered.
        Phone.until(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        tapText(tabs, "Specs");
        tapText(tabs, "Locations");
        // No location has arrived yet, so after the screen resumes the list is still hidden.
        assertFalse(nearest.findViewById(R.id.ListViewNews).isShown());
        locate(nearest, 30.0, -97.0);
        // The fix that arrives after the resume must still fill and show the list.
        assertTrue(nearest.findViewById(R.id.ListViewNews).isShown());
        assertTrue(shown(tabs), shown(tabs).contains("|Store1|6.9 miles|"));
    }

    @Test
    public void showsTheGpsMessageWithLocationOff() throws Exception {
        shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        LocalServer.serve(FEED, feed());
        Activity tabs = findStore();
        Activity nearest = child("NearestStoresListActivity");
        // With location off the tab shows the GPS message in place of the list.
        Phone.until(() -> nearest.findViewById(R.id.TextViewGpsDisabled).isShown());
        assertFalse(nearest.findViewById(R.id.ListViewNews).isShown());
        assertTrue(shown(tabs).startsWith("Nearest Stores|All Stores|Locations|Specs|News|More|Location (GPS) is turned off."));
        // The feed is fetched even with location off, and it is the only request made.
        assertEquals(List.of(FEED), LocalServer.requests());
    }

    @Test
    public void locationDetectorReportsFirstFixElseNewestLastKnown() {
        LocationManager manager = (LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE);
        List<Location> got = new ArrayList<Location>();
        LocationDetector.LocationResult result = new LocationDetector.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                got.add(location);
            }
        };
        // Network is turned on here; GPS is also treated as on until the test turns it off at the
        // end.
        shadowOf(manager).setProviderEnabled("network", true);

        // A fix from either provider is reported once and the detector stops listening.
        assertTrue(new LocationDetector().getLocation(Phone.app(), result));
        Location fix = at(1, 2, 5);
        fix.setProvider("network");
        shadowOf(manager).simulateLocation(fix);
        Phone.idle();
        assertEquals(List.of(fix), got);
        // Both request lists are empty afterwards, which shows the detector stopped listening on
        // both providers after the first fix.
        assertEquals(List.of(), shadowOf(manager).getLocationRequests("gps"));
        assertEquals(List.of(), shadowOf(manager).getLocationRequests("network"));

        // No fix within the timeout: the newest last known location, then null when there is none.
        shadowOf(manager).setLastKnownLocation("gps", at(3, 3, 100));
        // Network's last known time is 200 against GPS's 100, so after the timeout the network
        // location, latitude 4, is the one reported, as checked below.
        shadowOf(manager).setLastKnownLocation("network", at(4, 4, 200));
        assertTrue(new LocationDetector().getLocation(Phone.app(), result));
        timeOut();
        shadowOf(manager).setLastKnownLocation("gps", null);
        shadowOf(manager).setLastKnownLocation("network", null);
        // With no last known location on either provider, the timeout reports null.
        assertTrue(new LocationDetector().getLocation(Phone.app(), result));
        timeOut();

        // Both providers off: no lookup and no report.
        shadowOf(manager).setProviderEnabled("gps", false);
        shadowOf(manager).setProviderEnabled("network", false);
        // With both providers off it returns false and reports nothing, so three reports in total:
        // the fix, the network location and null.
        assertFalse(new LocationDetector().getLocation(Phone.app(), result));
        timeOut();
        assertEquals(3, got.size());
        assertEquals(4.0, got.get(1).getLatitude(), 0);
        assertNull(got.get(2));
    }

    private static void timeOut() {
        // Advances the main looper by 21 seconds, so work posted with a delay up to that long
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
    }
}
