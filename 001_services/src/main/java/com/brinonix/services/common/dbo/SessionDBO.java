/*
 * Holds a session's user uuid, three int time fields, an active flag and a share count, on top of
 * the uuid kept by its base class. It maps these to and from a database row array in two layouts:
 * a six-slot V1 layout and a seven-slot V2011D layout that appends shareCount. The versioned
 * toArray and fromArray pick the layout by comparing the version's enum position with V2011D. The
 * unversioned overloads always use the V2011D layout.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class SessionDBO extends UUIDKeyedDBObject<SessionDBO> {

	public static final String TYPE_KEY = "Session";
	
	public static final String AUDIT_SESSION_USER_AUTH_TYPE = "sxUserAuthType";
	public static final String AUDIT_SESSION_USER_LOGIN = "sxUserLogin";
	public static final String AUDIT_SESSION_USER_NAME = "sxUserName";
	public static final String AUDIT_SESSION_USER_UUID = "sxUserUuid";

	@Override
	public String getTypeKey() { return TYPE_KEY; }
	
	/**
	 * The session counts as live only once its uuid is non-empty; the active flag plays no part in
	 * this test.
	 */
	@Override
	public boolean isLive() { return ! TextUtils.isEmpty(this.getUuid()); }

	// Members
	private int created = 0;
	private int modified = 0;
	private int expires = 0;
	private String userUuid;
	private boolean active = true;
	/**
	 * shareCount exists only in the V2011D layout, so a row read with the V1 layout leaves it
	 * unchanged, which is 0 on a new object.
	 */
	private int shareCount = 0;

	
	// Ctr
	public SessionDBO() {}
	
	// Getters and setters
	
	public boolean getActive() { return active; }
	public int getCreated() { return this.created; }
	public int getExpires() { return this.expires; }
	public int getModified() { return this.modified; }
	public String getUserUuid() { return this.userUuid; }
	public int getShareCount() { return this.shareCount; }
	
	public void setActive(boolean active) { this.active = active; }
	public void setCreated(int newCreated) { this.created = newCreated; }
	public void setExpires(int newExpires) { this.expires = newExpires; }
	public void setModified(int newModified) { this.modified = newModified; }
	public void setUserUuid(String newUserUuid) { this.userUuid = newUserUuid; }
	public void setShareCount(int _shareCount) { this.shareCount = _shareCount; }
	
	
	@Override
	public String toString() {
		
		return (new StringBuilder(256))
			.append(getClass().getSimpleName()).append('[')
			.append("uuid=").append(this.getUuid())
			.append(",userUuid=").append(this.getUserUuid())
			.append(",created=").append(this.getCreated())
			.append(",modified=").append(this.getModified())
			.append(",expires=").append(this.getExpires())
			.append(",active=" + this.getActive())
			.append(",shareCount=").append(this.getShareCount())
			.append(']')
			.toString();
	}

	/**
	 * Accessor for DB binding.
	 * @return an array of this object's values.
	 **/
	private Object[] toArrayV1() {
		// This six-slot layout is used for versions before V2011D; it has the same order as
		// toArrayV2011D without shareCount.
		final Object[] out = {
				this.getUuid(),
				this.getUserUuid(),
				this.getCreated(),
				this.getModified(),
				this.getExpires(),
				this.getActive()
			};
		return out;
	}

	/**
	 * Accessor for DB binding.
	 * @return an array of this object's values.
	 **/
	private Object[] toArrayV2011D() {
		// shareCount stays last so that slots 0 to 5 line up with the V1 layout. The order must
		// match fromArrayV2011D.
		final Object[] out = {
				this.getUuid(),
				this.getUserUuid(),
				this.getCreated(),
				this.getModified(),
				this.getExpires(),
				this.getActive(),
				this.getShareCount()
			};
		return out;
	}

	
	/**
	 * Mutator for DB binding.
	 * @param data result row as a DB backing array
	 * @return <code>this</code>, for chaining
	 */
	private SessionDBO fromArrayV1(final Object[] data) throws APIException {
		
		// Expects the six slots read below, indexes 0 through 5.
		checkArray(6, data);
				
		this.setUuid(TextUtils.toString(data[0], this.getUuid()));				// uuid
		this.setUserUuid(TextUtils.toString(data[1], this.getUserUuid()));		// userid
		this.setCreated(TextUtils.toInt(data[2], this.getCreated()));			// created
		this.setModified(TextUtils.toInt(data[3], this.getModified()));			// modified
		this.setExpires(TextUtils.toInt(data[4], this.getExpires()));			// expires
		this.setActive(TextUtils.toBoolean(data[5], this.getActive()));			// active

		return this;
	}

	
	/**
	 * Mutator for DB binding.
	 * @param data result row as a DB backing array
	 * @return <code>this</code>, for chaining
	 */
	private SessionDBO fromArrayV2011D(final Object[] data) throws APIException {
		
		// Expects seven slots; slot 6 holds shareCount, and the first six match fromArrayV1.
		checkArray(7, data);
				
		this.setUuid(TextUtils.toString(data[0], this.getUuid()));				// uuid
		this.setUserUuid(TextUtils.toString(data[1], this.getUserUuid()));		// userid
		this.setCreated(TextUtils.toInt(data[2], this.getCreated()));			// created
		this.setModified(TextUtils.toInt(data[3], this.getModified()));			// modified
		this.setExpires(TextUtils.toInt(data[4], this.getExpires()));			// expires
		this.setActive(TextUtils.toBoolean(data[5], this.getActive()));			// active
		this.setShareCount(TextUtils.toInt(data[6], this.getShareCount()));		// sharecount

		return this;
	}

	
	/**
	 * With no version given, the newest layout is written; a row meant for an older reader needs
	 * toArray(Version).
	 */
	@Override
	public Object[] toArray() { return this.toArrayV2011D(); }
	

	@Override
	public Object[] toArray(final Version version) {
		// The comparison uses enum declaration positions: any constant declared at or after V2011D
		// gets seven slots and any earlier one gets six. version must not be null, because
		// ordinal() is called on it.
		if (version.ordinal() >= Version.V2011D.ordinal()) {
			return this.toArrayV2011D();
		}
		return this.toArrayV1();
	}
	
	/**
	 * Always reads with the seven-slot V2011D layout; a six-slot V1 row goes through
	 * fromArray(data, version) with a version declared before V2011D.
	 */
	@Override
	public SessionDBO fromArray(final Object[] data) throws APIException { return this.fromArrayV2011D(data); }


	@Override
	public SessionDBO fromArray(final Object[] data, final Version version) throws APIException {
		// Uses the same ordinal test as toArray(Version), so a row written for a given version is
		// read back with the same layout.
		if (version.ordinal() >= Version.V2011D.ordinal()) {
			return this.fromArrayV2011D(data);
		}
		return this.fromArrayV1(data);
	}
}
