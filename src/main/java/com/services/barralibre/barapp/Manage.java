package com.services.barralibre.barapp;

import android.app.Application;

import com.orm.SugarContext;

/**
 * Application base: sets up Sugar ORM for the entities.
 */
public class Manage extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
    }
}
