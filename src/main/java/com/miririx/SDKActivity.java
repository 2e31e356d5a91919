/*
 * Hosts the SDK's login screen: a full-screen WebView showing a bundled login.html, whose script
 * reaches native code through the LoginJSObject bridge, plus Facebook and Google sign-in flows. A
 * third-party sign-in yields an id and token that go to loginConvert when no user is logged in, or
 * to bindAccount when one is. A successful server answer stores the session in NKDataCenter,
 * reports an analytics event and hands a JSON result to the game listener in intoGame, which then
 * finishes this activity. Failures either show a toast or pass a tip back to the page, depending
 * on whether a local uuid exists. A progress dialog with an animated dotted message covers each
 * network or sign-in wait, driven by a Timer that must be stopped when the dialog goes away.
 */
package com.miririx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ff.oceanus.cs.utils.LanguageUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launched by the game with an optional "type" extra; the activity lives only until a login or
 * bind completes and intoGame calls finish().
 */
public class SDKActivity extends Activity {

	/**
	 * Created in loadWebView and destroyed in onDestroy; the bridge object keeps its own reference
	 * to it.
	 */
	private WebView webView;
	/**
	 * Read from the launch intent's "type" extra before loadWebView runs, because the bridge is
	 * built with it there.
	 */
	private String tip;


    /**
     * At most one dialog exists at a time: showProgressDialog dismisses any visible one before
     * creating the next, and hideProgressDialog nulls it.
     */
    private ProgressDialog progressDialog;
    /**
     * Tick counter for the dot animation; static, so it is shared by every instance of the
     * activity and is reset by each startTimer call.
     */
    private static int dotCount = 0;
    /**
     * Base text of the current progress message, kept so each timer tick can rebuild "message +
     * dots + padding" from scratch.
     */
    private static String mMessage = "";
    /**
     * Both timer and task are replaced on each startTimer and only cancelled, not nulled, by
     * stopTimer.
     */
    private Timer timer;
	private TimerTask task;

	//google constant
	private static final int REQUEST_CODE_GOOGLE = 20180209;



