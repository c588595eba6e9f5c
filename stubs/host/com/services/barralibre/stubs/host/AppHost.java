package com.services.barralibre.stubs.host;

import android.app.Activity;
import android.content.Intent;

import com.services.barralibre.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the backend replacement, then lets Robolectric create the real Application and
 * the launcher activity from the manifest, and plays the device until the categories screen
 * shows the categories that the backend serves, printing each screen reached. Run it with
 * mvn -q test -Dtest=AppHost (see README); barapp.device.lat, .lng and .address set the fix.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static final String CATEGORIES = "com.services.barralibre.barapp.CategoriesActivity";

    @Test
    public void start() {
        BackendServer.start();
        Device.placeAt(Double.parseDouble(System.getProperty("barapp.device.lat", "-12.1211")),
                Double.parseDouble(System.getProperty("barapp.device.lng", "-77.0297")),
                System.getProperty("barapp.device.address", "Av. José Larco 345"));
        Intent launch = Device.app().getPackageManager()
                .getLaunchIntentForPackage(Device.app().getPackageName());
        Activity screen = Device.show(launch);
        while (true) {
            final Intent[] next = new Intent[1];
            final Activity current = screen;
            boolean moved = Device.waitUntil(() -> (next[0] = Device.lastStartedActivity()) != null
                    || (current.getClass().getName().equals(CATEGORIES) && showsCategories(current)), 30000);
            print(screen);
            if (!moved) {
                throw new AssertionError("The app stopped on " + screen.getClass().getSimpleName());
            }
            if (next[0] == null) {
                return;
            }
            screen = Device.show(next[0]);
        }
    }

    private static boolean showsCategories(Activity activity) {
        android.widget.GridView grid = findGrid(activity.getWindow().getDecorView());
        return grid != null && grid.getChildCount() > 0;
    }

    private static android.widget.GridView findGrid(android.view.View view) {
        if (view instanceof android.widget.GridView) {
            return (android.widget.GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.GridView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": "
                + String.join(" | ", Device.visibleTexts(screen)));
    }
}
