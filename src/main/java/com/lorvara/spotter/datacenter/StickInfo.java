/*
 * Holds one stick record read from JSON, where each annotated field is filled from the key named
 * in its JsonKey. parse fills those fields and then copies the stick's id, user, coordinates and
 * fade state into the nested range and fade objects. Because of that, those two objects hold
 * correct values only after parse has run. Counts such as picNum and pvNum are kept as raw strings
 * and formatted only when read for display. The note and the take-part list are created on first
 * use, so some reads change the object.
 */
package com.lorvara.spotter.datacenter;

import android.content.Context;
import android.os.Parcelable;

import com.lorvara.spotter.R;
import com.lorvara.spotter.datacenter.parser.GroupStore;
import com.lorvara.callback.JsonKey;
import com.lorvara.spotter.datacenter.base.ParcelableInfo;
import com.lorvara.util.FormatUtil;
import com.lorvara.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class StickInfo  extends ParcelableInfo {

	@JsonKey(name = "stid")
	int spotId = 0;
	
	@JsonKey(name = "st_type")
	private int spotType = 0;
	
	@JsonKey(name = "isfade")
	int fadeState;
	
	@JsonKey(name = "urid")
	int userId = 0;
	
	@JsonKey(name = "user")
	String userName;
	
	@JsonKey(name = "nickname")
	String nickname;
	
	@JsonKey(name = "st_time")
	long time;
	
	@JsonKey(name = "st_lat", alias = "lat")
	String latitude;
	
	@JsonKey(name = "st_lng", alias = "lng")
	String longitude;
	
	@JsonKey(name = "st_cmtable")
	private int commentable = 0;
	
	@JsonKey(name = "st_cmtnum")
	private int commentNum = 0;
	
	@JsonKey(name = "note")
	NoteInfo note;
	
	@JsonKey(name = "pvnum")
	String pvNum;
	
	@JsonKey(name = "st_landmark")
	String landmark;
	
	@JsonKey(name = "collected")
	protected int collected;
	
	@JsonKey(name = "tpnum")
	private int takePartNum = 0;
	
	@JsonKey(name = "tpusernum")
	private int takePartUserNum = 0;
	
	@JsonKey(name = "takeparts")
	private ArrayList<TakePart> takeParts;
	
	@JsonKey(name = "pic_type")
	int picType;
	
	@JsonKey(name = "heat")
	String heat;
	
	@JsonKey(name = "enl")
	private LocoRange range;
	
	@JsonKey(name = "pic_num")
	String picNum;
	
	@JsonKey(name = "fade")
	FadeInfo fade; 
	
	@JsonKey(name = "shareinfo")
	ShareContent shareInfo;
	
	@JsonKey(name = "acinfo")
	MissionInfo missionInfo;
	
	/**
	 * These three fields have no JsonKey, unlike the fields above, and this class changes them
	 * only through their setters.
	 */
	boolean flagged;
	boolean checked;
	int extra;

	public void setCommentable(int commentable) {
		this.commentable = commentable;
	}
	
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getCommentNum() {
		return commentNum;
	}
	
	public void setSpotType(int spotType) {
		this.spotType = spotType;
	}

	public int getSpotType() {
		return spotType;
	}
	
	public void setFadeState(int fadeState) {
		this.fadeState = fadeState;
	}
	
	public int getFadeState() {
		return fadeState;
	}
	
	/**
	 * Only states 1, 2 and 3 are tested; any other value makes all three checks false.
	 */
	// a faded stick is shown as deleted
	public int getStatus() {
		return getFadeState();
	}

	public boolean isFadeTypeOne() {
		return fadeState == 1;
	}
	
	public boolean isFadeTypeTwo() {
		return fadeState == 2;
	}
	
	public boolean isFadeTypeThree() {
		return fadeState == 3;
	}
	
	public void setFade(FadeInfo fade) {
		this.fade = fade;
	}
	
	public FadeInfo getFade() {
		return fade;
	}
	
	public ShareContent getShareInfo() {
		return shareInfo;
	}
	
	public void setShareInfo(ShareContent shareInfo) {
		this.shareInfo = shareInfo;
	}
	
	public void setMissionInfo(MissionInfo missionInfo) {
		this.missionInfo = missionInfo;
	}
	
	public MissionInfo getMissionInfo() {
		return missionInfo;
	}

	/**
	 * The int id becomes a string by concatenation, so an unset id of 0 gives "0", not an empty
	 * string.
	 */
	public UserBase toUserBase() {
		return new UserBase("" + userId, userName, nickname);
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public int getUserId() {
		return userId;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserName() {
		return userName;
	}
	
	/**
	 * Uses the nickname when it is non-empty and otherwise the user name, which can itself be
	 * null.
	 */
	public String getDisplayName() {
		return StringUtil.isNotEmpty(nickname) ? nickname : userName;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public void setSpotId(int spotId) {
		this.spotId = spotId;
	}
	
	public int getSpotId() {
		return spotId;
	}
	
	public void setNote(NoteInfo note) {
		this.note = note;
	}
	
	/**
	 * Never returns null: when no note is set, an empty NoteInfo is created and stored, so later
	 * calls return that same object.
	 */
	public NoteInfo getNote() {
		if (note == null) {
			setNote(new NoteInfo());
		}
		return note;
	}
	
	public String getLatitude() {
		return latitude;
	}
	
	public String getLongitude() {
		return longitude;
	}
	
	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}
	
	public String getLandmark() {
		return landmark;
	}
	
	public void setCollected(int collected) {
		this.collected = collected;
	}
	
	public void setTakeParts(ArrayList<TakePart> list) {
		this.takeParts = list;
	}
	
	public ArrayList<TakePart> getTakeParts() {
		return takeParts;
	}
	
	/**
	 * Creates the list on the first add, but getTakeParts still returns null if nothing was ever
	 * set or added.
	 */
	public void addTakePart(TakePart part) {
		if (takeParts == null) {
			takeParts = new ArrayList<TakePart>();
		}
		takeParts.add(part);
	}
	
	public int getTakePartNum() {
		return takePartNum;
	}
	
	public void setTakePartNum(int num) {
		takePartNum = num;
	}
	
	public void setTakePartUserNum(int num) {
		takePartUserNum = num;
	}
	
	public LocoRange getRange() {
		return range;
	}
	
	public void setRange(LocoRange range) {
		this.range = range;
	}

	public void setPicType(int picType) {
		this.picType = picType;
	}
	
	public int getPicType() {
		return picType;
	}
	
	/**
	 * A non-empty picNum wins: "12" is parsed and passed to formatCount. Otherwise the note's
	 * image count is used, or "" when there is no note. The field is read directly, so unlike
	 * getNote this never creates a note.
	 */
	public String getPicNumText() {
		if (StringUtil.isNotEmpty(picNum)) {
			return FormatUtil.formatCount(FormatUtil.parseInt(picNum));
		}
		
		return note == null ? "" : FormatUtil.formatCount(note.getImageCount());
	}

	public void setPicNum(String picNum) {
		this.picNum = picNum;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getExtra() {
		return extra;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}
	
	/**
	 * Returns the formatted count, not the raw stored string, so a round trip through setPvNum and
	 * getPvNum can change the text.
	 */
	public String getPvNum() {
		return FormatUtil.formatCount(FormatUtil.parseInt(pvNum));
	}

	public void setPvNum(String pvNum) {
		this.pvNum = pvNum;
	}
	
	/**
	 * Appends the label_pv resource text straight after the formatted count, with no separator.
	 */
	public String formatPvLabel(Context context) {
		return getPvNum() + context.getString(R.string.label_pv);
	}
	
	public void setHeat(String heat) {
		this.heat = heat;
	}

	/**
	 * Because getNote creates a missing note, null comes back only when the note has no header.
	 * Title and extra are joined by a newline only when both are non-empty: "A" and "B" give
	 * "A\nB", an empty title with "B" gives "B", and both empty give "".
	 */
	public String getNoteSummary() {
		String result = null;
		if (getNote() != null) {
			NoteHeader header = getNote().getHeader();
			
			if (header != null) {
				result = "";
				if (StringUtil.isNotEmpty(header.getTitle())) {
					result += header.getTitle();
				}
				
				if(StringUtil.isNotEmpty(header.getExtra())) {
					if (result.length() > 0) {
						result += "\n";
					}
					result += header.getExtra();
				}
			}
		}
		return result;
	}

	/**
	 * Gives the header image text, or null when the header or its image is missing; like
	 * getNoteSummary, it may create an empty note.
	 */
	public String getNoteCoverUrl() {
		String result = null;
		if (getNote() != null) {
			NoteHeader header = getNote().getHeader();
			
			if (header != null) {
				if (header.getImage() != null) {
					result = header.getImage().getText();
				}
			}
		}
		return result;
	}
	
	/**
	 * Only the exact value 1 counts as collected; any other value, including 2, reads as not
	 * collected.
	 */
	public boolean isCollected() {
		return collected == 1;
	}
	
	/**
	 * Annotated fields must be filled first, because the values copied into range and fade come
	 * from the fields just parsed. A range or fade absent from the JSON stays as it was and gets
	 * nothing copied into it.
	 */
	@Override
	public void parse(JSONObject json) {
		GroupStore.parseInto(this, json);
		if (range != null) {
			range.setStationId(getSpotId());
			range.setUserId(getUserId());
			range.setStartLat(getLatitude());
			range.setStartLng(getLongitude());
		}
		
		if (fade != null) {
			fade.setStid(getSpotId());
			fade.setUserId(getUserId());
			fade.setFadeFlag(getFadeState());
		}
	}

	/**
	 * Android uses this creator to rebuild StickInfo objects from a Parcel.
	 */
	public static final Parcelable.Creator<StickInfo> CREATOR = new StickInfoCreator();
}
