/*
 * Collects the device facts sent with login requests and keeps the tourist id. init must run first
 * with an Activity: it stores the application context that getImei and getLastLocation need, then
 * builds a complete NKLoginBase from the NKBaseSDK ids, build info, device id, addresses, MAC and
 * last location, and only then makes it current. getNKLoginBaseJson copies that snapshot into JSON
 * on each call, so the values stay as they were at init until init runs again. The tourist id is
 * read from or written to storage through NKSDKFileUtil and cached in touristImei.
 */
package com.miririx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts sent with every login request (device_info), and the device and tourist ids.
 */
public class NKDeviceUtil {
    /**
     * Created on the first getInstance call and kept for the life of the process; init and the
     * getters share its cached state.
     */
    private static NKDeviceUtil instance;

    private Context context;
    /**
     * An empty NKLoginBase until init replaces it, so calling getNKLoginBaseJson earlier returns
     * whatever the empty object's getters give.
     */
    private NKLoginBase loginBase = new NKLoginBase();
    /**
     * "" marks the id as not yet loaded, and getTouristImei loads it on first use.
     */
    private String touristImei = "";

    private NKDeviceUtil() {

    }

    public static NKDeviceUtil getInstance() {
        if (instance == null) {
            instance = new NKDeviceUtil();
        }
        return instance;
    }

    public void init(Activity activity) {
        NKLog.MiriRix.d("NKDeviceUtil init");
        // Keeps the application context rather than the activity, so this long-lived singleton
        // doesn't hold on to the activity.
        context = activity.getApplicationContext();

        NKLoginBase base = new NKLoginBase();
        base.setGameid(NKBaseSDK.getInstance().getGameID());
        // The platform id is a number and is stored as its decimal text.
        base.setChannel(String.valueOf(NKBaseSDK.getInstance().getPlatformID()));
        base.setDevice_type(Build.MODEL);
        base.setOs("Android " + Build.VERSION.RELEASE);
        base.setImei(getImei());
        base.setIpv4(getOuterWebIp4());
        base.setIpv6(getIp6());
        base.setMac(getMac());
        Location location = getLastLocation();
        if (location != null) {
            base.setLongitude(String.valueOf(location.getLongitude()));
            base.setLatitude(String.valueOf(location.getLatitude()));
        } else {
            base.setLongitude("");
            base.setLatitude("");
        }
        // Assigned last, so loginBase never points at a half-filled object.
        loginBase = base;
    }

    /**
     * The device id: the IMEI where the platform gives it, else ANDROID_ID.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getImei() {
        if (context == null) {
            return "";
        }
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // From API 26, getImei replaces the deprecated getDeviceId. Either one can throw
                // without the phone permission, and the catch turns that into the ANDROID_ID
                // fallback.
                imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            }
        } catch (Exception e) {
            NKLog.MiriRix.d("no imei: " + e.getMessage());
        }
        if (TextUtils.isEmpty(imei)) {
            // ANDROID_ID may itself be null, which the next line turns into "".
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }

    /**
     * Reads the tourist id kept in external storage, so that it survives reinstalls. When the file
     * has none, the device id (a new random id when the device gives none) becomes the tourist id
     * and is saved; when storage can't be used it serves unsaved.
     */
    public void initTouristImei() {
        NKLog.MiriRix.d("initTouristImei");
        String imei = NKSDKFileUtil.getInstance().readNkImei();
        // An empty or missing stored id counts as none; an id that is found is used without
        // checking and is not saved again.
        if (TextUtils.isEmpty(imei)) {
            imei = getImei();
            if (imei.isEmpty()) {
                // Used only when neither the IMEI nor ANDROID_ID gave a value.
                imei = UUID.randomUUID().toString();
            }
            if (!NKSDKFileUtil.getInstance().saveNkImei(imei)) {
                NKLog.MiriRix.d("tourist imei not saved");
            }
        }
        touristImei = imei;
    }

    public String getTouristImei() {
        // initTouristImei always ends with a non-empty id, so only the first call loads it and
        // later calls return the cached value.
        if (TextUtils.isEmpty(touristImei)) {
            initTouristImei();
        }
        return touristImei;
    }

    /**
     * A new JSONObject holding the NKLoginBase fields under the NKConsts keys. NKLoginBase keeps
     * them as plain fields, so they are put here one by one.
     */
    public JSONObject getNKLoginBaseJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json leaves out a key whose value is null. On a JSONException, the keys already
            // put stay and the rest are missing.
            json.put(NKConsts.KEY_GAME_ID, loginBase.getGameid());
            json.put(NKConsts.KEY_CHANNEL, loginBase.getChannel());
            json.put(NKConsts.KEY_DEVICE_TYPE, loginBase.getDevice_type());
            json.put(NKConsts.KEY_IPV4, loginBase.getIpv4());
            json.put(NKConsts.KEY_IPV6, loginBase.getIpv6());
            json.put(NKConsts.KEY_MAC, loginBase.getMac());
            json.put(NKConsts.KEY_OS, loginBase.getOs());
            json.put(NKConsts.KEY_IMEI, loginBase.getImei());
            json.put(NKConsts.KEY_LONGITUDE, loginBase.getLongitude());
            json.put(NKConsts.KEY_LATITUDE, loginBase.getLatitude());
        } catch (JSONException e) {
            NKLog.MiriRix.e(e);
        }
        return json;
    }

    /**
     * The device's IPv4 address, "" when it has none.
     */
    public String getOuterWebIp4() {
        InetAddress address = findAddress(true);
        return address == null ? "" : address.getHostAddress();
    }

    private String getIp6() {
        InetAddress address = findAddress(false);
        if (address == null) {
            return "";
        }
        String ip = address.getHostAddress();
        // IPv6 text can end in "%" followed by a scope such as an interface name; that suffix is
        // cut off so only the address remains.
        int scope = ip.indexOf('%');
        return scope < 0 ? ip : ip.substring(0, scope);
    }

    private InetAddress findAddress(boolean ipv4) {
        try {
            // The first match in the system's interface order wins, so a device with both Wi-Fi
            // and mobile data reports whichever interface is listed first.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Link-local addresses are skipped because they are valid on only one link.
                    // The address returned may still be a private network address rather than one
                    // seen from outside.
                    if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                        continue;
                    }
                    // Chooses the address family in one test: Inet4Address when ipv4 is true,
                    // Inet6Address when it is false.
                    if (ipv4 ? address instanceof Inet4Address : address instanceof Inet6Address) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SocketException from listing interfaces, ends the search with
            // null, which the callers turn into "".
            NKLog.MiriRix.e("get ip exception " + e.getMessage());
        }
        return null;
    }

    private String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Unlike findAddress, this doesn't require the interface to be up; the first
                // non-loopback interface with a hardware address wins.
                if (ni.isLoopback() || mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x prints a byte as two lowercase hex digits even when it is negative, so
                    // the byte 0xAB, held as -85, prints as "ab".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            NKLog.MiriRix.e("get mac exception " + e.getMessage());
        }
        return "";
    }

    @SuppressLint("MissingPermission")
    private Location getLastLocation() {
        // Either location permission is enough; without both, no provider is queried and the
        // method returns null.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                // Keeps the newest fix by time across all enabled providers. A provider with no
                // last fix is skipped, and the method returns null when none has one.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        } catch (Exception e) {
            // Any exception, such as a SecurityException from a provider, gives null as if there
            // were no fix.
            NKLog.MiriRix.e("get location exception " + e.getMessage());
            return null;
        }
    }
}
