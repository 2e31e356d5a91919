// Stand-in for Google sign-in's client: its sign-in intent opens the stand-in sign-in screen;
// signOut forgets the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        // serverAuthCodeClientId is dropped, so no server auth code is issued, unlike Play
        // services.
        return new Intent(context, GoogleSignInActivity.class)
                .putExtra(GoogleSignInActivity.EXTRA_REQUEST_ID_TOKEN, options.idTokenClientId != null)
                .putExtra(GoogleSignInActivity.EXTRA_REQUEST_EMAIL, options.email);
    }

    public Task<Void> signOut() {
        GoogleSignIn.forget(context);
        return new Task<>(null, null);
    }
}
