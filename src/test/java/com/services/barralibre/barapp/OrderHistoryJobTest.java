/*
 * Covers the order list reached from the home screen's drawer. openMyOrders opens the drawer and
 * taps "Mis pedidos", after which a ViewPager holds two tab fragments: previous at index 0 and
 * active at index 1. Each tab has its own RecyclerView and SwipeRefreshLayout. The helpers reach a
 * tab's fragment through the pager's adapter, read each row's status text as its label, and fire a
 * layout's refresh listener directly by reflection. The tests check how order states split between
 * the tabs, that a refresh fetches /my_orders again, what the detail screen shows, and what the
 * lists show for a session the backend rejects.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.tabs.TabLayout;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.Utils.SerializableJSONArray;
import com.services.barralibre.barapp.entities.BAOrder;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.stubs.host.Device;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order history in previous/active tabs, pull to refresh, and one order's details. */
public class OrderHistoryJobTest extends JobFixture {

    @Test
    @Config(qualifiers = "h800dp") // a phone tall enough to show the order's items under its map
    public void anaSeesOrdersByTabRefreshesAndOpensOne() throws Exception {
        signInAna();
        CategoriesActivity home = openMyOrders();
        TabLayout tabs = home.findViewById(R.id.order_list_tabs);
        assertEquals("Previos", tabs.getTabAt(0).getText().toString());
        assertEquals("Activos", tabs.getTabAt(1).getText().toString());
        // The active tab, index 1, is the one selected when the list opens.
        assertEquals(1, tabs.getSelectedTabPosition());
        // Both lists fill asynchronously, and labels returns an empty list until a tab's list is
        // shown, so this waits for the fetched rows.
        await("both lists", () -> labels(home, 1).size() == 3 && labels(home, 0).size() == 2);
        // States 1, 2, 3 are active; 4 and 5 are previous, 5 showing its total.
        assertEquals(Arrays.asList("Procesando...", "En tránsito", "Aceptado"), labels(home, 1));
        assertEquals(Arrays.asList("Rechazado", "S/. 43.00"), labels(home, 0));

        // Ana orders again meanwhile (as OrderTask posts it); a pull to refresh brings the order in.
        RequestHelper.obtainResponsePostJson(Constants.BASE_URL + "/companies/1/orders", new StringEntity(
                "{\"order\":{\"delivery_address\":\"Av. Pardo 610\",\"latitude\":-12.12,\"longitude\":-77.03,"
                        + "\"payment_method\":\"VISA\",\"order_details_attributes\":[{\"product_id\":101,\"qty\":2}]}}", "UTF-8"), home);
        // Counting fetches first lets the check below require exactly one more for this pull,
        // whatever the opening already sent.
        int fetches = backend.received("GET", "/my_orders").size();
        pullToRefresh(page(home, 1).findViewById(R.id.order_list_refresh_layout));
        await("the refreshed list", () -> shows(home, "Av. Pardo 610"));
        assertEquals(fetches + 1, backend.received("GET", "/my_orders").size());
        // The adapter count is used because labels sees only rows laid out on screen: the 3
        // earlier orders plus the new one make 4.
        assertEquals(4, ((RecyclerView) page(home, 1).findViewById(R.id.order_list_recycler_view)).getAdapter().getItemCount());

        // Clicking the tab's own view switches the pager to the previous orders.
        click(tabs.getTabAt(0).view);
        RecyclerView previous = page(home, 0).findViewById(R.id.order_list_recycler_view);
        // Child 1 is the second row on screen, the one with total S/. 43.00, which is order 1001.
        click(previous.getChildAt(1));
        OrderInfoActivity info = next(OrderInfoActivity.class);
        // The detail screen receives the order as a Serializable extra under "orderObj".
        assertEquals(1001, ((BAOrder) info.getIntent().getSerializableExtra("orderObj")).getOrder_id().intValue());
        assertTrue(shows(info, "Order ID: 1001") && shows(info, "Av. Larco 345, dpto. 402"));
        // The items arrive after the screen opens, so the test waits for them, while the ID and
        // address above are checked at once.
        await("the items", () -> shows(info, "Andina Lager") && shows(info, "Papas Crocantes"));
        assertTrue(shows(info, "x6") && shows(info, "S/. 3.00") && shows(info, "S/. 43.00"));
        // A one-element array serves as the holder the map callback can write, since a lambda may
        // only capture effectively final locals.
        CameraPosition[] camera = new CameraPosition[1];
        ((SupportMapFragment) info.getSupportFragmentManager().findFragmentById(R.id.order_info_location_map))
                .getMapAsync(map -> camera[0] = map.getCameraPosition());
        await("the map", () -> camera[0] != null);
        // The map is centred exactly on the order's point, hence the 1e-9 tolerance.
        assertEquals(-12.1225, camera[0].target.latitude, 1e-9);
        assertEquals(-77.0301, camera[0].target.longitude, 1e-9);
    }

