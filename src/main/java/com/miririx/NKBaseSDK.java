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
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.miririx.nkodatasdk.NKDataSDK;
import com.miririx.scan.NKScanSDK;
import com.ff.oceanus.cs.utils.LanguageUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class defines the SDK interface. All platform specific implements should
 * implement this interface.
 */
public abstract class NKBaseSDK {

    /*
     * Mandatory methods:
     * These methods should be implemented by all sub classes
     */

    /**
     * Init the SDK, each SDK should implement this method
     */
    public abstract void sdkInit();

    /**
     * Start the pay activity, may call corresponding api depending on SDK
     */
    public abstract void sdkPay();

    /**
     * Get version of the SDK
     */
    public abstract String getVersion();

    /**
     * Platform 1 makes pay() request orders with the IAPPPAY mode; any other value uses "Other".
     * reportData also sends this value as the channel ID.
     */
    public abstract int getPlatformID();

    /**
     * Whether the platform SDK supports the quit panel
     * The game will decide whether to call {@link #quit()} depending on this!
     */
    public abstract boolean hasQuitPanel();

    /**
     * Whether the platform SDK supports user center
     * The game will decide whether to call {@link #userCenter()} depending on this!
     */
    public abstract boolean hasUserCenter();

    /*
     * Lifecycle methods:
     * These methods should be invoked in the activity's lifecycle events
     */

    /**
     * Activity's onCreate
     */
    public void onCreate() {
        // Lifecycle hooks log the class of the static singleton, not of the object they are called
        // on.
        NKLog.MiriRix.d("onCreate: " + mInstance.getClass().getSimpleName());
    }

    /**
     * Activity's onStop
     */
    public void onStop() {
        NKLog.MiriRix.d("onStop: " + mInstance.getClass().getSimpleName());
    }

    /**
     * Activity's onDestroy
     */
    public void onDestroy() {
        NKLog.MiriRix.d("onDestroy: " + mInstance.getClass().getSimpleName());
        // shutdown lets tasks already queued finish. getSingleThreadPool builds a new pool only
        // once this one has terminated, so a call in between gets the shut-down pool back.
        if(!mSingleThreadPool.isShutdown()){
            NKLog.MiriRix.d("thread pool is shut down! ");
            mSingleThreadPool.shutdown();
        }
    }

    /**
     * Activity's onResume
     */
    public void onResume() {
        NKLog.MiriRix.d("onResume: " + mInstance.getClass().getSimpleName());
        // Reapplies the current language on every resume. This also writes it back to NKDataCenter
        // and to mGameActivity through LanguageUtils.
        setLanguage(getLanguage());
    }

    /**
     * Activity's onPause
     */
    public void onPause() {
        NKLog.MiriRix.d("onPause: " + mInstance.getClass().getSimpleName());
    }

    /**
     * Activity's onStart
     */
    public void onStart() {
        NKLog.MiriRix.d("onStart: " + mInstance.getClass().getSimpleName());

    }

    /** Activity's onRestart */
    public void onRestart() {
        NKLog.MiriRix.d("onRestart: " + mInstance.getClass().getSimpleName());
    }

    /**
     * Activity's onNewIntent
     */
    public void onNewIntent(Intent intent) {
        NKLog.MiriRix.d("onNewIntent: " + mInstance.getClass().getSimpleName());
    }

    /*
     * Life cycle ends
     */

    /*
     * Public methods:
     * These methods are intended to be called by the game
     */

    public void setTencentLoginType(String loginType) {
        tencentLoginType = loginType;
    }

    /**
     * Login and select the line
     * 
     * @param lineID
     *            ID of the selected line
     * @param lineName
     *            Name of the selected line
     */
    public void login(String lineID, String lineName) {
        NKLog.MiriRix.d("login: " + mInstance.getClass().getSimpleName());
        
        // login only records the line and loginCalled. isLogged is not set here, so isUserLogged
        // stays false until something else sets it.
        this.lineID = lineID;
        this.lineName = lineName;
        loginCalled = true;
        
        // Device info is initialised again on every login call.
        NKDeviceUtil.getInstance().init(mInstance.mGameActivity);
    }

