/*
 * Shows the confirmation summary for the first stored purchase order. onCreate builds a custom
 * action-bar title, fills the labels from that order, and starts a frame animation of bottles;
 * onResume sends an analytics screen-view hit. The order record supplies contact, address,
 * reference, total and payment method, and shared preferences supply the delivery fee. A
 * saved-card payment also reads the matching card record for its brand icon and last digits. Any
 * menu item, or the close handler, finishes the activity.
 */
package com.services.barralibre.barapp;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.entities.BACard;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.barapp.entities.PurchaseOrder;

public class ConfirmedOrderActivity extends AppCompatActivity {

    private TextView pay_with_label_textview;
    private TextView cash_amount_text_view;
    private TextView order_title_text_view;
    private TextView confirmed_order_contact_title_text_view;
    private TextView confirmed_order_contact_text_view;
    private TextView destiny_title_text_view;
    private TextView address_textview;
    private TextView confirmed_order_reference_title_text_view;
    private TextView confirmed_order_reference_text_view;
    private TextView confirmed_order_delivery_cost_text_view;
    private TextView confirmed_order_delivery_cost_numeric_text_view;
    private TextView confirmed_order_tu_pedido_label;
    private TextView confirmed_order_total;
    private TextView thanks_text_view;
    private TextView confirmed_order_summary_text_view;

