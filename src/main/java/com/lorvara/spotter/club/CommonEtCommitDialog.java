/*
 * A comment dialog with a rating bar and a text box. The submit button hands the typed text to the
 * submit callback. The dialog's ItemEventListener methods then track the resulting request: the
 * one-argument form shows a waiting dialog, and the other two forms hide it. On a reply without
 * error, the comment listener is notified and the dialog closes. On an error reply, the server
 * message is shown as a toast. On a failure, a network-error toast is shown.
 */
package com.lorvara.spotter.club;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.lorvara.callback.ItemEventListener;
import com.lorvara.callback.JsonModel;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.spotter.commonview.WaitingDialog;
import com.lorvara.spotter.listener.ItemCallback;
import com.lorvara.util.HandlerRegistry;

public class CommonEtCommitDialog extends Dialog implements ItemEventListener{

    View              ratingLayout;
    RatingBar         ratingBar;
    EditText          contentEdit;
    View              submitView;
    PopupHelper.ResultCallback submitListener;
    ItemCallback      commentListener;
    WaitingDialog     loadingDialog;
    public CommonEtCommitDialog(Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dlg_et_commit);
        loadingDialog = new WaitingDialog(context);
        ratingLayout = findViewById(R.id.layout_rating);
        ratingBar = (RatingBar)findViewById(R.id.ratingbar);
        contentEdit = (EditText)findViewById(R.id.et_content);
        submitView = findViewById(R.id.tv_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a submit callback the tap does nothing. The text goes through untrimmed,
                // so an empty box sends an empty string.
                if(submitListener != null)
                    submitListener.onResult(submitView, contentEdit.getText().toString());
            }
        });
    }

    public void setSubmitListener(PopupHelper.ResultCallback listener){
        submitListener = listener;
    }

    public void setCommentListener(ItemCallback listener){
        commentListener = listener;
    }

    @Override
    public void onItemEvent(int requestId) {
        if(loadingDialog !=null)
            loadingDialog.show();
    }

    @Override
    public void onItemEvent(int requestId, Object result, Object param){
        if(loadingDialog !=null)
            loadingDialog.dismiss();
        // The result must be a JsonModel; any other type throws ClassCastException here.
        JsonModel ret = (JsonModel)result;
        if(!ret.hasError()){
            if(commentListener != null)
                commentListener.onItem("comment_success");
            // The dialog closes only on success, so after an error the typed text stays and the
            // user can submit again.
            dismiss();
        }else {
            HandlerRegistry.showToast(getContext(), ret.getMessage());
        }
    }

    @Override
    public void onItemEvent(int requestId, Object param){
        if(loadingDialog !=null)
            loadingDialog.dismiss();
        HandlerRegistry.showToast(getContext(), getContext().getString(R.string.neterror));
    }
}
