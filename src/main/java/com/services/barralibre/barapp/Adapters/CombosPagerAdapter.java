/*
 * Supplies a pager with one ComboHolderFragment per Combo in the shared list. Each page's
 * arguments carry the position as a string, the combo id as an int, and the image URL and banner
 * type as strings. The page count follows the list size.
 */
package com.services.barralibre.barapp.Adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.services.barralibre.barapp.ComboHolderFragment;
import com.services.barralibre.barapp.entities.Combo;

import java.util.List;

public class CombosPagerAdapter extends FragmentStatePagerAdapter {


    private List<Combo> mResources;
    private Context mContext;



    public CombosPagerAdapter(FragmentManager fm, List<Combo> resources) {
        super(fm);
        mResources = resources;
    }

    @Override
    public int getCount() {
        return mResources.size();
    }


    @Override
    public Fragment getItem(int position) {
        // init a fragment
        Fragment fragment = new ComboHolderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("position", String.valueOf(position));
        // The combo id is stored with putInt while the other values are strings. The fragment must
        // read each key with the matching getter, or it gets the default value.
        bundle.putInt("combo_id", mResources.get(position).getCombo_id());
        bundle.putString("img_url", mResources.get(position).getImg_url());
        bundle.putString("banner_type", mResources.get(position).getBannerType());
        fragment.setArguments(bundle);
        return fragment;
    }
}
