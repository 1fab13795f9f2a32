/*
 * Names a table through the key inherited from SqlRef; list wraps its arguments in a fixed-size
 * list backed by the array, and toString prints, for example, "TableRef[key=orders]".
 */
package com.brinonix.services.common.db;

import java.util.Arrays;
import java.util.List;

public class TableRef
	extends SqlRef
{

	private static final long serialVersionUID = 1L;

	protected TableRef() {}

	public TableRef(String key)
	{ super(key); }

	public static List<TableRef> list(TableRef... refs) {
		return Arrays.asList(refs);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder(64);
		return sb.append("TableRef[")
			.append("key=").append(getKey())
			.append(']').toString();
	}

}
