/*
 * Holds the device and game fields of a login request as plain Java fields with getters and
 * setters, each starting null. Every field name matches a key value in NKConsts, such as
 * KEY_GAME_ID's "gameid" and KEY_DEVICE_TYPE's "device_type".
 */
package com.miririx;

import org.json.JSONObject;

public class NKLoginBase extends JSONObject {
    /**
     * Though the class extends JSONObject, the setters never call put, so these fields are not
     * part of the JSON content and toString() leaves them out; anything meant to be sent must be
     * put separately.
     */
    private String gameid;
    private String channel;
    private String device_type;
    private String ipv4;
    private String ipv6;
    private String mac;
    private String os;
    private String imei;
    /**
     * Coordinates are kept as text, with no parsing or range check.
     */
    private String longitude;
    private String latitude;

    public String getChannel() {
        return channel;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getGameid() {
        return gameid;
    }

    public String getImei() {
        return imei;
    }

    public String getIpv4() {
        return ipv4;
    }

    public String getIpv6() {
        return ipv6;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMac() {
        return mac;
    }

    public String getOs() {
        return os;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setOs(String os) {
        this.os = os;
    }
}
