/*
 * Matches a column against a string pattern, using the array form {type, columnKey, pattern}.
 * parse requires exactly three elements and converts the third with TextUtils.toString, defaulting
 * to null. It leaves the null checks to the constructor, which throws invalid when the column or
 * the pattern is null.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class CondMatch extends SqlCond
{
	private ColumnRef ref;
	String pattern;

	
	CondMatch(CondType type)
	{
		if (type.getOpType() != OpType.MATCH)
			throw new IllegalArgumentException(type.name());
		setCondType(type);
	}
	
	CondMatch(CondType type, ColumnRef ref, String pattern) throws APIException
	{
		this(type);
		if (ref == null || pattern == null)
			throw invalid(type);
		this.ref = ref;
		this.pattern = pattern;
	}
	
	public ColumnRef getColumnRef()
	{
		return ref;
	}
	
	public String getPattern()
	{
		return pattern;
	}
	
	public Object[] toArray()
	{
		// ref is null only after the type-only constructor, which also leaves pattern null.
		return new Object[] 
		                   {
							getCondType(), 
							ref != null ? ref.getKey() : null, 
							pattern
		                   };
	}
	
	public static SqlCond parse(CondType type, Object[] data) throws APIException
	{
		if (data.length != 3)
			throw invalid(type);
		ColumnRef ref = ColumnRef.parse(data[1]);
		String pattern = TextUtils.toString(data[2], null);
		return new CondMatch(type, ref, pattern);
	}
	
	public String toString()
	{
		// The column is left out of this text; only the type and pattern appear.
		return "SqlCond[type=" + getCondType() + ",pattern=" + pattern + ']';
	}
}
