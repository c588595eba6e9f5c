/*
 * Shows the details of one order passed in through the intent extra "orderObj": address, creation
 * date, order id, delivery fee, total, the current user's points, its state label, how it was or
 * is being paid, its line items, and a map marker at its coordinates. onCreate reads the order
 * first and then setupUI fills every view. setupUI picks the state label and one of two payment
 * layouts from the state id, then builds the item list. The map is requested on each onResume, and
 * onMapReady drops a marker using the same order, so both rely on the field set by
 * getIncomingIntent.
 */
package com.services.barralibre.barapp;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.services.barralibre.barapp.Adapters.OrderDetailsAdapter;
import com.services.barralibre.barapp.Utils.DividerItemDecoration;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.entities.BACard;
import com.services.barralibre.barapp.entities.BAOrder;
import com.services.barralibre.barapp.entities.BAUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderInfoActivity extends AppCompatActivity implements OnMapReadyCallback {

    private TextView order_info_address_text_view;
    private ImageView order_info_card_type_applied_image_view;
    private TextView order_info_applied_card_last_four_text_view;
    private TextView order_info_id_text_view;
    private TextView order_info_points_value_text_view;
    private TextView order_info_creation_date_text_view;
    private TextView order_info_state_text_view;
    private ImageView order_info_current_card_type_image_view;
    private TextView order_info_payed_total_text_view;
    private TextView order_info_pays_with_label_text_view;
    private TextView order_info_cash_label_text_view;
    private TextView order_info_delivery_cost_value_text_view;
    private TextView order_info_total_cost_value_text_view;
    private RecyclerView mDetailsCombosList;

    /**
     * Set once by getIncomingIntent from the "orderObj" extra and read by every setup method and
     * by onMapReady; stays null when the extra is absent.
     */
    private BAOrder order;
    private OrderDetailsAdapter orderInfoDetailsCombosAdapter;
    private SupportMapFragment order_info_location_map;

    private RecyclerView order_info_details_combos_list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);

        // Must run before setupUI, because setupUI does nothing at all while the order is still
        // null.
        getIncomingIntent();
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the map on every resume; each callback runs onMapReady, which adds a marker at
        // the order's location.
        order_info_location_map.getMapAsync(this);
    }
    /************ SETUP METHODS *************/

    private void setupUI() {
        // Without an order no view is looked up or filled, so the layout keeps its default
        // contents.
        if (order != null) {
            order_info_location_map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.order_info_location_map);

            order_info_address_text_view = (TextView) findViewById(R.id.order_info_address_text_view);
            order_info_address_text_view.setText(order.getDelivery_address());
            order_info_address_text_view.setTypeface(Fonts.allerRegularFont(this));

            order_info_creation_date_text_view = (TextView) findViewById(R.id.order_info_creation_date_text_view);
            order_info_creation_date_text_view.setTypeface(Fonts.allerRegularFont(this));

            String creation_date = order.getCreated_at();
            // Parses the server timestamp as date, 'T', time with milliseconds, then a time zone,
            // all in the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
            Date d = null;
            try {
                d = sdf.parse(creation_date);
                // Re-formats the parsed date as day, the word "de", the full month name and the
                // 24-hour time.
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd 'de' MMMM, HH:mm");
                order_info_creation_date_text_view.setText(sdf2.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            order_info_id_text_view = (TextView) findViewById(R.id.order_info_id_text_view);
            order_info_id_text_view.setText("Order ID: " + order.getOrder_id());
            order_info_id_text_view.setTypeface(Fonts.allerRegularFont(this));

            order_info_state_text_view = (TextView) findViewById(R.id.order_info_state_text_view);
            order_info_state_text_view.setTypeface(Fonts.allerRegularFont(this));

            order_info_details_combos_list = (RecyclerView) findViewById(R.id.order_info_details_combos_list);

            TextView order_info_delivery_cost_label_text_view = (TextView) findViewById(R.id.order_info_delivery_cost_label_text_view);
            order_info_delivery_cost_label_text_view.setTypeface(Fonts.allerRegularFont(this));

            order_info_delivery_cost_value_text_view = (TextView) findViewById(R.id.order_info_delivery_cost_value_text_view);
            // The fee is written with two decimals after the currency prefix, for example 5.0
            // becomes "S/. 5.00"; the decimal separator follows the default locale.
            order_info_delivery_cost_value_text_view.setText(String.format("S/. %.2f", order.getDelivery_fee()));
            order_info_delivery_cost_value_text_view.setTypeface(Fonts.allerLightRegularFont(this));

            TextView order_info_total_cost_label_text_view = (TextView) findViewById(R.id.order_info_total_cost_label_text_view);
            order_info_total_cost_label_text_view.setTypeface(Fonts.allerRegularFont(this));

            order_info_total_cost_value_text_view = (TextView) findViewById(R.id.order_info_total_cost_value_text_view);
            order_info_total_cost_value_text_view.setText(String.format("S/. %.2f", order.getTotal()));
            order_info_total_cost_value_text_view.setTypeface(Fonts.allerLightRegularFont(this));

            TextView order_info_points_label_text_view = (TextView) findViewById(R.id.order_info_points_label_text_view);
            order_info_points_label_text_view.setTypeface(Fonts.allerRegularFont(this));

            order_info_points_value_text_view = (TextView) findViewById(R.id.order_info_points_value_text_view);
            // The points shown come from the logged-in user's current balance, not from this
            // order.
            order_info_points_value_text_view.setText(BAUser.currentUser().getFidelity_points() + " puntos");
            order_info_points_value_text_view.setTypeface(Fonts.allerLightRegularFont(this));

            order_info_card_type_applied_image_view = (ImageView) findViewById(R.id.order_info_card_type_applied_image_view);

            order_info_applied_card_last_four_text_view = (TextView) findViewById(R.id.order_info_applied_card_last_four_text_view);
            order_info_applied_card_last_four_text_view.setTypeface(Fonts.allerRegularFont(this));

            order_info_pays_with_label_text_view = (TextView) findViewById(R.id.order_info_pays_with_label_text_view);
            order_info_pays_with_label_text_view.setTypeface(Fonts.allerRegularFont(this));

            order_info_payed_total_text_view = (TextView) findViewById(R.id.order_info_payed_total_text_view);
            order_info_payed_total_text_view.setTypeface(Fonts.allerLightRegularFont(this));
            order_info_cash_label_text_view = (TextView) findViewById(R.id.order_info_cash_label_text_view);
            order_info_cash_label_text_view.setTypeface(Fonts.allerRegularFont(this));

            order_info_current_card_type_image_view = (ImageView) findViewById(R.id.order_info_current_card_type_image_view);

            // The state id decides both the label and which payment layout is used: 1, 2, 3 and 6
            // use the active layout, while 4 and 5 use the previous-order layout and hide the
            // label.
            switch (order.getState_id()) {
                case 1:
                // States 1 and 6 share the same grey "Procesando..." label.
                case 6:
                    setupActiveOrderPayment();
                    order_info_state_text_view.setText("Procesando...");
                    order_info_state_text_view.setTextColor(Color.parseColor("#828394"));
                    break;
                case 2:
                    setupActiveOrderPayment();
                    order_info_state_text_view.setText("En tránsito");
                    order_info_state_text_view.setTextColor(Color.parseColor("#44b6c2"));
                    break;
                case 3:
                    setupActiveOrderPayment();
                    order_info_state_text_view.setText("Aceptado");
                    order_info_state_text_view.setTextColor(Color.parseColor("#44b6c2"));
                    break;
                // The text and red color are set on a label that is hidden right away, and
                // execution then continues into the state 5 branch.
                case 4:
                    order_info_state_text_view.setVisibility(View.GONE);
                    order_info_state_text_view.setText("Rechazado");
                    order_info_state_text_view.setTextColor(Color.parseColor("#ea4336"));
                    setupPreviousOrderPayment();
                    // falls through
                case 5:
                    setupPreviousOrderPayment();
                    order_info_state_text_view.setVisibility(View.GONE);
                    break;
                // Any other state id leaves the label and the payment views as the layout defines
                // them.
                default:
                    break;
            }

            // The item list is built whatever the state is, after the payment views are set.
            setupOrderDetails();
        }
    }


    private void setupOrderDetails() {

        ArrayList<Object> orderDetailsList = new ArrayList<>();
        ArrayList<Object> comboOrdersList = new ArrayList<>();

        // Both the order detail lines and the combo lines are stored on the order as JSON arrays.
        JSONArray orderDetailsArray = order.getOrder_details().getJSONArray();
        JSONArray comboOrdersArray = order.getCombo_orders().getJSONArray();

        for (int i = 0; i < orderDetailsArray.length(); i++) {
            try {
                // An element that cannot be read is logged and skipped, so the list may hold fewer
                // items than the array length.
                orderDetailsList.add(orderDetailsArray.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int j = 0; j < comboOrdersArray.length(); j++) {
            try {
                comboOrdersList.add(comboOrdersArray.get(j));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d("setupOrderDetails", orderDetailsList.size() +"");
        Log.d("setupOrderDetails", comboOrdersList.size() +"");

        mDetailsCombosList = (RecyclerView) findViewById(R.id.order_info_details_combos_list);
        mDetailsCombosList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mDetailsCombosList.addItemDecoration(divider);
        // The adapter receives the detail items and the combo items as two separate lists, in
        // their array order.
        orderInfoDetailsCombosAdapter = new OrderDetailsAdapter(orderDetailsList, comboOrdersList, this);
        mDetailsCombosList.setAdapter(orderInfoDetailsCombosAdapter);
    }

    /**
     * Payment layout for finished or rejected orders: it shows the charged total and what was used
     * to pay, hiding the "pays with" label and the current card icon.
     */
    private void setupPreviousOrderPayment() {

        // Hide views
        order_info_pays_with_label_text_view.setVisibility(View.GONE);
        order_info_current_card_type_image_view.setVisibility(View.GONE);

        // The charged total is always the order total, whatever the payment method.
        order_info_payed_total_text_view.setText(String.format("S/. %.2f", order.getTotal()));


        // For cash, the card icon and card text are hidden and only the cash label stays visible.
        if (order.getPayment_method().equals("CASH")) {  // efectivo

            order_info_card_type_applied_image_view.setVisibility(View.GONE);
            order_info_applied_card_last_four_text_view.setVisibility(View.GONE);

        } else {

            order_info_cash_label_text_view.setVisibility(View.GONE);


            // A payment method of "VISA" is shown as a card terminal payment with the POS icon and
            // fixed text, with no card lookup.
            if (order.getPayment_method().equals("VISA")) {
                //SI ES POS

                order_info_card_type_applied_image_view.setImageResource(R.drawable.ic_pos);
                order_info_applied_card_last_four_text_view.setText("POS VISA");

            } else { // DE LO CONTRARIO ES CON TARJETA DE CRÉDITO


                // Any other method is taken as a saved card: the local database row whose item_id
                // equals the order's selected card is fetched, and first() yields null when none
                // matches.
                BACard card = Select.from(BACard.class).where(Condition.prop("item_id").eq(order.getCard_selected())).first();
                // Defaults used when no saved card matches: the generic card icon and a masked
                // number.
                int drawableResourceId = R.drawable.payment_method_generic_card;
                String lastfour = "*****";

                if (card != null) {
                    // The icon name is built from the card brand, so a brand of "Visa" looks up
                    // the drawable "payment_ic_visa"; getIdentifier returns 0 when no drawable has
                    // that name.
                    drawableResourceId = this.getResources().getIdentifier("payment_ic_" + card.getCard_brand().toLowerCase(), "drawable", this.getPackageName());
                    lastfour = "*" + card.getLast_four();
                }

                order_info_card_type_applied_image_view.setImageResource(drawableResourceId);
                order_info_applied_card_last_four_text_view.setText(lastfour);
            }

        }

    }


    /**
     * Payment layout for orders still in progress: it hides the applied-card views and the cash
     * label, then shows either the total to pay in cash or the icon of the card being charged.
     */
    private void setupActiveOrderPayment() {

        // Hide views
        order_info_card_type_applied_image_view.setVisibility(View.GONE);
        order_info_applied_card_last_four_text_view.setVisibility(View.GONE);
        order_info_cash_label_text_view.setVisibility(View.GONE);

        // For cash, the card icon is hidden and the amount the customer still has to pay is shown.
        if (order.getPayment_method().equals("CASH")) { //efectivo

            order_info_current_card_type_image_view.setVisibility(View.GONE);
            order_info_payed_total_text_view.setText(String.format("S/. %.2f", order.getTotal()));

        } else { // SI ES CON TARJETA

            // For any card payment the amount view is hidden, so only the payment icon is left.
            order_info_payed_total_text_view.setVisibility(View.GONE);


            if (order.getPayment_method().equals("VISA")) {
                //SI ES POS

                order_info_current_card_type_image_view.setImageResource(R.drawable.ic_pos);

            } else {

                // Same saved-card lookup as in the previous-order layout, but only the brand icon
                // is used here, with no last four digits.
                BACard card = Select.from(BACard.class).where(Condition.prop("item_id").eq(order.getCard_selected())).first();
                int drawableResourceId = R.drawable.payment_method_generic_card;

                if (card != null) {
                    drawableResourceId = this.getResources().getIdentifier("payment_ic_" + card.getCard_brand().toLowerCase(), "drawable", this.getPackageName());

                }

                order_info_current_card_type_image_view.setImageResource(drawableResourceId);
            }
        }

    }

    private void getIncomingIntent() {

        // Without this extra the order stays null and the screen is left unfilled.
        if (getIntent().hasExtra("orderObj")) {

            order = (BAOrder) getIntent().getSerializableExtra("orderObj");

        }

    }


    // Google Maps jive.

    @Override
    public void onMapReady(GoogleMap googleMap) {
        
        // Only panning is switched off, so the marker stays centered while other gestures keep
        // their defaults.
        googleMap.getUiSettings().setScrollGesturesEnabled(false);

        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_order_info_marker);
        // The marker uses the order's own latitude and longitude and shows the delivery address as
        // its title.
        LatLng markerLatLng = new LatLng(order.getLatitude(), order.getLongitude());

        googleMap.addMarker(new MarkerOptions().position(markerLatLng).title(order.getDelivery_address()).icon(markerIcon));
        // Zoom level 16 frames the point at street level, animated from the map's starting camera.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerLatLng, 16.0f));

    }
}
