/*
 * Names a database column by key and converts between that key and its two wire forms, a bare
 * string or a one-element array. Two shared built-in references, for the current time and for a
 * count of all rows, carry the built-in flag. fromKey returns those same instances for their
 * reserved keys, so parsing either key never creates a new object.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;

public class ColumnRef extends SqlRef
{	
	/**
	 * Built-in column reference for the database's current time.
	 */
	public static final ColumnRef NOW 				= new ColumnRef("sql.now", true);
	
	/**
	 * Built-in column reference standing for a count of all rows.
	 */
	public static final ColumnRef COUNT_SPLAT 		= new ColumnRef("sql.count.splat", true);
		
	private final boolean isBuiltIn;

	
	private ColumnRef(String key, boolean isBuiltIn)
	{
		super(key);
		this.isBuiltIn = isBuiltIn;
	}
	


	public ColumnRef(String key)
	{
		this(key, false);
	}
	
	/**
	 * Leaves the key null and the flag false.
	 */
	public ColumnRef()
	{
		this(null, false);
	}
	
	public boolean isBuiltIn()
	{
		return isBuiltIn;
	}
	
	/**
	 * Wraps the key in a one-element array, which is one of the forms parse accepts back.
	 */
	public Object[] toArray()
	{
		return new Object[] { getKey() };
	}
	
	/**
	 * A null key gives null rather than a reference. Reserved keys map to the shared built-ins,
	 * and any other key gives a new non-built-in reference.
	 */
	public static ColumnRef fromKey(String key)
	{
		if (key == null)
			return null;
		if ("sql.now".equals(key))
			return NOW;
		if ("sql.count.splat".equals(key))
			return COUNT_SPLAT;
		return new ColumnRef(key);
	}
	
	@Override
	public ColumnRef fromArray(Object[] data) throws APIException
	{
		return parse(data);
	}
	
	/**
	 * Accepts "a" or {"a"}. A longer array such as {"a","b"}, an array holding a non-string, a
	 * number, or null all throw ColumnRefInvalid.
	 */
	public static ColumnRef parse(Object obj) throws APIException
	{
		if (obj instanceof String)
			return fromKey((String) obj);
		if (obj instanceof Object[])
		{
			Object[] data = (Object[]) obj;
			if (data.length == 1 && data[0] instanceof String)
				return fromKey((String) data[0]);
			throw invalid();
		}
		throw invalid();
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder().append("ColumnRef")
				.append('[').append("key=").append(getKey());
		if (isBuiltIn())
			sb.append(",isBuiltIn=").append(true);
		return sb.append(']').toString();
	}
	
	private static APIException invalid()
	{
		return new APIException("ColumnRefInvalid");
	}
}
