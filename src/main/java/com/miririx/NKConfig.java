/*
 * Reads SDK settings from a properties file in the app's assets, and sets the log level of both
 * NKLog channels from a separate "log" asset, all through one lazily created shared instance. init
 * must run before any getter, because the properties object is only created there. Most getters
 * return an empty string for a missing key.
 */
package com.miririx;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

// Properties access
public class NKConfig {
	// defines the keys for tag accessing
	private static final String IMPLSDK = "ImplSDK";
	private static final String LOGIN_HOST = "LoginHost";
	private static final String PAY_HOST = "PayHost";
	private static final String PAY_CALLBACK_HOST = "PayCallbackHost";
	private static final String LOGIN_IP = "LoginIP";
	private static final String PAY_IP = "PayIP";
	private static final String PAY_CALLBACK_IP = "PayCallbackIP";
	private static final String IAPP_PAY_APPID = "IAppPay_AppID";
	private static final String WECHAT_APPID = "Wechat_APPID";
	private static final String PLATFORM_ID = "PlatformID";
	private static final String APP_KEY = "APP_KEY";
	private static final String SECURITY_KEY = "SECURITY_KEY";

	private static NKConfig instance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; its settings
	 * stay unloaded until init is called on it.
	 */
	public static NKConfig getInstatnce() {
		if (instance == null)
			instance = new NKConfig();
		return instance;
	}

	/**
	 * Unlike the other getters this one has no default, so a missing ImplSDK key yields null.
	 */
	String getImplSDKClassName() {
		return properties.getProperty(IMPLSDK);
	}

	String getLoginHost() {
		return properties.getProperty(LOGIN_HOST, "");
	}

	String getPayHost() {
		return properties.getProperty(PAY_HOST, "");
	}

	String getPayCallbackHost() {
		return properties.getProperty(PAY_CALLBACK_HOST, "");
	}

	String getLoginIP() {
		return properties.getProperty(LOGIN_IP, "");
	}

	String getPayIP() {
		return properties.getProperty(PAY_IP, "");
	}

	String getPayCallbackIP() {
		return properties.getProperty(PAY_CALLBACK_IP, "");
	}

	public String getIAppPayAppID() {
		return properties.getProperty(IAPP_PAY_APPID, "");
	}

	public String getWechatAppID() {
		return properties.getProperty(WECHAT_APPID, "");
	}

	String getPlatformID() {
		return properties.getProperty(PLATFORM_ID, "");
	}

	public String getAppKey() {
		return properties.getProperty(APP_KEY, "");
	}

	public String getAppSecurityKey() {
		return properties.getProperty(SECURITY_KEY, "");
	}

	private Properties properties = null;

	public String getConfigValue(String key) {
		return properties.getProperty(key, "");
	}

	/**
	 * A missing key parses the default "0", and a non-numeric value such as "12a" is logged and
	 * also gives 0.
	 */
	public int getConfigIntValue(String key) {
		try {
			return Integer.parseInt(properties.getProperty(key, "0"));
		} catch (Exception ex) {
			NKLog.MiriRix.e(ex);
			return 0;
		}
	}

	/**
	 * To initial the properties access of the specified file
	 * 
	 * @param context
	 *            The context that calling the method
	 * @param filePath
	 *            The file to access
	 */
	public void init(Context context, String filePath) {
		// A new Properties is made on every call, so a second init drops keys loaded from the
		// earlier file.
		properties = new Properties();
		try (InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("log"));
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
			// Only the first line of the "log" asset counts: "verbose" or "debug" lower the level,
			// and any other text keeps ERROR.
			String logLevel = bufferedReader.readLine();
			int level = Log.ERROR;
			if ("verbose".equals(logLevel)) {
				level = Log.VERBOSE;
			} else if ("debug".equals(logLevel)) {
				level = Log.DEBUG;
			}

			NKLog.MiriRix.setLevel(level);
			NKLog.gRPC.setLevel(level);
		} catch (IOException e) {
			// If the "log" asset cannot be opened or read, both channels fall back to ERROR.
			NKLog.MiriRix.setLevel(Log.ERROR);
			NKLog.gRPC.setLevel(Log.ERROR);
			NKLog.MiriRix.e(e);
		}

		try (InputStream in = context.getAssets().open(filePath)) {
			properties.load(in);
		} catch (IOException e) {
			NKLog.MiriRix.e(e);
			// A properties file that cannot be opened or read ends the process with exit status 0.
			System.exit(0);
		}
	}
}
