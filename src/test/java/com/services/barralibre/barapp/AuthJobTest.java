/*
 * Each test drives AuthActivity against the fixture's fake backend. It opens the screen with an
 * origin extra, picks the Facebook account through a system property, taps the Facebook button,
 * then polls with await until the work ends. Assertions check both the requests the backend
 * recorded and the local state left behind: the stored BAUser, its cards and the device token.
 * Offline cases swap the active NetworkInfo for null and later restore the saved one.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.services.barralibre.barapp.entities.BACard;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.stubs.host.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Signing in with Facebook, signing up a new user, the terms link and skipping. */
public class AuthJobTest extends JobFixture {

    /**
     * The same toast is expected when the backend refuses a sign-in token and when it refuses a
     * registration.
     */
    private static final String FAILED = "No se ha podido registrar el usuario, intente de nuevo más tarde";

    /**
     * This runs after every test, so the account chosen by signInWith does not carry into the next
     * one.
     */
    @After
    public void restoreFacebookAccount() {
        System.clearProperty("barapp.facebook_token");
    }

    /** AuthActivity started as the cart (or the drawer) starts it. */
    private static AuthActivity auth(String origin) {
        // The activity_origin extra decides the result: after success, these tests expect 2 from
        // shopping_cart_origin and RESULT_CANCELED from slider_origin.
        Intent intent = new Intent(Device.app(), AuthActivity.class).putExtra("activity_origin", origin);
        return (AuthActivity) Device.show(intent);
    }