    /**
     * Shown only for saved-card payments, with the brand icon or the generic card icon; hidden for
     * cash and card on delivery.
     */
    private ImageView card_applied_image;
    /**
     * Fetched again in every onResume, so each return to this screen sends a fresh screen-view
     * hit.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmed_order);

        setupActionBar();
        setupTextViews();
        setupPickingBottlesAnimation();

    }

    private void setupPickingBottlesAnimation() {

        ImageView img = (ImageView) findViewById(R.id.bottle_image);
        // The cast below requires this drawable resource to inflate as an AnimationDrawable (an
        // animation-list); any other type throws ClassCastException.
        img.setImageDrawable(getResources().getDrawable(R.drawable.picking_bottles_animation));

        AnimationDrawable frameAnimation = (AnimationDrawable) img.getDrawable();
        frameAnimation.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Placed in onResume rather than onCreate so the screen is reported each time it comes
        // back to the foreground.
        setupAnalytics();
    }

    private void setupAnalytics() {
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        String screenName = "Página de pedido confirmado";

        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setupActionBar() {


        ActionBar actionBar = getSupportActionBar();

        // Hides the default title so only the custom view inflated below shows, with the activity
        // label as its text.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated with a null root, so the action bar applies its own layout params to this view.
        View v = inflator.inflate(R.layout.titleview, null);
        ((TextView) v.findViewById(R.id.title)).setText(getTitle());
        ((TextView) v.findViewById(R.id.title)).setTypeface(Fonts.goboldRegularFont(this));
        ((TextView) v.findViewById(R.id.title)).setTextSize(14.f);

        actionBar.setCustomView(v);
    }

    private void setupTextViews() {

        // Reads the first row of all stored PurchaseOrder records; get(0) throws
        // IndexOutOfBoundsException when none exist, so an order must be saved before this
        // activity starts.
        PurchaseOrder purchase_order = PurchaseOrder.listAll(PurchaseOrder.class).get(0);

        order_title_text_view = (TextView) findViewById(R.id.confirmed_order_title_text_view);
        order_title_text_view.setTypeface(Fonts.goboldRegularFont(this));

        thanks_text_view = (TextView) findViewById(R.id.confirmed_order_confirmation_call_text_view);
        thanks_text_view.setTypeface(Fonts.allerRegularFont(this));

        confirmed_order_summary_text_view = (TextView) findViewById(R.id.confirmed_order_summary_text_view);
        confirmed_order_summary_text_view.setTypeface(Fonts.goboldRegularFont(this));

        confirmed_order_contact_title_text_view = (TextView) findViewById(R.id.confirmed_order_contact_title_text_view);
        confirmed_order_contact_title_text_view.setTypeface(Fonts.allerBoldFont(this));

        confirmed_order_contact_text_view = (TextView) findViewById(R.id.confirmed_order_contact_text_view);
        confirmed_order_contact_text_view.setTypeface(Fonts.allerLightRegularFont(this));
        confirmed_order_contact_text_view.setText(purchase_order.getContact_name());

        destiny_title_text_view = (TextView) findViewById(R.id.confirmed_order_destiny_title_text_view);
        destiny_title_text_view.setTypeface(Fonts.allerBoldFont(this));

        address_textview = (TextView) findViewById(R.id.confirmed_order_address_text_view);
        address_textview.setTypeface(Fonts.allerLightRegularFont(this));
        address_textview.setText(purchase_order.getDelivery_address());

        confirmed_order_reference_title_text_view = (TextView) findViewById(R.id.confirmed_order_reference_title_text_view);
        confirmed_order_reference_title_text_view.setTypeface(Fonts.allerBoldFont(this));

        confirmed_order_reference_text_view = (TextView) findViewById(R.id.confirmed_order_reference_text_view);
        confirmed_order_reference_text_view.setTypeface(Fonts.allerLightRegularFont(this));
        confirmed_order_reference_text_view.setText(purchase_order.getAddress_reference());

        pay_with_label_textview = (TextView) findViewById(R.id.pay_with_label_textview);
        pay_with_label_textview.setTypeface(Fonts.allerBoldFont(this));

        confirmed_order_delivery_cost_text_view = (TextView) findViewById(R.id.confirmed_order_delivery_cost_text_view);
        confirmed_order_delivery_cost_text_view.setTypeface(Fonts.allerBoldFont(this));

        confirmed_order_delivery_cost_numeric_text_view = (TextView) findViewById(R.id.confirmed_order_delivery_cost_numeric_text_view);
        confirmed_order_delivery_cost_numeric_text_view.setTypeface(Fonts.allerLightRegularFont(this));
        // Defaults to the free label and is replaced below only when a nonzero fee is stored.
        confirmed_order_delivery_cost_numeric_text_view.setText("Gratis");

        // A missing key reads as 0, so the free label stays. A stored fee of 5.0 fails the
        // comparison and is shown as "5.0", the float's plain string with no currency prefix.
        if(Float.compare(0.f, PreferenceManager.getDefaultSharedPreferences(this).getFloat(Constants.SP_DELIVERY_FEE, 0.f)) != 0){
            confirmed_order_delivery_cost_numeric_text_view.setText(PreferenceManager.getDefaultSharedPreferences(this).getFloat(Constants.SP_DELIVERY_FEE, 0.f) + "");
        }

        card_applied_image = (ImageView) findViewById(R.id.cancels_with_card_icon_image);

        cash_amount_text_view = (TextView) findViewById(R.id.cash_amount_text_view);
        cash_amount_text_view.setTypeface(Fonts.allerLightRegularFont(this));

        // "CASH" shows the cash amount (e.g. "S/. 50.0") and "VISA" (card on delivery) shows "VISA". Any other method
        // is treated as a saved card.
        if(purchase_order.getPayment_method().equals("CASH")){
            cash_amount_text_view.setText("S/. " + purchase_order.getCash_amount());
            card_applied_image.setVisibility(View.GONE);
        }
        else if(purchase_order.getPayment_method().equals("VISA")){
            cash_amount_text_view.setText("VISA");
            card_applied_image.setVisibility(View.GONE);
        }
        else{

            // Looks up the saved card whose item_id equals the order's selected card; first()
            // gives null when none matches, which leaves "****" and the generic icon.
            BACard ba_card = Select.from(BACard.class).where(Condition.prop("item_id").eq(purchase_order.getCard_selected())).first();

            int final_drawable_id = R.drawable.payment_method_generic_card;
            String last_four = "****";
            if(ba_card != null){
                // The drawable name is built from the lowercased brand, e.g. "Visa" gives
                // payment_ic_visa. getIdentifier returns 0 when no drawable has that name, and the
                // generic icon shows then.
                final_drawable_id = this.getResources().getIdentifier("payment_ic_" + ba_card.getCard_brand().toLowerCase(), "drawable", this.getPackageName());
                // For last four digits "1234" the label reads "*1234".
                last_four = "*" + ba_card.getLast_four();
            }

            card_applied_image.setVisibility(View.VISIBLE);
            // Falls back to the generic icon when getIdentifier found no drawable and returned 0.
            card_applied_image.setImageResource(final_drawable_id != 0 ? final_drawable_id : R.drawable.payment_method_generic_card);
            cash_amount_text_view.setText(last_four);
        }

        confirmed_order_tu_pedido_label = (TextView) findViewById(R.id.tu_pedido_text_view);
        confirmed_order_tu_pedido_label.setTypeface(Fonts.allerBoldFont(this));

        confirmed_order_total = (TextView) findViewById(R.id.confirmed_order_total_text_view);
        // No space after the prefix here, unlike the cash label: a total of 45.5 shows "S/.45.5".
        confirmed_order_total.setText("S/." + purchase_order.getTotal());
        confirmed_order_total.setTypeface(Fonts.allerLightRegularFont(this));

        TextView order_points_textview = (TextView) findViewById(R.id.order_points_textview);

        TextView accumulated_points_label = (TextView) findViewById(R.id.confirmed_order_accumulated_points_label);

        // Points labels are only styled for a logged-in user and are hidden otherwise.
        if(BAUser.isUserLoggedin()){
            order_points_textview.setTypeface(Fonts.allerLightRegularFont(this));
            order_points_textview.setTypeface(Fonts.goboldRegularFont(this));

            accumulated_points_label.setTypeface(Fonts.allerBoldFont(this));
        }
        else{
            accumulated_points_label.setVisibility(View.GONE);
            order_points_textview.setVisibility(View.GONE);
        }

        Button back_to_categories_button = (Button) findViewById(R.id.back_to_categories_button);
        back_to_categories_button.setTypeface(Fonts.allerRegularFont(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_confirmed_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, whatever its id, closes the screen.
        finish();

        return true;
    }

    /**
     * Public with a single View parameter, the signature an XML android:onClick handler needs; it
     * only closes the screen.
     */
    public void closeConfirmedOrderView(View view) {

        finish();
    }
}
