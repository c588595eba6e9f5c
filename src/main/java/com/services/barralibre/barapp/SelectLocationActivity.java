/*
 * Lets the user choose a delivery location on a map and then moves on to the category screen. When
 * the map is ready, setUpMap adds camera listeners. If fine location permission is held, it also
 * connects a GoogleApiClient, which moves the camera to the first location fix. Each fix or camera
 * stop stores retrieved_lat and retrieved_long and starts FetchAddressIntentService, which sends
 * the address back to AddressResultReceiver. requestClosestCompany starts a chain of tasks whose
 * callbacks (onCompanyRetrieved, onFidelityPointsRetrieved, onCardListRetrievedSuccessfully) end
 * in goToCategoryList, which saves the address and coordinates to shared preferences.
 */
package com.services.barralibre.barapp;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.Fonts;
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
import com.services.barralibre.barapp.interfaces.OnRatingSubmitted;
import com.services.barralibre.barapp.services.FetchAddressIntentService;

public class SelectLocationActivity extends AppCompatActivity implements com.google.android.gms.location.LocationListener,
	  GoogleApiClient.ConnectionCallbacks,
	  GoogleApiClient.OnConnectionFailedListener,OnMapReadyCallback
		, OnCompanySelected, OnFidelityPointsRetrieved, OnRatingSubmitted, OnCardListRetrieved
{


	private ImageButton map_marker_button;
	GoogleApiClient mGoogleApiClient;
	LocationRequest mLocationRequest;
	private TextView address_text_view;
	private ProgressBar address_progress_bar;
	/**
	 * Receiver for data sent from FetchAddressIntentService.
	 */
	public AddressResultReceiver mResultReceiver;
	/**
	 * Latitude and longitude of the most recent camera target or location fix; both are null until
	 * setupNewLocation first runs.
	 */
	private Double retrieved_lat;
	private Double retrieved_long;
	private GoogleMap gMap;
	private SupportMapFragment mMap;
	private Tracker mTracker;

	/**
	 * A subclass of ResultReceiver used to receive the results of the address lookup.
	 */
	class AddressResultReceiver extends ResultReceiver {
		public AddressResultReceiver(Handler handler) {
			super(handler);
		}

		/**
		 *  Receives data sent from FetchAddressIntentService and updates the UI.
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// A result code of 0 is the success path; any other code only logs the message under
			// the same key.
			if (resultCode == 0) {
				// This key must match the one FetchAddressIntentService uses when it fills the
				// result bundle.
				String mAddressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
				address_text_view.setText(mAddressOutput);
				address_progress_bar.setVisibility(View.GONE);
			} else {
				Log.d("Error",resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY"));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_location);
		// The Handler is created on the thread running onCreate, so onReceiveResult runs there and
		// can touch the address views directly.
		mResultReceiver = new AddressResultReceiver(new Handler());
		setupUI();
		setUpMapIfNeeded();
		setupActionBar();
		showCoachMarksFirstTime();
		handleOrigin(getIntent());
	}

	private void handleOrigin(Intent intent){
		// Only intents carrying the "nps_push" extra open the rating dialog; getInt returns 0 if
		// "order_id" is absent.
		if(intent.hasExtra("nps_push")){
			final Integer order_id;
			order_id = intent.getExtras().getInt("order_id");

			Handler handler = new Handler();
			// The dialog opens 2000 ms after onCreate rather than at once.
			handler.postDelayed(new Runnable() {
				public void run() {
					openDialog(order_id);

				}
			}, 2000);
		}
	}

	@Override
	public void onRatingSubmitted() {
		// Hides the loading overlay and shows a fresh OrderRatingDialog with no order_id argument.
		showLoadingAnimation(false);
		FragmentManager fm = getFragmentManager();
		OrderRatingDialog dialog = new OrderRatingDialog();
		dialog.show(fm, "orderRating");
	}


	@Override
	public void onCardListRetrievedSuccessfully() {
		goToCategoryList();
	}

	private void setupAnalytics(){
		mTracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
		// Runs from onResume, so a screen view is sent each time the activity returns to the
		// foreground.
		mTracker.setScreenName("Página de selección de ubicación");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void setupUI(){
		address_progress_bar = (ProgressBar) findViewById(R.id.address_progress_bar);

		address_text_view = (TextView) findViewById(R.id.address_textview);
		address_text_view.setTypeface(Fonts.allerLightRegularFont(this));
		map_marker_button = (ImageButton) findViewById(R.id.map_marker_button);
		((ImageButton) findViewById(R.id.map_marker_button)).setBackgroundResource(R.drawable.marker_map_button);
	}

	private void showCoachMarksFirstTime(){
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTextSize(getResources().getDimension(R.dimen.abc_text_size_body_1_material));
		paint.setColor(Color.WHITE);
		paint.setTypeface(Fonts.allerRegularFont(this));

		TextPaint paint2 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint2.setTextSize(getResources().getDimension(R.dimen.abc_text_size_body_1_material));
		// Alpha 179 of 255 gives white at about 70% opacity; this paint is used for the title,
		// while the opaque white paint is used for the content text.
		paint2.setColor(Color.argb(179,255,255,255));
		paint2.setTypeface(Fonts.allerRegularFont(this));


		Button button = (Button) getLayoutInflater().inflate(R.layout.showcase_custom_button, null);
		button.setTypeface(Fonts.allerRegularFont(this));
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		float dpi_conversion_value = getResources().getDisplayMetrics().density;

		// Converts 12 dp to pixels; for example, a density of 2.0 gives a 24 px margin on each
		// side of the end button.
		int margin = (int) (12*dpi_conversion_value);

		lps.setMargins(margin, margin, margin, margin);

		// Showcase target slightly below the screen centre, where the map marker sits
		Target lg_target = new Target() {
			@Override
			public Point getPoint() {
				Display display= getWindowManager().getDefaultDisplay();
				Point point = new Point();
				display.getSize(point);
				int width = point.x;
				int height = point.y;
				int targetX = width/2;
				// On a 1080 x 1920 display the target is (540, 980), i.e. 20 px below the exact
				// centre.
				int targetY = (height/2)+20;
				return new Point(targetX, targetY);
			}
		};

		// singleShot(45) makes the library show this showcase only once for that id, so later
		// launches skip it.
		ShowcaseView material = new ShowcaseView.Builder(this)
				.setTarget(lg_target)
				.withMaterialShowcase()
				.setContentTextPaint(paint)
				.setContentTitle("Ubicación de envío")
				.setContentText("Mueve el mapa y marca tu ubicación")
				.hideOnTouchOutside()
				.setContentTitlePaint(paint2)
				.singleShot(45)
				.replaceEndButton(button)
				.setStyle(R.style.BACustomShowcaseTheme)
				.build();
		material.setButtonPosition(lps);
		material.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
		material.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
		material.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
	}

	private void setupActionBar(){
		ActionBar action_bar = getSupportActionBar();
		action_bar.setDisplayShowTitleEnabled(false);
		action_bar.setDisplayShowCustomEnabled(true);
		action_bar.setDisplayHomeAsUpEnabled(false);
		View actionBarCustomView = LayoutInflater.from(this).inflate(R.layout.titleview, null);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) actionBarCustomView.findViewById(R.id.title)).setLayoutParams(rl);
		((TextView) actionBarCustomView.findViewById(R.id.title)).setText(("Marca tu ubicación").toUpperCase());
		((TextView) actionBarCustomView.findViewById(R.id.title)).setTypeface(Fonts.allerRegularFont(this));
		((TextView) actionBarCustomView.findViewById(R.id.title)).setTextSize(14);
		action_bar.setCustomView(actionBarCustomView);
		// Once setCustomView has run, the custom view's parent is the Toolbar; zeroing its padding
		// and content insets lets the title span the full width.
		Toolbar parent =(Toolbar) actionBarCustomView.getParent();
		parent.setPadding(0, 0, 0, 0);
		parent.setContentInsetsAbsolute(0,0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupAnalytics();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client exists only when the location permission was held.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	private void setUpMapIfNeeded(){
		if (mMap== null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		}
		// getMapAsync calls back onMapReady on this activity, which stores the map and runs
		// setUpMap.
		mMap.getMapAsync(this);
	}

	private void setUpMap() {
		// Without the permission, no client is built, so mGoogleApiClient stays null and the map
		// only reacts to manual camera moves.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			gMap.setMyLocationEnabled(true);
			buildGoogleApiClient();
			mGoogleApiClient.connect();
		}
		// These listeners are registered whether or not permission was granted.
		gMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
			@Override
			public void onCameraMoveStarted(int reason) {
				// While the camera moves, the centre marker plays expand_in; it plays expand_out
				// when the camera stops.
				map_marker_button.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand_in));
			}
		});
		gMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				map_marker_button.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand_out));
				// The spinner stays visible until AddressResultReceiver gets a success result and
				// hides it.
				address_progress_bar.setVisibility(View.VISIBLE);
				Location cameraLocation = new Location("cameraLocation");
				cameraLocation.setLatitude(gMap.getCameraPosition().target.latitude);
				cameraLocation.setLongitude(gMap.getCameraPosition().target.longitude);
				// The camera target becomes the selected location, so whatever point sits under
				// the centre marker is what gets geocoded and later saved.
				setupNewLocation(cameraLocation);
			}
		});
		setupMyLocationButton();
	}
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	@Override
	public void onConnected(Bundle bundle) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// getLastLocation may return null, for example when no fix is cached yet, in which
			// case only the update request below supplies a location.
			Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			if (mLastLocation != null) {
				setupNewLocation(mLastLocation);
			}
			mLocationRequest = new LocationRequest();
			// Requests updates every 5000 ms, accepting them as often as every 3000 ms, at
			// balanced power accuracy.
			mLocationRequest.setInterval(5000);
			mLocationRequest.setFastestInterval(3000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}
	}
	@Override
	public void onConnectionSuspended(int i) {
		Log.d("onConnectionSuspended","onConnectionSuspended");
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		Log.d("onConnectionFailed", "onConnectionFailed");
	}

	// Moves the map's built-in "my location" button (view id 2) to the bottom of the map
	private void setupMyLocationButton() {
		RelativeLayout.LayoutParams MyLocationButtonParams = null;
		SupportMapFragment m = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		View main_view = m.getView();
		View mylocation_button = main_view.findViewById(Integer.parseInt("2"));
		MyLocationButtonParams = (RelativeLayout.LayoutParams) mylocation_button.getLayoutParams();
		// Passing 0 removes the top-alignment rule so that the bottom rule takes effect; the
		// margins are 30 px from the right and bottom.
		MyLocationButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		MyLocationButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		MyLocationButtonParams.setMargins(0, 0, 30, 30);
	}

	@Override
	public void onLocationChanged(Location location) {
		setupLocationCamera(location);
		setupNewLocation(location);
		// Updates stop after the first fix, so the camera jumps to the device only once; after
		// that, camera idle events drive the selection.
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}

	private void trackLocationSelected(){
		mTracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
		// The event action is the coordinates joined by a comma, for example "19.43,-99.13".
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Click")
				.setAction(retrieved_lat + "," + retrieved_long)
				.setLabel("Ubicación seleccionada")
				.build());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void requestClosestCompany(View view){
		showLoadingAnimation(true);
		trackLocationSelected();
		// Passes the current coordinates to CompaniesTask; the result comes back through
		// onCompanyRetrieved.
		new CompaniesTask(this,retrieved_lat,retrieved_long).execute();
	}
	public void requestUserInfo(){
		new UserInfoTask(this).execute();
	}
	@Override
	public void onFidelityPointsRetrieved() {
		showLoadingAnimation(false);
		resetInventory();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing preference reads as 0, so the device token is sent on the first call and the
		// flag is then set to 1 to stop later sends.
		boolean firstTime = prefs.getInt(Constants.SP_FIRST_TIME_SENT_TOKEN, 0) == 0;
		if(firstTime){
			String device_token = FirebaseInstanceId.getInstance().getToken();
			new DeviceTokenTask(device_token,"android",this).execute();
			prefs.edit().putInt(Constants.SP_FIRST_TIME_SENT_TOKEN, 1).apply();
		}
		// The card list result comes back through onCardListRetrievedSuccessfully, which opens the
		// category list.
		requestUserCards();
	}
	public void showLoadingAnimation(Boolean loading){
		if(loading){
			findViewById(R.id.map_loading_layout).setVisibility(View.VISIBLE);
			((LoadingLayout)findViewById(R.id.map_loading_layout)).startLoadingAnimation();
		}
		else{
			findViewById(R.id.map_loading_layout).setVisibility(View.INVISIBLE);
			((LoadingLayout)findViewById(R.id.map_loading_layout)).stopAndRemove();
		}
	}
	private void requestUserCards() {
		new CardListTask(this).execute();
	}
	public void goToCategoryList(){
		// Concatenating with an empty string turns the TextView's CharSequence into a String; this
		// is whatever address was last shown.
		String current_delivery_address = ""+address_text_view.getText();
		Intent intent = new Intent(this,CategoriesActivity.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putString(Constants.SP_DELIVERY_ADDRESS, current_delivery_address).apply();
		// retrieved_lat and retrieved_long must already be set, because floatValue is called on
		// them; they are stored as floats in preferences.
		prefs.edit().putFloat(Constants.SP_DELIVERY_LAT, retrieved_lat.floatValue()).apply();
		prefs.edit().putFloat(Constants.SP_DELIVERY_LNG, retrieved_long.floatValue()).apply();
		startActivity(intent);
	}
	private void setupNewLocation(Location location){
		// Every fix and every camera stop overwrites the stored coordinates, so the last one
		// before the button press is what gets used.
		retrieved_lat = location.getLatitude();
		retrieved_long = location.getLongitude();
		Intent intent = new Intent(this, FetchAddressIntentService.class);
		intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
		intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", location);
		startService(intent);
	}
	private void setupLocationCamera(Location location){
		LatLng my_lat_lng = new LatLng(location.getLatitude(), location.getLongitude());
		// Zoom level 17 shows the area around the fix at street scale.
		gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(my_lat_lng, 17));

	}
	public void openDialog(Integer order_id){
		FragmentManager fm = getFragmentManager();
		OrderRatingDialog dialog = new OrderRatingDialog();
		Bundle b = new Bundle();
		b.putInt("order_id", order_id);
		dialog.setArguments(b);
		// The dialog cannot be dismissed with back or outside taps, so only the dialog's own
		// actions close it.
		dialog.setCancelable(false);
		dialog.show(fm, "orderRating");
	}
	@Override
	public void onMapReady(GoogleMap googleMap) {
		gMap = googleMap;
		setUpMap();
	}
	@Override
	public void onCompanyRetrieved() {
		// Logged-in users go through the user-info and card requests first; guests clear the
		// inventory and go straight to the categories.
		if(BAUser.isUserLoggedin()){
			requestUserInfo();

		}
		else {
			showLoadingAnimation(false);
			resetInventory();
			goToCategoryList();
		}
	}
	public void resetInventory(){
		// Deletes all stored rows of these six entity types, so the next screen starts from empty
		// local stores.
		Category.deleteAll(Category.class);
		Product.deleteAll(Product.class);
		Combo.deleteAll(Combo.class);
		BAConfiguration.deleteAll(BAConfiguration.class);
		Schedule.deleteAll(Schedule.class);
		BACard.deleteAll(BACard.class);
	}

}
