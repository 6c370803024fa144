/*
 * Shows the comments on one item in a pull-to-refresh list and lets the user post, mention, copy
 * and delete them. onCreate reads the target from the Intent extras, builds the views and their
 * listeners, then requests the first page. Each server round-trip comes back through the
 * onItemEvent callbacks, keyed by the codes 21 (load list), 22 (save) and 13 (delete). Loaded
 * pages collect in commentData, which both the adapter and the send button's mention lookup read,
 * and a successful post resets the request to page 1 and reloads.
 */
package com.lorvara.spotter.controller;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.Comment;
import com.lorvara.spotter.datacenter.CommentList;
import com.lorvara.spotter.datacenter.DeleteCommentRequest;
import com.lorvara.spotter.datacenter.GetCommentRequest;
import com.lorvara.spotter.datacenter.SaveCommentRequest;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.dialog.OperationPopup;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

public class CommentsActivity extends BaseActivity implements ItemEventListener {

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EditText commentInput;
    ItemAdapter adapter;
    /**
     * Comments received so far, null until the first successful load; a response for a page above
     * 1 is merged into it with copyFrom, while page 1 replaces it.
     */
    CommentList commentData;
    /**
     * One reused list request: mode, thread id and target id are set once in onCreate, and
     * afterwards only its page number changes.
     */
    GetCommentRequest commentRequest;
    // comment bottom bar
    View bottomLayout, sendButton;
    /**
     * targetId comes from the "id" extra and authorId from "aurid"; both go out with every list
     * request and every save request.
     */
    String targetId, authorId;
    int commentType;
    boolean commentable;

