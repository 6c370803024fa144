/*
 * Runs a one-to-one chat screen for the user passed in the intent: it loads message history in
 * pages, sends text, emoji and photo messages, and deletes or resends them. One
 * MessageSearchRequest is changed and resent for every page request. Its answer arrives in
 * onItemEvent, which merges the messages into two parallel stores: messages, the displayed list
 * that also holds date headers and the party card, and messageStore, which holds chat messages
 * only. Outgoing messages are added locally first and then updated by the save callbacks. Photos
 * go through UploadManager, whose per-photo callback posts the save. A Handler registered under
 * the activity's hash code receives events from other screens.
 */
package com.lorvara.spotter.controller;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ItemAdapter;
import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.callback.LayoutItem;
import com.lorvara.photoselector.model.PhotoItem;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.RequestHelper;
import com.lorvara.spotter.assembly.HolderType;
import com.lorvara.spotter.club.PartyDetail;
import com.lorvara.spotter.club.PartyInviteRequest;
import com.lorvara.spotter.commonview.PullRefreshLayout;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.DateHeaderItem;
import com.lorvara.spotter.datacenter.DrawableResource;
import com.lorvara.spotter.datacenter.MessageDeleteRequest;
import com.lorvara.spotter.datacenter.MessageSearchRequest;
import com.lorvara.spotter.datacenter.RelationInfo;
import com.lorvara.spotter.datacenter.SaveMessageRequest;
import com.lorvara.spotter.datacenter.SpotList;
import com.lorvara.spotter.datacenter.SpotPhoto;
import com.lorvara.spotter.datacenter.UploadJob;
import com.lorvara.spotter.datacenter.UploadManager;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.spotter.dialog.EmojiChooserPopup;
import com.lorvara.spotter.dialog.OperationPopup;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives every network result through the ItemEventListener callbacks: the three-argument
 * onItemEvent handles success and the two-argument one handles failure. Upload progress for photo
 * messages arrives through the UploadListener callbacks onItemDone and onAllDone.
 */
public class ChatActivity extends BaseActivity implements ItemEventListener, UploadManager.UploadListener
{
    User user;
    PartyDetail party;
    RelationInfo relation;
    int sheetType;

    PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    ItemAdapter messageAdapter;
    View sendButton;
    EditText inputEdit;
    View emojiButton;
    View plusButton;
    WaitingDialog loadingDialog;
    WaitingDialog progressDialog;
    Handler handler;
    TextView tipView;
    View moreButton;
    View bottomLayout;

    /**
     * The date anchors for header insertion. latestTime follows the newest loaded message and
     * earliestTime the oldest, and both are reset on a full reload.
     */
    Date earliestTime;
    Date latestTime;

    /**
     * Created once in onCreate and then reused, with its dirty flag, order flag and msId
     * overwritten before each page request. onItemEvent reads these flags back from the request
     * object to decide how to merge the result.
     */
    MessageSearchRequest messageQuery;
    /**
     * Set after any successful save. onDestroy then broadcasts event 4406 so other registered
     * handlers can refresh.
     */
    boolean messagesChanged;

    /**
     * The adapter's backing list. It mixes ChatMessage items with DateHeaderItem entries and, when
     * a party is present, the PartyDetail card, so its positions do not match messageStore
     * positions.
     */
    List<LayoutItem> messages;
    SpotList messageStore;
    /**
     * The most recent photo pick. The upload job index and each result's pos are positions in this
     * list, and each PhotoItem's tag links it to its ChatMessage.
     */
    List<PhotoItem> selectedPhotos;

    OperationPopup actionMenu;
    EmojiChooserPopup emojiDialog;
    /**
     * Keyed by identity, so the exact request object handed back in the delete callback finds the
     * message chosen at long-press, even if two requests compare equal.
     */
    Map<MessageDeleteRequest, ChatMessage> pendingDeletes = new IdentityHashMap<MessageDeleteRequest, ChatMessage>();

