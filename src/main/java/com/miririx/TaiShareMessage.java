/*
 * Plain holder for a share request, filled with setters before showShare is called. TaiShareSDK
 * builds its intent from the title, text and target URL; share type and image URL are stored here
 * with no getter.
 */
package com.miririx;

/**
 * What the game shares.
 */
public class TaiShareMessage {
    private int shareType;
    private String imageUrl;
    private String title;
    private String text;
    private String targetUrl;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