    private static void signInWith(AuthActivity auth, String account) {
        // The account is picked before the tap. The tests pair each token with an outcome:
        // fb-token-ana signs straight in, while fb-token-luis, -teen and -sofia get the sign-up
        // form.
        System.setProperty("barapp.facebook_token", account);
        click(auth.findViewById(R.id.facebook_button));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void knownUserSignsInFromTheCartAndGoesBack() throws Exception {
        AuthActivity auth = auth("shopping_cart_origin");
        signInWith(auth, "fb-token-ana");
        // Sign-in has not ended by the time the click returns, so the test polls isFinishing
        // instead of asserting at once.
        await("the sign-in to end", auth::isFinishing);

        assertEquals(2, shadowOf(auth).getResultCode());
        assertTrue(BAUser.isUserLoggedin());
        assertEquals("Ana Torres", BAUser.currentUser().getFull_name());
        // The session request carries only the Facebook token, nested as session.fb_auth.
        assertEquals("{\"session\":{\"fb_auth\":\"fb-token-ana\"}}", backend.received("POST", "/sessions").get(0));
        // A successful sign-in also stores the user's cards locally, and the first one ends in
        // 1111.
        assertEquals("1111", BACard.listAll(BACard.class).get(0).getLast_four());
        // The device token can arrive after the screen finishes, so it gets its own wait; exactly
        // one, with platform android, is expected.
        await("the device token", () -> backend.received("POST", "/device_tokens").size() == 1);
        assertEquals("android", new JSONObject(backend.received("POST", "/device_tokens").get(0))
                .getJSONObject("device_token").getString("device_platform"));
    }

    @Test
    public void newUserFillsTheSignUpFormAndIsRegistered() throws Exception {
        AuthActivity auth = auth("slider_origin");
        signInWith(auth, "fb-token-luis");
        // An account the backend does not know leaves the screen open with the sign-up form, so
        // the wait is for the form's confirm button.
        await("the sign-up form", () -> auth.findViewById(R.id.confirm_sign_up_button) != null);
        assertTrue(shows(auth, "Hola Luis"));
        assertEquals("Luis Quispe", text(auth, R.id.full_name_edittext));
        assertEquals("luis.quispe@example.com", text(auth, R.id.email_edittext));
        // The prefilled birthday reads month/day/year with zero padding, unlike the day/month/year
        // text that a picked date gives later.
        assertEquals("08/23/1995", text(auth, R.id.birthday_edittext));
        View confirm = auth.findViewById(R.id.confirm_sign_up_button);
        // A prefilled name, email and birthday are not enough, because the phone and the adult box
        // are still empty.
        assertFalse(confirm.isEnabled());

        // The enabling rule, traced: a 9-digit phone with the box unticked stays disabled and
        // ticking enables it. Then 8 digits disables and puts an error on the phone field, 9
        // digits enables again, and an empty name disables.
        type(auth, R.id.phone_edittext, "987654329");
        assertFalse("adult box unticked", confirm.isEnabled());
        ((CheckBox) auth.findViewById(R.id.adult_checkbox)).setChecked(true);
        assertTrue(confirm.isEnabled());
        type(auth, R.id.phone_edittext, "98765432");
        assertFalse("8 digits", confirm.isEnabled());
        assertNotNull(((EditText) auth.findViewById(R.id.phone_edittext)).getError());
        type(auth, R.id.phone_edittext, "987654329");
        assertTrue(confirm.isEnabled());
        type(auth, R.id.full_name_edittext, "");
        assertFalse("no name", confirm.isEnabled());
        type(auth, R.id.full_name_edittext, "Luis A. Quispe");
        assertTrue(confirm.isEnabled());

        click(confirm);
        await("the registration to end", auth::isFinishing);
        // From slider_origin a finished registration ends with RESULT_CANCELED, whereas the cart
        // origin gets 2.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
        // The registration body holds the Facebook token at top level and the edited form under
        // user.
        JSONObject sent = new JSONObject(backend.received("POST", "/registrations").get(0));
        assertEquals("fb-token-luis", sent.getString("access_token"));
        JSONObject user = sent.getJSONObject("user");
        assertEquals("Luis A. Quispe", user.getString("full_name"));
        assertEquals("luis.quispe@example.com", user.getString("email"));
        assertEquals("987654329", user.getString("phone_number"));
        // Only the date prefix is checked, so any time part after 1995-08-23 may vary.
        assertTrue(user.getString("fb_birthday").startsWith("1995-08-23"));
        assertTrue(BAUser.isUserLoggedin());
        assertEquals("987654329", BAUser.currentUser().getPhone_number());
        // Registration alone leaves the user signed in with the typed phone and exactly one device
        // token recorded.
        assertEquals(1, backend.received("POST", "/device_tokens").size());
    }

    @Test
    public void underageBirthdayIsRefusedUntilAnAdultDateIsPicked() throws Exception {
        AuthActivity auth = auth("shopping_cart_origin");
        signInWith(auth, "fb-token-teen");
        await("the sign-up form", () -> auth.findViewById(R.id.confirm_sign_up_button) != null);
        type(auth, R.id.phone_edittext, "912345678");
        ((CheckBox) auth.findViewById(R.id.adult_checkbox)).setChecked(true);
        // This account's prefilled birthday is under 18, so the tap shows the refusal instead of
        // registering.
        click(auth.findViewById(R.id.confirm_sign_up_button));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Debes ser mayor de 18 años para poder registrarte en Bar App",
                shadowOf(refusal).getMessage().toString());
        click(refusal.getButton(DialogInterface.BUTTON_POSITIVE));
        // Nothing is sent while the birthday is underage.
        assertTrue(backend.received("POST", "/registrations").isEmpty());

        click(auth.findViewById(R.id.birthday_edittext));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: month 0 is January, shown as 15/1/2000 and sent as
        // 2000-01-15.
        picker.updateDate(2000, 0, 15);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("15/1/2000", text(auth, R.id.birthday_edittext));
        click(auth.findViewById(R.id.confirm_sign_up_button));
        await("the registration to end", auth::isFinishing);
        // From the cart origin, the finished registration returns 2.
        assertEquals(2, shadowOf(auth).getResultCode());
        JSONObject sent = new JSONObject(backend.received("POST", "/registrations").get(0));
        assertTrue(sent.getJSONObject("user").getString("fb_birthday").startsWith("2000-01-15"));
    }

