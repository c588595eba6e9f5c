package com.services.barralibre.barapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.barapp.entities.Schedule;
import com.services.barralibre.stubs.backend.BackendServer;
import com.services.barralibre.stubs.host.Device;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the job tests: the backend replacement on loopback, reset before each test, and
 * the device placed in Miraflores (company 1), as the start host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobFixture {

    protected static final String ANA_TOKEN = "ana-7f3c9e21b4d8";

    protected BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start();
        backend.reset();
        Device.placeAt(-12.1211, -77.0297, "Av. José Larco 345");
    }

    protected static LocationManager locationManager() {
        return (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device forgets its last fix, as a phone that has none yet; the fix is returned for a later update. */
    protected static Location forgetLastFix() {
        Location fix = locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        return fix;
    }

    /** Waits, letting the app's time pass, until done holds; fails after 20 s. */
    protected static void await(String what, BooleanSupplier done) {
        assertTrue("timed out waiting for " + what, Device.waitUntil(done, 20000));
    }

    /** Signs Ana in the way SessionTask does: the session reply's user and token are stored. */
    protected static void signInAna() throws Exception {
        JSONObject reply = new JSONObject(RequestHelper.obtainResponsePostNoAuthentication(
                Constants.BASE_URL + "/sessions/",
                new StringEntity("{\"session\":{\"fb_auth\":\"fb-token-ana\"}}", "UTF-8")));
        JSONObject user = reply.getJSONObject("data").getJSONObject("user");
        BAUser.storeUserObject(user);
        BAUser.storeAuthToken(user.getString("authentication_token"), Device.app());
    }

    /** The activity the app started last, shown as the device would. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = Device.lastStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return type.cast(Device.show(intent));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(View view) {
        assertTrue("not clickable: " + view, view.performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static boolean shows(Activity activity, String text) {
        List<String> texts = Device.visibleTexts(activity);
        for (String shown : texts) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    protected static int childCount(View view) {
        return view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() : 0;
    }

    /** Waits until the app starts an activity, checks it is a T and shows it as the device would. */
    protected static <T extends Activity> T awaitNext(Class<T> type) {
        final Intent[] started = new Intent[1];
        await(type.getSimpleName(), () -> (started[0] = Device.lastStartedActivity()) != null);
        assertTrue("expected " + type.getSimpleName() + ", got " + started[0],
                started[0].getComponent() != null && started[0].getComponent().getClassName().equals(type.getName()));
        return type.cast(Device.show(started[0]));
    }

    /** Opens the categories screen's drawer with the home button and taps the entry named name. */
    protected static void openDrawerItem(CategoriesActivity categories, String name) {
        shadowOf(categories).clickMenuItem(android.R.id.home);
        shadowOf((android.widget.ListView) categories.findViewById(R.id.categories_drawer_list))
                .clickFirstItemContainingText(name);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Stores Miraflores as CompaniesTask does for the fixture's fix (company 1, fee 3, minimum 30,
     * covered, lowest tier), then shows the categories screen once its grid, combos and the seven
     * schedules are stored.
     */
    protected static CategoriesActivity showCategories() {
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putInt(Constants.SP_COMPANY_ID, 1)
                .putFloat(Constants.SP_DELIVERY_FEE, 3f).putFloat(Constants.SP_MINIMUM_AMOUNT, 30f)
                .putBoolean(Constants.SP_VALID_COMPANY, true)
                .putString(Constants.SP_DELIVERY_TIER_SELECTED, Constants.DELIVERY_LOWEST_VALUE).apply();
        CategoriesActivity categories = (CategoriesActivity) Device.show(new Intent(Device.app(), CategoriesActivity.class));
        await("categories, banners and schedules", () -> childCount(categories.findViewById(R.id.categories_grid)) == 4
                && ((ViewPager) categories.findViewById(R.id.combos_pager)).getAdapter() != null
                && Schedule.count(Schedule.class) == 7);
        return categories;
    }

    /** Taps the category at position in the grid and shows the products screen it starts. */
    protected static ProductsListActivity openCategory(CategoriesActivity categories, int position) {
        GridView grid = categories.findViewById(R.id.categories_grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return next(ProductsListActivity.class);
    }

    /** The view of the combo or ad banner at position in the categories screen's pager. */
    protected static View comboPage(CategoriesActivity categories, int position) {
        ViewPager pager = categories.findViewById(R.id.combos_pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }
}
