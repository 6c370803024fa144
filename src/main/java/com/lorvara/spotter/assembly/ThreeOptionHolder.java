/*
 * Wraps up to three option labels in a layout, as a plain object rather than an adapter holder.
 * Each label's click is forwarded to the listener last set for it, so listeners can be set or
 * changed after construction. Option 1 must exist in the layout. Options 2 and 3 may be missing,
 * and their text setters then do nothing.
 */
package com.lorvara.spotter.assembly;

import android.view.View;
import android.widget.TextView;

import com.lorvara.spotter.R;

public class ThreeOptionHolder {
    TextView op1Text, op2Text, op3Text;

    View.OnClickListener op1Listener, op2Listener, op3Listener;

    public ThreeOptionHolder(View itemView) {
        op1Text = (TextView)itemView.findViewById(R.id.tv_op1);
        op2Text = (TextView)itemView.findViewById(R.id.tv_op2);
        op3Text = (TextView)itemView.findViewById(R.id.tv_op3);

        // The wrapper reads the listener field at click time; with a null listener the click is
        // ignored.
        op1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(op1Listener != null) op1Listener.onClick(v);
            }
        });
        // Without this view, no click handler is attached, and setOp2Listener stores a listener
        // that is never called.
        if(op2Text != null) {
            op2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(op2Listener != null) op2Listener.onClick(v);
                }
            });
        }
        if(op3Text != null) {
            op3Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(op3Listener != null) op3Listener.onClick(v);
                }
            });
        }
    }

    public void setOp1Text(String text){
        op1Text.setText(text);
    }
    public void setOp2Text(String text){
        if(op2Text != null)
            op2Text.setText(text);
    }
    public void setOp3Text(String text){
        if(op3Text != null)
            op3Text.setText(text);;
    }

    /**
     * Passing null turns off the option's click without removing the wrapper.
     */
    public void setOp1Listener(View.OnClickListener listener){
        this.op1Listener = listener;
    }
    public void setOp2Listener(View.OnClickListener listener){
        this.op2Listener = listener;
    }
    public void setOp3Listener(View.OnClickListener listener){
        this.op3Listener = listener;
    }
}
