// Stand-in for Google sign-in: the account comes from the sign-in screen's result extras (no
// account there is SIGN_IN_CANCELLED, or the status the result names) and is remembered in the
// app's preferences until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static final String PREFS = "google_sign_in";
    private static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(GoogleSignInActivity.EXTRA_ID, null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, prefs.getString(GoogleSignInActivity.EXTRA_ID_TOKEN, null),
                prefs.getString(GoogleSignInActivity.EXTRA_EMAIL, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(GoogleSignInActivity.EXTRA_ID);
        if (id == null) {
            int status = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra(GoogleSignInActivity.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            return new Task<>(null, new ApiException(status));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra(GoogleSignInActivity.EXTRA_ID_TOKEN), data.getStringExtra(GoogleSignInActivity.EXTRA_EMAIL));
        // The account is remembered only if getClient has run earlier in this process, since
        // appContext is set there. Play services keeps the signed-in account either way.
        if (appContext != null) {
            prefs(appContext).edit()
                    .putString(GoogleSignInActivity.EXTRA_ID, id)
                    .putString(GoogleSignInActivity.EXTRA_ID_TOKEN, account.getIdToken())
                    .putString(GoogleSignInActivity.EXTRA_EMAIL, account.getEmail())
                    .apply();
        }
        return new Task<>(account, null);
    }

    static void forget(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
