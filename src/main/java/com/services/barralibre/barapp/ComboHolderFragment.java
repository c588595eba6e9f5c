/*
 * Shows one combo banner inside a pager-style fragment. onCreateView reads the position, combo id,
 * image path and banner type from the argument bundle, inflates combo_item and downloads the
 * banner image sized to the screen width by 200dp. For any banner type other than "Ad" it wires
 * the add button to mark the stored Combo as in the cart, increment it, save it and tell the
 * hosting CategoriesActivity. The arguments must be set before the view is created, since every
 * field comes from them.
 */
package com.services.barralibre.barapp;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.Utils.ImageDownloader;
import com.services.barralibre.barapp.Utils.ImageHelper;
import com.services.barralibre.barapp.entities.Combo;

public class ComboHolderFragment extends Fragment
{

    static TextView[] mDotsText;

    public static final String POS = "position";
    public static final String COMBO_ID = "combo_id";
    public static final String IMG_URL = "img_url";
    public static final String BANNER_TYPE = "banner_type";


    private String mPos;
    private int comboID;
    private String image_url;
    private String banner_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundle must carry BANNER_TYPE as a string; a missing value leaves banner_type null
        // and the equals check below throws.
        Bundle b = getArguments();
        mPos = b.getString(POS);
        comboID = b.getInt(COMBO_ID);
        image_url = b.getString(IMG_URL);
        banner_type = b.getString(BANNER_TYPE);


        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.combo_item, container, false);

        ImageView combo_image = view.findViewById(R.id.combo_image);
        combo_image.setScaleType(ImageView.ScaleType.FIT_XY);
        final Button addComboButton = view.findViewById(R.id.addComboButton);

        // Only the exact string "Ad" hides the add button; any other banner type shows it with the
        // custom font and click handler.
        if(banner_type.equals("Ad"))
        {
            addComboButton.setVisibility(View.GONE);
        }
        else
        {
            addComboButton.setTypeface(Fonts.allerLightRegularFont(getActivity()));
            addComboButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Takes the first Combo row whose combo_id matches, so the row must already
                    // exist or get(0) throws. The flag, the count increment and save are persisted
                    // before the toast and the host callback, and the host must be a
                    // CategoriesActivity for the cast to succeed.
                    Combo combo = Combo.find(Combo.class,"combo_id==?",comboID+"").get(0);
                    combo.setAddedToCart(true);
                    combo.addOne();
                    combo.save();
                    Toast.makeText(getActivity(),"Se añadio " + combo.getName() + " a su carrito de compras",Toast.LENGTH_SHORT).show();
                    ((CategoriesActivity) getActivity()).onComboAdded();
                }
            });
        }

        //Ancho de la pantalla en pixeles
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The screen width in pixels is used as the target width so the banner spans the full row.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;

        //Altura de la imagen (200dp) en pixeles
        int heightPixels = ImageHelper.convertDpToPixel(200, getActivity());
        // The full URL is BASE_IMAGE_URL followed by the relative path from the arguments; the
        // pixel width and height are passed as the target size.
        ImageDownloader.getInstace().downloadImage(Constants.BASE_IMAGE_URL + this.image_url,combo_image, false, widthPixels, heightPixels);
        return view;
    }

}
