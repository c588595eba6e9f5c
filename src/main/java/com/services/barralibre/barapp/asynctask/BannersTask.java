/*
 * Downloads a company's banner list in the background and mirrors it into the local Combo table,
 * then tells the hosting categories screen that it can redraw. doInBackground checks connectivity,
 * fetches the JSON, and passes each combo banner and then each ad banner to saveBannerObj, which
 * inserts or updates one row. onPostExecute reads the internetStatus flag set in the background
 * step to choose between a connectivity message and the onCombosRetrieved callback. The fragment
 * given to the constructor must be a CategoriesFragment for that cast to succeed.
 */
package com.services.barralibre.barapp.asynctask;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.orm.query.Condition;
import com.orm.query.Select;
import com.services.barralibre.barapp.CategoriesFragment;
import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.entities.Combo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannersTask extends AsyncTask<Void, Void, Void> {

    private final Fragment parentActivity;
    private int company_id;
    /**
     * Starts true and is cleared only when no connection is found; a failed parse leaves it true,
     * so the success callback still runs.
     */
    private Boolean internetStatus = true;

    private static final String TAG_BANNER_TYPE = "banner_type";
    private static final String TAG_NAME = "name";
    private static final String TAG_ID = "id";
    private static final String TAG_IMG_URL_COMBO = "img_v2_url";
    private static final String TAG_IMG_URL_AD = "img_url";
    private static final String TAG_IMG_SHOPPING_CART_URL = "img_shopping_cart_url";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_UNIT_PRICE = "price";
    private static final String TAG_FLG_STOCK = "flg_stock";
    private static final String TAG_DELETED = "deleted";
    private static final String TAG_COMBO_ORDER = "order_key";

    /**
     * Shared between onPreExecute and saveBannerObj; each saveBannerObj call replaces it with the
     * rows matching that banner's id and type.
     */
    List<Combo> combos;

    public BannersTask(Fragment activity, int company_id)
    {
        this.company_id = company_id;
        this.parentActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        combos = Combo.listAll(Combo.class);
    }

    @Override
    protected Void doInBackground(Void... params) {

        String current_url = Constants.BASE_URL + "/companies/"+ company_id + "/company_banners";
        String response_string = "";

        if (AvailableConnection.internetConnection(parentActivity.getActivity())) {
            response_string = RequestHelper.obtainResponseGet(current_url, false, parentActivity.getActivity());
        } else {
            internetStatus = false;
        }

        if (internetStatus) {

            try {
                JSONObject object = new JSONObject(response_string);

                JSONArray combo_banners = object.getJSONArray("combo_banners");
                JSONArray add_banners = object.getJSONArray("ad_banners");

                for (int i = 0; i < combo_banners.length(); i++) {
                    JSONObject jsonObject = combo_banners.getJSONObject(i);
                    saveBannerObj(jsonObject);
                }

                for (int i = 0; i < add_banners.length(); i++) {
                    JSONObject jsonObject = add_banners.getJSONObject(i);
                    saveBannerObj(jsonObject);
                }

            } catch (JSONException e) {
                // A malformed response or entry stops the loop at that point; banners already
                // saved stay in the table and later ones are skipped.
                e.printStackTrace();
            }
        }

        return null;
    }

    private void saveBannerObj(JSONObject jsonObject) throws JSONException {
        Integer combo_id = jsonObject.getInt(TAG_ID);
        String banner_type = jsonObject.getString(TAG_BANNER_TYPE);
        Integer order_key = jsonObject.getInt(TAG_COMBO_ORDER);
        String combo_name = jsonObject.getString(TAG_NAME);

        // Defaults kept for ad banners, which carry only id, type, order, name and image: price
        // 0.0, not deleted, in stock, and empty cart image and description.
        Double unit_price = 0.0;
        String img_url = "";
        Boolean deleted = false;
        Boolean flg_stock = true;
        String img_shopping_cart_url = "";
        String combo_description = "";

        // Only the exact type string Combo reads the price, deletion, stock and cart fields and
        // the combo image key; any other type reads only the ad image key.
        if (banner_type.equals("Combo")) {
            unit_price = jsonObject.getDouble(TAG_UNIT_PRICE);
            img_url = jsonObject.getString(TAG_IMG_URL_COMBO);
            deleted = jsonObject.getBoolean(TAG_DELETED);
            flg_stock = jsonObject.getBoolean(TAG_FLG_STOCK);
            img_shopping_cart_url = jsonObject.getString(TAG_IMG_SHOPPING_CART_URL);
            combo_description = jsonObject.getString(TAG_DESCRIPTION);
        } else {
            img_url = jsonObject.getString(TAG_IMG_URL_AD);
        }

        // Rows are matched on both id and banner type, so a combo and an ad that share an id are
        // stored as separate rows.
        combos = Select.from(Combo.class).where(Condition.prop("combo_id").eq("" + combo_id), Condition.prop("banner_type").eq(banner_type)).list();
        if (combos.size() == 0) {
            //Save in DB
            new Combo(unit_price, combo_id, combo_name, img_url, img_shopping_cart_url, deleted, flg_stock, order_key, banner_type, combo_description).save();

        } else {

            // On a match only the first row is updated, and its id and type stay as they were
            // because they are the lookup key.
            Combo currentCombo = combos.get(0);

            currentCombo.setName(combo_name);
            currentCombo.setImg_url(img_url);
            currentCombo.setPrice(unit_price);
            currentCombo.setDeleted(deleted);
            currentCombo.setFlgStock(flg_stock);
            currentCombo.setComboOrder(order_key);
            currentCombo.setImg_shopping_cart_url(img_shopping_cart_url);
            currentCombo.setC_description(combo_description);

            currentCombo.save();
        }
    }

    @Override
    protected void onPostExecute(Void results) {

        if (!internetStatus) {
            AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet.", parentActivity.getActivity());
        } else {
            if (parentActivity != null){
                ((CategoriesFragment)parentActivity).onCombosRetrieved();
            }
        }
    }
}
