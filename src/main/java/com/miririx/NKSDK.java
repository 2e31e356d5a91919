/*
 * Connects a game to account login, Google Play in-app billing and event reporting, and passes
 * results back through the inherited listener. sdkInit binds the Play billing service and sets up
 * Google sign-in. pay creates a server order, then sdkPay checks Play services and
 * purchaseInGooglePlay launches the Play buy flow, whose outcome returns through onActivityResult.
 * The bound billing interface mService is shared state: every billing call checks it first and
 * rebinds when it is null, and onServiceConnected resumes a pay attempt that found it unbound.
 * Background work runs one task at a time, in submission order, on the base class's single-thread
 * pool, while UI work is posted with runOnUiThread.
 */
package com.miririx;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.miririx.nkodatasdk.NKDataSDK;
import com.miririx.util.Purchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members used here but not declared in this class, such as mGameActivity, listener, payInfo and
 * isLogged, come from NKBaseSDK. NKBaseSDK.getInstance() returns the SDK object whose listener
 * receives every init, pay, logout and quit callback.
 */
public class NKSDK extends NKBaseSDK {
    /**
     * Billing API version passed to every IInAppBillingService call: buy intent, SKU details,
     * purchase listing and consume.
     */
    private static final int GOOGLE_PLAY_API_VERSION = 3;
    /**
     * Static so that the loading dialog shown in pay's UI task can be dismissed from the
     * create-order callbacks; each pay call replaces it with a new dialog.
     */
    private static ProgressDialog progressDialog;
    //回调
    private CallbackManager callbackManager = null;
    //GoogleSignIn
    private GoogleSignInClient mGoogleSignInClient = null;

    private IInAppBillingService mService;
    /**
     * Request code passed to startIntentSenderForResult; onActivityResult handles billing results
     * only when the code matches this value.
     */
    private static final int REQUEST_CODE_GOOGLE_PAY = 50001;
    //支付时Google服务未连接，连接成功后需重新发起支付
    private boolean isPayConnectGoogleServiceError = false;
    /**
     * Receives the billing binder requested by bindService. On connect it stores the interface and
     * queues consumption of any purchases still owned. If purchaseInGooglePlay returned early
     * because the service was unbound, it clears the flag and restarts sdkPay with the same
     * payInfo. On disconnect mService goes back to null, so the next billing call rebinds.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            NKLog.MiriRix.d("disconnected google service failed");
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            NKLog.MiriRix.d("connected google service success , isPayConnectGoogleServiceError = " + isPayConnectGoogleServiceError);
            queryGoodsInGooglePlayAfterPurchase(mGameActivity);
            // The flag is cleared before sdkPay runs, so only one deferred payment is replayed for
            // each connection.
            if (isPayConnectGoogleServiceError) {
                isPayConnectGoogleServiceError = false;
                sdkPay();
            }
        }
    };

    @Override
    public String getVersion() {
        return NKConfig.getInstatnce().getConfigValue("Version");
    }

    @Override
    public void sdkInit() {
        NKLoginRemoteAPI.getInstance().init();
        //初始化Google相关Api
        initGoogle();
        //初始化Google pay
        initGooglePay();

        // isFirstRun defaults to true, so the activation call is sent on every init until the
        // server reports success and the flag is stored as false; an error leaves it true, and the
        // next sdkInit tries again.
        if(NKDataCenter.getInstance().getBooleanData("isFirstRun",true)){
            NKBaseSDK.getInstance().getSingleThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    NKLoginRemoteAPI.getInstance().firstRunActive(new NKHttpCallBack() {
                        @Override
                        public void onSuccess(NKResult result) {
                            NKDataCenter.getInstance().putData("isFirstRun",false);
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                }
            });
        }

        // The init result is reported at the end of this method, before the billing service
        // connects or the activation request finishes, so the listener can hear about init while
        // those are still pending.
        JSONObject json = new JSONObject();
        try {
            json.put("result", NKConsts.RESULT_OK);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onInit(NKConsts.RESULT_UNKNOWN_ERROR, json);
        }
        listener.onInit(NKConsts.RESULT_OK, json);
    }

    public void initGoogle() {
        // The server client id is read from the Android string resource server_client_id and is
        // used for both the ID token request and the server auth code request.
        String serverClientId = NKUtil.getStringFromResource(mGameActivity,"server_client_id");
        NKLog.MiriRix.d("init google = " + serverClientId);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestServerAuthCode(serverClientId)
                .requestEmail()
                .build();
        // The client is exposed through getGoogleSignInClient and used by logoutByGoogle; it stays
        // null until this method runs.
        mGoogleSignInClient = GoogleSignIn.getClient(mGameActivity, gso);
    }

    /*
    * 初始化Google Pay
    * */
    private void initGooglePay() {
        bindService(mGameActivity);
    }

