/*
 * Lists the cart's ShoppingCartItem entries, each pointing by itemId to either a stored Combo or a
 * stored Product. The add, remove and clear buttons look that entity up, change and save its
 * quantity, mirror the change on the cart item, and then call onFinishEditDialog on the hosting
 * ShoppingCartActivity. Taking an entity out of the cart goes through requestItemRemove, which
 * asks for confirmation and then sets the quantity to zero and the cart flag to false. Rows are
 * recycled through an ItemHolder kept in the view tag, and the context must be that activity.
 */
package com.services.barralibre.barapp.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.services.barralibre.barapp.R;
import com.services.barralibre.barapp.ShoppingCartActivity;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.Utils.ImageDownloader;
import com.services.barralibre.barapp.Utils.ImageHelper;
import com.services.barralibre.barapp.entities.Combo;
import com.services.barralibre.barapp.entities.Product;
import com.services.barralibre.barapp.entities.ShoppingCartItem;

import java.util.List;

public class ShoppingCartListAdapter extends ArrayAdapter<ShoppingCartItem> {

    List<ShoppingCartItem> itemsList;
    Context context;
    int layoutResID;

    /**
     * The first resource id is the row layout inflated in getView; the second is only passed to
     * the base ArrayAdapter.
     */
    public ShoppingCartListAdapter(Context context, int textViewResourceId,
                                   int textViewResourceId2, List<ShoppingCartItem> objects) {
        super(context, textViewResourceId, textViewResourceId2, objects);

        this.context = context;
        itemsList = objects;
        layoutResID = textViewResourceId;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position, convertView, parent);

        final ShoppingCartItem pItem = itemsList.get(position);
        ItemHolder itemHolder = null;

        // New rows find their child views and set fonts once, then store the holder as the tag;
        // recycled rows take it back, so every listener is set again for the current item.
        if (convertView == null) {
            LayoutInflater layoutInflater = ((Activity) context)
                    .getLayoutInflater();
            itemHolder = new ItemHolder();

            convertView = layoutInflater.inflate(layoutResID, parent, false);

            itemHolder.itemName = (TextView) convertView
                    .findViewById(R.id.shopping_cart_item_name_text_view);
            itemHolder.itemName.setTypeface(Fonts.allerBoldFont(context));
            itemHolder.itemQty = (TextView) convertView.findViewById(R.id.item_qty);
            itemHolder.itemQty.setTypeface(Fonts.allerRegularFont(context));
            itemHolder.itemUnitPrice = (TextView) convertView.findViewById(R.id.product_unit_price);
            itemHolder.itemUnitPrice.setTypeface(Fonts.allerBoldFont(context));
            itemHolder.clearItem = (ImageButton) convertView.findViewById(R.id.shopping_cart_item_clear_button);
            itemHolder.addItem = (ImageButton) convertView.findViewById(R.id.item_add_button);
            itemHolder.removeItem = (ImageButton) convertView.findViewById(R.id.item_remove_button);
            itemHolder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
            itemHolder.itemDescription = (TextView) convertView.findViewById(R.id.item_description);
            itemHolder.itemLayout = (SwipeLayout) convertView.findViewById(R.id.shopping_cart_item_layout);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        // Name-based lookup of the generic drawable, used as the image until a download replaces
        // it; the result is 0 if the drawable is absent.
        int productImageId = context.getResources().getIdentifier("category_icon_generic", "drawable", context.getPackageName());

        final  ItemHolder iHolder = itemHolder;



        // Picks the table from getIsCombo and expects a matching row, since get(0) throws on an
        // empty result. The stored entity is saved before the cart item's count is raised and the
        // activity is told.
        itemHolder.addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pItem.getIsCombo()){
                    Combo combo = Combo.find(Combo.class, "combo_id == ?", "" + pItem.getItemId()).get(0);
                    combo.addOne();
                    combo.save();
                }else{
                    Product product = Product.find(Product.class,"product_id == ?", "" + pItem.getItemId()).get(0);
                    product.addOne();
                    product.save();
                }

