/*
 * Robolectric tests that drive the categories screen against the loopback backend replacement,
 * which JobFixture resets before each test. They cover the four-category grid, the three-page
 * banner pager, the schedules and configuration it stores, the cart badge, and the drawer's home
 * toggle and entries. The helpers look views up by id, and loaded blocks until the grid and pager
 * are filled. One test replaces the JVM's default ProxySelector so that every request fails, and
 * the field and the @After method put the saved selector back.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.services.barralibre.barapp.entities.BAConfiguration;
import com.services.barralibre.barapp.entities.Schedule;
import com.services.barralibre.stubs.host.Device;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The categories screen, its banners, schedules, cart icon and drawer. */
public class CategoriesJobTest extends JobFixture {

    /**
     * Read when each test instance is built, before any test swaps the default, so it holds the
     * selector the app normally uses.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @After
    public void restoreNetwork() {
        // Without this the closed-port proxy would stay the JVM default, and the requests of every
        // later test would fail to connect.
        ProxySelector.setDefault(proxies);
    }

    private static Intent categoriesIntent() {
        return new Intent(Device.app(), CategoriesActivity.class);
    }

    private static GridView grid(Activity categories) {
        return categories.findViewById(R.id.categories_grid);
    }

    private static ViewPager banners(Activity categories) {
        return categories.findViewById(R.id.combos_pager);
    }

    /**
     * The counter is compared as text, so an empty cart reads "0".
     */
    private static String badge(Activity categories) {
        return ((TextView) categories.findViewById(R.id.counter)).getText().toString();
    }

    /** Robolectric draws no frames, and the drawer slides as it is drawn: the test draws them. */
    private static void slideDrawer(Activity categories) {
        // The bitmap is sized to the decor view so that drawing it runs the whole hierarchy's draw
        // pass, drawer included.
        View root = categories.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty steps of 16 ms give about 480 ms of main-looper time, and each step is followed
        // by a draw so the slide can advance.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static CategoriesActivity loaded(CategoriesActivity categories) {
        // The adapter is checked for null before its count, because the pager has no adapter until
        // the banners arrive.
        await("categories and banners", () -> childCount(grid(categories)) == 4
                && banners(categories).getAdapter() != null && banners(categories).getAdapter().getCount() == 3);
        return categories;
    }