    private void bindService(Context context) {

        // Binds only while no interface is held. A bind that is still pending also leaves mService
        // null, so calls made in that window send further bindService requests.
        if (mService == null) {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // setPackage makes the intent explicit to the Play Store package, which Android
            // requires for bindService from API 21 onward.
            serviceIntent.setPackage("com.android.vending");
            context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /*
    * 返回Google登录回调对象
    * */
    public GoogleSignInClient getGoogleSignInClient() {
        return mGoogleSignInClient;
    }

    @Override
    public void login(String lineID, String lineName) {
        super.login(lineID, lineName);
        isLogged = false; // until this login succeeds, so a saved Google or Facebook account logs in rather than binds
        // Reports the SDK entry event with an empty uuid, because no account is known at this
        // point.
        reportData("SDK_IntoSDK", "");
        // Auto login is chosen only when both uuid and autoCode are stored and non-empty;
        // otherwise SDKActivity opens with the type "login".
        if (!NKDataCenter.getInstance().getStringData("uuid").isEmpty() && !NKDataCenter.getInstance().getStringData("autoCode").isEmpty()) {
            startLoginActivity("auto_login");
        } else {
            startLoginActivity("login");
        }
    }

    @Override
    public void selectLine(String urlData, String mark) {
        super.selectLine(urlData, mark);
        //如果有订单通知订单
        if (!"".equals(NKDataCenter.getInstance().getStringData("order_info"))) {
            NKSDKUtil.checkOrderNotify(mGameActivity, NKDataCenter.getInstance().getStringData("order_info"));
        }
    }

    /*
     * 拉起登录界面
     * */
    private void startLoginActivity(final String type) {
        // Activity launches are posted to the UI thread; the type extra tells SDKActivity which
        // flow to start.
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mGameActivity, SDKActivity.class);
                intent.putExtra("type", type);
                mGameActivity.startActivity(intent);
            }
        });
    }

    /*
     * 支付
     * */
    @Override
    public void pay(final NKPayInfo payInfo) {
        // 判断用户是否已经登陆
        NKLog.MiriRix.d("start pay");
        if (!isUserLogged()) {
            NKLog.MiriRix.d("user is not login");
            String message = NKUtil.getStringFromResource(mGameActivity,"nko_pay_after_login_success");
            NKSDKUtil.showLongToastMessage(mGameActivity,message);
            return;
        }
        //防止重复点击创建订单
        if (!NKSDKUtil.createOrderClickEnable()) {
            NKLog.MiriRix.d("create order now");
            return;
        }
        // payInfo is kept on the instance because createOrderSuccess, sdkPay and onActivityResult
        // read it later; a new pay call overwrites it.
        this.payInfo = payInfo;
        // 用户已经登陆，创建订单，成功后执行sdkPay
        final String uuidTmp = NKDataCenter.getInstance().getStringData("uuid");
        final String userNameTmp = NKDataCenter.getInstance().getStringData("user_name");
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = NKUtil.getStringFromResource(mGameActivity,"nkb_loading");
                progressDialog = ProgressDialog.show(mGameActivity, null, msg);
            }
        });
        NKLog.MiriRix.d("start create order");
        // The order is created off the UI thread. The callback posts the dialog dismissal back to
        // the UI thread and then either continues to the purchase or shows a failure toast.
        NKBaseSDK.getInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                NKPayRemoteAPI.createOrder(uuidTmp, userNameTmp, "google", payInfo, new NKHttpCallBack() {
                    @Override
                    public void onSuccess(NKResult result) {
                        mGameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                        // Only server state "0" counts as success; any other state shows the
                        // create-order failure message, and the purchase flow stops there.
                        if (result.getState().equals("0")) {
                            createOrderSuccess(result.getResult());
                        } else {
                            String message = NKUtil.getStringFromResource(mGameActivity,"nko_create_order_failed");
                            NKUtil.showLongToastMessage(mGameActivity,message);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // The error string is looked up as a resource name, so onError is expected
                        // to pass a string-resource key.
                        NKUtil.showLongToastMessage(mGameActivity, NKUtil.getStringFromResource(mGameActivity,error));
                        mGameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    private void createOrderSuccess(String result) {
        try {
            // optString returns "" for a missing key, so a response without orderid or sign still
            // proceeds to sdkPay with empty fields; only unparsable JSON reaches the catch below.
            JSONObject json = new JSONObject(result);

            payInfo.setOrderID(json.optString("orderid"));
            payInfo.setPrepayid(json.optString("pre_orderid"));
            payInfo.setTime(json.optString("timestamp"));
            payInfo.setSign(json.optString("sign"));

            //进入谷歌充值页面
            sdkPay();
        } catch (Exception e) {
            // 出现解析异常
            e.printStackTrace();
            String messsage = NKUtil.getStringFromResource(mGameActivity,"nkb_server_error");
            NKUtil.showLongToastMessage(mGameActivity,messsage);
        }
    }

    @Override
    public void sdkPay() {
        // Checks Google Play services on the UI thread before buying. The payload sent with the
        // purchase is the order id and the extra joined by "|": order "A100" with extra "s1" gives
        // "A100|s1". The update-required and disabled cases share one message, and any other
        // non-success code gets the generic service error.
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mGameActivity);
                NKLog.MiriRix.d("google api availability error code = " + available);
                if (available == ConnectionResult.SUCCESS) {
                    //Google Api正常，继续请求Google Pay Api
                    purchaseInGooglePlay(payInfo.getProductId(), payInfo.getOrderID() + "|" + payInfo.getExtra());
                } else if (available == ConnectionResult.SERVICE_MISSING) {
                    NKLog.MiriRix.d("google server is missing");
                    String message = NKUtil.getStringFromResource(mGameActivity,"nko_google_service_missing");
                    NKUtil.showLongToastMessage(mGameActivity,message);
                } else if (available == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    NKLog.MiriRix.d("google server version is too old");
                    String message = NKUtil.getStringFromResource(mGameActivity,"nko_google_service_version_error");
                    NKUtil.showLongToastMessage(mGameActivity,message);
                } else if (available == ConnectionResult.SERVICE_DISABLED) {
                    NKLog.MiriRix.d("google server version is disabled");
                    String message = NKUtil.getStringFromResource(mGameActivity,"nko_google_service_version_error");
                    NKUtil.showLongToastMessage(mGameActivity,message);
                } else {
                    NKLog.MiriRix.d("google server error");
                    String message = NKUtil.getStringFromResource(mGameActivity,"nko_google_service_error");
                    NKUtil.showLongToastMessage(mGameActivity,message);
                }
            }
        });
    }

    @Override
    public void logout() {
        super.logout();
        NKLog.MiriRix.d(NKDataCenter.getInstance().getStringData("account_type"));
        // account_type "3" ends a Facebook session and "4" a Google session; for any other value
        // the stored type is only deleted.
        if (NKDataCenter.getInstance().getStringData("account_type").equals("3")) {
            NKLog.MiriRix.d("facebook logout");
            LoginManager.getInstance().logOut();
        } else if (NKDataCenter.getInstance().getStringData("account_type").equals("4")) {
            logoutByGoogle(mGameActivity);
        }
        NKLog.MiriRix.d("delete account type");
        NKDataCenter.getInstance().delData("account_type");

        // The listener hears of a successful logout right away; the Google sign-out finishes
        // asynchronously, and its result is not examined.
        listener.onLogout(NKConsts.RESULT_OK, new JSONObject());
    }

    public void logoutByGoogle(Activity activity) {
        NKLog.MiriRix.d(" logout by google");
        // Does nothing when initGoogle has not run. The completion listener is empty, so the
        // sign-out outcome is ignored.
        if (mGoogleSignInClient == null) {
            return;
        }
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }

    @Override
    public void quit() {
        super.quit();
        listener.onQuit(NKConsts.RESULT_OK, new JSONObject());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When a Facebook callback manager exists it sees every activity result before the billing
        // check.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == REQUEST_CODE_GOOGLE_PAY) {
            // A null intent for the billing request code shows the custom permission dialog and
            // returns without calling onPay.
            if (data == null) {
                NKLog.MiriRix.d("Null data in IAB activity result.");
                NKSDKUtil.showCustomPermissionDialog(mGameActivity);
                return;
            }
            // Outcomes: billing response 0 with data and signature saves and reports the receipt,
            // then calls onPay(0). Response 1 and a cancelled activity both give onPay(1).
            // Response 7 consumes owned items and reports failure. Everything else shows an error
            // toast and gives onPay(-1).
            if (resultCode == Activity.RESULT_OK) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                NKLog.MiriRix.d("response code = " + responseCode);
                if (responseCode == 0) {
                    // Both fields go into the receipt sent to the server, so a missing one ends
                    // the flow with onPay(-1).
                    if (purchaseData == null || dataSignature == null) {
                        NKLog.MiriRix.d("BUG: either purchaseData or dataSignature is null.");
                        String message = NKUtil.getStringFromResource(mGameActivity,"nko_pya_error");
                        NKUtil.showLongToastMessage(mGameActivity,message);
                        NKBaseSDK.getInstance().listener.onPay(-1, new JSONObject());
                        return;
                    }
                    NKLog.MiriRix.d("google 支付成功");
                    //通知服务器，进行订单验证,包含了查询商品
                    JSONObject receiptJson = new JSONObject();
                    try {
                        receiptJson.put("purchase_data", purchaseData);
                        receiptJson.put("data_signature", dataSignature);
                        receiptJson.put("order_id", payInfo.getOrderID());
                        // payInfo holds the amount in hundredths, and dividing by 100.0f gives the
                        // string sent: an amount of 699 becomes "6.99".
                        receiptJson.put("amount", payInfo.getAmount() / 100.0f + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String message = NKUtil.getStringFromResource(mGameActivity,"nko_pya_error");
                        NKUtil.showLongToastMessage(mGameActivity,message);
                        NKBaseSDK.getInstance().listener.onPay(-1, new JSONObject());
                    }
                    //保存订单信息
                    NKLog.MiriRix.d("save order to sp");
                    // The receipt is stored before consuming and notifying, so selectLine and
                    // purchaseInGooglePlay can resend it later while order_info holds it.
                    NKDataCenter.getInstance().putData("order_info", receiptJson.toString());
                    //进行订单上报之前，首先消耗订单
                    queryGoodsInGooglePlayAfterPurchase(mGameActivity);
                    NKSDKUtil.checkOrderNotify(mGameActivity, receiptJson.toString());
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("result", 0);
                        resultJson.put("orderID", payInfo.getOrderID());
                        NKBaseSDK.getInstance().listener.onPay(0, resultJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String message = NKUtil.getStringFromResource(mGameActivity,"nko_pya_error");
                        NKUtil.showLongToastMessage(mGameActivity,message);
                        NKBaseSDK.getInstance().listener.onPay(-1, new JSONObject());
                    }
                } else if (responseCode == 1) {
                    NKBaseSDK.getInstance().listener.onPay(1, new JSONObject());
                } else if (responseCode == 7) {
                    //商品已拥有，先消耗
                    queryGoodsInGooglePlayAfterPurchase(mGameActivity);
                    String message = NKUtil.getStringFromResource(mGameActivity,"nko_pya_error");
                    NKUtil.showLongToastMessage(mGameActivity,message);
                    NKBaseSDK.getInstance().listener.onPay(-1, new JSONObject());
                } else {
                    String message = NKUtil.getStringFromResource(mGameActivity,"nko_pya_error");
                    NKUtil.showLongToastMessage(mGameActivity,message);
                    NKBaseSDK.getInstance().listener.onPay(-1, new JSONObject());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                NKLog.MiriRix.d("result code = " + resultCode);
                NKBaseSDK.getInstance().listener.onPay(1, new JSONObject());
            } else {
                String message = NKUtil.getStringFromResource(mGameActivity,"nko_pya_error");
                NKUtil.showLongToastMessage(mGameActivity,message);
                NKBaseSDK.getInstance().listener.onPay(-1, new JSONObject());
                NKLog.MiriRix.d("result code = " + resultCode);
            }
        }
    }

    /**
     * Called from sdkPay's UI-thread task. Any saved receipt is resent first. If the billing
     * service is not bound yet, the flag set below makes onServiceConnected call sdkPay again once
     * binding completes, so the purchase resumes with the same payInfo.
     */
    private void purchaseInGooglePlay(String productId, String extraId) {
        //通知订单，如果有
        if (!"".equals(NKDataCenter.getInstance().getStringData("order_info"))) {
            NKSDKUtil.checkOrderNotify(mGameActivity, NKDataCenter.getInstance().getStringData("order_info"));
        }
        if (mService == null) {
            isPayConnectGoogleServiceError = true;
            bindService(mGameActivity);
            return;
        }
        // Queues consumption of any owned purchases. It runs on the pool, alongside the buy
        // request below rather than strictly before it.
        queryGoodsInGooglePlayAfterPurchase(mGameActivity);
        //保存订单至本地
        saveOrder(payInfo.getOrderID(), "" + payInfo.getAmount() / 100.0f);
        //正常支付流程
        try {
            String sku = productId;
            NKLog.MiriRix.d("sku = " + sku);
            // getBuyIntent uses the "inapp" item type with the payload built by sdkPay. The
            // BUY_INTENT PendingIntent in the returned bundle launches the Play purchase screen,
            // whose result arrives in onActivityResult under REQUEST_CODE_GOOGLE_PAY.
            Bundle buyIntentBundle = mService.getBuyIntent(GOOGLE_PLAY_API_VERSION, mGameActivity.getPackageName(),
                    sku, "inapp", extraId);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            mGameActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_GOOGLE_PAY, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        } catch (RemoteException e) {
            //购买失败
            NKLog.MiriRix.d(e.getMessage());
            String message = NKUtil.getStringFromResource(mGameActivity,"nko_error_google_purchase_failed");
            NKSDKUtil.showLongToastMessage(mGameActivity,message);
        } catch (IntentSender.SendIntentException e) {
            //购买失败
            NKLog.MiriRix.d(e.getMessage());
            String message = NKUtil.getStringFromResource(mGameActivity,"nko_error_google_purchase_failed");
            NKSDKUtil.showLongToastMessage(mGameActivity,message);
        } catch (Exception e) {
            e.printStackTrace();
            // When the bundle has no BUY_INTENT, getIntentSender is called on null. This branch
            // matches that exact NullPointerException message, treats it as the user already
            // owning the product and queues consumption so that a retry can go ahead.
            if ("Attempt to invoke virtual method 'android.content.IntentSender android.app.PendingIntent.getIntentSender()' on a null object reference".equals(e.getMessage())) {
                //购买失败，用户已有该商品，尝试消耗
                String message = NKUtil.getStringFromResource(mGameActivity,"nko_error_purchase_user_had_product");
                NKSDKUtil.showLongToastMessage(mGameActivity,message);
                NKLog.MiriRix.d("user has this good");
                queryGoodsInGooglePlayAfterPurchase(mGameActivity);
            } else {
                NKLog.MiriRix.d(e.getMessage());
                String message = NKUtil.getStringFromResource(mGameActivity,"nko_error_google_purchase_failed");
                NKSDKUtil.showLongToastMessage(mGameActivity,message);
            }
        }
    }

    /*
     * 获取所有的商品信息
     * */
    private void queryGoodsInGooglePlayBeforePurchase() {
        // Queries Play for the details of two fixed product ids and only logs each productId and
        // price; nothing is stored or returned. If the service is unbound it starts a bind and
        // skips the query instead of waiting.
        NKBaseSDK.getInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> skuList = new ArrayList<String>();
                    skuList.add("recharge69");
                    skuList.add("recharge699");
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                    if (mService == null) {
                        bindService(mGameActivity);
                        return;
                    }
                    Bundle skuDetails = mService.getSkuDetails(GOOGLE_PLAY_API_VERSION,
                            mGameActivity.getPackageName(), "inapp", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                        for (String thisResponse : responseList) {
                            try {
                                JSONObject object = new JSONObject(thisResponse);
                                String sku = object.getString("productId");
                                String price = object.getString("price");
                                NKLog.MiriRix.d("productId = " + sku + " price" + price);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        NKLog.MiriRix.d("response is " + response);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * 获取所有的已支付商品列表，并且消耗该商品
     * */
    private void queryGoodsInGooglePlayAfterPurchase(final Activity activity) {
        NKLog.MiriRix.d("query Goods In Google Play After Purchase");
        // Runs on the pool. It lists the app's owned in-app purchases and consumes each by its
        // token, pairing data and signature by the same index in the two lists.
        NKBaseSDK.getInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mService == null) {
                        bindService(mGameActivity);
                        return;
                    }
                    Bundle purchases = mService.getPurchases(GOOGLE_PLAY_API_VERSION,
                            activity.getPackageName(), "inapp", null);
                    int response = purchases.getInt("RESPONSE_CODE");
                    NKLog.MiriRix.d("response = " + response);
                    if (response == 0) {
                        purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        purchases.getString("INAPP_CONTINUATION_TOKEN");

                        NKLog.MiriRix.d("purchaseDataList size is: " + purchaseDataList.size());
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String purchaseData = purchaseDataList.get(i);
                            String signature = signatureList.get(i);
                            try {
                                final Purchase purchase = new Purchase("TYPE_INAPP", purchaseData, signature);
                                int temp = consumePurchaseInGooglePlay(activity, purchase.getToken());
                                if (temp == 0) {
                                    NKLog.MiriRix.d("consume purchase successfully");
                                } else {
                                    NKLog.MiriRix.d("consume purchase failed");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // With no logged-in user, each owned purchase is also reported through
                            // checkOrder, paired with the last order_id and amount saved by
                            // saveOrder. This happens whether or not the consume succeeded.
                            if (!NKBaseSDK.getInstance().isUserLogged()) {
                                NKLog.MiriRix.d("user is not login");
                                checkOrder(purchaseData, signature);
                            }
                        }
                    } else {
                        NKLog.MiriRix.d("get purchase failed and response == " + response);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    NKLog.MiriRix.d("get purchase failed");
                }
            }
        });
    }

    /**
     * Returns the consumePurchase response, which the caller treats as success when it is 0. It
     * returns -1 when no service is bound or the remote call fails, and the unbound case also
     * starts a bind for the next call.
     */
    private int consumePurchaseInGooglePlay(Activity activity, String purchaseToken) {
        try {
            if (mService == null) {
                bindService(mGameActivity);
                return -1;
            }
            return mService.consumePurchase(GOOGLE_PLAY_API_VERSION, activity.getPackageName(), purchaseToken);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public boolean hasUserCenter() {
        return false;
    }

    @Override
    public boolean hasQuitPanel() {
        return false;
    }

    @Override
    public int getPlatformID() {
        // Platform id, also sent as channelId by reportData.
        return 6000;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when a connection was made. Clearing mService makes later billing calls
        // rebind instead of using the released interface.
        if (mService != null) {
            mGameActivity.unbindService(mServiceConn);
            mService = null;
        }
    }

    /**
     * Overwrites the single stored order id and amount, so only the most recent purchase attempt
     * is kept.
     */
    private void saveOrder(String orderId, String amount) {
        NKLog.MiriRix.d("save order");
        NKDataCenter.getInstance().putData("order_id", orderId);
        NKDataCenter.getInstance().putData("amount", amount);
    }

    /**
     * Builds the same receipt shape as onActivityResult (purchase_data, data_signature, order_id,
     * amount), but takes the order id and amount from the values stored by saveOrder instead of
     * payInfo.
     */
    private void checkOrder(String purchaseData, String signature) {
        NKLog.MiriRix.d("checkOrder function");
        JSONObject checkJson = new JSONObject();
        try {
            checkJson.put("purchase_data", purchaseData);
            checkJson.put("data_signature", signature);
            String orderId = NKDataCenter.getInstance().getStringData("order_id");
            String amount = NKDataCenter.getInstance().getStringData("amount");
            NKLog.MiriRix.d("order id " + orderId);
            checkJson.put("order_id", orderId);
            checkJson.put("amount", amount);
            NKSDKUtil.checkOrderNotify(mGameActivity, checkJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one event through NKDataSDK. The payload holds the game and channel ids, event type,
     * device id, uuid and current time in milliseconds, all as strings, plus a message array with
     * a single SDKLogin entry whose content and error are empty. Any exception is printed and
     * dropped, so reporting never interrupts the caller.
     */
    public void reportData(String type, String uuid) {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("gameId", "YOUR_GAME_ID");
            dataJson.put("channelId", "" + NKBaseSDK.getInstance().getPlatformID());
            dataJson.put("type", type);
            dataJson.put("deviceId", getDeviceId());
            dataJson.put("uuid", uuid);
            dataJson.put("time", "" + System.currentTimeMillis());
            JSONArray jsonArray = new JSONArray();

            JSONObject temp = new JSONObject();
            temp.put("key", "SDKLogin");
            temp.put("content", "");
            temp.put("error", "");

            jsonArray.put(temp);
            dataJson.put("message", jsonArray);
            Log.d("NKDataLog", type);
            NKDataSDK.getInstance().uploadData(dataJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same payload as the two-argument overload, except that the error field of the SDKLogin entry
     * carries errorMsg.
     */
    public void reportData(String type, String uuid, String errorMsg) {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("gameId", "YOUR_GAME_ID");
            dataJson.put("channelId", "" + NKBaseSDK.getInstance().getPlatformID());
            dataJson.put("type", type);
            dataJson.put("deviceId", getDeviceId());
            dataJson.put("uuid", uuid);
            dataJson.put("time", "" + System.currentTimeMillis());
            JSONArray jsonArray = new JSONArray();

            JSONObject temp = new JSONObject();
            temp.put("key", "SDKLogin");
            temp.put("content", "");
            temp.put("error", errorMsg);

            jsonArray.put(temp);
            dataJson.put("message", jsonArray);
            Log.d("NKDataLog", type);
            NKDataSDK.getInstance().uploadData(dataJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
