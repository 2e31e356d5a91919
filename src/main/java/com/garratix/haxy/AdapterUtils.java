/*
 * Builds the permission settings intent for the calling activity's own package and leaves it to
 * the caller to start.
 */
package com.garratix.haxy;

import android.app.Activity;
import android.content.Intent;

import com.miririx.NKAdapterUtils;

public class AdapterUtils {

	/**
	 * The settings screen of this activity's own app permissions.
	 */
	public static Intent getPermissionSettingsIntent(Activity activity) {
		return NKAdapterUtils.getPermissionSettingsIntent(activity.getPackageName());
	}
}
