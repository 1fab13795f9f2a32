/*
 * A condition that applies its type to a single column with no operand. Its array form is {type,
 * columnKey}. parse requires exactly two elements, and the column constructor rejects a null
 * reference with invalid.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;

public class CondImplicit extends SqlCond
{
	private ColumnRef ref = null;
	
	/**
	 * A type whose operator kind is not IMPLICIT throws IllegalArgumentException.
	 */
	CondImplicit(CondType type)
	{
		if (type.getOpType() != OpType.IMPLICIT)
			throw new IllegalArgumentException(type.name());
		setCondType(type);
	}
	
	CondImplicit(CondType type, ColumnRef ref) throws APIException
	{
		this(type);
		if (ref == null)
			throw invalid(type);
		this.ref = ref;
	}
	
	public ColumnRef getColumnRef()
	{
		return ref;
	}
	
	public Object[] toArray()
	{
		// Writes the key string, which ColumnRef.parse reads back when parsing.
		return new Object[] { getCondType(), ref.getKey() }; 
	}
	
	public static SqlCond parse(CondType type, Object[] data) throws APIException
	{
		if (data.length != 2)
			throw invalid(type);
		ColumnRef ref = ColumnRef.parse(data[1]);
		return new CondImplicit(type, ref);
	}
	
	public String toString()
	{
		return "SqlCondition[type=" + getCondType() + ",ref=" + ref + ']';
	}
}
