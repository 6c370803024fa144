/*
 * Shows a horizontal list of WeatherInfo2 entries with a footer for the chosen one. A tap toggles
 * a single selected entry through setEnabled, redraws the list and fills the footer with the
 * entry's name and its state value as four digits. It also logs the choice and reports it to the
 * outer click listener. bind supplies the list, and recycle detaches it.
 */
package com.lorvara.spotter.assembly;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvara.callback.BaseViewHolder;
import com.lorvara.callback.ClickableAdapter;
import com.lorvara.spotter.DeviceUtils;
import com.lorvara.spotter.R;
import com.lorvara.spotter.commonview.ImageTextView;
import com.lorvara.spotter.datacenter.WeatherInfo2;
import com.lorvara.util.CoordTransform;
import com.lorvara.util.Logger;

import java.util.ArrayList;

public class WeatherGridHolder extends ImageBaseHolder {
    private RecyclerView recyclerView;
    ClickableAdapter adapter;
    public static int layoutId = R.layout.grid_weathereffect;

    /**
     * Half the screen width minus 25 dp as converted by CoordTransform.dpToPx, computed once in
     * the constructor. E.g. if the conversion gives 75 px on a 1080 px wide screen, 540 − 75 =
     * 465.
     */
    int itemWidth;

    /**
     * At most one entry is enabled at a time. bind never clears this reference, so the footer
     * keeps the old choice after a new list is bound.
     */
    WeatherInfo2 selectedWeather;
    View bottomLayout;
    View tipView;
    View weatherStatesLayout;
    ImageTextView digit1View, digit2View, digit3View, digit4View;
    ImageTextView weatherTextView;


    public WeatherGridHolder(View itemView) {
        super(itemView);
        adapter = new ClickableAdapter(itemView.getContext(), HolderType.Weather);
        adapter.setItemClickListener(new BaseViewHolder.ClickListener() {
            @Override
            public void onItemClicked(View view, Object item, int position) {
                WeatherInfo2 weatherInfo2 = (WeatherInfo2)item;
                if(selectedWeather != null) {
                    // Tapping the enabled entry turns it off and clears the selection; tapping
                    // another entry moves the enabled state to it.
                    if(selectedWeather == weatherInfo2) {
                        selectedWeather.setEnabled(false);
                        selectedWeather = null;
                    }
                    else {
                        selectedWeather.setEnabled(false);
                        weatherInfo2.setEnabled(true);
                        selectedWeather = weatherInfo2;
                    }
                }
                else {
                    weatherInfo2.setEnabled(true);
                    selectedWeather = weatherInfo2;
                }

                adapter.notifyDataSetChanged();
                refreshSelection();

                Logger.debug("GridHolder", "curWeather="+selectedWeather);
                if(null != selectedWeather){
                    Logger.debug("GridHolder", "curWeather, name=" + selectedWeather.getName() + ", state=" + selectedWeather.getWeatherStateValue());
                }
                if(clickListener != null){
                    // After a deselect this is null, so listeners get null with the tapped
                    // position.
                    clickListener.onItemClicked(view, selectedWeather, position);
                }
            }
        });

        itemWidth = DeviceUtils.getScreenWidth(itemView.getContext()) /2 - CoordTransform.dpToPx(25, itemView.getContext());
    }

    @Override
    public void initViews(View holderView) {
        bottomLayout = holderView.findViewById(R.id.layout_bottom);
        tipView = holderView.findViewById(R.id.tv_tip_setweather);
        weatherStatesLayout = holderView.findViewById(R.id.layout_weatherstates);
        digit1View = (ImageTextView)holderView.findViewById(R.id.itv_e1);
        digit2View = (ImageTextView)holderView.findViewById(R.id.itv_e2);
        digit3View = (ImageTextView)holderView.findViewById(R.id.itv_e3);
        digit4View = (ImageTextView)holderView.findViewById(R.id.itv_e4);
        weatherTextView = (ImageTextView)holderView.findViewById(R.id.itv_weather);

        recyclerView = (RecyclerView)holderView.findViewById(R.id.recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(holderView.getContext(), 1);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void bind(Object item, int position) {
        // A null item detaches the adapter and leaves the footer untouched. A non-list item keeps
        // the current adapter but still refreshes the footer.
        if(item == null) {
            recyclerView.setAdapter(null);
        }
        else {
            if(item instanceof ArrayList) {
                ArrayList list = (ArrayList)item;
                adapter.setItems(list);
                recyclerView.setAdapter(adapter);
            }
            refreshSelection();
        }
    }

    /**
     * Returns the visibility after toggling, View.VISIBLE or View.GONE.
     */
    public int toggleRecyclerVisibility() {
        if(recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        return recyclerView.getVisibility();
    }

    void refreshSelection() {
        if(selectedWeather == null) {
            tipView.setVisibility(View.VISIBLE);
            weatherStatesLayout.setVisibility(View.GONE);
        }
        else {
            tipView.setVisibility(View.GONE);
            weatherStatesLayout.setVisibility(View.VISIBLE);

            // split the state value into its four decimal digits
            int state = selectedWeather.getWeatherStateValue();
            // E.g. 1203 gives 1, 2, 0, 3. Digits above the thousands are dropped, so 12345 shows
            // 2, 3, 4, 5, and a negative value gives negative digits because Java's % keeps the
            // sign.
            int digit4 = state % 10;
            int digit3 = (state / 10) % 10;
            int digit2 = (state / 100) % 10;
            int digit1 = (state / 1000) % 10;

            // Each view gets one digit, with the thousands digit first.
            digit1View.setText("" + digit1);
            digit2View.setText("" + digit2);
            digit3View.setText("" + digit3);
            digit4View.setText("" + digit4);
            weatherTextView.setText(selectedWeather.getName());
        }
    }

    public WeatherInfo2 getSelectedWeather() {
        return selectedWeather;
    }

    @Override
    public void recycle() {
        // The next bind with a list attaches the adapter again.
        recyclerView.setAdapter(null);
    }
}
