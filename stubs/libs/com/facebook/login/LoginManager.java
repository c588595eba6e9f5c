// Stand-in for the Facebook SDK's LoginManager: Facebook's sign-in service is not reachable here. Signing in takes the
// account the System property "barapp.facebook_token" names (its access token; default "fb-token-ana", a profile the
// backend replacement knows), makes it the current AccessToken for 60 days and answers the registered callback on the
// main thread; an empty setting answers onCancel, as when the user closes the dialog.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String account = System.getProperty("barapp.facebook_token", "fb-token-ana");
        final FacebookCallback<LoginResult> cb = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account.isEmpty()) {
                cb.onCancel();
                return;
            }
            AccessToken token = new AccessToken(account,
                    new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
            AccessToken.setCurrentAccessToken(token);
            cb.onSuccess(new LoginResult(token));
        });
    }
}
