/*
 * Shows the lines of one order in a RecyclerView, products first and then combos. Every element of
 * both lists is a JSONObject holding a nested "product" or "combo" object plus a "qty" string.
 * onBindViewHolder maps the flat position onto one of the two lists and fills price and quantity
 * from that list's own field names. It then fills name, description and image from fields both
 * kinds share. The inner ViewHolder finds its views once and sets fonts through the adapter's
 * activity.
 */
package com.services.barralibre.barapp.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.services.barralibre.barapp.R;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.Utils.ImageDownloader;
import com.services.barralibre.barapp.Utils.ImageHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.ViewHolder>  {

    /**
     * Both lists are read by index at bind time and cast to JSONObject, so any other element type
     * fails with ClassCastException.
     */
    private final List<Object> mCombos;
    private final List<Object> mProducts;
    private final Activity mContext;

    public OrderDetailsAdapter(List<Object> products, List<Object> combos, Activity context) {
        mProducts = products;
        mCombos = combos;
        mContext = context;
    }

    @Override
    public OrderDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_order_details, parent, false);
        return new OrderDetailsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OrderDetailsAdapter.ViewHolder holder, int position) {

        // Products occupy positions 0 to size-1 and combos follow them; with 3 products and 2
        // combos, position 4 reads combo index 4-3 = 1.
        int productsLenght = mProducts.size();
        if(position < productsLenght){
            try {
                holder.mItem = ((JSONObject)mProducts.get(position)).getJSONObject("product");
                // Formats with two decimals, so a unitPrice of 12.5 shows as "S/. 12.50", with the
                // decimal separator taken from the default locale; combos read "price" instead of
                // "unitPrice".
                holder.mItemUnitPrice.setText(String.format("S/. %.2f",holder.mItem.getDouble("unitPrice")));
                holder.mItemQty.setText("x"+((JSONObject)mProducts.get(position)).getString("qty"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                holder.mItem = ((JSONObject)mCombos.get(position-productsLenght)).getJSONObject("combo");
                holder.mItemUnitPrice.setText(String.format("S/. %.2f",holder.mItem.getDouble("price")));
                holder.mItemQty.setText("x"+((JSONObject)mCombos.get(position-productsLenght)).getString("qty"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs for both branches, because holder.mItem now points at either the product object or
        // the combo object.
        try {
            holder.mItemNameTextView.setText(holder.mItem.getString("name"));
            holder.mItemDescritpion.setText(holder.mItem.getString("description"));

            // load product image
            if (holder.mItem.getString("img_shopping_cart_url") != null) {
                // Requests the small variant by appending "&size=small" to the base URL plus the
                // stored path, sized to 100 dp converted to pixels for this activity.
                ImageDownloader.getInstace().downloadImage(Constants.BASE_IMAGE_URL + holder.mItem.getString("img_shopping_cart_url") + "&size=small", holder.mItemImage, false, ImageHelper.convertDpToPixel(100f, mContext), ImageHelper.convertDpToPixel(100f, mContext));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the two list sizes added together, which the position split in
        // onBindViewHolder relies on.
        return mProducts.size() + mCombos.size();
    }

    /**
     * Non-static so the constructor can reach the adapter's mContext for the fonts.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mItemImage;
        public final TextView mItemNameTextView;
        public final TextView mItemDescritpion;
        private final TextView mItemUnitPrice;
        private final TextView mItemQty;
        public JSONObject mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mItemImage = (ImageView) view.findViewById(R.id.order_info_item_image);
            mItemNameTextView = (TextView) view.findViewById(R.id.order_info_item_name_text_view);
            mItemNameTextView.setTypeface(Fonts.allerBoldFont(mContext));
            mItemDescritpion = (TextView) view.findViewById(R.id.order_info_item_description);
            mItemDescritpion.setTypeface(Fonts.allerRegularFont(mContext));
            mItemUnitPrice = (TextView) view.findViewById(R.id.order_info_item_unit_price);
            mItemUnitPrice.setTypeface(Fonts.allerBoldFont(mContext));
            mItemQty = (TextView) view.findViewById(R.id.order_info_item_qty);
            mItemQty.setTypeface(Fonts.allerRegularFont(mContext));
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItemNameTextView.getText() + "'";
        }
    }
}
