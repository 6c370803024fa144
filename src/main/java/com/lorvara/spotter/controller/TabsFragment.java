/*
 * Builds a ViewPager of child fragments with a sliding tab bar, both described by the JSON string
 * in the "argsJson" argument. onCreate parses the "tabs" array into NavigationItem objects,
 * creates each tab's fragment from its class name, and gives it its own "argsJson": the tab's type
 * fields merged with its custom JSON. onCreateView then connects the pager adapter to the view
 * pager and the tab bar and opens page curTabPos.
 */
package com.lorvara.spotter.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.SectionsPagerAdapter;
import com.lorvara.spotter.club.NavigationItem;
import com.lorvara.spotter.commonview.SlidingTabLayout;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabsFragment extends ScrollableFragment {


    SectionsPagerAdapter pagerAdapter;

    ArrayList<NavigationItem> tabs;

    ViewPager viewPager;

    SlidingTabLayout tabBar;

    /**
     * Style values default to 3 for tabBarStyle and -1 for the resource ids when the JSON leaves
     * them out.
     */
    int tabBarStyle;

    int itemLayoutRes;

    int textColorRes;

    int textBackgroundRes;

    int tabBarBackgroundRes;
    /**
     * Page opened first; optInt gives 0 when the key is absent.
     */
    int curTabPos;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabs=new ArrayList<NavigationItem>();
        Bundle bundle=getArguments();
        // Needs arguments to be set; a missing or empty "argsJson" leaves no tabs.
        String argsJson= bundle.getString("argsJson");
        if(StringUtil.isNotEmpty(argsJson)){
            try {
                JSONObject jsonObject = new JSONObject(argsJson);
                tabBarStyle=jsonObject.optInt("tabBarStyle", 3);
                itemLayoutRes=jsonObject.optInt("itemLayoutRes", -1);
                textColorRes=jsonObject.optInt("textColorRes", -1);
                textBackgroundRes=jsonObject.optInt("textBackgroundRes", -1);
                tabBarBackgroundRes=jsonObject.optInt("tabBarBackgroundRes", -1);
                curTabPos=jsonObject.optInt("curTabPos");
                JSONArray tabData=jsonObject.optJSONArray("tabs");
                // A missing "tabs" array makes optJSONArray return null, and the exception is
                // caught, so only tabs parsed before any failure are kept.
                for(int i=0;i<tabData.length();i++) {
                    JSONObject data = tabData.optJSONObject(i);
                    NavigationItem tab = new NavigationItem();
                    tab.parseJson(data);
                    tabs.add(tab);
                }
            }catch (Exception e){

            }
        }
        pagerAdapter=new SectionsPagerAdapter(getChildFragmentManager());
        List<Fragment> fragments=new ArrayList<Fragment>();
        List<String> titles=new ArrayList<String>();
        for(NavigationItem tab:tabs){
            Fragment fragment=Fragment.instantiate(getActivity(), tab.getFragment());
            Bundle bd=new Bundle();
            JSONObject childArgs = new JSONObject();
            try {
                // The type keys are written first, so a custom key with the same name, e.g.
                // "dataType", replaces them.
                childArgs.put("dataType", tab.getType());
                childArgs.put("sheetType", tab.getSheetType());
                childArgs.put("subType", tab.getSubType());
                String customJson = tab.getArgsJson();
                if (customJson != null) {
                    JSONObject customData = new JSONObject(customJson);
                    Iterator<String> keys = customData.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        childArgs.put(key, customData.opt(key));
                    }
                }
            } catch(Exception e){

            }
            // If merging fails partway, the fragment still gets the keys written so far.
            bd.putString("argsJson", childArgs.toString());
            fragment.setArguments(bd);
            fragments.add(fragment);
            // Titles are added in the same order as fragments, so each index pairs a page with its
            // tab label.
            titles.add(tab.getName());
        }
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(titles);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup v= (ViewGroup) inflater.inflate(R.layout.ctrl_fragment_withtabbar, container, false);
        tabBar= (SlidingTabLayout) v.findViewById(R.id.tabbar);
        tabBar.setHasDivider(false);
        tabBar.setIndicatorMiddle(true);
        tabBar.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        // The indicator is 28dp thick with 15dp rounded corners, converted to pixels for this
        // device.
        tabBar.setIndicatorThickness(CoordTransform.dpToPx(28,getContext()));
        tabBar.setIndicatorRoundCorner(CoordTransform.dpToPx(15,getContext()));
        tabBar.setTabIds(R.layout.tab_discovers,R.id.tab_title);

        viewPager= (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

        });

        tabBar.setViewPager(viewPager);
        // Opens curTabPos only after the tab bar is linked, so the bar shows the same tab.
        viewPager.setCurrentItem(curTabPos);
        return v;
    }
}
