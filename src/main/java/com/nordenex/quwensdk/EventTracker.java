package com.nordenex.quwensdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * An app the feed asks to download goes to an installed app market when there is one.
     *
     * @return true when a market took the download over; false leaves it to the caller
     */
    public boolean handleAppDownload(Activity activity, String packageName) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
