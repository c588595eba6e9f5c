/*
 * Startup screen that finds the user's location and loads the data needed before the categories
 * screen. It checks for internet, an enabled location provider and the fine-location permission,
 * then connects a GoogleApiClient and takes the last known fix or the first update. That fix goes
 * to FetchAddressIntentService, whose answer arrives in AddressResultReceiver. A found address
 * starts CompaniesTask, and the callback interfaces implemented here continue through user info, a
 * one-time device token and the card list to the categories screen. A denied permission or a
 * failed address lookup sends the user to SelectLocationActivity, which the disabled-providers
 * dialog also offers.
 */
package com.services.barralibre.barapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.asynctask.CardListTask;
import com.services.barralibre.barapp.asynctask.CompaniesTask;
import com.services.barralibre.barapp.asynctask.DeviceTokenTask;
import com.services.barralibre.barapp.asynctask.UserInfoTask;
import com.services.barralibre.barapp.entities.BACard;
import com.services.barralibre.barapp.entities.BAConfiguration;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.barapp.entities.Category;
import com.services.barralibre.barapp.entities.Combo;
import com.services.barralibre.barapp.entities.Product;
import com.services.barralibre.barapp.entities.Schedule;
import com.services.barralibre.barapp.interfaces.OnCardListRetrieved;
import com.services.barralibre.barapp.interfaces.OnCompanySelected;
import com.services.barralibre.barapp.interfaces.OnFidelityPointsRetrieved;
import com.services.barralibre.barapp.interfaces.OnPermissionDecided;
import com.services.barralibre.barapp.services.FetchAddressIntentService;

/**
 * Receives location fixes and API-client connection events itself, and the results of the company,
 * user-info and card tasks and of the permission dialog through the implemented interfaces.
 */
public class InitialLoaderActivity extends Activity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnCompanySelected, OnFidelityPointsRetrieved, OnCardListRetrieved, OnPermissionDecided {

