/*
 * Drives the directions screen reached from a store row's Map button, with the route answer served
 * by LocalServer and the device location simulated through the location shadow. The first test
 * checks that a served route adds a polyline next to the store and device markers, that the
 * Direction and Map buttons switch between the step list and the store title, and that the
 * maps-app dialog carries both coordinates. The second test checks that a missing route answer or
 * disabled location still leaves the store marker, and that the route is asked for only while a
 * location is known.
 */
package com.evtanor.rents.locations;

import static com.evtanor.rents.locations.NearestStoresTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;

import com.evtanor.rents.R;
import com.evtanor.rents.host.*;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Directions from the device to a store: the steps, the route on the map, the maps app. */
@RunWith(HostRunner.class)
public class DirectionsTest {
    /**
     * The origin is the location that the tests pass to locate and the destination is Store1's
     * coordinates from NearestStoresTest.node, so the app must ask for exactly this url for the
     * served answer to match.
     */
    static final String ROUTE = "http://maps.googleapis.com/maps/api/directions/json?origin=30.0,-97.0&destination=30.1,-97.0&sensor=false";

    /**
     * Builds one route step in JSON with single quotes, which the caller turns into double quotes;
     * both step ends share longitude -97.0.
     */
    static String step(String distance, String html, double startLat, double endLat, String points) {
        return "{'distance':{'text':'" + distance + "'},'html_instructions':'" + html + "','start_location':{'lat':" + startLat
                + ",'lng':-97.0},'end_location':{'lat':" + endLat + ",'lng':-97.0},'polyline':{'points':'" + points + "'}}";
    }

    /** Taps Map on Store1's row of the nearest stores and returns the directions screen. */
    static FragmentActivity directionsToStore1(Activity tabs) {
        // Only the tap is made here; Phone.next then starts whichever activity the tap asked for.
        Phone.tap(row(tabs, "Store1").findViewById(R.id.ButtonMap));
        return (FragmentActivity) Phone.next();
    }

    static GoogleMap map(FragmentActivity screen) {
        // Reads the map from the fragment the directions layout holds under R.id.map.
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static List<String> markers(FragmentActivity screen) {
        List<String> markers = new ArrayList<String>();
        // Each marker becomes its title plus its position's text, so an untitled marker shows as
        // "null lat/lng: ...".
        for (Marker marker : map(screen).getMarkers())
            markers.add(marker.getTitle() + " " + marker.getPosition());
        return markers;
    }

    static String dialogTitle() {
        // Reads the title of the last alert dialog shown anywhere in the app, so it must be called
        // right after the tap that opens it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Before
    public void setUp() throws Exception {
        // The app's singletons are cleared and permissions granted before the server is reset, so
        // every test starts from a fresh process with no served answers.
        Phone.prepare();
        LocalServer.reset();
    }

    @Test
    public void showsStepsRouteAndOffersTheMapsApp() throws Exception {
        // The replace turns the single quotes into the double quotes that JSON requires; the
        // second step's empty polyline adds no points of its own.
        LocalServer.serve(ROUTE, ("{'routes':[{'legs':[{'distance':{'text':'7 mi'},'duration':{'text':'9 mins'},"
                + "'start_address':'Here','end_address':'Store1','steps':["
                + step("0.2 mi", "Head <b>north</b> on <b>Main St</b>", 30.0, 30.01, "_p~iF~ps|U_ulLnnqC_mqNvxq`@") + ","
                + step("7 mi", "Turn <b>left</b>", 30.01, 30.1, "") + "]}]}]}").replace('\'', '"'));
        FragmentActivity directions = directionsToStore1(nearestStores(feed()));
        // The route is requested only after a location arrives, so the wait on the next line would
        // time out without this.
        locate(directions, 30.0, -97.0);
        Phone.until(() -> !map(directions).getPolylines().isEmpty());

        // The store's marker is titled with its name, while the device's marker has no title.
        assertEquals(List.of("BlueLine - Store1 lat/lng: (30.1,-97.0)", "null lat/lng: (30.0,-97.0)"), markers(directions));
        // In order: the first step's start, the three points the first polyline yields, the first
        // step's end, the second step's start, then its end; an empty polyline contributes nothing
        // between its ends.
        assertEquals(List.of(new LatLng(30.0, -97.0), new LatLng(38.5, -120.2), new LatLng(40.7, -120.95),
                new LatLng(43.252, -126.453), new LatLng(30.01, -97.0), new LatLng(30.01, -97.0), new LatLng(30.1, -97.0)),
                map(directions).getPolylines().get(0).getPoints());
        // No dialog may still be up once the route has been drawn.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Phone.tap(directions.findViewById(R.id.ButtonDirection));
        // The step list numbers each step, prefixes it with "Go <distance> Then", and strips the
        // HTML tags from the instructions.
        assertEquals("Back|Open|Map|Direction|1|Go 0.2 mi Then|Head north on Main St|2|Go 7 mi Then|Turn left",
                String.join("|", Phone.texts(directions)));
        Phone.tap(directions.findViewById(R.id.ButtonMap));
        assertEquals("Back|Open|Map|Direction|BlueLine - Store1", String.join("|", Phone.texts(directions)));

        // Maps has to be installed first, or the tap may not offer to leave for it.
        StoreInfoTest.installMaps();
        Phone.tap(directions.findViewById(R.id.ButtonRight));
        assertEquals("Do you want to leave App to open Google Map?", dialogTitle());
        // The positive answer opens maps with the device location as the start and the store as
        // the destination.
        assertEquals("http://maps.google.com/maps?saddr=30.0,-97.0&daddr=30.1,-97.0",
                StoreInfoTest.answer(AlertDialog.BUTTON_POSITIVE).getDataString());
    }

    @Test
    public void withoutRouteOrLocationKeepsTheStoreMarker() throws Exception {
        Activity tabs = nearestStores(feed());

        // The directions service has no answer: the markers stay, no route, the wait ends.
        FragmentActivity directions = directionsToStore1(tabs);
        locate(directions, 30.0, -97.0);
        // ROUTE is not served, so LocalServer answers 404; waiting for both the request and the
        // dialog to close proves the wait ends on a failed answer too.
        Phone.until(() -> LocalServer.requests().contains(ROUTE) && !ShadowDialog.getLatestDialog().isShowing());
        // Both the store and the device markers stay even though the route failed.
        assertEquals(2, markers(directions).size());
        assertTrue(map(directions).getPolylines().isEmpty());

        // Location turned off: only the store, and the maps app is not offered.
        shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // The same tabs are reused, so the route request made earlier still counts toward the
        // total checked at the end.
        FragmentActivity unlocated = directionsToStore1(tabs);
        Phone.idle();
        assertEquals(List.of("BlueLine - Store1 lat/lng: (30.1,-97.0)"), markers(unlocated));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Phone.tap(unlocated.findViewById(R.id.ButtonRight));
        // Without a location the button shows this failure title instead of offering the maps app.
        assertEquals("Failed to get current location", dialogTitle());
        // Exactly one route request in the whole test: the screen opened with location off never
        // asks for one.
        assertEquals(1, LocalServer.requests().stream().filter(ROUTE::equals).count());
    }
}
