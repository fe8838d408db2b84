/*
 * Drives the store info screen in the host runner. Each UI test reaches Toronto's info screen
 * through the nearest-stores tabs and the store list, taps its rows, and checks the intents,
 * dialogs and vCard file they produce, or the map screen's hand-off to a maps app. Started intents
 * are popped from the application's shadow queue right after each tap, so each tap is checked
 * before the next one. The nested Contacts provider is registered under the contacts authority
 * only for the add-to-existing step; it answers one raw-contact lookup and records inserts in a
 * static list. setUp resets the phone and the local server before every test.
 */
package com.evtanor.rents.locations;

import static com.evtanor.rents.locations.NearestStoresTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;

import com.evtanor.rents.R;
import com.evtanor.rents.activities.ShowMapPositionActivity;
import com.evtanor.rents.activities.StoreInfoActivity;
import com.evtanor.rents.host.*;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.StoreNode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** A store's info screen, its vCard, and its map. */
@RunWith(HostRunner.class)
public class StoreInfoTest {

    /** From the launcher to Toronto's info, through the nearest stores and the store list. */
    static Activity torontoInfo() throws Exception {
        // nearestStores, tapText and shown come from the static import of NearestStoresTest; the
        // feed holds eleven stores, and Toronto is branch 2.
        Activity tabs = nearestStores(StoresListTest.feed());
        tapText(tabs, "All Stores");
        return StoresListTest.openStore("Toronto");
    }

    /**
     * Taps the view with this id and pops the next activity the application was asked to start, or
     * null if the tap started none. Each call consumes one queued intent.
     */
    static Intent tapForIntent(Activity screen, int id) {
        Phone.tap(screen.findViewById(id));
        return shadowOf(Phone.app()).getNextStartedActivity();
    }

    /**
     * Presses a button of the most recent alert dialog, such as BUTTON_POSITIVE or BUTTON_NEUTRAL,
     * and returns the intent that the press started. It returns null when nothing started, and the
     * maps test checks for that.
     */
    static Intent answer(int button) {
        Phone.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
        return shadowOf(Phone.app()).getNextStartedActivity();
    }

