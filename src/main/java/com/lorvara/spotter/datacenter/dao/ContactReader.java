/*
 * Reads every phone entry from the device contacts provider and returns each one as a User with
 * its number and display name set; entries without a number are skipped. The result is null when
 * the query throws or returns no cursor, and an empty list when there are no phone rows.
 */
package com.lorvara.spotter.datacenter.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.lorvara.spotter.datacenter.User;

import java.util.ArrayList;

public class ContactReader {
    
	/**
	 * Column indices used below: 0 is the display name and 1 is the number.
	 */
	private static final String[] PHONE_PROJECTION = new String[] {
																   ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
																   ContactsContract.CommonDataKinds.Phone.NUMBER,
																   ContactsContract.CommonDataKinds.Phone.CONTACT_ID
																  };

	public static ArrayList<User> readPhoneContacts(Context context) {
		Cursor cursor = null;
		
		ArrayList<User> phoneContacts = null;
		
		ContentResolver resolver = context.getContentResolver();
		
		try {
			cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 																	
								    PHONE_PROJECTION, 
								    null, 
								    null, 
								    null);
			
		}
		catch (Exception e) {
			return null;
		}
		
		phoneContacts = new ArrayList<User>();
		
		if (cursor != null) {
			// The provider returns one row per phone entry, so a contact with several numbers
			// yields one User for each number.
			while (cursor.moveToNext()) {
				String phone = cursor.getString(1);
				if (phone == null || phone.isEmpty()) {
					continue;
				}
			    
			    String title = cursor.getString(0);
	
			    User contact = new User();
			    contact.setPhone(phone);
			    contact.setUsername(title);			   

			    phoneContacts.add(contact);
			}
			
			cursor.close();
		}
		else {
			phoneContacts = null;
		}
		
	    return phoneContacts;
	}
}
