/*
 * Downloads the category list and syncs it into local storage for the categories screen.
 * doInBackground checks connectivity and parses the reply as a JSON array. It clears all
 * BrandBanner rows, then for each category inserts or updates the Category row keyed by
 * category_id and saves a new BrandBanner for each entry of its visual_brands array. onPostExecute
 * shows a connectivity message when offline and otherwise calls onCategoriesRetrieved, so the
 * fragment given must be a CategoriesFragment.
 */
package com.services.barralibre.barapp.asynctask;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.services.barralibre.barapp.CategoriesFragment;
import com.services.barralibre.barapp.Utils.AvailableConnection;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.RequestHelper;
import com.services.barralibre.barapp.entities.BrandBanner;
import com.services.barralibre.barapp.entities.Category;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesTask extends AsyncTask<Void, Void, Void> {

    private final Fragment parentActivity;
    /**
     * Set false only when offline; JSON errors leave it true, so the success callback still runs.
     */
    private Boolean internetStatus = true;

    private static final String TAG_NAME = "name";
    private static final String TAG_ID = "id";
    private static final String TAG_CATEGORY_ID = "category_id";
    private static final String TAG_IMG_URL = "brand_banner_img_url";
    /**
     * Same key as TAG_NAME, so the stored description holds the category's name text.
     */
    private static final String TAG_DESCRIPTION = "name";
    private static final String TAG_IMG_CODE = "img_code";
    private static final String TAG_ORDER = "order_key";
    private static final String TAG_DELETED = "deleted";
    private static final String TAG_ALCOHOLIC = "alcoholic";
    private static final String TAG_VISUAL_BRANDS = "visual_brands";

    /**
     * Reused for each category to hold the rows whose category_id matches the current entry.
     */
    List<Category> categories;

    public CategoriesTask(Fragment parentActivity)
    {
        this.parentActivity = parentActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        String current_url = Constants.BASE_URL + "/categories";
        String response_string = "";

        if (AvailableConnection.internetConnection(parentActivity.getActivity())) {
            response_string = RequestHelper.obtainResponseGet(current_url, false, parentActivity.getActivity());
        } else {
            internetStatus = false;
        }

        if (internetStatus) {

            try {

                JSONArray category_obj_array = new JSONArray(response_string);
                // Deletion comes only after the reply parses as an array, so an unparsable reply
                // keeps the old banners; otherwise banners are rebuilt from scratch on each run
                // and never matched.
                BrandBanner.deleteAll(BrandBanner.class);

                for (int i = 0; i < category_obj_array.length(); i++) {

                    JSONObject jsonObject = category_obj_array.getJSONObject(i);

                    String category_id = jsonObject.getString(TAG_ID);
                    String category_name = jsonObject.getString(TAG_NAME);
                    String category_description = jsonObject.getString(TAG_DESCRIPTION);
                    String category_img_code = jsonObject.getString(TAG_IMG_CODE);
                    Boolean deleted = jsonObject.getBoolean(TAG_DELETED);
                    Integer category_order = jsonObject.getInt(TAG_ORDER);
                    Boolean alcoholic = jsonObject.getBoolean(TAG_ALCOHOLIC);

                    // Only the first matching row is updated; an empty result inserts a new
                    // category.
                    categories = Category.find(Category.class, "category_id = ?", new String[] {"" + category_id});
                    if (categories.size() == 0) {

                        new Category(category_id, category_name, category_description, category_img_code, deleted, category_order, alcoholic).save();

                    } else {

                        Category currentCategory = categories.get(0);

                        currentCategory.setName(category_name);
                        currentCategory.setCategory_description(category_description);
                        currentCategory.setCategoryImgCode(category_img_code);
                        currentCategory.setDeleted(deleted);
                        currentCategory.setCategoryOrder(category_order);
                        currentCategory.setAlcoholic(alcoholic);

                        currentCategory.save();
                    }

                    // Brand banners are saved with the category id given inside each banner
                    // object, not with the outer category's id.
                    JSONArray visual_brands = jsonObject.getJSONArray(TAG_VISUAL_BRANDS);
                    for (int j = 0; j < visual_brands.length(); j++) {
                        JSONObject visualJSONObject = visual_brands.getJSONObject(j);
                        String bb_name = visualJSONObject.getString(TAG_NAME);
                        String bb_category_id = visualJSONObject.getString(TAG_CATEGORY_ID);
                        String bb_id = visualJSONObject.getString(TAG_ID);
                        String img_url = visualJSONObject.getString(TAG_IMG_URL);
                        new BrandBanner(bb_name, bb_id, bb_category_id, img_url).save();
                    }
                }

            } catch (JSONException e) {
                // An error midway leaves earlier categories saved and their banners recreated,
                // while banners of later categories stay deleted.
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void results) {

        if (!internetStatus) {
            AvailableConnection.connectivityMessage("Por favor, conecta tu dispositivo a Internet.", parentActivity.getActivity());
        } else {
            ((CategoriesFragment)parentActivity).onCategoriesRetrieved();
        }
    }
}