    UploadManager uploadManager;
    /**
     * Static, so it holds the chat partner's id only while this screen is resumed, and is null
     * after onPause.
     */
    public static String activeUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ctrl_chat);

        uploadManager = new UploadManager();
        uploadManager.setListener(this);

        loadingDialog = new WaitingDialog(this);
        progressDialog = new WaitingDialog(this);

        // Runs on the main thread. Event 5097 updates the upload progress text, while 4287 and
        // 4298 both close the chat.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 5097:
                        // Upload progress: arg1 of arg2 done
                        progressDialog.setMessage(getString(R.string.str_waiting_upload2) + " " + msg.arg1 + "/" + msg.arg2 + " " + getString(R.string.str_waiting));
                        break;
                    case 4287:
                        finish();
                        break;

                    case 4298:
                        finish();
                        break;

                    case 4406:
                        // New message from the user of this chat
                        if (null != msg.obj && user.getUrid().equals(msg.obj))
                        {
                            // Asks for messages newer than the loaded count. When nothing is
                            // loaded yet the offset is 0, which onItemEvent treats as a full
                            // reload that clears the lists and the relation.
                            messageQuery.setDirty(false);
                            messageQuery.setOrderFlag(true);
                            messageQuery.setMsId(messageStore.getLoadedCount());
                            RequestHelper.getRequest(91, messageQuery, ChatActivity.this);
                        }
                        break;
                }
            }
        };
        // Registered under hashCode so onDestroy can unregister the same key. Until then the
        // handler receives events posted through HandlerRegistry.
        HandlerRegistry.register(handler, hashCode());

        messages = new ArrayList<LayoutItem>();
        messageStore = new SpotList();

        // The intent must carry a "user" extra, because initViews and the initial query
        // dereference it right away. The "party" extra may be absent.
        user = getIntent().getParcelableExtra("user");
        sheetType = getIntent().getIntExtra("sheetType", 0);
        party = getIntent().getParcelableExtra("party");

        // initViews creates the adapter and finds the views that initListeners attaches to, so
        // this order is required, and setItems must follow both.
        initViews();
        initListeners();

        messageAdapter.setItems(messages);

        // A static value. It is set before any message is loaded so that ChatMessage instances
        // created later can compare against the signed-in user's id.
        ChatMessage.currentUserId = AppPreferences.getUrid(this);

        messageQuery = new MessageSearchRequest();
        messageQuery.setDirty(true);
        messageQuery.setType(sheetType);
        messageQuery.setRurid(user.getUrid());
        messageQuery.setOrderFlag(true);
        // msId 0 marks the first load: onItemEvent sees getMsId() == 0 and clears both stores,
        // both date anchors and takes the relation from the response.
        messageQuery.setMsId(0);

        RequestHelper.getRequest(91, messageQuery, this);
    }

    @Override
    protected View createActionBarView()
    {
        return getLayoutInflater().inflate(R.layout.action_bar_chat, null);
    }

    void initViews()
    {
        super.bindActionBarViews();

        titleView.setText(user.getDisplayName());
        titleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the profile only when the id parses to a positive number. For ids that
                // parse to 0 or below the title click does nothing.
                if (FormatUtil.parseInt(user.getUrid()) > 0)
                {
                    Intent intent = new Intent(v.getContext(), UserCenterActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("fromChat", true);
                    v.getContext().startActivity(intent);
                }
            }
        });

        moreButton = findViewById(R.id.iv_more);
        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(v.getContext(), UserRelationActivity.class);
                intent.putExtra("user", user);
                intent.putExtra("relation", relation);
                // The result comes back as request code 33 in onActivityResult, which reads the
                // updated relation and shows or hides tipView.
                startActivityForResult(intent, 33);
            }
        });
        tipView = (TextView) findViewById(R.id.tv_tip);

        tipView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                moreButton.performClick();
            }
        });

        refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        messageAdapter = new ItemAdapter(this);
        recyclerView.setAdapter(messageAdapter);

        bottomLayout = findViewById(R.id.layout_bottom);
        // Any nonzero sheet type hides the whole input bar, so that chat becomes read-only on this
        // screen.
        if (sheetType != 0)
        {
            bottomLayout.setVisibility(View.GONE);
        }
        sendButton = findViewById(R.id.iv_send);

        inputEdit = (EditText) findViewById(R.id.edittext);
        emojiButton = findViewById(R.id.iv_emoji);
        plusButton = findViewById(R.id.iv_plus);
    }

    void initListeners()
    {
        messageAdapter.setLongClickListener(new BaseViewHolder.LongClickListener()
        {
            @Override
            public boolean onLongClick(final View v, final Object item, final int position)
            {
                // The adapter only attaches this listener to chat message rows, so the cast
                // assumes the long-pressed item is a ChatMessage.
                final ChatMessage message = (ChatMessage) item;
                if (null != actionMenu)
                    actionMenu.dismiss();
                Context ctx = v.getContext();

                // Text messages offer copy and delete, others only delete
                if (message.getType() == 0)
                {
                    actionMenu = new OperationPopup(ctx, 2);
                    actionMenu.setOption1Listener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            try
                            {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(message.getContentText());
                                actionMenu.dismiss();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    actionMenu.setOption2Listener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            MessageDeleteRequest req = new MessageDeleteRequest();
                            // Records the adapter position at long-press time. The success handler
                            // does not use it, and instead looks the message up again, because
                            // inserts or deletes may shift positions before the reply.
                            req.setOp(position);
                            req.setMessageIds(((ChatMessage)item).getMessageId());
                            // This entry is removed when the delete succeeds. onItemEvent uses the
                            // request object to get back this exact message.
                            pendingDeletes.put(req, (ChatMessage) item);
                            RequestHelper.getRequest(92, req, ChatActivity.this);
                            actionMenu.dismiss();
                        }
                    });
                }
                else
                {
                    actionMenu = new OperationPopup(ctx, 1);
                    actionMenu.setOption1Listener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            MessageDeleteRequest req = new MessageDeleteRequest();
                            req.setOp(position);
                            req.setMessageIds(((ChatMessage)item).getMessageId());
                            pendingDeletes.put(req, (ChatMessage) item);
                            RequestHelper.getRequest(92, req, ChatActivity.this);
                            actionMenu.dismiss();
                        }
                    });
                }
                // Shifts the popup 100 dp to the right and lifts it by three quarters of the row
                // height. For example, an 80 px row gives a vertical offset of -60 px.
                int xoffset = CoordTransform.dpToPx(100f, v.getContext());
                actionMenu.showAsDropDown(v, xoffset, -v.getMeasuredHeight() * 3 / 4);
                return true;
            }
        });

        messageAdapter.setItemClickListener(new BaseViewHolder.ClickListener()
        {
            @Override
            public void onClick(final View v, final Object item, int position)
            {
                // Taps only act on messages whose send failed, and on the party card. Taps on
                // other rows are ignored.
                if (null != item && item instanceof ChatMessage)
                {
                    final ChatMessage message = (ChatMessage) item;
                    if (null != message && message.isSendFailed())
                    {
                        // Emoji (17) and text (0) messages are resent directly
                        if (message.getType() == 17
                                || message.getType() == 0)
                        {
                            // Sets direction 1, the same value a fresh send uses, so the row shows
                            // as in-flight again before the retry starts.
                            message.setDirection(1);
                            messageAdapter.notifyItemChanged(messageAdapter.indexOfItem(message));

                            SaveMessageRequest req = new SaveMessageRequest();
                            // The same ChatMessage instance is attached as the extra, so the save
                            // callbacks update the existing row instead of adding a new one.
                            req.setExtra(message);
                            req.setType(message.getType());
                            req.setReceiverUrid(user.getUrid());
                            req.setReceiverUser(user.getUsername());
                            req.setContent(message.getContentText());
                            RequestHelper.postToBackgroundQueue(94, req, ChatActivity.this);
                        }
                        else if (message.getType() == 16)
                        {
                            // Only photos from the current selectedPhotos can be retried. If the
                            // message is not tagged on any photo in that list, indexOfMessage
                            // returns -1 and nothing happens.
                            int pos = indexOfMessage(message);
                            if (pos != -1 && null != selectedPhotos)
                            {
                                message.setDirection(1);
                                messageAdapter.notifyItemChanged(messageAdapter.indexOfItem(message));

                                // Upload the photo again
                                PhotoItem photoItem = selectedPhotos.get(pos);
                                boolean uploadOri;

                                try
                                {
                                    SpotPhoto spotPhoto = new SpotPhoto();
                                    spotPhoto.parseJson(new JSONObject(message.getContentText()));
                                    // The original-size choice is read back from the message's own
                                    // JSON content. A content string that does not parse falls
                                    // back to false, meaning no original upload.
                                    uploadOri = spotPhoto.getOrisize() > 0;
                                }
                                catch (Exception e)
                                {
                                    uploadOri = false;
                                }
                                // The job index is the photo's position in selectedPhotos, which
                                // onItemDone gets back as result.pos to find the same PhotoItem
                                // and message.
                                uploadManager.submit(new UploadJob(pos, photoItem.getPath(), photoItem.getRotation(), uploadOri));
                            }
                        }
                    }
                }
                else if (null != item && item instanceof PartyDetail && party == item)
                {
                    // Runs only when the tapped item is the same object as this screen's party. On
                    // success, onItemEvent reloads newer messages so the invite appears.
                    PartyInviteRequest req = new PartyInviteRequest();
                    req.setPartyId(party.getPartyId() + "");
                    req.setHostUrid(party.getHost().getUrid());
                    req.setInviteUser(user);
                    RequestHelper.postRequest(137, req, ChatActivity.this);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.RefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull-down loads older history. Order flag false plus the first id makes
                // onItemEvent insert results at the top of the list.
                messageQuery.setDirty(false);
                messageQuery.setOrderFlag(false);
                messageQuery.setMsId(messageStore.getFirstId());
                RequestHelper.getRequest(91, messageQuery, ChatActivity.this);
            }

            @Override
            public void onLoadMore()
            {
                // Load-more asks for newer messages from the loaded count. onItemEvent appends
                // them and removes any duplicates already present.
                messageQuery.setDirty(false);
                messageQuery.setOrderFlag(true);
                messageQuery.setMsId(messageStore.getLoadedCount());
                RequestHelper.getRequest(91, messageQuery, ChatActivity.this);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // A negative dy means the list moved toward older messages, and the keyboard is
                // hidden then so it does not cover the history being read.
                if (dy < 0)
                    DeviceUtils.hideKeyboard(inputEdit);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Empty or whitespace-only input shows a toast and nothing is sent.
                if (!StringUtil.hasContent(inputEdit.getText().toString()))
                {
                    HandlerRegistry.showToast(v.getContext(), getString(R.string.saveerr2));
                }
                else
                {
                    ChatMessage msg;

                    {
                        msg = new ChatMessage();
                        msg.setFromUserId(AppPreferences.getUrid(ChatActivity.this));
                        msg.setFromUser(AppPreferences.getUsername(ChatActivity.this));
                        msg.setFromNickname(AppPreferences.getNickname(ChatActivity.this));
                        msg.setContent(inputEdit.getText().toString());
                        msg.setDirection(1);

                        // The message is added to both stores and shown before the server confirms
                        // it. The save callback then updates this same object in place.
                        messageStore.add(msg);
                        messages.add(msg);
                        messageAdapter.notifyItemInserted(messageAdapter.indexOfItem(msg));
                        recyclerView.scrollToPosition(messages.size() - 1);

                        SaveMessageRequest saveMessageRequest = new SaveMessageRequest();
                        saveMessageRequest.setExtra(msg);
                        saveMessageRequest.setReceiverUrid(user.getUrid());
                        saveMessageRequest.setReceiverUser(user.getUsername());
                        // The content is read from the field again here, before the field is
                        // cleared, so this must stay ahead of setText.
                        saveMessageRequest.setContent(inputEdit.getText().toString());
                        RequestHelper.postToBackgroundQueue(94, saveMessageRequest, ChatActivity.this);

                        inputEdit.setText("");
                    }
                }
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ChatActivity.this, PhotoSelectorActivity.class);
                intent.putExtra("onlyImage", true);
                startActivityForResult(intent, 26);
            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup and its listener are created on the first tap and reused afterwards.
                // Each chosen emoji becomes a type 17 message whose content is the
                // DrawableResource JSON.
                if (emojiDialog == null)
                {
                    emojiDialog = new EmojiChooserPopup(ChatActivity.this);
                    emojiDialog.setListener(new BaseViewHolder.ClickListener()
                    {
                        @Override
                        public void onClick(View v, Object item, int position)
                        {
                            ChatMessage msg = new ChatMessage();
                            msg.setType(17);
                            msg.setFromUserId(AppPreferences.getUrid(ChatActivity.this));
                            msg.setFromUser(AppPreferences.getUsername(ChatActivity.this));
                            msg.setFromNickname(AppPreferences.getNickname(ChatActivity.this));
                            msg.setContent(((DrawableResource) item).toJson().toString());
                            msg.setDirection(1);

                            messageStore.add(msg);
                            messages.add(msg);
                            messageAdapter.notifyItemInserted(messageAdapter.indexOfItem(msg));
                            recyclerView.scrollToPosition(messages.size() - 1);

                            SaveMessageRequest saveMessageRequest = new SaveMessageRequest();
                            saveMessageRequest.setExtra(msg);
                            saveMessageRequest.setType(17);
                            saveMessageRequest.setReceiverUrid(user.getUrid());
                            saveMessageRequest.setReceiverUser(user.getUsername());
                            saveMessageRequest.setContent(((DrawableResource) item).toJson().toString());
                            RequestHelper.postToBackgroundQueue(94, saveMessageRequest, ChatActivity.this);
                            emojiDialog.dismiss();
                        }
                    });
                }
                emojiDialog.showAbove(bottomLayout);
            }
        });

        inputEdit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Half a second after a touch down, the list scrolls to the last adapter item, so
                // the newest message stays in view once the input takes focus.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    inputEdit.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                    }, 500);
                }
                // Hands the event back to the EditText's own handling, so cursor placement and
                // focus still work normally.
                return v.onTouchEvent(event);
            }
        });

        inputEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        inputEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Only one of the two buttons is visible at a time: send while trimmed text
                // exists, plus (photo pick) otherwise.
                if (inputEdit.getText().toString().trim().length() > 0)
                {
                    plusButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    plusButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Published while this chat is in the foreground and cleared again in onPause.
        activeUserId = user.getUrid();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        activeUserId = null;
    }

    /**
     * Finds a photo message by identity against each photo's tag. It returns -1 for null input, an
     * empty selection or no match, and the caller treats -1 as "cannot retry".
     */
    int indexOfMessage(ChatMessage message)
    {
        if (null == message || null == selectedPhotos || selectedPhotos.size() == 0)
            return -1;
        for (int i = 0; i < selectedPhotos.size(); i++)
        {
            if (message == selectedPhotos.get(i).getTag())
                return i;
        }
        return -1;
    }

    /**
     * Creates one type 16 message per selected photo, in selection order, and starts its upload.
     * Each photo's tag links to its message and each job's index to its position, which onItemDone
     * relies on to match results.
     */
    void sendSelectedPhotos(boolean uploadOri)
    {
        if (null == selectedPhotos || selectedPhotos.size() == 0)
            return;
        // Clears cancelled or empty jobs left from earlier batches before the new jobs are queued.
        uploadManager.removeCancelledOrEmpty();

        // Send messages of photos
        for (int i = 0; i < selectedPhotos.size(); i++)
        {
            PhotoItem photoItem = selectedPhotos.get(i);
            // Update UI
            ContentItem ci = ContentItem.createFromPhotoFlag(photoItem, uploadOri);
            ChatMessage msg = new ChatMessage();
            msg.setType(16);
            msg.setFromUserId(AppPreferences.getUrid(ChatActivity.this));
            msg.setFromUser(AppPreferences.getUsername(ChatActivity.this));
            msg.setFromNickname(AppPreferences.getNickname(ChatActivity.this));
            msg.setContent(ci.toJson().toString());
            msg.setDirection(1);

            {
                messageStore.add(msg);
                messages.add(msg);
                messageAdapter.notifyItemInserted(messageAdapter.indexOfItem(msg));
                recyclerView.scrollToPosition(messages.size() - 1);
            }
            // Must be set before submit, because onItemDone reads this tag to find the message
            // once the upload returns.
            photoItem.setTag(msg);
            uploadManager.submit(new UploadJob(i, photoItem.getPath(), photoItem.getRotation(), uploadOri));
        }

        // When every queued task is already done at this point, no later callback would finish the
        // batch, so onAllDone is called directly.
        if (uploadManager.getTaskCount() > 0 && uploadManager.getCompletedCount() == uploadManager.getTaskCount())
        {
            onAllDone();
        }
    }

    /**
     * Returns a header to place next to msg, or null when none is needed, and moves the matching
     * anchor to msg's time whenever a header is made. It uses latestTime for newer loads and
     * earliestTime for older loads, so the two directions track separate boundaries.
     */
    DateHeaderItem createTimeTip(ChatMessage msg, boolean newerMessages)
    {
        DateHeaderItem timeTip = null;
        if (null != msg)
        {
            // The created time is in seconds and is multiplied by 1000 to get the milliseconds
            // Date expects.
            Date msgTime = new Date(msg.getCreatedTime() * 1000);

            // A header is made in three cases: when this is the first message of the direction,
            // when the day changes, or when both messages are from today and more than 300000 ms
            // apart. For example, messages at 10:00 and 10:06 today are 360000 ms apart, so a
            // header is made.
            if (newerMessages)
            {
                if (null == latestTime)
                {
                    timeTip = new DateHeaderItem();
                    timeTip.setDate(msgTime);
                    latestTime = msgTime;
                }
                else if (!DateUtils.isSameDay(latestTime, msgTime))
                {
                    timeTip = new DateHeaderItem();
                    timeTip.setDate(msgTime);
                    latestTime = msgTime;
                }
                else if (DateUtils.isToday(latestTime) && DateUtils.millisBetween(msgTime, latestTime) > 300000)
                {
                    // Within today and greater than 5 minutes is shown
                    timeTip = new DateHeaderItem();
                    timeTip.setDate(msgTime);
                    latestTime = msgTime;
                }
            }
            else
            {
                if (null == earliestTime)
                {
                    timeTip = new DateHeaderItem();
                    timeTip.setDate(msgTime);
                    earliestTime = msgTime;
                }
                else if (!DateUtils.isSameDay(earliestTime, msgTime))
                {
                    timeTip = new DateHeaderItem();
                    timeTip.setDate(msgTime);
                    earliestTime = msgTime;
                }
                else if (DateUtils.isToday(earliestTime) && DateUtils.millisBetween(earliestTime, msgTime) > 300000)
                {
                    // Within today and greater than 5 minutes is shown
                    timeTip = new DateHeaderItem();
                    timeTip.setDate(msgTime);
                    earliestTime = msgTime;
                }
            }
        }
        return timeTip;
    }

    @Override
    public void onBackPressed()
    {

        // Each back press closes only one thing, in this order: the action popup, then the emoji
        // popup, then pending uploads. The screen is left only when none of these remain.
        if (null != actionMenu && actionMenu.isShowing())
        {
            actionMenu.dismiss();
        }
        else if (null != emojiDialog && emojiDialog.isShowing())
        {
            emojiDialog.dismiss();
        }
        else if (uploadManager.hasPendingResults())
        {
            uploadManager.cancelAll();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case 26:
                if (resultCode == RESULT_OK)
                {
                    // Replaces the previous selection, so photo messages from earlier picks can no
                    // longer be found for retry.
                    selectedPhotos = photoSelection.getSelectedPhotos();
                    boolean uploadOri = false;
                    if (null != data)
                        uploadOri = data.getBooleanExtra("uploadOrigin", false);
                    sendSelectedPhotos(uploadOri);
                }
                break;
            case 33:
                if (resultCode == RESULT_OK && data != null)
                {
                    relation = data.getParcelableExtra("relation");
                    // The tip is hidden when no relation was returned or the users are already
                    // related.
                    if (null == relation || relation.isRelated())
                    {
                        tipView.setVisibility(View.GONE);
                    }
                    else
                    {
                        tipView.setVisibility(View.VISIBLE);
                    }
                }
                break; 
        }
    }

    @Override
    public void onItemEvent(int requestCode)
    {
    }

    @Override
    public void onItemEvent(int requestCode, Object response, Object request)
    {
        // Runs for every successful request: the loading dialog and the pull-refresh spinner are
        // reset whatever the request code was.
        loadingDialog.dismiss();
        refreshLayout.setRefreshing(false);

        switch (requestCode)
        {
            case 137:
                if (!((JsonModel)response).hasError())
                {
                    messageQuery.setDirty(false);
                    messageQuery.setOrderFlag(true);
                    messageQuery.setMsId(messageStore.getLoadedCount());
                    RequestHelper.getRequest(91, messageQuery, this);
                }
                else
                {
                    HandlerRegistry.showToast(this, getString(R.string.party_msg_invite_fail));
                }
                break;
            case 91:
                SpotList chatSheet = (SpotList) response;

                // Reads the flags from the request that produced this response rather than from
                // messageQuery, which may already have been changed for a later request.
                boolean clearHistory = ((MessageSearchRequest) request).getMsId() == 0;
                boolean newerMessages = ((MessageSearchRequest) request).isOrdered();
                // A full reload always needs a whole-list refresh. Duplicates removed below also
                // set this, because removals shift positions that a range insert cannot describe.
                boolean contentChanged = clearHistory;
                int i = 0;

                if (!chatSheet.hasError())
                {
                    if (clearHistory)
                    {
                        relation = chatSheet.getRelation();
                        messageStore.clearItems();
                        messages.clear();
                        latestTime = null;
                        earliestTime = null;
                    }

                    if (newerMessages)
                    {
                        // Ensure message consistency
                        for (ChatMessage m : chatSheet.getMessages())
                        {
                            ChatMessage oldMsg = messageStore.findById(m.getMessageId());
                            if (null != oldMsg)
                            {
                                messages.remove(oldMsg);
                                messageStore.removeItem(oldMsg);
                                contentChanged = true;
                            }
                        }
                    }

                    // The variable i counts every item added to messages, headers included, so the
                    // adapter notification covers the exact range.
                    for (ChatMessage msg : chatSheet)
                    {
                        DateHeaderItem timeTip = createTimeTip(msg, newerMessages);
                        if (newerMessages)
                        {
                            if (null != timeTip)
                            {
                                messages.add(timeTip);
                                ++i;
                            }
                            messages.add(msg);
                            ++i;
                        }
                        else
                        {
                            // Older messages are inserted at index 0 one by one, with the header
                            // put in above its message. This means the last message in the sheet
                            // ends up at the top.
                            messages.add(0, msg);
                            ++i;
                            if (null != timeTip)
                            {
                                messages.add(0, timeTip);
                                ++i;
                            }
                        }
                    }

                    if (newerMessages)
                    {
                        messageStore.addItems(chatSheet.getMessages());
                    }
                    else
                    {
                        // The sheet is reversed before addAllFirst, to match the front insertion
                        // done for the displayed list above.
                        chatSheet.reverse();
                        messageStore.addAllFirst(chatSheet.getMessages());
                    }

                    // For newer loads the new items are at the tail. For example, 3 messages with
                    // 2 headers give i = 5, and on a 20-item list start = 15, so positions 15 to
                    // 19 are reported. Older loads insert at 0.
                    int start = 0;
                    if (newerMessages)
                        start = messages.size() - i;
                    if (contentChanged)
                    {
                        // The party card is moved to the end of the list on whole-list refreshes
                        // only. Range inserts leave it where it was.
                        if (party != null)
                        {
                            party.setViewType(HolderType.PartyThumbWithInvite);
                            messages.remove(party);
                            messages.add(party);
                        }
                        messageAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        messageAdapter.notifyItemRangeInserted(start, i);
                    }

                    // Newer loads jump to the bottom. Older loads jump to index i - 1, the last
                    // inserted item, so the view stays at the join between old and new content.
                    if (newerMessages)
                        recyclerView.scrollToPosition(messages.size() - 1);
                    else if (i > 0)
                        recyclerView.scrollToPosition(i - 1);

                    // The relation here is either the one taken from a full reload or the one kept
                    // from before, and it sets the tip's visibility.
                    if (null != relation && !relation.isRelated())
                        tipView.setVisibility(View.VISIBLE);
                    else
                        tipView.setVisibility(View.GONE);
                }
                break;
            case 92:
                if (!((JsonModel)response).hasError())
                {
                    MessageDeleteRequest delReq = ((MessageDeleteRequest)request);
                    // The message recorded for this request at long-press is used, and its
                    // current position is looked up when the delete succeeds.
                    ChatMessage msg = pendingDeletes.remove(delReq);
                    int delPos = messageAdapter.indexOfItem(msg);
                    // Pending requests tied to the deleted message are cancelled before it leaves
                    // both stores. The adapter is notified only when the message was still shown.
                    RequestHelper.cancelRequests(msg);
                    messageStore.removeItem(msg);
                    messageAdapter.removeItem(msg);
                    if (delPos != -1)
                        messageAdapter.notifyItemRemoved(delPos);
                }
                break;
            case 94:
            case 95:
                // Code 94 covers text and emoji saves and 95 covers photo saves after upload. Both
                // carry the local ChatMessage as the extra.
                ChatMessage reply = (ChatMessage) response;
                if (!reply.hasError())
                {
                    final SaveMessageRequest req = (SaveMessageRequest) request;
                    final ChatMessage msg = (ChatMessage) req.getExtra();
                    // The server's id and the local clock, in seconds, are written into the
                    // already-displayed message, and direction 0 ends the in-flight state.
                    msg.setCreatedTime(DateUtils.currentTimeMillis() / 1000);
                    msg.setMessageId(reply.getMessageId());
                    msg.setDirection(0);

                    int position = messageAdapter.indexOfItem(msg);
                    messageAdapter.notifyItemChanged(position);

                    // For photos, the content that was saved, which was built from the upload
                    // result, replaces the local-preview content 100 ms after the row refresh is
                    // requested.
                    if (req.getType() == 16)
                    {
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                msg.setContent(req.getContent());
                            }
                        }, 100);
                    }
                    messagesChanged = true;
                }
                break;
        }
    }

    @Override
    public void onItemEvent(int requestCode, Object request)
    {
        loadingDialog.dismiss();
        refreshLayout.setRefreshing(false);

        // Any failure shows the network-error toast, and both dialogs are reset as on success.
        HandlerRegistry.showToast(ChatActivity.this, getString(R.string.neterror));

        switch (requestCode)
        {
            case 94:
            case 95:
                SaveMessageRequest req = (SaveMessageRequest) request;
                final ChatMessage msg = (ChatMessage) req.getExtra();
                if (null != msg)
                {
                    // Direction -1 marks the message as failed, and the row is redrawn. A later
                    // tap goes through the resend path in the item click listener.
                    msg.setDirection(-1);
                    messageAdapter.notifyItemChanged(messageAdapter.indexOfItem(msg));
                }
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The handler is unregistered before the broadcast, so this screen does not receive its
        // own event 4406.
        HandlerRegistry.unregister(hashCode());
        if (messagesChanged)
            HandlerRegistry.broadcastEmpty(4406);
        // Upload work and the shared background queue are stopped here, so saves still in flight
        // will not reach this activity.
        uploadManager.shutdown();

        RequestHelper.getBackgroundQueue().stop();
    }

    @Override
    public void onItemDone(final com.lorvara.spotter.datacenter.PhotoItem result, final int doneCount)
    {
        // The result's pos must index the current selectedPhotos. Results that fall outside the
        // list, or arrive after the selection became null, are dropped.
        if (null != result && null != selectedPhotos)
        {
            final int pos = result.pos;
            if (pos >= 0 && pos < selectedPhotos.size())
            {
                final PhotoItem photoItem = selectedPhotos.get(pos);
                // An upload that reports a nonzero original size but no URL is treated as failed.
                // Its message is marked -1 and the failed job is removed from the manager.
                if (result.getOriSize() != 0 && !StringUtil.hasContent(result.url))
                {
                    // Send failed
                    final ChatMessage msg = (ChatMessage) photoItem.getTag();
                    msg.setDirection(-1);

                    uploadManager.removeFailed();
                    // The adapter refresh is moved to the UI thread, because this callback may
                    // arrive on an upload thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            messageAdapter.notifyItemChanged(messageAdapter.indexOfItem(msg));
                        }
                    });
                }
                else
                {
                    // The saved content is built from the upload result and the whole selection,
                    // and the save uses request code 95. The success handler then copies this
                    // content into the message.
                    ContentItem ci = ContentItem.createFromPhotoList(result, selectedPhotos);
                    // Do save
                    SaveMessageRequest saveMessageRequest = new SaveMessageRequest();
                    saveMessageRequest.setExtra(photoItem.getTag());
                    saveMessageRequest.setType(16);
                    saveMessageRequest.setReceiverUrid(user.getUrid());
                    saveMessageRequest.setReceiverUser(user.getUsername());
                    saveMessageRequest.setContent(ci.toJson().toString());
                    RequestHelper.postToBackgroundQueue(95, saveMessageRequest, ChatActivity.this);
                }
            }
        }
    }

    @Override
    public void onAllDone()
    {
        // Posted through the main-thread handler, because the dialog and button can only be
        // touched on the UI thread and this callback may run elsewhere.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                progressDialog.dismiss();
                sendButton.setEnabled(true);
            }
        });
    }
}