    @Test
    public void birthdayWithoutItsYearIsLeftForTheUserToPick() throws Exception {
        AuthActivity auth = auth("shopping_cart_origin");
        signInWith(auth, "fb-token-sofia");
        await("the sign-up form", () -> auth.findViewById(R.id.confirm_sign_up_button) != null);
        // A Facebook birthday without its year is not prefilled, and confirm stays disabled with
        // phone and box set until a date is picked.
        assertEquals("", text(auth, R.id.birthday_edittext));
        type(auth, R.id.phone_edittext, "912345678");
        ((CheckBox) auth.findViewById(R.id.adult_checkbox)).setChecked(true);
        assertFalse(auth.findViewById(R.id.confirm_sign_up_button).isEnabled());

        click(auth.findViewById(R.id.birthday_edittext));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 10 is November, so the sent date begins 1992-11-02.
        picker.updateDate(1992, 10, 2);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(auth.findViewById(R.id.confirm_sign_up_button));
        await("the registration to end", auth::isFinishing);
        JSONObject sent = new JSONObject(backend.received("POST", "/registrations").get(0));
        assertTrue(sent.getJSONObject("user").getString("fb_birthday").startsWith("1992-11-02"));
    }

    @Test
    public void failedSignInStaysOnTheScreenWithAToast() {
        AuthActivity auth = auth("shopping_cart_origin");
        ConnectivityManager network = (ConnectivityManager) auth.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With a null active network the app sees no connection: the tap shows the offline toast
        // and no session request is made.
        shadowOf(network).setActiveNetworkInfo(null);
        signInWith(auth, "fb-token-ana");
        assertEquals("Por favor, conecta tu dispositivo a Internet.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.received("POST", "/sessions").isEmpty());

        shadowOf(network).setActiveNetworkInfo(online);
        // Back online, an account the backend rejects gives the FAILED toast after one request,
        // and the screen stays open with nobody signed in.
        signInWith(auth, "fb-token-unknown");
        await("the session reply", () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.received("POST", "/sessions").size());
        assertFalse(auth.isFinishing());
        assertFalse(BAUser.isUserLoggedin());
    }

    @Test
    public void refusedRegistrationKeepsTheFormWithAToast() {
        AuthActivity auth = auth("shopping_cart_origin");
        signInWith(auth, "fb-token-luis");
        await("the sign-up form", () -> auth.findViewById(R.id.confirm_sign_up_button) != null);
        type(auth, R.id.phone_edittext, "987654329");
        ((CheckBox) auth.findViewById(R.id.adult_checkbox)).setChecked(true);
        ConnectivityManager network = (ConnectivityManager) auth.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Offline, confirm shows the toast and leaves the loading layout hidden, so the form can
        // be sent again.
        click(auth.findViewById(R.id.confirm_sign_up_button));
        assertEquals("Por favor, conecta tu dispositivo a Internet.", ShadowToast.getTextOfLatestToast());
        assertFalse("the form is usable offline", auth.findViewById(R.id.auth_dashboard_loading_layout).isShown());
        shadowOf(network).setActiveNetworkInfo(online);
        // Facebook revokes the session before the form is sent: the backend refuses its token.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-revoked", new Date()));
        // This second tap is the only one that reaches the backend; the refusal keeps the form
        // open and signs nobody in.
        click(auth.findViewById(R.id.confirm_sign_up_button));
        await("the registration reply", () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.received("POST", "/registrations").size());
        assertFalse(auth.isFinishing());
        assertFalse(BAUser.isUserLoggedin());
    }

    @Test
    public void termsLinkOpensTheTerms() {
        AuthActivity auth = auth("slider_origin");
        // The terms screen opens on top, and auth does not finish.
        click(auth.findViewById(R.id.terms_conditions_link_text_view));
        Activity terms = next(TermsConditionsContainer.class);
        assertTrue(shows(terms, "Términos y condiciones"));
        assertFalse(auth.isFinishing());
    }
}
