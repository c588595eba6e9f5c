/*
 * Walks the checkout under Robolectric. ConfirmDetailsActivity collects contact data, address and
 * payment method for the cart, and its accept button posts the order to /companies/1/orders before
 * returning to the categories screen. The @Before method stores what the location step would have
 * left in the default preferences and saves two categories. inCart saves products already flagged
 * as in the cart. The payment picker and the address autocomplete are started for a result, so
 * choosePayment and searchAddress show the started screen, act on it, and pass its result code and
 * intent back with receiveResult. The tests then read the posted JSON, the local cart, the user's
 * points and the confirmed order screen.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.barapp.entities.Category;
import com.services.barralibre.barapp.entities.Product;
import com.services.barralibre.barapp.entities.ShoppingCart;
import com.services.barralibre.stubs.host.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Order details, payment method and the order, up to the confirmed order screen. */
public class OrderJobTest extends JobFixture {

    /** What the start job leaves: company 1 with its fee at the fix's address, POS as the method. */
    @Before
    public void deliveryFromTheStart() {
        // The 3.00 fee stored here is the fee each total below adds, and "pos" is kept under a
        // literal key rather than a constant.
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit()
                .putInt(Constants.SP_COMPANY_ID, 1).putFloat(Constants.SP_DELIVERY_FEE, 3f)
                .putString(Constants.SP_DELIVERY_ADDRESS, "Av. José Larco 345")
                .putFloat(Constants.SP_DELIVERY_LAT, -12.1211f).putFloat(Constants.SP_DELIVERY_LNG, -77.0297f)
                .putString("sp_payment_method_selected", "pos").apply();
        // Categories 1 and 2 are the ones that inCart's category argument refers to.
        new Category("1", "Cervezas", "", "beer", false, 1, true).save();
        new Category("2", "Licores", "", "spirits", false, 2, true).save();
    }

    private static void inCart(int id, String name, double price, int category, int qty) {
        Product product = new Product(id, name, price, "", 1, category, "products/" + id + ".png", false, true, "", 1);
        // Quantity and the in-cart flag are set before save, so the stored row is what the cart
        // counts.
        product.setQty(qty);
        product.setAddedToCart(true);
        product.save();
    }

