/*
 * A constant condition whose type must have the BOOLEAN operator kind. getValue is true only for
 * SQL_TRUE, and the array form holds just the type.
 */
package com.brinonix.services.common.db;

public class CondBoolean extends SqlCond
{
	/**
	 * Any other operator kind throws IllegalArgumentException.
	 */
	CondBoolean(CondType type)
	{
		if (type.getOpType() != OpType.BOOLEAN)
			throw new IllegalArgumentException(type.name());
		setCondType(type);
	}
	
	public boolean getValue()
	{
		return getCondType() == CondType.SQL_TRUE;
	}
	
	public String toString()
	{
		return "SqlCond[type=" + getCondType() + ']';
	}
	
	public Object[] toArray()
	{
		return new Object[] { getCondType() };
	}
}
