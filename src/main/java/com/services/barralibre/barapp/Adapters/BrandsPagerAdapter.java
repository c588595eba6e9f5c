/*
 * Supplies a pager with one BrandHolderFragment per BrandBanner. Each fragment is built fresh in
 * getItem, and its arguments carry the page position, the banner id and the image URL, all as
 * strings. The page count is the current size of the shared list.
 */
package com.services.barralibre.barapp.Adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.services.barralibre.barapp.BrandHolderFragment;
import com.services.barralibre.barapp.entities.BrandBanner;

import java.util.List;

public class BrandsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, so changes the caller makes to the list change both getCount and what
     * getItem reads.
     */
    private List<BrandBanner> mResources;


    public BrandsPagerAdapter(FragmentManager fm, List<BrandBanner> resources) {
        super(fm);
        mResources = resources;
    }

    @Override
    public Fragment getItem(int position) {

        Bundle bundle = new Bundle();
        Fragment fragment = new BrandHolderFragment();
        // The position goes in as a string, so the fragment has to read it back with getString.
        bundle.putString("position", String.valueOf(position));
        bundle.putString("brand_id", mResources.get(position).getBannerId());
        bundle.putString("img_url", mResources.get(position).getImgUrl());


        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mResources.size();
    }
}
