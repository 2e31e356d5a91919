// Stand-in for the Facebook SDK's callback manager: hands the login screen's activity result to
// the login callback registered with it.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {
    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login only; the Facebook SDK also routes its other request codes.
        return requestCode == LoginManager.REQUEST_CODE
                && LoginManager.getInstance().onActivityResult(this, resultCode, data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
