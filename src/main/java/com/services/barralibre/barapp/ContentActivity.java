/*
 * Shows one of two static text bodies, chosen by the int extra "content_type": 0 gives the terms
 * and conditions, 1 gives the about-us text. onCreate reads the extra before onResume runs, so the
 * analytics screen name can use the same choice. The action bar is black, with a custom title view
 * stretched to full width and centred, and any menu item closes the screen.
 */
package com.services.barralibre.barapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.services.barralibre.barapp.Utils.Fonts;

public class ContentActivity extends AppCompatActivity {

    /**
     * These values must match the "content_type" extra sent by the caller.
     */
    private static final int TERMS_CONDITIONS_POSITION = 0;
    private static final int ABOUT_US_POSITION = 1;

    /**
     * Set in setupContentUI and read again in setupAnalytics.
     */
    private int position_selected;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        // Must run before onResume, because setupAnalytics depends on position_selected being set.
        setupContentUI(getIntent());
        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupAnalytics();
    }

    private void setupAnalytics() {
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        // Any value other than 0, including unknown ones, is reported as the about-us section.
        String section = position_selected == TERMS_CONDITIONS_POSITION ? "Términos y Condiciones" : "Sobre Bar App";

        String screenName = "Página informativa: " + section;

        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setupContentUI(Intent intent) {
        // getExtras() must not be null, so the starting intent has to carry this extra.
        position_selected = intent.getExtras().getInt("content_type");

        TextView content_body_text_view = (TextView) findViewById(R.id.content_body_text_view);
        content_body_text_view.setTypeface(Fonts.allerLightRegularFont(this));
        // An unknown content type leaves the body empty.
        String text = "";
        switch (position_selected) {
            case ABOUT_US_POSITION:
                text = getText(R.string.bar_app_about_us_body).toString();
                break;
            case TERMS_CONDITIONS_POSITION:
                text = getText(R.string.bar_app_terms_conditions_body).toString();
                break;
        }

        content_body_text_view.setText(text);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        ColorDrawable cd = new ColorDrawable(Color.parseColor("#000000"));
        actionBar.setBackgroundDrawable(cd);

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.titleview, null);

        // Full width lets the centre gravity below place the title in the middle of the whole bar
        // rather than of its own text.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        (v.findViewById(R.id.title)).setLayoutParams(params);
        ((TextView) v.findViewById(R.id.title)).setGravity(Gravity.CENTER);

        actionBar.setCustomView(v);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_content, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes this screen.

        finish();

        return true;
    }
}
