/*
 * Holds one tag variable of a project: a named integer counter with padding and an auto-increment
 * flag, plus a separate live project id. It converts to and from a 7-slot Object array, and
 * equality uses the project and tag ids.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class TagVarDBO extends DBObject {
	public static final String TYPE_KEY = "TagVar";

	public String getTypeKey() {
		return TYPE_KEY;
	}


	/**
	 * Live only once a positive tagId is set; the default 0 makes a new object not live.
	 */
	public boolean isLive() {
		return tagId > 0;
	}

	public static final Class<TagVarDBO> CLASS = TagVarDBO.class;

	public static final String ILLEGAL_TAG_NAME_CHARS = "}:=\0-\u001f";

	private int projectId = 0;
	private int liveProjectId = 0;
	private int tagId = 0;
	private String name = "";
	/**
	 * The counter starts at 1, not 0.
	 */
	private int value = 1;
	private int padding = 0;
	private boolean autoInc = false;

	public boolean getAutoInc() {
		return this.autoInc;
	}

	public String getName() {
		return this.name;
	}

	public int getPadding() {
		return this.padding;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public int getTagId() {
		return this.tagId;
	}

	public int getValue() {
		return this.value;
	}

	public int getLiveProjectId() {
		return this.liveProjectId;
	}

	public void setAutoInc(boolean autoInc) {
		this.autoInc = autoInc;
	}

	public void setName(String paramName) {
		this.name = paramName;
	}

	public void setPadding(int paramPadding) {
		this.padding = paramPadding;
	}

	public void setProjectId(int paramProjectId) {
		this.projectId = paramProjectId;
	}

	public void setTagId(int paramTagId) {
		this.tagId = paramTagId;
	}

	public void setValue(int paramValue) {
		this.value = paramValue;
	}

	public void setLiveProjectId(int paramProjectId) {
		this.liveProjectId = paramProjectId;
	}

	/**
	 * Equal when projectId and tagId both match; name, value, padding, autoInc and liveProjectId
	 * are ignored, so two records for the same tag with different counters compare equal.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof TagVarDBO)) {
			return false;
		}
		TagVarDBO tag = (TagVarDBO) other;
		return (tag.getProjectId() == getProjectId()) && (tag.getTagId() == getTagId());
	}

	public int hashCode() {
		return getProjectId() << 16 + getProjectId() + getTagId();
	}

	public String toString() {
		String className = getClass().getName();
		className = className.substring(className.lastIndexOf('.') + 1);
		// Fields are separated by a bare comma with no space, unlike the ", " separator the other
		// records use.
		return new StringBuilder(className).append('[').append("projectId=").append(getProjectId()).append(',').append("tagId=").append(getTagId()).append(',').append("name=").append(getName()).append(',').append("value=").append(getValue()).append(',').append("padding=").append(getPadding()).append(',').append("autoinc=").append(getAutoInc()).append(',').append("liveProjectId=").append(getLiveProjectId()).append(']').toString();
	}

	/**
	 * Slot order matches toArray: project id, tag id, name, value, padding, autoInc, live project
	 * id; the current value of each field is passed alongside its slot.
	 */
	public TagVarDBO fromArray(Object[] data) throws APIException {
		checkArray(7, data);
		setProjectId(TextUtils.toInt(data[0], getProjectId()));
		setTagId(TextUtils.toInt(data[1], getTagId()));
		setName(TextUtils.toString(data[2], getName()));
		setValue(TextUtils.toInt(data[3], getValue()));
		setPadding(TextUtils.toInt(data[4], getPadding()));
		setAutoInc(TextUtils.toBoolean(data[5], getAutoInc()));
		setLiveProjectId(TextUtils.toInt(data[6], getLiveProjectId()));
		return this;
	}

	public Object[] toArray() {
		return new Object[] { getProjectId(), getTagId(), getName(), getValue(), getPadding(), getAutoInc(), getLiveProjectId() };
	}
}
