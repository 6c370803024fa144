/*
 * Wraps an EditText inflated from a layout resource, together with a cancel icon that clears the
 * text. A TextWatcher shows the icon whenever the field has text and hides it when the field is
 * empty. Clicking the icon empties the field and hides the icon. The nested AllowedCharFilter is
 * an InputFilter that limits input to ASCII letters, digits, underscore, hyphen and dot. It is
 * static, so it can be created without a LocoEditable.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvara.spotter.R;

public class LocoEditable extends FrameLayout {

    private EditText editText;
    private ImageView cancelIcon;

    public LocoEditable(Context context) {
        this(context, null);
    }

    public LocoEditable(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.loco_editable, this);

        editText = (EditText) findViewById(R.id.xettext);
        cancelIcon = (ImageView) findViewById(R.id.xivcancel);
        // It starts INVISIBLE, so it keeps its space, but later hides switch it to GONE, which
        // frees the space in the layout.
        cancelIcon.setVisibility(View.INVISIBLE);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including setText calls, so text set from code also shows
                // or hides the icon.
                if (!TextUtils.isEmpty(s)) {
                    cancelIcon.setVisibility(VISIBLE);
                } else {
                    cancelIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null also runs the TextWatcher, which hides the icon; the explicit GONE
                // on the next line makes the same change.
                editText.setText(null);
                cancelIcon.setVisibility(View.GONE);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * editText.getText() returns the Editable, so this returns the current text as a String and an
     * empty field gives "".
     */
    public String getText(){
        return  editText.getText().toString();
    }

    public ImageView getImageCancel() {
        return cancelIcon;
    }

    public void setTextHint(int resId) {
        editText.setHint(resId);
    }

    public void setTextHint(String txt) {
        editText.setHint(txt);
    }

    /**
     * Accepts or trims each inserted chunk in the InputFilter way: null keeps the source as typed,
     * "" drops it, and any other value replaces it.
     */
    static public class AllowedCharFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int tail = start;
            String allowed = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-0123456789.";

            // check for invalid
            for (tail = start; tail < end; tail++) {
                // tail stops at the first disallowed character; if every character is allowed it
                // ends equal to end.
                if (!containsChar(allowed, source.charAt(tail))) {
                    break;
                }
            }

            // Checking tail against end covers empty insertions too, because with start==end the
            // loop never runs and null is returned.
            if (tail == end) {
                // if the input is completely valid, keep it as is
                return null;
            }

            // end == start + 1 means that a single char is being entered
            if (end - start == 1) {
                // if the input is invalid, skip it
                return "";
            }

            // end > start + 1 means that several chars are entered at once
            // (e.g. pasting), so remove the invalid ones one by one
            SpannableStringBuilder sb = new SpannableStringBuilder(source, start, end);
            // From here tail is relative to the builder: pasting "ab#c!" at start=0 gives tail=2.
            tail -= start;    // cursor is at invalid char position now
            // Deleting from the end backwards keeps lower indices valid: for "ab#c!" k=4 removes
            // '!', k=3 keeps 'c', k=2 removes '#', and the result is "abc".
            for (int k = end - start - 1; k >= tail; k--) {
                if (!containsChar(allowed, source.charAt(start + k))) {
                    // for invalid chars, delete them
                    sb.delete(k, k + 1);
                }
            }

            // send result back
            return sb;
        }

        /**
         * Linear scan over the short allowed string, giving a true or false match for each
         * character.
         */
        protected static boolean containsChar(String cad, char chr) {
            for (int k = cad.length() - 1; k >= 0; k--) {
                if (cad.charAt(k) == chr) {
                    return true;
                }
            }
            return false;
        }
    }
}
