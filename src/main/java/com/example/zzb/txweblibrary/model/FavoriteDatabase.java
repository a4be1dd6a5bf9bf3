/*
 * SQLite store for saved pages in one table, table_favorite, where each row holds an id, a
 * timestamp, a name, a url and a type; the screens use type 100 for history and 101 for favorites.
 * Reads run synchronously on the caller's thread. Insert, update and the delete methods post their
 * work to one shared background HandlerThread, so writes run one at a time in posting order but
 * may not yet be applied when a query runs. Row ids are handed out in memory from maxId, which the
 * constructor seeds from the table's largest _id.
 */
package com.example.zzb.txweblibrary.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

import com.jalvaza.launcher3d.common.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FavoriteDatabase extends SQLiteOpenHelper {

    /**
     * Single background thread shared by every instance; it is started in the static block so the
     * Handler can take its Looper before any write is posted.
     */
    static HandlerThread handlerThread = new HandlerThread("handler-loader");
    static Handler handler;
    static {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Created lazily by getInstance with the application context, so the helper does not hold on
     * to an Activity.
     */
    public static FavoriteDatabase instance;

    private Context context;

    /**
     * Largest id handed out so far, with -1 meaning not yet read from the table. nextId increments
     * it, so ids continue from the stored maximum: a stored maximum of 7 gives 8 to the next
     * insert.
     */
    private long maxId = -1;

    public FavoriteDatabase(Context context) {
        this(context, "database_webview.db", null, 1);
    }

    public FavoriteDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        // Opening a writable database here also runs onCreate on first use, so the table exists
        // before MAX(_id) is queried.
        if (maxId == -1) {
            initMaxId(getWritableDatabase());
        }
    }

    /**
     * Called from insertInfo on the handler thread, so increments happen one at a time in the
     * order inserts were posted.
     */
    private long nextId() {
        if (maxId < 0) {
            throw new RuntimeException(" Error :max id was not initialized");
        } else {
            maxId++;
            Logger.logInfo("on page opened 4 --- > " + maxId);
        }
        return maxId;
    }

    public static FavoriteDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE table_favorite(_id INTEGER PRIMARY KEY,date INTEGER,name TEXT,url TEXT,type INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 查询date
     */
    public ArrayList<BrowserWebInfo> queryByDate(final int type, final long date, final String url) {
        return queryByDateAndUrl(getReadableDatabase(), type, date, url);
    }

    private ArrayList<BrowserWebInfo> queryByDateAndUrl(SQLiteDatabase db, final int type, final long date, String
            url) {
        ArrayList<BrowserWebInfo> browserWebInfos = new ArrayList<>();
        // Only type and url are filtered in SQL; the day check happens in Java below.
        Cursor cursor = db.query("table_favorite", null, "type=? and url=?", new String[]{String.valueOf(type), url}, null, null, "date desc " );
        int indexOfUrl = cursor.getColumnIndex("url");
        int indexOfCaption = cursor.getColumnIndex("name");
        int indexOfDate = cursor.getColumnIndex("date");
        int indexOfId = cursor.getColumnIndex("_id");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            while (cursor.moveToNext()) {
                final long dates = cursor.getLong(indexOfDate);
                // Two timestamps match when both format to the same yyyyMMdd string in the default
                // time zone, i.e. they fall on the same calendar day, whatever the time of day.
                if (format.format(dates).equals(format.format(date))) {
                    BrowserWebInfo webInfo = new BrowserWebInfo();
                    webInfo.date = dates;
                    webInfo.url = cursor.getString(indexOfUrl);
                    webInfo.id = cursor.getLong(indexOfId);
                    webInfo.name = cursor.getString(indexOfCaption);
                    webInfo.type = type;
                    browserWebInfos.add(webInfo);
                }
            }
        } finally {
            cursor.close();
        }
        Logger.logInfo("cur date --- > " + browserWebInfos.size());
        return browserWebInfos;
    }

    /**
     * 初始化最大id
     */
    private void initMaxId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT MAX(_id) FROM table_favorite", null);
        long result = -1;
        // Only a missing row leaves result at -1 and throws; any value read from the single
        // aggregate row becomes maxId.
        if (cursor != null && cursor.moveToNext()) {
            result = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (result == -1) {
            throw new RuntimeException("Error:could not query max id");
        }
        Logger.logInfo("on page opened 5 --- > " + maxId + " " + result);
        maxId = result;
    }

    /**
     * 根据type删除
     */
    public void deleteByType(final int type) {
        Runnable deleteRunnable = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                deleteByType(db, type);
            }
        };
        handler.post(deleteRunnable);
    }

    public void insert(final BrowserWebInfo webInfo) {
        Logger.logInfo("on page opened 6 --- >" + handler.getLooper().getThread().isAlive());
        Runnable insertRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.logInfo("on page opened 6 --- >" + insertInfo(getWritableDatabase(), webInfo) + " " + webInfo.id + " " + maxId);
            }
        };
        handler.post(insertRunnable);
    }

    public void update(final BrowserWebInfo webInfo, final long oldInfoId) {
        Runnable writeRunnable = new Runnable() {
            @Override
            public void run() {
                updateInfo(getWritableDatabase(), webInfo, oldInfoId);
            }
        };
        handler.post(writeRunnable);
    }

    /**
     * Types 100 and 101 delete only rows of that type; any other value deletes every row. Returns
     * true when at least one row was removed, so no matching rows gives false.
     */
    public boolean deleteByType(SQLiteDatabase db, int type) {
        boolean success;
        if (type == 100 || type == 101) {
            int result = db.delete("table_favorite", "type= ?", new String[]{String.valueOf(type)});
            success = result > 0;
        } else {
            int result;
            result = db.delete("table_favorite", null, null);
            success = result > 0;
        }
        return success;
    }

    public boolean insertInfo(SQLiteDatabase db, BrowserWebInfo webInfo) {
        ContentValues values = new ContentValues();
        // _id is put after onAddToDatabase fills the columns, so it overrides any _id there, and
        // the new id is also stored in webInfo. The id is used up even if the insert then fails.
        webInfo.onAddToDatabase(values);
        webInfo.id = nextId();
        values.put("_id", webInfo.id);
        return db.insert("table_favorite", null, values) != -1;
    }

    public boolean updateInfo(SQLiteDatabase db, BrowserWebInfo infoWrite, long oldInfoId) {
        boolean success = true;
        ContentValues values = new ContentValues();
        // The update runs only when the object's own id equals oldInfoId; otherwise nothing is
        // written and false is returned.
        if (infoWrite.id == oldInfoId) {
            infoWrite.onAddToDatabase(values);
            int result = db.update("table_favorite", values, "_id = ?", new String[]{String.valueOf(oldInfoId)});
            success = result > 0;
        } else {
            success = false;
        }
        return success;
    }

    public ArrayList<BrowserWebInfo> queryByType(int type) {
        return queryByType(getReadableDatabase(), type);
    }

    public ArrayList<BrowserWebInfo> queryByType(SQLiteDatabase db, int type) {
        ArrayList<BrowserWebInfo> browserWebInfos = new ArrayList<>();
        // Rows come back newest first because of the date desc order, which is the order the lists
        // display.
        Cursor cursor = db.query("table_favorite", null, "type =" + type, null, null, null, "date desc ");
        int indexOfUrl = cursor.getColumnIndex("url");
        int indexOfCaption = cursor.getColumnIndex("name");
        int indexOfDate = cursor.getColumnIndex("date");
        int indexOfId = cursor.getColumnIndex("_id");
        try {
            while (cursor.moveToNext()) {
                BrowserWebInfo webInfo = new BrowserWebInfo();
                webInfo.date = cursor.getLong(indexOfDate);
                webInfo.url = cursor.getString(indexOfUrl);
                webInfo.id = cursor.getLong(indexOfId);
                webInfo.name = cursor.getString(indexOfCaption);
                webInfo.type = type;
                browserWebInfos.add(webInfo);
            }
        } finally {
            cursor.close();
        }
        return browserWebInfos;
    }

    public void delete(final BrowserWebInfo webInfo) {
        Runnable deleteRunnable = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                deleteInfo(db, webInfo);
            }
        };
        handler.post(deleteRunnable);
    }

    public boolean deleteInfo(SQLiteDatabase db, BrowserWebInfo webInfo) {
        /* do delete */
        int result = db.delete("table_favorite", "_id =? and url = ?", new String[]{String.valueOf(webInfo.id), webInfo
                .url});
        // Both id and url must match the row; returns true only if a row was removed.
        return result > 0;
    }

}
