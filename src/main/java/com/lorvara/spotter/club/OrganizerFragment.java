/*
 * Shows a party organizer's page as a sheet: the organizer as a header row, an optional section
 * title, then the organizer's parties, loaded page by page. Every result comes in as event 139. A
 * first page replaces the stored organizer and list and paints the background with a gradient from
 * parseColors. Later pages are appended to the stored list, and the whole item list is then
 * rebuilt and handed to the adapter.
 */
package com.lorvara.spotter.club;

import android.graphics.drawable.GradientDrawable;

import com.lorvara.callback.LayoutItem;
import com.lorvara.callback.PagedList;
import com.lorvara.spotter.R;
import com.lorvara.spotter.controller.SheetFragment;
import com.lorvara.spotter.datacenter.TypedItem;

import java.util.ArrayList;
import java.util.List;

public class OrganizerFragment extends SheetFragment {

    PartyOrganizer organizer;
    /**
     * Cleared and refilled on every event 139, so it always mirrors the current organizer and
     * loaded parties.
     */
    List<LayoutItem> items;

    @Override
    protected void readArguments(){
        super.readArguments();
        bgColor = 0xffffff;
        // Created here so the list exists before the first event 139 clears and fills it.
        items = new ArrayList<>();
    }

    /**
     * Returns one opaque color per hex entry, or null when the list is null, empty or has an entry
     * that fails to parse. Only on success does it store the per-channel average on the organizer.
     * Example: FF0000 and 0000FF give FFFF0000 and FF0000FF, with channel averages 127, 0, 127
     * stored as FF7F007F.
     */
    int[] parseColors(PartyOrganizer organizer){
        ArrayList<String> colors = organizer.getBgColors();
        if(colors == null || colors.size() <= 0) return null;
        int bgColors[] = new int[colors.size()];
        // subtracting 0x1000000 from an RRGGBB value yields the opaque ARGB color
        int alpha = 0x1000000;
        int r = 0, g = 0, b = 0;
        boolean success = true;
        for(int i = 0; i < colors.size(); i++){
            try {
                // An entry shorter than six characters throws here, which ends the loop and makes
                // the method return null.
                r += Integer.parseInt(colors.get(i).substring(0, 2), 16);
                g += Integer.parseInt(colors.get(i).substring(2, 4), 16);
                b += Integer.parseInt(colors.get(i).substring(4, 6), 16);
                bgColors[i] = Integer.parseInt(colors.get(i), 16) - alpha;
            }catch(Exception ex){
                success = false;
                break;
            }
        }
        if(!success) return null;
        // Integer division truncates each channel's average before the channels are packed back
        // into one color.
        organizer.setColor((r/colors.size() << 16) + (g/colors.size() << 8) + b/colors.size() - alpha);
        return bgColors;
    }

    @Override
    public void onItemEvent(int eventType, Object data, Object input) {
        switch (eventType) {
            case 139:
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                // This local shadows the field, which is why the first-page branch writes through
                // this.
                PartyOrganizer organizer = (PartyOrganizer) data;
                if (organizer.hasError()) break;
                PagedList loader = organizer.getParties();
                // Pages 0 and 1 both count as a first page.
                if (loader.getPage() <= 1){
                    this.loader = loader;
                    this.loader.setPageSize(loader.getPageSize());
                    this.organizer = organizer;
                    // input must be the UserVipInfoRequest that produced this result, or the cast
                    // throws.
                    this.organizer.setHostUri(((UserVipInfoRequest) input).getHostUri());
                    int[] bgColors = parseColors(organizer);
                    if (bgColors != null) {
                        GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, bgColors);
                        if (rootView != null) rootView.setBackgroundDrawable(bgDrawable);
                    }
                }
                else {
                    this.loader.appendFrom(loader);
                }
                items.clear();
                items.add(this.organizer);
                // The section title is added only when at least one party has loaded.
                if (this.loader.count() > 0 ) items.add(new TypedItem(getString(R.string.allparty), 2));
                items.addAll(this.loader.getList());
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                // After an appended page, this.loader is the older list and not the new page
                // object, so the list is nudged by 20 pixels. After a first page they are the same
                // object and no scroll happens.
                if (this.loader != loader) {
                    recyclerView.scrollBy(0, 20);
                }
                if (refreshLayout != null) {
                    // The value passed is the negation of canLoadMore on the accumulated list.
                    refreshLayout.setRefreshMoreEnable(!this.loader.canLoadMore());
                }
                break;
        }
    }
}