    @Test
    public void showsCategoriesBannersAndCartAndStoresTheSchedules() {
        CategoriesActivity categories = loaded((CategoriesActivity) Device.show(categoriesIntent()));
        GridView grid = grid(categories);
        for (int i = 0; i < 4; i++) {
            // The names are checked by grid position, so their order on the screen matters, not
            // only their presence.
            assertEquals(new String[]{"Cervezas", "Licores", "Vinos", "Piqueos"}[i],
                    ((TextView) grid.getChildAt(i).findViewById(R.id.category_name)).getText().toString());
        }
        // Miraflores' two combos then its ad: a combo page offers to add it, the ad page does not
        assertEquals(View.VISIBLE, banners(categories).getChildAt(0).findViewById(R.id.addComboButton).getVisibility());
        // The pager jumps to page 2 without smooth scrolling, and idling lets it lay out the pages
        // around it.
        banners(categories).setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The last child is taken as the third page, the ad.
        View adPage = banners(categories).getChildAt(banners(categories).getChildCount() - 1);
        assertEquals(View.GONE, adPage.findViewById(R.id.addComboButton).getVisibility());
        // Seven schedules must be stored, and the stored configuration's schedule text must begin
        // "En este momento".
        assertEquals(7, Schedule.count(Schedule.class));
        assertTrue(BAConfiguration.listAll(BAConfiguration.class).get(0).getSchedule_text().startsWith("En este momento"));
        // The schedules request must carry the fixture's company as its query, company_id=1.
        assertEquals("company_id=1", backend.received("GET", "/active_schedules").get(0));
        assertEquals("0", badge(categories));

        // Tapping Cervezas starts the products screen for a result, with the category id passed as
        // the string "1".
        shadowOf(grid).clickFirstItemContainingText("Cervezas");
        Intent products = shadowOf(categories).getNextStartedActivityForResult().intent;
        assertEquals(ProductsListActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("1", products.getStringExtra("category_id"));

        // The counter's parent is the clickable cart icon, and tapping it opens the cart.
        click((View) categories.findViewById(R.id.counter).getParent());
        next(ShoppingCartActivity.class);

        // Home opens the drawer and, while it is open, closes it
        DrawerLayout drawer = categories.findViewById(R.id.categories_drawer_layout);
        // Each home press is followed by drawn frames, so the open and closed states are checked
        // after the slide has run.
        shadowOf(categories).clickMenuItem(android.R.id.home);
        slideDrawer(categories);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        shadowOf(categories).clickMenuItem(android.R.id.home);
        slideDrawer(categories);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // A guest sees "Iniciar sesión", and the sign-in screen is told it was opened from the
        // drawer with "slider_origin".
        openDrawerItem(categories, "Iniciar sesión");
        assertEquals("slider_origin", next(AuthActivity.class).getIntent().getStringExtra("activity_origin"));
    }

    @Test
    public void cartRequestedOnTheProductsScreenOpensTheCartAndTheBadgeCountsOnReturn() {
        // The activity is built through a controller so the test can drive its pause, stop and
        // restart itself.
        ActivityController<CategoriesActivity> controller = Robolectric.buildActivity(CategoriesActivity.class, categoriesIntent()).setup();
        CategoriesActivity categories = loaded(controller.get());
        shadowOf(grid(categories)).clickFirstItemContainingText("Cervezas");
        Intent forResult = shadowOf(categories).getNextStartedActivityForResult().intent;
        // Categories is moved to the background while the products screen is in front.
        controller.pause().stop();

        ProductsListActivity products = (ProductsListActivity) Device.show(forResult);
        View list = products.findViewById(R.id.product_list_view);
        await("the beers", () -> childCount(list) > 1);
        // The add button of list row 1 is tapped.
        click(((android.view.ViewGroup) list).getChildAt(1).findViewById(R.id.product_add_button));
        click((View) products.findViewById(R.id.counter).getParent());
        // The cart icon on the products screen finishes that screen instead of staying open.
        assertTrue(products.isFinishing());

        // The products screen's result code and intent are handed back to categories, as on
        // returning to it.
        shadowOf(categories).receiveResult(forResult, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        // After the restart, categories is expected to open the cart and show a badge of "1" for
        // the one product added.
        controller.restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        next(ShoppingCartActivity.class);
        assertEquals("1", badge(categories));
    }

    @Test
    public void drawerOffersSignInOnlyToGuestsAndSendsThemThereForTheirOrders() throws Exception {
        // The first drawer tap is made as a guest, so "Mis pedidos" sends the user to sign in.
        ActivityController<CategoriesActivity> controller = Robolectric.buildActivity(CategoriesActivity.class, categoriesIntent()).setup();
        CategoriesActivity categories = controller.get();
        openDrawerItem(categories, "Mis pedidos");
        next(AuthActivity.class);

        signInAna();
        // Pausing and resuming lets the screen pick up the stored session, after which the sign-in
        // entry is gone (index -1).
        controller.pause().resume();
        assertEquals(-1, shadowOf((android.widget.ListView) categories.findViewById(R.id.categories_drawer_list))
                .findIndexOfItemContainingText("Iniciar sesión"));
        openDrawerItem(categories, "Mis pedidos");
        // Once signed in, "Mis pedidos" swaps the content fragment and starts no activity.
        assertTrue(categories.getSupportFragmentManager().findFragmentById(R.id.categories_content) instanceof OrderListTabsFragment);
        assertNull(Device.lastStartedActivity());
    }

    @Test
    public void unreachableBackendKeepsTheStoredCategoriesAndOfflineSaysSo() throws IOException {
        CategoriesActivity categories = loaded((CategoriesActivity) Device.show(categoriesIntent()));
        // The wait ensures all seven schedules are stored before the backend becomes unreachable.
        await("the schedules", () -> Schedule.count(Schedule.class) == 7);

        unreachableBackend();
        openDrawerItem(categories, "Categorías");
        await("the stored categories", () -> childCount(grid(categories)) == 4
                && banners(categories).getAdapter() != null && banners(categories).getAdapter().getCount() == 3);
        // Only the first load's /categories request reached the backend, yet the grid and pager
        // still show four categories and three banners.
        assertEquals(1, backend.received("GET", "/categories").size());
        assertEquals("the stored schedules stay", 7, Schedule.count(Schedule.class));
        // A failed connection while online shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, reopening the categories shows the offline message instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openDrawerItem(categories, "Categorías");
        await("the offline message", () -> "Por favor, conecta tu dispositivo a Internet.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Every request of the app fails to connect, as when the backend is unreachable. */
    private static void unreachableBackend() throws IOException {
        int closed;
        // Port 0 makes the system choose a free port, and the socket is closed at once so nothing
        // listens there and connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, the loopback backend included, is routed through the closed port.
                return Collections.singletonList(nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }
}
