/*
 * Runs a keyword search screen: typing schedules a hint request one second after the last edit,
 * and its reply fills a drop-down list, while the search button geocodes the keyword on a worker
 * thread and then sends a list request for the chosen search type. Hint replies and, for type 0,
 * user replies come back through onItemEvent, keyed by the same integer codes used when posting.
 * The field pendingHint holds the latest hint request so that replies to older ones are ignored.
 * Results appear in the embedded SearchSheetFragment. That fragment either receives the list
 * request directly or, for type 0, is given user and activity rows merged here.
 */
package com.lorvara.spotter.controller;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvara.callback.BaseListAdapter;
import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.HasLabel;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.gallery.util.ThreadPool;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.LocoApplication;
import com.lorvara.spotter.LocoLocation;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.TagListHolder;
import com.lorvara.spotter.club.InviteListRequest;
import com.lorvara.spotter.club.PartyList;
import com.lorvara.spotter.club.PartyListRequest;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.datacenter.AddressParser;
import com.lorvara.spotter.datacenter.FriendList;
import com.lorvara.spotter.datacenter.HotKeysRequest;
import com.lorvara.spotter.datacenter.PlaceInfo;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.lorvara.spotter.datacenter.TagItem;
import com.lorvara.spotter.datacenter.TypedItem;
import com.lorvara.spotter.datacenter.TypedValue2;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.datacenter.UserListRequest;
import com.lorvara.spotter.dialog.SearchTypePopup;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.Logger;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements ItemEventListener {

    ImageTextView searchTypeView;
    /**
     * Selected search category, read from the launching intent and replaced from the type popup;
     * 0, 1, 3 and 5 are the values the label switch and searchPlaces handle.
     */
    int searchType;
    TextWatcher textWatcher;
    BaseListAdapter adapter;
    /**
     * Backing list for the hint adapter, cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    List<HasLabel> results;
    ListPopupWindow popup;
    View tiledView;
    View contentsView;
    TagListHolder resultsHolder;
    SearchSheetFragment sheetFragment;
    private View searchButton;
    private EditText keywordInput;
    /**
     * Last hint reply received, whether it came from the initial load or from a typed keyword.
     */
    TagItem searchResult;
    Runnable searchRunnable;
    /**
     * The most recent keyword hint request posted. A reply for any other request is dropped, and
     * starting a search sets this to null so that any late hint reply is ignored.
     */
    HotKeysRequest pendingHint;
    String searchHint;
    /**
     * Length cap used by the text watcher: text longer than maxKeywordLength - 1, that is 20
     * characters, is trimmed back to 20.
     */
    private int maxKeywordLength = 21;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_search);
        bindActionBarViews();
        results = new ArrayList<HasLabel>();
        Intent intent = getIntent();
        // Defaults to 0 when the intent carries no searchType extra; a value outside the switch
        // below leaves the label as the layout sets it.
        searchType = intent.getIntExtra("searchType", 0);
        searchHint = intent.getStringExtra("searchHint");
        tiledView = findViewById(R.id.layout_tiled);
        resultsHolder = new TagListHolder(tiledView);
        contentsView = findViewById(R.id.layout_contents);
        searchTypeView = (ImageTextView) findViewById(R.id.itv_searchtype);
        searchButton = findViewById(R.id.iv_search);
        keywordInput = (EditText) findViewById(R.id.et_keyword);
        if (searchHint != null) keywordInput.setHint(searchHint);
        switch (searchType) {
            case 0:
                searchTypeView.setText("全部");
                break;
            case 1:
                searchTypeView.setText("活动");
                break;
            case 3:
                searchTypeView.setText("用户");
                break;
            case 5:
                searchTypeView.setText("约伴");
                break;
        }
        popup = new ListPopupWindow(this);
        popup.setAnchorView(keywordInput);
        adapter = new BaseListAdapter(this, 631);
        adapter.setItems(results);
        popup.setAdapter(adapter);
        popup.setVerticalOffset(CoordTransform.dpToPx(4, this));
        popup.setHorizontalOffset(CoordTransform.dpToPx(-10, this));
        popup.setContentWidth(CoordTransform.dpToPx(200, this));
        String fragmentName = SearchSheetFragment.class.getName();
        // The sheet fragment replaces the contents container; commitAllowingStateLoss lets the
        // commit go through even if state has already been saved, and a failure is only printed.
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            sheetFragment = (SearchSheetFragment)
                    SearchSheetFragment.instantiate(this, fragmentName);
            ft.replace(R.id.layout_contents, sheetFragment, fragmentName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listeners read searchRunnable only when they fire, so it can be assigned after this
        // call.
        setupListeners();

        // requests keyword hints for the text typed so far
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                String keyword = keywordInput.getText().toString();
                // An empty box sends nothing, so clearing the text does not fetch hints.
                if (keyword.length() > 0) {
                    HotKeysRequest request = new HotKeysRequest();
                    request.setSearchType("" + searchType);
                    request.setFromLocation(LocoLocation.getInstance(getApplicationContext()).getBestLocation());
                    request.setKeyword(keyword);
                    // Recorded before posting so onItemEvent can match the reply to this exact
                    // request.
                    pendingHint = request;
                    RequestHelper.postRequest(144, request, SearchActivity.this);
                }
            }
        };
        // Asks for the default hint tags with no keyword; that reply fills the tiled tag area. It
        // is skipped for type 5.
        if (searchType != 5)
            RequestHelper.getRequest(144, new HotKeysRequest(), this);
    }

    void setupListeners() {
        // Picking a tiled tag copies its label into the box, cancels the hint fetch that the text
        // change just scheduled, moves the cursor to the end and runs the search as if the button
        // were pressed.
        resultsHolder.setClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                String keyword = ((HasLabel) data).getLabel();
                keywordInput.setText(keyword);
                keywordInput.removeCallbacks(searchRunnable);
                keywordInput.setSelection(keywordInput.getText().length());
                searchButton.performClick();
            }
        });
        // Drop-down hint rows behave exactly like the tiled tags above.
        adapter.setOnItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                String keyword = ((HasLabel) data).getLabel();
                keywordInput.setText(keyword);
                keywordInput.removeCallbacks(searchRunnable);
                keywordInput.setSelection(keywordInput.getText().length());
                searchButton.performClick();
            }
        });
        searchTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchTypeView.setImageResource(R.drawable.arrow_up);
                SearchTypePopup popup = new SearchTypePopup(view.getContext());
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        searchTypeView.setImageResource(R.drawable.arrow_down);
                    }
                });
                popup.setCallback(new PopupHelper.ResultCallback() {
                    @Override
                    public void onResult(View view, Object data) {
                        searchTypeView.setImageResource(R.drawable.arrow_down);
                        // The tag id becomes the new searchType, and the label shows the tag name
                        // with that character removed; the search reruns only when there is
                        // already a keyword.
                        TagItem tag = (TagItem) data;
                        searchTypeView.setText(tag.getTagName().replace("搜",""));
                        searchType = FormatUtil.parseInt(tag.getTagId());
                        if (keywordInput.getText().length()>0)
                            searchButton.performClick();
                    }
                });
                popup.showAsDropDown(actionBarView, 0, 0);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the hint list, then searches only on non-empty text, which is checked
                // untrimmed, so spaces alone still search.
                popup.dismiss();
                String searchKey = keywordInput.getText().toString();
                if (searchKey.length() > 0) {
                    tiledView.setVisibility(View.GONE);
                    // Cancels any scheduled hint fetch and clears pendingHint so hint replies
                    // still in flight no longer open the drop-down over the results.
                    keywordInput.removeCallbacks(searchRunnable);
                    pendingHint = null;
                    searchPlaces(searchKey);
                }
                else {
                    HandlerRegistry.showToast(SearchActivity.this,
                            getString(R.string.search_tip));
                }
            }
        });
        keywordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard; returning false lets the key continue to the
                // editor, and the search itself comes from the editor action listener below.
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                        DeviceUtils.hideKeyboard(keywordInput);

                }
                return false;
            }
        });
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    // Whitespace-only input is consumed without searching.
                    if(keywordInput.getText().toString().trim().length()>0){
                        searchButton.performClick();
                    }
                    return true;
                }
                return false;
            }

        });
        textWatcher = new TextWatcher() {
            CharSequence lastText = "";
            int selectionStart=0,selectionEnd=0;
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Debounces hint requests: each change reschedules the runnable, so typing "a"
                // then "b" within a second sends one request, for "ab", 1000 ms after the last
                // change.
                keywordInput.removeCallbacks(searchRunnable);
                keywordInput.postDelayed(searchRunnable, 1000);
                // An emptied box closes the hint list at once.
                if (text.length()<=0)
                    popup.dismiss();
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                lastText = text;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = keywordInput.getSelectionStart();
                selectionEnd = keywordInput.getSelectionEnd();
                // The watcher detaches itself so the setText below does not re-enter it, and it is
                // re-added afterwards even if trimming throws.
                keywordInput.removeTextChangedListener(textWatcher);
                try {
                    // drop the characters just typed past the limit once the keyword is too long
                    if(lastText.length() > maxKeywordLength - 1) {
                        // Example: with lastText at 23 characters and the cursor at 23, excess is
                        // 3, characters 20 to 23 are deleted and the cursor lands at 20.
                        int excess = lastText.length() - (maxKeywordLength - 1);
                        ((Editable) lastText).delete(selectionStart - excess, selectionEnd);
                        int selection = selectionStart - excess;
                        keywordInput.setText(lastText);
                        keywordInput.setSelection(selection);
                    }
                } catch(Exception e) {
                }
                keywordInput.addTextChangedListener(textWatcher);
            }
        };
        keywordInput.addTextChangedListener(textWatcher);
    }

    @Override
    protected View createActionBarView() {
        return getLayoutInflater().inflate(R.layout.action_bar_mainsearch, null);
    }

    void searchPlaces(final String keyword) {
        ((LocoApplication)getApplication()).getThreadPool().submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                // Three sources are tried in turn, each only when the one before gave no places:
                // the server's address URL, then the platform Geocoder with up to five matches,
                // then a second geocode URL.
                List<PlaceInfo> places = AddressParser.parseGeocodeResults(RemoteServer.getInstance().getAddressUrl(keyword));
                if (places==null || places.size()<=0) {
                    try {
                        List<Address> addresses = new Geocoder(SearchActivity.this).getFromLocationName(keyword, 5);
                        if (addresses != null && addresses.size() > 0) {
                            places = new ArrayList<PlaceInfo>();
                            for (int i=0; i<addresses.size(); i++) {
                                PlaceInfo place = new PlaceInfo();
                                place.fillFromAddress(addresses.get(i));
                                places.add(place);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (places == null || places.size() <= 0)
                        places = AddressParser.parseGeocodeLocation(RemoteServer.getInstance().getBaiduGeocodeUrl(keyword), keyword);
                }
                // Packs every non-null place as [lat,lng,distance] into one string. For two places
                // this first builds "(,[a,b,c],[d,e,f]", then replaceFirst drops the leading comma
                // and the closing bracket is appended. With no places it stays empty.
                String order = "";
                if (places!=null && places.size()>0) {
                    order = "(";
                    for (PlaceInfo place : places)
                        if (place!=null)
                            order += ",["+place.getLatitude()+","+place.getLongitude()+","+place.getDistance()+"]";
                    order = order.replaceFirst(",","")+")";
                }
                Logger.debug("Search", "on search, search type="+searchType);

                // Reads searchType when the job runs, so a type change between the click and the
                // run uses the new value. Types other than 0, 1, 3 and 5 post nothing.
                switch (searchType) {
                    case 0:
                        UserListRequest request1 = new UserListRequest();
                        request1.setOrder(order);
                        request1.setMode(11);
                        request1.setUser(keyword);
                        request1.setLimit(500L);
                        // This reply goes to the activity's onItemEvent code 50, where it is
                        // merged with the activity list, not straight to the fragment.
                        RequestHelper.postRequest(50, request1, SearchActivity.this);
                        // no break: the activity search below runs as well

                    case 1:
                        PartyListRequest request = new PartyListRequest(SearchActivity.this);
                        request.setListType(3);
                        request.setOrder(order);
                        request.setKey(keyword);
                        // The fragment is given the request and its codes before the post, so it
                        // is already configured when the reply, which is addressed to it, arrives.
                        sheetFragment.setRequest(request);
                        sheetFragment.setDataType(124);
                        sheetFragment.setSheetType(3);
                        RequestHelper.postRequest(124, request, sheetFragment);
                        break;

                    case 3:
                        UserListRequest request2 = new UserListRequest();
                        request2.setOrder(order);
                        request2.setMode(11);
                        request2.setUser(keyword);
                        sheetFragment.setRequest(request2);
                        sheetFragment.setDataType(50);
                        RequestHelper.postRequest(50, request2, sheetFragment);
                        break;

                    case 5:
                        InviteListRequest inviteRequest = new InviteListRequest();
                        inviteRequest.setOrder(order);
                        inviteRequest.setMode(2);
                        inviteRequest.setKey(keyword);
                        sheetFragment.setRequest(inviteRequest);
                        sheetFragment.setDataType(138);
                        RequestHelper.postRequest(138, inviteRequest, sheetFragment);
                        break;
                }
                return null;
            }
        });
    }

    @Override
    public void onItemEvent(int type) {

    }

    @Override
    public void onItemEvent(int type, Object data) {

    }

    @Override
    public void onItemEvent(int type, Object data, Object request) {
        // Only codes 144, hint replies, and 50, the user replies from a type-0 search, are handled
        // here; other codes are ignored.
        switch (type) {
            case 144:
                HotKeysRequest keyRequest = (HotKeysRequest) request;
                searchResult = (TagItem) data;
                // Replies flagged with an error change nothing on screen.
                if (!searchResult.hasError()) {
                    // A keyword means a typed-hint reply for the drop-down. No keyword means the
                    // initial request from onCreate, whose tags fill the tiled area instead.
                    if (StringUtil.isNotEmpty(keyRequest.getKeyword())) {
                        // Stale reply, for example from an earlier keyword or one cancelled by a
                        // search.
                        if (keyRequest != pendingHint) break;
                        resultsHolder.itemView.setVisibility(View.GONE);
                        results.clear();
                        results.addAll(searchResult.getSubTags());
                        adapter.notifyDataSetChanged();
                        popup.show();
                    } else {
                        resultsHolder.itemView.setVisibility(View.VISIBLE);
                        resultsHolder.bind(searchResult.getSubTags(), 0);
                    }
                }
                break;

            case 50:
                FriendList users = (FriendList) data;
                if (users != null) {
                    ArrayList<User> allUsers = users.getItems();
                    List<Object> items = new ArrayList<Object>();
                    if (allUsers != null)
                        if (allUsers.size() > 0 && searchType == 0) {
                            TypedItem formateditem = new TypedItem("相关用户", 17);
                            if (formateditem != null && StringUtil.isNotEmpty(formateditem.getText()))
                                items.add(formateditem);
                            TypedValue2 itemdata = new TypedValue2();
                            itemdata.setValue(allUsers);
                            itemdata.setType(103);
                            items.add(itemdata);
                            // Merging happens only while the sheet holds activity results (code
                            // 124). If the activity reply has not loaded yet, the sheet shows just
                            // the user section. When the loader is non-empty, a header and its
                            // party items follow the users.
                            if (sheetFragment.getDataType() == 124) {
                                if (sheetFragment.getLoader() != null && sheetFragment.getLoader().getCount() > 0) {
                                    TypedItem partyHeader = new TypedItem("相关活动", 17);
                                    if (partyHeader != null && StringUtil.isNotEmpty(partyHeader.getText()))
                                        items.add(partyHeader);
                                }
                                if (sheetFragment.getLoader() != null)
                                    items.addAll(((PartyList) sheetFragment.getLoader()).getItems());
                                sheetFragment.setData((List) items);
                            }
                        }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the hint list so its window does not stay attached after the activity ends.
        if (popup!=null) popup.dismiss();
    }
}