    WaitingDialog loadingDialog;
    /**
     * Kept in a field so onBackPressed can close an open popup instead of leaving the screen.
     */
    OperationPopup menuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_comments);
        loadingDialog = new WaitingDialog(this);

        adapter = new ItemAdapter(this);
        Intent intent = getIntent();
        // When the caller omits these extras, the type defaults to 1 and commenting is allowed.
        commentType = intent.getIntExtra("commentType", 1);
        targetId = intent.getStringExtra("id");
        authorId = intent.getStringExtra("aurid");
        commentable = intent.getBooleanExtra("commentable", true);
        // initViews must run before initEvents, which attaches listeners to the views looked up
        // there.
        initViews();
        initEvents();
        commentRequest = new GetCommentRequest();
        commentRequest.setMode(commentType);
        commentRequest.setThreadId(targetId);
        commentRequest.setTargetId(authorId);
        RequestHelper.startRequest(21, commentRequest, this);
    }

    @Override
    protected View createActionBarView() {
        return getLayoutInflater().inflate(R.layout.action_bar_base, null);
    }

    /**
     *  initial views
     */
    void initViews(){

        backButton = (ImageView) findViewById(R.id.xivback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bottomLayout = findViewById(R.id.layout_bottom);
        commentInput = (EditText) findViewById(R.id.et_comment);
        sendButton = findViewById(R.id.iv_send);
        // With commenting off, the whole input bar is removed from layout, so no mention or send
        // is possible.
        if (commentable){
            bottomLayout.setVisibility(View.VISIBLE);
        }
        else
            bottomLayout.setVisibility(View.GONE);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // load more
                if (commentData != null && !commentData.canLoadMore()) {
                    // Only runs when a list is loaded and canLoadMore() returns false, taking the
                    // next page number from the last response; in every other case the spinner is
                    // stopped at once.
                    commentRequest.setPage(commentData.getNextPage());
                    RequestHelper.sendRequest(21, commentRequest, CommentsActivity.this);
                } else
                    refreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadMore() {
                // refresh
                commentRequest.setPage(1);
                // Page 1 makes the reply take the replace branch in onItemEvent rather than the
                // merge.
                RequestHelper.startRequest(21, commentRequest, CommentsActivity.this);
            }
        });
    }

    /**
     *   initial events
     */
    void initEvents(){

        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onClick(View view, Object data, int position) {
                Comment comment = (Comment) data;
                // The comment's author is the User returned by getAuthor().
                User author = comment.getAuthor();
                // Tapping a comment prefills "@name " with the cursor at the end; the send handler
                // later turns this prefix back into that author's id.
                commentInput.setText("@" + author.getDisplayName() + " ");
                commentInput.setSelection(commentInput.getText().toString().length());
                commentInput.requestFocus();
                DeviceUtils.showKeyboard(bottomLayout);
            }
        });

        adapter.setLongClickListener(new BaseViewHolder.LongClickListener() {
            @Override
            public boolean onLongClick(View view, Object data, int position) {
                final Comment comment = (Comment) data;
                final User author = comment.getAuthor();
                // A long press on an ImageView inside the row only prefills the mention; a long
                // press on any other view opens the copy/delete popup.
                if (view instanceof ImageView){
                    commentInput.setText("@" + author.getDisplayName() + " ");
                    commentInput.setSelection(commentInput.getText().toString().length());
                    commentInput.requestFocus();
                    DeviceUtils.showKeyboard(bottomLayout);
                }
                else{
                    // show operation menu
                    boolean isOwner = AppPreferences.getUrid(view.getContext()).equals(author.getUrid());
                    // The comment's owner gets two entries (copy as option 1, delete as option 2);
                    // anyone else gets only the copy entry.
                    int items = isOwner ? 2 : 1;
                    menuDialog = new OperationPopup(view.getContext(), items);

                    if (isOwner) {

                        menuDialog.setOption2Listener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The comment travels inside the request so the success handler
                                // can read it back and remove the same item from the adapter.
                                DeleteCommentRequest deleteRequest = new DeleteCommentRequest();
                                deleteRequest.setMode(commentType);
                                deleteRequest.setComment(comment);
                                RequestHelper.startRequest(13, deleteRequest, CommentsActivity.this);
                                menuDialog.dismiss();
                            }
                        });

                        menuDialog.setOption1Listener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Clipboard access is wrapped in try/catch; if it throws, the
                                    // popup stays open.
                                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    clip.setText(comment.getDisplayText());
                                    menuDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                    else{
                        menuDialog.setOption1Text(getString(R.string.copy));
                        menuDialog.setOption1Listener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    clip.setText(comment.getDisplayText());
                                    menuDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // The popup is shifted 100 dp to the right and raised by three quarters of the
                    // row height; for an 80 px tall row the y offset is -60 px.
                    int xOffset = CoordTransform.dpToPx(100.f, view.getContext());
                    menuDialog.showAsDropDown(view, xOffset, -view.getMeasuredHeight()*3/4);
                }
                return true;
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A negative dy means the list moved toward its top, and the keyboard is hidden
                // then.
                if (dy < 0){
                    DeviceUtils.hideKeyboard(commentInput);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local authorId shadows the field. It holds the mentioned user's id, or ""
                // when there is none, while the field is sent as aurOrHostId.
                String authorId = "";
                String content = commentInput.getText().toString();
                if (commentData != null){
                    ArrayList<Comment> comments = commentData.getComments();
                    if (comments != null){
                        // The first comment in list order whose author name the text starts with
                        // wins. For example, "@Ann hello" with a comment by Ann gives atUrid =
                        // Ann's urid and content "hello". replace() removes every "@Ann" in the
                        // text, not only the prefix.
                        for (Comment comment : comments){
                            User user = comment.getAuthor();
                            if (content.startsWith("@" + user.getDisplayName())){
                                authorId = user.getUrid();
                                content = content.replace("@" + user.getDisplayName(), "").trim();
                                break;
                            }
                        }
                    }
                }
                // A bare mention such as "@Ann " trims to empty, and nothing is sent.
                if (StringUtil.isNotEmpty(content)){
                    SaveCommentRequest saveRequest = new SaveCommentRequest();
                    saveRequest.setType(commentType);
                    saveRequest.setTargetId(targetId);
                    saveRequest.setAurOrHostId(CommentsActivity.this.authorId);
                    saveRequest.setAtUrid(authorId);
                    saveRequest.setContent(content);
                    RequestHelper.sendRequest(22, saveRequest, CommentsActivity.this);
                }
            }
        });

        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each touch-down schedules a jump to the last list item 500 ms later; returning
                // view.onTouchEvent keeps the EditText's own focus and cursor handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    commentInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    }, 500);
                }
                return view.onTouchEvent(motionEvent);
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button is visible only while the input holds text.
                if (StringUtil.isNotEmpty(commentInput.getText().toString())){
                    sendButton.setVisibility(View.VISIBLE);
                }
                else
                    sendButton.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onItemEvent(int opType) {
        // Only the save code (22) shows the waiting dialog; other codes do nothing here.
        switch (opType) {
            case 22:
                loadingDialog.show();
                break;
        }
    }

    /**
     * Success path for all three request codes; the dialog and the spinner are cleared first,
     * whatever the code.
     */
    @Override
    public void onItemEvent(int opType, Object response, Object request) {

        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        switch (opType) {
            case 21:
                CommentList commentList = (CommentList) response;
                if (!commentList.hasError()){
                    // A page above 1 is merged into the existing list. Page 1, or a first load,
                    // replaces commentData and is broadcast with message 4235.
                    if (commentData != null && commentList.getPage() > 1){
                        commentData.copyFrom(commentList);
                    }
                    else{
                        commentData = commentList;
                        HandlerRegistry.broadcastWithArgsAndObject(4235, 21, 0, commentList);
                    }
                    // The adapter always gets commentData's full list, not just the page that
                    // arrived.
                    adapter.setItems(commentData.getComments());
                    adapter.notifyDataSetChanged();
                    // The scroll target uses the size of the received page: a 20-item page scrolls
                    // to position 19.
                    recyclerView.scrollToPosition(commentList.size() - 1);
                }
                break;

            case 22:
                JsonModel jsonModel = (JsonModel) response;
                if (!jsonModel.hasError()){
                    commentInput.setText("");
                    commentInput.clearFocus();
                    DeviceUtils.hideKeyboard(bottomLayout);
                    HandlerRegistry.showToast(this, getString(R.string.comment_success));
                    // After a successful post, the list is reloaded from page 1.
                    commentRequest.setPage(1);
                    RequestHelper.startRequest(21, commentRequest, CommentsActivity.this);
                }
                else
                    HandlerRegistry.showToast(this, getString(R.string.comment_fail));
                break;

            case 13:
                JsonModel deleteModel = (JsonModel) response;
                if (!deleteModel.hasError()){
                    // The comment removed is the one stored in the delete request, and that same
                    // object is broadcast with message 4238.
                    DeleteCommentRequest deleteRequest = (DeleteCommentRequest) request;
                    adapter.removeItem(deleteRequest.getComment());
                    adapter.notifyDataSetChanged();
                    HandlerRegistry.broadcastWithArgsAndObject(4238, 21, 0, deleteRequest.getComment());
                    HandlerRegistry.showToast(this, getString(R.string.str_optsuccess));
                }
                else
                    HandlerRegistry.showToast(this, getString(R.string.str_opterror));
                break;
        }
    }

    @Override
    public void onItemEvent(int opType, Object request) {
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        HandlerRegistry.showToast(this, getString(R.string.neterror));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu popup, and only the next back leaves the screen.
        if (menuDialog != null && menuDialog.isShowing()){
            menuDialog.dismiss();
        }
        else{
            super.onBackPressed();
        }
    }
}
