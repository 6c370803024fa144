/*
 * Base for request parameter models. A subclass supplies the path and marks fields with
 * LabeledField for the query string or NamedField for the form body. Both maps are rebuilt from
 * field values by reflection on each call. They are written out as key=value& text or merged into
 * one JSON object. The valid, dirty and timing fields are plain state for callers, and nothing in
 * this class reads them.
 */
package com.lorvara.callback;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.lorvara.util.StringUtil;

public abstract class ParamModel {

	private boolean valid = false;
	private boolean dirty = false;
	long savedTime = 0;
	/**
	 * The long suffix keeps the product from overflowing. 30 * 86400 = 2,592,000 still fits an
	 * int, and multiplying by 1000L gives 2,592,000,000 ms as a long, which is too large for an
	 * int.
	 */
	long maxAge = 30 * 86400 * 1000l; //default one month
	long createdTime;

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public long getSavedTime() {
		return savedTime;
	}

	public void setSavedTime(long savedTime) {
		this.savedTime = savedTime;
	}

	public long getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(long maxAge) {
		this.maxAge = maxAge;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getUrl() {
		return getPath();
	}

	public abstract String getPath();

	public String getQueryString() {
		return buildQuery(getQueryParams());
	}

	/**
	 * Example: {page=2} gives "page=2&". The trailing '&' is kept, values are not URL-encoded, and
	 * a HashMap gives no fixed order. An empty map gives "" and a null map gives null.
	 */
	public static String buildQuery(Map<String, String> params) {
		if (params == null)
			return null;
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Entries whose value StringUtil.isNotEmpty rejects are dropped.
			if (StringUtil.isNotEmpty(entry.getValue())) {
				builder.append(entry.getKey());
				builder.append('=');
				builder.append(entry.getValue());
				builder.append('&');
			}
		}
		return builder.toString();
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		Map<String, String> params = getQueryParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				json.putOpt(entry.getKey(), entry.getValue());
			} catch (Exception e) {
			}
		}
		// Form values are added after query values, so a name present in both ends with the form
		// value.
		params = getFormParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				json.putOpt(entry.getKey(), entry.getValue());
			} catch (Exception e) {
			}
		}
		return json;
	}

	protected Map<String, String> getQueryParams() {
		// Only fields declared on the runtime class are scanned; superclass fields are not.
		Field[] fields = this.getClass().getDeclaredFields();
		Map<String, String> params = new HashMap<String, String>();
		for (Field field : fields) {
			LabeledField mf = field.getAnnotation(LabeledField.class);
			// The annotation's value wins, name is used when value is empty, and a field with
			// neither is skipped.
			String label = mf == null ? "" : "".equals(mf.value()) ? mf.name() : mf.value();
			if ("".equals(label))
				continue;
			try {
				field.setAccessible(true);
				// String.valueOf turns a null field into "null", which the check below drops along
				// with empty text.
				String value = String.valueOf(field.get(this));
				if (!"".equals(value) && !"null".equals(value))
					params.put(label, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	public Map<String, String> getFormParams() {
		Field[] fields = this.getClass().getDeclaredFields();
		Map<String, String> params = new HashMap<String, String>();
		for (Field field : fields) {
			NamedField mf = field.getAnnotation(NamedField.class);
			String name = mf == null ? "" : "".equals(mf.value()) ? mf.name() : mf.value();
			if ("".equals(name))
				continue;
			try {
				field.setAccessible(true);
				String value = String.valueOf(field.get(this));
				if (StringUtil.isNotEmpty(value))
					params.put(name, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	public String getBodyString() {
		return buildQuery(getFormParams());
	}

	public Object getPathValue() {
		return getPath();
	}

	public boolean isCacheable() {
		return true;
	}

	public void onBeforeSend() {
		// do nothing
	}

}
