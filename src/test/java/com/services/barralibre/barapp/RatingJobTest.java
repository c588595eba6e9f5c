/*
 * Opens CategoriesActivity as a rating push would, with the nps_push flag and an order_id extra,
 * then follows the rating dialog the screen shows on its own after a delay. Submitting sends POST
 * /net_promoting_scores with an nps object holding numeric_score, order_id and comment. The dialog
 * then switches to a thanks view that closes by itself. The tests cover the request, the thanks
 * after a backend refusal, closing while the screen is in the background, and a push that arrives
 * through the splash and loader while the categories screen is already open.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import com.services.barralibre.stubs.host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A rating push opens the rating dialog; the score reaches the backend and thanks follow. */
public class RatingJobTest extends JobFixture {

    @Test
    public void ratingPushSendsScoreAndThanks() throws Exception {
        signInAna();
        CategoriesActivity home = openFromPush(1005);
        Dialog dialog = ratingDialog(home);
        ((RatingBar) dialog.findViewById(R.id.order_rating_bar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.comments_edit_text)).setText("Llegó rápido");
        click(dialog.findViewById(R.id.order_rating_submit_button));

        // The thanks come as a new showing dialog from the same fragment, so the wait compares it
        // against the first dialog.
        await("the thanks", () -> ratingDialog(home) != null && ratingDialog(home) != dialog);
        assertTrue(ratingDialog(home).findViewById(R.id.thanks_container_layout).isShown());
        assertFalse(ratingDialog(home).findViewById(R.id.rating_container_layout).isShown());
        // The backend records the body before routing it, so the request can be read here whatever
        // the outcome.
        JSONObject nps = new JSONObject(backend.received("POST", "/net_promoting_scores").get(0)).getJSONObject("nps");
        assertEquals(4, nps.getInt("numeric_score"));
        assertEquals(1005, nps.getInt("order_id"));
        assertEquals("Llegó rápido", nps.getString("comment"));
        // Nothing is tapped: the thanks close on their own.
        await("the thanks to close", () -> ratingDialog(home) == null);
    }

    @Test
    public void thanksCloseEvenAfterTheAppWasLeft() throws Exception {
        signInAna();
        ActivityController<CategoriesActivity> screen = Robolectric.buildActivity(CategoriesActivity.class,
                new Intent(Device.app(), CategoriesActivity.class).putExtra("nps_push", true).putExtra("order_id", 1005)).setup();
        CategoriesActivity home = screen.get();
        await("the rating dialog", () -> ratingDialog(home) != null);
        click(ratingDialog(home).findViewById(R.id.order_rating_submit_button));
        await("the thanks", () -> ratingDialog(home) != null && ratingDialog(home).findViewById(R.id.thanks_container_layout).isShown());
        // The screen is left, with its state saved, before the close timer fires; 3 s of looper
        // time is enough for the timer to run.
        screen.pause().saveInstanceState(new android.os.Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The fragment itself is gone from the manager, not just its dialog hidden.
        assertNull(home.getFragmentManager().findFragmentByTag("orderRating"));
    }

    @Test
    public void refusedRatingStillThanksAndSaysSo() throws Exception {
        signInAna();
        // A push for an order the backend does not hold for Ana; she submits without choosing stars.
        CategoriesActivity home = openFromPush(999);
        click(ratingDialog(home).findViewById(R.id.order_rating_submit_button));
        await("the thanks", () -> ratingDialog(home) != null && ratingDialog(home).findViewById(R.id.thanks_container_layout).isShown());
        // The backend answers success false for an order this user does not hold; the app still
        // shows the thanks and adds this toast.
        assertEquals("No se ha podido procesar su comentario. Intente de nuevo más tarde.", ShadowToast.getTextOfLatestToast());
        // With no stars chosen the score sent is 0.
        assertEquals(0, new JSONObject(backend.received("POST", "/net_promoting_scores").get(0)).getJSONObject("nps").getInt("numeric_score"));
    }

    @Test
    public void pushWhileTheAppIsOpenRefetchesTheCategoriesItsLoaderWiped() throws Exception {
        signInAna();
        ActivityController<CategoriesActivity> open = Robolectric.buildActivity(CategoriesActivity.class,
                new Intent(Device.app(), CategoriesActivity.class)).setup();
        CategoriesActivity home = open.get();
        await("the categories", () -> childCount(home.findViewById(R.id.categories_grid)) == 4);

        Activity splash = Device.show(new Intent(Device.app(), SplashScreenActivity.class)
                .putExtra("nps_push", true).putExtra("order_id", 1005));
        // The splash hands over to the loader, which starts CategoriesActivity again; the started
        // intent is captured inside the wait condition.
        await("the loader", splash::isFinishing);
        next(InitialLoaderActivity.class);
        final Intent[] back = new Intent[1];
        await("the way back to categories", () -> (back[0] = Device.lastStartedActivity()) != null);
        // singleTask: the open categories screen gets the loader's intent
        open.newIntent(back[0]);
        // A second GET /categories shows the open screen fetched them again after the loader ran,
        // and the grid holds four again.
        await("the rating dialog and the categories fetched again", () -> ratingDialog(home) != null
                && backend.received("GET", "/categories").size() == 2
                && childCount(home.findViewById(R.id.categories_grid)) == 4);
        ProductsListActivity products = openCategory(home, 0);
        await("the beers", () -> !products.findViewById(R.id.products_progress_bar).isShown());
        // Opening a category still works on the refetched data.
        assertTrue(shows(products, "Andina Lager six pack"));
    }

    /** CategoriesActivity as InitialLoaderActivity starts it for a rating push; the dialog comes 2 s later. */
    private static CategoriesActivity openFromPush(int orderId) {
        Intent push = new Intent(Device.app(), CategoriesActivity.class).putExtra("nps_push", true).putExtra("order_id", orderId);
        CategoriesActivity home = (CategoriesActivity) Device.show(push);
        // Not shown yet right after the screen opens.
        assertNull(ratingDialog(home));
        await("the rating dialog", () -> ratingDialog(home) != null);
        return home;
    }

    private static Dialog ratingDialog(CategoriesActivity home) {
        OrderRatingDialog fragment = (OrderRatingDialog) home.getFragmentManager().findFragmentByTag("orderRating");
        // Null unless the fragment exists and its dialog is showing, so callers can wait for a
        // dialog to appear or to go.
        return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null : fragment.getDialog();
    }
}
