/*
 * Runs on its own thread: it makes both sizes from the same source bitmap, then sends each to
 * Unity as Base64, the full picture before the mini one.
 */
package com.garratix.haxy;

import android.graphics.Bitmap;

import com.unity3d.player.UnityPlayer;

/**
 * Compresses a picked photo off the UI thread for the gallery picks that give no file path, the
 * same way onActivityResult does for a path: 500x750 for ShowPhoto and 60x80 for SaveMiniPhoto,
 * both at quality 40.
 */
public class YaSuoPicThread extends Thread {
	private Bitmap bitmap;

	public YaSuoPicThread(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// Example: a 1080x1920 photo has scale min(500/1080, 750/1920) = 0.39, which gives
		// 422x750.
		Bitmap bit = PhotoUtil.compressImage(bitmap, 40, 500f, 750f);
		// Made from the original bitmap again, not from bit, so the mini doesn't carry a second
		// round of JPEG loss; the same photo gives 45x80.
		Bitmap mini = PhotoUtil.compressImage(bitmap, 40, 60f, 80f);
		UnityPlayer.UnitySendMessage("SdkPluginLayer", "ShowPhoto", PhotoUtil.getBitmapStrBase64(bit));
		DebugHelper.d("YaSuoPicThread ShowPhoto");
		UnityPlayer.UnitySendMessage("SdkPluginLayer", "SaveMiniPhoto", PhotoUtil.getBitmapStrBase64(mini));
		DebugHelper.d("YaSuoPicThread SaveMiniPhoto");
	}
}
