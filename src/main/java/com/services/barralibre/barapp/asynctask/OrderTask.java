/*
 * Places a purchase order for one company: cart items and checkout details are packed into a JSON
 * body, posted to /companies/{company_id}/orders, and the reply is handled on the UI thread. On a
 * successful reply the returned order replaces the stored PurchaseOrder, its fidelity points are
 * added to the logged-in user, the cart is cleared and the host is told through onOrderCreated.
 * Every failure path only shows the same toast. The host activity must be a
 * ConfirmDetailsActivity, since it is cast to that class after success.
 */
package com.services.barralibre.barapp.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.services.barralibre.barapp.ConfirmDetailsActivity;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.barapp.entities.PurchaseOrder;
import com.services.barralibre.barapp.entities.ShoppingCart;
import com.services.barralibre.barapp.entities.ShoppingCartItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTask extends AsyncTask<Void,Void,String> {

    /**
     * Sent as the "platform" field of every order.
     */
    private static final String TAG_PLATFORM = "Android";
    private String contact_name;
    private String delivery_address;
    private String contact_phone;
    private String user_id;
    private Double total;
    private String payment_method;
    private Integer state_id;
    private float latitude;
    private float longitude;
    private Float cash_amount;
    private ArrayList<ShoppingCartItem> items;
    private Integer company_id;
    private Integer coupon_id;
    private Float delivery_fee;
    private Integer discount_amount;
    /**
     * Serves as the request context, the toast context and, after success, the
     * ConfirmDetailsActivity to notify.
     */
    private final Activity parentActivity;
    private String address_reference;
    /**
     * 0 means no card was chosen, and then no payment_data block is sent.
     */
    private int card_id_selected;

    public OrderTask(Activity parentActivity, String contact_name, String delivery_address,
                     String address_reference, String contact_phone, String user_id,
                     Double total, String payment_method, Integer state_id,
                     float latitude, float longitude,ArrayList<ShoppingCartItem> items,
                     Integer company_id, Integer coupon_id, Integer discount_amount,
                     Float delivery_fee, Float cash_amount, int card_id_selected) {

        this.contact_name = contact_name;
        this.delivery_address = delivery_address;
        this.address_reference = address_reference;
        this.contact_phone = contact_phone;
        this.user_id = user_id;
        this.total = total;
        this.payment_method = payment_method;
        this.state_id = state_id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.items = items;
        this.company_id = company_id;
        this.coupon_id = coupon_id;
        this.delivery_fee = delivery_fee;
        this.discount_amount = discount_amount;
        this.parentActivity = parentActivity;
        this.cash_amount = cash_amount;
        this.card_id_selected = card_id_selected;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {

        ShoppingCartItem tempItem;
        // For company_id 7 the order is posted to BASE_URL + "/companies/7/orders".
        String requestUrl = Constants.BASE_URL+"/companies/"+this.company_id+"/orders";
        JSONObject jsonOrderObj = new JSONObject();
        JSONObject jsonOrder = new JSONObject();
        JSONArray jsonArrayOrders =  new JSONArray(),
                jsonArrayCombos = new JSONArray();
        StringEntity sEntity = null;

        try {
        // Items are split by getIsCombo: combos carry combo_id and go to combo_orders_attributes,
        // the rest carry product_id and go to order_details_attributes.
        for(int i = 0; i<items.size();i++){
            tempItem = items.get(i);
            JSONObject jsonTempObj = new JSONObject();
                jsonTempObj.put("qty", tempItem.getQty());
                // The subtotal is computed here from quantity and unit price: qty 3 at price 2.5
                // gives 7.5.
                jsonTempObj.put("subtotal", tempItem.getQty()*tempItem.getPrice());
                if(tempItem.getIsCombo()){
                    jsonTempObj.put("combo_id", tempItem.getItemId());
                    jsonArrayCombos.put(jsonTempObj);
                }
                else{
                    jsonTempObj.put("product_id", tempItem.getItemId());
                    jsonArrayOrders.put(jsonTempObj);
                }

            }

            jsonOrder.put("contact_name", this.contact_name);
            jsonOrder.put("delivery_address", this.delivery_address);
            jsonOrder.put("address_reference", this.address_reference);
            jsonOrder.put("contact_phone", this.contact_phone);
            jsonOrder.put("user_id", this.user_id);
            jsonOrder.put("total", this.total);
            jsonOrder.put("payment_method", this.payment_method);
            jsonOrder.put("state_id", this.state_id);
            jsonOrder.put("latitude", this.latitude);
            jsonOrder.put("longitude", this.longitude);
            jsonOrder.put("platform", OrderTask.TAG_PLATFORM);
            jsonOrder.put("company_id",this.company_id);
            jsonOrder.put("cash_amount",this.cash_amount);

            jsonOrder.put("order_details_attributes", jsonArrayOrders);
            jsonOrder.put("combo_orders_attributes", jsonArrayCombos);

            // Order fields nest under "order", while coupon, payment_data and delivery_fee sit
            // beside it at the top level of the body.
            jsonOrderObj.put("order", jsonOrder);

            // A coupon id of 0 means no coupon, so discount_amount is only sent together with a
            // real coupon id.
            if(coupon_id != 0){
                JSONObject jsonCouponObj = new JSONObject();
                jsonCouponObj.put("id",coupon_id);
                jsonCouponObj.put("discount_amount",discount_amount);
                jsonOrderObj.put("coupon", jsonCouponObj);
            }


            if(card_id_selected != 0) {
                JSONObject jsonPayment = new JSONObject();
                jsonPayment.put("id_card", card_id_selected);
                jsonOrderObj.put("payment_data", jsonPayment);
            }
            // If delivery_fee is null, JSONObject.put removes the key instead of writing a null
            // value.
            jsonOrderObj.put("delivery_fee",delivery_fee);


                try {
                    // If JSON building or encoding fails, sEntity stays null and that null is what
                    // is passed to the POST helper.
                    sEntity = new StringEntity(jsonOrderObj.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String serverResponse = RequestHelper.obtainResponsePostJson(requestUrl,sEntity,this.parentActivity);
        return serverResponse;

    }

    @Override
    protected void onPostExecute(String serverResponse) {

        // A reply equal to "error", ignoring case, is treated as a failed request.
        if(!serverResponse.equalsIgnoreCase("error")){
            try {

                JSONObject response = new JSONObject(serverResponse);


                if (response.getBoolean("success")) {
                    //If order is correctly delivered to the server.
                    JSONObject order = response.getJSONObject("order");
                    // Order matters: the local copy and points are stored before the cart is
                    // cleared and the activity notified; a JSONException from either helper lands
                    // in the catch below, so the cart is kept and the failure toast is shown.
                    saveOrderCreated(order);
                    updateUserFidelityPoints(order);
                    goToConfirmedOrderPage();

                }else{
                    Toast.makeText(this.parentActivity,"No se ha podido procesar su orden, intente de nuevo más tarde",Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this.parentActivity,"No se ha podido procesar su orden, intente de nuevo más tarde",Toast.LENGTH_LONG).show();
            }

        }else{
            Toast.makeText(this.parentActivity,"No se ha podido procesar su orden, intente de nuevo más tarde",Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Keeps only the latest order: every stored PurchaseOrder row is deleted first, so at most one
     * exists after the save.
     */
    private void saveOrderCreated(JSONObject response) throws JSONException {
        //Set order created as the last order.
        PurchaseOrder.deleteAll(PurchaseOrder.class);
        PurchaseOrder lastOrder = new PurchaseOrder();
        lastOrder.setPurchase_order_id(response.getInt("id"));
        lastOrder.setAddress_reference(response.getString("address_reference"));
        lastOrder.setContact_name(response.getString("contact_name"));
        lastOrder.setContact_phone(response.getString("contact_phone"));
        lastOrder.setDelivery_address(response.getString("delivery_address"));
        lastOrder.setPayment_method(response.getString("payment_method"));
        lastOrder.setPurchase_date(response.getString("created_at"));
        lastOrder.setTotal(response.getDouble("total"));
        lastOrder.setOrder_points(response.getInt("fidelity_points"));
        // A null cash amount, as for an order not paid in cash, is stored as 0.
        lastOrder.setCash_amount(response.optDouble("cash_amount", 0));
        // Defaults to "" and is replaced only for payment_method "online", so other payment
        // methods never store a card id.
        lastOrder.setCard_selected("");
        if(response.getString("payment_method").equals("online")) {
            lastOrder.setCard_selected(response.getString("card_id_selected"));
        }
        lastOrder.save();

    }

    private void updateUserFidelityPoints(JSONObject response) throws JSONException {
        if(BAUser.isUserLoggedin()) {
            BAUser user = BAUser.currentUser();
            // For a user holding 120 points and an order worth 15, 135 is saved; guests are
            // skipped entirely.
            int updatedPuntuation = user.getFidelity_points() + response.getInt("fidelity_points");
            user.setFidelity_points(updatedPuntuation);
            user.save();
        }

    }

    /**
     * The cart is emptied before onOrderCreated, so the activity already sees an empty cart when
     * it reacts.
     */
    private void goToConfirmedOrderPage(){

        //Once the order has been created, clean shopping cart.
        ShoppingCart.clearCart();
        ((ConfirmDetailsActivity) parentActivity).onOrderCreated();
    }
}
