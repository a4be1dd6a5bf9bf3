package com.example.zzb.txweblibrary.model;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * One row of table_favorite: a history entry (type 100) or a favorite (type 101). It is
 * Serializable so a list of open pages can travel in an Intent.
 */
public class BrowserWebInfo implements Serializable {

    public long id;
    public String name;
    public String url;
    public long date;
    public int type;

    /**
     * Puts every column but _id, which FavoriteDatabase sets itself.
     */
    public void onAddToDatabase(ContentValues values) {
        values.put("date", date);
        values.put("name", name);
        values.put("url", url);
        values.put("type", type);
    }
}
