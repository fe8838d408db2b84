/*
 * Covers the All Stores tab and the store feed behind it. The UI tests load a feed through the
 * nearest-stores screen, open the embedded store list, drive its side letter index with touches,
 * open a store, refresh from a url served by LocalServer, and go back. Other tests call IOHelper
 * and SimpleStoreListViewAdapter directly. IOHelper is a shared instance whose cached list is
 * replaced by each SaveStoresContent call. StoreInfoTest reuses feed and openStore.
 */
package com.evtanor.rents.locations;

import static com.evtanor.rents.locations.NearestStoresTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanor.rents.R;
import com.evtanor.rents.activities.StoreInfoActivity;
import com.evtanor.rents.activities.TabActivity;
import com.evtanor.rents.host.*;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.StoreNode;
import com.evtanor.rents.views.SimpleStoreListViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** All stores: the list by "country - province", its letter index, refresh and back; the feed it reads. */
@RunWith(HostRunner.class)
public class StoresListTest {

    /** One store in Ohio, one in Ontario, nine in Texas ("Tx1".."Tx9"). */
    static String feed() {
        // The ids are 1 for Dayton, 2 for Toronto, and 11 to 19 for the Texas stores, which the
        // list shows as #11 and up; every node is marked "yes".
        StringBuilder feed = new StringBuilder("<nodes>" + node(1, "Dayton", "OH", "US", "30.1", "yes")
                + node(2, "Toronto", "ON", "CA", "30.2", "yes"));
        for (int i = 1; i <= 9; i++)
            feed.append(node(10 + i, "Tx" + i, "TX", "US", "30.3", "yes"));
        return feed + "</nodes>";
    }

    /** Taps the store list's row for this store and returns the screen it opens. */
    static Activity openStore(String key) {
        ListView list = child("StoresListActivity").findViewById(R.id.ListViewAmazing);
        // getChildAt(i) is used with adapter position i, which lines up only while the list sits
        // at its top; if no row matches, nothing is clicked.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((StoreNode) list.getItemAtPosition(i)).getStoreKey().equals(key))
                list.performItemClick(list.getChildAt(i), i, i);
        return Phone.next();
    }

