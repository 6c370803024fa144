/*
 * Renders one entry in the message list. The entry's order code decides the icon, title, tip text,
 * whether the time, arrow and avatar mask are shown, and which screen a tap opens. Codes 2/5 and
 * 3/13 are grouped message sheets, 11 is a chat with one sender who is bound through the parent,
 * 40 and 100 are fixed chat channels, and 200–203 are shortcut entries. bind stores the sheet and
 * resets the per-row state that the click handlers and outside callers read through the getters.
 * The red dot follows state 1.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.StateIconDrawable;
import com.lorvara.spotter.controller.ChatActivity;
import com.lorvara.spotter.controller.FriendListActivity;
import com.lorvara.spotter.controller.HelpCenterActivity;
import com.lorvara.spotter.controller.MessageActivity;
import com.lorvara.spotter.controller.ShakeToSearchActivity;
import com.lorvara.spotter.controller.TraceAllActivity;
import com.lorvara.spotter.controller.UserCenterActivity;
import com.lorvara.spotter.datacenter.ChatMessage;
import com.lorvara.spotter.datacenter.MessageItem;
import com.lorvara.spotter.datacenter.RelationInfo;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.DateUtils;
import com.lorvara.util.FormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import org.json.JSONObject;

/**
 * 消息列表项
 */
public class MessageSheetViewHolder extends UserHolder2 {

    /**
     * Set by bind and read by the click and long-click handlers.
     */
    public MessageItem sheet;

    private TextView tipView;
    private TextView timeView;
    private TextView sheetNameView;
    private View redDot;
    View maskView;
    View arrowView;
    View frontLayout;
    View deleteView;
    View contentLayout;

    /**
     * Reset to true on every bind and set to false for orders 100, 40 and 200–203. Inside this
     * class it is read only through isClickable.
     */
    boolean clickable;

    /**
     * The front layout and delete view are exposed so that outside code can work with them.
     */
    public View getFrontLayout() {
        return frontLayout;
    }

    public View getDeleteView() {
        return deleteView;
    }

    public boolean isClickable() {
        return clickable;
    }

    public MessageSheetViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        // This does not call super.initViews; imageView is looked up further down instead.
        frontLayout = view.findViewById(R.id.layout_front);
        contentLayout = view.findViewById(R.id.layout_content);
        tipView = (TextView) view.findViewById(R.id.tv_tip);
        timeView = (TextView) view.findViewById(R.id.xtvtime);
        sheetNameView = (TextView) view.findViewById(R.id.tv_name);
        maskView = view.findViewById(R.id.iv_mask);
        redDot = view.findViewById(R.id.iv_red);
        arrowView = view.findViewById(R.id.iv_arrowright);
        deleteView = view.findViewById(R.id.tv_delete);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback does not stop navigation: the switch below runs every time.
                if (clickListener != null) {
                    clickListener.onItemClicked(v, sheet, getAdapterPosition());
                }

