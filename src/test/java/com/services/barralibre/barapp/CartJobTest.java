/*
 * Each test runs ShoppingCartActivity through the real screens. It loads categories, taps add
 * buttons on product rows, opens the cart from the cart icon, then checks totals, dialogs and
 * which screen starts next. A coupon discount applies to the products only, and the delivery fee
 * is added afterwards. A disabled accept button blocks ordering below the minimum; on tap,
 * ordering is also blocked by closed hours, an uncovered zone or a cart with no liquor.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.entities.Schedule;
import com.services.barralibre.barapp.entities.ShoppingCart;
import com.services.barralibre.stubs.host.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The cart, its totals and coupon, and the checks before ordering. */
public class CartJobTest extends JobFixture {

    /**
     * This field is assigned by showCategories at the top of each test, and add and openCart read
     * it, so it must be set before either is called.
     */
    private CategoriesActivity categories;

    @Test
    public void cartEditsQuantityTakesCouponAndSendsGuestToSignIn() {
        categories = showCategories();
        ProductsListActivity products = add(0, 2, 2);
        // The counter's parent is the cart icon. On the products screen, tapping it sets result 1
        // instead of opening the cart itself.
        click((View) products.findViewById(R.id.counter).getParent());
        assertEquals(1, shadowOf(products).getResultCode());
        // Robolectric does not deliver the result on its own, so result 1 is handed to categories,
        // which then starts the cart.
        shadowOf(categories).receiveResult(products.getIntent(), 1, new Intent());
        ShoppingCartActivity cart = next(ShoppingCartActivity.class);
        // S/. 24.0 is the unit price of the six pack, shown with one decimal while totals use two.
        assertTrue(shows(cart, "Andina Lager six pack") && shows(cart, "S/. 24.0"));
        assertEquals("S/. 3.0", text(cart, R.id.delivery_cost_numeric_text_view));
        // 51.00 is two six packs at 24.00 plus 3.00 delivery.
        assertEquals("S/. 51.00", text(cart, R.id.total_numeric_text_view));

        ListView list = cart.findViewById(R.id.shopping_cart_products_list_view);
        click(list.getChildAt(0).findViewById(R.id.item_add_button));
        // One more makes 3 × 24 + 3 = 75.00; removing one returns to 51.00 at quantity 2.
        assertEquals("S/. 75.00", text(cart, R.id.total_numeric_text_view));
        click(list.getChildAt(0).findViewById(R.id.item_remove_button));
        assertEquals("S/. 51.00", text(cart, R.id.total_numeric_text_view));
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.item_qty)).getText().toString());

        // The info icon opens a popup tooltip about delivery, which is dismissed before going on.
        click(cart.findViewById(R.id.show_delivery_message_icon));
        PopupWindow tooltip = shadowOf(Device.app()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertTrue(((TextView) tooltip.getContentView().findViewById(R.id.tooltip_text)).getText().toString()
                .startsWith("¡Qué suerte! Estamos muy cerca de ti"));
        tooltip.dismiss();

        applyCoupon(cart, "BIENVENIDO");
        // The coupon check ends later, once its description replaces the invalid-coupon text.
        await("the coupon", () -> text(cart, R.id.invalid_coupon_text_view).equals("10% de descuento en tu pedido"));
        // The code goes to the backend as the input_code query parameter of a GET.
        assertEquals("input_code=BIENVENIDO", backend.received("GET", "/valid_coupon").get(0));
        // 10% comes off the 48.00 of products only: 43.20 + 3.00 delivery = 46.20.
        assertEquals("S/. 46.20", text(cart, R.id.total_numeric_text_view));
        // Once a coupon is valid, apply is disabled.
        assertFalse(cart.findViewById(R.id.apply_coupon_button).isEnabled());

        click(cart.findViewById(R.id.shopping_cart_accept_button));
        // A guest is sent to AuthActivity for a result, marked with shopping_cart_origin.
        ShadowActivity.IntentForResult auth = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(AuthActivity.class.getName(), auth.intent.getComponent().getClassName());
        assertEquals("shopping_cart_origin", auth.intent.getStringExtra("activity_origin"));
        // Result 2 from auth makes the cart go on to ConfirmDetailsActivity, carrying the coupon
        // id and its percentage.
        shadowOf(cart).receiveResult(auth.intent, 2, new Intent());
        Intent details = Device.lastStartedActivity();
        assertEquals(ConfirmDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("coupon_id", 0));
        assertEquals(10, details.getIntExtra("discount_amount", 0));
    }

    @Test
    public void removingAsksFirstCombosStayAtOneAndClearEmptiesCart() {
        categories = showCategories();
        // The combo comes from the first combo page, and one six pack comes from row 2 of category
        // 0.
        click(comboPage(categories, 0).findViewById(R.id.addComboButton));
        add(0, 2, 1);
        ShoppingCartActivity cart = openCart();
        ListView list = cart.findViewById(R.id.shopping_cart_products_list_view);
        assertEquals(2, list.getChildCount());
        // 56.00 = combo 29.00 + six pack 24.00 + delivery 3.00; the combo price follows from the
        // later total of 32.00.
        assertEquals("S/. 56.00", text(cart, R.id.total_numeric_text_view));

        // Row 0 is the combo at quantity 1: remove neither asks nor lowers it.
        click(list.getChildAt(0).findViewById(R.id.item_remove_button));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("S/. 56.00", text(cart, R.id.total_numeric_text_view));

        // Row 1, the six pack at quantity 1, asks before removing, and the negative button keeps
        // both rows.
        click(list.getChildAt(1).findViewById(R.id.item_remove_button));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Estás seguro de querer eliminar este producto?", shadowOf(ask).getMessage().toString());
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, list.getChildCount());
        // The clear button removes the row once confirmed, leaving the combo: 29.00 + 3.00 =
        // 32.00.
        click(list.getChildAt(1).findViewById(R.id.shopping_cart_item_clear_button));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, list.getChildCount());
        assertEquals("S/. 32.00", text(cart, R.id.total_numeric_text_view));

        // Emptying from the menu leaves only the 3.00 delivery in the total and a zero item count
        // in ShoppingCart.
        shadowOf(cart).clickMenuItem(R.id.action_item_discard_shopping_cart_products);
        AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Estás seguro que deseas borrar los productos del carrito de compras?", shadowOf(clear).getMessage().toString());
        click(clear.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, list.getChildCount());
        assertEquals("S/. 3.00", text(cart, R.id.total_numeric_text_view));
        assertEquals(0, (int) ShoppingCart.getShoppingCartItemsQty());
    }

    @Test
    public void minimumAmountBlocksOrderingAndCountsUndiscountedTotal() throws Exception {
        categories = showCategories();
        // Six of row 1 at 4.50 each make 27.00, which the label puts 3.00 short of the minimum, so
        // accept is disabled.
        add(0, 1, 6);
        ShoppingCartActivity cart = openCart();
        View accept = cart.findViewById(R.id.shopping_cart_accept_button);
        assertFalse(accept.isEnabled());
        assertEquals("¡Estas a S/. 3.00 del monto mínimo!", text(cart, R.id.minimum_label_textview));
        applyCoupon(cart, "PREVIA20");
        // 20% off 27.00 is 21.60, and 3.00 delivery gives 24.60.
        await("the coupon", () -> text(cart, R.id.total_numeric_text_view).equals("S/. 24.60"));

        ListView list = cart.findViewById(R.id.shopping_cart_products_list_view);
        click(list.getChildAt(0).findViewById(R.id.item_add_button));
        // Seven items make 31.50; less 20% that is 25.20, plus 3.00 gives 28.20. Accept enables
        // because the minimum is judged on the amount before the coupon.
        assertEquals("S/. 28.20", text(cart, R.id.total_numeric_text_view));
        assertTrue(accept.isEnabled());
        // Already signed in, accept skips AuthActivity and starts ConfirmDetailsActivity directly
        // with coupon 2 at 20%.
        signInAna();
        click(accept);
        Intent details = Device.lastStartedActivity();
        assertEquals(ConfirmDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("coupon_id", 0));
        assertEquals(20, details.getIntExtra("discount_amount", 0));
    }

    @Test
    public void invalidOrOfflineCouponLeavesTotal() {
        categories = showCategories();
        add(0, 2, 2);
        ShoppingCartActivity cart = openCart();
        applyCoupon(cart, "VERANO2023");
        // An unknown code shows the invalid text, leaves 51.00 and keeps apply enabled for another
        // try.
        await("the coupon", () -> cart.findViewById(R.id.invalid_coupon_text_view).isShown());
        assertEquals("*Código de promoción invalido", text(cart, R.id.invalid_coupon_text_view));
        assertEquals("S/. 51.00", text(cart, R.id.total_numeric_text_view));
        assertTrue(cart.findViewById(R.id.apply_coupon_button).isEnabled());

        ConnectivityManager network = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, applying shows a toast ending in three dots and leaves the loading layout
        // hidden. No request is sent, so the count stays at the earlier 1.
        shadowOf(network).setActiveNetworkInfo(null);
        applyCoupon(cart, "BIENVENIDO");
        await("the offline message", () -> "Por favor, conecta tu dispositivo a Internet...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the cart is usable offline", cart.findViewById(R.id.shoppin_cart_loading_layout).isShown());
        assertEquals(1, backend.received("GET", "/valid_coupon").size());
        assertEquals("S/. 51.00", text(cart, R.id.total_numeric_text_view));
    }

    @Test
    public void closedNowShowsScheduleText() {
        categories = showCategories();
        // The % 24 wraps the window, e.g. at 23 it becomes 0 to 1, so the current hour is always
        // outside it.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        for (Schedule schedule : Schedule.listAll(Schedule.class)) {
            // As SchedulesTask stores a company opening in the next hour.
            schedule.setInitial_hour((hour + 1) % 24);
            schedule.setEnd_hour((hour + 2) % 24);
            schedule.save();
        }
        add(0, 2, 2);
        ShoppingCartActivity cart = openCart();
        click(cart.findViewById(R.id.shopping_cart_accept_button));
        // The expected text is fixed and does not quote the hours set above.
        assertEquals("En este momento no estamos atendiendo \uD83D\uDE09 Nuestro horario es de lunes a domingo, de 00:00 a 23:59.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Closed hours stop the order before any sign-in or details screen starts.
        assertNull(Device.lastStartedActivity());
    }

    @Test
    public void snacksOnlyCartCannotOrder() {
        categories = showCategories();
        // Five of category 3, row 1, make a cart the alert refuses for having no liquor or beer.
        add(3, 1, 5);
        ShoppingCartActivity cart = openCart();
        click(cart.findViewById(R.id.shopping_cart_accept_button));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¡Aqui falta el protagonista!", shadowOf(alert).getTitle().toString());
        assertEquals("Tu pedido debe salir con una botella de licor o chela \uD83D\uDE0F", shadowOf(alert).getMessage().toString());
        // No screen follows the alert.
        assertNull(Device.lastStartedActivity());
    }

    @Test
    public void uncoveredCompanyHasNoDeliveryAndCannotOrder() {
        categories = showCategories();
        // As CompaniesTask stores a point beyond every delivery tier.
        PreferenceManager.getDefaultSharedPreferences(categories).edit().putBoolean(Constants.SP_VALID_COMPANY, false)
                .putFloat(Constants.SP_DELIVERY_FEE, 9f).putString(Constants.SP_DELIVERY_TIER_SELECTED, Constants.DELIVERY_HIGHEST_VALUE).apply();
        // One item at 4.50 is well under the minimum, yet accept stays enabled so the tap can show
        // the zone alert.
        add(0, 1, 1);
        ShoppingCartActivity cart = openCart();
        // An uncovered company shows No disponible instead of the stored 9.00 fee.
        assertEquals("No disponible", text(cart, R.id.delivery_cost_numeric_text_view));
        View accept = cart.findViewById(R.id.shopping_cart_accept_button);
        assertTrue("the zone alert needs accept enabled under the minimum", accept.isEnabled());
        click(accept);
        assertEquals("¡Aún no llegamos por tu zona pero muy pronto estaremos por ahí!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Device.lastStartedActivity());
    }

    /** Opens the category at position and taps the add button of the given row times. */
    private ProductsListActivity add(int category, int row, int times) {
        ProductsListActivity products = openCategory(categories, category);
        ListView list = products.findViewById(R.id.product_list_view);
        // Products appear after the screen opens, so the wait ends once the list has a child at
        // row.
        await("the products", () -> list.getChildCount() > row);
        for (int i = 0; i < times; i++) {
            click(list.getChildAt(row).findViewById(R.id.product_add_button));
        }
        return products;
    }

    /** The cart, from the categories screen's cart icon. */
    private ShoppingCartActivity openCart() {
        // On the categories screen the cart icon is the counter's parent, and next returns the
        // cart activity that tap starts.
        click((View) categories.findViewById(R.id.counter).getParent());
        return next(ShoppingCartActivity.class);
    }

    private static void applyCoupon(ShoppingCartActivity cart, String code) {
        ((EditText) cart.findViewById(R.id.coupon_code_edit_text)).setText(code);
        // The code is typed first and apply is tapped after; the recorded query strings show
        // exactly this code reaching the backend.
        click(cart.findViewById(R.id.apply_coupon_button));
    }
}
