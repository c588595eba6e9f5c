/*
 * Hosts an InformationFragment, created with content_type 1, inside container_frame_layout and
 * sets up the support action bar. The bar shows its title and also a custom logo view whose
 * Toolbar parent gets 10dp of right padding.
 */
package com.services.barralibre.barapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.services.barralibre.barapp.Utils.ImageHelper;

public class TermsConditionsContainer extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions_container);
        setupTermsConditionsFragment();
    }

    private void setupTermsConditionsFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle args = new Bundle();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        InformationFragment tc_fragment = new InformationFragment();
        // The fragment receives its content selector through arguments; this screen passes 1.
        args.putInt("content_type",1);
        tc_fragment.setArguments(args);
        // The fragment is added on each onCreate call.
        transaction.add(R.id.container_frame_layout, tc_fragment);
        transaction.commit();
        setupActionBar(this.getText(R.string.bar_app_terms_conditions_title));
    }

    private void setupActionBar(CharSequence title){
        ActionBar actionBar = getSupportActionBar();
        // Both the standard title and the custom view are shown together.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = LayoutInflater.from(this);
        // The view is inflated with no parent; setCustomView attaches it to the bar.
        View v = inflator.inflate(R.layout.action_bar_logo, null);
        actionBar.setCustomView(v);
        // The cast requires the custom view's parent to be a Toolbar; the padding is given in
        // pixels, converted from 10dp.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setPadding(0,0, ImageHelper.convertDpToPixel(10,this),0);
    }
}