                // Example: order 13 opens MessageActivity with sheetType 3. Any code without a
                // case, including 100, opens the system-message chat with sheetType 100.
                switch (sheet.getOrder()) {
                    case 2:
                    case 5: {
                        Intent intent = new Intent(v.getContext(), MessageActivity.class);
                        intent.putExtra("sheetType", 2);
                        v.getContext().startActivity(intent);
                    }
                    break;
                    case 3:
                    case 13: {
                        Intent intent = new Intent(v.getContext(), MessageActivity.class);
                        intent.putExtra("sheetType", 3);
                        v.getContext().startActivity(intent);
                    }
                    break;
                    case 11: {
                        Intent intent = new Intent(v.getContext(), ChatActivity.class);
                        // The chat partner is the sender stored on the sheet.
                        intent.putExtra("user", sheet.getFromUser());
                        v.getContext().startActivity(intent);
                    }
                    break;
                    case 40: {
                        // 活动
                        Intent intent = new Intent(v.getContext(), ChatActivity.class);
                        // The channel is identified to ChatActivity by the sheetType extra,
                        // alongside a User with an empty id and a fixed label.
                        intent.putExtra("user", new User("", "活动消息"));
                        intent.putExtra("sheetType", 40);
                        v.getContext().startActivity(intent);
                    }
                    break;
                    case 200: {
                        // 联系人
                        Intent intent = new Intent(v.getContext(), FriendListActivity.class);
                        v.getContext().startActivity(intent);
                    }
                    break;
                    case 201: {
                        // 足迹
                        Intent intent = new Intent(v.getContext(), TraceAllActivity.class);
                        v.getContext().startActivity(intent);
                    }
                    break;
                    case 202: {
                        // 摇一摇
                        Intent intent = new Intent(v.getContext(), ShakeToSearchActivity.class);
                        v.getContext().startActivity(intent);
                    }
                    break;
                    case 203: {
                        // 帮助
                        Intent intent = new Intent(v.getContext(), HelpCenterActivity.class);
                        v.getContext().startActivity(intent);
                    }
                    break;
                    default: {
                        // 系统消息
                        Intent intent = new Intent(v.getContext(), ChatActivity.class);
                        intent.putExtra("user", new User("", "系统消息"));
                        intent.putExtra("sheetType", 100);
                        v.getContext().startActivity(intent);
                    }
                    break;
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    return longClickListener.onItemLongClicked(v, sheet, getAdapterPosition());
                }
                return false;
            }
        });

        imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only chat rows react to avatar taps. user is the inherited field, which here is
                // set only by the case-11 branch of bind. Ids of 0 or below open nothing.
                if (sheet.getOrder() == 11) {
                    if (user == null) return;
                    int id = FormatUtil.parseInt(user.getUrid());
                    if (id <= 0) return;

                    Intent intent = new Intent(v.getContext(), UserCenterActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("fromChat", user.isSelected());
                    v.getContext().startActivity(intent);
                }
            }
        });

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mask sits over the avatar for unrelated senders; forwarding the tap keeps
                // the avatar action working beneath it.
                imageView.performClick();
            }
        });
    }

    @Override
    public void bind(Object data, int index) {
        sheet = (MessageItem) data;
        // Holders are recycled, so the shared state is reset here and each case changes only what
        // differs. An order with no case below leaves the icon, name and tip as they were.
        clickable = true;
        arrowView.setVisibility(View.GONE);
        timeView.setVisibility(View.VISIBLE);
        // The mask stays hidden unless a chat row has an explicitly unrelated relation.
        maskView.setVisibility(View.GONE);

        switch (sheet.getOrder()) {
            case 100:
                ImageLoader.getInstance().displayImage("drawable://2130837834", imageView, imageOptions);
                sheetNameView.setText(sheetNameView.getContext().getString(R.string.system_msg));
                // Content that parses as a JSON object is not shown as text. Example: "{\"a\":1}"
                // gives an empty tip here, while plain "Hello" is shown as is.
                if (isJsonObject(sheet.getContentText())) {
                    tipView.setText("");
                } else {
                    tipView.setText(sheet.getContentText());
                }
                clickable = false;
                break;
            case 2:
            case 5:
                ImageLoader.getInstance().displayImage("drawable://2130837825", imageView, imageOptions);
                sheetNameView.setText(sheetNameView.getContext().getString(R.string.comments_msg));
                if (isJsonObject(sheet.getContentText())) {
                    // Structured content is replaced by a generic tip instead of being shown as
                    // raw JSON.
                    tipView.setText(tipView.getContext().getString(R.string.comments_tip));
                } else {
                    tipView.setText(sheet.getContentText());
                }
                break;
            case 3:
            case 13:
                ImageLoader.getInstance().displayImage("drawable://2130837828", imageView, imageOptions);
                sheetNameView.setText(sheetNameView.getContext().getString(R.string.spots_msg));
                if (isJsonObject(sheet.getContentText())) {
                    tipView.setText(tipView.getContext().getString(R.string.spots_tip));
                } else {
                    tipView.setText(sheet.getContentText());
                }
                break;
            case 40:
                ImageLoader.getInstance().displayImage("drawable://2130837831", imageView, imageOptions);
                sheetNameView.setText(sheetNameView.getContext().getString(R.string.party_msg));
                if (isJsonObject(sheet.getContentText())) {
                    tipView.setText("");
                } else {
                    tipView.setText(sheet.getContentText());
                }
                clickable = false;
                break;
            case 11:
                User sender = sheet.getFromUser();
                // Only this case hands the sender to the parent binder, which also sets the user
                // field that the avatar handler reads.
                super.bind(sender, index);
                sheetNameView.setText(sender.getDisplayName());
                // The flags are tested in this order and the first true one picks the tip; if none
                // holds, the raw content text is shown.
                if (sheet.isSystemNotice()) {
                    tipView.setText(tipView.getContext().getString(R.string.recommend_spot));
                } else if (sheet.isFriendAction()) {
                    if (sheet.getSubType() == 7) {
                        tipView.setText(tipView.getContext().getString(R.string.letter_newpost));
                    } else {
                        tipView.setText(tipView.getContext().getString(R.string.recommend_post));
                    }
                } else if (sheet.isPraise()) {
                    tipView.setText(tipView.getContext().getString(R.string.letter_photo));
                } else if (sheet.isCommentReply()) {
                    tipView.setText(tipView.getContext().getString(R.string.letter_emoji));
                } else if (sheet.isVisitAction()) {
                    tipView.setText(tipView.getContext().getString(R.string.letter_invite));
                } else if (sheet.isAnotherAction()) {
                    tipView.setText(tipView.getContext().getString(R.string.letter_invite_ack));
                } else if (sheet.isRateAction()) {
                    // 给了天气
                    String target = tipView.getContext().getString(R.string.you);
                    ChatMessage chat = new ChatMessage();
                    try {
                        chat.parseJson(new JSONObject(sheet.getContentText()));
                        if (!sender.getUrid().equals(chat.getFromUserId())) {
                            target = tipView.getContext().getString(R.string.him);
                        }
                    } catch (Exception e) {
                    }
                    tipView.setText(tipView.getContext().getString(R.string.message_giveweather, target));
                } else {
                    tipView.setText(sheet.getContentText());
                }

                RelationInfo relation = sheet.getRelation();
                // A null relation leaves the mask hidden; only a relation that is present but not
                // related shows it.
                if (relation != null && !relation.isRelated()) {
                    // The dp value is converted to pixels so that the drawable scales with screen
                    // density.
                    maskView.setBackgroundDrawable(new StateIconDrawable(0x80000000, 0xFFFFFFFF, CoordTransform.dpToPx(3.0F, maskView.getContext())));
                    maskView.setVisibility(View.VISIBLE);
                }
                break;
            case 200:
                ImageLoader.getInstance().displayImage("drawable://2130837826", imageView, imageOptions);
                sheetNameView.setText(sheetNameView.getContext().getString(R.string.contacts));
                clickable = false;
                // Shortcut entries 200–203 show the arrow and hide the time, and none of them can
                // be clicked according to the flag.
                arrowView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                tipView.setText(tipView.getContext().getString(R.string.contacts_tip));
                break;
            case 201:
                ImageLoader.getInstance().displayImage("drawable://2130837835", imageView, imageOptions);
                sheetNameView.setText(sheetNameView.getContext().getString(R.string.friendstrace));
                tipView.setText(tipView.getContext().getString(R.string.friendstrace_tip));
                clickable = false;
                arrowView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                break;
            case 202:
                ImageLoader.getInstance().displayImage("drawable://2130837833", imageView, imageOptions);
                sheetNameView.setText(sheetNameView.getContext().getString(R.string.shake));
                tipView.setText(tipView.getContext().getString(R.string.shake_tip));
                clickable = false;
                arrowView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                break;
            case 203:
                ImageLoader.getInstance().displayImage("drawable://2130837827", imageView, imageOptions);
                sheetNameView.setText(sheetNameView.getContext().getString(R.string.menu_help));
                clickable = false;
                arrowView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                tipView.setText(tipView.getContext().getString(R.string.help_tip));
                break;
            default:
                break;
        }

        // createdTime is in seconds. Multiplying by 1000L keeps the math in long: 3,000,000 s ×
        // 1000 = 3×10^9 ms, which is already past int's maximum of about 2.1×10^9. The text is set
        // even when timeView is hidden.
        timeView.setText(DateUtils.formatDateOrTime(new Date(sheet.getCreatedTime() * 1000L)));

        // State 1 shows the unread dot, and every other value hides it.
        if (sheet.getState() == 1) redDot.setVisibility(View.VISIBLE);
        else redDot.setVisibility(View.GONE);
    }

    /**
     * Returns true only for non-null text that parses as a JSON object. Null, plain text and
     * arrays such as "[1]" make the constructor throw or are skipped, and give false.
     */
    public static boolean isJsonObject(String content) {
        boolean result = false;
        try {
            if (content != null) {
                new JSONObject(content);
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
