/*
 * A mutable holder of string settings and one debug flag with plain getters and setters; nothing
 * is checked, so a field that is never set reads null, or false for debug.
 */
package com.branefen.bean;

/**
 * Settings the game hands to GamePlatform.initSDK.
 */
public class DevInfo {
    private String appId;
    private String appKey;
    private boolean debug;
    private String wxAppId;
    private String mediaId;
    private String channel;
    private String other_channel;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOther_channel() {
        return other_channel;
    }
}
