/*
 * Holds a message template (sender, subject, body text and locale) tied to a project and step,
 * together with a second set of live key fields. The live fields start unset (null or -1), and
 * isLive reports whether all four have been filled in. It converts to and from a 12-slot Object
 * array in which the live fields take the last four slots.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class TemplateDBO extends DBObject {
	public static final String TYPE_KEY = "Template";

	public String getTypeKey() {
		return TYPE_KEY;
	}

	
	/**
	 * All four live fields must be filled: both strings non-null and both ids at least 0. With the
	 * defaults of null and -1 a new template is not live; an id of 0 passes, so liveProjectId 0
	 * and liveStepId 0 with non-null name and locale count as live.
	 */
	public boolean isLive() {
		return (getLiveName() != null) && (getLiveProjectId() >= 0) && (getLiveStepId() >= 0) && (getLiveLocale() != null);
	}

	/**
	 * These four live key fields use null and -1 as their unset markers, which isLive tests for; 0
	 * is a valid value for the ids.
	 */
	private String liveName = null;
	private int liveProjectId = -1;
	private int liveStepId = -1;
	private String liveLocale = null;
	private int projectId = 0;
	private String name = "";
	private String description = "";
	private String from = "";
	private String subject = "";
	/**
	 * bodyKey has no slot in toArray or fromArray and only changes through its setter.
	 */
	private String bodyKey = "";
	private String bodyText = "";
	private int stepId = 0;
	/**
	 * Locale defaults to en_US when neither a setter nor fromArray supplies one.
	 */
	private String locale = "en_US";

	public String getBodyKey() {
		return this.bodyKey;
	}

	public String getBodyText() {
		return this.bodyText;
	}

	public String getDescription() {
		return this.description;
	}

	public String getFrom() {
		return this.from;
	}

	public String getLocale() {
		return this.locale;
	}

	public String getName() {
		return this.name;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public int getStepId() {
		return this.stepId;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setBodyKey(String paramBodyKey) {
		this.bodyKey = paramBodyKey;
	}

	public void setBodyText(String paramBodyText) {
		this.bodyText = paramBodyText;
	}

	public void setDescription(String paramDescription) {
		this.description = paramDescription;
	}

	public void setFrom(String paramFrom) {
		this.from = paramFrom;
	}

	public void setLocale(String paramLocale) {
		this.locale = paramLocale;
	}

	public void setName(String paramName) {
		this.name = paramName;
	}

	public void setProjectId(int paramProjectId) {
		this.projectId = paramProjectId;
	}

	public void setStepId(int paramStepId) {
		this.stepId = paramStepId;
	}

	public void setSubject(String paramSubject) {
		this.subject = paramSubject;
	}

	public String getLiveLocale() {
		return this.liveLocale;
	}

	public String getLiveName() {
		return this.liveName;
	}

	public int getLiveProjectId() {
		return this.liveProjectId;
	}

	public int getLiveStepId() {
		return this.liveStepId;
	}

	public void setLiveLocale(String paramLiveLocale) {
		this.liveLocale = paramLiveLocale;
	}

	public void setLiveName(String paramLiveName) {
		this.liveName = paramLiveName;
	}

	public void setLiveProjectId(int paramLiveProjectId) {
		this.liveProjectId = paramLiveProjectId;
	}

	public void setLiveStepId(int paramLiveStepId) {
		this.liveStepId = paramLiveStepId;
	}

	public String toString() {
		String className = getClass().getName();
		className = className.substring(className.lastIndexOf('.') + 1);
		return new StringBuilder(className).append('[').append(new StringBuilder().append("liveName=").append(getLiveName()).append(", ").toString()).append(new StringBuilder().append("liveProjectId=").append(getLiveProjectId()).append(", ").toString()).append(new StringBuilder().append("liveStepId=").append(getLiveStepId()).append(", ").toString()).append(new StringBuilder().append("liveLocale=").append(getLiveLocale()).append(", ").toString()).append(new StringBuilder().append("projectId=").append(getProjectId()).append(", ").toString()).append(new StringBuilder().append("stepId=").append(getStepId()).append(", ").toString()).append(new StringBuilder().append("name=").append(getName()).append(", ").toString()).append(new StringBuilder().append("desc=").append(getDescription()).append(", ").toString()).append(new StringBuilder().append("from=").append(getFrom()).append(", ").toString()).append(new StringBuilder().append("locale=").append(getLocale()).append(", ").toString()).append(new StringBuilder().append("subject=").append(getSubject()).append(", ").toString()).append(new StringBuilder().append("bodyKey=").append(getBodyKey()).append(", ").toString()).append(new StringBuilder().append("bodyText=").append(getBodyText()).toString()).append(']').toString();
	}

	/**
	 * Order: project id, step id, name, description, from, subject, body text, locale, then live
	 * name, live project id, live step id and live locale.
	 */
	public Object[] toArray() {
		return new Object[] { getProjectId(), getStepId(), getName(), getDescription(), getFrom(), getSubject(), getBodyText(), getLocale(), getLiveName(), getLiveProjectId(), getLiveStepId(), getLiveLocale() };
	}

	/**
	 * Reads the slots in the order toArray writes them, with each field's current value passed
	 * alongside its slot, so the live fields arrive in slots 8 to 11; returns this for chaining.
	 */
	public TemplateDBO fromArray(Object[] data) throws APIException {
		checkArray(12, data);
		setProjectId(TextUtils.toInt(data[0], getProjectId()));
		setStepId(TextUtils.toInt(data[1], getStepId()));
		setName(TextUtils.toString(data[2], getName()));
		setDescription(TextUtils.toString(data[3], getDescription()));
		setFrom(TextUtils.toString(data[4], getFrom()));
		setSubject(TextUtils.toString(data[5], getSubject()));
		setBodyText(TextUtils.toString(data[6], getBodyText()));
		setLocale(TextUtils.toString(data[7], getLocale()));
		setLiveName(TextUtils.toString(data[8], getLiveName()));
		setLiveProjectId(TextUtils.toInt(data[9], getLiveProjectId()));
		setLiveStepId(TextUtils.toInt(data[10], getLiveStepId()));
		setLiveLocale(TextUtils.toString(data[11], getLiveLocale()));
		return this;
	}
}
