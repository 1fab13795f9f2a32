/*
 * Holds one security context record, keyed by a UUID inherited from UUIDKeyedDBObject: an active
 * flag, a class name, an OID, a description, an environment id, a level and a modified time.
 * Values arrive through the setters or through the eight-slot v1 object array, which toArrayV1
 * writes and fromArrayV1 reads back in the same order. diff reports changes field by field to a
 * DiffCallback through a DiffContext. The static sanity checks reject an empty UUID or class name
 * with an APIException.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.DiffContext;
import com.brinonix.services.common.dbo.meta.Diffable;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

/**
 * A security context record: the interceptor class it uses, its OID, description,
 * environment and security level, and whether it is active.
 */
public final class SecurityContextDBO extends UUIDKeyedDBObject<SecurityContextDBO> implements Diffable<SecurityContextDBO> {

	public static final String	TYPE_KEY	= "SecurityContext"; //$NON-NLS-1$
	
	public static final char YES = 'Y'; //$NON-NLS-1$
	public static final char NO = 'N'; //$NON-NLS-1$
	
	/**
	 * Returns the same literal as TYPE_KEY, so the two must be kept in step if the key ever
	 * changes.
	 */
	@Override
	public String	getTypeKey()						{ return "SecurityContext"; } //$NON-NLS-1$

	// are we associated with a DB row yet? 
	@Override
	public boolean	isLive()							{ return !TextUtils.isEmpty( getUuid() ); }

	/**
	 * A new record starts active, at level 5 and with modified 0, and its string fields start
	 * null, until a setter or fromArrayV1 overwrites them.
	 */
	private boolean	active=true;	
	private String	javaClassName = null;
	private String	oid = null;
	private String	description = null;
	private String	environmentId = null;
	private int 	level = 5;
	private long	modified = 0;
	

	public boolean getActive() {
		return active;
	}

	public String getJavaClassName() {
		return javaClassName;
	}

	public String getOID() {
		return oid;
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

	public void setJavaClassName(String _javaClassName) {
		this.javaClassName = _javaClassName;
	}

	public void setOID(String _oid) {
		this.oid = _oid;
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

	/**
	 * A static guard for callers: a null or empty UUID, as judged by TextUtils.isEmpty, raises
	 * APIException.invalid naming this type and the UUID field.
	 */
	public static void sanityCheckUuid( String uuid ) throws APIException {
		if( TextUtils.isEmpty( uuid ))
			throw APIException.invalid( TYPE_KEY, "UUID" ); //$NON-NLS-1$
	}

	/**
	 * Unlike the UUID check, this builds the APIException from its own message key and passes the
	 * offending null or empty class name with it.
	 */
	public static void sanityCheckClassName( String className ) throws APIException {
		if( TextUtils.isEmpty( className ))
			throw new APIException( "SecurityContextBadInterceptor", className ); //$NON-NLS-1$
	}

	/**
	 * Takes this record as the before state and compares it with after through a fresh DiffContext
	 * on each call; modified is not among the six compared fields, so a change to it alone reports
	 * nothing.
	 */
	public void diff( SecurityContextDBO after, DiffCallback cb ) {
		DiffContext		diff = new DiffContext(cb);

		diff.diff( "Active", getActive(), after.getActive() ); //$NON-NLS-1$
		diff.diff( "ClassName", getJavaClassName(), after.getJavaClassName() ); //$NON-NLS-1$
		diff.diff( "OID", getOID(), after.getOID() ); //$NON-NLS-1$
		diff.diff( "Description", getDescription(), after.getDescription() ); //$NON-NLS-1$
		diff.diff( "Environment", getEnvironmentId(), after.getEnvironmentId() ); //$NON-NLS-1$
		diff.diff( "Level", getLevel(), after.getLevel() ); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return (new StringBuilder(256))
					.append(getClass().getSimpleName())
					.append("[uuid=").append(getUuid()) //$NON-NLS-1$
					.append(",active=").append(getActive()) //$NON-NLS-1$
					.append(",className=").append(getJavaClassName()) //$NON-NLS-1$
					.append(",oid=").append(getOID()) //$NON-NLS-1$
					.append(",description=").append(getDescription()) //$NON-NLS-1$
					.append(",environmentId=").append(getEnvironmentId()) //$NON-NLS-1$
					.append(",level=").append(getLevel()) //$NON-NLS-1$
					.append(",modified=").append(getModified()) //$NON-NLS-1$
					.append(']').toString();
	}

	//
	//	OBJECT ARRAY MARSHALLING
	//

	// v1 format

	private Object[] toArrayV1() {
		// The slot order is the v1 layout: 0 uuid, 1 active, 2 class name, 3 OID, 4 description, 5
		// environment, 6 level, 7 modified. fromArrayV1 reads the same indexes, so the two methods
		// must change together.
		return new Object[] {
				getUuid(),
				getActive(),
				getJavaClassName(),
				getOID(),
				getDescription(),
				getEnvironmentId(),
				getLevel(),
				getModified()
		};
	}

	private SecurityContextDBO fromArrayV1( Object[] data ) throws APIException {
		// Eight matches the number of slots toArrayV1 writes.
		checkArray( 8, data );

		// Each conversion receives the field's current value as its second argument, and that
		// value serves as the fallback for the slot.
		setUuid( TextUtils.toString( data[0], getUuid() ));
		setActive( TextUtils.toBoolean(data[1], getActive()));
		setJavaClassName( TextUtils.toString( data[2], getJavaClassName() ));
		setOID( TextUtils.toString( data[3], getOID() ));
		setDescription( TextUtils.toString( data[4], getDescription() ));
		setEnvironmentId( TextUtils.toString( data[5], getEnvironmentId() ));
		setLevel( TextUtils.toInt(data[6], getLevel()));
		setModified( TextUtils.toLong(data[7], getModified() ));
		
		return this;
	}

	public Object[] toArray() {
		return toArrayV1();
	}

	/**
	 * The version argument is not consulted, so every version gets the v1 layout; the same holds
	 * for both fromArray overloads below.
	 */
	public Object[] toArray(Version version) {
		return toArrayV1();
	}

	public SecurityContextDBO fromArray(Object[] data) throws APIException {
		return fromArrayV1( data );
	}

	public SecurityContextDBO fromArray(Object[] data, Version version) throws APIException {
		return fromArrayV1( data );
	}
}
