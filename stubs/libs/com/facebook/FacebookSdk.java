// Stand-in for the Facebook SDK's entry point: Facebook's sign-in service is not reachable here (see login.LoginManager).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context;
    }
}