                pItem.addOne();

                // The click handlers show the count as "Cant.: n", while binding below sets the
                // bare number.
                iHolder.itemQty.setText("Cant.: " + pItem.getQty());
                ((ShoppingCartActivity) context).onFinishEditDialog();
            }
        });

        // Counts above 1 drop by one on both the stored entity and the cart item. A product at
        // exactly 1 goes to the confirmation dialog instead of reaching 0; a combo at 1 is left as
        // it is, and the activity is not called.
        itemHolder.removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pItem.getIsCombo()){
                    Combo combo = Combo.find(Combo.class, "combo_id == ?", "" + pItem.getItemId()).get(0);
                    if(combo.getQty() > 1){
                        combo.removeOne();
                        combo.save();
                        pItem.removeOne();
                        iHolder.itemQty.setText("Cant.: " + pItem.getQty());
                        ((ShoppingCartActivity) context).onFinishEditDialog();
                    }
                }else{
                    Product product = Product.find(Product.class,"product_id == ?", "" + pItem.getItemId()).get(0);
                    if(product.getQty() > 1){
                        product.removeOne();
                        product.save();
                        pItem.removeOne();
                        iHolder.itemQty.setText("Cant.: " + pItem.getQty());
                        ((ShoppingCartActivity) context).onFinishEditDialog();
                    }else if(product.getQty() == 1){
                        requestItemRemove(pItem);
                    }
                }
            }
        });

        // Clear always asks for confirmation, whatever the current quantity.
        itemHolder.clearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                requestItemRemove(pItem);
            }
        });
        itemHolder.itemName.setText(pItem.getName());
        itemHolder.itemImage.setImageBitmap(ImageDownloader.decodeSampledBitmapFromResource(this.getContext().getResources(), productImageId, 100, 100));
        itemHolder.itemQty.setText(pItem.getQty().toString());
        // The price is concatenated as is, with no fixed number of decimals.
        itemHolder.itemUnitPrice.setText("S/. " + pItem.getPrice());
        itemHolder.itemDescription.setText(pItem.getItemDescription());

        // load product image
        if(pItem.getImg_url()!=null){
            // The small variant is requested as base URL plus stored path plus "&size=small", at
            // 100 dp square converted to pixels.
            ImageDownloader.getInstace().downloadImage(Constants.BASE_IMAGE_URL + pItem.getImg_url() + "&size=small", itemHolder.itemImage,false, ImageHelper.convertDpToPixel(100f,context),ImageHelper.convertDpToPixel(100f,context));
        }
        return convertView;

    }

    /**
     * Builds one listener for both dialog buttons. Yes zeroes the stored Combo or Product, clears
     * its cart flag, saves it and notifies the activity; No only closes the dialog. The cart item
     * object itself is not touched here.
     */
    private void requestItemRemove(final ShoppingCartItem pItem){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        if(pItem.getIsCombo()){
                            Combo combo = Combo.find(Combo.class, "combo_id == ?", "" + pItem.getItemId()).get(0);
                            combo.setQty(0);
                            combo.setAddedToCart(false);
                            combo.save();
                        }else{
                            Product product = Product.find(Product.class,"product_id == ?", "" + pItem.getItemId()).get(0);
                            product.setQty(0);
                            product.setAddedToCart(false);
                            product.save();
                        }
                        ((ShoppingCartActivity) context).onFinishEditDialog();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }

        };
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        // show() returns at once; the removal happens later, and only when Yes is tapped.
        confirmDialog.setMessage("¿Estás seguro de querer eliminar este producto?").setPositiveButton("Sí", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Static holder of one row's child views, including the row's SwipeLayout.
     */
    private static class ItemHolder {
        TextView itemName;
        TextView itemQty;
        TextView itemUnitPrice;
        TextView itemDescription;
        ImageView itemImage;
        ImageButton addItem;
        ImageButton removeItem;
        ImageButton clearItem;
        SwipeLayout itemLayout;
    }
}
