/*
 * Holds one note: an id, a header, a level, tags, ordering and stick data, plus an ordered list of
 * content items that can be turned to and from a JSON array string. The stick is shared with the
 * header: setStick and setHeader both push the current stick into the header, so whichever is set
 * last, the header ends up with the note's stick. Fields tagged with JsonKey are filled by the
 * base class's fromJson, after which a header is built from the same JSON object if none was read.
 */
package com.lorvara.spotter.datacenter;

import android.os.Parcelable;

import com.lorvara.callback.JsonKey;
import com.lorvara.spotter.datacenter.base.ParcelableInfo;
import com.lorvara.spotter.datacenter.parser.GroupStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * note 结构
 * 
 */
public class NoteElement extends ParcelableInfo {
	@JsonKey(key = "noid")
	protected int noId = 0;

	@JsonKey(key = "header")
	protected NoteHeader header;
	
	@JsonKey(key = "level")
	protected int level;

	@JsonKey(key = "contents")
	protected ArrayList<NoteContent> contents = new ArrayList<NoteContent>();
	
	@JsonKey(key = "tags")
	protected ArrayList<Integer> tags = new ArrayList<Integer>();
	
	protected int order = 0;

	@JsonKey(key = "sticks")
	protected int sticks = 0;

	protected StickInfo stick;

	@JsonKey(key = "collect_time")
	private long collectTime = 0;

	@JsonKey(key = "tp_time")
	private long tpTime = 0;

	public void setNoId(int noId) {
		this.noId = noId;
	}

	public int getNoId() {
		return noId;
	}

	/**
	 * Expects a non-null header, since the note's current stick, which may be null, is handed to
	 * it at once.
	 */
	public void setHeader(NoteHeader header) {
		this.header = header;
		this.header.setStick(stick);
	}

	public NoteHeader getHeader() {
		return this.header;
	}
	
	

	public void setStick(StickInfo stick) {
		this.stick = stick;
		if(header != null)
			header.setStick(stick);
	}

	public StickInfo getStick() {
		return this.stick;
	}

	public ArrayList<NoteContent> getContents() {
		return this.contents;
	}

	/**
	 * Builds a new list on each call holding only the NoteImage entries, in content order.
	 */
	public ArrayList<NoteImage> getImages() {
		ArrayList<NoteImage> imgList = new ArrayList<NoteImage>();

		if (contents != null) {
			for (NoteContent content : contents) {
				if (content instanceof NoteImage) {
					imgList.add((NoteImage) content);
				}
			}
		}
		return imgList;
	}

	/**
	 * Copies the given items into the existing list instead of keeping the caller's list, so a
	 * list obtained earlier from getContents stays in use.
	 */
	public void setContents(List<NoteContent> contents) {
		this.contents.clear();
		this.contents.addAll(contents);
	}

	/**
	 * Each item becomes an object with type, content and info; title is added only when it has
	 * non-blank text, ctime and orisize only when above zero. Returns null if a JSONException is
	 * thrown.
	 */
	public String contentsToJson() {
		JSONArray conArray = null;
		String json = null;

		try {
			conArray = new JSONArray();

			for (int i = 0; i < contents.size(); i++) {
				// 逐一对数据的content 进行序列化
				NoteContent content = contents.get(i);
				JSONObject conObj = new JSONObject();
				conArray.put(conObj);

				// 加入 type , content, info 字段
				conObj.put("type", content.getType());
				conObj.put("content", content.getContent());
				conObj.put("info", content.getInfo());
				if (content.getTitle() != null
						&& !content.getTitle().trim().equals(""))
					conObj.put("title", content.getTitle());
				if(content.getCreateTime() > 0)
					conObj.put("ctime", content.getCreateTime());
				if(content.getOriginalSize() > 0)
					conObj.put("orisize", content.getOriginalSize());
			}

			json = conArray.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * Wraps the array text as the value of a contents key, so [{...}] becomes {contents:[{...}]},
	 * which the lenient org.json parser accepts without quotes. Each item is parsed by GroupStore
	 * and appended through addContent; on any exception the rest is skipped and items already
	 * added stay.
	 */
	public void parseContents(String contentsJson) {
		contentsJson = "{contents:" + contentsJson + "}";
		JSONObject conObj = null;
		JSONArray jsonArray = null;

		try {
			conObj = new JSONObject(contentsJson);
			jsonArray = conObj.getJSONArray("contents");

			for (int i = 0; i < jsonArray.length(); i++) {
				conObj = jsonArray.getJSONObject(i);
				addContent(GroupStore.parseContent(conObj));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A weight of Integer.MIN_VALUE marks an unset weight and is replaced by the current list
	 * size, so a third item added this way gets weight 2. A null item is appended as given.
	 */
	public void addContent(NoteContent content) {
		if(content != null && content.weight == Integer.MIN_VALUE)
			content.weight = contents.size();
		contents.add(content);
	}

	public List<Integer> getTags() {
		return this.tags;
	}
	
	/**
	 * Always stores a fresh copy; passing null copies the current tags instead of clearing them.
	 */
	public void setTags(List<Integer> tags) {
		this.tags = new ArrayList<Integer>(tags != null ? tags : this.tags);
	}

	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return this.order;
	}

	public void setSticks(int sticks) {
		this.sticks = sticks;
	}

	public int getSticks() {
		return this.sticks;
	}

	public void setCollectTime(long ctime) {
		collectTime = ctime;
	}

	public void setTpTime(long tptime) {
		tpTime = tptime;
	}

	/**
	 * Uses NoteContent's natural ordering.
	 */
	public void sortContents() {
		Collections.sort(this.contents);
	}

	public static final Parcelable.Creator<NoteElement> CREATOR = new NoteElementCreator();

	public NoteElement() {
	}

	/**
	 * When no header key was read, the header is filled from the same flat JSON object, so fields
	 * such as title and lat at the note's top level reach it.
	 */
	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		if (header == null) {
			header = new NoteHeader();
			header.fromJson(json);
		}
	}
}
