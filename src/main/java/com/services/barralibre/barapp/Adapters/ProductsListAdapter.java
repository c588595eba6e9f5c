/*
 * Fills a ListView row for each Product entity, recycling rows through a ProductHolder kept in the
 * view tag. Each row shows a generic category icon until an image download replaces it. Its add
 * and remove buttons change the product's quantity and cart flag, save the product, and report to
 * the hosting ProductsListActivity through onProductsAdded. Tapping the icon asks that activity to
 * open a dialog with the large image. The context passed in must be that activity, since it is
 * cast to Activity for inflating and to ProductsListActivity in the listeners.
 */
package com.services.barralibre.barapp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.services.barralibre.barapp.ProductsListActivity;
import com.services.barralibre.barapp.R;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.Utils.ImageDownloader;
import com.services.barralibre.barapp.Utils.ImageHelper;
import com.services.barralibre.barapp.entities.Category;
import com.services.barralibre.barapp.entities.Product;

import java.util.List;

public class ProductsListAdapter extends ArrayAdapter<Product> {

    List<Product> productItemList;
    Context context;
    int layoutResID;

    /**
     * The first resource id is the row layout inflated in getView; the second is only handed to
     * the base ArrayAdapter.
     */
    public ProductsListAdapter(Context context, int textViewResourceId,
                               int textViewResourceId2, List<Product> objects) {
        super(context, textViewResourceId, textViewResourceId2, objects);

        this.context = context;
        productItemList = objects;
        layoutResID = textViewResourceId;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position, convertView, parent);

        ProductHolder productHolder = null;
        final Product pItem = productItemList.get(position);

        // A new row looks up every child view once and stores the holder as its tag; a recycled
        // row reuses that holder, so the texts and listeners below are reset on every call for the
        // current product.
        if (convertView == null) {
            LayoutInflater layoutInflater = ((Activity) context)
                    .getLayoutInflater();
            productHolder = new ProductHolder();

            convertView = layoutInflater.inflate(layoutResID, parent, false);

            productHolder.ItemName = (TextView) convertView
                    .findViewById(R.id.product_name);
            productHolder.ItemName.setTypeface(Fonts.allerBoldFont(context));




            productHolder.icon = (ImageView) convertView
                    .findViewById(R.id.product_img);
            productHolder.ItemUnitPrice = (TextView) convertView.findViewById(R.id.product_cost);
            productHolder.ItemUnitPrice.setTypeface(Fonts.allerBoldFont(context));
            productHolder.ItemQty = (TextView) convertView.findViewById(R.id.product_qty);
            productHolder.ItemQty.setTypeface(Fonts.allerRegularFont(context));
            productHolder.ItemDescription = (TextView) convertView.findViewById(R.id.product_description);
            productHolder.ItemDescription.setTypeface(Fonts.allerRegularFont(context));
            productHolder.addButton = (ImageButton) convertView.findViewById(R.id.product_add_button);
            productHolder.removeButton = (ImageButton) convertView.findViewById(R.id.product_remove_button);
            productHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.product_layout);
            convertView.setTag(productHolder);
        } else {
            productHolder = (ProductHolder) convertView.getTag();
        }

        // Get category

        Category category = Category.find(Category.class, "category_id = ?", "" + pItem.getCategoryId()).get(0);
        // Resolves the drawable by name at runtime; getIdentifier returns 0 when no such drawable
        // exists.
        int categoryIconId = context.getResources().getIdentifier("category_icon_generic", "drawable", context.getPackageName());


        productHolder.icon.setImageBitmap(ImageDownloader.decodeSampledBitmapFromResource(this.getContext().getResources(), categoryIconId, 100, 100));
        productHolder.ItemName.setText(pItem.getName());
        productHolder.ItemQty.setText(pItem.getQty().toString());

        productHolder.ItemUnitPrice.setText("S/." + pItem.getUnitPrice());
        productHolder.ItemDescription.setText(pItem.getpDescription());
        // Final alias so the anonymous listeners can update the quantity text of this row's
        // holder.
        final ProductHolder product = productHolder;
        // Adding sets the cart flag, raises the count by one, saves, and only then notifies the
        // activity, so the stored product already holds the new count.
        productHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pItem.setAddedToCart(true);
                pItem.addOne();
                product.ItemQty.setText(pItem.getQty().toString());
                pItem.save();
                ((ProductsListActivity) context).onProductsAdded();
            }
        });
        productHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is ignored at zero, so the count never goes below zero here; going from
                // 1 to 0 also clears the cart flag before saving.
                if (pItem.getQty() > 0) {
                    pItem.removeOne();
                    product.ItemQty.setText(pItem.getQty().toString());
                    if (pItem.getQty() == 0) {
                        pItem.setAddedToCart(false);

                    }
                    pItem.save();
                    ((ProductsListActivity) context).onProductsAdded();
                }
            }
        });

        // load product image
        if (pItem.getProductImgUrl() != null) {
            // Downloads the small image from the base URL plus the stored path, sized to 100 dp in
            // pixels, over the placeholder set above.
            ImageDownloader.getInstace().downloadImage(Constants.BASE_IMAGE_URL + pItem.getProductImgUrl() + "&size=small", productHolder.icon, false, ImageHelper.convertDpToPixel(100f, context), ImageHelper.convertDpToPixel(100f, context));
        }
        // Passes the stored path with "&size=big" appended, without the base URL prefix, together
        // with the product id.
        productHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProductsListActivity)context).openDialog(pItem.getProductImgUrl() + "&size=big",pItem.getProductId());
            }
        });

        return convertView;

    }

    /**
     * Static holder of one row's child views, cached in the row's tag.
     */
    private static class ProductHolder {
        TextView ItemName;
        TextView ItemQty;
        TextView ItemUnitPrice;
        TextView ItemDescription;
        ImageView icon;
        ImageButton addButton;
        ImageButton removeButton;
        RelativeLayout itemLayout;
    }
}
