package com.lorvara.spotter.assembly;

import android.view.View;

import com.c.a.b.g_2;
import com.lorvara.spotter.datacenter.LetterInfo;
import com.lorvara.spotter.datacenter.UserBase;

/**
 * Base for chat rows. It sets a long-press on the whole row and binds the avatar from the letter's
 * sender.
 */
public class ChatItemHolder_Base extends UserHolder_Base {

    LetterInfo letterInfo;
    int pos;

    protected OnItemLongClickListener mLongClickListener;

    public ChatItemHolder_Base(View itemView) {
        super(itemView);
    }

    @Override
    public void inflateView(View view) {
        super.inflateView(view);
        this.itemView.setOnLongClickListener(new ItemLongClickListener(this));
        mLongClickListener = new ChatLongClickListener(this);
    }

    @Override
    public void setInfo(Object o, int pos) {
        this.pos = pos;
        // o must be a LetterInfo. A null or other type throws here.
        letterInfo = (LetterInfo) o;
        // Types above 2 show a fixed drawable and never call the base binding. Types 0 to 2 build
        // a UserBase from the letter's id and name, marked as loaded.
        if (letterInfo.getType() > 2) {
            g_2.a().a("drawable://2130837764",
                    imageView, displayOptions);
        } else {
            UserBase user = new UserBase(letterInfo.getUserIdStr(), letterInfo.getUserName());
            user.setLoaded(true);
            super.setInfo(user, pos);
        }
    }
}