    @Test
    public void ordersNeedASessionTheBackendKnows() throws Exception {
        // Without a signed-in user, opening the orders starts AuthActivity instead.
        openMyOrders();
        assertEquals(AuthActivity.class.getName(), Device.lastStartedActivity().getComponent().getClassName());

        signInAna();
        CategoriesActivity home = openMyOrders();
        await("the orders", () -> labels(home, 1).size() == 3 && labels(home, 0).size() == 2);
        // A token the backend does not know replaces Ana's, so the refreshes below come back with
        // no orders.
        BAUser.storeAuthToken("expired-token", Device.app());
        // Each tab refreshes through its own layout and listener, so both are pulled.
        pullToRefresh(page(home, 0).findViewById(R.id.order_list_refresh_layout));
        pullToRefresh(page(home, 1).findViewById(R.id.order_list_refresh_layout));
        await("the empty lists", () -> labels(home, 0).isEmpty() && labels(home, 1).isEmpty());
        // Each tab has its own empty message, and both show the shared hint line.
        assertTrue(shows(home, "No tienes pedidos registrados") && shows(home, "No tienes pedidos activos"));
        assertTrue(shows(home, "Tus pedidos aparecerán aquí."));
    }

    @Test
    public void stateSixIsListedAsActive() throws Exception {
        signInAna();
        CategoriesActivity home = openMyOrders();
        await("the orders", () -> labels(home, 1).size() == 3);
        ArrayList<BAOrder> orders = new ArrayList<>();
        // States 3, 6, 4 and 5 are handed over in that order. The check below expects only 3 and 6
        // in the active tab, keeping that order.
        for (int state : new int[]{3, 6, 4, 5}) {
            orders.add(new BAOrder(state, 20.0, state, "Av. Pardo 610", "CASH", "2024-05-04T21:30:45.250-0500", 2, 20.0,
                    -12.12, -77.03, "null", 3.0, new SerializableJSONArray(new JSONArray()), new SerializableJSONArray(new JSONArray())));
        }
        // The backend's data has no state 6: the orders are handed to the tab as OrderListTask hands
        // them. Row 1 is reused from "En tránsito", so a state without a label would keep that text.
        ((OrderListFragment) fragment(home, 1)).onOrderListRetrieved(orders);
        // Idling the main looper lets the list lay out the new rows before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Aceptado", "Procesando..."), labels(home, 1));
    }

    private static CategoriesActivity openMyOrders() {
        CategoriesActivity home = (CategoriesActivity) Device.show(new Intent(Device.app(), CategoriesActivity.class));
        // The action bar's home item is tapped to open the drawer before its rows are read.
        shadowOf(home).clickMenuItem(android.R.id.home);
        ListView drawer = home.findViewById(R.id.categories_drawer_list);
        // The loop covers only the drawer's laid-out children and does not stop at a match, so
        // every row reading "Mis pedidos" is clicked.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (((TextView) row.findViewById(R.id.drawer_itemName)).getText().toString().equals("Mis pedidos")) {
                // performItemClick takes an adapter position, but child indexes count only visible
                // rows, so the first visible position is added.
                drawer.performItemClick(row, drawer.getFirstVisiblePosition() + i, 0);
            }
        }
        // Lets the work posted by the click run before the screen is handed back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    private static Fragment fragment(CategoriesActivity home, int tab) {
        // page reads the view of whatever getItem returns, so these lookups rely on the adapter
        // handing back the fragment already on screen rather than a fresh one.
        return ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.order_list_view_pager)).getAdapter()).getItem(tab);
    }

    private static View page(CategoriesActivity home, int tab) {
        return fragment(home, tab).getView();
    }

    /** The status labels of the rows of a tab's list, top to bottom. */
    private static List<String> labels(CategoriesActivity home, int tab) {
        List<String> labels = new ArrayList<>();
        // isShown is part of the loop condition, so a hidden list, as when a tab shows its empty
        // message, gives an empty result. Only rows that are laid out are counted.
        RecyclerView list = page(home, tab).findViewById(R.id.order_list_recycler_view);
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.order_info)).getText().toString());
        }
        return labels;
    }

    /**
     * The pull's end: Robolectric draws no frames, so the spinner's animation never ends and calls
     * the layout's refresh listener; the test calls that listener as the animation's end would.
     */
    private static void pullToRefresh(View layout) throws ReflectiveOperationException {
        // mListener is SwipeRefreshLayout's private field holding the listener set on it;
        // setAccessible lets code outside the class read it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
