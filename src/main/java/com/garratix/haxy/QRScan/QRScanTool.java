/*
 * Exposes QR scanning to Unity. QRScanFun starts the SDK's scanner with a listener, and the
 * listener forwards each result text unchanged to the Unity object "SdkPluginLayer" through its
 * "ScanCallback" method.
 */
package com.garratix.haxy.QRScan;

import com.garratix.haxy.DebugHelper;
import com.miririx.NKBaseSDK;
import com.miririx.NKScannerListener;
import com.unity3d.player.UnityPlayer;

/**
 * Unity's QRScanFun: starts the SDK's scanner and hands its result on to Unity.
 */
public class QRScanTool {

	public void QRScanFun() {
		NKBaseSDK.getInstance().scan(new MyScannerListener());
	}

	private class MyScannerListener implements NKScannerListener {

		/**
		 * result is the SDK's json {"code", "message"}; code "0x000000" is a done scan, the rest say
		 * why it was refused. Unity gets the json as it is.
		 */
		@Override
		public void onResult(int code, String result) {
			DebugHelper.d("扫码回调：" + code + " " + result);
			// The int code is only logged, so Unity must read success or failure from the json
			// text itself.
			UnityPlayer.UnitySendMessage("SdkPluginLayer", "ScanCallback", result);
		}
	}
}
