/*
 * Checks FavoriteDatabase's queries on a new database built on the test application. History rows
 * are looked up by type, day and url, and favorites are listed by type. Inserts run on the
 * database handler's thread, so `flush` idles that looper before any query.
 */
package com.example.zzb.txweblibrary.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteDatabaseTest {

    /**
     * Gives local-time millis for a day and time in a fixed month, with seconds set to zero.
     */
    private static long at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MAY, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    private static BrowserWebInfo info(int type, String url, long date) {
        BrowserWebInfo webInfo = new BrowserWebInfo();
        webInfo.type = type;
        webInfo.url = url;
        webInfo.name = url;
        webInfo.date = date;
        return webInfo;
    }

    /** Writes run on the database thread: wait until it has run them. */
    private static void flush() {
        // Idles the looper of `FavoriteDatabase.handler` so its queued writes run before the
        // queries.
        shadowOf(FavoriteDatabase.handler.getLooper()).idle();
    }

    @Test
    public void historyIsFoundPerUrlAndDayAndFavoritesStandApart() {
        FavoriteDatabase db = new FavoriteDatabase(RuntimeEnvironment.getApplication());
        String url = "http://www.example/a";
        // A history row at 23:59 on day 10. It must be found from 00:01 the same day, but not from
        // day 11, and not under url b.
        db.insert(info(100, url, at(10, 23, 59)));
        db.insert(info(101, url, at(10, 12, 0)));
        db.insert(info(101, "http://www.example/b", at(11, 8, 0)));
        flush();

        // A history row counts for the rest of its day only, for its own url.
        assertEquals(1, db.queryByDate(100, at(10, 0, 1), url).size());
        assertEquals(0, db.queryByDate(100, at(11, 0, 1), url).size());
        assertEquals(0, db.queryByDate(100, at(10, 12, 0), "http://www.example/b").size());

        // Favorites are type 101, newest first, with ids of their own.
        List<BrowserWebInfo> favorites = db.queryByType(101);
        assertEquals(2, favorites.size());
        assertEquals("http://www.example/b", favorites.get(0).url);
        // b was the third row inserted into this database, across both types, and gets id 3.
        assertEquals(3, favorites.get(0).id);
    }
}
