/*
 * Base for references named by a single string key, with equality and hashing on the key alone and
 * the hash cached whenever the key is set. Construction, setKey and fromArray all go through init,
 * and the wire form is the one-element array [key].
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.api.Marshallable;
import com.brinonix.services.common.api.Version;
import com.brinonix.services.common.text.TextUtils;

import java.io.Serializable;

public abstract class SqlRef
	implements Marshallable<SqlRef>, Serializable
{

	private static final long serialVersionUID = 1L;

	protected String key;
	private int hash;

	SqlRef() {}

	protected SqlRef(String key)
	{ init(key); }

	protected void init(String key)
	{
		this.key  = key;
		// A null key caches hash 0, and two references with null keys compare equal.
		this.hash = key != null ? key.hashCode() : 0;
	}

	public boolean equals(Object o)
	{
		if (o == this) return true;
		if (!(o instanceof SqlRef)) return false;
		SqlRef ref = (SqlRef) o;
		// The cached hashes are compared first to skip the string comparison; equality depends
		// only on the key, so SqlRef subclasses with the same key count as equal.
		if (hash != ref.hash) return false;
		return key != null ? key.equals(ref.key) : (ref.key == null);
	}

	public int hashCode()
	{ return hash; }

	public String getKey()
	{ return key; }

	protected void setKey(String key)
	{ init(key); }

	private Object[] toArrayV1()
	{ return new Object[] { key }; }

	private SqlRef fromArrayV1(Object[] data) throws APIException
	{
		// Null or empty input leaves the key null.
		String key = null;
		if (data != null && data.length > 0) {
			key = TextUtils.toString(data[0], null);
		}
		init(key);
		return this;
	}

	// Marshallable:

	public Object[] toArray(){ return this.toArrayV1(); }
	public Object[] toArray(Version version) throws APIException { return this.toArrayV1(); }
	public SqlRef fromArray(Object[] data) throws APIException { return fromArrayV1(data); }
	public SqlRef fromArray(Object[] data, Version version) throws APIException { return fromArrayV1(data); }

}
