/*
 * Hosts the Unity player as the app's main activity and exposes public methods that the game calls
 * for login, payment, role reporting, sharing, permissions, photos, asset bytes, loading screens
 * and store rating. Each method forwards to an SDK singleton or an Android intent. Results return
 * to the game as UnitySendMessage calls on the "SdkPluginLayer" object, sent from the listener
 * inner classes, the permission result and the activity result. Lifecycle callbacks are relayed to
 * UnityPlayer and to the SDK singletons that onCreate initializes. Startup shows a fading splash,
 * then a second splash with a timed bottom progress bar, and these stay until the game calls
 * hideSplash.
 */
package com.garratix.haxy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ff.oceanus.cs.FFCSSDK;
import com.ff.oceanus.cs.entity.FFRoleInfo;
import com.ff.oceanus.cs.utils.DisplayUtils;
import com.kochava.base.Tracker;
import com.garratix.haxy.QRScan.QRScanTool;
import com.miririx.NKBaseSDK;
import com.miririx.NKListener;
import com.miririx.NKPayInfo;
import com.miririx.TaiShareListener;
import com.miririx.TaiShareMessage;
import com.miririx.TaiShareSDK;
import com.miririx.nkodatasdk.NKDataSDK;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseCheckPermission")
public class UnityPlayerActivity extends Activity
{
	/**
	 * Content view of the activity; the splash screens and progress bars are added to it as child
	 * views and removed from it again.
	 */
	protected UnityPlayer mUnityPlayer;
	/**
	 * Set in onCreate and read by both LoadAB overloads, so those must not be called before
	 * onCreate has run.
	 */
	protected AssetManager assetManager;
	QRScanTool qrScanTool =new QRScanTool();

	/**
	 * Log tag used only by the picker logs in TakePickChoose.
	 */
	String TAG="UnityGame";
	/**
	 * Name and amount of the most recent SDKPay call, read back in MyLoginListener.onPay to report
	 * the purchase; a later SDKPay overwrites an earlier one.
	 */
	private String tracker_name = "";
	private int tracker_price = 0;

	/**
	 * Marks requests made by AskPermission, so that onRequestPermissionsResult sends Unity
	 * callbacks only for those requests.
	 */
	private final static int UNITY_REQUEST_PERMISSION_CODE= 666;

