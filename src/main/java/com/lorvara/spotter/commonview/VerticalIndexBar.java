/*
 * Draws a fixed column of index letters, # then A to Z, each in an equal horizontal band, and
 * turns touches into letter picks. A press, or a drag onto a different band, reports the letter
 * and its position to the click listener, highlights it and shows it in the optional overlay
 * TextView. Lifting or cancelling hides the overlay but keeps the highlight, and setChoose moves
 * the highlight without a touch.
 */
package com.lorvara.spotter.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.util.CoordTransform;

public class VerticalIndexBar extends View
{
    
    private TextView overlay;
    private boolean touching = false;
    private Paint paint = new Paint();
    
    private int chosenIndex = -1;
    
    /**
     * Text size in pixels; setTextSize treats its argument as dp and converts it.
     */
    int textSize = 24;
    int textColor = 0xFF9b9b9b;
    int selectColor = 0xFFF8E71C;
    BaseViewHolder.ClickListener listener;
    
    final String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    
    public VerticalIndexBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void setTextSize(int size)
    {
        textSize = CoordTransform.dpToPx(size, getContext());
    }
    
    public void setTextColor(int color)
    {
        textColor = color;
    }
    
    public void setSelectColor(int color)
    {
        selectColor = color;
    }
    
    public void setOverlay(TextView overlay)
    {
        this.overlay = overlay;
    }
    
    public void setChoose(int position)
    {
        chosenIndex = position;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (touching)
        {
            canvas.drawColor(0x00);
        }
        int height = getHeight();
        int width = getWidth();
        // Integer division: with 27 letters and a 540px height each band is 20px, and any
        // remainder stays unused at the bottom.
        int singleHeight = height / letters.length;
        for (int i = 0; i < letters.length; i++)
        {
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            paint.setAntiAlias(true);
            if (i == chosenIndex)
            {
                paint.setColor(selectColor);
            }
            // Centers the letter: half the view width minus half the measured text width.
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of band i, so letter 0 has its baseline at
            // singleHeight.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // reset clears every paint setting, which is why size, color and antialiasing are set
            // again on each pass.
            paint.reset();
        }
        
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = chosenIndex;
        final BaseViewHolder.ClickListener listener = this.listener;
        // Maps touch y to a band over the full height: y=100 in a 540px view gives
        // (int)(100/540*27) = 5, letter E. The cast truncates toward zero, so a y just above the
        // top still gives 0; larger out-of-range values are rejected by the range checks below.
        final int c = (int)(y / getHeight() * letters.length);
        
        switch (action)
        {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The highlight is kept on release; only the overlay is hidden.
                touching = false;
                invalidate();
                if (overlay != null)
                {
                    overlay.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A press always reports the letter under it. Without a listener,
                // even the highlight and overlay stay unchanged.
                if (listener != null)
                {
                    if (c >= 0 && c < letters.length)
                    {
                        listener.onItemClick(this, letters[c], c);
                        chosenIndex = c;
                        invalidate();
                        if (overlay != null)
                        {
                            overlay.setVisibility(View.VISIBLE);
                            overlay.setText(letters[c]);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the current band report nothing, so the listener fires once per
                // band entered.
                if (oldChoose != c)
                {
                    if (listener != null)
                    {
                        if (c >= 0 && c < letters.length)
                        {
                            listener.onItemClick(this, letters[c], c);
                            chosenIndex = c;
                            invalidate();
                            if (overlay != null)
                            {
                                overlay.setVisibility(View.VISIBLE);
                                overlay.setText(letters[c]);
                            }
                        }
                    }
                }
                break;
        }
        // Every event is consumed here, so touches never reach views beneath the bar.
        return true;
    }
    
    public void setOnItemClickListener(BaseViewHolder.ClickListener listener)
    {
        this.listener = listener;
    }
    
}
