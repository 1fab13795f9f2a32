/*
 * Holds one named configuration entry, its value and descriptive metadata, and converts it to and
 * from an 8-slot Object array whose order is shared by toArray and fromArray. Every instance
 * reports itself as live, and the only validation offered is a static name check.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class SysConfigDBO extends DBObject {
	public static final String TYPE_KEY = "SysConfig";

	public String getTypeKey() {
		return TYPE_KEY;
	}

	
	/**
	 * Unlike the other records here, liveness does not depend on any field, so every instance is
	 * live, even one with an empty name.
	 */
	public boolean isLive() {
		return true;
	}

	private String name = "";
	private String value = "";
	/**
	 * Starts true, so an entry is public unless a caller or slot 2 of fromArray turns it off.
	 */
	private boolean isPublic = true;
	private String defaultValue = "";
	private String title = "";
	private String description = "";
	private String dataType = "";
	private String validate = "";

	public String getDataType() {
		return this.dataType;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public String getDescription() {
		return this.description;
	}

	public boolean getIsPublic() {
		return this.isPublic;
	}

	public String getName() {
		return this.name;
	}

	public String getTitle() {
		return this.title;
	}

	public String getValue() {
		return this.value;
	}

	public String getValidate() {
		return this.validate;
	}

	public void setDataType(String paramDataType) {
		this.dataType = paramDataType;
	}

	public void setDefaultValue(String paramDefaultValue) {
		this.defaultValue = paramDefaultValue;
	}

	public void setDescription(String paramDescription) {
		this.description = paramDescription;
	}

	public void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public void setName(String paramName) {
		this.name = paramName;
	}

	public void setTitle(String paramTitle) {
		this.title = paramTitle;
	}

	public void setValidate(String paramValidate) {
		this.validate = paramValidate;
	}

	public void setValue(String paramValue) {
		this.value = paramValue;
	}

	/**
	 * Static check on a candidate name alone; an empty name is rejected with an invalid-Name
	 * error, and nothing else about the entry is checked.
	 */
	public static void sanityCheckName(String paramName) throws APIException {
		if (TextUtils.isEmpty(paramName)) {
			throw APIException.invalid("SysConfig", "Name");
		}
	}

	public String toString() {
		String className = getClass().getName();
		className = className.substring(className.lastIndexOf('.') + 1);
		// isPublic prints under the label public, defaultValue as default and description as desc.
		return new StringBuilder(className).append('[').append(new StringBuilder().append("name=").append(getName()).append(", ").toString()).append(new StringBuilder().append("value=").append(getValue()).append(", ").toString()).append(new StringBuilder().append("public=").append(getIsPublic()).append(", ").toString()).append(new StringBuilder().append("default=").append(getDefaultValue()).append(", ").toString()).append(new StringBuilder().append("title=").append(getTitle()).append(", ").toString()).append(new StringBuilder().append("desc=").append(getDescription()).append(", ").toString()).append(new StringBuilder().append("dataType=").append(getDataType()).append(", ").toString()).append(new StringBuilder().append("validate=").append(getValidate()).toString()).append(']').toString();
	}

	public Object[] toArray() {
		return new Object[] { getName(), getValue(), getIsPublic(), getDefaultValue(), getTitle(), getDescription(), getDataType(), getValidate() };
	}

	/**
	 * Reads slots 0 to 7 in the order toArray writes them, with each field's current value passed
	 * alongside its slot, and returns this for chaining.
	 */
	public SysConfigDBO fromArray(Object[] data) throws APIException {
		checkArray(8, data);
		setName(TextUtils.toString(data[0], getName()));
		setValue(TextUtils.toString(data[1], getValue()));
		setIsPublic(TextUtils.toBoolean(data[2], getIsPublic()));
		setDefaultValue(TextUtils.toString(data[3], getDefaultValue()));
		setTitle(TextUtils.toString(data[4], getTitle()));
		setDescription(TextUtils.toString(data[5], getDescription()));
		setDataType(TextUtils.toString(data[6], getDataType()));
		setValidate(TextUtils.toString(data[7], getValidate()));
		return this;
	}
}
