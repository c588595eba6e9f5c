/*
 * Syncs one category of a company's products from the server into the local Product table and then
 * tells ProductsListActivity to reload. doInBackground checks connectivity, fetches
 * /companies/{company_id}/products?category_id=..., and upserts each JSON product by its
 * product_id. onPostExecute uses the internetStatus flag to choose between a connectivity message
 * and the onProductsRetrieved callback. Results travel through the database, not through the
 * task's return value, which is null.
 */
package com.services.barralibre.barapp.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.services.barralibre.barapp.ProductsListActivity;
import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.entities.Product;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsTask extends AsyncTask<Void,Void,Void> {

    //Context Information.
    private final Activity parentActivity;
    /**
     * Written onto every product saved, so a product listed by the server for this request is
     * assigned to this category even if it was stored under another.
     */
    private Integer category_id;
    private Integer company_id;
    //Flag de control de conexion de internet
    private Boolean internetStatus = true;

    //Array de datos a lo que se recibe del Servidor.
    List<Product> products;

    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "name";
    private static final String TAG_UNIT_PRICE = "unitPrice";
    private static final String TAG_BRAND_ID = "brand_id";
    private static final String TAG_IMG_URL = "product_img_v2_url";
    private static final String TAG_DELETED = "deleted";
    private static final String TAG_FLG_STOCK = "flg_stock";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_ORDER_KEY = "order_key";

    public ProductsTask(Activity parentActivity, Integer category_id, Integer company_id) {
        this.parentActivity = parentActivity;
        this.category_id = category_id;
        this.company_id = company_id;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Loaded on the UI thread before the request; doInBackground later overwrites this field
        // with each per-product lookup.
        products = Product.listAll(Product.class);

    }

    @Override
    protected Void doInBackground(Void... params) {
        String result;
        Product product;
        JSONArray arrayResponse;
        JSONObject returnedProductJson;
        String requestUrl = Constants.BASE_URL+"/companies/"+this.company_id+"/products?category_id="+this.category_id;

        // When offline the flag is cleared and no request is made, so nothing in the local table
        // changes.
        if(AvailableConnection.internetConnection(this.parentActivity)) {
            result = RequestHelper.obtainResponseGet(requestUrl,false, this.parentActivity);
        }else{
            internetStatus = false;
            result = "";
        }

        if (internetStatus){
            try {

                // The reply must be a top-level JSON array; an empty body or an object throws and
                // the catch ends the sync.
                arrayResponse = new JSONArray(result);

                for (int i = 0; i < arrayResponse.length(); i++) {
                    returnedProductJson = arrayResponse.getJSONObject(i);

                    Integer id = returnedProductJson.getInt(TAG_ID);
                    String name = returnedProductJson.getString(TAG_NAME);
                    Double unitPrice = returnedProductJson.getDouble(TAG_UNIT_PRICE);
                    Integer brand_id = returnedProductJson.getInt(TAG_BRAND_ID);
                    String img_url = returnedProductJson.getString(TAG_IMG_URL);
                    Boolean deleted = returnedProductJson.getBoolean(TAG_DELETED);
                    Boolean flg_stock = returnedProductJson.getBoolean(TAG_FLG_STOCK);
                    String description = returnedProductJson.getString(TAG_DESCRIPTION);
                    Integer order_key = returnedProductJson.getInt(TAG_ORDER_KEY);

                    // Lookup by server id decides insert or update: no row means a new Product is
                    // saved, otherwise the first match is overwritten, so repeated syncs add no
                    // duplicates.
                    products = Product.find(Product.class,"product_id = ?",""+String.valueOf(id));

                    if(products.size()==0){

                        product = new Product(id,name,unitPrice,"",brand_id,this.category_id,img_url,deleted,flg_stock,description,order_key);
                        product.save();

                    }
                    else{

                        product = products.get(0);
                        product.setName(name);
                        product.setBrandId(brand_id);
                        product.setCategoryId(this.category_id);
                        // The image code is reset to "" on update, matching what a fresh insert
                        // stores.
                        product.setProductImgCode("");
                        product.setUnitPrice(unitPrice);
                        product.setProductImgUrl(img_url);
                        product.setDeleted(deleted);
                        product.setFlgStock(flg_stock);
                        product.setpDescription(description);
                        product.setOrderKey(order_key);
                        product.save();
                    }

                }

            } catch (JSONException e) {
                // A malformed product stops the loop; products saved before it stay, and
                // onProductsRetrieved is still called because the connection flag remains true.
                e.printStackTrace();
            }
        }



        return null;
    }

    @Override
    protected void onPostExecute(Void v) {

        // Only the offline case shows this message; otherwise the activity reloads from the
        // database.
        if(!internetStatus){
            AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet.", this.parentActivity);
        }else{
            ((ProductsListActivity)this.parentActivity).onProductsRetrieved();
        }


    }
}
