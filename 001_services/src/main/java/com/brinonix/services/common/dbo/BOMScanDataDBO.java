/*
 * Records one entry from a build's file scan, a directory, file or symlink, with its name, path
 * and a data string, tied to a build uuid and a result uuid. The nested Type enum gives each kind
 * a one-character code and maps codes and strings back to constants. Type starts as FILE and
 * setType ignores null, so the type is never null. Serialization uses one seven-slot layout
 * whatever the protocol version.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.dbo.meta.UUIDKeyedDBObject;
import com.brinonix.services.common.text.TextUtils;

public final class BOMScanDataDBO extends UUIDKeyedDBObject<BOMScanDataDBO> {

	public static enum Type {

		DIR('D'),
		FILE('F'),
		SYMLINK('S');

		public static final Class<Type> CLASS = Type.class;

		/**
		 * One-character code, such as 'D' for DIR, mapped back by fromDB.
		 */
		public final char code;

		private Type(char code) {
			this.code = code;
		}

		public static Type fromDB(char c) {
			switch ( c ) {
			case 'D':
				return DIR;
			case 'F':
				return FILE;
			case 'S':
				return SYMLINK;
			default:
				// Any unrecognized code, including a lowercase 'd', falls back to FILE rather than
				// failing.
				return FILE;
			}
		}

		public static Type fromObject(Object o) throws APIException {
			// Anything not a String, including null, yields null, which setType then ignores.
			if ( !(o instanceof String) )
				return null;
			return TextUtils.toEnum(CLASS, (String)o);
		}
	}

	// ================================================================
	// Constants

	public static final String TYPE_KEY = "BOMScanData";

	@Override
	public String getTypeKey() {
		return TYPE_KEY;
	}

	@Override
	public boolean isLive() {
		// Live only once a uuid has been set that TextUtils.isEmpty does not report as empty.
		return !TextUtils.isEmpty(getUuid());
	}

	// ================================================================
	// Fields

	private String buildUuid;
	private String resultUuid;
	private String name;
	private String data;
	private Type type;
	private String path;

	// ================================================================
	// Constructor

	public BOMScanDataDBO() {
		buildUuid	= null;
		resultUuid	= null;
		name		= null;
		data		= null;
		// FILE is the default kind, so an entry created or read without a usable type counts as a
		// file.
		type		= Type.FILE;
		path		= null;
	}

	// ================================================================
	// Getters

	public String getBuildUuid() {
		return buildUuid;
	}
	
	public String getData() {
		return data;
	}
	
	/// The name of the file or directory -- this can be null.
	public String getName() {
		return name;
	}
	
	/// The path of the file or directory - can be null
	public String getPath() {
		return path;
	}

	public String getResultUuid() {
		return resultUuid;
	}
	
	/// The type of object for this entry.
	public Type getType() {
		return type;
	}

	// ================================================================
	// Setters

	public void setBuildUuid(String buildUuid) {
		this.buildUuid = buildUuid;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setResultUuid(String id) {
		this.resultUuid = id;
	}

	public void setType(Type type) {
		// Null is ignored so the type stays non-null; fromArrayV1 depends on this when slot 5
		// holds no String.
		if ( type != null ) {
			this.type = type;
		}
	}

	// ================================================================
	// General

	public String toString() {
		StringBuilder sb = new StringBuilder(128);

		sb.append(this.getClass().getSimpleName())
			.append("[uuid=")		.append(getUuid())
			.append(",buildId=")	.append(getBuildUuid())
			.append(",resultUuid=")	.append(getResultUuid())
			.append(",name=")		.append(getName())
			.append(",data=")		.append(getData())
			.append(",type=")		.append(getType())
			.append(",path=")		.append(getPath())
			.append(']');

		return sb.toString();
	}

	private Object[] toArrayV1() {
		// Layout: 0 uuid, 1 build uuid, 2 result uuid, 3 name, 4 data, 5 type, 6 path; slot 5
		// holds the Type constant itself, not its code.
		return new Object[] { getUuid(), getBuildUuid(), getResultUuid(), getName(), getData(), getType(), getPath() };
	}

	private BOMScanDataDBO fromArrayV1(Object[] data) throws APIException {
		// checkArray is given seven, the length toArrayV1 produces.
		checkArray(7, data);

		setUuid(TextUtils.toString(data[0], getUuid()));
		setBuildUuid(TextUtils.toString(data[1], getBuildUuid()));
		setResultUuid(TextUtils.toString(data[2], getResultUuid()));
		setName(TextUtils.toString(data[3], getName()));
		setData(TextUtils.toString(data[4], getData()));
		// Only a String in slot 5 can change the type; a Type constant or null there leaves the
		// current type in place.
		setType(Type.fromObject(data[5]));
		setPath(TextUtils.toString(data[6], getPath()));

		return this;
	}

	/** Always returns toArrayV1() - there are no other versions. */
	public Object[] toArray() {
		return toArrayV1();
	}

	/** Always returns toArrayV1() - there are no other versions. */
	public Object[] toArray(Version version) throws APIException {
		return toArrayV1();
	}

	/** Always returns fromArrayV1() - there are no other versions. */
	public BOMScanDataDBO fromArray(Object[] data) throws APIException {
		return fromArrayV1(data);
	}

	/** Always returns fromArrayV1() - there are no other versions. */
	public BOMScanDataDBO fromArray(Object[] data, Version version) throws APIException {
		return fromArrayV1(data);
	}
}
