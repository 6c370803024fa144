/*
 * Lists the items of one vote in a two-column grid, lets the user filter them by code or title,
 * and sends a vote when an open, unvoted item is tapped. The sheet fragment loads the list through
 * requestFactory with request type 150, and each loaded page updates the remaining vote count in
 * numText. A tap sends request 151, whose result arrives in onItemEvent. onItemEvent updates the
 * count and broadcasts message 4237, and messageListener then updates the matching adapter item
 * and redraws it. Filtering runs as a background task, which posts the matched list back to the
 * main thread for the fragment to show.
 */
package com.lorvara.spotter.club;

import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.PagedList;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.TaskExecutor;
import com.lorvara.spotter.controller.SheetActivity;
import com.lorvara.spotter.controller.SheetFragment;
import com.lorvara.spotter.datacenter.PagedGeoRequest;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VoteSheetActivity extends SheetActivity implements ItemEventListener {
    /**
     * Latest filter result; filterItems replaces it on the main thread and hands it to the
     * fragment.
     */
    ArrayList<VoteItem> filteredItems;
    String voteId;
    View rightLayout;
    /**
     * Read from the voteState extra with a default of 0; only the value 1 shows the right layout
     * in the action bar.
     */
    int voteState;
    TextView numText;

    private View searchButton;
    private EditText keywordEdit;

    Runnable searchRunnable;

    @Override
    public void initContentView() {
        setContentView(R.layout.ctrl_vote);
    }

    @Override
    public void loadIntentArgs() {
        // Set before the base method runs, so that method already sees list type 150.
        dataType = 150;

        voteId = getIntent().getStringExtra("Id");
        voteState = getIntent().getIntExtra("voteState", 0);

        super.loadIntentArgs();
    }

    /**
     * Scans the adapter items linearly for a VoteItem with this viId. Returns null for a null id
     * or when nothing matches.
     */
    public VoteItem findItemById(String viId) {
        if (viId != null) {
            List itemList = getSheetFragment().getAdapter().getItems();
            for (Object item : itemList) {
                if (item instanceof VoteItem && viId.equals(((VoteItem) item).getViId())) {
                    return (VoteItem) item;
                }
            }
        }
        return null;
    }

    @Override
    protected View createActionBarView() {
        return getLayoutInflater().inflate(R.layout.action_bar_vote, null);
    }

    @Override
    protected void bindActionBarViews() {
        super.bindActionBarViews();

        rightLayout= findViewById(R.id.layout_right);
        if (voteState == 1) {
            rightLayout.setVisibility(View.VISIBLE);
        } else {
            rightLayout.setVisibility(View.GONE);
        }

        numText = (TextView) findViewById(R.id.tv_num);
        searchButton = findViewById(R.id.iv_search);

        // Reads keywordEdit when it runs, not when it is created, so assigning keywordEdit a few
        // lines below is in time.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                String filterKeyword = keywordEdit.getText().toString();
                filterItems(filterKeyword);
            }
        };

        keywordEdit = (EditText) findViewById(R.id.et_keyword);
    }

    @Override
    protected void onSetup() {
        // Enter only hides the keyboard; returning false lets the key still reach the edit text's
        // normal handling.
        keywordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    DeviceUtils.hideKeyboard(keywordEdit);
                }
                return false;
            }
        });
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // The soft keyboard's search action runs the same filter as the search button.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    searchButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Debounces typing: each change cancels the pending filter and schedules a new one
                // 1000 ms later. Typing "ab" quickly therefore filters once, for "ab".
                keywordEdit.removeCallbacks(searchRunnable);
                keywordEdit.postDelayed(searchRunnable, 1000);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String filterKeyword = keywordEdit.getText().toString();
                filterItems(filterKeyword);
            }
        });
        itemClickListener = new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClick(View view, Object item,  int pos) {
                VoteItem vote = (VoteItem) item;
                // A vote is sent only for an unvoted item with state 1, and only while the count
                // shown in numText parses above zero.
                if (!vote.isVoted()) {
                    if (vote.getState() == 1) {
                        if (FormatUtil.parseInt(numText.getText().toString()) <= 0) {
                            HandlerRegistry.showToast(numText.getContext(), "你的剩余投票数已不足");
                        } else {
                            VoteRequest request = new VoteRequest();
                            request.setPvId(voteId);
                            // onItemEvent later reads the item id back from this request.
                            request.copyFrom(vote);
                            RequestHelper.getRequest(151, request, VoteSheetActivity.this);
                        }
                    }
                }
            }
        };
        messageListener = new SheetFragment.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                switch (msg.what) {
                    case 4237:
                        switch (msg.arg1) {
                            case 151:
                                VoteItem vote = (VoteItem) msg.obj;
                                if (vote != null) {
                                    VoteItem orig = findItemById(vote.getViId());
                                    // onItemEvent marks the broadcast item voted, so this branch
                                    // runs only for an item the adapter still shows as unvoted. A
                                    // repeated message for the same item finds both voted and is
                                    // skipped.
                                    if (orig != null && orig.isVoted() != vote.isVoted()) {
                                        orig.setVotes(vote.getVotes());
                                        orig.setVoted(true);
                                        numText.setText(vote.getVoteNum() + "");
                                        SheetFragment fragment = getSheetFragment();
                                        if (fragment != null) {
                                            // Looks up the item's position in the adapter's
                                            // current list so that only that cell is redrawn.
                                            int pos = fragment.getAdapter().getItems().indexOf(orig);
                                            fragment.notifyItemChanged(pos);
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                }
            }
        };
        requestFactory = new SheetFragment.RequestFactory() {
            @Override
            public PagedGeoRequest createRequest(ItemEventListener listener) {
                // Each page request carries this vote's id and order "2" and is sent as list type
                // 150.
                VoteListRequest request = new VoteListRequest();

                request.setPvId(voteId);

                request.setOrder("2");
                RequestHelper.getRequest(dataType, request, listener);
                return request;
            }
        };
        layoutManagerProvider = new SheetFragment.LayoutManagerProvider() {
            @Override
            public RecyclerView.LayoutManager createLayoutManager() {
                return new GridLayoutManager(VoteSheetActivity.this, 2);
            }
        };
        resultListener = new SheetFragment.ResultListener() {
            @Override
            public void onResult(PagedList result, Object extra) {
                // Each loaded page refreshes the remaining vote count from the response.
                if (result != null) {
                    VoteItemListResponse response = (VoteItemListResponse) result;
                    numText.setText(response.getVoteNum() + "");
                }
            }
        };
    }

    /**
     * Filters the full list held by the fragment's loader, not the list on screen, so every
     * keyword search starts from all items. An item matches if its code starts with the keyword or
     * its title contains it. For example, "12" matches code "123" and title "A12" but not code
     * "312". An empty keyword restores every item.
     */
    void filterItems(final String keyword) {
        final VoteItemListResponse response = (VoteItemListResponse) getSheetFragment().getLoader();
        if (response != null) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<VoteItem> matched = new ArrayList<>();
                    ArrayList<VoteItem> items = response.getItems();
                    if (StringUtil.isNotEmpty(keyword)) {
                        for (VoteItem item : items) {
                            if ((StringUtil.isNotEmpty(item.getCode()) && item.getCode().startsWith(keyword))
                                    || ((StringUtil.isNotEmpty(item.getTitle()) && item.getTitle().contains(keyword)))) {
                                matched.add(item);
                            }
                        }
                    } else {
                        matched.addAll(items);
                    }
                    // Posting through the edit text runs the adapter update on the main thread.
                    keywordEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            filteredItems = matched;
                            getSheetFragment().setData(filteredItems);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onItemEvent(int code) {

    }

    @Override
    public void onItemEvent(int code, Object result, Object extra) {
        switch (code) {
            case 151:
                VoteRequest request = (VoteRequest) extra;
                VoteItem vote = (VoteItem) result;
                // The item id is taken from the request so that messageListener can find the
                // original item by it.
                vote.setVoted(true);
                vote.setViId(request.getViId());

                // Only a successful vote updates the count and is broadcast. Error codes 1 and 2
                // show their own toasts, and any other error code shows nothing.
                if (!vote.hasError()) {
                    numText.setText(vote.getVoteNum() + "");
                    HandlerRegistry.broadcastWithArgsAndObject(4237, 151, 0, vote);
                } else if (vote.getErrorCode() == 1) {
                    HandlerRegistry.showToast(this, "已投票");
                } else if (vote.getErrorCode() == 2) {
                    HandlerRegistry.showToast(this, "未签到的活动不能投票");
                }

                break;
        }
    }

    @Override
    public void onItemEvent(int code, Object extra) {
        // Every failed request, whatever its code, shows the generic network error toast.
        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }

}
