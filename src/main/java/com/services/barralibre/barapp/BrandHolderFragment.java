/*
 * Shows one brand image: it reads the position, brand id and image path from the fragment
 * arguments, inflates the brand item layout and asks the shared ImageDownloader to load the image
 * into it, sized to the screen width by a fixed 100dp height.
 */
package com.services.barralibre.barapp;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.ImageDownloader;
import com.services.barralibre.barapp.Utils.ImageHelper;

public class BrandHolderFragment extends Fragment {


    public static final String POS = "position";
    public static final String BRAND_ID = "brand_id";
    public static final String IMG_URL = "img_url";

    private String mPos;
    private String brandID;
    private String image_url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments must be set before the view is created; without a bundle, reading them here
        // throws a NullPointerException.
        Bundle b = getArguments();
        mPos = b.getString(POS);
        brandID= b.getString(BRAND_ID);
        image_url = b.getString(IMG_URL);

        LinearLayout root_view = (LinearLayout) inflater.inflate(R.layout.brand_item, container, false);
        final ImageView cartas_img = (ImageView)root_view.findViewById(R.id.brand_image);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        cartas_img.setScaleType(ImageView.ScaleType.FIT_XY);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);


        // The image URL is BASE_IMAGE_URL followed by the stored path.
        ImageDownloader.getInstace().downloadImage(Constants.BASE_IMAGE_URL + image_url, cartas_img, false, metrics.widthPixels, ImageHelper.convertDpToPixel(100, getActivity()));
        return root_view;
    }
}
