/*
 * Downloads the user's order history from /my_orders and turns each JSON order into a BAOrder for
 * a fragment that implements OnOrderListRetrieved. doInBackground first checks connectivity and
 * records the outcome in internetStatus, then parses the "orders" array. onPostExecute reads that
 * flag on the UI thread to choose between a connectivity message and the callback. The callback
 * receives null when parsing fails, so the fragment must handle both a list and null. Each order's
 * details and combos are wrapped in SerializableJSONArray so they travel inside the BAOrder
 * object.
 */
package com.services.barralibre.barapp.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.Utils.SerializableJSONArray;
import com.services.barralibre.barapp.entities.BAOrder;
import com.services.barralibre.barapp.interfaces.OnOrderListRetrieved;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListTask extends AsyncTask<Void,Void,ArrayList> {

    /**
     * The fragment's activity supplies the context for the connectivity check and the request,
     * while the fragment itself is cast to OnOrderListRetrieved.
     */
    private final Fragment parentContext;

    //Flag de control de conexion de internet
    private Boolean internetStatus = true;

    //Constantes para manejar JSON
    private static final String TAG_ID = "id";
    /**
     * JSON key names read from each order; a missing required key throws JSONException and
     * discards the whole list.
     */
    private static final String TAG_STATE_ID = "state_id";
    private static final String TAG_ORDER_TOTAL = "total";
    private static final String TAG_DELIVERY_ADDRESS = "delivery_address";
    private static final String TAG_PAYMENT_METHOD = "payment_method";
    private static final String TAG_CREATED_AT = "created_at";
    private static final String TAG_ORDER_POINTS = "fidelity_points";
    private static final String TAG_CASH_AMOUNT = "cash_amount";
    private static final String TAG_LATITUDE = "latitude";
    private static final String TAG_LONGITUDE = "longitude";
    private static final String TAG_CARD_SELECTED = "card_id_selected";
    private static final String TAG_IMG_URL = "brand_banner_img_url";
    private static final String TAG_ORDER_DETAILS = "order_details";
    private static final String TAG_ORDER_COMBOS = "combo_orders";

    private static final String TAG_DELIVERY_FEE = "order_delivery_fee";


    public OrderListTask(Fragment parentContext) {
        this.parentContext = parentContext;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<BAOrder> doInBackground(Void... params) {

        String result;
        ArrayList<BAOrder> orders = new ArrayList<BAOrder>();
        String requestUrl = Constants.BASE_URL+"/my_orders";

        if(AvailableConnection.internetConnection(this.parentContext.getActivity())) {
            result = RequestHelper.obtainResponseGet(requestUrl, true,this.parentContext.getActivity());
        }else{
            // Set before parsing is skipped, so onPostExecute shows the connectivity message
            // instead of calling the fragment.
            internetStatus = false;
            result = "";
        }

        if(internetStatus){

            try {

                BAOrder order;
                JSONArray arrayResponse;
                JSONObject returnedOrder;
                // The reply must be an object holding an "orders" array; {"orders": []} yields an
                // empty list, not null.
                JSONObject jsonOrderResponse = new JSONObject(result);
                arrayResponse = jsonOrderResponse.getJSONArray("orders");

                Log.d("ORDERSARR",""+arrayResponse.length());

                for (int i = 0; i < arrayResponse.length(); i++) {

                    returnedOrder = arrayResponse.getJSONObject(i);

                    Integer id = returnedOrder.getInt(TAG_ID);
                    Integer state_id = returnedOrder.getInt(TAG_STATE_ID);
                    String delivery_address = returnedOrder.getString(TAG_DELIVERY_ADDRESS);
                    // These required getters throw JSONException when a key is absent or not
                    // convertible, which aborts every order, not just this one.
                    Double order_delivery_fee = returnedOrder.getDouble(TAG_DELIVERY_FEE);

                    Double total = returnedOrder.getDouble(TAG_ORDER_TOTAL);

                    Integer fidelity_points = returnedOrder.getInt(TAG_ORDER_POINTS);
                    Double longitude = returnedOrder.getDouble(TAG_LONGITUDE);
                    Double latitude = returnedOrder.getDouble(TAG_LATITUDE);
                    String sPurchaseDate = returnedOrder.getString(TAG_CREATED_AT);
                    String paymentMethod = returnedOrder.getString(TAG_PAYMENT_METHOD);
                    // A null cash amount, as for an order not paid in cash, reads as 0.
                    Double cash_amount = returnedOrder.optDouble(TAG_CASH_AMOUNT, 0);
                    // getString turns a numeric card id into text, so card_id_selected is a String
                    // even when the server sends a number.
                    String card_id_selected = returnedOrder.getString(TAG_CARD_SELECTED);

                    // Details and combos are kept as raw JSON arrays rather than parsed into
                    // entities here.
                    SerializableJSONArray orderDetails = new SerializableJSONArray(returnedOrder.getJSONArray(TAG_ORDER_DETAILS));
                    SerializableJSONArray comboOrders = new SerializableJSONArray(returnedOrder.getJSONArray(TAG_ORDER_COMBOS));

                    order = new BAOrder(
                            state_id,
                            total,
                            id,
                            delivery_address,
                            paymentMethod,
                            sPurchaseDate,
                            fidelity_points,
                            cash_amount,
                            latitude,
                            longitude,
                            card_id_selected,
                            order_delivery_fee,
                            orderDetails,
                            comboOrders);
                    orders.add(order);

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Any parse failure drops the orders already built, so the fragment gets null
                // instead of a partial list.
                orders = null;
            }

        }else {
            orders = null;

        }
        return orders;
    }

    @Override
    protected void onPostExecute(ArrayList orders) {

        // Only the offline case shows this message; a parse failure still reaches the callback
        // with null.
        if(!internetStatus){
            AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet.", this.parentContext.getActivity());
        }else{
            ((OnOrderListRetrieved)this.parentContext).onOrderListRetrieved(orders);
        }

    }

}