    /**
     * Select a different line without logging out user
     * 
     * @param lineID
     *            ID of the selected line
     * @param lineName
     *            Name of the selected line
     */
    public void selectLine(String lineID, String lineName) {
        NKLog.MiriRix.d("select line: " + mInstance.getClass().getSimpleName());

        this.lineID = lineID;
        this.lineName = lineName;
    }

    /**
     * Logout a user.
     */
    public void logout() {
        NKLog.MiriRix.d("logout: " + mInstance.getClass().getSimpleName());
        // pay, isUserLogged and getRealUserType read these keys back. Role data, lineID and
        // lineName are left in place.
        NKDataCenter.getInstance().delData("uuid");
        NKDataCenter.getInstance().delData("autoCode");
        NKDataCenter.getInstance().delData("token");
        NKDataCenter.getInstance().delData("phone");
        NKDataCenter.getInstance().delData("account");
        NKDataCenter.getInstance().delData("loginType");
        NKDataCenter.getInstance().delData("cert");

        // Both flags are reset so that a following login starts from a logged-out state.
        isLogged = false;
        loginCalled = false;
    }

    /**
     * Proceed the game to the pay activity
     * 
     * @param payInfo
     *            A {@link NKPayInfo} instance that holds all the pay related
     *            information
     */
    public void pay(final NKPayInfo payInfo) {
        NKLog.MiriRix.d("pay: " + mInstance.getClass().getSimpleName());
        // Requires a non-empty stored uuid, a non-empty lineID and isLogged. Otherwise only a tip
        // dialog is shown and no order is created.
        if (!isUserLogged()) {
            NKUtil nkUtil = new NKUtil();
            nkUtil.showTipDialog(mGameActivity, "error",
                    NKUtil.getStringFromResource(mGameActivity, "nkb_tip_error"),
                    NKUtil.getStringFromResource(mGameActivity, "nkb_tip_login_needed_before_pay"));
            return;
        }

        // Kept on the object because createOrderSuccess and sdkPay read it later. A second pay
        // call made before the first order returns replaces it until that order's reply sets it back.
        this.payInfo = payInfo;
        final String uuid = NKDataCenter.getInstance().getStringData("uuid");
        final String userName = NKDataCenter.getInstance().getStringData("account");
        NKLog.MiriRix.d("pay:" + uuid + " " + userName);

        String mode = "Other";
        if(getPlatformID() == 1)
            mode = "IAPPPAY";

        final String payType = mode;

        // Show a loading dialog while the order is being created
        String mMessage = NKUtil.getStringFromResource(this.mGameActivity, "nkb_loading");

        // ProgressDialog.show runs on the calling thread, which must be the UI thread. Both
        // callbacks below dismiss this dialog through runOnUiThread.
        final ProgressDialog progressDialog = ProgressDialog.show(mGameActivity, null, mMessage);

        // The order request runs on the shared single-thread pool, off the UI thread, and queues
        // behind other SDK tasks.
        getInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                NKPayRemoteAPI.createOrder(uuid, userName, payType, payInfo, new NKHttpCallBack() {
                    @Override
                    public void onSuccess(final NKResult result) {
                        NKLog.MiriRix.e(result.getResult() + result.getState() + " " + result.getMessage());
                        // State "0" means the order was created. Its result string is the JSON
                        // that createOrderSuccess parses.
                        if (result.getState().equals("0")) {
                            NKLog.MiriRix.e(result.getResult());
                            // Runs on the thread that delivers the callback, before the dialog is
                            // dismissed, so sdkPay is entered from that thread too. The order's
                            // fields go into the pay info it was made for.
                            synchronized (NKBaseSDK.this) {
                                NKBaseSDK.this.payInfo = payInfo;
                                createOrderSuccess(result.getResult());
                            }
                        } else {
                            String mMessage = NKUtil.getStringFromResource(mGameActivity, "nkb_create_order_failed");
                            NKUtil.showLongToastMessage(mGameActivity, mMessage);
                        }

                        mGameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onError(String errorKey) {
                        // errorKey is a string resource name and is resolved before it is shown.
                        NKUtil.showLongToastMessage(mGameActivity, NKUtil.getStringFromResource(mGameActivity, errorKey));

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

    /**
     * Copies the order fields from the server reply into payInfo, then hands over to the
     * platform's sdkPay. optString gives "" for missing fields, so only unparseable JSON or an
     * exception from sdkPay reaches the catch. Both cases show the server error toast.
     */
    private void createOrderSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            String orderid = jsonObject.optString("orderid");
            String pre_orderid = jsonObject.optString("pre_orderid");
            String timestamp = jsonObject.optString("timestamp");
            String sign = jsonObject.optString("sign");

            payInfo.setOrderID(orderid);
            payInfo.setPrepayid(pre_orderid);
            payInfo.setTime(timestamp);
            payInfo.setSign(sign);

            sdkPay();
        } catch (Exception e) {
            String mMessage = NKUtil.getStringFromResource(mGameActivity, "nkb_server_error");
            NKUtil.showLongToastMessage(mGameActivity, mMessage);
        }
    }

    /**
     * Proceed the game to the user center
     */
    public void userCenter() {
        NKLog.MiriRix.d("User Center");
    }

    /**
     * Proceed the game to the quit activity
     */
    public void quit() {
        NKLog.MiriRix.d("quit: " + mInstance.getClass().getSimpleName());
    }

    /**
     * Notify the engine that the user has entered the game
     */
    public void enterGame() {
        NKLog.MiriRix.d("enter game: " + mInstance.getClass().getSimpleName());
    }

    /**
     * Create role when a new role is created
     * 
     * @param roleID
     *            ID of the new role
     * @param roleName
     *            Name of the new role
     * @param roleLevel
     *            Level of the new role
     * @param lineID
     *            ID of the line the role create
     * @param lineName
     *            Name of the line the role create
     * @param guildName
     *            Name of the guild the user is assigned to
     * @param createTime
     *            Time when the role is created
     */
    public void createRole(String roleID, String roleName, String roleLevel,
            String lineID, String lineName, String guildName, long createTime) {
        NKLog.MiriRix.e("createRole");

        // createRole, roleLoggedIn and roleLevelup all overwrite the same role keys, so
        // NKDataCenter holds only the most recent role.
        this.lineID = lineID;
        this.lineName = lineName;
        NKDataCenter.getInstance().putData("roleID", roleID);
        NKDataCenter.getInstance().putData("roleName", roleName);
        NKDataCenter.getInstance().putData("roleLevel", roleLevel);
        NKDataCenter.getInstance().putData("guildName", guildName);
        NKDataCenter.getInstance().putData("roleCreateTime", createTime);
    }

    /** switch  account when a role chose switch account */
    public void switchAccount(String lineID, String lineName) {
        // Order matters: logout first clears the stored credentials and both flags, then login
        // records the new line and sets loginCalled.
        logout();
        login(lineID, lineName);
    }

    /**
     * Same as {@link #roleLoggedIn(String, String, String, String, String, String, long, boolean)}
     */
    public void roleLoggedIn(String roleID, String roleName, String roleLevel,
                             String lineID, String lineName, String guildName, long createTime) {

        NKLog.MiriRix.e("roleLoggedIn2");
        // The eight-argument overload ignores autoLogin, so false is passed.
        roleLoggedIn(roleID, roleName, roleLevel, lineID, lineName, guildName, createTime, false);
    }
    /**
     * Sign-in a role to some line
     * 
     * @param roleID
     *            ID of the new role
     * @param roleName
     *            Name of the new role
     * @param roleLevel
     *            Level of the new role
     * @param lineID
     *            ID of the line the role sign in to, same as {@link #selectLine(String, String)}
     * @param lineName
     *            Name of the line the role create
     * @param guildName
     *            Name of the guild the user is assigned to
     * @param createTime
     *            Time when the role is created
     * @param autoLogin
     *            This parameter is no longer used! You can safely pass false.
     */
    public void roleLoggedIn(String roleID, String roleName, String roleLevel,
            String lineID, String lineName, String guildName, long createTime,
            boolean autoLogin) {
        NKLog.MiriRix.e("roleLoggedIn");

        this.lineID = lineID;
        this.lineName = lineName;
        NKDataCenter.getInstance().putData("roleID", roleID);
        NKDataCenter.getInstance().putData("roleName", roleName);
        NKDataCenter.getInstance().putData("roleLevel", roleLevel);
        NKDataCenter.getInstance().putData("guildName", guildName);
        NKDataCenter.getInstance().putData("roleCreateTime", createTime);
    }

    /**
     * Notify the engine that a character has levelled up
     * 
     * @param roleID
     *            ID of the new role
     * @param roleName
     *            Name of the new role
     * @param roleLevel
     *            Level of the new role
     * @param lineID
     *            ID of the line the role create
     * @param lineName
     *            Name of the line the role create
     * @param guildName
     *            Name of the guild the user is assigned to
     * @param createTime
     *            Time when the role is created
     */
    public void roleLevelup(String roleID, String roleName, String roleLevel,
            String lineID, String lineName, String guildName, long createTime) {
        NKLog.MiriRix.e("roleLevelup");
        this.lineID = lineID;
        this.lineName = lineName;
        NKDataCenter.getInstance().putData("roleID", roleID);
        NKDataCenter.getInstance().putData("roleName", roleName);
        NKDataCenter.getInstance().putData("roleLevel", roleLevel);
        NKDataCenter.getInstance().putData("guildName", guildName);
        NKDataCenter.getInstance().putData("roleCreateTime", createTime);
    }

    /**
     * Sends custom info to the platform's back-end
     * 
     * @param key
     *            Key of the info to send
     * @param value
     *            Value of the info to send
     */
    public void submitCustomInfo(String key, String value) {
        NKLog.MiriRix.d("submitCustomInfo -- " + key + ":" + value);
    }


    public void setCertifyIdEnabled(boolean enabled) {
        NKDataCenter.getInstance().putData("CertifyIdEnabled", enabled);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NKLog.MiriRix.d("onActivityResult: "
                + mInstance.getClass().getSimpleName());
        // Every activity result is passed on to NKScanSDK, whatever its request code.
        NKScanSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must match the code passed to requestPermissions in checkAndRequestPermission. Results with
     * any other code are ignored here.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        NKLog.MiriRix.d("requestCode is :%d", requestCode);

        // Initialisation continues whether or not each permission was granted. grantResults and
        // the rationale flags are only logged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            NKLog.MiriRix.d("permissions : " +  Arrays.toString(permissions));
            NKLog.MiriRix.d("grantResults : " +  Arrays.toString(grantResults));

            for(int i=0;i<permissions.length;i++) {
                NKLog.MiriRix.d(i + "  shouldShowRequestPermissionRationale : " + mGameActivity.shouldShowRequestPermissionRationale(permissions[i]));
            }
            // Unlike the branch in checkAndRequestPermission where everything is already granted,
            // this path also initialises NKPlatformRemoteAPI before sdkInit.
            NKDeviceUtil.getInstance().init(mInstance.mGameActivity);
            NKDataCenter.getInstance().init(mInstance.mGameActivity);
            NKPlatformRemoteAPI.getInstance().init();
            mInstance.sdkInit();
        }
    }

    public void checkAndRequestPermission(final Activity activity) {
        // Below API 23 this method does nothing, not even sdkInit.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            final List<String> permissionsList = new ArrayList<>();

            addPermission(activity, permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            addPermission(activity, permissionsList, Manifest.permission.READ_PHONE_STATE);

            addPermission(activity, permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
            // When anything is missing, this path calls sdkInit only from
            // onRequestPermissionsResult, after the user accepts the dialog.
            if (permissionsList.size() > 0) {
                String msg = NKUtil.getStringFromResource(mGameActivity, "show_permission_request_content");
                // The dialog cannot be cancelled and has only an OK button, so the system prompt
                // follows once the user taps it.
                showMessageOKCancel(activity, msg,
                        new DialogInterface.OnClickListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
            } else {
                NKDeviceUtil.getInstance().init(mInstance.mGameActivity);
                NKDataCenter.getInstance().init(mInstance.mGameActivity);
                mInstance.sdkInit();
            }
        }

    }

    /**
     * Adds the permission to the list and returns false when it is not yet granted. Returns true
     * when it is granted or below API 23.
     */
    private boolean addPermission(Activity activity, List<String> permissionsList, String permission) {
        //只要没有获得权限就添加到list中
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                return false;
            }
        }
        return true;
    }

    private void showMessageOKCancel(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message).setPositiveButton(android.R.string.ok, okListener)
                .setCancelable(false)
                .create().show();
    }


    /**
     * -2 means no logged-in user; otherwise the value comes from getRealUserType.
     */
    public int getUserType(){
    	NKLog.MiriRix.e("get user type");
    	if(isUserLogged()){
    		return getRealUserType();
    	}
    	return -2;
    }

    /**
     * Only the com.miririx.NKSDK implementation distinguishes users: 1 with a stored phone, 0
     * without. Every other implementation gives -1.
     */
    private int getRealUserType(){
    	if("com.miririx.NKSDK".equals(NKConfig.getInstatnce().getImplSDKClassName())){
			if(TextUtils.isEmpty(NKDataCenter.getInstance().getStringData("phone")))
				return 0;
			else
				return 1;
    	}

    	return -1;
    }

    public boolean isEmulator() {
        if(isCheckEmulator()) {
            return NKUtil.isEmulator(mGameActivity);
        } else {
            return false;
        }
    }

    /**
     * Only the exact config value "true" enables the check. A missing key reads as "" and disables
     * it.
     */
    private boolean isCheckEmulator(){
        String isCheck = NKConfig.getInstatnce().getConfigValue("checkEmulator");
        if("true".equals(isCheck)){
            return true;
        }else {
            return false;
        }
    }

    public final void scan(NKScannerListener listener) {
        NKScanSDK.getInstance().scan(mGameActivity, listener);
    }

    /*
    * Property set/get
    * */
    public boolean isSDKInit(){
        // The NKFakeSDK placeholder from getInstance counts as not initialised.
        return mInstance != null && !(mInstance instanceof NKFakeSDK);
    }

    public ExecutorService getSingleThreadPool() {
        // A pool that is shut down but still finishing tasks is returned as it is. A new pool is
        // built only when none exists or the old one has terminated.
        if(mSingleThreadPool == null || mSingleThreadPool.isTerminated()) {
            initThreadPool();
        }

        return mSingleThreadPool;
    }

    public String getLineID() {
        return lineID;
    }

    public String getGameID() {
        return gameID;
    }

    public boolean isUserLogged() {
        String uuid = NKDataCenter.getInstance().getStringData("uuid");
        // All three must hold: a non-empty stored uuid, a selected line and isLogged.
        if(!uuid.isEmpty() && !TextUtils.isEmpty(lineID) && isLogged) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds the subclass named by ImplSDK in config.properties, or the NKFakeSDK placeholder when
     * getInstance runs first.
     */
    private static NKBaseSDK mInstance;
    private String gameID;
    protected String gameName;
    protected String lineID;
    protected String lineName;
    Activity mGameActivity;
    boolean isLogged = false;
    NKListener listener;
    NKPayInfo payInfo;
    String tencentLoginType = "unknown";
    boolean loginCalled = false;
    boolean isLandscape;

    private NKScannerListener scannerListener;

    private ExecutorService mSingleThreadPool;

    public static void createInstance(Activity activity){
        // Does nothing once any instance exists, including the NKFakeSDK placeholder. init
        // replaces a placeholder; this method does not.
        if(mInstance == null){
            initSDKFromConfig(activity);
        }
    }
    public static NKBaseSDK getInstance() {
        // The placeholder is stored, not just returned, so repeated calls share one placeholder
        // until init loads the real class.
        if(mInstance == null){
            //当 SDK 没有成功初始化时会返回这个 Fake SDK 的实例
            mInstance = new NKFakeSDK();
        }

        return mInstance;
    }

    private static void initSDKFromConfig(Activity activity){
        // Reloads config.properties on every call. A missing file ends the process inside
        // NKConfig.init.
        NKConfig.getInstatnce().init(activity, "config.properties");

        NKLog.MiriRix.d("init start");
        // Construct the SDK instance
        String className = NKConfig.getInstatnce()
                .getImplSDKClassName();
        try {
            Constructor<?> ctor = Class.forName(className)
                    .getDeclaredConstructor();
            // Allows a non-public no-argument constructor in the implementation class.
            ctor.setAccessible(true);
            Object obj = ctor.newInstance();

            // An object that is not an NKBaseSDK is dropped, and mInstance keeps its previous
            // value. A failed load therefore leaves any placeholder in place.
            if (obj instanceof NKBaseSDK)
                mInstance = (NKBaseSDK) obj;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        if (mInstance == null || mInstance instanceof NKFakeSDK) {
            NKLog.MiriRix.e("init end,class not found,name:%s", className);
            return;
        }
    }

    public NKBaseSDK() {
    }

    public final void init(Activity activity, String gameID,
            String gameName, boolean isLandscape, NKListener listener) {
        // A missing instance or the placeholder triggers loading the configured class.
        if(!isSDKInit()){
            initSDKFromConfig(activity);
        }

        // isSDKInited belongs to the object init is called on. The setup below writes to
        // mInstance, which the load above may just have replaced.
        if (!isSDKInited) {
            NKLog.MiriRix.d("init end,class:%s", mInstance.getClass()
                    .getSimpleName());
            mInstance.mGameActivity = activity;
            mInstance.gameID = gameID;
            mInstance.gameName = gameName;
            mInstance.isLandscape = isLandscape;
            mInstance.listener = listener;
            // The data center and device util come first, then HTTP, the remote API and the pool.
            // sdkInit runs last so the subclass sees the activity, the ids and a running pool.
            NKDataCenter.getInstance().init(mInstance.mGameActivity);
            NKDeviceUtil.getInstance().init(mInstance.mGameActivity);
            NKLog.MiriRix.d("start init");
            NKHttpUtil.getInstance().init();
            NKPlatformRemoteAPI.getInstance().init();
            mInstance.initThreadPool();
            mInstance.sdkInit();
        }
        // Set on every call, so the block above runs at most once per receiver.
        isSDKInited = true;
    }

    private void initThreadPool() {
        ThreadFactory threadFactory = new ThreadFactoryBuilder()
                .setNameFormat("nksdk-pool-%d").build();
        // With an unbounded LinkedBlockingQueue the pool never grows past its one core thread, so
        // tasks run one at a time in submission order. Threads are named nksdk-pool-0,
        // nksdk-pool-1 and so on.
        mSingleThreadPool = new ThreadPoolExecutor(1,2,0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),threadFactory);
    }

    protected boolean isSDKInited = false;

    private boolean permissionEnabled = true;
    private String imei = "";

    /** 是否进行调试云测模式 */
    private boolean wetestMode = false;

    /*
    * Property
    * */
    public boolean isPermissionEnabled() {
        return permissionEnabled;
    }

    public void setPermissionEnabled(boolean enabled) {
        permissionEnabled = enabled;
    }

    public String getDeviceId() {
        NKLog.MiriRix.d("getDeviceId");
        // Cached after the first non-empty result. An empty result is fetched again on the next
        // call.
        if(imei.isEmpty()){
            imei = NKDeviceUtil.getInstance().getImei();
        }
        return imei;
    }

    /**
     * getBaseContext and onResume use this default until setLanguage is called.
     */
    private String language = "TW";
    public String getLanguage() {
        return language;
    }

    /**
     * Persists the code and applies it to mGameActivity, which init sets.
     */
    public void setLanguage(String lang) {
        language = lang;
        NKDataCenter.getInstance().putData("language", lang);
        //语言
        NKLog.MiriRix.d("setLanguage=" + lang);
        LanguageUtils.setLanguage(mGameActivity,lang);
    }

    public Context getBaseContext(Context context) {
        NKLog.MiriRix.d("getBaseContext");

        // From API 24 the locale is applied by wrapping the context. On older versions the context
        // is returned unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return updateResources(context, LanguageUtils.getLocale(language));
        } else {
            return context;
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.N)
    private static Context updateResources(Context context, Locale locale) {
        NKLog.MiriRix.d("updateResources");

        Configuration configuration = context.getResources().getConfiguration();
        // Both calls are made so that the locale is the primary one and the only entry in the
        // locale list.
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

    public void setNetworkParams(String params) {
        NKLog.MiriRix.d("setNetworkParams");
        try {
            // Invalid JSON throws before any put, so the stored values stay unchanged. A missing
            // key is stored as "" and overwrites the previous value.
            JSONObject jsonObject = new JSONObject(params);

            String sdkLoginHost = jsonObject.optString("SDKLoginHost");
            String sdkPayHost = jsonObject.optString("SDKPayHost");
            String sdkPayCallbackHost = jsonObject.optString("SDKPayCallbackHost");
            String sdkLoginIP = jsonObject.optString("SDKLoginIP");
            String sdkPayIP = jsonObject.optString("SDKPayIP");
            String sdkPayCallbackIP = jsonObject.optString("SDKPayCallbackIP");

            NKDataCenter.getInstance().putData("SDKLoginHost", sdkLoginHost);
            NKDataCenter.getInstance().putData("SDKPayHost", sdkPayHost);
            NKDataCenter.getInstance().putData("SDKPayCallbackHost", sdkPayCallbackHost);
            NKDataCenter.getInstance().putData("SDKLoginIP", sdkLoginIP);
            NKDataCenter.getInstance().putData("SDKPayIP", sdkPayIP);
            NKDataCenter.getInstance().putData("SDKPayCallbackIP", sdkPayCallbackIP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportData(final String key, final String uuid, final String error, final String content) {
        try {
            JSONObject json = new JSONObject();
            json.put("gameId", "YOUR_GAME_ID");
            // Channel and time are sent as strings; time is in milliseconds since the epoch.
            json.put("channelId", getInstance().getPlatformID()+"");
            json.put("type", key);
            json.put("deviceId", getDeviceId());
            json.put("uuid", uuid);
            json.put("time", System.currentTimeMillis()+"");

            JSONArray array = new JSONArray();
            JSONObject item = new JSONObject();
            // The single message item is always labelled SDKLogin, whatever key is passed. key
            // only sets the type field.
            item.put("key", "SDKLogin");
            item.put("content", content);
            item.put("error",error);
            array.put(item);
            json.put("message", array);
            Log.d("NKDataLog",key);
            NKDataSDK.getInstance().uploadData(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isWetestMode() {
        return wetestMode;
    }

    public void setWetestMode(boolean wetestMode) {
        this.wetestMode = wetestMode;
    }
}
