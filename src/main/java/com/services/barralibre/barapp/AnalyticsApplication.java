package com.services.barralibre.barapp;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;

import java.util.HashMap;

public class AnalyticsApplication extends SugarApp {
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	private static final String PROPERTY_ID = "UA-00000000-0";

	private Tracker mTracker;


	public AnalyticsApplication() {
		super();
	}


	/**
	 * Lazily creates one tracker per name and caches it. Synchronized so concurrent callers share
	 * one instance. Only APP_TRACKER gets a tracker; other names are cached as null and keep
	 * returning null.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(0);
			Tracker t = null;

			// Solo el tracker de la app tiene una propiedad asociada.
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			}

			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg:
		// roll-up tracking.
		E_COMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a
		// company.
	}

}
