/*
 * Compares a column with a single operand, which is a Boolean, Number, String or another column.
 * Each typed constructor sets exactly one operand field and rejects a null column or a null
 * operand with invalid. The type-only constructor checks that the type has the COMPARISON operator
 * kind and leaves every operand field null. parse reads the array form {type, column, operand} and
 * picks the operand kind from the Java type of the third element.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

public class CondComparison extends SqlCond
{		
	private ColumnRef col;
	
	/**
	 * These four fields are package-visible; the typed constructors fill one of them.
	 */
	Boolean booleanValue;
	Number numberValue;
	String stringValue;
	ColumnRef columnValue;
	
	CondComparison(CondType type)
	{
		if (type.getOpType() != OpType.COMPARISON)
			throw new IllegalArgumentException(type.name());	
		setCondType(type);
	}
	
	CondComparison(CondType type, ColumnRef col, Boolean value) throws APIException
	{
		this(type);
		if (col == null|| value == null)
			throw invalid(type);
		this.col = col;
		booleanValue = value;
	}
	
	CondComparison(CondType type, ColumnRef col, Number value) throws APIException
	{
		this(type);
		if (col == null || value == null)
			throw invalid(type);
		this.col = col;
		numberValue = value;
	}
	
	CondComparison(CondType type, ColumnRef col, String value) throws APIException
	{
		this(type);
		if (col == null || value == null)
			throw invalid(type);
		this.col = col;
		stringValue = value;
	}
	
	CondComparison(CondType type, ColumnRef col, ColumnRef value) throws APIException
	{
		this(type);
		if (col == null || value == null)
			throw invalid(type);
		this.col = col;
		columnValue = value;
	}
	
	public ColumnRef getColumnRef()
	{
		return col;
	}
	
	/**
	 * Checks number, then string, then boolean. If none is set, it returns columnValue, which is
	 * null after the type-only constructor.
	 */
	public Object getValue()
	{
		return isNumber() ? numberValue : isString() ? stringValue : isBoolean() ? booleanValue : columnValue;
	}
	
	public boolean isBoolean()
	{
		return booleanValue != null;
	}
	
	public boolean isNumber()
	{
		return numberValue != null;
	}
	
	public boolean isString()
	{
		return stringValue != null;
	}
	
	public boolean isColumn()
	{
		return columnValue != null;
	}
	
	public Boolean getBooleanValue()
	{
		return booleanValue;
	}
	
	public Number getNumberValue()
	{
		return numberValue;
	}
	
	public String getStringValue()
	{
		return stringValue;
	}
	
	public ColumnRef getColumnValue()
	{
		return columnValue;
	}
	
	@Override
	public Object[] toArray()
	{
		return new Object[] { getCondType(), getColumnRef().getKey(), getValue() };
	}

	/**
	 * data[0] is not read here, because the caller passes the type separately. An array other than
	 * length 3 is invalid.
	 */
	public static SqlCond parse(CondType type, Object[] data) throws APIException
	{
		if (data.length != 3)
			throw invalid(type);
		ColumnRef column = ColumnRef.parse(data[1]);
		// A nested array in the third slot is a column operand. For example, {type, "a", {"b"}}
		// compares column a with column b.
		if (data[2] instanceof Object[])
		{
			ColumnRef value = ColumnRef.parse(data[2]);
			return new CondComparison(type, column, value);
		}
		if (data[2] instanceof Number)
		{
			// Numbers are kept as given, so a fractional value keeps its fraction.
			Number value = (Number) data[2];
			return new CondComparison(type, column, value);
		}
		if (data[2] instanceof Boolean)
		{
			boolean value = TextUtils.toBoolean(data[2], false);
			return new CondComparison(type, column, Boolean.valueOf(value));
		}
		// Any other value, including null, goes through TextUtils.toString with a null default. If
		// that returns null, the String constructor throws invalid.
		String value = TextUtils.toString(data[2], null);
		return new CondComparison(type, column, value);
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder().append("SqlCond[type=").append(getCondType()).append(",col=").append(col);
		// Shows only the first operand that is set, in the same order getValue uses.
		if (isNumber())
			sb.append(",numberValue=").append(numberValue);
		else if (isString())
			sb.append(",stringValue=").append(stringValue);
		else if (isBoolean())
			sb.append(",booleanValue=").append(booleanValue);
		else
			sb.append(",columnValue=").append(columnValue);
		return sb.append(']').toString();
	}
}
