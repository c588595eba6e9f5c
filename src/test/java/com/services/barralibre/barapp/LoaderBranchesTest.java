/*
 * Tests the start screen's branches. Each test either reaches the categories screen after one
 * /closest_company request, or ends on the map screen having sent none. They cover being offline,
 * location turned off, permission refused or granted, a device with no last fix, and a fix with no
 * address. Each test sets up the device shadows before opening the start screen, because the
 * branch is chosen as the screen starts.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.services.barralibre.stubs.host.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start's branches when the device is offline, its location is off or not permitted, it has
 * no last fix, or its fix has no address.
 */
public class LoaderBranchesTest extends JobFixture {

    private static InitialLoaderActivity openLoader() {
        return (InitialLoaderActivity) Device.show(new Intent(Device.app(), InitialLoaderActivity.class));
    }

    @Test
    public void offlineShowsRetryAndRetryingOnlineReachesCategories() {
        ConnectivityManager connectivity = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is saved so it can be restored before the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        InitialLoaderActivity loader = openLoader();
        // Offline, the start screen shows a toast, shows the retry button and hides the progress
        // bar.
        assertEquals("Por favor, conecta tu dispositivo a Internet...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, loader.findViewById(R.id.initial_retry_button).getVisibility());
        assertEquals(View.INVISIBLE, loader.findViewById(R.id.initial_progress_bar).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(loader.findViewById(R.id.initial_retry_button));
        // The retry button hides itself as soon as it is tapped, and awaitNext then waits for the
        // categories screen to open.
        assertEquals(View.INVISIBLE, loader.findViewById(R.id.initial_retry_button).getVisibility());
        awaitNext(CategoriesActivity.class);
        // Exactly one company lookup is expected, because the offline attempt sent none.
        assertEquals(1, backend.received("GET", "/closest_company").size());
    }

    @Test
    public void locationOffOffersToPickThePointOnTheMap() {
        LocationManager location = (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and network providers are turned off, so no location source is on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        InitialLoaderActivity loader = openLoader();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("La ubicación de tu dispositivo está desactivada.", shadowOf(dialog).getMessage().toString());
        // The dialog's negative button is the "Elegir en el mapa" choice.
        assertEquals("Elegir en el mapa", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

        next(SelectLocationActivity.class);
        assertTrue(loader.isFinishing());
        // Choosing the map screen finishes the start screen and sends no company lookup.
        assertTrue(backend.received("GET", "/closest_company").isEmpty());
    }

    @Test
    public void locationPermissionIsExplainedAndItsRefusalLeadsToTheMap() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both fine and coarse location are denied, so the start screen must ask for permission.
        shadowOf(Device.app()).denyPermissions(location);

        // closing the explanation
        InitialLoaderActivity loader = openLoader();
        // The explanation is a framework fragment found by its tag "gpsPermission".
        PermissionRequestDialog explanation = (PermissionRequestDialog) loader.getFragmentManager().findFragmentByTag("gpsPermission");
        assertEquals("¿Deseas tu pedido al toque?", ((android.widget.TextView) explanation.getView()
                .findViewById(R.id.permission_title_textview)).getText().toString());
        // Closing the explanation without accepting also leads to the map screen.
        click(explanation.getView().findViewById(R.id.close_permission_dialog_image_button));
        next(SelectLocationActivity.class);
        assertTrue(loader.isFinishing());

        // accepting it, then refusing the system's request
        loader = openLoader();
        click(((PermissionRequestDialog) loader.getFragmentManager().findFragmentByTag("gpsPermission"))
                .getView().findViewById(R.id.permission_accept_button));
        // Accepting sends a permission request with the loader's own request code.
        assertEquals(InitialLoaderActivity.MY_PERMISSIONS_REQUEST_LOCATION, shadowOf(loader).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Device.lastStartedActivity().getAction());
        // The refusal is delivered by calling the callback directly with PERMISSION_DENIED.
        loader.onRequestPermissionsResult(InitialLoaderActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{location[0]}, new int[]{PackageManager.PERMISSION_DENIED});
        next(SelectLocationActivity.class);

        // accepting it and granting the system's request
        loader = openLoader();
        click(((PermissionRequestDialog) loader.getFragmentManager().findFragmentByTag("gpsPermission"))
                .getView().findViewById(R.id.permission_accept_button));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Device.lastStartedActivity().getAction());
        // The permissions are granted before the callback is called, so any check made afterwards
        // passes.
        shadowOf(Device.app()).grantPermissions(location);
        loader.onRequestPermissionsResult(InitialLoaderActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{location[0]}, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitNext(CategoriesActivity.class);
        assertEquals(1, backend.received("GET", "/closest_company").size());
    }

    @Test
    public void withoutALastFixTheFirstUpdateLeadsToCategories() {
        // The fix is removed from both providers but kept here, so it can be sent later as a
        // location update.
        Location fix = forgetLastFix();
        openLoader();
        // The looper is idled so the start screen registers for updates before the fix arrives.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(locationManager()).simulateLocation(fix);
        awaitNext(CategoriesActivity.class);
        // The company lookup carries the latitude of the update, -12.1211.
        assertTrue(backend.received("GET", "/closest_company").get(0).contains("lat=-12.1211"));
    }

    @Test
    public void aFixWithoutAnAddressLeadsToTheMap() {
        // The same point with a null address leads to the map screen, and no company lookup is
        // sent.
        Device.placeAt(-12.1211, -77.0297, null);
        InitialLoaderActivity loader = openLoader();
        awaitNext(SelectLocationActivity.class);
        assertTrue(loader.isFinishing());
        assertTrue(backend.received("GET", "/closest_company").isEmpty());
    }
}
