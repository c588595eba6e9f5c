/*
 * Renders navigation-drawer rows from a list of DrawerItem, reusing recycled rows through a holder
 * kept in the view tag. On each bind the separator is first hidden, then shown again only if the
 * item asks for it. The label's text and font depend on the row's DrawerType: bottom rows use the
 * light face, top rows the regular one. Other kinds set neither here. The context must be an
 * Activity for the inflater cast.
 */
package com.services.barralibre.barapp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.services.barralibre.barapp.R;
import com.services.barralibre.barapp.Utils.Fonts;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * These int codes share names with DrawerType's constants. The switch in getView matches on
     * the enum itself, not on these ints.
     */
    public static final int SEPARATOR = 0;
    public static final int BOTTOM_ROw = 1;
    public static final int TOP_ROW = 2;
    Context context;
    List<DrawerItem> drawerItemList;
    int layoutResID;


    @Override
    public void clear() {
        super.clear();
    }

    public CustomDrawerAdapter(Context context, int layoutResourceID,
                               List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View view = convertView;
        DrawerItemHolder drawerHolder;

        if(view == null)
        {
            // The inflater comes from casting the context, which throws ClassCastException for a
            // context that is not an Activity.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();

            drawerHolder = new DrawerItemHolder();

            view = inflater.inflate(layoutResID, parent, false);

            drawerHolder.ItemName = (TextView)view.findViewById(R.id.drawer_itemName);

            drawerHolder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
            drawerHolder.drawerSeparator = view.findViewById(R.id.drawer_separator);

            view.setTag(drawerHolder);
        }
        else
        {
            drawerHolder = (DrawerItemHolder)view.getTag();
        }

        DrawerItem dItem = this.drawerItemList.get(position);

        // A recycled row may still show a previous item's separator, so it is reset on every bind.
        // INVISIBLE keeps the separator's space in the layout.
        drawerHolder.drawerSeparator.setVisibility(View.INVISIBLE);
                // In a switch on an enum, the case labels name DrawerType constants, so BOTTOM_ROw
                // here is DrawerType.BOTTOM_ROw.
                switch (dItem.getDrawerType()) {
                    case BOTTOM_ROw:
                        drawerHolder.ItemName.setText(dItem.getItemName());
                        drawerHolder.ItemName.setTypeface(Fonts.allerLightRegularFont(context));
                        break;
                    case TOP_ROW:
                        drawerHolder.ItemName.setText(dItem.getItemName());
                        drawerHolder.ItemName.setTypeface(Fonts.allerRegularFont(context));
                        break;
                    default:
                        break;
                }
                // hasSeparator is a boxed Boolean, so a null value throws NullPointerException
                // when it is unboxed here.
                if(dItem.hasSeparator)
                    drawerHolder.drawerSeparator.setVisibility(View.VISIBLE);



        return view;
    }

    /**
     * Caches a row's label, layout and separator views so that rebinding needs no lookups.
     */
    private static class DrawerItemHolder {
        TextView ItemName;
        LinearLayout itemLayout;
        View drawerSeparator;

    }




}
