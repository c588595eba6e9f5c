/*
 * Shows the splash layout for three seconds, then starts InitialLoaderActivity and finishes. When
 * the launching intent carries an "nps_push" extra, that flag and the "order_id" extra are copied
 * onto the loader intent.
 */
package com.services.barralibre.barapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreenActivity extends Activity {
    /**
     * Delay in milliseconds before the loader starts.
     */
    private static int SPLASH_TIME_OUT = 3000;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Kept in a field so onDestroy can remove the pending runnable.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToInitialLoader();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left by back, or recreated, does not open the loader.
        handler.removeCallbacksAndMessages(null);
    }
    public void goToInitialLoader(){
        Intent data_intent = getIntent();
        Intent loaderIntent = new Intent(SplashScreenActivity.this,InitialLoaderActivity.class);
        if(data_intent.hasExtra("nps_push")){
            Boolean nps_push_bool = data_intent.getExtras().getBoolean("nps_push",false);
            Integer order_id = 0;
            // A missing order_id defaults to 0; it is forwarded only when nps_push is present.
            order_id = data_intent.getExtras().getInt("order_id",0);
            loaderIntent.putExtra("nps_push",nps_push_bool);
            loaderIntent.putExtra("order_id",order_id);
        }

        startActivity(loaderIntent);
        // Finishing removes the splash from the back stack, so back from the loader does not
        // return here.
        finish();
    }
}
