/*
 * Fills rows with categories, each showing the category name in a bold font and an icon. Rows are
 * recycled: a new row is inflated only when none is offered, and a holder kept in its tag caches
 * the child views. The icon is looked up by a drawable name built from the category's image code,
 * then decoded with downsampling to fit half the screen width. The context must be an Activity,
 * because both the inflater and the display metrics are reached by casting it.
 */
package com.services.barralibre.barapp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.services.barralibre.barapp.R;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.Utils.ImageDownloader;
import com.services.barralibre.barapp.entities.Category;

import java.util.List;

public class CategoriesListAdapter extends ArrayAdapter<Category> {

    Context context;
    List<Category> categoryItemList;
    int layoutResID;

    public CategoriesListAdapter(Context context, int layoutResourceID, int textViewResourceId,
                                  List<Category> listItems) {
        super(context, layoutResourceID, textViewResourceId, listItems);
        this.context = context;
        this.categoryItemList = listItems;
        this.layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        super.getView(position, convertView, parent);

        View view = convertView;
        CategoryHolder categoryHolder;

        if(view == null)
        {
            // This throws ClassCastException if the adapter was built with a context that is not
            // an Activity.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();

            categoryHolder = new CategoryHolder();

            view = inflater.inflate(layoutResID, parent, false);

            categoryHolder.ItemName = (TextView)view.findViewById(R.id.category_name);
            // The font is set only when the row is created; reused rows keep it because every
            // category uses the same face.
            categoryHolder.ItemName.setTypeface(Fonts.allerBoldFont(context));
            categoryHolder.icon = (ImageView)view.findViewById(R.id.category_image);
            categoryHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.category_layout);

            // Storing the holder in the tag lets reused rows skip the findViewById lookups.
            view.setTag(categoryHolder);
        }
        else
        {
            categoryHolder = (CategoryHolder)view.getTag();
        }

        Category item = categoryItemList.get(position);


        //decode the category drawable sampled to half the screen width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // For image code "3" the name is "grid_view_3". On a 1080-pixel-wide screen the requested
        // size is 540 by 540, so the bitmap is decoded no larger than needed for that size.
        // getIdentifier gives 0 when no drawable has that name.
        categoryHolder.icon.setImageBitmap(ImageDownloader.decodeSampledBitmapFromResource(context.getResources(),
                context.getResources().getIdentifier("grid_view_"+item.getCategoryImgCode(),"drawable",context.getPackageName()),
                displaymetrics.widthPixels/2,displaymetrics.widthPixels/2));

        categoryHolder.ItemName.setText(item.getName());


        return view;
    }

    /**
     * Caches the child views of one inflated row so that binding only sets their contents.
     */
    private static class CategoryHolder
    {
        TextView ItemName;
        ImageView icon;
        RelativeLayout itemLayout;
    }
}
