/*
 * Shows a location's name, temperature and weather picture from a LocationInfo. initViews finds
 * the three views, and bind fills them, loading the picture through its resolved URL.
 */
package com.lorvara.spotter.club;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.spotter.R;
import com.lorvara.spotter.assembly.ImageBaseHolder;
import com.lorvara.spotter.datacenter.RemoteServer;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WeatherViewHolder extends ImageBaseHolder {

    TextView landmarkText;
    TextView temperatureText;
    ImageView weatherIcon;

    public WeatherViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View itemView) {
        landmarkText=(TextView)itemView.findViewById(R.id.tv_landmark);
        temperatureText=(TextView)itemView.findViewById(R.id.tv_temprature);
        weatherIcon=(ImageView)itemView.findViewById(R.id.iv_weather);
    }

    @Override
    public void bind(Object data, int pos) {
        LocationInfo info=(LocationInfo)data;
        // A null item leaves whatever an earlier bind of this recycled holder showed.
        if (info!=null) {
            landmarkText.setText(info.getLocationName());
            temperatureText.setText(info.getTemperature());
            ImageLoader.getInstance().displayImage(RemoteServer.getInstance().resolveOriginalUrl(info.getPicture()), weatherIcon);
        }
    }
}