	// facebook
	CallbackManager callbackManager;
	/**
	 * Bridge exposed to the page as "NKJSObject"; native code also calls back into the page
	 * through it (showH5Tips, showLoginPage, callJavascript) and reads its loginType.
	 */
	LoginJSObject loginJSObject;
	/**
	 * Caps how many times initFaceBook calls itself while the Facebook SDK reports it is not
	 * initialized.
	 */
	private static final int MAX_FACEBOOK_RETRY_INIT_TIMES = 3;
	/**
	 * Reset to 0 once a pass finds the SDK initialized, so later calls start a fresh count.
	 */
	private int facebookInitRetryTimes = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated without the game's SDK (the process was gone): the game opens the login again.
		if (!NKBaseSDK.getInstance().isSDKInit()) {
			finish();
			return;
		}
		// Must run before setContentView in loadWebView, because window features cannot be
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		NKLog.MiriRix.d("screen Real size :"+ NKSDKUtil.getRealScreenSize(this));
		// May be null when the launcher passes no extra; it is forwarded unchanged to
		// LoginJSObject.
		tip = getIntent().getStringExtra("type");
		loadWebView();
		// Order matters here: the Facebook callback must be registered before the page can start a
		// Facebook login, and the locale is applied after the WebView exists.
		initFaceBook();
		initLanguage();
		AndroidBug5497Workaround.assistActivity(this);
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public void loadWebView() {
		webView = new WebView(this);
        // Fully transparent background, so whatever lies behind the page shows through the areas
        // it leaves empty.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);

		if (Build.VERSION.SDK_INT >= 16) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		webView.setEnabled(true);
		// Passing false clears only the in-memory cache, not files on disk.
		webView.clearCache(false);
		webView.getSettings().setSupportZoom(false);

		if (Build.VERSION.SDK_INT >= 17) {
			// Lets page media start without a tap; the setter appears only from API 17.
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		loginJSObject = new LoginJSObject(this,webView,tip);
		// JSObject 的名字为NKJSObject 要留意
		webView.addJavascriptInterface(loginJSObject, "NKJSObject");
		String loadUrl = "file:///android_asset/nksdk/login.html";
		if(NKBaseSDK.getInstance().isWetestMode()) {
			// In Wetest mode the page gets hideThirdLogin=1 in its query string, which its script
			// reads to hide third-party login buttons.
			loadUrl = loadUrl + "?hideThirdLogin=1";
		}
		webView.loadUrl(loadUrl);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
				String ok = NKUtil.getStringFromResource(SDKActivity.this,"nko_ok");
				new AlertDialog.Builder(SDKActivity.this).setTitle("javascript dialog")
				.setMessage(message)
				.setPositiveButton(ok,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
							                    int which) {
								result.confirm();
							}
						}).setCancelable(false).create().show();
				return true;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}
		});
	}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
	}

	/**
	 * Left empty so the back key cannot leave the login screen; the activity closes only through
	 * intoGame or an onCreate without an initialized SDK.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		NKLog.MiriRix.d("SDKActivity onResume");
	}

@Override
protected void onPause() {
	super.onPause();
	NKLog.MiriRix.d("SDKActivity onPause");
	if( this.loginJSObject == null) return;

	// Type "3" is Facebook, whose login opens its own screen; pausing for it hides the dialog so
	// it isn't left stuck over the page when the user returns.
	if("3".equals(this.loginJSObject.loginType)){
		hideProgressDialog();
	}
}

	@Override
	protected void onDestroy() {
		// hideProgressDialog returns early once isFinishing() is true, so the explicit stopTimer
		// below is what cancels the dot timer in that case.
		hideProgressDialog();
		this.loginJSObject = null;
		this.callbackManager = null;
		if(this.webView != null) {
			this.webView.destroy();
		}
	    stopTimer();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		hideProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 回调
		if(callbackManager != null) {
			// Every result is passed to the Facebook manager first; it acts only on request codes
			// it owns, so the Google check below still runs.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		// Matches the request code used in loginByGoogle's startActivityForResult; the dialog
		// shown there is hidden inside handleSignInResult.
		if (requestCode == REQUEST_CODE_GOOGLE) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		}
	}

/**
 * Registers one Facebook login callback on the shared LoginManager. When the SDK is not yet
 * initialized it requests initialization and calls itself again, bounded by
 * MAX_FACEBOOK_RETRY_INIT_TIMES; a pass that finds it initialized resets the count.
 */
