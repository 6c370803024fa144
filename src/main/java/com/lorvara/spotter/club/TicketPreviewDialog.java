/*
 * Shows a list of TicketCards as swipeable pages in a dialog, with a page counter and a close
 * button. setTickets must be called before show: the pager only gets its adapter in the show
 * listener, and the adapter reads the tickets field whenever it counts or builds pages. Each page
 * is an item_ticket view bound by a TicketViewHolder, which is kept in the view's tag.
 */
package com.lorvara.spotter.club;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.R;

import java.util.ArrayList;

public class TicketPreviewDialog extends Dialog {
    ArrayList<TicketCard> tickets;
    View closeButton;
    TextView pageText;
    ViewPager pager;
    TicketPagerAdapter adapter;

    public TicketPreviewDialog(Context context) {
        super(context, R.style.dialog_common);

        setContentView(R.layout.ctrl_viewpager);
        closeButton = findViewById(R.id.tv_close);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pageText = (TextView) findViewById(R.id.tv_page);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int page) {
                // Integer addition happens before string concatenation, so page index 2 of 5 shows
                // "3/5".
                pageText.setText(page + 1 + "/" + adapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The adapter is set again on every show, so a setTickets call made between shows
                // takes effect the next time the dialog opens.
                pager.setAdapter(adapter);
                pageText.setText("1/" + adapter.getCount());
            }
        });

        // adapter is created last, but the listeners above only read it when they fire, and by
        // then it is set.
        adapter = new TicketPagerAdapter();
    }

    public void setTickets(ArrayList<TicketCard> tickets) {
        this.tickets = tickets;
    }

    class TicketPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return tickets==null?0:tickets.size();
        }

        Object getTicket(int position) {
            if (position >= 0 && position < getCount()) {
                return tickets.get(position);
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // An out-of-range position adds nothing and returns null.
            if (position >= 0 && position < getCount()) {
                view = getLayoutInflater().inflate(R.layout.item_ticket, null, false);

                BaseViewHolder viewHolder = new TicketViewHolder(view);
                viewHolder.bind(getTicket(position), position);
                view.setTag(viewHolder);
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            View view = (View) obj;
            // The view is removed first, and then the TicketViewHolder that instantiateItem stored
            // in its tag is recycled.
            container.removeView(view);
            ((BaseViewHolder) view.getTag()).recycle();
        }
    }
}
