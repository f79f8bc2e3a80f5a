package com.tallefen.car.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.tallefen.car.CarWizardApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the phone's contacts (display name and number) in the background through the
 * ContentResolver. Only DiscoverFragment starts a load, and nothing reads the result yet.
 */
public class ContactsHelper {

	public static final String TAG = "ContactsHelper";

	private static ContactsHelper mInstance;

	private List<String[]> mContacts = new ArrayList<String[]>();

	private AsyncTask<Void, Void, List<String[]>> mLoadTask;

	private ContactsHelper() {
	}

	public static synchronized ContactsHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ContactsHelper();
		}
		return mInstance;
	}

	/**
	 * Starts loading the contacts; a call while a load is still running does nothing.
	 */
	public void startLoadContacts() {
		if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		mLoadTask = new AsyncTask<Void, Void, List<String[]>>() {
			@Override
			protected List<String[]> doInBackground(Void... params) {
				List<String[]> contacts = new ArrayList<String[]>();
				ContentResolver resolver = CarWizardApplication.getInstance().getContentResolver();
				Cursor cursor = null;
				try {
					cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
									ContactsContract.CommonDataKinds.Phone.NUMBER},
							null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							contacts.add(new String[]{cursor.getString(0), cursor.getString(1)});
						}
					}
				} catch (SecurityException e) {
					// READ_CONTACTS not granted: the list stays empty
					Log.w(TAG, "no permission to read contacts", e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				return contacts;
			}

			@Override
			protected void onPostExecute(List<String[]> contacts) {
				mContacts = contacts;
				Log.d(TAG, "contacts loaded: " + contacts.size());
			}
		};
		mLoadTask.execute();
	}
}
