/*
 * Follows the app's start from the launcher intent through the splash and the loader to the
 * categories screen, where the loader asks the backend for the company closest to the device's
 * location. A second test checks that leaving the splash with back starts nothing.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.services.barralibre.stubs.host.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** From the launcher to the categories of the closest company. */
public class StartJobTest extends JobFixture {

    @Test
    public void launcherReachesCategoriesOfClosestCompany() {
        // Resolved from the manifest, so the next assertion also checks which activity is the
        // launcher.
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        Activity splash = Device.show(launch);
        assertTrue(splash instanceof SplashScreenActivity);
        await("the loader", splash::isFinishing);
        next(InitialLoaderActivity.class);
        final Intent[] started = new Intent[1];
        await("the categories", () -> (started[0] = Device.lastStartedActivity()) != null);
        assertEquals(CategoriesActivity.class.getName(), started[0].getComponent().getClassName());
        // Exactly one lookup, and its recorded raw query holds the latitude sent.
        assertEquals(1, backend.received("GET", "/closest_company").size());
        assertTrue(backend.received("GET", "/closest_company").get(0).contains("lat=-12.1211"));

        Activity categories = Device.show(started[0]);
        await("the grid", () -> childCount(categories.findViewById(R.id.categories_grid)) == 4);
        assertTrue(shows(categories, "Cervezas") && shows(categories, "Piqueos"));
    }

    @Test
    public void splashLeftWithBackOpensNoLoader() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Even after 4 s of looper time, no activity is started once the splash is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(Device.lastStartedActivity());
    }
}