private void initFaceBook() {
	if (FacebookSdk.isInitialized()) {
		facebookInitRetryTimes = 0;
		callbackManager = CallbackManager.Factory.create();
	    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	        @Override
	        public void onSuccess(LoginResult loginResult) {
	        	//登录成功
	        	NKLog.MiriRix.d("facebook onSuccess");
				hideProgressDialog();
				// Final because the async Graph callback below still needs the token's user id and
				// token string.
				final AccessToken accessToken  = loginResult.getAccessToken();
	            // The "me" request runs asynchronously; a null object in its callback is treated
	            // as a failed login or bind, whatever the response holds.
	            GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
	                @Override
	                public void onCompleted(JSONObject object, GraphResponse response) {
	                	if(object != null){
	                		NKLog.MiriRix.d("object"+object.toString());					
							if (NKBaseSDK.getInstance().isUserLogged()){
								// Type "3" marks Facebook in both server calls; an existing
								// logged-in user turns the sign-in into an account bind.
								bindAccount(accessToken.getUserId(), "3", accessToken.getToken());
							} else {
								loginConvert(accessToken.getUserId(), accessToken.getToken(), "3", "");
							}					
						}else{
							// error
							loginOrBindFailed();
						}
	                }
	            }).executeAsync();
	        }

	        @Override
	        public void onCancel() {
	        	// 登录取消
				NKLog.MiriRix.d("facebook onCancel");
				hideProgressDialog();
				// Reported before the branch, so analytics can record a bind cancel or login
				// cancel according to the logged-in state, which is checked again here.
				reportCancelOrErrorData(true, true, "user cancel");
				if (NKBaseSDK.getInstance().isUserLogged()){
					bindFailed("nko_error_bind_facebook_cancel");
				} else {
					loginFailed("nko_error_facebook_login_cancel");
				}
			}

			@Override
			public void onError(FacebookException error) {
				// 登录失败
				NKLog.MiriRix.d("facebook onError" + error.toString());
				hideProgressDialog();
				reportCancelOrErrorData(true, false, error.toString());
				loginOrBindFailed();
				}
		});

	} else {
				// 未初始化时先初始化sdk，再重试
				FacebookSdk.sdkInitialize(getApplicationContext());
				NKLog.MiriRix.d("facebook sdk is not init");
				if (this.facebookInitRetryTimes < MAX_FACEBOOK_RETRY_INIT_TIMES) {
					initFaceBook();
					this.facebookInitRetryTimes++;
	}
		}
	}

	/**
	 * google login
	 */
	public void loginByGoogle() {
		NKLog.MiriRix.d("login by google");
		int errCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		NKLog.MiriRix.d("google api availability error code = " + errCode);

		if (errCode == ConnectionResult.SUCCESS) {
			NKLog.MiriRix.d("google server is enable");

			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

			if (account == null) {
				GoogleSignInClient googleSignInClient = ((NKSDK)NKBaseSDK.getInstance()).getGoogleSignInClient();
				if (googleSignInClient == null)  {
					reportCancelOrErrorData(false, false, "googleSignInClient is null");
					// Without a client the attempt fails at once; initGoogle is called afterwards
					// so that a later tap can find a client.
					loginOrBindFailed();
					((NKSDK)NKBaseSDK.getInstance()).initGoogle();
				}
				else {
					// Shown before leaving for the sign-in screen; handleSignInResult hides it
					// when the result comes back.
					showProgressDialog(NKUtil.getStringFromResource(this, "nko_jump_now"));

					Intent signInIntent = googleSignInClient.getSignInIntent();
					startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE);
				}
			}
			else {
				if (NKBaseSDK.getInstance().isUserLogged()){
					// Type "4" marks Google; the id token, not an access token, goes to the
					// server.
					bindAccount(account.getId(), "4", account.getIdToken());
				} else {
					loginConvert(account.getId(), account.getIdToken(), "4", account.getEmail());
				}
			}

		} else if (errCode == ConnectionResult.SERVICE_MISSING) {
			NKLog.MiriRix.d("google service is missing");
			String errMsg = NKUtil.getStringFromResource(this, "nko_google_service_missing");
			loginJSObject.showH5Tips(errMsg);

			reportCancelOrErrorData(false, false, "google service missing");
		} else if (errCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			NKLog.MiriRix.d("google service version is too old");
			String errMsg = NKUtil.getStringFromResource(this, "nko_google_service_version_error");
			loginJSObject.showH5Tips(errMsg);
			reportCancelOrErrorData(false, false, "google service version too old");

		} else if (errCode == ConnectionResult.SERVICE_DISABLED) {
			NKLog.MiriRix.d("google service version is disabled");
			// Shares the "version error" text with the outdated-version case, but reports its own
			// description.
			String errMsg = NKUtil.getStringFromResource(this, "nko_google_service_version_error");
			loginJSObject.showH5Tips(errMsg);
			reportCancelOrErrorData(false, false, "google service disabled");
		} else {
			NKLog.MiriRix.d("google service error");
			String errMsg = NKUtil.getStringFromResource(this, "nko_google_service_error");
			loginJSObject.showH5Tips(errMsg);
			reportCancelOrErrorData(false, false, "google service error");
		}
	}

	// Task<> 相当于Result<> ，siginInAccount为指定平台的Account，以googleSignIn为例
	private void handleSignInResult(Task<GoogleSignInAccount> task) {
		NKLog.MiriRix.d("handleSignInResult");
		hideProgressDialog();
		try {
			// Throws ApiException when sign-in failed; getResult with the exception class keeps
			// that checked and lets the catch read the status code.
			GoogleSignInAccount account = task.getResult(ApiException.class);

			if (account != null) {
				if (NKBaseSDK.getInstance().isUserLogged()){
					bindAccount(account.getId(), "4", account.getIdToken());
				} else {
					loginConvert(account.getId(), account.getIdToken(), "4", account.getEmail());
				}
			}
			else {
				reportCancelOrErrorData(false, false, "google account is null");
				loginOrBindFailed();
			}

		} catch (ApiException e) {
			NKLog.MiriRix.d("signInResult:failed code=" + e.getStatusCode());
			//上报
			//登陆失败
			if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
				// The empty description is deliberate for cancels: the event name alone records
				// what happened.
				reportCancelOrErrorData(false, true, "");
				if (NKBaseSDK.getInstance().isUserLogged()){
					NKUtil.showLongToastMessage(this,NKUtil.getStringFromResource(this,"nko_bind_cancel"));
				}
				else {
					String loginCancelTips = NKUtil.getStringFromResource(this,"nko_login_cancel");
					String uuid = NKDataCenter.getInstance().getStringData("uuid");
					if(!uuid.isEmpty()) {
						NKUtil.showLongToastMessage(this,loginCancelTips);
					} else {
						loginJSObject.showH5Tips(loginCancelTips);
					}
					// A cancelled login (not a bind) logs the SDK out and re-shows the page's
					// login block, so the user can pick another method.
					NKBaseSDK.getInstance().logout();
					loginJSObject.callJavascript(String.format("javascript:$('.login').show();"));
				}
			}
			else {
				reportCancelOrErrorData(false, false, "google return errCode = " + e.getStatusCode());
				loginOrBindFailed();
			}

			e.printStackTrace();
		}
	}

	// 登陆转化
	public void loginConvert(String loginId, String token, final String type, String email) {
		showProgressDialog(NKUtil.getStringFromResource(this,"nko_login_now"));
		NKLoginRemoteAPI.getInstance().loginConvert(loginId, token, type, email,new NKHttpCallBack() {
			@Override
			public void onSuccess(NKResult result) {
				hideProgressDialog();
				if (result.getState().equals("0")) {
					loginConvertSuccess(type, result.getResult());
				} else {
					String tip = NKUtil.getStringFromResource(SDKActivity.this,"nko_error_login_convert");
					String uuid = NKDataCenter.getInstance().getStringData("uuid");
					// 有本地账号时用Toast提示，否则在H5中提示
					if(!uuid.isEmpty()) {
						NKUtil.showLongToastMessage(SDKActivity.this,tip);
					} else {
						loginJSObject.showH5Tips(tip);
					}

					clearToken(type);
					loginJSObject.showLoginPage();
				}
			}

			@Override
			public void onError(String tips) {
				hideProgressDialog();
				// The callback's text is used as a resource key and resolved to a localized string
				// here.
				tips = NKUtil.getStringFromResource(SDKActivity.this,tips);
                String uuid = NKDataCenter.getInstance().getStringData("uuid");
				// 有本地账号时用Toast提示，否则在H5中提示
				if(!uuid.isEmpty()) {
					NKUtil.showLongToastMessage(SDKActivity.this,tips);
				} else {
					loginJSObject.showH5Tips(tips);
				}
                loginJSObject.showLoginPage();
			}
		});
	}

	/**
	 * Clears the sign-in that produced a failed conversion: "3" signs out of Facebook, "4" signs
	 * out of Google, and any other type wipes the stored local session keys and both login flags.
	 */
	private void clearToken(String type) {
		if (type.equals("3")) {
			NKLog.MiriRix.d("clear facebook token");
			LoginManager.getInstance().logOut();		
		} else if (type.equals("4")){
			NKLog.MiriRix.d("clear google token");
			((NKSDK)NKBaseSDK.getInstance()).logoutByGoogle(this);
		} else {
			NKDataCenter.getInstance().delData("uuid");
			NKDataCenter.getInstance().delData("autoCode");
			NKDataCenter.getInstance().delData("token");
			NKDataCenter.getInstance().delData("phone");
			NKDataCenter.getInstance().delData("account");
			NKDataCenter.getInstance().delData("loginType");
			NKDataCenter.getInstance().delData("cert");

			NKBaseSDK.getInstance().isLogged = false;
			NKBaseSDK.getInstance().loginCalled = false;
		}
	}

	/**
	 * Parses the server's JSON reply and stores token, uuid, auto_code, account_type and cert
	 * before entering the game; any parse or other exception is turned into a login failure.
	 */
	private void loginConvertSuccess(String type, String result) {
		try {
			JSONObject param = new JSONObject(result);
			String uuid = param.optString("uuid");
			// 上报
			reportData(type, uuid);
			NKDataCenter.getInstance().putData("token",param.optString("token"));
			NKDataCenter.getInstance().putData("uuid",uuid);
            NKDataCenter.getInstance().putData("autoCode", param.optString("auto_code"));

			String accountType = param.optString("account_type");// 账号类型：3：facebook 4 ： google
			NKDataCenter.getInstance().putData("account_type",accountType);
            // Stored as a boolean; intoGame reads it back with getBooleanData, defaulting to
            // false.
            NKDataCenter.getInstance().putData("cert",param.optBoolean("cert"));

			NKBaseSDK.getInstance().isLogged = true;
			// Uses the game's activity, not this one, because intoGame finishes this activity
			// right away and the toast has to outlive it.
			String loginSuccess = NKUtil.getStringFromResource(NKBaseSDK.getInstance().mGameActivity,"nko_hint_login_success");
			NKUtil.showLongToastMessage(NKBaseSDK.getInstance().mGameActivity, loginSuccess);
			// 进入游戏
			intoGame();
		} catch (Exception e) {
			NKLog.MiriRix.d("登录校验失败，请重新登录" + e.getMessage());
			loginFailed("nko_error_login_failed");
		}
	}





	/**
	 * Sends one of four success events, chosen by type and by the stored session from before this
	 * login. Example: type "3", stored uuid "u1" but empty autoCode gives
	 * SDK_FacebookLogin_Success; both non-empty gives SDK_FacebookAutoLogin_Success. Any type
	 * other than "3" is counted as Google.
	 */
	private void reportData(String type, String uuid) {
		if ("3".equals(type)) {
			if (NKDataCenter.getInstance().getStringData("uuid").isEmpty() ||
					NKDataCenter.getInstance().getStringData("autoCode").isEmpty()) {
				((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_FacebookLogin_Success", uuid);
			} else {
				((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_FacebookAutoLogin_Success", uuid);
			}
		} else {
			if (NKDataCenter.getInstance().getStringData("uuid").isEmpty() ||
					NKDataCenter.getInstance().getStringData("autoCode").isEmpty()) {
				((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_GoogleLogin_Success", uuid);
			} else {
				((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_GoogleAutoLogin_Success", uuid);
			}
		}
	}

	/**
	 * Selects one of twelve event names from three inputs: cancel or error, bind (user logged in)
	 * or login, and, for logins, auto-login when both uuid and autoCode are stored. Example:
	 * isFacebook=false, isCancel=true, not logged in, uuid stored but autoCode empty gives
	 * SDK_GoogleLogin_Canceled.
	 */
	private void reportCancelOrErrorData(boolean isFacebook, boolean isCancel, String desc) {
		if (isCancel) {
			if (NKBaseSDK.getInstance().isUserLogged()) {
				if (isFacebook) {
					((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_BindFacebook_Canceled", "",desc);
				} else {
					((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_BindGoogle_Canceled","" ,desc);
				}
			} else {
				if (!NKDataCenter.getInstance().getStringData("uuid").isEmpty() &&
						!NKDataCenter.getInstance().getStringData("autoCode").isEmpty()) {
					if (isFacebook) {
						((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_FacebookAutoLogin_Canceled","" , desc);
					} else {
						((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_GoogleAutoLogin_Canceled", "",desc);
					}
				} else {
					if (isFacebook) {
						((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_FacebookLogin_Canceled", "",desc);
					} else {
						((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_GoogleLogin_Canceled", "",desc);
					}
				}
			}
		} else {
			if (NKBaseSDK.getInstance().isUserLogged()) {
				if (isFacebook) {
					((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_BindFacebook_ErrorOccurred", "",desc);
				} else {
					((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_BindGoogle_ErrorOccurred","", desc);
				}
			} else {
				if (!NKDataCenter.getInstance().getStringData("uuid").isEmpty() &&
						!NKDataCenter.getInstance().getStringData("autoCode").isEmpty()) {
					if (isFacebook) {
						((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_FacebookAutoLogin_ErrorOccurred","", desc);
					} else {
						((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_GoogleAutoLogin_ErrorOccurred","", desc);
					}
				} else {
					if (isFacebook) {
						((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_FacebookLogin_ErrorOccurred", "",desc);
					} else {
						((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_GoogleLogin_ErrorOccurred","", desc);
					}
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Runtime permissions only exist from API 23; below that this callback does nothing extra.
		if (Build.VERSION.SDK_INT >= 23) {
			if (requestCode == NKConsts.REQUEST_CODE_WRITE_STORAGE) {
				for (int i = 0; i < grantResults.length; i++) {
					// Scans for the storage entry because the result arrays follow the request's
					// order, which may hold other permissions too.
					if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							// permission state: false 用户是选择了不提醒
							NKLog.MiriRix.e("permission state: " + shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE));
							// Device login proceeds even after a denial; only a grant first runs
							// initTouristImei.
							loginJSObject.loginByDevice();

						} else {
							NKLog.MiriRix.d("授权成功");
							NKDeviceUtil.getInstance().initTouristImei();
							loginJSObject.loginByDevice();
						}
						break;
					}
				}
			}
		}
	}

	/** 绑定账号 **/
	public void bindAccount(String loginId, final String type, String token) {
		String autoCode = NKDataCenter.getInstance().getStringData("autoCode");
		 String uuid = NKDataCenter.getInstance().getStringData("uuid");
		 String userName = NKDataCenter.getInstance().getStringData("user_name");
		 showProgressDialog(NKUtil.getStringFromResource(this,"nkb_loading"));
		 NKLoginRemoteAPI.getInstance().bindAccount(autoCode,loginId,type,uuid,userName,token,new NKHttpCallBack() {
			@Override
			public void onSuccess(NKResult result) {
				hideProgressDialog();
				if (result.getState().equals("0")) { // 绑定结果
					bindSuccess(type);

				} else if (NKSDKUtil.isHadBindAccount(result.getCode())) { // 账号已存在
					//绑定失败 账号已被注册
					NKLog.MiriRix.e("account had register");
					 if (type.equals("3")) {
						 bindFailed("nko_error_facebook_had_registered");
					 } else {
						 bindFailed("nko_error_google_had_registered");
					 }

				} else {
					//绑定失败
					NKLog.MiriRix.e("bind other error");
					bindFailed("nko_error_bind_failed");
				}
			}

			 @Override
			 public void onError(String tips) {
				 hideProgressDialog();
				 // Here tips is passed on as a resource key, which bindFailed resolves.
				 bindFailed(tips);
			 }
        });
	}

	/**
	 * Reports a per-provider bind success, with any type other than "3" counted as Google, and
	 * records the bound type as account_type before entering the game.
	 */
	private void bindSuccess(String type) {
//            SDK_BindGoogle_Success、SDK_BindFacebook_Success
//            点击绑定后，绑定账号成功后服务器返回值为正确值
		if (type.equals("3")) {
			((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_BindFacebook_Success",  NKDataCenter.getInstance().getStringData("uuid"));
		} else {
			((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_BindGoogle_Success", NKDataCenter.getInstance().getStringData("uuid"));
		}
		NKDataCenter.getInstance().putData("account_type",type);		
		NKBaseSDK.getInstance().isLogged = true;
		String bindSuccess = NKUtil.getStringFromResource(NKBaseSDK.getInstance().mGameActivity,"nko_bind_success");
		NKUtil.showLongToastMessage(NKBaseSDK.getInstance().mGameActivity, bindSuccess);
		intoGame();
	}

	/**
	 * Shared failure handling for both providers: a logged-in user only gets a toast, because a
	 * failed bind keeps the session. A failed login always logs out and shows the page's login
	 * block; with a stored uuid the tip is a toast, and without one it appears inside the page.
	 */
	private void loginOrBindFailed() {
		if (NKBaseSDK.getInstance().isUserLogged()){
			NKUtil.showLongToastMessage(this,NKUtil.getStringFromResource(this,"nko_error_bind_failed"));
		}
		else {
			String uuid = NKDataCenter.getInstance().getStringData("uuid");
			if(!uuid.isEmpty()) {
				NKUtil.showLongToastMessage(this,NKUtil.getStringFromResource(this,"nko_error_login_failed"));
				NKBaseSDK.getInstance().logout();
				loginJSObject.callJavascript(String.format("javascript:$('.login').show();"));
			} else {
				NKBaseSDK.getInstance().logout();
				loginJSObject.callJavascript(String.format("javascript:$('.login').show();"));
				String tip = NKUtil.getStringFromResource(this, "nko_error_login_failed");
				loginJSObject.showH5Tips(tip);
			}
		}
	}

	/**
	 * Login-only failure: with a stored uuid it toasts, logs out and re-shows the login block;
	 * without one it only shows the tip in the page.
	 */
	private void loginFailed(String key) {
		String tip = NKUtil.getStringFromResource(this, key);
		String uuid = NKDataCenter.getInstance().getStringData("uuid");
		if(!uuid.isEmpty()) {
			NKUtil.showLongToastMessage(this,tip);
			NKBaseSDK.getInstance().logout();
			loginJSObject.callJavascript(String.format("javascript:$('.login').show();"));
		} else {
			loginJSObject.showH5Tips(tip);
		}
	}

	private void bindFailed(String key) {
		NKUtil.showLongToastMessage(this,NKUtil.getStringFromResource(this,key));
	}

	/**
	 * Builds the login result from NKDataCenter, so callers must store uuid, token, cert and
	 * account_type first. The listener is called before finish(); a JSONException skips both and
	 * reports a server error instead.
	 */
	public void intoGame() {
		JSONObject data = new JSONObject();
		try {
			data.put("result", NKConsts.RESULT_OK);
			data.put("uuid", NKDataCenter.getInstance().getStringData("uuid"));
			data.put("token", NKDataCenter.getInstance().getStringData("token"));

			JSONObject extra = new JSONObject();
			extra.put("uuid", NKDataCenter.getInstance().getStringData("uuid"));
            extra.put("cert_state", NKDataCenter.getInstance().getBooleanData("cert",false));
            extra.put("loginType",NKDataCenter.getInstance().getStringData("account_type"));

			data.put("extra", extra);
			NKLog.MiriRix.d("回调游戏");
			NKBaseSDK.getInstance().listener.onLogin(NKConsts.RESULT_OK, data);
			((NKSDK)NKBaseSDK.getInstance()).reportData("SDK_ExitSDK", NKDataCenter.getInstance().getStringData("uuid"));
			finish();
		} catch (JSONException e) {
			NKLog.MiriRix.d("enter game error" + e.getMessage());
			loginFailed("nko_error_server");
		}
	}

	private void initLanguage() {
		//设置H5界面的语言
		LanguageUtils.setLanguage(this,NKBaseSDK.getInstance().getLanguage());

	}

	/**
	 * Swaps in a context whose locale matches the SDK language before the activity loads any
	 * resources, so strings read through this activity follow that language.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		NKLog.MiriRix.d("SDKActivity attachBaseContext");
		Context context = getBaseContext(newBase);
		super.attachBaseContext(context);
	}

	public Context getBaseContext(Context context) {
        NKLog.MiriRix.d("getBaseContext");
        // From API 24 the locale is applied through createConfigurationContext; earlier versions
        // get the context unchanged here.
        if (Build.VERSION.SDK_INT >= 24) {
            Locale locale = LanguageUtils.getLocale(NKBaseSDK.getInstance().getLanguage());
            return updateResources(context, locale);
        }
      return context;
	}


	@TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, Locale locale) {
        NKLog.MiriRix.d("updateResources");
        Configuration configuration = context.getResources().getConfiguration();
        // Both setters run: setLocale sets the primary locale and setLocales replaces the whole
        // locale list with this single entry.
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }




    /**
     * Can be called from any thread: the checks run on the caller's thread, and the dialog work is
     * posted to the UI thread. A visible dialog is replaced rather than stacked, and each show
     * restarts the dot animation.
     */
    public void showProgressDialog(final String message) {

		if (isFinishing()) return;
		if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) return;

		NKLog.MiriRix.d("showProgressDialog");


		runOnUiThread(new Runnable() {

			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				progressDialog = new ProgressDialog(SDKActivity.this);

				mMessage = message;
				// Ten trailing spaces keep the first frame's width close to that of the animated
				// frames, which always add eight characters.
				progressDialog.setMessage(message + "          ");
				progressDialog.setCancelable(false);
				progressDialog.show();
				startTimer();

			}
		});
	}

	/**
	 * Calls stopTimer first so only one timer ever updates the dialog, then every 200 ms, after a
	 * 200 ms delay, rebuilds the text as mMessage plus dotCount % 7 dots and 8 - dotCount % 7
	 * spaces. Example: at tick 3 the text gets "..." plus 5 spaces; at tick 7 it gets no dots and
	 * 8 spaces, so the cycle repeats every 1.4 s.
	 */
	private void startTimer() {
		NKLog.MiriRix.d("startTimer");
		stopTimer();
		dotCount = 0;
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				try {
					// Timer tasks run on a background thread, and the dialog may only be changed
					// on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dotCount++;
							StringBuilder message = new StringBuilder(mMessage);

							for (int i = 0; i < dotCount % 7; i++) {
								//正在登录中...
								message.append(".");
							}

							for (int i = 0; i < 8 - dotCount % 7; i++) {
								message.append(" ");
							}

							// Ticks that arrive after the dialog was hidden or nulled change
							// nothing.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.setMessage(message.toString());
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		//每隔200毫秒执行该任务
		timer.schedule(task, 200, 200);

	}

	/**
	 * Cancelling twice has no effect, so this can run from both hideProgressDialog and onDestroy;
	 * the old Timer cannot be reused and startTimer always builds a new one.
	 */
	private void stopTimer() {
		NKLog.MiriRix.d("stopTimer");
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * Does nothing once the activity is finishing or destroyed; otherwise it dismisses and nulls
	 * the dialog on the UI thread and stops the timer. The timer is stopped only when a dialog was
	 * present.
	 */
	public void hideProgressDialog() {

		NKLog.MiriRix.d("hideProgressDialog");

		if (isFinishing()) {
			NKLog.MiriRix.d("SDKActivity is finishing");
			return;
		}

		if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) return;

		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;

					//关闭计时器
					stopTimer();
				}
			}
		});
	}

}
