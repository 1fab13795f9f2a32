/*
 * Tests a column against a list of values that are either all numbers or all strings. The BitSet,
 * Number, String and List constructors all pass to the List constructor. In that constructor, the
 * first non-null value picks the list kind, later nulls are skipped, and a value of the other kind
 * throws invalid. parse reads {type, column, v1, v2, ...}. toArray writes that form back, but it
 * writes an empty or unset list as {SQL_FALSE}.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

public class CondMember extends SqlCond
{
	private ColumnRef ref;
	/**
	 * After the List constructor at most one of these is non-null, and both stay null for a null
	 * or all-null input.
	 */
	List<Number> numberList;
	List<String> stringList;

	
	CondMember(CondType type)
	{
		if (type.getOpType() != OpType.MEMBER)
			throw new IllegalArgumentException(type.name());
		setCondType(type);
	}
	
	/**
	 * Each set bit index becomes an Integer value, so bits 1 and 4 give the values 1 and 4.
	 */
	CondMember(CondType type, ColumnRef ref, BitSet values) throws APIException
	{
		this(type, ref, values != null ? getNumbers(values) : null);
	}
	
	CondMember(CondType type, ColumnRef ref, Number ...values) throws APIException
	{
		this(type, ref, values != null ? Arrays.asList(values) : null);
	}
	
	CondMember(CondType type, ColumnRef ref, String ...values) throws APIException
	{
		this(type, ref, values != null ? Arrays.asList(values) : null);
	}
	
	CondMember(CondType type, ColumnRef ref, List<?> values) throws APIException
	{
		this(type);
		// A null column is invalid even when there are no values.
		if (ref == null)
			throw invalid(type);
		this.ref = ref;
		this.numberList = null;
		this.stringList = null;
		if (values == null)
			return;
		// The first non-null value decides whether this is a number or a string list
		for (int i = 0; i < values.size(); i++)
		{
			Object value = values.get(i);
			// The chosen init method reads every remaining value from index i on, so the loop
			// breaks right after it. Null values only advance the search.
			if (value instanceof Number)
				initNumberList(values, i);
			else if (value instanceof String)
				initStringList(values, i);
			else if (value != null)
				throw invalid(type);
			else
				continue;
			break;
		}
	}
	
	/**
	 * Gives 0 when neither list was set, because getValue then returns null.
	 */
	public int size()
	{
		List<?> list = getValue();
		return list != null ? list.size() : 0;
	}
	
	private static Number[] getNumbers(BitSet values)
	{
		List<Number> numbers = new ArrayList<Number>(values.cardinality());
		// nextSetBit returns -1 after the highest set bit, which ends the loop. The values come
		// out in ascending order, and cardinality presizes the list.
		for (int i = values.nextSetBit(0); i >= 0; i = values.nextSetBit(i + 1))
			numbers.add(Integer.valueOf(i));
		return numbers.toArray(new Number[numbers.size()]);
	}
	
	private void initNumberList(List<?> list, int start) throws APIException
	{
		numberList = new ArrayList<Number>();
		for (int i = start; i < list.size(); i++)
		{
			Object value = list.get(i);
			if (value instanceof Number)
				numberList.add((Number) value);
			else if (value != null)
				throw invalid(getCondType());
		}
	}
	
	private void initStringList(List<?> list, int start) throws APIException
	{
		stringList = new ArrayList<String>();
		for (int i = start; i < list.size(); i++)
		{
			Object value = list.get(i);
			if (value instanceof String)
				stringList.add((String) value);
			else if (value != null)
				throw invalid(getCondType());
		}
	}
	
	public ColumnRef getColumnRef()
	{
		return ref;
	}
	
	/**
	 * The number list takes priority. The result is null when neither list exists.
	 */
	public List<?> getValue()
	{
		return isNumberList() ? getNumberList() : getStringList();
	}
	
	public boolean isNumberList()
	{
		return numberList != null;
	}
	
	public boolean isStringList()
	{
		return stringList != null;
	}
	
	public Object[] toArray()
	{
		List<?> list = numberList != null ? numberList : stringList; 
		// An unset or empty list is written as the single element SQL_FALSE, with no type or
		// column.
		if (list == null || list.size() == 0)
			return new Object[] { CondType.SQL_FALSE } ;
		int len = list.size();
		Object[] data = new Object[2 + len];
		data[0] = getCondType();
		data[1] = ref != null ? ref.getKey() : null;
		for (int i = 0; i < len; i++)
			data[i + 2] = list.get(i);
		return data;
	}
	
	public static SqlCond parse(CondType type, Object[] data) throws APIException
	{		
		// An array shorter than two has no column and is invalid. Exactly two means no values, and
		// that returns SqlCond.sqlFalse() without parsing the column.
		if (data.length < 2)
			throw invalid(type);
		if (data.length == 2)
			return SqlCond.sqlFalse();
		List<Object> list = new ArrayList<Object>(data.length - 2);
		ColumnRef ref = ColumnRef.parse(data[1]);
		for (int i = 2; i < data.length; i++)
			list.add(data[i]);
		return new CondMember(type, ref, list);
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder().append("SqlCond[type=").append(getCondType())
					.append(",ref=").append(ref);
		if (numberList != null)
			sb.append("list<Number>=").append(numberList);
		else
			sb.append("list<String>=").append(stringList);
		return sb.append(']').toString();
	}
	
	public List<Number> getNumberList()
	{
		// Wraps the list in a read-only view, or gives null when this is not a number list.
		return numberList != null ? Collections.unmodifiableList(numberList) : null;
	}
	
	public List<String> getStringList()
	{
		// Wraps the list in a read-only view, or gives null when this is not a string list.
		return stringList != null ? Collections.unmodifiableList(stringList) : null;
	}
}
