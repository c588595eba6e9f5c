/*
 * Drives the delivery-location map screen under Robolectric. Each test opens
 * SelectLocationActivity, lets the map settle on an address that the Device helper has placed, and
 * confirms it. It then checks the requests the fixture's backend recorded, the values left in the
 * default shared preferences, and the categories screen that follows. dragMapTo places the address
 * for a point before it moves the camera there, and it waits for the address label before anything
 * is confirmed. The view search in find locates both the coach mark and the confirm button, the
 * button by its visible text.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.entities.BACard;
import com.services.barralibre.stubs.host.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Picking the delivery location on the map, and the rules of the company it selects. */
public class LocationJobTest extends JobFixture {

    private static SelectLocationActivity openMap() {
        // The cast holds because the intent names SelectLocationActivity, so the activity
        // Device.show hands back for it is of that type.
        return (SelectLocationActivity) Device.show(new Intent(Device.app(), SelectLocationActivity.class));
    }

    /** The user drags the map so that its centre rests on lat/lng, where the geocoder finds address. */
    private static void dragMapTo(SelectLocationActivity map, double lat, double lng, String address) {
        // The address is placed before the camera moves, so the lookup that the camera's stop sets
        // off already finds it. In the other order, the label could show the previous point's
        // address.
        Device.placeAt(lat, lng, address);
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> m.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17)));
        // The camera move and the address lookup finish asynchronously, so the helper returns only
        // once the label reads address. A confirm before that could send the previous point.
        await("the address " + address, () -> text(map, R.id.address_textview).equals(address));
    }

    private static void confirm(SelectLocationActivity map) {
        // The button is matched by its text anywhere under the decor view. If the button is not
        // shown, find returns null and the click receives null.
        click(find(map.getWindow().getDecorView(), Button.class, "Confirmar ubicación"));
    }

    /** The first view of the type under root whose text (for a TextView) contains text, or null. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Only shown views match, and a null text matches any view of the type. When a text is
        // given, the view is cast to TextView, so type must be a TextView kind or the cast fails.
        if (type.isInstance(root) && root.isShown() && (text == null
                || ((android.widget.TextView) root).getText().toString().contains(text))) {
            return type.cast(root);
        }
        // The search is depth first: root before its children, children in index order, and the
        // first match in that order wins. A hidden branch is still walked, but none of its views
        // pass isShown.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SharedPreferences prefs() {
        // The default preferences are where the screens leave the delivery address, point,
        // company, fee, tier and coverage that these tests read.
        return PreferenceManager.getDefaultSharedPreferences(Device.app());
    }

    @Test
    public void draggedMapPointBecomesTheDeliveryAddressAndItsCompanysCategories() {
        SelectLocationActivity map = openMap();
        // With a null text, any shown ShowcaseView counts as the coach mark.
        ShowcaseView coachMark = find(map.getWindow().getDecorView(), ShowcaseView.class, null);
        assertNotNull("the coach mark shows on the first visit", coachMark);
        click(find(coachMark, Button.class, "Entendido"));
        await("the device's address", () -> text(map, R.id.address_textview).equals("Av. José Larco 345"));

        dragMapTo(map, -12.0790, -77.0800, "Av. La Marina 2355");
        // The progress bar for the address lookup is gone once the address has been shown.
        assertEquals(View.GONE, map.findViewById(R.id.address_progress_bar).getVisibility());
        confirm(map);

        CategoriesActivity categories = awaitNext(CategoriesActivity.class);
        // The query is built from the doubles as Java prints them: -12.0790 becomes -12.079 and
        // -77.0800 becomes -77.08, with no trailing zeros.
        assertTrue(backend.received("GET", "/closest_company").get(0).contains("lat=-12.079&lng=-77.08"));
        assertEquals("Av. La Marina 2355", prefs().getString(Constants.SP_DELIVERY_ADDRESS, null));
        // The latitude is kept as a float, which cannot hold -12.079 exactly, hence the 1e-4
        // tolerance.
        assertEquals(-12.079f, prefs().getFloat(Constants.SP_DELIVERY_LAT, 0), 1e-4);
        assertEquals(2, prefs().getInt(Constants.SP_COMPANY_ID, 0));
        // San Miguel's banners: one combo and one ad
        await("the banners", () -> {
            ViewPager pager = categories.findViewById(R.id.combos_pager);
            return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
        });

        // A second openMap in the same test finds no coach mark, so the first dismissal is
        // remembered beyond that activity.
        assertNull("the coach mark shows only once", find(openMap().getWindow().getDecorView(), ShowcaseView.class, null));
    }

    @Test
    public void deliveryTierAndCoverageComeFromTheClosestCompanysTiers() {
        SelectLocationActivity map = openMap();
        // {lat, lng, company, fee, tier, covered}: near San Miguel (first tier), 3 km from
        // Miraflores (middle tier), Arequipa (beyond every tier: highest fee, not covered)
        double[][] points = {{-12.0790, -77.0800, 2, 4, 1, 1}, {-12.1489, -77.0297, 1, 6, 2, 1},
                {-16.3988, -71.5369, 1, 9, 3, 0}};
        // One map activity serves every point. Each round drags, confirms and waits for a new
        // categories screen, and the next round overwrites the stored values.
        for (double[] p : points) {
            dragMapTo(map, p[0], p[1], "Punto " + p[0]);
            confirm(map);
            awaitNext(CategoriesActivity.class);
            assertEquals((int) p[2], prefs().getInt(Constants.SP_COMPANY_ID, 0));
            assertEquals(p[3], prefs().getFloat(Constants.SP_DELIVERY_FEE, 0), 1e-6);
            // The tier is stored as a string of the whole number, so the table's 2.0 is compared
            // as "2", not "2.0".
            assertEquals(String.valueOf((int) p[4]), prefs().getString(Constants.SP_DELIVERY_TIER_SELECTED, null));
            // The sixth column is 1 or 0, and it is turned here into the expected coverage flag.
            assertEquals(p[5] == 1, prefs().getBoolean(Constants.SP_VALID_COMPANY, false));
        }
    }

    @Test
    public void signedInUserGetsPointsCardsAndDeviceTokenSentOnceBeforeCategories() throws Exception {
        signInAna();
        SelectLocationActivity map = openMap();
        await("the device's address", () -> text(map, R.id.address_textview).equals("Av. José Larco 345"));
        // Both confirms come from the same unmoved map, which shows which requests repeat on each
        // visit and which do not.
        for (int visit = 0; visit < 2; visit++) {
            confirm(map);
            awaitNext(CategoriesActivity.class);
        }
        // -12.1211 and -77.0297 are the point of the device's address, sent as Java prints the
        // doubles.
        assertTrue(backend.received("GET", "/closest_company").get(0).contains("lat=-12.1211&lng=-77.0297"));
        // Points and cards are fetched on each of the two confirms, while the device token is
        // posted only once.
        assertEquals(2, backend.received("GET", "/fidelity_points").size());
        assertEquals(2, backend.received("GET", "/credit_cards").size());
        assertEquals(1, backend.received("POST", "/device_tokens").size());
        assertTrue(backend.received("POST", "/device_tokens").get(0).contains("\"device_platform\":\"android\""));
        // Fetching the cards twice still leaves one stored card, with last four 1111, so a second
        // fetch adds no duplicate row.
        assertEquals("1111", BACard.listAll(BACard.class).get(0).getLast_four());
        assertEquals(1, BACard.count(BACard.class));
    }

    @Test
    public void withoutAFixTheUnmovedMapsPositionIsConfirmed() {
        // With both location permissions denied, the screen gets no fix, so the camera stays where
        // the map opened.
        shadowOf(Device.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        SelectLocationActivity map = openMap();
        await("the map's address", () -> text(map, R.id.address_textview).equals("Av. José Larco 345"));
        confirm(map);
        awaitNext(CategoriesActivity.class);
        // The unmoved camera sits at 0.0, 0.0 while the label still shows the placed address, and
        // that point is what gets sent.
        assertTrue(backend.received("GET", "/closest_company").get(0).contains("lat=0.0&lng=0.0"));
    }

    @Test
    public void confirmingOfflineSaysSoAndStaysOnTheMap() {
        SelectLocationActivity map = openMap();
        await("the device's address", () -> text(map, R.id.address_textview).equals("Av. José Larco 345"));
        ConnectivityManager connectivity = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to any code that asks
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        confirm(map);
        await("the offline message", () -> "Por favor, conecta tu dispositivo a Internet.".equals(ShadowToast.getTextOfLatestToast()));
        // No activity is started, so the user stays on the map.
        assertNull(Device.lastStartedActivity());
        assertFalse("the map is usable offline", map.findViewById(R.id.map_loading_layout).isShown());
        // The offline check comes before any request, so nothing reaches the backend and no
        // company is stored.
        assertTrue(backend.received("GET", "/closest_company").isEmpty());
        assertFalse(prefs().contains(Constants.SP_COMPANY_ID));
    }

    @Test
    public void aMapLeftBeforeAnyFixStopsFollowingTheLocation() {
        // The fix is taken away and kept, so the screen starts without one and this fix can arrive
        // after the screen is gone.
        Location fix = forgetLastFix();
        // The screen is built through a controller rather than Device.show so the test can drive
        // pause, stop and destroy itself.
        ActivityController<SelectLocationActivity> screen = Robolectric.buildActivity(SelectLocationActivity.class,
                new Intent(Device.app(), SelectLocationActivity.class)).setup();
        // Runs the work the opening screen posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
        // Each call takes one started service off Robolectric's queue, so the empty loop drains
        // every service started so far. The final check then sees only services started after this
        // point.
        while (shadowOf(Device.app()).getNextStartedService() != null) {
            // the address lookups of the map's own camera stops
        }
        // The fix arrives only after destroy, and the null check below shows that it started no
        // service.
        shadowOf(locationManager()).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }
}
