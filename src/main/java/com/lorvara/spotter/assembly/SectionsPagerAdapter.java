/*
 * Page adapter whose fragments and titles are supplied from outside as lists. getItemPosition and
 * getItemId together let notifyDataSetChanged replace fragments. Fragments missing from the
 * current list report POSITION_NONE and are removed. Each fragment's id comes from its identity,
 * so a new fragment at an old index is not mistaken for the old one. The setters do not notify, so
 * the caller must.
 */
package com.lorvara.spotter.assembly;

import static com.lorvara.util.Logger.debug;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one
 * of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
	
	String tag = "SectionsPagerAdapter";
	private List<Fragment> fragments;
	private List<String> titles;
	
	private FragmentManager fragmentManager;
	
	public SectionsPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
		this.fragmentManager = fragmentManager;
	}
	
	@Override
    public int getItemPosition(Object object) {
        // A null list or a fragment no longer in the list means the pager removes that page.
        // Fragments still present keep their place.
        if (fragments == null || !fragments.contains(object)) {
                return PagerAdapter.POSITION_NONE;
        }
        return PagerAdapter.POSITION_UNCHANGED;
    }

	@Override
	public Fragment getItem(int pos) {
		// Positions out of range give null instead of throwing.
		if (fragments != null && pos < fragments.size() && pos >= 0)
			return fragments.get(pos);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		Fragment fragment = getItem(position);
		// FragmentPagerAdapter uses this id to find a fragment already added to the
		// FragmentManager. Basing it on identity makes a different fragment at the same index get
		// its own entry.
		return fragment == null ? position : System.identityHashCode(fragment);
	}

	@Override
	public CharSequence getPageTitle(int pos) {
        // When titles are set, the list must have an entry for every position below getCount, or
        // this throws.
        if (titles != null)
        	return titles.get(pos);
        else
        	return null;
	}

	@Override
	public int getCount() {
		if (fragments == null)
			return 0;
		return fragments.size();
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
    	// Only logs, then uses the base behaviour.
    	debug(tag, "instantiateItem, POS=" + position);
    	return super.instantiateItem(container, position);
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		debug(tag, "destroyItem, POS=" + position + ", obj=" + object);
		super.destroyItem(container, position, object);
	}
	
	public void setFragments(List<Fragment> fragments) {
		this.fragments = fragments;
	}

	public void setTitles(List<String> titles) {
		this.titles = titles;
	}
}
