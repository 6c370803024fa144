/*
 * Shows a user search screen that first loads users related to the phone's contacts and then lets
 * the user search by a typed keyword. onCreate builds one UserListRequest with the best known
 * location and mode 1. When both the contacts permission and the stored preference allow it, the
 * request also carries the contacts' phone numbers, and it is posted under id 50. The search
 * button later switches that same request object to mode 3 with the keyword and no contacts.
 * Results arrive in onItemEvent, where each returned user whose phone matches a contact gets that
 * contact's name as extra info before the list is refreshed.
 */
package com.lorvara.spotter.controller;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lorvara.callback.BaseListAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.FriendList;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.UserListRequest;
import com.lorvara.spotter.datacenter.dao.ContactReader;
import com.lorvara.spotter.datacenter.dao.FriendDao;
import com.lorvara.spotter.dialog.MessageDialog;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class SearchUserActivity extends BaseActivity implements
		ItemEventListener {
	private AutoCompleteTextView keywordInput;
	private ProgressDialog progressDialog;
	private Button searchButton;
	protected ImageView clearButton;
	private ListView userList;
	private BaseListAdapter adapter;

	private FriendDao dataCache;
	UserListRequest searchRequest;

	private ArrayList<User> searchResults;
	private Handler handler;
	private TextWatcher textWatcher;
	/**
	 * Last keyword the text watcher accepted, restored when an edit introduces a single quote.
	 */
	private String lastKeyword = "";
	View tipLayout;
	View closeTipButton;
	ArrayList<User> contacts;
	/**
	 * One above the allowed length: the watcher trims any text longer than maxLength - 1, that is
	 * 20 characters.
	 */
	private int maxLength = 20 + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_searchuser);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		// Registered under key 7 so that message 4287 posted to it closes this screen; onDestroy
		// unregisters the same key.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4287:
					finish();
					break;
				}
				super.handleMessage(msg);
			}
		};
		HandlerRegistry.register(handler, 7);
		initViews();
		initListeners();
		
		initAdapter();
	    
	    // Contacts are read only when the runtime permission and preference flag 7 are both
	    // granted. Otherwise the tip banner is shown, contacts stays null and buildContactParam
	    // returns null, so no contacts are sent.
	    if(!DeviceUtils.hasContactsPermission(this)
	    		|| !AppPreferences.hasPermission(this, 7)){
	    	tipLayout.setVisibility(View.VISIBLE);
	    }else{
	    	contacts = ContactReader.readPhoneContacts(this);
	    }
		String param = buildContactParam(contacts);

		// Kept as a field because the search button reuses and changes this same object.
		searchRequest = new UserListRequest();
		searchRequest.setLocation(LocoLocation.getInstance(application).getBestLocation());
		searchRequest.setMode(1);
		searchRequest.setContacts(param);
		
		RequestHelper.postRequest(50, searchRequest, this);
	}

	@Override
	protected View createActionBarView() {
		return getLayoutInflater().inflate(R.layout.action_bar_search, null);
	}

	/**
	 * Needs userList, so onCreate calls it only after initViews has bound the views.
	 */
	private void initAdapter() {
		adapter = new BaseListAdapter(this, 508);
		userList.setAdapter(adapter);
		userList.setDividerHeight(0);
		dataCache = new FriendDao(application.getDatabase());
		
	}

	void initViews() {
		super.bindActionBarViews();
		
		searchButton = (Button) findViewById(R.id.btn_search);
		clearButton = (ImageView) findViewById(R.id.img_cancel);
		keywordInput = (AutoCompleteTextView) findViewById(R.id.input_keyword);
		keywordInput.setHint(R.string.searchuser_hint);
		
		tipLayout = findViewById(R.id.layout_tip);
		closeTipButton = tipLayout.findViewById(R.id.iv_close);
		closeTipButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipLayout.setVisibility(View.GONE);
			}
		});
		
		// Tapping the banner requests READ_CONTACTS under code 4106 if it is missing. Once the
		// permission is granted, the tap records preference 7, hides the banner, reads contacts
		// and posts a fresh request. An empty contact list shows a toast instead.
		tipLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!DeviceUtils.hasContactsPermission(SearchUserActivity.this)){
					DeviceUtils.requestPermissions(SearchUserActivity.this
			        		, 4106
			        		, Manifest.permission.READ_CONTACTS);
				}else{
					tipLayout.setVisibility(View.GONE);
					AppPreferences.setPermission(SearchUserActivity.this
							, 7, true);
					contacts = ContactReader.readPhoneContacts(SearchUserActivity.this);

					if(contacts != null && contacts.size() > 0){
						String param = buildContactParam(contacts);
					    // A separate request object is built here, so any keyword already set on
					    // searchRequest is left untouched.
					    UserListRequest req = new UserListRequest();
					    req.setLocation(LocoLocation.getInstance(application).getBestLocation());
					    req.setMode(1);
					    req.setContacts(param);
					    RequestHelper.postRequest(50, req, SearchUserActivity.this);
					}else{
						HandlerRegistry.showLongToast(SearchUserActivity.this, getString(R.string.permission_contacts_deny));
					}
				}
			}
		});
		
		userList = (ListView) findViewById(R.id.xlvusers);
	}

	private void initListeners() {
		keywordInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns false so that, after the keyboard is hidden, the view still handles the
				// key normally.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					DeviceUtils.hideKeyboard(keywordInput);
				}
				return false;
			}

		});

		keywordInput.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens the suggestion list on any touch; returning false lets the view still
				// handle focus and the cursor.
				keywordInput.showDropDown();
				return false;
			}
		});
		keywordInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The search action on the keyboard is always consumed, but a search is triggered
				// only when the trimmed text is non-empty.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					if (keywordInput.getText().toString().trim().length() > 0) {
						searchButton.performClick();
					}
					return true;
				}
				return false;
			}
		});

		textWatcher = new TextWatcher() {
			// Snapshot taken in beforeTextChanged; afterTextChanged trims it when the text is too
			// long.
			CharSequence lastText = "";
			int selectionStart = 0;
			int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String value = keywordInput.getText().toString();
				// An edit that adds a single quote reverts the text to lastKeyword and puts the
				// cursor where the edit began. The setText call re-enters this method, but the
				// restored text has no quote, so it just reassigns lastKeyword.
				if (value.contains("\'")) {
					keywordInput.setText(lastKeyword);
					keywordInput.setSelection(start);
				} else {
					lastKeyword = value;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				lastText = s;
			}

			@Override
			public void afterTextChanged(Editable e) {

				// Blank or whitespace-only text hides both the search and the clear buttons.
				if (StringUtil.isNotEmpty(e.toString().trim()) == true) {
					searchButton.setText(getString(R.string.search));
					searchButton.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.VISIBLE);
				} else {
					searchButton.setText(getString(R.string.cancel));
					searchButton.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);
				}
				selectionStart = keywordInput.getSelectionStart();
				selectionEnd = keywordInput.getSelectionEnd();
				// The watcher detaches itself so its own setText does not re-trigger trimming,
				// then reattaches at the end.
				keywordInput.removeTextChangedListener(textWatcher);
				try {
					// For example, 23 characters with the cursor at the end give an overflow of 3,
					// so positions 20 to 23 are deleted, leaving 20 and the cursor at 20. An
					// exception from an invalid range is caught and ignored.
					if (lastText.length() > maxLength - 1) {
						int overflow = lastText.length() - (maxLength - 1);
						((Editable) lastText).delete(selectionStart - overflow, selectionEnd);
						int tempSelection = selectionStart - overflow;
						keywordInput.setText(lastText);
						keywordInput.setSelection(tempSelection);
					}
				} catch (Exception e2) {
				}
				keywordInput.addTextChangedListener(textWatcher);
			}
		};
		keywordInput.addTextChangedListener(textWatcher);
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				keywordInput.setText("");
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String keyword = keywordInput.getText().toString();
				if (keyword.length() > 0) {
					// Switches the shared request to mode 3 with the keyword and clears contacts.
					// It is sent with getRequest rather than postRequest under the same id 50.
					searchRequest.setMode(3);
					searchRequest.setUser(keyword);
					searchRequest.setContacts(null);
					RequestHelper.getRequest(50, searchRequest, SearchUserActivity.this);
				} else {
					HandlerRegistry.showToast(SearchUserActivity.this,
							getString(R.string.str_inputname));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		HandlerRegistry.unregister(7);
		super.onDestroy();
	}

	@Override
	public void onItemEvent(int event) {
		// Shows the progress dialog; the two result overloads below dismiss it.
		if (progressDialog != null)
			progressDialog.show();
	}

	@Override
	public void onItemEvent(int event, Object data, Object extra) {
		if (progressDialog != null)
			progressDialog.dismiss();
		switch (event) {
		case 50:
			FriendList friends = (FriendList) data;
			if (friends != null) {
				// An error or an empty result still shows a toast, and the list is then filled
				// with whatever getUsers returns.
				if (friends.hasError() || friends.getCount() <= 0) {
					HandlerRegistry.showToast(this,
							getString(R.string.nodata));
				}
				searchResults = friends.getUsers();
				matchContactNames(searchResults);
				adapter.setItems(searchResults);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onItemEvent(int event, Object data) {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * Joins the contacts' phones into a parenthesised list. Phones 123 and 456 give the JSON text
	 * ["123","456"], which becomes (123,456). Null or empty input returns null.
	 */
	public static String buildContactParam(ArrayList<User> contacts){
		String param = null;
		if(contacts != null && contacts.size() > 0){
			JSONArray pers = new JSONArray();
			for(User aUser : contacts){
				pers.put(aUser.getPhone());
			}
			param = pers.toString().replace("\"", "");
			param = param.replace("[", "(").replace("]", ")");
		}
		return param;
	}
	
	/**
	 * Matches against the contacts field; while it is null, findContactByPhone returns null and no
	 * names are set.
	 */
	private void matchContactNames(ArrayList<User> sourceItems){
		if(sourceItems != null && sourceItems.size() > 0){
			for(User aUser : sourceItems){
				if(StringUtil.isNotEmpty(aUser.getPhone())){
					User contact = findContactByPhone(aUser.getPhone(), contacts);
					if(contact != null){
						aUser.setExtraInfo(contact.getUsername());
					}
				}
			}
		}
	}
	
	/**
	 * Strips '+', '-' and spaces from each contact phone, then returns the first contact whose
	 * stripped number contains phone as a substring. For example, contact "123-456" becomes
	 * "123456", which matches phone "23456". Returns null for an empty phone or no contacts.
	 */
	public static  User findContactByPhone(String phone
			, ArrayList<User> contacts){
		if(StringUtil.isNotEmpty(phone) && contacts != null && contacts.size() > 0){
			String contactPhone = null;
			for(User contact : contacts){
				contactPhone = contact.getPhone();
				if(StringUtil.isNotEmpty(contactPhone)){
					contactPhone = contactPhone.replace("+", "")
							.replace("-", "")
							.replace("-", ",")
							.replace(" ", "");
					if(contactPhone.contains(phone)){
						return contact;
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		Logger.debug("SearchUser", "onRequestPermissionsResult, requestCode=" + requestCode);
		// An empty result array is ignored.
		if(grantResults.length == 0)
			return;
		// The first denied permission shows an explanatory dialog for code 4106 and stops. Only
		// when every permission is granted does 4106 repeat the banner tap, which then finds the
		// permission and reads the contacts.
		for(int i = 0; i < grantResults.length; i++){
			if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
				Logger.debug("SearchUser", "onRequestPermissionsResult, permission=" + permissions[i] + " is not granted");
				MessageDialog dialog = new MessageDialog(this);// show dialog with custom message
				switch (requestCode) {
				case 4106:
					Logger.debug("SearchUser", "onRequestPermissionsResult, will show dialog");
					dialog.setMessage("通过读取通讯录可以为您更丰富准确的推荐您熟悉的朋友");
					dialog.show();
					break;
				}
				return;
			}
		}
		switch (requestCode) {
		case 4106:
			tipLayout.performClick();
			break;
		}
	}

}
