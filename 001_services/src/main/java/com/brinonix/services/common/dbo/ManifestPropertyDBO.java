/*
 * One named string property of a manifest, identified by its own UUID and linked to its server
 * through serverUuid. The Category enum decodes single-character database codes and API strings.
 * The category setter ignores null, so a property never loses its category and starts as NORMAL.
 * Array marshaling uses a fixed five-slot layout that toArrayV1 writes and fromArrayV1 reads back
 * in the same order.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class ManifestPropertyDBO extends UUIDKeyedDBObject<ManifestPropertyDBO> {
	public static final String TYPE_KEY = "ManifestProperty";
	
	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}
	
	@Override
	public boolean isLive() {
		// Live only once the inherited UUID is non-empty, unlike the owning manifest, which checks
		// its server UUID instead.
		return !TextUtils.isEmpty(getUuid());
	}
	
	public enum Category {
		AUTO('A'), NORMAL('N'), USER('U');
		
		public final char code;

		private Category(char code) {
			this.code = code;
		}
		
		/**
		 * Any code other than A, N or U, such as 'X', decodes to NORMAL instead of failing.
		 */
		public static Category fromDB(char c) {
			switch (c) {
				case 'A': return AUTO;
				case 'N': return NORMAL;
				case 'U': return USER;
				default: return NORMAL;
			}
		}
		
		public static final Class<Category> CLASS = Category.class;
		
		public static Category fromObject(Object o) throws APIException {
			// Anything that is not a String, null included, yields null, and setPropertyCategory
			// then ignores it.
			return !(o instanceof String) ? null : TextUtils.toEnum(CLASS, (String)o);
		}
		
	}
	
	private String serverUuid = null;
	private String propertyName = null;
	private String propertyValue = null;
	private Category propertyCategory = Category.NORMAL;
	
	public ManifestPropertyDBO() {}
	
	/**
	 * The first argument is stored as the server UUID.
	 */
	public ManifestPropertyDBO(String newManifestName, String newName, String newValue, Category newCategory) {
		this();
		setServerUuid(newManifestName);
		setPropertyName(newName);
		setPropertyValue(newValue);
		setPropertyCategory(newCategory);
	}
	
	public String getServerUuid() {
		return serverUuid;
	}
	
	public String getPropertyName() {
		return propertyName;
	}
	
	public String getPropertyValue() {
		return propertyValue;
	}
	
	public Category getPropertyCategory() {
		return propertyCategory;
	}
	
	public void setServerUuid(String newServerUuid) {
		serverUuid = newServerUuid;
	}
	
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	
	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
	
	public void setPropertyCategory(Category newPropertyCat) {
		// Null leaves the current category in place, so a freshly built property stays NORMAL.
		if (newPropertyCat != null)
			propertyCategory = newPropertyCat;
	}
	
	@Override
	public String toString() {
		return new StringBuilder(128).append(getClass().getSimpleName())
			.append("[uuid='").append(getUuid())
			.append(",serverUuid='").append(getServerUuid())
			.append(",propertyName='").append(getPropertyName())
			.append(",propertyValue='").append(getPropertyValue())
			.append(",propertyCategory='").append(getPropertyCategory())
			.append(']').toString();
	}
	
	private Object[] toArrayV1() {
		return new Object[] {
			getUuid(),				// 0 uuid 			string
			getServerUuid(),		// 1 serverUuid		string
			getPropertyName(),		// 2 propertyName	string
			getPropertyValue(),		// 3 propertyValue	string
			getPropertyCategory()	// 4 propertyCat	string
		};
	}
	
	private ManifestPropertyDBO fromArrayV1(final Object[] data) throws APIException {
		// Requires five slots, and each string slot passes the field's current value as the
		// fallback.
		checkArray(5, data);
		setUuid(TextUtils.toString(data[0], getUuid()));
		setServerUuid(TextUtils.toString(data[1], getServerUuid()));
		setPropertyName(TextUtils.toString(data[2], getPropertyName()));
		setPropertyValue(TextUtils.toString(data[3], getPropertyValue()));
		// A non-String slot maps to null here, so the category stays as it was.
		setPropertyCategory(Category.fromObject(data[4]));
		return this;
	}


	@Override
	public Object[] toArray() {
		return toArrayV1();
	}
	
	@Override
	public Object[] toArray(Version version) throws APIException {
		return toArrayV1();
	}

	@Override
	public ManifestPropertyDBO fromArray(Object[] data) throws APIException {
		return fromArrayV1(data);
	}

	@Override
	public ManifestPropertyDBO fromArray(Object[] data, Version version) throws APIException {
		return fromArrayV1(data);
	}

}
