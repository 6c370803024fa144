/*
 * Shows a full-screen popup with a single comment box whose send button appears only while the box
 * holds text. Tapping send passes the current text to the inherited callback. The popup is neither
 * closed nor cleared here, so the caller decides what happens next. The constructor wires every
 * view and listener up front. The inherited anchor view is later wrapped by createPopup, so the
 * setters below work on a popup that is already wired.
 */
package com.lorvara.spotter.controller;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.PopupHelper;
import com.lorvara.util.StringUtil;

public class CommentInputPopup extends PopupHelper {
	
	private EditText commentInput;
	View clearButton;
	View sendButton;
	
	public CommentInputPopup(Context context){
		// anchor is inherited from PopupHelper and must be set before createPopup runs, because
		// createPopup uses it as the popup's whole content.
		anchor = LayoutInflater.from(context).inflate(R.layout.ctrl_submit_comment, null, false);
		
		clearButton = anchor.findViewById(R.id.iv_empty);
		// This button only dismisses the popup; it leaves whatever was typed in commentInput.
		clearButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		commentInput = (EditText)anchor.findViewById(R.id.et_comment);
		sendButton = anchor.findViewById(R.id.iv_send);
		
		commentInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button's visibility is recomputed after every edit, including
				// setCommentText, so loading non-empty text reveals it at once. Before the first
				// edit, its visibility comes from the layout.
				if(StringUtil.isNotEmpty(commentInput.getText().toString())){
					sendButton.setVisibility(View.VISIBLE);
				} else {
					sendButton.setVisibility(View.GONE);
				}
			}
			
		});
		
		sendButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String comment = commentInput.getText().toString();
				// Empty text or an unset callback makes the tap do nothing; nothing is sent.
				if(StringUtil.isNotEmpty(comment) && callback!=null){
					callback.onResult(v, comment);
				}
			}
			
		});
	}
	
	public void setHintText(String hint){
		commentInput.setHint(hint);
	}
	
	public void setMaxLength(int maxLength){
		// Zero or negative limits are ignored. A positive one replaces any filters already on the
		// field with this single length filter.
		if(maxLength > 0){
			commentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		}
	}
	
	public void setCommentText(String text){
		commentInput.setText(text);
		// Moves the caret to the end of the new text, so typing continues after it rather than
		// before it.
		commentInput.setSelection(commentInput.getText().toString().length());
	}
	
	@Override
	protected PopupWindow createPopup(){
		PopupWindow popup = new PopupWindow(anchor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		// Focusable lets the EditText take keyboard input inside the popup.
		popup.setFocusable(true);
		// A non-null background lets the popup react to back presses and outside touches on older
		// platform versions.
		popup.setBackgroundDrawable(new BitmapDrawable());
		// Resizes the full-screen popup when the keyboard opens, so the input row stays visible
		// above it.
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		return popup;
	}
	
}
