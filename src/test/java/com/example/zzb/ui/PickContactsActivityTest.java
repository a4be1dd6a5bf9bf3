/*
 * Runs PickContactsActivity against a fake contacts provider registered under the
 * "com.android.contacts" authority. The provider serves three contacts: Alice and Carol have
 * has_phone_number 1 and Bob 0, only Alice gets phone numbers, and Carol has a photo file. Setup
 * writes that photo, starts the activity, and polls the main looper until the list fills. The
 * tests check the rows, avatars and result intent of a pick, and the canceled result of back.
 */
package com.example.zzb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zzb.baseframework.R;
import com.example.zzb.enitiy.ContactsInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickContactsActivityTest {

    /** The host's contacts provider: contacts, their phones, and the phone filter. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            if (path.size() == 1 && path.get(0).equals("contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number", "photo_uri"});
                c.addRow(new Object[]{1, "Alice", 1, null});
                c.addRow(new Object[]{2, "Bob", 0, null});
                // Carol's photo_uri is a plain file path to the png that setup writes into the
                // cache directory.
                c.addRow(new Object[]{3, "Carol", 1, new File(getContext().getCacheDir(), "carol.png").getPath()});
                return c;
            }
            if (path.size() == 2 && path.get(1).equals("phones")) {
                MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "data1"});
                // Only a selection ending "= 1" gets rows, so Alice (id 1) has two numbers and
                // every other contact has none.
                if (selection.endsWith("= 1")) {
                    c.addRow(new Object[]{1, "5550001"});
                    c.addRow(new Object[]{1, "5550002"});
                }
                return c;
            }
            if (path.size() == 4 && path.get(2).equals("filter")) {
                MatrixCursor c = new MatrixCursor(new String[]{"contact_id"});
                // A filter uri such as .../filter/5550001 matches contact 1; any other number
                // matches nothing.
                if (path.get(3).equals("5550001")) {
                    c.addRow(new Object[]{1});
                }
                return c;
            }
            // Any other uri gets null.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing; the activity only reads.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ActivityController<PickContactsActivity> controller;
    private ListView list;

    @Before
    public void openPicker() throws Exception {
        // The photo is 7 px wide and 5 px high; the width is checked once the photo is decoded.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png",
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "carol.png"));
        // Queries the activity makes on the "com.android.contacts" authority reach
        // ContactsProvider.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        controller = Robolectric.buildActivity(PickContactsActivity.class).setup();
        // The loading dialog shown during setup is kept so it can be checked once the list has
        // filled.
        Dialog loading = ShadowDialog.getLatestDialog();
        list = controller.get().findViewById(R.id.lv_activity_pick_contacts);
        // Up to 500 rounds of a 10 ms sleep and a main looper idle, about 5 s in all. The loop
        // stops as soon as the adapter has any row.
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
    }

    @Test
    public void listsContactsWithPhonesAndReturnsThePickedOne() {
        // Bob has has_phone_number 0, so only Alice and Carol are listed.
        assertEquals(2, list.getAdapter().getCount());
        // Measure and layout make the list create child views, so `getChildAt` returns rows.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        TextView name = list.getChildAt(0).findViewById(R.id.tv_name_item_pick_contacts);
        assertEquals("Alice", name.getText().toString());
        ImageView avatar = list.getChildAt(0).findViewById(R.id.iv_item_pick_contacts);
        // Alice has no photo_uri, so her row shows the app_contacts drawable.
        assertEquals(R.drawable.app_contacts, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        ImageView photo = list.getChildAt(1).findViewById(R.id.iv_item_pick_contacts);
        // Carol's photo is decoded from the file, width 7.
        assertEquals(7, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // Picking Alice finishes with RESULT_OK. Her ContactsInfo goes in a list under
        // "pick_result", and a bitmap goes under "pick_bitmap".
        list.performItemClick(list.getChildAt(0), 0, 0);

        Activity activity = controller.get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        ContactsInfo picked = ((ArrayList<ContactsInfo>) data.getSerializableExtra("pick_result")).get(0);
        assertEquals("Alice", picked.getDisplayName());
        // Both numbers returned by the phones query for contact 1.
        assertEquals(2, picked.getmPhoneList().size());
        assertNotNull(data.getParcelableExtra("pick_bitmap"));

        // Alice's row, recycled for Carol, who has no number, shows none
        View row = list.getAdapter().getView(0, null, list);
        TextView phone = row.findViewById(R.id.tv_phone_item_pick_contacts);
        assertEquals("5550001", phone.getText().toString());
        // Binding position 1 into the view already bound to position 0 must set the phone text to
        // "", not leave "5550001".
        list.getAdapter().getView(1, row, list);
        assertEquals("", phone.getText().toString());
    }

    @Test
    public void backCancels() {
        // The back icon finishes with RESULT_CANCELED.
        controller.get().findViewById(R.id.iv_back_activity_pick_contacts).performClick();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }
}
