package com.example.zzb.txweblibrary.model;

/**
 * The update prompt of the browser config, as UpdateDialog shows it. jumpMarket is "true" when
 * the update should be taken from an installed app market.
 */
public class UpdateInfo {
    public String title;
    public String about;
    public String downloadUrl;
    public String packageName;
    public String confirmText;
    public String cancelText;
    public String jumpMarket;

    public UpdateInfo(String title, String about, String downloadUrl, String packageName,
                      String confirmText, String cancelText) {
        this.title = title;
        this.about = about;
        this.downloadUrl = downloadUrl;
        this.packageName = packageName;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }
}