    /**
     * Request code passed to ActivityCompat.requestPermissions in permissionWasAccepted and
     * matched in onRequestPermissionsResult, which ignores other codes.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * Created anew by each request_current_location call and null until then, which onDestroy
     * checks.
     */
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Passed to FetchAddressIntentService with the fix and replaced on each location request.
     */
    public AddressResultReceiver mResultReceiver;
    /**
     * Address text from a successful lookup, later saved as the delivery address.
     */
    private String retrieved_address;
    /**
     * Boxed so it stays null until the first fix; onLocationChanged reads a null latitude as "no
     * lookup started yet", and goToCategories stores both coordinates.
     */
    private Double retrieved_lat;
    private Double retrieved_long;
    private SupportMapFragment mMap;
    private Tracker mTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_loader);
        initial_setup();
    }

    /**
     * Runs on create and on each retry. Without internet it only shows the retry button; with it,
     * location is requested only when a provider is enabled, and otherwise the dialog of
     * validate_location_enabled takes over.
     */
    private void initial_setup() {
        setupInitialPreferredPaymentMethod();
        if(AvailableConnection.internetConnection(this)) {
            if (validate_location_enabled()){
                checkLocationPermission();
            }
        }
        else {
            setupRetry();
            AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet...",this);
        }
    }

    /**
     * Seeds "pos" only when nothing usable is stored: a missing key reads as "" and becomes "pos",
     * while any stored value stays as it is.
     */
    private void setupInitialPreferredPaymentMethod() {
        if(PreferenceManager.getDefaultSharedPreferences(this).getString("sp_payment_method_selected","").equals("")){
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("sp_payment_method_selected","pos").apply();
        }
    }

    /**
     * Returns whether the fine-location permission is already held; if so the location request
     * starts at once, otherwise the explaining dialog is shown and the system prompt waits for the
     * user's choice there.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
            return false;
        } else {
            request_current_location();
            return true;
        }
    }

    /**
     * The texts and icon travel as fragment arguments; the OnPermissionDecided methods below
     * handle the user's choice.
     */
    private void showPermissionDialog() {
        FragmentManager fm = getFragmentManager();
        PermissionRequestDialog permissionRequestDialog = new PermissionRequestDialog();
        Bundle bundle = new Bundle();
        bundle.putString("permission_title", "¿Deseas tu pedido al toque?");
        bundle.putString("permission_subtitle", "Para ello necesitamos acceso a tu ubicación para llegar rápido y sin problemas.");
        bundle.putInt("permission_icon", R.drawable.ic_permission_gps);
        permissionRequestDialog.setArguments(bundle);
        permissionRequestDialog.show(fm, "gpsPermission");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-reads the real permission state instead of relying only on the result
                    // array before starting the location request.
                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        request_current_location();
                    }
                }
                else {
                    // A refusal and a cancelled prompt, whose arrays are empty, both lead to
                    // picking the location on the map.
                    goToSelectLocation();
                }
            }
        }
    }

    /**
     * Swaps the spinner for the retry button when there is no connection.
     */
    private void setupRetry() {
        findViewById(R.id.initial_progress_bar).setVisibility(View.INVISIBLE);
        findViewById(R.id.initial_retry_button).setVisibility(View.VISIBLE);
    }

    /**
     * Undoes setupRetry and runs the whole setup again; the payment-method seed keeps any value
     * stored on the first pass.
     */
    public void try_again_request(View view) {
        findViewById(R.id.initial_retry_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.initial_progress_bar).setVisibility(View.VISIBLE);
        initial_setup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupAnalyticsForPage("Página inicial de obtención de ubicación");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only once a location was asked for.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Called from onCompanyRetrieved, only when a user is logged in.
     */
    public void requestUserInfo() {
        UserInfoTask u_task = new UserInfoTask(this);
        u_task.execute();
    }

    /**
     * Empties the stored categories, products, combos, configuration, schedules and cards. Both
     * paths to the categories screen call it: the guest path just before leaving, the logged-in
     * path before CardListTask starts, so anything that task stores is not wiped afterward.
     */
    public void resetInventory() {
        Category.deleteAll(Category.class);
        Product.deleteAll(Product.class);
        Combo.deleteAll(Combo.class);
        BAConfiguration.deleteAll(BAConfiguration.class);
        Schedule.deleteAll(Schedule.class);
        BACard.deleteAll(BACard.class);
    }

    @Override
    public void onCompanyRetrieved() {
        // Guests skip user info, token and cards and go straight on with an emptied inventory.
        if(BAUser.isUserLoggedin())
            requestUserInfo();
        else {
            resetInventory();
            goToCategories();
        }
    }

    @Override
    public void onFidelityPointsRetrieved() {
        resetInventory();
        SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 0 is also the default for a missing key, so the token is sent only on the first pass;
        // the flag becomes 1 right after the task starts, whatever its outcome.
        if(shPref.getInt(Constants.SP_FIRST_TIME_SENT_TOKEN, 0) == 0){
            String device_token = FirebaseInstanceId.getInstance().getToken();
            new DeviceTokenTask(device_token, "android", this).execute();
            shPref.edit().putInt(Constants.SP_FIRST_TIME_SENT_TOKEN,1).apply();
        }
        requestUserCards();
    }


    private void requestUserCards() {
        new CardListTask(this).execute();
    }

    /**
     * Last step of the logged-in path.
     */
    @Override
    public void onCardListRetrievedSuccessfully() {
        goToCategories();
    }

    @Override
    public void permissionWasAccepted() {
        setupAnalyticsForPage("Aceptar ver permiso de localización");
        // The answer arrives in onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_LOCATION.
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                MY_PERMISSIONS_REQUEST_LOCATION);
    }

    @Override
    public void permissionWasDiscarded() {
        setupAnalyticsForPage("Rechazar ver permiso de localización");
        goToSelectLocation();
    }

    /**
     * Uses the coordinates of the fix that produced the address; both are set before the address
     * service starts.
     */
    public void requestClosestCompany() {
        new CompaniesTask(this, retrieved_lat, retrieved_long).execute();
    }

    /**
     * Records a screen view under pageName; called on each resume and for both answers of the
     * permission dialog.
     */
    private void setupAnalyticsForPage(String pageName) {
        mTracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(pageName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void goToCategories() {
        Intent myIntent  = getIntent();
        Intent intent = new Intent(this, CategoriesActivity.class);
        // Forwards the flag and order id only when the launching intent has nps_push: nps_push
        // true with order_id 42 passes both on, and a missing order_id becomes 0.
        if (myIntent.hasExtra("nps_push")) {
            Boolean nps_push = myIntent.getExtras().getBoolean("nps_push", false);
            Integer order_id = 0;
            order_id = myIntent.getExtras().getInt("order_id", 0);
            intent.putExtra("nps_push", nps_push);
            intent.putExtra("order_id", order_id);
        }
        // Saves the address and coordinates as delivery data; the doubles are narrowed to float,
        // so -12.0463731 is kept as about -12.046373.
        SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(this);
        shPref.edit().putString(Constants.SP_DELIVERY_ADDRESS,this.retrieved_address).apply();
        shPref.edit().putFloat(Constants.SP_DELIVERY_LAT,this.retrieved_lat.floatValue()).apply();
        shPref.edit().putFloat(Constants.SP_DELIVERY_LNG,this.retrieved_long.floatValue()).apply();


        // Starting both together puts SelectLocationActivity under CategoriesActivity in the back
        // stack, so going back from categories lands on the location picker; finish drops this
        // loader from the stack.
        Intent[] intentArray = new Intent[2];
        intentArray[0] = new Intent(this,SelectLocationActivity.class);
        intentArray[1] = intent;

        startActivities(intentArray);
        finish();
    }

    private void request_current_location() {
        // The receiver must exist before connecting, because onConnected may hand it to the
        // address service right away.
        mResultReceiver = new AddressResultReceiver(new Handler());
        buildGoogleApiClient();
        mGoogleApiClient.connect();
    }

    private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    private void start_background_animation() {
        // UI Aesthetics
        ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.initial_progress_bar);
        int colorError = 0xffFF0000;
        mProgressBar.getIndeterminateDrawable().setColorFilter(colorError, PorterDuff.Mode.MULTIPLY);
        findViewById(R.id.initial_progress_bar).setVisibility(View.VISIBLE);

        AnimationDrawable anim = (AnimationDrawable) findViewById(R.id.activity_initial_loader_container).getBackground();
        anim.setEnterFadeDuration(2000);
        anim.setExitFadeDuration(2000);
        anim.start();
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Without fine or coarse permission nothing happens: no fix is read and no updates are
        // requested.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Null when the device has no cached fix; then the first update in onLocationChanged
        // starts the lookup instead.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            setupNewLocation(location);
        }

        // Asks for updates every 5 s, at most every 3 s, at balanced power; onLocationChanged
        // removes them after the first callback.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000L);
        mLocationRequest.setFastestInterval(3000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Stores the coordinates, logs them, and starts FetchAddressIntentService with the Location
     * and the receiver as extras, so the service's result can reach AddressResultReceiver.
     */
    private void setupNewLocation(Location location) {
        retrieved_lat = location.getLatitude();
        retrieved_long = location.getLongitude();
        trackLocationAcquired();
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", location);
        startService(intent);
    }

    private void trackLocationAcquired() {
        mTracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        // The event action carries the coordinates as text, for example "-12.05,-77.04".
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Click")
                .setAction(retrieved_lat + "," + retrieved_long)
                .setLabel("Ubicación seleccionada")
                .build());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("onConnectionSuspended", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("onConnectionFailed", "onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stops updates at the first callback. Its location is used only when no last known
        // location started the address lookup.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        if (retrieved_lat == null) {
            setupNewLocation(location);
        }
    }


    /**
     * Returns true when the GPS or network provider is on, and each check counts as false if it
     * throws. With both off it shows a dialog offering the location settings or the map picker and
     * returns false, so initial_setup stops there.
     */
    public boolean validate_location_enabled(){
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception ex){}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){}

        if(!(gps_enabled || network_enabled)){
            AlertDialog.Builder dialog_builder = new AlertDialog.Builder ( this );
            dialog_builder.setMessage (getResources().getString(R.string.gps_network_not_enabled));
            dialog_builder.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    InitialLoaderActivity.this.startActivity(myIntent);
                }
            });
            dialog_builder.setNegativeButton(getString(R.string.GoToMap), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goToSelectLocation();
                }
            });
            dialog_builder.create().show();
            return false;

        }
        return true;
    }

    /**
     * Finishing the loader means going back from the map picker does not return here.
     */
    private void goToSelectLocation() {
        Intent intent = new Intent(this, SelectLocationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Built with a Handler created on the UI thread in request_current_location, so
     * onReceiveResult runs on that thread.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Store the address and look up the closest company, or log the error sent from the
            // intent service and let the user pick the point on the map.
            if (resultCode == 0) {
                // Result code 0 is the success case; the text stored here is the address
                // goToCategories saves.
                InitialLoaderActivity.this.retrieved_address = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
                requestClosestCompany();

            } else {
                Log.d("Error", resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY"));
                goToSelectLocation();
            }

        }
    }








}
