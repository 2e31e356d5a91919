/*
 * Builds, without starting it, the intent that opens an app's details page in system settings for
 * a given package name.
 */
package com.miririx;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class NKAdapterUtils {

    /**
     * The system settings screen of the app pkg, where its permissions are switched.
     */
    public static Intent getPermissionSettingsIntent(String pkg) {
        NKLog.MiriRix.d("getPermissionSettingsIntent " + pkg);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data has the form "package:<pkg>", and the settings screen finds the app by this
        // URI.
        intent.setData(Uri.fromParts("package", pkg, null));
        return intent;
    }
}
