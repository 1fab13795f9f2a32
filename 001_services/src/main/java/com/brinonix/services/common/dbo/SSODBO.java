/*
 * Holds one SSO entry and converts it to and from an 8-slot object array; the entry covers an
 * active flag, order, class name, description, environment id, level and a modified time. Every
 * toArray and fromArray overload uses the V1 layout whatever Version is passed, so the slot order
 * written by toArrayV1 must match the indices read by fromArrayV1. fromArrayV1 converts each slot
 * with TextUtils, passing the field's current value as the fallback argument. diff reports changes
 * to every field except the UUID and the modified time.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class SSODBO extends UUIDKeyedDBObject<SSODBO> implements Diffable<SSODBO> {

	public static final String TYPE_KEY = "SSO";
	public static final char YES = 'Y';
	public static final char NO = 'N';

	@Override public String getTypeKey() { return TYPE_KEY; }
	
	@Override
	public boolean isLive() {
		// Live means only that the UUID is non-empty by TextUtils.isEmpty.
		return !TextUtils.isEmpty(getUuid());
	}

	/**
	 * Defaults are active true, order 0, level 5 and modified 0; no setter checks ranges.
	 */
	private boolean active = true;
	private int order = 0;
	private String javaClassName = null;
	private String description = null;
	private String environmentId = null;
	private int level = 5;
	/**
	 * Carried in slot 7 and printed by toString, but left out of diff, so a change to modified
	 * alone produces no diff entries.
	 */
	private long modified = 0;

	public boolean getActive() {
		return active;
	}
	public int getOrder() {
		return order;
	}
	public String getJavaClassName() {
		return javaClassName;
	}
	public String getDescription() {
		return description;
	}
	public String getEnvironmentId() {
		return environmentId;
	}
	public int getLevel() {
		return level;
	}
	public long getModified() {
		return modified;
	}
	
	public void setActive(boolean _active) {
		this.active = _active;
	}
	public void setOrder(int _order) {
		this.order = _order;
	}
	public void setJavaClassName(String _javaClassName) {
		this.javaClassName = _javaClassName;
	}
	public void setDescription(String _description) {
		this.description = _description;
	}
	public void setEnvironmentId(String _environmentId) {
		this.environmentId = _environmentId;
	}
	public void setLevel(int _level) {
		this.level = _level;
	}
	public void setModified(long _modified) {
		this.modified = _modified;
	}
	public static void sanityCheckUuid(String uuid) throws APIException {
		if (TextUtils.isEmpty(uuid))
			throw APIException.invalid(TYPE_KEY, "UUID");
	}
	/**
	 * Rejects a null or empty class name under the "SSOBadInterceptor" code, passing the rejected
	 * value.
	 */
	public static void sanityCheckClassName(String className) throws APIException {
		if (TextUtils.isEmpty(className))
			throw new APIException("SSOBadInterceptor", className);
	}
	/**
	 * Labels such as "ClassName" and "Environment" differ from the getter names. after is
	 * dereferenced, so it must be non-null.
	 */
	public void diff(SSODBO after, Diffable.DiffCallback cb) {
		DiffContext diff = new DiffContext(cb);
		diff.diff("Active", getActive(), after.getActive());
		diff.diff("Order", getOrder(), after.getOrder());
		diff.diff("ClassName", getJavaClassName(), after.getJavaClassName());
		diff.diff("Description", getDescription(), after.getDescription());
		diff.diff("Environment", getEnvironmentId(), after.getEnvironmentId());
		diff.diff("Level", getLevel(), after.getLevel());
	}
	
	@Override
	public String toString() {
		return new StringBuilder(128)
			.append(getClass().getSimpleName())
			.append("[uuid=").append(getUuid())
			.append(",active=").append(getActive())
			.append(",order=").append(getOrder())
			.append(",className=").append(getJavaClassName())
			.append(",description=").append(getDescription())
			.append(",environmentId=").append(getEnvironmentId())
			.append(",level=").append(getLevel())
			.append(",modified=").append(getModified())
			.toString();
	}
	/**
	 * Slot order is uuid, active (boxed Boolean), order, class name, description, environment,
	 * level, then modified (boxed Long).
	 */
	private Object[] toArrayV1() {
		return new Object[] {
				getUuid(),
				getActive(),
				getOrder(),
				getJavaClassName(),
				getDescription(),
				getEnvironmentId(),
				getLevel(),
				getModified()
		};
	}
	private SSODBO fromArrayV1(Object[] data) throws APIException {
		// Checks the array against the 8 expected slots before indices 0 to 7 are read.
		checkArray(8, data);
		setUuid(TextUtils.toString(data[0], getUuid()));
		// Boolean, int and long slots use toBoolean, toInt and toLong, each with the current value
		// as the fallback argument.
		setActive(TextUtils.toBoolean(data[1], getActive()));
		setOrder(TextUtils.toInt(data[2], getOrder()));
		setJavaClassName(TextUtils.toString(data[3], getJavaClassName()));
		setDescription(TextUtils.toString(data[4], getDescription()));
		setEnvironmentId(TextUtils.toString(data[5], getEnvironmentId()));
		setLevel(TextUtils.toInt(data[6], getLevel()));
		setModified(TextUtils.toLong(data[7], getModified()));
		return this;
	}
	/**
	 * Every overload ignores the Version argument and always uses the V1 layout.
	 */
	@Override public Object[] toArray() { return toArrayV1(); }
	@Override public Object[] toArray(Version version) { return toArrayV1(); }
	@Override public SSODBO fromArray(Object[] data) throws APIException { return fromArrayV1(data); }
	@Override public SSODBO fromArray(Object[] data,
			Version version) throws APIException { return fromArrayV1(data); }
}
