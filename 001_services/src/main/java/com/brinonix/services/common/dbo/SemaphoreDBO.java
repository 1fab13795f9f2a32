/*
 * Holds a named semaphore record, keyed by an inherited UUID: the build and user it relates to, an
 * integer timestamp, an active flag and a requestor. It offers getters and setters, static
 * empty-value checks that raise APIException, and a diff built on DiffContext. A seven-slot v1
 * object array is written by toArrayV1 and read back in the same order by fromArrayV1.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class SemaphoreDBO extends UUIDKeyedDBObject<SemaphoreDBO> implements Diffable<SemaphoreDBO> {

	public static final String TYPE_KEY = "Semaphore"; //$NON-NLS-1$

	@Override
	public String	getTypeKey()						{ return "Semaphore"; } //$NON-NLS-1$

	// are we associated with a DB row yet?
	@Override
	public boolean	isLive()							{ return !TextUtils.isEmpty( getUuid() ); }

	private String name    = null;
	private String userUuid  = null;
	private String buildUuid  = null;
	/**
	 * A new record starts with timestamp -1 and inactive until it is set.
	 */
	private int timestamp = -1;
	private boolean active  = false;
	private String requestor  = null;

	//	GETTERS
	public boolean getActive() {
		return active;
	}

	public String getBuildUuid() {
		return buildUuid;
	}

	public String getName() {
		return name;
	}

	public String getRequestor() {
		return requestor;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public String getUserUuid() {
		return userUuid;
	}

	// SETTERS
	public void setActive(boolean active) {
		this.active = active;
	}

	public void setBuildUuid(String newBuildUuid) {
		buildUuid = newBuildUuid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRequestor(String requestor) {
		this.requestor = requestor;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public void setUserUuid(String uid) {
		userUuid = uid;
	}

	//	VALIDATION

	public static void sanityCheckUuid( String uuid ) throws APIException {
		// Both static checks treat null and empty alike through TextUtils.isEmpty, and each names
		// this type plus the failing field in the APIException.
		if( TextUtils.isEmpty( uuid ))
			throw APIException.invalid( TYPE_KEY, "UUID" ); //$NON-NLS-1$
	}

	public static void sanityCheckName( String name ) throws APIException {
		if( TextUtils.isEmpty( name ))
			throw APIException.invalid( TYPE_KEY, "Name" ); //$NON-NLS-1$
	}

	//	DIFF

	public void diff( SemaphoreDBO after, DiffCallback cb ) {
		// All six data fields are compared; the UUID is not.
		DiffContext diff = new DiffContext(cb);

		diff.diff( "Name", getName(), after.getName() ); //$NON-NLS-1$
		diff.diff( "Build", getBuildUuid(), after.getBuildUuid() ); //$NON-NLS-1$
		diff.diff( "User", getUserUuid(), after.getUserUuid() ); //$NON-NLS-1$
		diff.diff( "Timestamp", getTimestamp(), after.getTimestamp() ); //$NON-NLS-1$
		diff.diff( "Active", getActive(), after.getActive() ); //$NON-NLS-1$
		diff.diff( "Requestor",		getRequestor(), after.getRequestor() ); //$NON-NLS-1$

		return;
	}

	//	STRING

	@Override
	public String toString() {
		// Uses the TYPE_KEY constant rather than the class name as the prefix, and labels the user
		// UUID as userId.
		return (new StringBuilder(128))
		.append( TYPE_KEY )
		.append( "[uuid=" ).append( getUuid() ) //$NON-NLS-1$
		.append( ",name=" ).append( getName() ) //$NON-NLS-1$
		.append( ",buildUuid=" ).append( getBuildUuid() ) //$NON-NLS-1$
		.append( ",userId=" ).append( getUserUuid() ) //$NON-NLS-1$
		.append( ",timestamp=" ).append( getTimestamp() ) //$NON-NLS-1$
		.append( ",active=" ).append( getActive() ) //$NON-NLS-1$
		.append( ",requestor=" ).append( getRequestor() ) //$NON-NLS-1$
		.append(']').toString();
	}

	//
	//  OBJECT ARRAY MARSHALLING
	//

	private Object[] toArrayV1() {
		// The slot order is 0 uuid, 1 name, 2 build, 3 user, 4 timestamp, 5 active, 6 requestor;
		// fromArrayV1 must read the same indexes.
		return new Object[] {
				getUuid(),		//	0
				getName(),
				getBuildUuid(),
				getUserUuid(),	//	3
				getTimestamp(),
				getActive(),
				getRequestor()	//	6
		};
	}

	private SemaphoreDBO fromArrayV1( Object[] data ) throws APIException {
		// Seven is the slot count of toArrayV1. Each field's current value is passed as the
		// conversion fallback.
		checkArray( 7, data );

		setUuid( TextUtils.toString( data[0], getUuid() ));
		setName( TextUtils.toString( data[1], getName() ));
		setBuildUuid( TextUtils.toString( data[2], getBuildUuid() ));
		setUserUuid( TextUtils.toString( data[3], getUserUuid() ));
		setTimestamp( TextUtils.toInt( data[4], getTimestamp() ));
		setActive( TextUtils.toBoolean( data[5], getActive() ));
		setRequestor( TextUtils.toString( data[6], getRequestor() ));

		return this;
	}
	
	public Object[] toArray() {
		return toArrayV1();
	}
	
	/**
	 * Declares APIException but, like the other overloads, ignores the version and returns the v1
	 * layout.
	 */
	public Object[] toArray(final Version version)  throws APIException {
		return toArrayV1();
	}
	
	public SemaphoreDBO fromArray(final Object[] data) throws APIException {
		return fromArrayV1(data);
	}

	public SemaphoreDBO fromArray(final Object[] data, final Version version)  throws APIException {
		return fromArrayV1(data);
	}
}
