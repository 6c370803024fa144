/*
 * Renders the most recent comments of a CommentList into a vertical container inside a list row,
 * building one RatedCommentHolder per shown comment. bind stores the list and calls
 * renderComments, which clears and rebuilds the child rows every time. Clicks on child rows and on
 * the more button go to this holder's clickListener. Long presses go to longClickListener when one
 * is set; otherwise a copy or copy/delete popup is shown. The popup is kept in popupDialog so that
 * recycle can dismiss it.
 */
package com.lorvara.spotter.assembly;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.AppPreferences;
import com.lorvara.spotter.datacenter.Comment;
import com.lorvara.spotter.datacenter.CommentList;
import com.lorvara.spotter.dialog.OperationPopup;
import com.lorvara.util.CoordTransform;

import java.util.ArrayList;

public class CommentViewHolder extends ImageBaseHolder {
    TextView commentCountView;
    LinearLayout contentsLayout;
    View moreButton;

    CommentList comment;
    /**
     * Upper bound on the child rows renderComments builds, and also the size passed to subList. It
     * is read only while rendering, so call setMaxCount before bind.
     */
    int maxCount = 6;
    OperationPopup popupDialog;

    public CommentViewHolder(View view) {
        super(view);
    }

    @Override
    public void initViews(View itemView) {
        contentsLayout = (LinearLayout) itemView.findViewById(R.id.layout_comment_contents);
        commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_nums);
        moreButton = itemView.findViewById(R.id.tv_comment_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The listener receives the string "more" as its object and -1 as the
                    // position, which sets this click apart from clicks on a comment.
                    clickListener.onItemClick(v, "more", -1);
                }
            }
        });
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public CommentList getComment() {
        return comment;
    }

    @Override
    public void bind(Object object, int position) {
        this.comment = (CommentList) object;

        renderComments();
    }

    void renderComments() {
        // Children are cleared first so that rebinding a recycled holder does not stack rows from
        // the previous list on top of the new ones.
        contentsLayout.removeAllViews();
        // A null list, or one with no loaded comments, hides the whole row instead of leaving an
        // empty block.
        if (comment != null && comment.getLoadedCount() > 0) {
            itemView.setVisibility(View.VISIBLE);
            if (commentCountView != null) {
                commentCountView.setText(commentCountView.getContext().getString(R.string.comments, "" + comment.getTotal()));
            }

            int itemLayout = R.layout.item_comment_simple;
            // A page size of exactly 3 switches every child to the rating layout; any other size
            // uses the simple layout.
            if (3 == comment.getPageSize()) {
                itemLayout = R.layout.item_comment_simple_rating;
            }
            // Only the last maxCount comments are shown
            final ArrayList<Comment> subComments = comment.subList(comment.getLoadedCount() - maxCount, maxCount);
            // The i < maxCount check caps the number of rows even if subList returns more items.
            for(int i = 0; i <subComments.size() && i < maxCount; i++) {
                View childView = LayoutInflater.from(itemView.getContext()).inflate(itemLayout, null);
                contentsLayout.addView(childView);
                RatedCommentHolder commentHolder = new RatedCommentHolder(childView);
                commentHolder.bind(subComments.get(i), i);
                commentHolder.setClickListener(new BaseViewHolder.ClickListener() {
                    @Override
                    public void onItemClick(View target, Object object, int position) {
                        if (clickListener != null) {
                            clickListener.onItemClick(target, object, position);
                        }
                    }
                });
                commentHolder.setLongClickListener(new BaseViewHolder.LongClickListener() {
                    @Override
                    public boolean onItemLongClick(final View target, final Object object, final int position) {
                        if (longClickListener != null) {
                            // Maps the child's index back to an index in the full loaded list.
                            // With 10 loaded, 6 shown and position 2, the listener gets 10 - (6 -
                            // 2) = 6.
                            return longClickListener.onItemLongClick(target, object, CommentViewHolder.this.comment.getLoadedCount() - (subComments.size() - position));
                        } else {
                            final Comment selectedComment = (Comment)object;

                            // Comments whose author urid matches the current user's urid from
                            // AppPreferences get a two-option popup, whose second option requests
                            // deletion. All other comments get a single option labelled copy.
                            if (AppPreferences.getUrid(target.getContext()).equals(selectedComment.getAuthor().getUrid())) {
                                popupDialog = new OperationPopup(target.getContext(), 2);

                                popupDialog.setOption1Listener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboard.setText(selectedComment.getDisplayText());
                                            popupDialog.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                popupDialog.setOption2Listener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (clickListener != null) {
                                            // Deletion itself is left to the click listener, which
                                            // gets "delete" and the same full-list index that the
                                            // long-press path computes.
                                            clickListener.onItemClick(v, "delete", CommentViewHolder.this.comment.getLoadedCount() - (subComments.size() - position));
                                        }

                                        popupDialog.dismiss();
                                    }
                                });
                                int xOffset = CoordTransform.dpToPx(100.0F, target.getContext());
                                // The vertical offset is minus the target's measured height, which
                                // lifts the popup from below the row up to the row's top edge. The
                                // horizontal offset is 100 dp converted to pixels.
                                popupDialog.showAsDropDown(target, xOffset, -target.getMeasuredHeight() * 5 / 5);
                            } else {
                                popupDialog = new OperationPopup(target.getContext(), 1);
                                popupDialog.setOption1Text(target.getContext().getString(R.string.copy));
                                popupDialog.setOption1Listener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboard.setText(selectedComment.getDisplayText());
                                            popupDialog.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                int xOffset = CoordTransform.dpToPx(100.0F, target.getContext());
                                popupDialog.showAsDropDown(target, xOffset, -target.getMeasuredHeight() * 5 / 5);
                            }

                            // Reports the long press as handled once the popup is shown.
                            return true;
                        }
                    }
                });
            }
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void recycle() {
        super.recycle();

        // Dismissing here keeps a popup anchored to this row from staying on screen after the
        // holder is reused for other data.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
    }
}