    /**
     * Pairs each store key with its section key, such as "Toronto CA - ON", so order and grouping
     * are checked in one list.
     */
    static List<String> keys(List<StoreNode> stores) {
        List<String> keys = new ArrayList<String>();
        for (StoreNode store : stores)
            keys.add(store.getStoreKey() + " " + store.getSortKeyString());
        return keys;
    }

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        LocalServer.reset();
    }

    @Test
    public void listsStoresBySectionWithIndexRefreshBackAndInfo() throws Exception {
        Activity tabs = nearestStores(feed());
        tapText(tabs, "All Stores");
        // Each section header reads "country - province" and is followed by its stores and their
        // "#" branch ids.
        assertTrue(shown(tabs), shown(tabs).startsWith(
                "Back|All Stores|Locations|Specs|News|More|US - OH|Dayton|#1|CA - ON|Toronto|#2|US - TX|Tx1|#11|"));

        // The index letter is the province's first: O for OH and ON, T for TX.
        Activity stores = child("StoresListActivity");
        ViewGroup index = stores.findViewById(R.id.sideIndex);
        assertEquals(2, index.getChildCount());
        assertEquals("T", ((TextView) index.getChildAt(1)).getText().toString());
        ListView list = stores.findViewById(R.id.ListViewAmazing);
        // Three quarters down the two-letter index lands on T and scrolls to position 2, Tx1. The
        // very bottom still maps to T, and y=1 maps to O at position 0.
        touch(index, index.getHeight() * 3 / 4);
        assertEquals(2, list.getFirstVisiblePosition());
        touch(index, index.getHeight());
        assertEquals(2, list.getFirstVisiblePosition());
        touch(index, 1);
        assertEquals(0, list.getFirstVisiblePosition());

        // The tapped StoreNode, Toronto with branch id 2, is passed to the info screen as the Node
        // extra.
        Intent info = openStore("Toronto").getIntent();
        assertEquals(StoreInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("2", ((StoreNode) info.getSerializableExtra("Node")).getBranchId());

        // The right nav button reloads from this url. The one-store answer replaces the rows, the
        // sections and the index, which becomes the single letter A for AB.
        String refreshed = "https://www.stores-feed.example/en/locations/branchfeed";
        LocalServer.serve(refreshed, "<nodes>" + node(3, "Calgary", "AB", "CA", "51.0", "yes") + "</nodes>");
        Phone.tap(TabActivity.TabActivityInstance.getRightNavButton());
        // The reload completes later, so the test waits until the list holds one row.
        Phone.until(() -> list.getCount() == 1);
        assertTrue(LocalServer.requests().contains(refreshed));
        assertTrue(shown(tabs), shown(tabs).contains("|More|CA - AB|Calgary|#3|"));
        assertEquals(1, index.getChildCount());
        assertEquals("A", ((TextView) index.getChildAt(0)).getText().toString());

        // Back removes the embedded store list and returns the tab to the nearest-stores view.
        Phone.tap(TabActivity.TabActivityInstance.getBackButton());
        assertNull(child("StoresListActivity"));
        assertTrue(shown(tabs), shown(tabs).startsWith("Nearest Stores|All Stores|Locations|Specs|News|More|BlueLine|"));
    }

    private static void touch(View view, float y) {
        // A single ACTION_DOWN at x=5 moves the list. Phone.idle lets the scroll settle before the
        // caller reads the position.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        Phone.idle();
    }

    @Test
    public void feedIsParsedFilteredSortedAndCached() {
        // In a freshly prepared phone folder, the shared IOHelper has no cached list yet.
        IOHelper io = IOHelper.sharedInstance();
        io.setContext(Phone.app());
        io.fileSystemInit();
        assertNull(io.getCachedStoreList());

        // Only "yes" is shown; order is province, country, then name.
        io.SaveStoresContent("<nodes>" + node(1, "Dayton", "OH", "US", "39.75", "yes") + node(2, "Toronto", "ON", "CA", "43.65", "yes")
                + node(3, "Akron", "OH", "US", "41.08", "Yes") + node(4, "Boston", "MA", "US", "42.36", "no")
                + node(5, "Austin", "TX", "US", "30.27", "yes") + node(6, "Cleveland", "OH", "US", "41.5", "yes") + "</nodes>");
        // Both Akron ("Yes" with a capital) and Boston ("no") are dropped. Province comes first in
        // the order, so OH precedes ON, which precedes TX.
        Vector<StoreNode> stores = io.getCachedStoreList();
        assertEquals(List.of("Cleveland US - OH", "Dayton US - OH", "Toronto CA - ON", "Austin US - TX"), keys(stores));
        StoreNode toronto = stores.get(2);
        // node writes coordinates as "lat, -97.0", which is why Toronto's longitude is -97.0. The
        // full name "BlueLine - Toronto" is kept.
        assertEquals("BlueLine - Toronto|2 Main St|Toronto|ON|P2|CA|555-0102|555-0202|2|43.65|-97.0",
                String.join("|", toronto.getStoreName(), toronto.getStreet(), toronto.getCity(), toronto.getProvince(),
                        toronto.getPostalCode(), toronto.getCountry(), toronto.getBusinessPhone(), toronto.getBusinessFax(),
                        toronto.getBranchId(), "" + toronto.getLatitude(), "" + toronto.getLongitude()));
        // Repeated reads return the same cached Vector, not a fresh parse.
        assertSame(stores, io.getCachedStoreList());

        // A cut-off feed gives no list, and nothing stale is kept.
        io.SaveStoresContent("<nodes>" + node(7, "Cut", "OH", "US", "40", "yes").substring(0, 60));
        assertNull(io.getCachedStoreList());

        // Coordinates are read without a space after the comma too; empty ones leave the store at 0, 0.
        io.SaveStoresContent("<nodes>" + node(8, "Akron", "OH", "US", "41.08", "yes").replace("41.08, -97.0", "41.08,-81.5")
                + node(9, "Nowhere", "OH", "US", "", "yes").replace(", -97.0", "") + "</nodes>");
        // Nowhere is given empty coordinates by passing "" and removing ", -97.0", which leaves
        // both values at 0.0.
        List<String> places = new ArrayList<String>();
        for (StoreNode store : io.getCachedStoreList())
            places.add(store.getStoreKey() + " " + store.getLatitude() + " " + store.getLongitude());
        assertEquals(List.of("Akron 41.08 -81.5", "Nowhere 0.0 0.0"), places);
    }

    @Test
    public void firstOpenWithNothingSavedLoadsTheListAndItsIndex() throws Exception {
        // With nothing saved, this is the url the store list must fetch from itself.
        LocalServer.serve("https://www.stores-feed.example/en/locations/branchfeed", feed());
        Activity tabs = findStore();
        // Waits until the nearest-stores screen has requested GPS updates, and only then deletes
        // the saved stores.xml.
        LocationManager manager = (LocationManager) child("NearestStoresListActivity").getSystemService(Context.LOCATION_SERVICE);
        Phone.until(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // As when All Stores is opened before the nearest stores have saved a list.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.evtanor.rents/stores.xml").delete());
        tapText(tabs, "All Stores");
        Activity stores = child("StoresListActivity");
        ListView list = stores.findViewById(R.id.ListViewAmazing);
        // The list fetches the feed on its own: all eleven stores arrive, and the index shows O
        // and T.
        Phone.until(() -> list.getCount() == 11);
        assertEquals(2, ((ViewGroup) stores.findViewById(R.id.sideIndex)).getChildCount());
    }

    @Test
    public void sectionsAreRunsOfEqualKeysIgnoringCase() {
        // Stores are built directly with sort keys. "US - TX" and "us - tx" differ only in case,
        // so they form one section.
        Vector<StoreNode> stores = new Vector<StoreNode>();
        for (String key : new String[] { "US - TX", "us - tx", "CA - ON" }) {
            StoreNode store = new StoreNode();
            store.setStoreName("BlueLine - " + key);
            store.setSortKeyString(key);
            stores.add(store);
        }
        SimpleStoreListViewAdapter adapter = new SimpleStoreListViewAdapter(Phone.app(), stores);
        assertArrayEquals(new Object[] { "US - TX", "CA - ON" }, adapter.getSections());
        // Section 1, "CA - ON", starts at position 2, and positions 0 and 1 belong to section 0.
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(0, adapter.getSectionForPosition(1));
        assertEquals(1, adapter.getSectionForPosition(2));
        // The pinned-header state is 2 at position 1, the last row of its section, and 0 at
        // position 2, the first row of the next.
        assertEquals(2, adapter.getPinnedHeaderState(1));
        assertEquals(0, adapter.getPinnedHeaderState(2));

        // An empty store list gives zero sections rather than failing.
        assertEquals(0, new SimpleStoreListViewAdapter(Phone.app(), new Vector<StoreNode>()).getSections().length);
    }
}
