/*
 * Shows one product from the local database: its downloaded image, name, description, price and
 * cart quantity. The product is found by the productId argument. Plus and minus buttons change the
 * quantity, save the product and tell the host ProductsListActivity to refresh. A screen view
 * naming the product is sent to analytics on each resume.
 */
package com.services.barralibre.barapp;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.Utils.ImageDownloader;
import com.services.barralibre.barapp.entities.Product;

public class ProductImgDialog extends DialogFragment {

    private ImageView mProductImg;
    private TextView mProductName;
    private TextView mProductQty;

    private Product product;

    private Tracker mTracker;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setContentView(R.layout.product_img_dialog);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        getDialog().setTitle("Bar App");

        // When this argument is null, no image is downloaded.
        String product_url = getArguments().getString("productImgUrl");
        // getInt returns 0 for a missing key, so the lookup then searches for product_id 0.
        Integer product_id = getArguments().getInt("productId");
        Integer textview_id = getArguments().getInt("textviewId");

        // get(0) needs at least one matching row; the first match is used.
        product = Product.find(Product.class, "product_id = ?", ""+product_id).get(0);

        final View rootView = inflater.inflate(R.layout.product_img_dialog, container);

        mProductImg = (ImageView) rootView.findViewById(R.id.productImg);
        mProductName = (TextView) rootView.findViewById(R.id.productName);
        mProductQty = (TextView) rootView.findViewById(R.id.product_dialog_qty_textview);

        //seteando las fuentes
        mProductName.setTypeface(Fonts.allerBoldFont(getActivity()));
        TextView desc = (TextView) rootView.findViewById(R.id.product_dialog_extra_description_textview);
        desc.setTypeface(Fonts.allerRegularFont(getActivity()));
        desc.setText(product.getpDescription());

        TextView price_tv = (TextView) rootView.findViewById(R.id.product_dialog_price_textview);
        price_tv.setTypeface(Fonts.allerBoldFont(getActivity()));
        // For example, a unit price of 12.5 is shown as S/. 12.50.
        price_tv.setText(String.format("S/. %.2f", product.getUnitPrice()));

        TextView product_dialog_qty_textview = (TextView) rootView.findViewById(R.id.product_dialog_qty_textview);
        product_dialog_qty_textview.setTypeface(Fonts.allerRegularFont(getActivity()));
        product_dialog_qty_textview.setText(product.getQty().toString());

        if(product_url != null){

            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // The screen width in pixels is passed as both width and height, so the image is
            // requested as a square.
            int width = displayMetrics.widthPixels;

            // The stored value is a relative path appended to BASE_IMAGE_URL.
            ImageDownloader.getInstace().downloadImage(Constants.BASE_IMAGE_URL+product_url,mProductImg,false,width,width);
        }
        mProductName.setText(product.getName());


        ImageButton addProduct = (ImageButton) rootView.findViewById(R.id.product_dialog_add_product_imagebutton);
        addProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding marks the product as in the cart and increments it, refreshes the label,
                // and persists the change before notifying the host. The host must be a
                // ProductsListActivity, otherwise the cast throws.
                product.setAddedToCart(true);
                product.addOne();

                mProductQty.setText(product.getQty().toString());

                product.save();

                ProductsListActivity parent = ((ProductsListActivity) getActivity());
                parent.onProductsAdded();
                parent.productsUpdated();

            }
        });

        ImageButton removeProduct = (ImageButton) rootView.findViewById(R.id.product_dialog_remove_product_imagebutton);
        removeProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps the quantity from going below zero. Going from 1 to 0 also
                // clears the in-cart flag before saving.
                if (product.getQty() > 0) {
                    product.removeOne();

                    mProductQty.setText(product.getQty().toString());

                    if (product.getQty() == 0) {
                        product.setAddedToCart(false);

                    }

                    product.save();


                    ProductsListActivity parent = ((ProductsListActivity) getActivity());
                    parent.onProductsAdded();
                    parent.productsUpdated();


                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen view is sent on every resume, so coming back to the dialog records it again.
        setupAnalytics();
    }

    private void setupAnalytics(){
        // Needs the application object to be an AnalyticsApplication; product is already set,
        // because onCreateView runs before onResume.
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(
                AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Página de detalle de producto: "+product.getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
