/*
 * Serializable holder for an ad's download link, target page, image link, package and app name,
 * which can be exported as a JSON object. setDownloadUrl ignores null or empty input. Each other
 * setter stores its value only while downloadUrl is non-empty, so setDownloadUrl must come first
 * when filling one in. The three-argument constructor sets its fields directly, without these
 * checks.
 */
package com.example.zzb.txweblibrary.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AdInfo implements Serializable {
    /** 下载链接 */
    private String downloadUrl;

    /** 图片跳转图标地址 */
    private String jumpImageUrl;

    /** H5地址 */
    private String jumpUrl;

    /** 下载的包名 */
    private String downloadPkg;

    /** 下载应用的软件名 */
    private String downloadName;

    public AdInfo() {

    }

    public AdInfo(String jumpImageUrl, String jumpPageUrl, String appDownloadUrl) {
        this.jumpImageUrl = jumpImageUrl;
        this.jumpUrl = jumpPageUrl;
        this.downloadUrl = appDownloadUrl;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public String getDownloadPkg() {
        return downloadPkg;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getJumpImageUrl() {
        return jumpImageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setDownloadName(String downloadName) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            this.downloadName = downloadName;
        }
    }

    public void setDownloadPkg(String downloadPkg) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            this.downloadPkg = downloadPkg;
        }
    }

    public void setDownloadUrl(String downloadUrl) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            this.downloadUrl = downloadUrl;
        }
    }

    public void setJumpImageUrl(String jumpImageUrl) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            this.jumpImageUrl = jumpImageUrl;
        }
    }

    public void setJumpUrl(String jumpUrl) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            this.jumpUrl = jumpUrl;
        }
    }


    /**
     * 将AdInfo转化成JsonObject
     */
    public JSONObject toJsonObject() throws Exception {
        // Keys are snake_case forms of the field names; org.json's put removes the key when the
        // value is null, so unset fields are left out rather than written as null.
        JSONObject adInfo = new JSONObject();
        adInfo.put("download_url", downloadUrl);
        adInfo.put("jump_image_url", jumpImageUrl);
        adInfo.put("jump_url", jumpUrl);
        adInfo.put("download_name", downloadName);
        adInfo.put("download_pkg", downloadPkg);
        return adInfo;
    }
}