    /** ConfirmDetailsActivity as the cart starts it, with the applied coupon if any. */
    private static ConfirmDetailsActivity confirmDetails(Integer couponId, Integer discount) {
        Intent intent = new Intent(Device.app(), ConfirmDetailsActivity.class);
        // Without a coupon neither extra is set, so the screen gets no coupon at all rather than a
        // zero discount.
        if (couponId != null) {
            intent.putExtra("coupon_id", couponId).putExtra("discount_amount", discount);
        }
        return (ConfirmDetailsActivity) Device.show(intent);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains text, ignoring case. get(0) throws
        // IndexOutOfBoundsException when nothing matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Opens the payment methods, taps a row (0 cash, 1 POS), confirms with the check and hands the result back. */
    private static void choosePayment(ConfirmDetailsActivity confirm, int row) {
        click(confirm.findViewById(R.id.payment_method_container));
        // Tapping the container starts the picker for a result, which the shadow records rather
        // than delivering.
        IntentForResult picker = shadowOf(confirm).getNextStartedActivityForResult();
        Activity list = Device.show(picker.intent);
        // findViewHolderForAdapterPosition returns null for a row that is not yet laid out.
        click(((RecyclerView) list.findViewById(R.id.list)).findViewHolderForAdapterPosition(row).itemView);
        shadowOf(list).clickMenuItem(android.R.id.home);
        // Robolectric does not deliver a started activity's result to its caller, so the picker's
        // code and intent are passed back by hand.
        shadowOf(confirm).receiveResult(picker.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Focuses the address field, answers the autocomplete screen with query and hands its result back. */
    private static void searchAddress(ConfirmDetailsActivity confirm, String query) {
        // Focusing the address field is what starts the autocomplete screen.
        confirm.findViewById(R.id.address_edit_text).requestFocus();
        IntentForResult places = shadowOf(confirm).getNextStartedActivityForResult();
        Activity autocomplete = Device.show(places.intent);
        View accept = withText(autocomplete, "Aceptar");
        ((EditText) ((ViewGroup) accept.getParent()).getChildAt(0)).setText(query);
        click(accept);
        // isFinishing turns true once the screen has closed, so the result read below is final.
        await("the autocomplete answer", autocomplete::isFinishing);
        shadowOf(confirm).receiveResult(places.intent, shadowOf(autocomplete).getResultCode(),
                shadowOf(autocomplete).getResultIntent());
    }

    /** Confirms, waits for the categories screen the app goes back to, and shows it. */
    private static Activity confirmAndReachCategories(ConfirmDetailsActivity confirm) {
        // The answer is dropped on purpose. Reading it before the tap lets the await below see
        // only a start caused by the tap.
        Device.lastStartedActivity();
        click(confirm.findViewById(R.id.details_accept_button));
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent found, using a one-element array
        // the lambda may write.
        await("the order", () -> (started[0] = Device.lastStartedActivity()) != null);
        assertEquals(CategoriesActivity.class.getName(), started[0].getComponent().getClassName());
        // After this intent is shown, the tests expect ConfirmedOrderActivity to be the next
        // screen started.
        assertTrue(started[0].getBooleanExtra("order_created", false));
        return Device.show(started[0]);
    }

    private JSONObject sentOrder() throws Exception {
        // Only the first post is parsed. Its body holds the order object plus a top-level coupon
        // and delivery_fee.
        return new JSONObject(backend.received("POST", "/companies/1/orders").get(0));
    }

    @Test
    public void signedInUserOrdersWithCouponCashAndAutocompletedAddress() throws Exception {
        signInAna();
        // Points are read before ordering so the gain can be checked afterwards.
        int points = BAUser.currentUser().getFidelity_points();
        inCart(102, "Andina Lager six pack", 24.0, 1, 2);
        ConfirmDetailsActivity confirm = confirmDetails(2, 20);
        assertEquals("Ana Torres", text(confirm, R.id.name_edit_text));
        assertEquals("987654321", text(confirm, R.id.cellphone_text_edit));
        // The stored address "Av. José Larco 345" is split into street and number.
        assertEquals("Av. José Larco", text(confirm, R.id.address_edit_text));
        assertEquals("345", text(confirm, R.id.address_number_edit_text));
        // 2 × 24.00 = 48.00, less 20% is 38.40, plus the 3.00 fee gives 41.40, so discount_amount
        // 20 acts as a percentage.
        assertEquals("41.40", text(confirm, R.id.total_order_price_textview));

        // The geocoder places the chosen street away from the stored delivery point.
        Device.placeAt(-12.1190, -77.0345, "Calle Berlín");
        searchAddress(confirm, "Calle Berlín");
        assertEquals("Calle Berlín", text(confirm, R.id.address_edit_text));
        type(confirm, R.id.address_number_edit_text, "120");
        type(confirm, R.id.address_dpto_edit_text, "3B");
        choosePayment(confirm, 0);
        assertTrue(shows(confirm, "Efectivo"));
        // Cash is chosen but no amount has been typed yet, so accept stays off.
        assertFalse(confirm.findViewById(R.id.details_accept_button).isEnabled());
        type(confirm, R.id.cash_amount_edit_text, "50");
        Activity categories = confirmAndReachCategories(confirm);

        JSONObject sent = sentOrder(), order = sent.getJSONObject("order");
        // The sent address joins street, number and flat as "street number, dpto. flat".
        assertEquals("Calle Berlín 120, dpto. 3B", order.getString("delivery_address"));
        assertEquals("CASH", order.getString("payment_method"));
        // The point comes from the geocoded street, not from the stored -12.1211, -77.0297.
        assertEquals(-12.1190, order.getDouble("latitude"), 1e-4);
        assertEquals(-77.0345, order.getDouble("longitude"), 1e-4);
        assertEquals(50.0, order.getDouble("cash_amount"), 0.001);
        JSONObject line = order.getJSONArray("order_details_attributes").getJSONObject(0);
        assertEquals(102, line.getInt("product_id"));
        assertEquals(2, line.getInt("qty"));
        // The coupon travels beside the order rather than inside it, as does the delivery fee.
        assertEquals(2, sent.getJSONObject("coupon").getInt("id"));
        assertEquals(3.0, sent.getDouble("delivery_fee"), 0.001);
        // A placed order empties the local cart.
        assertEquals(0, (int) ShoppingCart.getShoppingCartItemsQty());
        assertEquals("S/. 38.40 earn 3 points", points + 3, (int) BAUser.currentUser().getFidelity_points());

        assertTrue(categories instanceof CategoriesActivity);
        Activity confirmed = next(ConfirmedOrderActivity.class);
        assertTrue(shows(confirmed, "Calle Berlín 120, dpto. 3B"));
        // Cash and total use different formats: "S/. 50.0" has a space and "S/.41.4" does not.
        assertTrue(shows(confirmed, "S/. 50.0"));
        assertTrue(shows(confirmed, "S/.41.4"));
        assertTrue(confirmed.findViewById(R.id.order_points_textview).isShown());
    }

    @Test
    public void guestSkipsSignInAndOrdersWithPos() throws Exception {
        // The extra marks that sign-in was opened from the cart.
        Intent authIntent = new Intent(Device.app(), AuthActivity.class).putExtra("activity_origin", "shopping_cart_origin");
        Activity auth = Device.show(authIntent);
        click(withText(auth, "Continuar sin registrarme"));
        assertTrue(auth.isFinishing());
        // Skipping sign-in finishes the screen with result code 2.
        assertEquals(2, shadowOf(auth).getResultCode());

        inCart(101, "Andina Lager", 4.5, 1, 8);
        ConfirmDetailsActivity confirm = confirmDetails(null, null);
        // A guest starts with an empty name.
        assertEquals("", text(confirm, R.id.name_edit_text));
        // The "pos" stored before the test is shown as POS VISA.
        assertTrue(shows(confirm, "POS VISA"));
        View accept = confirm.findViewById(R.id.details_accept_button);
        assertFalse(accept.isEnabled());
        type(confirm, R.id.name_edit_text, "Carla Díaz");
        type(confirm, R.id.cellphone_text_edit, "98765432");
        // 98765432 has 8 digits, one short, so accept stays off and the field shows an error.
        assertFalse("8 digits", accept.isEnabled());
        assertEquals("¡Debe tener 9 números!", ((EditText) confirm.findViewById(R.id.cellphone_text_edit)).getError().toString());
        type(confirm, R.id.cellphone_text_edit, "987650000");
        assertTrue(accept.isEnabled());
        confirmAndReachCategories(confirm);

        JSONObject sent = sentOrder(), order = sent.getJSONObject("order");
        assertEquals("Carla Díaz", order.getString("contact_name"));
        // The guest keeps the stored address, since no search is made.
        assertEquals("Av. José Larco 345", order.getString("delivery_address"));
        assertEquals("VISA", order.getString("payment_method"));
        // A POS order sends neither a coupon nor payment_data.
        assertFalse(sent.has("coupon"));
        assertFalse(sent.has("payment_data"));
        Activity confirmed = next(ConfirmedOrderActivity.class);
        assertTrue(shows(confirmed, "VISA"));
        // 8 × 4.50 = 36.00, plus the 3.00 fee, gives 39.0.
        assertTrue(shows(confirmed, "S/.39.0"));
        // A guest earns no points, so the points line stays hidden.
        assertFalse(confirmed.findViewById(R.id.order_points_textview).isShown());
    }

    @Test
    public void cashBelowTheTotalWithDeliveryIsRefused() {
        inCart(102, "Andina Lager six pack", 24.0, 1, 2);
        ConfirmDetailsActivity confirm = confirmDetails(null, null);
        type(confirm, R.id.name_edit_text, "Carla Díaz");
        type(confirm, R.id.cellphone_text_edit, "987650000");
        choosePayment(confirm, 0);
        View accept = confirm.findViewById(R.id.details_accept_button);
        EditText cash = confirm.findViewById(R.id.cash_amount_edit_text);
        // 2 × 24.00 = 48.00, plus the 3.00 fee, gives 51.00.
        assertEquals("51.00", text(confirm, R.id.total_order_price_textview));
        // 50 covers the 48.00 of products but not the 51.00 total.
        type(confirm, R.id.cash_amount_edit_text, "50");
        assertFalse("cash covers the products but not the delivery", accept.isEnabled());
        assertEquals("¡Ingresa un monto correcto!", cash.getError().toString());
        choosePayment(confirm, 0);
        assertFalse("cash is checked again after the picker", accept.isEnabled());
        // "." does not parse as a number.
        type(confirm, R.id.cash_amount_edit_text, ".");
        assertFalse("not a number", accept.isEnabled());
        type(confirm, R.id.cash_amount_edit_text, "51");
        assertTrue(accept.isEnabled());
        // An empty amount turns accept off again.
        type(confirm, R.id.cash_amount_edit_text, "");
        assertFalse(accept.isEnabled());

        // Switching to POS hides the cash field and drops the cash check.
        choosePayment(confirm, 1);
        assertTrue(shows(confirm, "POS VISA"));
        assertFalse(cash.isShown());
        assertTrue(accept.isEnabled());
    }

    @Test
    public void emptyAutocompleteKeepsTheAddressWithAToast() {
        inCart(101, "Andina Lager", 4.5, 1, 8);
        ConfirmDetailsActivity confirm = confirmDetails(null, null);
        // An empty query is refused with a toast, and the field keeps the stored street.
        searchAddress(confirm, "");
        assertEquals("Error: Ingresa una dirección", ShadowToast.getTextOfLatestToast());
        assertEquals("Av. José Larco", text(confirm, R.id.address_edit_text));
    }

    @Test
    public void orderRefusedByTheStoreKeepsTheCartWithAToast() throws Exception {
        signInAna();
        // For this cart the test expects the order reply to be the refusal it waits for below.
        inCart(112, "Ron Amazonas Añejo", 45.0, 2, 1);
        ConfirmDetailsActivity confirm = confirmDetails(null, null);
        // As in confirmAndReachCategories, the pending start is dropped first, so the null check
        // below refers only to the tap.
        Device.lastStartedActivity();
        click(confirm.findViewById(R.id.details_accept_button));
        await("the order reply", () -> "No se ha podido procesar su orden, intente de nuevo más tarde"
                .equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one post is sent, and no screen is started after it.
        assertEquals(1, backend.received("POST", "/companies/1/orders").size());
        assertNull(Device.lastStartedActivity());
        // The refused order leaves the cart holding its one item.
        assertEquals(1, (int) ShoppingCart.getShoppingCartItemsQty());
    }
}
