/*
 * Renders one schedule entry of a PartyInfo. The cell shows its start and end time, a row of
 * location chips and a list of description rows that share one colour. initViews wires the chip
 * row to a click listener. That listener opens MapActivity for a loaded spot, or opens a
 * ListDialog of every location when the overflow chip is tapped. bind fills the times, builds the
 * chip list and rebuilds the description rows, and it stores the item in scheduleItem. The click
 * listener reads scheduleItem at tap time, so the dialog always lists the locations of the last
 * bound item.
 */
package com.lorvara.spotter.club;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.spotter.ColorPalette;
import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.assembly.TagListHolder;
import com.lorvara.spotter.commonview.TextCircleDrawable;
import com.lorvara.spotter.controller.MapActivity;
import com.lorvara.spotter.datacenter.SpotLocation2;
import com.lorvara.spotter.dialog.ListDialog;
import com.lorvara.util.DateUtils;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class ScheduleViewHolder extends ImageBaseHolder {

    TextView startTimeText;
    TextView endTimeText;
    View landmarksLayout;
    TagListHolder landmarksAdapter;
    LinearLayout descriptionsLayout;
    ImageView labelImage;
    
    /**
     * This is set by bind and read by the overflow chip's click handler when the chip is tapped.
     */
    PartyInfo scheduleItem;
    
    public ScheduleViewHolder(View itemView){super(itemView);}

    @Override
    public void initViews(View view) {
        startTimeText = (TextView) view.findViewById(R.id.tv_time_start);
        endTimeText = (TextView) view.findViewById(R.id.tv_time_end);
        landmarksLayout = view.findViewById(R.id.layout_landmarks);
        landmarksAdapter = new TagListHolder(landmarksLayout);
        landmarksAdapter.setInflateItemWithHolderType(true);
        descriptionsLayout = (LinearLayout) view.findViewById(R.id.layout_descriptions);
        labelImage = (ImageView) view.findViewById(R.id.iv_label);

        landmarksAdapter.setClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClicked(View view, Object item, int position) {
                // A SpotLocation2 chip opens the map only when the spot reports isLoaded(). Taps on spots
                // that are not loaded do nothing.
                if (item instanceof SpotLocation2){
                    SpotLocation2 spot = (SpotLocation2) item;
                    if (spot.isLoaded()){
                        Intent intent = new Intent(view.getContext(), MapActivity.class);
                        intent.putExtra("spot", spot);
                        view.getContext().startActivity(intent);
                    }
                }else if (item instanceof DefaultLocationOption){
                    ListDialog dialog = new ListDialog(view.getContext());
                    dialog.setListWidth(CoordTransform.dpToPx(200, view.getContext()));

                    ArrayList locOptions = new ArrayList<>();
                    // This list is non-null whenever the overflow chip is shown, because bind adds
                    // that chip only when getLocations returned more than 6 entries.
                    ArrayList<SpotLocation2> locations = scheduleItem.getLocations();
                    for(int i=0; i<locations.size(); i++){
                        // Each dialog entry is a new SpotLocation2 built from the location. It
                        // shows its title as its short name and uses kind 643, not the 641 given
                        // to the chips.
                        SpotLocation2 spot = new SpotLocation2(locations.get(i));
                        spot.setShortName(spot.getTitle());
                        spot.setKind(643);
                        locOptions.add(spot);
                    }

                    dialog.setItems(locOptions);
                    dialog.setOnItemClickListener(new BaseViewHolder.ClickListener() {
                        @Override
                        public void onItemClicked(View view, Object item, int position) {
                            // Every dialog item was added above as a SpotLocation2, so this cast
                            // holds.
                            SpotLocation2 spot = (SpotLocation2) item;
                            if (spot.isLoaded()){
                                Intent intent = new Intent(view.getContext(), MapActivity.class);
                                intent.putExtra("spot", spot);
                                view.getContext().startActivity(intent);
                            }
                        }
                    });

                    dialog.show();
                }
            }
        });
    }

    @Override
    public void bind(Object data, int position) {
        scheduleItem = (PartyInfo)data;

        // When data is null, the whole body is skipped and the views keep whatever the previous
        // bind put in them.
        if (scheduleItem != null){
            Date startDate = new Date(scheduleItem.getStartTimeMillis());
            Date endDate = new Date(scheduleItem.getEndTimeMillis());
            startTimeText.setText(PartyTextFormatter.getDateSpannable(startTimeText.getContext(), startDate));

            // If the end falls on the same day as the start, only its hour and minute are shown,
            // because the date is already visible in the start text.
            if (DateUtils.isSameDay(startDate, endDate)){
                endTimeText.setText(DateUtils.formatHourMinute(endDate));
            }else{
                endTimeText.setText(PartyTextFormatter.getDateSpannable(endTimeText.getContext(), endDate));
            }

            // landmarks
            ArrayList<SpotLocation2> landmarkList = scheduleItem.getLocations();
            // With zero or one locations, the list is replaced by one chip built from the landmark
            // name and lat/lng, or by an empty list if there is no landmark. A single real
            // location is therefore not shown.
            if (landmarkList == null || landmarkList.size() <= 1){
                landmarkList = new ArrayList<>();
                if (StringUtil.isNotEmpty(scheduleItem.getLandmark())){
                    landmarkList.add(new SpotLocation2(scheduleItem.getLat(), scheduleItem.getLng(), scheduleItem.getLandmark()));
                    landmarkList.get(0).setTitle(scheduleItem.getLandmark()); // the chip shows the title
                }
            }
            // Every chip shows its title as its short name and gets kind 641. This changes the
            // objects inside the list returned by getLocations when that list is used.
            for(int i=0; i<landmarkList.size(); i++){
                landmarkList.get(i).setShortName(landmarkList.get(i).getTitle());
                landmarkList.get(i).setKind(641);
            }

            ArrayList landmarkListFinal = new ArrayList<>();
            // Above 6 locations, only the first 5 plus one overflow chip are shown. For example, 9
            // locations give chips for indices 0 to 4 and a sixth chip that opens the dialog;
            // exactly 6 locations are all shown.
            if (landmarkList.size() > 6){
                landmarkListFinal.addAll(landmarkList.subList(0, 5));
                landmarkListFinal.add(new DefaultLocationOption());
            }else{
                landmarkListFinal.addAll(landmarkList);
            }
            if (landmarkListFinal.size() <= 0){
                landmarksLayout.setVisibility(View.GONE);
            }else{
                landmarksLayout.setVisibility(View.VISIBLE);
            }
            // The spacing between chips is 8dp across and 5dp down, converted to pixels for this
            // context.
            landmarksAdapter.setChildPaddingWidth(CoordTransform.dpToPx(8, itemView.getContext()));
            landmarksAdapter.setChildPaddingHeight(CoordTransform.dpToPx(5, itemView.getContext()));
            landmarksAdapter.bind(landmarkListFinal, position);

            // descriptions
            int circleColor = ColorPalette.nextColor();
            // The circle is drawn with empty text, so it acts only as a coloured marker 16dp in
            // size.
            labelImage.setImageDrawable(new TextCircleDrawable("", Color.WHITE, CoordTransform.dpToPx(16, labelImage.getContext()), circleColor));

            ArrayList<String> descriptionList = scheduleItem.getDescriptions();
            if (descriptionList == null){
                descriptionList = new ArrayList<String>();
            }
            if(StringUtil.isNotEmpty(scheduleItem.getDesc())){
                // The main desc goes first, at index 0, ahead of the extra descriptions.
                descriptionList.add(0, scheduleItem.getDesc());
            }

            // The holder is recycled, so rows from the previous bind must be removed before new
            // ones are added.
            descriptionsLayout.removeAllViews();
            for(int i=0; i<descriptionList.size(); i++){
                // Null or empty descriptions get no row.
                if (!StringUtil.isNotEmpty(descriptionList.get(i))) continue;

                View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_party_schedule_desc, null, false);
                LabelHolder holder = new LabelHolder(view);
                holder.setLabelColor(circleColor);
                holder.setDescription(descriptionList.get(i));
                descriptionsLayout.addView(view);
            }
            // The block is hidden when every description was empty, so no empty space is left
            // behind.
            if (descriptionsLayout.getChildCount() <= 0){
                descriptionsLayout.setVisibility(View.GONE);
            }else{
                descriptionsLayout.setVisibility(View.VISIBLE);
            }

        }
    }

}