    /** The phone's contacts: contact 42 is raw contact 7; added rows are kept. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can read inserts made on the provider instance Robolectric creates;
         * it outlives a single test and is cleared before registration.
         */
        static final List<ContentValues> ADDED = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection, so the single value 7 fills whichever
            // column was asked for; any other query gets zero rows.
            MatrixCursor rows = new MatrixCursor(projection);
            // Matches only a raw-contacts query that selects by contact id with argument 42, the
            // id the test returns from the picker.
            if (ContactsContract.RawContacts.CONTENT_URI.equals(uri)
                    && (ContactsContract.RawContacts.CONTACT_ID + " = ?").equals(selection) && args[0].equals("42"))
                rows.addRow(new Object[] { 7 });
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ADDED.add(values);
            // Appends id 1 so the caller gets a non-null row uri for each insert.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Installs a maps app that views http links. */
    static void installMaps() {
        // Registers a maps component with a VIEW filter for the http scheme, so the map screen's
        // http url resolves to it. Until this runs, the same dialog answer finds no activity.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        // The component is added before its filter because the filter attaches to an existing
        // activity.
        shadowOf(Phone.app().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(Phone.app().getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    @Before
    public void setUp() throws Exception {
        // Clears started intents, dialogs and served responses so that nothing leaks in from an
        // earlier test.
        Phone.prepare();
        LocalServer.reset();
    }

    @Test
    public void showsTheStoreAndStartsItsIntents() throws Exception {
        Activity info = torontoInfo();
        // endsWith is used so that only the info rows at the end of the shown text need to match.
        assertTrue(shown(info), shown(info).endsWith("Info|Toronto|BlueLine Store #2|Phone|555-0102|Fax|555-0202"
                + "|Address|2 Main St|Toronto ON P2 CA|Send Message|Share Contact|Create New Contact|Add to Existing Contact"));

        // Tapping the work row starts the map screen, carrying the store itself as the serialized
        // Node extra.
        Intent map = tapForIntent(info, R.id.LinearLayoutWork);
        assertEquals(ShowMapPositionActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Toronto", ((StoreNode) map.getSerializableExtra("Node")).getStoreKey());

        // The phone row first opens a dialog titled with the number. Only its positive button
        // yields the ACTION_CALL intent.
        Phone.tap(info.findViewById(R.id.LinearLayoutPhoneNumber));
        assertEquals("555-0102", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Intent call = answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CALL + " tel:555-0102", call.getAction() + " " + call.getDataString());

        // Send Message offers both numbers: neutral texts the fax 555-0202 and positive texts the
        // phone 555-0102. The row is tapped again so that each answer gets its own dialog.
        Phone.tap(info.findViewById(R.id.TextViewSendMessage));
        assertEquals("sms:555-0202", answer(AlertDialog.BUTTON_NEUTRAL).getDataString());
        Phone.tap(info.findViewById(R.id.TextViewSendMessage));
        assertEquals("sms:555-0102", answer(AlertDialog.BUTTON_POSITIVE).getDataString());

        // The started intent wraps a SEND intent in EXTRA_INTENT. Its stream uri must name the
        // vCard, and that file must exist on disk.
        Intent share = tapForIntent(info, R.id.TextViewShareContact).getParcelableExtra(Intent.EXTRA_INTENT);
        File card = new File(Environment.getExternalStorageDirectory(), "Android/data/com.evtanor.rents/Contacts/Toronto.vcf");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file://" + card), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(card.isFile());

        // Create New Contact prefills the insert form. The company drops the " #2" from "BlueLine
        // Store #2", and the postal extra joins street, city, province, postal code and country
        // with spaces.
        Intent contact = tapForIntent(info, R.id.LinearLayoutCreateNewContact);
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Toronto|BlueLine Store|555-0102|555-0202|2 Main St Toronto ON P2 CA",
                String.join("|", contact.getStringExtra(Insert.NAME), contact.getStringExtra(Insert.COMPANY),
                        contact.getStringExtra(Insert.PHONE), contact.getStringExtra(Insert.SECONDARY_PHONE),
                        contact.getStringExtra(Insert.POSTAL)));

        // Cleared first because ADDED is static. The provider is then registered under the
        // contacts authority so that the activity's lookups and inserts reach it.
        Contacts.ADDED.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Phone.tap(info.findViewById(R.id.LinearLayoutAddToExistingContact));
        // The picker is started for a result, so it is read from the info activity's shadow rather
        // than the application's.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(StoreInfoActivity.CONTACT_PICKER_RESULT, pick.requestCode);
        assertEquals(Intent.ACTION_PICK + " " + ContactsContract.Contacts.CONTENT_URI, pick.intent.getAction() + " " + pick.intent.getData());
        // Returning contact 42 makes the activity look up its raw contact, which is 7 here, and
        // insert one phone data row for it.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
        // The contact's raw contact gets a new work phone row.
        assertEquals(1, Contacts.ADDED.size());
        ContentValues row = Contacts.ADDED.get(0);
        // The raw contact id 7 comes from the provider's query answer; the row is a work phone
        // holding the store's phone number.
        assertEquals("7", row.getAsString(ContactsContract.Data.RAW_CONTACT_ID));
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, row.getAsString(ContactsContract.Data.MIMETYPE));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK, (int) row.getAsInteger(ContactsContract.CommonDataKinds.Phone.TYPE));
        assertEquals("555-0102", row.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    @Test
    public void vCardHoldsTheStoreAndIsMadeOnce() throws Exception {
        // IOHelper is a shared instance, so it needs the context and its folders before a feed can
        // be saved and cached.
        IOHelper io = IOHelper.sharedInstance();
        io.setContext(Phone.app());
        io.fileSystemInit();
        // node comes from NearestStoresTest. This one-store feed parses into a cached list holding
        // only Toronto.
        io.SaveStoresContent("<nodes>" + node(2, "Toronto", "ON", "CA", "30.2", "yes") + "</nodes>");
        StoreNode store = io.getCachedStoreList().get(0);
        File card = io.createVCFFile(store);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.evtanor.rents/Contacts/Toronto.vcf"), card);
        String text = new String(Files.readAllBytes(card.toPath()), "UTF-8");
        // Lines end in CRLF. The part of the store name after " - " fills N and FN. The phone is
        // the preferred item1, the fax is item2, and the work address is item3, followed by a
        // base64 JPEG photo.
        assertTrue(text, text.startsWith("BEGIN:VCARD\r\nVERSION:3.0\r\nN:;Toronto;;;\r\nFN:Toronto\r\nORG:BlueLine Store;\r\n"
                + "item1.TEL;type=pref:555-0102\r\nitem1.X-ABLabel:Phone\r\nitem2.TEL:555-0202\r\nitem2.X-ABLabel:Fax\r\n"
                + "item3.ADR;type=WORK;type=pref:;;2 Main St;Toronto;ON;P2;CA\r\nPHOTO;ENCODING=b;TYPE=JPEG:/9j/"));
        // The photo is one line, with no bare line break inside it.
        assertTrue(text.matches("(?s).*\r\nPHOTO;ENCODING=b;TYPE=JPEG:[A-Za-z0-9+/=]+\r\nEND:VCARD\r\n"));

        // Once a card exists, a later call returns the same file with identical text, even though
        // the phone number has since changed.
        store.setBusinessPhone("555-9999");
        assertEquals(card, io.createVCFFile(store));
        assertEquals(text, new String(Files.readAllBytes(card.toPath()), "UTF-8"));

        // A name without " - " is used whole.
        store.setStoreName("Depot");
        String depot = new String(Files.readAllBytes(io.createVCFFile(store).toPath()), "UTF-8");
        assertTrue(depot, depot.contains("\r\nN:;Depot;;;\r\nFN:Depot\r\n"));
    }

    @Test
    public void storeMapShowsTheMarkerAndOffersTheMapsApp() throws Exception {
        Activity info = torontoInfo();
        Phone.tap(info.findViewById(R.id.LinearLayoutWork));
        Activity map = Phone.next();
        // The map screen's texts are Back, Open, and the full store name, which becomes the marker
        // title in the url.
        assertEquals(List.of("Back", "Open", "BlueLine - Toronto"), Phone.texts(map));

        // The right button asks before leaving the app. With no maps activity installed, the
        // positive answer starts nothing, and a second dialog reports the failure.
        Phone.tap(map.findViewById(R.id.ButtonRight));
        assertEquals("Do you want to leave App to open Google Map?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Cannot open Google Map", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // After installMaps, the same answer starts an intent resolved to the maps package. Its
        // url carries the coordinates to six decimals (30.2 becomes 30.200000), the
        // percent-encoded name, the address as street, city, province, country, postal code, and
        // zoom 18.
        installMaps();
        Phone.tap(map.findViewById(R.id.ButtonRight));
        Intent maps = answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        assertEquals("http://maps.google.com/maps?f=q&source=s_q&hl=en&geocode=30.200000,-97.000000&q=BlueLine%20-%20Toronto"
                + "&ie=UTF8&hq=&hnear=2%20Main%20St,Toronto,ON,CA,P2&z=18", maps.getDataString());
    }
}
