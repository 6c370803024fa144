/*
 * Parcelable weather entry with a key, name, image, four integer ratings, current and original
 * state codes, and effect textures, plus local enabled, checked and account info values. parseJson
 * can descend into a nested weatherinfo or totalnum object, so an inner block of a reply can fill
 * the entry. getLabel2 gives an image address from the server or a bundled drawable.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvara.callback.Checkable;
import com.lorvara.callback.JsonKey;
import com.lorvara.callback.NamedItem;
import com.lorvara.callback.ParcelableEntity;
import com.lorvara.spotter.R;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class WeatherInfo2  extends ParcelableEntity 
	implements NamedItem, Checkable{
	@JsonKey(key = "key")
	String key;
	@JsonKey(key = "name")
	String name;
	@JsonKey(key = "MUID")
	String muid;
	@JsonKey(key = "img")
	String img;
	
	@JsonKey(key = "sun")
	int sun;
	@JsonKey(key = "cloudy")
	int cloudy;
	@JsonKey(key = "windy")
	int windy;
	@JsonKey(key = "cold")
	int cold;
	
	/**
	 * Kept as text; getWeatherStateValue and getWeatherState parse it to int.
	 */
	@JsonKey(key = "weather_state", altKey = "val")
	String weatherState;
	@JsonKey(key = "ori_weather_state")
	String oriWeatherState;
	
	@JsonKey(key = "effects")
	ArrayList<TextureInfo> effects;
	
	boolean enabled;
	boolean expanded;
	/**
	 * The accountinfo object stored as JSON text; only parseJson sets it.
	 */
	String accountInfo;
	boolean selected;

	public String getName() {
		return name;
	}

	public String getMuid() {
		return muid;
	}

	public int getSun() {
		return sun;
	}

	public int getCloudy() {
		return cloudy;
	}

	public int getWindy() {
		return windy;
	}

	public int getCold() {
		return cold;
	}

	public int getWeatherStateValue() {
		return FormatUtil.parseInt(weatherState);
	}

	public int getWeatherState() {
		return getWeatherStateValue();
	}

	public int getOriWeatherStateValue() {
		return FormatUtil.parseInt(oriWeatherState);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public ArrayList<TextureInfo> getEffects() {
		return effects;
	}

	public String getAccountInfo() {
		return accountInfo;
	}
	
	@Override
	public String getLabel2() {
		StringBuilder sb = new StringBuilder();
		// A non-empty img wins and is resolved to a full address by RemoteServer.
		if (StringUtil.isNotEmpty(img)) {
			sb.append(RemoteServer.getInstance().resolveOriginalUrl(img));
		} else {
			String drawable = "drawable://2131427479";
			try {
				// the drawable id is looked up by the weather key
				Field field = R.drawable.class.getDeclaredField(key);
				int id = field.getInt(null);
				drawable = "drawable://" + id;
			} catch (Exception e) {
				drawable = "drawable://2131427479";
			}
			
			sb.append(drawable);
		}
		return sb.toString();
	}
	
	public boolean isChecked() {
        return selected;
    }
	
	public void setChecked(boolean value) {
        selected = value;
    }

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		// optJSONObject gives null when the key is missing or not an object, so only a real object
		// is stored.
		if (json.optJSONObject("accountinfo") != null) {
            accountInfo = json.optJSONObject("accountinfo").toString();
        }
		// The inner object is parsed after the outer one by this same method; weatherinfo is tried
		// before totalnum, and only one of them is followed.
		if (json.has("weatherinfo")) {
            parseJson(json.optJSONObject("weatherinfo"));
        } else if (json.optJSONObject("totalnum") != null) {
        	parseJson(json.optJSONObject("totalnum"));
        }
	}

	public static final Parcelable.Creator<WeatherInfo2> CREATOR = new Parcelable.Creator<WeatherInfo2>() {
		public WeatherInfo2 createFromParcel(Parcel source) {
			// A blank entry is filled from the parcel by readFields.
			WeatherInfo2 item = new WeatherInfo2();
			item.readFields(source);
			return item;
		}

		public WeatherInfo2[] newArray(int size) {
			return new WeatherInfo2[size];
		}
	};
	
	@Override
	public Parcelable.Creator<? extends ParcelableEntity> getCreator() {
		return CREATOR;
	}
}
