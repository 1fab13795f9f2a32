/*
 * Groups one or more sub-conditions under a type of the CONJUNCTION operator kind. The two
 * public-facing constructors drop null arguments and throw invalid when none remain. parse builds
 * the same structure from the array form {type, cond, cond, ...} by passing each element after the
 * first to SqlCond.parse. toArray writes the type followed by each child's own array form.
 */
package com.brinonix.services.common.db;

import com.brinonix.services.common.api.APIException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CondConjunction extends SqlCond
{
	private List<SqlCond> contents = new ArrayList<SqlCond>();
	
	public List<SqlCond> getContents()
	{
		// Returns a read-only view, so children can only be set through a constructor or parse.
		return Collections.unmodifiableList(contents);
	}
	
	/**
	 * Unlike the other condition classes, a wrong operator kind here throws APIException rather
	 * than IllegalArgumentException.
	 */
	private CondConjunction(CondType type) throws APIException
	{
		if (type.getOpType() != OpType.CONJUNCTION)
			throw invalid(type);
		setCondType(type);
		contents.clear();
	}
	
	CondConjunction(CondType type, List<SqlCond> args) throws APIException
	{	
		this(type);
		if (args == null)
			throw invalid(type);
		for (SqlCond arg : args)
			if (arg != null)
				contents.add(arg);
		if (contents.size() == 0)
			throw invalid(type);
	}
	
	CondConjunction(CondType type, SqlCond...args) throws APIException
	{
		this(type);
		if (args == null)
			throw invalid(type);
		for (SqlCond arg : args)
			if (arg != null)
				contents.add(arg);
		if (contents.size() == 0)
			throw invalid(type);
	}
		
	public String toString()
	{
		StringBuilder sb = new StringBuilder().append("SqlCond[type=").append(getCondType()).append(",contents=[");
		for (SqlCond cond : contents)
			sb.append('\n').append(cond).append(',');
		// Drops the comma after the last child. With no children, the last character is '[' and is
		// kept.
		int last = sb.length() - 1;
		if (sb.charAt(last) == ',')
			sb.deleteCharAt(last);
		return sb.append("]]").toString();
	}
	
	public Object[] toArray()
	{
		int len = contents.size();
		Object[] data = new Object[1 + len];
		data[0] = getCondType();
		for (int i = 0; i < len; i++)
		{
			SqlCond cond = contents.get(i);
			data[i + 1] = cond != null ? cond.toArray() : null;
		}
		return data;
	}
	
	public static SqlCond parse(CondType type, Object[] data) throws APIException
	{
		CondConjunction conj = new CondConjunction(type);
		List<SqlCond> conds = conj.contents;
		for (int i = 1; i < data.length; i++)
		{
			// Any child that SqlCond.parse returns as null makes the whole conjunction invalid.
			SqlCond cond = SqlCond.parse(data[i]);
			if (cond == null)
				throw invalid(type);
			conds.add(cond);
		}
		// A lone child is returned unwrapped, so {type, c} yields c itself. A bare {type} is
		// invalid.
		switch(conds.size())
		{
			case 0:
				throw invalid(type);
			case 1:
				return conds.get(0);
			default:
				return conj;
		}
	}
}
