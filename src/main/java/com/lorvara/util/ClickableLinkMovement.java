/*
 * Replaces the default link-touch handling of a TextView. A touch is mapped to a character offset,
 * a press selects the span under it, and a release fires that span's onClick. A ClickableSpan
 * found there is handled before a ClickableImageSpan, and one instance is shared through
 * getInstance.
 */
package com.lorvara.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public
class ClickableLinkMovement extends LinkMovementMethod
{
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public  static ClickableLinkMovement getInstance(){
        if (instance == null){
            instance = new ClickableLinkMovement();
        }
        return instance;
    }
    private static ClickableLinkMovement instance;
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates by taking off padding and adding
            // scroll, so a tap at x=50 with left padding 10 and scrollX 30 lands at layout x=70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            ClickableImageSpan[] imgLink = buffer.getSpans(off, off, ClickableImageSpan.class);

            if (link.length != 0)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    link[0].onClick(widget);
                }
                else if (action == MotionEvent.ACTION_DOWN)
                {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                return true;
            }else if(imgLink.length != 0)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    imgLink[0].onClick(widget);
                }
                else if (action == MotionEvent.ACTION_DOWN)
                {
                    Selection.setSelection(buffer, buffer.getSpanStart(imgLink[0]), buffer.getSpanEnd(imgLink[0]));
                }
                return true;
            }
            else
            {
                // Touching plain text clears any earlier selection. Other actions, such as
                // ACTION_MOVE, skip all of this and also return false.
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }
}
