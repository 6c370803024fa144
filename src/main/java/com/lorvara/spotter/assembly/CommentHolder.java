/*
 * Binds one Comment into a list row: the author's name, a relative time and a description. The
 * description is either the comment's own text or text built from its content items, with a
 * colored mention prefix. The views looked up in initViews must exist before bind runs. The click
 * handlers read the comment and position fields at click time, so they act on whatever bind stored
 * last. Name taps open UserCenterActivity, and other taps go to the inherited click and long-click
 * listeners.
 */
package com.lorvara.spotter.assembly;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.UserCenterActivity;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.Comment;
import com.lorvara.spotter.datacenter.ContentItem;
import com.lorvara.spotter.datacenter.User;
import com.lorvara.util.DateUtils;
import com.lorvara.util.StringUtil;

import java.sql.Date;
import java.util.List;

public class CommentHolder extends ImageBaseHolder {

    private TextView nameView;
    private TextView descriptionView;
    TextView timeView;
    /**
     * Most recently bound comment. The click handlers read it and RatedCommentHolder reads its
     * rating, so it must be set by bind before either runs.
     */
    protected Comment comment;
    public static int layoutId = R.layout.item_comment_simple;
    /**
     * Adapter position from the latest bind, passed to both listener callbacks.
     */
    int position;

    public CommentHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View rootView) {
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_description);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The author passed to UserCenterActivity comes from getAuthor().
            	User author = comment.getAuthor();
                Intent intent = new Intent(view.getContext(), UserCenterActivity.class);
                intent.putExtra("user", author);
                view.getContext().startActivity(intent);
            }
        });
        nameView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
			    // With no listener this returns false, so a long press on the name is not
			    // consumed.
			    if (longClickListener != null) {
                    return longClickListener.onItemLongClicked(itemView, comment, CommentHolder.this.position);
                } else {
                    return false;
                }
			}
		});
        itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // A tap on the row does nothing unless a click listener is set.
                if (clickListener != null) {
                    clickListener.onItemClicked(v, comment, CommentHolder.this.position);
                }			    
			}
		});
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
                // Unlike the name view, the row consumes the long press (returns true) when no
                // listener is set.
                return longClickListener != null ?
                		longClickListener.onItemLongClicked(itemView, comment, CommentHolder.this.position) : true;
			}
		});
    }

    @Override
    public void bind(Object data, int pos) {
        // Position is updated even when the data is rejected below.
        position = pos;
        // Data that is null or not a Comment leaves every view showing what the previous bind put
        // there.
        if (data != null && data instanceof Comment) {
            comment = (Comment)data;
            User u = comment.getAuthor();

            nameView.setText(u.getDisplayName());
            // getTime() is in seconds, and Date needs milliseconds. timeInS is a long, so
            // 1,500,000,000 s becomes 1,500,000,000,000 ms without overflow.
            long timeInS = comment.getTime();
            // The locale string is matched only by prefix, so a value such as "en_US" also picks
            // the English format.
            if (AppPreferences.sharedCache.startsWith("en")) {
                timeView.setText(DateUtils.formatTimeAgoEnglish(new Date(timeInS * 1000)));
            } else {
                timeView.setText(DateUtils.formatTimeAgoCompact(new Date(timeInS * 1000)));
            }

            // Non-empty text from getText() wins. Otherwise the text is built from the content
            // list.
            if (StringUtil.isNotEmpty(comment.getText())) {
                descriptionView.setText(comment.getText());
            } else {
                if (comment.getContents() != null && comment.getContents().size() > 0) {

                    List<ContentItem> content = comment.getContents();
                    // The view is cleared first because rows are reused and the loop below only
                    // appends.
                    descriptionView.setText("");
                    for (int i = 0; i < content.size(); i++) {
                        // Only type 1 items add text. Every other type is skipped silently.
                        switch (content.get(i).getType()) {
                            case 1:
                                // The mention prefix is added before every type 1 item. With two
                                // such items "a" and "b" and a mentioned user named Ann, the text
                                // becomes "@Ann a@Ann b".
                                User mentioned = comment.getMentionedUser();
                                // A missing, empty or "0" user id means no mention prefix is
                                // shown.
                                if (mentioned != null && StringUtil.isNotEmpty(mentioned.getUrid()) && !"0".equals(mentioned.getUrid())) {
                                    SpannableString mention = new SpannableString("@" + mentioned.getDisplayName() + " ");
                                    // The span covers "@name " including the trailing space, and
                                    // EXCLUSIVE_EXCLUSIVE keeps the text appended next from taking
                                    // the cyan color.
                                    mention.setSpan(new ForegroundColorSpan(descriptionView.getResources().getColor(R.color.cyan)),
                                            0, mention.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    descriptionView.append(mention);
                                }
                                descriptionView.append(content.get(i).getContentText());
                                break;
                        }
                    }
                } else {
                    // A comment with no text and no content items shows an empty description.
                    descriptionView.setText("");
                }
            }

        }
    }
}
