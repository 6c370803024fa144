/*
 * Discover screen holding four channel pages (recommend, party, invitation, recent) in a ViewPager
 * under a sliding tab bar. onCreate builds the page fragments and titles into the adapter and
 * registers a handler keyed by this fragment's hashCode, which onDestroy removes. onCreateView
 * links the pager and tab bar to that adapter, so the view must exist before the handler's message
 * or the page-forwarding methods touch viewPager. Touch interception and scrollToTop are forwarded
 * to whichever page is current.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.SectionsPagerAdapter;
import com.lorvara.spotter.club.RecommendPartySheetFragment;
import com.lorvara.spotter.commonview.GestureHandler;
import com.lorvara.spotter.commonview.SlidingTabLayout;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.HandlerRegistry;
import com.lorvara.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发现页
 * 推荐、组局、挑逗、最新 四个频道tab
 */

public class DiscoverFragment extends ScrollableFragment {
    ViewPager viewPager;
    SlidingTabLayout tabLayout;
    SectionsPagerAdapter pagerAdapter;
    String tag = "DiscoverFragment";
    Handler handler;
    GestureHandler.TouchListener touchInterceptor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        // Fragment and title lists are filled in the same order, so index i of one matches index i
        // of the other.
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> titles = new ArrayList<String>();
        //推荐
        fragments.add(new RecommendChannelFragment());
        titles.add(getString(R.string.channel_recommend));

        //组局
        Fragment recommendParty = new RecommendPartySheetFragment();
        JSONObject args = new JSONObject();
        try {
            args.put("dataType", 124);
            args.put("sheetType", 1);
            args.put("deviderHeight", 5);
        }
        catch(Exception e) {

        }
        Bundle bundle = new Bundle();
        // Each sheet page receives its settings as one JSON string under the key "argsJson".
        bundle.putString("argsJson", args.toString());
        recommendParty.setArguments(bundle);
        fragments.add(recommendParty);
        titles.add(getString(R.string.channel_party));

        //挑逗列表
        Fragment invitation = new SheetFragment();
        // A new JSONObject keeps the party page's sheetType out of the invitation page's
        // arguments.
        args = new JSONObject();
        try {
            args.put("dataType", 138);
            args.put("deviderHeight", 5);
        }
        catch(Exception e) {

        }
        bundle = new Bundle();
        bundle.putString("argsJson", args.toString());
        invitation.setArguments(bundle);
        fragments.add(invitation);
        titles.add(getString(R.string.channel_invitation));

        //最新（HOT）
        fragments.add(new RecentChannelFragment());
        titles.add(getString(R.string.channel_recent));

        // Page order is fixed here: 0 recommend, 1 party, 2 invitation, 3 recent.
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(titles);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 14098:
                        //切换到挑逗列表并刷新
                        viewPager.setCurrentItem(2);
                        Fragment f = pagerAdapter.getItem(2);
                        if(f != null && f instanceof SheetFragment) {
                            ((SheetFragment)f).reload();
                        }
                        break;
                }
            }
        };

        // Keyed by hashCode so onDestroy can unregister this same handler with the same key.
        HandlerRegistry.register(handler, hashCode());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container no view is built, and viewPager and tabLayout remain null.
        if(container == null) return null;
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.ctrl_discover, container, false);
        tabLayout = (SlidingTabLayout)root.findViewById(R.id.tabbar);
        tabLayout.setHasDivider(false);
        tabLayout.setIndicatorMiddle(true);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        // Sizes are converted from dp, so at density 2 the indicator is 56 px thick with a 30 px
        // corner radius.
        tabLayout.setIndicatorThickness(CoordTransform.dpToPx(28, getContext()));
        tabLayout.setIndicatorRoundCorner(CoordTransform.dpToPx(15, getContext()));
        // Each tab is inflated from tab_discovers, and its title goes into tab_title.
        tabLayout.setTabIds(R.layout.tab_discovers, R.id.tab_title);
        viewPager = (ViewPager)root.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.debug(tag, "viewpager, onPageSelected, tag=" + position);
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Linked after setAdapter so the tab bar is attached to a pager that already holds its
        // pages.
        tabLayout.setViewPager(viewPager);


        return root;
    }

    public String getCurrentPageTitle() {
        // Appending "" turns a null title into the string "null" instead of returning null.
        return pagerAdapter.getPageTitle(viewPager.getCurrentItem()) + "";
    }

    public GestureHandler.TouchListener getTouchInterceptor() {
        // Created once and cached, so every caller shares the same listener instance.
        if(touchInterceptor == null) {
            touchInterceptor = new GestureHandler.TouchListener() {
                @Override
                public boolean onTouch(MotionEvent e) {
                    if (viewPager != null && pagerAdapter != null) {
                        // Only forwards when the current page is a WorldChannelFragment with a
                        // listener; otherwise the touch is reported as not consumed.
                        if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof WorldChannelFragment) {
                            GestureHandler.TouchListener l = ((WorldChannelFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).getTouchListener();
                            if (l != null) {
                                return l.onTouch(e);
                            }
                        }
                    }
                    return false;
                }
            };
        }
        return touchInterceptor;
    }

    @Override
    public void scrollToTop() {
        try {
            // If the current page is not a ScrollableFragment, or the pager is not yet created,
            // the exception is caught and nothing scrolls.
            ScrollableFragment f = (ScrollableFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            f.scrollToTop();
        }
        catch(Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the handler registered in onCreate, so message 14098 no longer reaches this
        // fragment.
        HandlerRegistry.unregister(hashCode());
    }
}