	//请求所需权限
	String[] Permissions={
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION
	};
	/**
	 * Gathers every entry of Permissions that is not yet granted and asks for all of them in one
	 * dialog with request code 1; if all are granted, nothing is requested. Results for code 1 go
	 * only to the SDK handlers, not to the game.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public void CheckPermission(){
		List<String> permissionList = new ArrayList<>();

		for(int i=0;i<Permissions.length;i++)
		{
			if (checkCallingOrSelfPermission(Permissions[i]) != PackageManager.PERMISSION_GRANTED)
			{
				permissionList.add(Permissions[i]);
			}
		}
		if(permissionList.size()>0){
			requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
		}
	}

	/**
	 * Returns true only when RECORD_AUDIO is granted.
	 */
	public boolean IsAndroidAudioPermission(){
		if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
			return false;
		}else{
			return true;
		}
	}

	// 打开网页
	public void OpenURL(String URL){
		// No handler check is made, so a URI that no activity can open throws
		// ActivityNotFoundException back to the caller.
		Uri uri = Uri.parse(URL);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/******Haxy内容******/
	private String PhotoPath="";
	public void TakePhotoChoose() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The file name is the capture time as 14 digits (year, month, day, hour, minute, second)
		// plus ".jpg", so two captures within the same second share a path.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/" +  sdf.format(new Date()) + ".jpg");

		Uri uri = Uri.fromFile(file);
		intent.putExtra("output", uri);
		// Remembered so that onActivityResult, branch 1, can decode the file that the camera
		// writes to this path.
		PhotoPath=file.getPath();

		// Request code 1 routes the result to the photo branch of onActivityResult.
		startActivityForResult(intent, 1);
	}


	public void TakePickChoose(){
		Intent intent;
		Log.d(TAG, "GetPickPath7777777");
		// Gallery pick over external images; request code 2 routes the result to the picker branch
		// of onActivityResult, which reads the chosen image's file path.
		intent = new Intent(Intent.ACTION_PICK, null);
		Log.d(TAG, "GetPickPath88888888888888");
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		Log.d(TAG, "GetPickPath1999999999991");
		startActivityForResult(intent, 2);
		Log.d(TAG, "GetPickPath110000000000000000000111111111111111111");
	}



	public void LaunchAPK(String path) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type makes the system installer handle the file at path.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	public void GetAlbumPath() {
		// The path is pushed to the game as a message instead of being returned.
		UnityPlayer.UnitySendMessage("SdkPluginLayer", "SetAndroidAlbumPath", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
	}
	public void IsEmulator() {
		boolean emulator=NKBaseSDK.getInstance().isEmulator();
		// The boolean is sent as "1" or "0" because UnitySendMessage carries only strings.
		UnityPlayer.UnitySendMessage("SdkPluginLayer", "CallBackIsemulator",emulator?"1":"0");
	}
	public void CopyTextToClipboard(final String text) {
		// Hops to the UI thread of the current Unity activity before touching the clipboard, so
		// the game may call this from its own thread; the clip label is null.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				ClipboardManager ca = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ca.setPrimaryClip(ClipData.newPlainText(null, text));
			}
		});
	}

	public void QuickShare(final String channel,final String imgurl,final String shareContent,final String shareLink,final String shareUrl){
		DebugHelper.i("开始分享");
		TaiShareSDK sdk=TaiShareSDK.getInstance();
		final TaiShareMessage message=new TaiShareMessage();
		// The message maps imgurl to the image, shareContent to the title, shareLink to the text
		// and shareUrl to the target URL; the outcome arrives in MyShareListener.onResult.
		message.setShareType(2);
		message.setImageUrl(imgurl);
		message.setTitle(shareContent);
		message.setText(shareLink);
		message.setTargetUrl(shareUrl);

		// Only the "Facebook" channel is shared. Any other name is logged and dropped, and channel
		// must be non-null.
		if (channel.equals("Facebook"))  {
			sdk.showShare("Facebook",message);
		} else {
			DebugHelper.i("没有找到当前的分享渠道 ： "+channel);
		}

	}
	// 角色信息上报
	public void CreateRole(final String zoneId,final String zoneName, final String partyId, final String partyName,final String roleId,final String roleName, long ts){
		// The SDK takes role id and name first, then an empty string, zone id and name, party name
		// and timestamp, which is a different order from this method's parameters.
		NKBaseSDK.getInstance().createRole(roleId,roleName,"",zoneId,zoneName,partyName,ts);
	}
	public void RoleLoggedIn(final String zoneId,final String zoneName, final String partyId, final String partyName,final String roleId,final String roleName, long ts){
		// Same argument mapping as CreateRole, reported as a login of the role.
		NKBaseSDK.getInstance().roleLoggedIn(roleId,roleName,"",zoneId,zoneName,partyName,ts);
	}
	public void RoleLevelup(final String zoneId,final String zoneName, final String partyId, final String partyName,final String roleId,final String roleName, long ts){
		// Same argument mapping as CreateRole, reported as a level-up.
		NKBaseSDK.getInstance().roleLevelup(roleId,roleName,"",zoneId,zoneName,partyName,ts);
	}
	public void enterGame() {
		NKBaseSDK.getInstance().enterGame();
	}
	/**
	 * Line chosen by the last SDKLogin or SDKSwitchAccount call; MyLoginListener.onLogin reuses it
	 * to log in again after a failed login.
	 */
	String currentLineID;
	String currentLineName;
	public void SDKLogin(String lineId, String lineName){
		currentLineID=lineId;
		currentLineName=lineName;
		NKBaseSDK.getInstance().login(lineId, lineName);
	}
	public void SDKPay(int Amount,int ExchangeRatio,String MoneyName,String Extra,String ProductId,String ProductName) {
		// The result comes back in MyLoginListener.onPay, which sends PayCallback and reports
		// tracker_price divided by 100, so an Amount of 499 is tracked as 4.99.
		final NKPayInfo payInfo = new NKPayInfo();
		Log.e("GameSDK", "sdk pay = " + Amount);
		payInfo.setAmount(Amount);
		payInfo.setExchangeRatio(ExchangeRatio);
		payInfo.setMoneyName(MoneyName);
		payInfo.setExtra(Extra);
		payInfo.setProductId(ProductId);
		payInfo.setProductName(ProductName);
		NKBaseSDK.getInstance().pay(payInfo);
		tracker_name=ProductName;
		tracker_price=Amount;
	}
	public void SDKSwitchAccount(String lineId, String lineName){
		currentLineID=lineId;
		currentLineName=lineName;
		NKBaseSDK.getInstance().switchAccount(lineId, lineName);
	}
	public void SubmitCustomInfo(String key,String url){
		NKBaseSDK.getInstance().submitCustomInfo(key,url);
	}
	public int SDKGetPlatformID(){
		return NKBaseSDK.getInstance().getPlatformID();
	}
	public void SDKSelectLine(String lineId,String lineName){
		NKBaseSDK.getInstance().selectLine(lineId,lineName);
	}
	public boolean SDKHasQuitPanel(){
		return NKBaseSDK.getInstance().hasQuitPanel();
	}
	/**
	 * The SDK's answer arrives in MyLoginListener.onQuit, which finishes this activity.
	 */
	public void SDKQuit() {
		NKBaseSDK.getInstance().quit();
	}
	public void submitCustomInfo(String key,String value) {
		NKBaseSDK.getInstance().submitCustomInfo(key,value);
	}
	/******内容******/

	@SuppressLint("ResourceType")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content view is set; here this is also done
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// The share SDK is set up first; its results reach the game through MyShareListener.
		MyShareListener listener=new MyShareListener();
		TaiShareSDK sdk=TaiShareSDK.getInstance();
		sdk.init(this, listener);
		sdk.onCreate();

		// The window pixel format is chosen before UnityPlayer creates its surface.
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// Focus on the player lets key events reach it.
		mUnityPlayer.requestFocus();

		// Requires mUnityPlayer to exist already, because the splash view is added to it.
		showSplash1();//显示载入画面

		// createInstance runs before init and before the other getInstance calls in this method.
		NKBaseSDK.createInstance(this);

		// MyLoginListener receives the init, login, logout, pay and quit results from here on.
		NKBaseSDK.getInstance().init(this, "YOUR_NK_APP_ID", "新遮天", true, new MyLoginListener());

		NKBaseSDK.getInstance().onCreate();
		// Enables debug output for the push service; push registration itself happens after a
		// successful login in MyLoginListener.onLogin.
		XGPushConfig.enableDebug(this, true);

		assetManager = this.getAssets();

		DebugHelper.d("onCreate");

		//kochava
		Tracker.configure(new Tracker.Configuration(getApplicationContext())
				.setAppGuid("YOUR_KOCHAVA_APP_GUID")
		);
		//kochava end

		NKDataSDK.getInstance().init(this);
		// This SDK later supplies getDeviceId_2 and uploadData.
		NKDataSDK.getInstance().onCreate();

		NKBaseSDK.getInstance().setWetestMode(false);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New intents go to the share and base SDKs after the platform handles them.
		TaiShareSDK.getInstance().onNewIntent(intent);
		NKBaseSDK.getInstance().onNewIntent(intent);
	}

	@Override
	public void onStop() {
		super.onStop();
		TaiShareSDK.getInstance().onStop();
		NKBaseSDK.getInstance().onStop();
		DebugHelper.d("onStop");
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs only when the customer-service SDK returns true; otherwise
		// the press is ignored.
		if(FFCSSDK.getInstance().onBackPressed()) {
			super.onBackPressed();
		}
	}

	// Quit Unity
	@Override
	public void onDestroy ()
	{
		// Unity is shut down before the activity and the SDKs are torn down.
		mUnityPlayer.quit();
		super.onDestroy();
		TaiShareSDK.getInstance().onDestroy();
		FFCSSDK.getInstance().onDestroy();
		NKBaseSDK.getInstance().onDestroy();
		NKDataSDK.getInstance().onDestroy();
		DebugHelper.d("onDestroy");
	}

	// Resume Unity
	@Override public void onResume()
	{
		// Unity resumes before the activity and the SDKs get their resume callbacks.
		mUnityPlayer.resume();
		super.onResume();
		TaiShareSDK.getInstance().onResume();
		NKBaseSDK.getInstance().onResume();
		DebugHelper.d("onResume");
	}

	// Pause Unity
	@Override public void onPause()
	{
		// Unity pauses first, mirroring the order used in onResume.
		mUnityPlayer.pause();
		super.onPause();
		TaiShareSDK.getInstance().onPause();
		NKBaseSDK.getInstance().onPause();
		DebugHelper.d("onPause");
	}

	@Override
	public void onStart() {
		super.onStart();
		TaiShareSDK.getInstance().onStart();
		NKBaseSDK.getInstance().onStart();
		DebugHelper.d("onStart");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		TaiShareSDK.getInstance().onRestart();
		NKBaseSDK.getInstance().onRestart();
		DebugHelper.d("onRestart");
	}

	/******Haxy******/
	public void QRScanFun() {
		// Delegates to the QRScanTool instance created with the activity.
		qrScanTool.QRScanFun();
	}
	public boolean CheckPermission(String ePermission) {
		// Runtime permissions exist only from API 23, so older systems report every permission as
		// granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		return checkCallingOrSelfPermission(ePermission) != PackageManager.PERMISSION_GRANTED ? false : true;
	}
	public void AskPermission(String ePermission) {

		// Below API 23 nothing is requested and no callback is sent to the game.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{ePermission}, UNITY_REQUEST_PERMISSION_CODE);
		}
	}

	/**
	 * Shows a dialog the user cannot dismiss by tapping outside or pressing back. The positive
	 * button opens the app's permission settings through the AdapterUtils intent. The negative
	 * button reports PermissionDenied with permissionStr to the game.
	 */
	private void displaySystemDialog(final Activity activity, final int code, final String permissionStr, String title, String message, String positive, String negative) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);

		dialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi") public void onClick(DialogInterface dialog, int which) {
				// The intent is built for the activity passed in, while the dialog itself is built
				// on this activity.
				final Intent intent = AdapterUtils.getPermissionSettingsIntent(activity);
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					// When the settings intent cannot be started, the same intent is retargeted to
					// the system app-details screen for this package and started again; this
					// second start has no catch.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", getPackageName(), null));
					} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
						intent.setAction(Intent.ACTION_VIEW);
						intent.setClassName("com.android.settings","com.android.setting.InstalledAppDetails");
						intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
					}
					startActivity(intent);
				}
			}
		});
		dialog.setNegativeButton(negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.e("dialog", "取消" + code);
				UnityPlayer.UnitySendMessage("SdkPluginLayer", "PermissionDenied", permissionStr);
			}
		});
		dialog.setCancelable(false);
		dialog.show();

	}
	@Override
	@SuppressLint("InlinedApi")
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {

		// Every result is passed to the share, customer-service and base SDKs first, whatever the
		// request code.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		TaiShareSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		FFCSSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		NKBaseSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only results from AskPermission produce game callbacks; an empty result array skips
		// them.
		if (requestCode == UNITY_REQUEST_PERMISSION_CODE && grantResults.length > 0) {

			// Only the first entry is read, because AskPermission always requests a single
			// permission; an interrupted request has none.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				UnityPlayer.UnitySendMessage("SdkPluginLayer", "PermissionGranted", permissions[0]);

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {

				// Reached when the permission was refused and no rationale will be shown, that is,
				// the system will not ask again, so only the settings screen can grant it now. A
				// refusal that can still be asked again sends nothing to the game.
				String[] messages = {"录音权限申请","相机权限申请","位置权限申请"};

				// Stays null for permissions outside these three groups, for example storage, and
				// the dialog then shows only its title.
				String message = null;
				if (permissions[0].equals(Manifest.permission.RECORD_AUDIO))
					message = messages[0];
				else if (permissions[0].equals(Manifest.permission.CAMERA))
					message = messages[1];
				else if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION))
					message = messages[2];

				// The game gets PermissionDenied only if the user taps the negative button; the
				// positive button sends no callback.
				displaySystemDialog(this, requestCode, permissions[0], "新遮天权限申请", message, "确定", "取消");
			}
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The SDKs see every activity result before the photo handling below.
		TaiShareSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		FFCSSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		NKBaseSDK.getInstance().onActivityResult(requestCode, resultCode, data);

		/**********取消照片选择*************/
		if(resultCode==RESULT_CANCELED) {//点了取消
			// Any cancelled result, including those from SDK activities, sends CandleShowPhoto
			// with an empty string and skips both photo branches.
			UnityPlayer.UnitySendMessage("SdkPluginLayer", "CandleShowPhoto", "");
			return;
		}

		/**********拍照**************/
		if (requestCode == 1) {
			DebugHelper.d("GetPhotoPath");
			// The file at PhotoPath is decoded twice through PhotoUtil, with size arguments 500 by
			// 750 for display and 60 by 80 for a thumbnail; each is sent to the game as a Base64
			// string.
			Bitmap bit = PhotoUtil.getImageFromPath(PhotoPath, 40, 500f, 750f);
			DebugHelper.d(String.format("getImageFromPath:%s ", PhotoPath));

			Bitmap mini = PhotoUtil.getImageFromPath(PhotoPath, 40, 60f, 80f);
			DebugHelper.d("getImageFromPath");
			UnityPlayer.UnitySendMessage("SdkPluginLayer", "ShowPhoto", PhotoUtil.getBitmapStrBase64(bit));
			DebugHelper.d("ShowPhoto");
			UnityPlayer.UnitySendMessage("SdkPluginLayer", "SaveMiniPhoto", PhotoUtil.getBitmapStrBase64(mini));
			DebugHelper.d("SaveMiniPhoto");
		}

		/**********选择照片**************/
		if (requestCode == 2) {
			Bitmap bitmap = null;
			ContentResolver resolver = getContentResolver();
			// A picker result without data or without a URI ends here without any callback to the
			// game.
			if (data == null)
				return;
			Uri uri = data.getData();
			if(uri == null) {
				DebugHelper.d("图片选择多余两个或者失败");
				return;
			}
			// Queries the DATA column of the picked image for its file path, so it can be decoded
			// the same way as a camera photo.
			Cursor cursor = getContentResolver ().query(uri, null, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
				DebugHelper.d("GetPickPath11111111111111111111");
				String photo_path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));//获取照片路径

				DebugHelper.d("GetpickPath2222222222222222");

				Bitmap bit = PhotoUtil.getImageFromPath(photo_path, 40, 500f, 750f);
				DebugHelper.d("GetPickPath3333333");

				Bitmap mini = PhotoUtil.getImageFromPath(photo_path, 40, 60f, 80f);
				DebugHelper.d("GetPickPath4444444444");

				UnityPlayer.UnitySendMessage("SdkPluginLayer", "ShowPhoto", PhotoUtil.getBitmapStrBase64(bit));
				DebugHelper.d("GetPickPath5555555");
				UnityPlayer.UnitySendMessage("SdkPluginLayer", "SaveMiniPhoto", PhotoUtil.getBitmapStrBase64(mini));
				DebugHelper.d("GetPickPath66666666");
			}else {
				// Reached when the cursor is null or empty: the bitmap is loaded straight from the
				// content URI and passed to YaSuoPicThread, and this branch sends no message
				// itself.
				try {
					bitmap = MediaStore.Images.Media.getBitmap(resolver, data.getData());
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(bitmap != null) {
					new YaSuoPicThread(bitmap).start();
				}
			}
			// Closes the cursor after either branch has finished with it.
			if (cursor != null) cursor.close();

		}

	}

	// Notify Unity of the configuration change.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Force event injection of multiple key events by overriding dispatchKeyEvent().
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE )
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reaches Unity only when the customer-service SDK returns true; otherwise it
		// is consumed by returning true, so no other handler sees it.
		if( keyCode == KeyEvent.KEYCODE_BACK) {
			if(FFCSSDK.getInstance().onBackPressed()) {
				return mUnityPlayer.injectEvent(event);
			}
			return true;
		}
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
	/*API12*/
	public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

	public void SetProgressBar(){
		// Builds the bottom loading bar that appears after the first splash. A background thread
		// advances mProgressStatus by one every 100 ms and posts each value to the UI thread
		// through mHandler. Starting from 0, the bar reaches 100 after about 10 seconds, unless
		// hideProgressBar clears mBarWorking first.
		DebugHelper.e("SetProgressBar");
		setProgressBarVisibility(true);
		setProgressBarIndeterminateVisibility(true);
		setProgress(3000);

		barShow = new ProgressBar(  UnityPlayer.currentActivity, null, android.R.attr.progressBarStyleHorizontal);
		GradientDrawable pgDrawable = new GradientDrawable();
		pgDrawable.setCornerRadius(1);
		pgDrawable.setColor(Color.parseColor("#ff33b5e5"));
		// The clip drawable reveals the coloured layer from the left in proportion to the progress
		// level; the background layer under it stays fully visible.
		ClipDrawable clipDrawable = new ClipDrawable(pgDrawable,Gravity.LEFT,ClipDrawable.HORIZONTAL);

		//背景图片
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setColor(Color.parseColor("#55474747"));
		bgDrawable.setCornerRadius(1);

		//设置layerdrawable
		Drawable[] drawables = new Drawable[2];
		drawables[0] = bgDrawable;
		drawables[1] = clipDrawable;
		LayerDrawable layerDrawable = new LayerDrawable(drawables);
		barShow.setProgressDrawable(layerDrawable);
		WindowManager wm = (WindowManager)  UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);

		int height = wm.getDefaultDisplay().getHeight();

		// A top padding of the screen height minus 40 pixels pushes the visible bar to the bottom
		// edge of the full-screen view.
		barShow.setPadding(40, height-40, 40, 30);
		barShow.setBackgroundColor(0x01);
		int heightPx= DisplayUtils.dipToPx(this, 5);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
		mProgressBarView=barShow;

		mUnityPlayer.addView(barShow,ViewGroup.LayoutParams.MATCH_PARENT);
		mBarWorking=true;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// mProgressStatus is never reset, so a second call continues from wherever the
				// previous run stopped.
				while (mProgressStatus < 100&&mBarWorking) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mProgressStatus ++;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							barShow.setProgress(mProgressStatus);
							// The secondary progress runs two steps ahead of the main progress.
							barShow.setSecondaryProgress(mProgressStatus+2);
						}
					});
				}
			}
		};
		mProgressBar1Thread = new Thread(r);
		mProgressBar1Thread.start();
	}


	///动态获取 NkProgressBar-START
	ProgressBar barShow2;
	TextView textView2;
	/**
	 * Progress of the loading bar that ShowProgressBar adds; WorkThread advances it and wraps it
	 * back to 0.
	 */
	int mProgressStatus2 = 0;
	boolean mBarWorking2 = false;
	/**
	 * Created with the activity on the main thread, so runnables posted through these handlers run
	 * on the UI thread.
	 */
	private Handler mHandler2 = new Handler();
	private Handler mHandler3 = new Handler();
	private View mProgressBarView2;
	private WorkThread mWorkThread;
	private View nkProgressView = null;

	private RelativeLayout getProgressBarView() {
		// Inflates the layout for the loading indicator and keeps its bar and text view in fields
		// that WorkThread updates.
		LayoutInflater li = LayoutInflater.from(this);
		RelativeLayout root = (RelativeLayout) li.inflate(R.layout.layout_progress, null);

		barShow2 = root.findViewById(R.id.nko_progress);
		textView2 = root.findViewById(R.id.nko_progress_text);

		barShow2.setBackgroundColor(0x01);
		textView2.setText("");

		return root;
	}
	public void ShowProgressBar() {
		// A second call while the indicator is showing returns at once.
		if (mBarWorking2) {
			return;
		}

		Log.d("MIRIRIX", "ShowProgressBar-Android");

		mHandler3.post(new Runnable() {
			@Override
			public void run() {
				 // View creation, insertion and thread start all happen inside the posted
				 // runnable, so this method may be called from the game's thread.
				 nkProgressView = getProgressBarView();
				mUnityPlayer.addView(nkProgressView);
				mBarWorking2 = true;
				mWorkThread = new WorkThread();
				mWorkThread.start();
			}
		});
	}



	public void hideSplash() {
		// The game's single call that clears startup: it removes both splash views and stops and
		// removes the bottom progress bar; every removal is posted to the UI thread.
		hideSplash1();
		hideSplash2();
		hideProgressBar();
	}
	//获取DeviceID
	public String getDeviceId_2() {
		DebugHelper.e("getDeviceId");

		String deviceId = NKDataSDK.getInstance().getDeviceId();

		return deviceId;
	}

	public void uploadData(String value) {
		DebugHelper.e("uploadData " + value);
		NKDataSDK.getInstance().uploadData(value);
	}
	public void setLanguageType(String type) {
		NKBaseSDK.getInstance().setLanguage(type);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Runs before onCreate, so every call on this activity uses the context that NKBaseSDK
		// wraps around newBase.
		super.attachBaseContext(NKBaseSDK.getInstance().getBaseContext(newBase));
	}

	public class WorkThread extends Thread {
		@Override
		public void run() {
			// Every 300 ms the status rises by one and wraps to 0 on reaching 95 (94 becomes 95,
			// is reset, and the text shows "0%"). The status therefore never reaches 100, and the
			// loop ends only when mBarWorking2 is cleared.
			while (mProgressStatus2 < 100 && mBarWorking2) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mProgressStatus2++;
				if (mProgressStatus2 >= 95) {
					mProgressStatus2 = 0;
				}
				mHandler2.post(new Runnable() {
					@Override
					public void run() {
						// The views are null-checked because the runnable runs later on the UI
						// thread.
						if (barShow2 != null) {
							barShow2.setProgress(mProgressStatus2);
							barShow2.setSecondaryProgress(mProgressStatus2 + 2);
						}
						if (textView2 != null){
							textView2.setText(mProgressStatus2+"%");
						}
					}
				});
			}
		}

	}

	private void hideProgressBar2() {
		// Removes the inflated indicator, then clears the flag and interrupts the thread so that a
		// sleeping WorkThread wakes, checks the flag and exits.
		removeNKProgressView();
		mBarWorking2 = false;
		if (mWorkThread != null) {
			mWorkThread.interrupt();
		}



		DebugHelper.e("hideProgressBar2");
		if (mProgressBarView2 != null && mUnityPlayer != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					mUnityPlayer.removeView(mProgressBarView2);
				}
			});
		}
	}

	private void removeNKProgressView() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The checks run inside the runnable, so they see the field values at the time the
				// UI thread executes it.
				if (nkProgressView!= null && mUnityPlayer != null) {
					mUnityPlayer.removeView(nkProgressView);
				}
			}
		});

	}

	///动态获取 NkProgressBar - END

	private void setSdkNetworkParams(String params) {
		// Passes the parameter string through to the base SDK unchanged.
		NKBaseSDK.getInstance().setNetworkParams(params);
	}

	///应用商店评分
	public void sdkFiveStars() {
		fiveStars(this);
	}

	public void fiveStars(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// First tries the Play Store app, pinned to its package through the market URI; if
			// that cannot resolve, it falls back to the web store page in any browser. If neither
			// resolves, nothing happens, and ActivityNotFoundException is swallowed.
			intent.setData(Uri.parse("market://details?id=com.garratix.haxy"));
			intent.setPackage("com.android.vending");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			} else {
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garratix.haxy"));
				if (intent2.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(intent2);
				}
			}
		} catch (ActivityNotFoundException e) {

		}
	}

	public void showCustomerService(String zoneId, String roleId, String roleName, boolean autoAccept, String language, String channelId,
									String gameId, String lineId, String lineName, String uuid, String token, String serverId) {
		// Packs the game's role and session values into the customer-service role object and opens
		// the service screen; afterwards back presses are routed through FFCSSDK.onBackPressed.
		FFRoleInfo roleInfo = new FFRoleInfo();
		roleInfo.setChannelId(channelId);
		roleInfo.setGameId(gameId);
		roleInfo.setLineId(lineId);
		roleInfo.setLineName(lineName);
		roleInfo.setRoleId(roleId);
		roleInfo.setRoleName(roleName);
		roleInfo.setUuid(uuid);
		roleInfo.setToken(token);
		roleInfo.setServerId(serverId);
		roleInfo.setZoneId(zoneId);
		roleInfo.setLanguage(language);
		FFCSSDK.getInstance().openCS(this, roleInfo, autoAccept);
	}

	/////////END

	private void showSplash1() {
		DebugHelper.e("showSplash1");

		// The layout is found by name at run time, so renaming view_splash1 breaks this lookup
		// without a compile error.
		int viewId = getResources().getIdentifier("view_splash1","layout", getPackageName());
		mSplashView1 = LayoutInflater.from(this).inflate(viewId, null);

		//设置动画时间
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		// The splash fades in over 5 seconds. When the fade ends, splash 1 is swapped for splash 2
		// and the bottom progress bar starts, unless hideSplash came first.
		alphaAnimation.setDuration(5000);
		// Keeps the image fully opaque after the fade ends instead of snapping back to
		// transparent.
		alphaAnimation.setFillAfter(true);
		int imgId = getResources().getIdentifier("img_load1","id", getPackageName());
		ImageView ivSplash = mSplashView1.findViewById(imgId);
		ivSplash.startAnimation(alphaAnimation);

		//注册监听
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				DebugHelper.d("onAnimationStart");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				DebugHelper.d("onAnimationEnd");
				if (mSplashView1.getParent() == null) return; // the game hid the splash during the fade
				hideSplash1();
				showSplash2(1000);
				// The bottom progress bar starts only from here, after the first splash has faded
				// in completely.
				SetProgressBar();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				DebugHelper.d("onAnimationRepeat");
			}
		});

		// The splash is added after its animation has started, as the top child of the Unity view.
		mUnityPlayer.addView(mSplashView1);

	}

	private byte[] readBytes(InputStream input)
	{
		// Copies the whole stream in chunks of 1 MiB until end of stream; if an IOException
		// occurs, the bytes read so far are returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] buffer = new byte[1048576];
		int len = 0;
		try
		{
			while((len=input.read(buffer))!=-1)
			{
				baos.write(buffer,0,len);
			}
			baos.close();
			input.close();
		}
		catch (IOException e)
		{
			DebugHelper.e("读取文件失败："+e.getMessage());
		}
		return baos.toByteArray();
	}

	private byte[] readBytes(InputStream input,int length)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// length only sets the chunk size for each read; it does not limit how many bytes are
		// returned.
		byte[] buffer = new byte[length];
		int len = 0;
		try
		{
			while((len=input.read(buffer))!=-1)
			{
				baos.write(buffer,0,len);
			}
			baos.close();
			input.close();
		}
		catch (IOException e)
		{
			DebugHelper.e("读取文件失败length："+e.getMessage());
		}
		return baos.toByteArray();
	}

	public byte[] LoadAB(String path)
	{

		InputStream is = null;
		try {

			is = assetManager.open(path);

		} catch (IOException e){
			return new byte[0];
		}
		return readBytes(is);
	}

	public byte[] LoadAB(String path,int length)
	{

		InputStream is = null;
		try {

			is = assetManager.open(path);

		} catch (IOException e){
			return new byte[0];
		}
		return readBytes(is,length);
	}

	private void showSplash2(int delay) {
		DebugHelper.e("showSplash2");

		// Looked up by name at run time like the first splash; it stays until hideSplash removes
		// it.
		int viewId = getResources().getIdentifier("view_splash2","layout", getPackageName());
		mSplashView2 = LayoutInflater.from(this).inflate(viewId, null);

		mUnityPlayer.addView(mSplashView2);

	}

	private void hideSplash1() {
		DebugHelper.e("hideSplash1");
		// The null checks run on the calling thread, and the removal is posted to the UI thread.
		if (mSplashView1 != null && mUnityPlayer != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					mUnityPlayer.removeView(mSplashView1);
				}
			});
		}
	}

	private void hideSplash2() {
		DebugHelper.e("hideSplash2");
		if (mSplashView2 != null && mUnityPlayer != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					mUnityPlayer.removeView(mSplashView2);
				}
			});
		}
	}

	private void hideProgressBar() {
		// Clearing the flag before the interrupt makes the woken thread exit its loop; it may
		// still post one last progress update.
		mBarWorking = false;
		if (mProgressBar1Thread != null) {
			mProgressBar1Thread.interrupt();
		}



		DebugHelper.e("hideProgressBar");
		if (mProgressBarView != null && mUnityPlayer != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					mUnityPlayer.removeView(mProgressBarView);
				}
			});
		}
	}

	private View mSplashView1;
	private View mSplashView2;

	private Thread mProgressBar1Thread;

	ProgressBar barShow;
	int mProgressStatus = 0;
	boolean mBarWorking = false;
	private Handler mHandler = new Handler();
	private View mProgressBarView;


	/**
	 * Only onResult forwards anything: the result code is sent to the game as a string in
	 * ShareCallback.
	 */
	private class MyShareListener implements TaiShareListener {

		@Override
		public void onInit(int initCode, String initMessage) {

		}
		@Override
		public void onAuth(int code,String message){
			
		}

		@Override
		public void onResult(int code, String message) {//code为分享回调结果
			DebugHelper.i("分享回调："+code);
			UnityPlayer.UnitySendMessage("SdkPluginLayer", "ShareCallback", String.valueOf(code));
		}
	}
	private class MyLoginListener implements NKListener {

		@Override
		public void onInit(int errorCode, JSONObject jsonObject) {
			DebugHelper.d("onInit()---->"+String.format(
					"init errorCode:%s json:%s ", errorCode,
					jsonObject.toString()));
		}

		public void onLogin(int errorCode, JSONObject jsonObject) {
			DebugHelper.d("onLogin()--->"+String.format(
					"login errorCode:%s json:%s ", errorCode,
					jsonObject.toString()));

			// On success, the uuid from the result JSON registers this device for push under that
			// account, and then LoginCallback gets the whole JSON. A missing uuid skips push
			// registration but still sends LoginCallback.
			if (errorCode == 0) {
				// 登录成功
				try {
					final String uuid = jsonObject.getString("uuid");
					XGPushManager.registerPush(UnityPlayerActivity.this,uuid,new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							Log.d("TPush", "注册成功，设备token为：" + data);
						}
						@Override
						public void onFail(Object data, int errCode, String msg) {
							DebugHelper.d("onLogin()--->注册失败，错误码："+ errCode + "，错误信息：" + msg);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

				UnityPlayer.UnitySendMessage("SdkPluginLayer", "LoginCallback", jsonObject.toString());
			}
			else {

				// Any failure retries the login at once with the remembered line, so each failing
				// result triggers another attempt and the game gets no callback.
				SDKLogin(currentLineID,currentLineName);
			}
		}

		@Override
		public void onLogout(int errorCode, JSONObject jsonObject) {
			DebugHelper.d("onLogout()--->"+String.format(
					"logout errorCode:%s json:%s ", errorCode,
					jsonObject.toString()));
			// A successful logout unregisters push before telling the game; failed logouts are
			// only logged.
			if(errorCode == 0) {
				// 账号切换，登出成功
				XGPushManager.unregisterPush(UnityPlayerActivity.this);
				UnityPlayer.UnitySendMessage("SdkPluginLayer", "LogoutCallback", jsonObject.toString());
			}
		}

		@Override
		public void onPay(int errorCode, JSONObject jsonObject) {
			DebugHelper.d("onPay()----"+String.format(
					"pay errorCode:%s json:%s ", errorCode,
					jsonObject.toString()));

			// A successful payment sends PayCallback, then reports the stored SDKPay amount to the
			// tracker in units of a hundredth, so 499 becomes 4.99.
			if (errorCode == 0) {
				//购买成功
				UnityPlayer.UnitySendMessage("SdkPluginLayer", "PayCallback", jsonObject.toString());
				//kochava
				double value=tracker_price;
				value=value/100;
				Tracker.sendEvent(new Tracker.Event(6)
						.setPrice(value)
						.setName(tracker_name)
						.setGooglePlayReceipt("","")
				);
			}

		}

		@Override
		public void onQuit(int errorCode, JSONObject jsonObject) {
			// Finishes the activity whatever errorCode is.
			UnityPlayerActivity.this.finish();
		}
	}


}
