/*
 * Drives the payment-method screen and the card form end to end against the fixture's backend. A
 * test signs a user in and copies that user's cards from GET /credit_cards into local BACard rows.
 * It then opens PaymentMethodListContainer and checks the list rows, the saved preference, the
 * banner text and the requests the backend recorded. Card registration spans two activities: the
 * list starts the form for a result, the test drives the form, then hands the form's result intent
 * back to the list itself. The form tests judge validity only by whether the save button is
 * activated.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.entities.BACard;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.stubs.host.Device;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Payment methods: choose one, delete a card, add a card through Culqi. */
public class PaymentMethodsJobTest extends JobFixture {

    /**
     * December three years ahead, so the expiry stays in the future whatever year the tests run:
     * for a current year Y it reads "12/" followed by Y+3.
     */
    private static final String FUTURE = "12/" + (Calendar.getInstance().get(Calendar.YEAR) + 3);

    @Test
    public void chooseCashPosOrCardThenDeleteTheCard() throws Exception {
        // The sign-in must come before storeCards: the backend lists only cards whose user_id
        // matches the user its token resolves to, and none when no user is found.
        signInAna();
        storeCards();
        PaymentMethodListContainer screen = openPaymentMethods();
        RecyclerView list = screen.findViewById(R.id.list);
        // The fixed rows come first, then one row per stored card masked to its last four digits;
        // this user holds a single card ending 1111.
        assertEquals(Arrays.asList("CASH", "POS VISA", "****1111"), rows(list));
        // Each tap stores the choice under sp_payment_method_selected: "pos" and "cash" for the
        // fixed rows, the card's id as text for a card row, here "1".
        click(list.getChildAt(1));
        assertEquals("pos", selected());
        click(list.getChildAt(0));
        assertEquals("cash", selected());
        click(list.getChildAt(2));
        assertEquals("1", selected());
        // Only the tapped row stays checked, so the choice is exclusive across all three rows.
        assertTrue(checkbox(list, 2).isChecked() && !checkbox(list, 0).isChecked() && !checkbox(list, 1).isChecked());

        // Edit mode hides the checkboxes and shows a delete button on card rows; idling the main
        // looper lets the list rebind before the checks.
        shadowOf(screen).clickMenuItem(R.id.action_item_edit_cards);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(checkbox(list, 2).isShown());
        assertTrue(list.getChildAt(2).findViewById(R.id.delete_card_image_button).isShown());
        // In edit mode a tap on the card row asks for confirmation instead of selecting it.
        click(list.getChildAt(2));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Estás seguro de querer eliminar este producto?", shadowOf(confirm).getMessage().toString());
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // The test waits until the list shows two rows before it checks the request and the local
        // table.
        await("the card to go", () -> rows(list).size() == 2);
        // A DELETE has no body, so the backend records its raw query, which holds only the card id
        // as card_id=1.
        assertEquals(Arrays.asList("card_id=1"), backend.received("DELETE", "/credit_cards"));
        // The local BACard row goes as well, not only the list row.
        assertEquals(0, BACard.count(BACard.class));
        assertEquals("Tarjeta de crédito eliminada", text(screen, R.id.banner_label_textview));

        // The home button closes the screen with RESULT_OK, which the activity that started it for
        // a result receives.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void newCardIsTokenisedRegisteredAndListed() throws Exception {
        signInAna();
        storeCards();
        PaymentMethodListContainer screen = openPaymentMethods();
        click(screen.findViewById(R.id.new_card_button));
        // The list starts the form for a result, and the form is shown from that same intent so
        // the result can be routed back below.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        CardRegistrationActivity form = (CardRegistrationActivity) Device.show(request.intent);
        // A 16-digit number starting with 5, a future expiry and a 3-digit CVV activate save.
        assertTrue(fill(form, "5555 5555 5555 4444", FUTURE, "123"));
        click(form.findViewById(R.id.save_card_button));
        await("the card registration", form::isFinishing);

        // The token request carries the number as typed, spaces included, together with the
        // signed-in user's e-mail.
        JSONObject sent = new JSONObject(backend.received("POST", "/v2/tokens").get(0));
        assertEquals("5555 5555 5555 4444", sent.getString("card_number"));
        assertEquals("ana.torres@example.com", sent.getString("email"));
        assertTrue(new JSONObject(backend.received("POST", "/payments/register_card").get(0)).getString("culqi_token").startsWith("tkn_"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not pass the form's result to the list by itself; receiveResult
        // delivers it with the form's own result intent.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.list);
        // The new card is appended after the stored one and masked to its last four digits, 4444.
        assertEquals(Arrays.asList("CASH", "POS VISA", "****1111", "****4444"), rows(list));
        assertEquals("Tarjeta de crédito añadida", text(screen, R.id.banner_label_textview));
    }

    @Test
    public void saveIsActivatedOnlyForAValidCard() throws Exception {
        signInAna();
        // Built through a controller rather than shown, so the test can drive the lifecycle below.
        ActivityController<CardRegistrationActivity> screen = Robolectric.buildActivity(CardRegistrationActivity.class,
                new Intent(Device.app(), CardRegistrationActivity.class)).setup();
        CardRegistrationActivity form = screen.get();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; the current month still counts as a valid
        // expiry.
        String thisMonth = String.format("%02d/%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
        // Stepping one month back also rolls the year back in January, so lastMonth is always the
        // month just gone.
        now.add(Calendar.MONTH, -1);
        String lastMonth = String.format("%02d/%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));

        assertTrue(fill(form, "4111111111111111", thisMonth, "123"));
        // A full trip to the background and back must keep the button activated for the same field
        // contents.
        screen.pause().stop().restart().start().resume();
        assertTrue("back on the screen with the same card", form.findViewById(R.id.save_card_button).isActivated());
        // Each refusal below changes one thing from a valid card: the last digit breaks the
        // checksum, a number starting with 4 has 15 digits, a number starting with 37 has 16
        // digits, the leading 9 matches no brand, or the CVV length does not fit the brand (4
        // digits after 37, 3 otherwise).
        assertFalse("Luhn", fill(form, "4111111111111112", FUTURE, "123"));
        assertFalse("Visa length", fill(form, "411111111111116", FUTURE, "123"));
        assertFalse("Amex length", fill(form, "3782822463100003", FUTURE, "1234"));
        assertFalse("unknown brand", fill(form, "9111111111111110", FUTURE, "123"));
        assertFalse("Amex CVV", fill(form, "378282246310005", FUTURE, "123"));
        assertTrue(fill(form, "378282246310005", FUTURE, "1234"));
        assertFalse("Visa CVV", fill(form, "4111111111111111", FUTURE, "1234"));
        // A 14-digit number starting with 36 is accepted with a 3-digit CVV.
        assertTrue(fill(form, "36000000000008", FUTURE, "123"));
        // The expiry must be MM/YYYY, with a month from 01 to 12 and no earlier than the current
        // month; a two-digit year is refused.
        assertFalse("month 13", fill(form, "4111111111111111", "13/2099", "123"));
        assertFalse("month 0", fill(form, "4111111111111111", "00/2099", "123"));
        assertFalse("expired", fill(form, "4111111111111111", lastMonth, "123"));
        assertFalse("short expiry", fill(form, "4111111111111111", "12/29", "123"));
    }

    @Test
    public void culqiRefusalIsToldAndNoCardIsRegistered() throws Exception {
        // Sign-up only asks for a non-empty e-mail; Culqi checks it and refuses the card.
        JSONObject user = new JSONObject(RequestHelper.obtainResponsePostNoAuthentication(Constants.BASE_URL + "/registrations/",
                new StringEntity("{\"access_token\":\"fb-token-luis\",\"user\":{\"full_name\":\"Luis Quispe\","
                        + "\"email\":\"luis.quispe\",\"phone_number\":\"912345678\",\"fb_birthday\":\"1995-08-23\"}}", "UTF-8")))
                .getJSONObject("data").getJSONObject("user");
        // The reply's user carries a new authentication token, stored so the form's requests go
        // out as this freshly registered user.
        BAUser.storeUserObject(user);
        BAUser.storeAuthToken(user.getString("authentication_token"), Device.app());
        CardRegistrationActivity form = (CardRegistrationActivity) Device.show(new Intent(Device.app(), CardRegistrationActivity.class));
        assertTrue(fill(form, "4111111111111111", FUTURE, "123"));
        click(form.findViewById(R.id.save_card_button));
        // The refusal arrives as a toast; the form stays open, hides its loading layer and never
        // calls register_card.
        await("Culqi's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("El correo electrónico no es válido.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertFalse(form.findViewById(R.id.card_registration_loading_layout).isShown());
        assertTrue(backend.received("POST", "/payments/register_card").isEmpty());
    }

    @Test
    public void deletionTheBackendRefusesKeepsTheCard() throws Exception {
        signInAna();
        storeCards();
        // Set only after storeCards, whose GET needed the valid token; with this one the backend
        // finds no user and answers the DELETE with success false.
        BAUser.storeAuthToken("expired-token", Device.app());
        PaymentMethodListContainer screen = openPaymentMethods();
        RecyclerView list = screen.findViewById(R.id.list);
        shadowOf(screen).clickMenuItem(R.id.action_item_edit_cards);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(list.getChildAt(2));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No se ha podido eliminar la tarjeta, intente de nuevo más tarde", ShadowToast.getTextOfLatestToast());
        // The row and the BACard stay, yet the DELETE was sent once and recorded.
        assertEquals(Arrays.asList("CASH", "POS VISA", "****1111"), rows(list));
        assertEquals(1, BACard.count(BACard.class));
        assertEquals(1, backend.received("DELETE", "/credit_cards").size());
    }

    private static PaymentMethodListContainer openPaymentMethods() {
        // As ConfirmDetailsActivity opens it (startActivityForResult, no extras).
        return (PaymentMethodListContainer) Device.show(new Intent(Device.app(), PaymentMethodListContainer.class));
    }

    /** The signed-in user's cards, stored as CardListTask stores them at sign-in. */
    private static void storeCards() throws Exception {
        // The reply is {"cards": [...]}, each entry with id, last_four and card_brand.
        JSONArray cards = new JSONObject(RequestHelper.obtainResponseGet(Constants.BASE_URL + "/credit_cards", true, Device.app()))
                .getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            // Each card becomes a local BACard row, which the list is expected to show.
            new BACard(card.getInt("id"), card.getString("last_four"), card.getString("card_brand")).save();
        }
    }

    /** Types the three fields and tells whether the save button became active. */
    private static boolean fill(CardRegistrationActivity form, String number, String expiry, String cvv) {
        ((EditText) form.findViewById(R.id.card_number_edit_text)).setText(number);
        ((EditText) form.findViewById(R.id.expiration_date_edit_text)).setText(expiry);
        ((EditText) form.findViewById(R.id.cvv_edit_text)).setText(cvv);
        // Read only after all three fields are set; activation is the only validity signal these
        // tests check.
        return form.findViewById(R.id.save_card_button).isActivated();
    }

    private static String selected() {
        // Empty when nothing has been chosen yet; otherwise "cash", "pos" or a card id as text.
        return PreferenceManager.getDefaultSharedPreferences(Device.app()).getString("sp_payment_method_selected", "");
    }

    private static CheckBox checkbox(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.active_card_checkbox);
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Counts laid-out children only, which covers every row for lists this short.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.card_item_last_four_textview)).getText().toString());
        }
        return rows;
    }
}
