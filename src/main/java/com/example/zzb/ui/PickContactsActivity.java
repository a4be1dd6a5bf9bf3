/*
 * Lists device contacts that have phone numbers and returns the one tapped to the calling
 * activity. initViews reads the pick mode and "request_activity" extras and binds the contacts
 * list to PickContactsAdapter. initData then starts ContactsLoadTask, which reads contacts off the
 * main thread into pendingContacts and moves them into contacts on the main thread before
 * refreshing the adapter. In pick mode 0, a tap loads that contact's numbers, adds a picture of at
 * most 256 pixels per side when the number lookup finds a match, and finishes with RESULT_OK; the
 * back button finishes with RESULT_CANCELED.
 */
package com.example.zzb.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvaza.launcher3d.baseview.BaseActivity;
import com.jalvaza.launcher3d.common.Logger;
import com.example.browser.fragment.PickContactsAdapter;
import com.example.zzb.baseframework.R;
import com.example.zzb.enitiy.ContactsInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PickContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String[] INDEX_LETTERS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private String requestActivity;

    @Override
    protected void initViews() {
        // Defaults to 0 when the extra is missing; 0 is the only mode onItemClick acts on, so with
        // any other value taps do nothing.
        pickMode = getIntent().getIntExtra(PICK_MODE_EXTRA, 0);
        requestActivity = getIntent().getStringExtra("request_activity");
        listView = (ListView) findView(R.id.lv_activity_pick_contacts);
        // The adapter gets this same contacts list, so adding to it and calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new PickContactsAdapter(this, contacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findView(R.id.iv_back_activity_pick_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        new ContactsLoadTask(getApplication()).execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pick_contacts;
    }

    ListView listView;
    PickContactsAdapter adapter;

    List<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
    /**
     * Each tap finishes the activity, so the result list holds just the tapped contact.
     */
    List<ContactsInfo> selectedContacts = new ArrayList<ContactsInfo>();
    HashMap<ContactsInfo, String> contactPhones = new HashMap<>();

    public static String PICK_MODE_EXTRA = "pick_mode";

    private int pickMode = 0;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if (pickMode == 0) {
            Intent data = new Intent();
            final ContactsInfo contact = contacts.get(position);
            // Phone rows for the contact are matched by contact_id; their "data1" column holds the
            // number, collected in row order and replacing the contact's empty list.
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + contact.getId(), null, null);
            ArrayList<String> contactList = new ArrayList<String>();
            if (phones.moveToFirst()) {
                do {
                    String number = phones.getString(phones.getColumnIndex("data1"));
                    contactList.add(number);
                } while (phones.moveToNext());
            }
            phones.close();
            contact.setmPhoneList(contactList);

            // The first number is looked up through the phone filter URI, and the contact_id of
            // that match, not contact.getId(), is what the photo URI is built from.
            Uri uri = Uri.parse("content://com.android.contacts/" + "data/phones/filter/" + contact.getmPhoneList().get(0));
            ContentResolver res = getContentResolver();

            Cursor c = res.query(uri, null, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                Long contactId = c.getLong(c.getColumnIndex("contact_id"));
                Uri u = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(res, u);
                BitmapFactory.Options o = new BitmapFactory.Options();
                Bitmap bitmap;
                try {
                    // The picture first comes from the tapped row's avatar drawing cache, copied
                    // as mutable ARGB_8888; if anything on that path throws, the contact photo
                    // stream is decoded instead.
                    PickContactsAdapter.ViewHolder holder = (PickContactsAdapter.ViewHolder) view.getTag();
                    holder.avatar.setDrawingCacheEnabled(true);
                    Bitmap cache = holder.avatar.getDrawingCache();
                    bitmap = cache.copy(Bitmap.Config.ARGB_8888,true);
                    // Scaling forces 256x256 and ignores aspect ratio, e.g. 512x384 becomes
                    // 256x256, while 200x200 is kept as is.
                    if (bitmap.getWidth() > 256 || bitmap.getHeight() > 256) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, true);
                    }
                    data.putExtra("pick_bitmap", bitmap);
                } catch (Exception e) {
                    bitmap = BitmapFactory.decodeStream(input, null, o);
                    if (bitmap != null && (bitmap.getWidth() > 256 || bitmap.getHeight() > 256)) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, true);
                    }
                    data.putExtra("pick_bitmap", bitmap);
                }
            }
            c.close();

            selectedContacts.add(contact);
            // The cast to raw ArrayList picks the Serializable overload of putExtra.
            data.putExtra("pick_result", (ArrayList) selectedContacts);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Loads on a background thread and publishes in onPostExecute, which runs on the main thread
     * where the adapter and loading view are touched.
     */
    class ContactsLoadTask extends AsyncTask<Void, Void, Void> {

        private Context appContext;

        public ContactsLoadTask(Context context) {
            appContext = context;
        }

        /**
         * Rows are built here and only added to contacts in publishContacts, so the adapter's list
         * doesn't grow while the query runs.
         */
        List<ContactsInfo> pendingContacts = new ArrayList<>();
        /**
         * Used only to log the milliseconds since the load began.
         */
        long startTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            contacts.clear();
            final ContentResolver cr = appContext.getContentResolver();
            // Keeps contacts whose has_phone_number is at least 1, sorted by display name with
            // localized collation; the phoneNumber > 0 check below applies the same filter again.
            Cursor cusor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                    "has_phone_number>= 1", null,
                    "display_name COLLATE LOCALIZED ASC");
            if (cusor != null) {
                final int idColumn = cusor.getColumnIndex("_id");
                final int nameColumn = cusor.getColumnIndex("display_name");
                final int phoneNumberColumn = cusor.getColumnIndex("has_phone_number");
                final int photoColumn = cusor.getColumnIndex("photo_uri");

                if (cusor.moveToFirst()) {
                    do {
                        String id = cusor.getString(idColumn);
                        String name = cusor.getString(nameColumn);
                        String photo = cusor.getString(photoColumn);
                        int phoneNumber = cusor.getInt(phoneNumberColumn);
                        Logger.logInfo("contacts --- > " + name + " " + phoneNumber + " " + photo + " " + (System.currentTimeMillis() - startTime));
                        // Both lists start empty; the numbers are filled in only when the contact
                        // is tapped.
                        ArrayList<String> phoneList = new ArrayList<String>();
                        ArrayList<String> mPhoneType = new ArrayList<String>();
                        if (phoneNumber > 0) {
                            final ContactsInfo contact = new ContactsInfo();
                            contact.setDisplayName(name);
                            contact.setPhoto(photo);
                            contact.setmPhoneList(phoneList);
                            contact.setmPhoneType(mPhoneType);
                            contact.setId(id);
                            pendingContacts.add(contact);
                            Logger.logInfo("contacts --- >1 " + name + " " + phoneNumber + " " + photo + " " + (System.currentTimeMillis() - startTime));
                        }
                    } while (cusor.moveToNext());
                }
                cusor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            publishContacts(aVoid);
        }

        protected void publishContacts(Void aVoid) {
            super.onPostExecute(aVoid);
            // Adds the loaded rows, then empties pendingContacts so this task instance doesn't
            // keep them.
            contacts.addAll(pendingContacts);
            pendingContacts.clear();
            adapter.notifyDataSetChanged();
            hideLoading();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Just forwards the values to the base class's onProgressUpdate.
            updateProgress(values);
        }

        protected void updateProgress(Void[] values) {
            super.onProgressUpdate(values);
        }
    }
}
